/*
 * Part of the backend stand-in (stubs/server): baseData.php, the shared data service (sign-in, statistics, schools, areas, addresses, practice rounds).
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

public class BaseData {
}
