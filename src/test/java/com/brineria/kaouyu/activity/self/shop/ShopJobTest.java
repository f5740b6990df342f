/*
 * Robolectric tests for the shop's purchase flow and address form. The first test goes from the
 * mock tab to the shop, opens the second product and raises the quantity to 2. It confirms the
 * order, creates a new address through the address form and area picker, and pays. It then checks
 * that My Orders lists one unpaid order with the id kept in shared preferences. The second test
 * checks that the address form refuses a missing name and a 10-digit mobile without finishing or
 * opening a dialog.
 */
package com.brineria.kaouyu.activity.self.shop;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.SignIn;
import com.brineria.kaouyu.activity.MainActivity;
import com.brineria.kaouyu.activity.self.AreaSelectActivity;
import com.brineria.kaouyu.activity.self.AreaSelectActivityTest;
import com.brineria.kaouyu.util.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopJobTest {

    /**
     * Reads a TextView's text from any root, such as a list row or a window's decor view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of the list (adapter view) at position i. */
    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row. The row is not attached to the
        // list, but its click listeners still run.
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Takes the next started intent and asserts its target before building it, so a wrong screen
     * fails with both class names. If nothing was started, the intent is null and the call throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void buyTwoWithANewAddressLeavesAnUnpaidOrderInMyOrders() throws Exception {
        String mobile = SignIn.newMobile();
        SignIn.asNewUser(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.kyu_llyt_mokao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ztk_tv).performClick();
        ArtifactActivity shop = next(main, ArtifactActivity.class);
        ListView products = shop.findViewById(R.id.listview);
        // The list loads asynchronously. The test waits for three products although only index 1
        // is used.
        await("the products", () -> products.getAdapter() != null && products.getAdapter().getCount() >= 3);
        View book = row(products, 1);
        assertEquals("大学英语六级真题详解", text(book, R.id.product_name));
        assertEquals("原价：62.00", text(book, R.id.yuanjia_tv));

        book.findViewById(R.id.item_ll).performClick();
        ArtifactDetailActivity detail = next(shop, ArtifactDetailActivity.class);
        detail.findViewById(R.id.add_tv).performClick();
        // One add_tv click raises the quantity from 1 to 2.
        assertEquals("2", text(detail.getWindow().getDecorView(), R.id.buynum_tv));
        detail.findViewById(R.id.buy_bt).performClick();
        // The controller is kept so the order screen can be paused and resumed later to show the
        // saved address.
        ActivityController<FirmOrderActivity> firmController = Robolectric.buildActivity(FirmOrderActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        FirmOrderActivity firm = firmController.get();
        assertEquals("x2", text(firm.getWindow().getDecorView(), R.id.buynum_tv));
        // Two copies total 85.0, not 2 × 62.00, so the total does not come from the original price
        // shown in the list.
        assertEquals("合计：￥85.0", text(firm.getWindow().getDecorView(), R.id.total_tv));

        firm.findViewById(R.id.address_ll).performClick();
        UserAddressActivity address = next(firm, UserAddressActivity.class);
        ((TextView) address.findViewById(R.id.user_name)).setText("张三");
        ((TextView) address.findViewById(R.id.mobile)).setText(mobile);
        ((TextView) address.findViewById(R.id.address)).setText("文三路90号");
        address.findViewById(R.id.area).performClick();
        // The picker intent is kept because the picker's result has to be handed back to the
        // address screen by hand below.
        Intent areaIntent = shadowOf(address).getNextStartedActivity();
        AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class, areaIntent).setup().get();
        ListView areas = area.findViewById(R.id.listview);
        // The three taps walk the area levels down to 浙江省, 杭州市 and 西湖区, the area expected in
        // shipTo.
        AreaSelectActivityTest.tap(areas, "北京市", "浙江省");
        AreaSelectActivityTest.tap(areas, "杭州市", "杭州市");
        AreaSelectActivityTest.tap(areas, "上城区", "西湖区");
        // Delivers the picker's result code and data to the address screen, as finishing the
        // picker would on a device.
        shadowOf(address).receiveResult(areaIntent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        address.findViewById(R.id.submit_tv).performClick();
        // Saving is asynchronous; the form finishes only after the save completes.
        await("the address saved", address::isFinishing);

        // Passing through onPause and onResume makes the order screen show the newly saved
        // address.
        firmController.pause().resume();
        // Expected layout: name, two spaces, mobile, a newline, then the area followed by the
        // street.
        String shipTo = "张三  " + mobile + "\n浙江省杭州市西湖区文三路90号";
        await("the address read back", () -> shipTo.equals(text(firm.getWindow().getDecorView(), R.id.address_tv)));
        firm.findViewById(R.id.pay_bt).performClick();
        // peekNextStartedActivity leaves the intent queued, so next() below can still take it.
        await("the order", () -> shadowOf(firm).peekNextStartedActivity() != null);
        String orderid = SharedUtils.getOrderId(firm);
        OrderSuccessActivity success = next(firm, OrderSuccessActivity.class);
        // Waits until the order query's dialog has closed before reading the success screen.
        await("the order query", () -> !ShadowDialog.getLatestDialog().isShowing());
        // After the query, both the order id and total fields on the success screen are still
        // empty.
        assertEquals("", text(success.getWindow().getDecorView(), R.id.orderid));
        assertEquals("", text(success.getWindow().getDecorView(), R.id.total_fee_tv));

        success.findViewById(R.id.close_tv).performClick();
        ArtifactActivity orders = next(success, ArtifactActivity.class);
        ListView list = orders.findViewById(R.id.listview);
        // A fresh user has exactly one order, the one just placed.
        await("my orders", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View order = row(list, 0);
        assertEquals("大学英语六级真题详解", text(order, R.id.product_name));
        assertEquals("订单号：" + orderid, text(order, R.id.orderid));
        // The list shows the quantity and the total with two decimals, unlike the "85.0" on the
        // confirm screen.
        assertEquals("x2  ￥85.00", text(order, R.id.num_price));
        assertEquals("未支付", text(order, R.id.status));
    }

    @Test
    public void theAddressFormRefusesAMissingNameAndAMalformedMobileAndSendsNothing() {
        // The form is started without an intent, so it begins empty.
        UserAddressActivity address = Robolectric.buildActivity(UserAddressActivity.class).setup().get();
        ((TextView) address.findViewById(R.id.mobile)).setText("13800138000");
        address.findViewById(R.id.submit_tv).performClick();
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());

        ((TextView) address.findViewById(R.id.user_name)).setText("李四");
        ((TextView) address.findViewById(R.id.mobile)).setText("1380013800");
        address.findViewById(R.id.submit_tv).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(address.isFinishing());
        // No dialog was shown, so the form never began sending.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
