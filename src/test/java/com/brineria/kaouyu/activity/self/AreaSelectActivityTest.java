/*
 * Drives the area picker end to end from the address form. The test opens the picker, chooses a
 * province and then a city, steps back to the cities, chooses a county, and finally hands the
 * picker's result back to the form. The list is refilled in place for each level and loads
 * asynchronously, so tap uses the first row's text to tell which level is showing.
 */
package com.brineria.kaouyu.activity.self;

import static com.brineria.kaouyu.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.kaouyu.R;
import com.brineria.kaouyu.activity.self.shop.UserAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaSelectActivityTest {

    /**
     * Builds a fresh row view from the adapter rather than reading laid-out children, so it works
     * before layout; row i must exist in the adapter.
     */
    private static String textAt(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_tv)).getText().toString();
    }

    /** Waits until the list shows first, then taps the row named name. */
    public static void tap(ListView list, String first, String name) {
        // Waiting for the expected first row, not just a non-empty adapter, keeps a tap from
        // landing on the previous level's rows while the next level loads; after choosing 广东省 the
        // list keeps showing provinces until 广州市 comes first.
        await(first, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && textAt(list, 0).equals(first));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (textAt(list, i).equals(name)) {
                // Returning at once stops the scan after the click, which may already have
                // refilled the adapter with the next level.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void theAddressFormGetsAProvinceCityAndCountyChosenLevelByLevel() {
        UserAddressActivity address = Robolectric.buildActivity(UserAddressActivity.class).setup().get();
        address.findViewById(R.id.area).performClick();
        Intent started = shadowOf(address).getNextStartedActivity();
        AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class, started).setup().get();
        ListView list = area.findViewById(R.id.listview);

        tap(list, "北京市", "广东省");
        tap(list, "广州市", "深圳市");
        // Choosing 深圳市 leads straight to its counties; this only waits for them to arrive before
        // going back.
        await("the counties", () -> textAt(list, 0).equals("罗湖区"));
        // Back from the counties shows the cities again.
        area.findViewById(R.id.cancel_ll).performClick();
        tap(list, "广州市", "深圳市");
        tap(list, "罗湖区", "南山区");

        assertTrue(area.isFinishing());
        Intent result = shadowOf(area).getResultIntent();
        assertEquals("440000", result.getStringExtra("province"));
        assertEquals("440300", result.getStringExtra("city"));
        assertEquals("440305", result.getStringExtra("county"));
        // Robolectric does not pass results between separately built activities, so the result is
        // delivered to the form by hand with the picker's own result code.
        shadowOf(address).receiveResult(started, shadowOf(area).getResultCode(), result);
        assertEquals("广东省  深圳市  南山区", ((TextView) address.findViewById(R.id.area)).getText().toString());
    }
}
