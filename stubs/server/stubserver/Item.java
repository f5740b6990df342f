/*
 * Part of the backend stand-in (stubs/server): item.php, the listening diagnosis and listening task service.
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

public class Item {
}
