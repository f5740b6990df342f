/*
 * Part of the backend stand-in (stubs/server): bizProd.php, the shop and the purchase checks (billing stand-in: nothing is ever paid or activated).
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

public class BizProd {
}
