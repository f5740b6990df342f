/*
 * Part of the backend stand-in (stubs/server): the payment service's order query
 * (/pay/orderquery). Billing stand-in: no order is ever paid here.
 */
package stubserver;

public class Pay {
    public Object orderquery(Req req) {
        return "<xml><return_code><![CDATA[SUCCESS]]></return_code><result_code><![CDATA[SUCCESS]]></result_code>"
                + "<trade_state><![CDATA[NOTPAY]]></trade_state><trade_state_desc><![CDATA[订单未支付]]></trade_state_desc></xml>";
    }
}
