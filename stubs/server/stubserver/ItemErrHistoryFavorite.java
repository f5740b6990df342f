/*
 * Part of the backend stand-in (stubs/server): itemErrHistoryFavorite.php, errors, history and favourites.
 * Each public method taking a Req answers the func (or path) of its name.
 */
package stubserver;

public class ItemErrHistoryFavorite {
}
