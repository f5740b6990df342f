/*
 * Part of the backend stand-in (stubs/server): write.php, writing practice.
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

public class Write {
}
