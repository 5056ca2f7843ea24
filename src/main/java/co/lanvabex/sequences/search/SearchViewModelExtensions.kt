package co.lanvabex.sequences.search

import android.util.Log
import co.lanvabex.models.Track

// Debug output of one provider's search results; the receiver is the log tag (e.g. "SEARCH2-YouTube")
internal fun String.outputTrackArr(tracks: List<Track>) {
    Log.d(this, tracks.map { it.name }.toString())
}
