/*
 * Part of the backend stand-in (stubs/server): listening.php, listening practice.
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

public class Listening {
}
