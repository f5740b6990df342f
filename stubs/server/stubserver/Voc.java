/*
 * Part of the backend stand-in (stubs/server): voc.php, the vocabulary diagnosis and word task service.
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

public class Voc {
}
