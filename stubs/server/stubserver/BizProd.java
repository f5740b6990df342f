/*
 * Part of the backend stand-in (stubs/server): bizProd.php, the shop and the purchase checks (billing stand-in: nothing is ever paid or activated).
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

public class BizProd {
    /**
     * Whether the user bought product prodid (the writing service, the learning card …): never.
     * flag -4 is what CardActiveActivity reads as "no card"; GuestCompositionFragment reads any flag but 1 as "not bought".
     */
    public Object checkUserBizProd(Req req) {
        return Json.obj("flag", -4, "err", "您还未开通该服务");
    }
}
