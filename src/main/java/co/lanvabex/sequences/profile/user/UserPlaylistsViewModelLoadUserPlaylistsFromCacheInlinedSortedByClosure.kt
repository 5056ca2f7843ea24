/*
 * Sorts PlaylistMeta items by title, ignoring case.
 */
package co.lanvabex.sequences.profile.user

import co.lanvabex.models.PlaylistMeta
import java.util.Comparator

class UserPlaylistsViewModelLoadUserPlaylistsFromCacheInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // A non-PlaylistMeta item or a null title makes the cast throw. With lowercasing, "apple"
        // sorts before "Banana".
        val val1 = ((o1 as PlaylistMeta).title as String).lowercase()
        val val2 = ((o2 as PlaylistMeta).title as String).lowercase()

        return compareValues(val1, val2)
    }
}
