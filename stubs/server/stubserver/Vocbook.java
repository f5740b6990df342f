/*
 * Part of the backend stand-in (stubs/server): the vocabulary service's word book on :8090 (/vocbook/<method>/).
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

public class Vocbook {
}
