/*
 * Part of the backend stand-in (stubs/server): translation.php, translation practice.
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

public class Translation {
}
