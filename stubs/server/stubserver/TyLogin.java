/*
 * Part of the backend stand-in (stubs/server): the vocabulary service's unified (TY) users on :8090 (/Login/<method>/).
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

public class TyLogin {
}
