/*
 * Part of the backend stand-in (stubs/server): guess.php, the composition service.
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

public class Guess {
}
