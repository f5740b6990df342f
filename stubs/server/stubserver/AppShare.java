/*
 * Part of the backend stand-in (stubs/server): appShare.php, share points.
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

public class AppShare {
}
