/*
 * Part of the backend stand-in (stubs/server): bizProd.php, the shop and the purchase checks (billing stand-in: nothing is ever paid or activated).
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BizProd {
    static final JSONArray PRODUCTS = (JSONArray) Seed.load("products.json");
    /** Every order made: unionid, orderid, prodid, product_name, num, price (the total), status "0" (unpaid), time, address. */
    static final List<JSONObject> ORDERS = new ArrayList<>();

    public Object getBizProd(Req req) {
        return Json.ok(PRODUCTS);
    }

    /**
     * Without orderid: makes an unpaid order of num of prodid to the user's stored address and answers
     * the prepay fields of a pay request. With orderid (the app reporting a paid order): no payment
     * is ever made here, so it is refused.
     */
    public Object orderPay(Req req) throws Exception {
        if (req.get("orderid") != null) {
            return Json.obj("flag", 0, "err", "订单未支付");
        }
        JSONObject address = BaseData.ADDRESSES.get(req.get("unionid"));
        JSONObject product = null;
        for (Object p : PRODUCTS) {
            if (((JSONObject) p).getString("prodid").equals(req.get("prodid"))) {
                product = (JSONObject) p;
            }
        }
        int num = req.num("num", 0);
        if (Store.user(req) == null || address == null || product == null || num < 1) {
            return Json.err("生成订单错误");
        }
        JSONObject order = new JSONObject(true);
        order.put("unionid", req.get("unionid"));
        order.put("orderid", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ORDERS.size() + 1));
        order.put("prodid", product.get("prodid"));
        order.put("product_name", product.get("product_name"));
        order.put("num", String.valueOf(num));
        order.put("price", String.format("%.2f", Double.parseDouble(product.getString("price")) * num));
        order.put("status", "0");
        order.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        order.put("address", address.get("address"));
        ORDERS.add(order);
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        String prepay = "wx" + order.getString("orderid");
        String fields = "appid=YOUR_WX_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=YOUR_MCH_ID&prepayid=" + prepay + "&timestamp=" + stamp;
        String sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(fields.getBytes("UTF-8"))));
        return Json.obj("flag", 1, "data", Json.obj("orderid", order.get("orderid"), "appid", "YOUR_WX_APP_ID", "partnerid", "YOUR_MCH_ID",
                "prepayid", prepay, "package", "Sign=WXPay", "noncestr", nonce, "timestamp", stamp, "sign", sign));
    }

    /** The user's orders, newest first. */
    public Object getOrderList(Req req) {
        JSONArray list = new JSONArray();
        for (JSONObject order : ORDERS) {
            if (order.getString("unionid").equals(req.get("unionid"))) {
                list.add(0, order);
            }
        }
        return Json.ok(list);
    }

    /** Licence stand-in: no product (learning card, writing service …) is ever bought, whatever the prodid. */
    public Object checkUserBizProd(Req req) {
        return Json.obj("flag", -4, "err", "您还没有开通该服务");
    }

    /** Licence stand-in: every learning-card code is refused as wrong. */
    public Object activeVcode(Req req) {
        return Json.obj("flag", -4, "err", "验证码输入错误");
    }
}
