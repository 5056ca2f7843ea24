/*
 * Keeps a singleton registry of music providers and answers lookups and searches by filtering it
 * on each provider's settings and authentication state. initialize fills the registry with the
 * Spotify, Deezer and YouTube providers, so every getter returns an empty list until it has run.
 * Lookups by id or type search the filtered, name-sorted lists. searchProviders sends one cleaned
 * query to every available provider and merges their results into a single stream.
 */
package co.lanvabex.managers.music

import android.content.Context
import android.text.TextUtils
import co.lanvabex.R
import co.lanvabex.managers.music.providers.MusicProviderDeezer
import co.lanvabex.managers.music.providers.MusicProviderSpotify
import co.lanvabex.managers.music.providers.MusicProviderYouTube
import co.lanvabex.models.Track
import io.reactivex.Observable
import java.util.regex.Pattern

class MusicProvidersManager {
	private var context: Context? = null

	private val musicProviders = mutableListOf<MusicProviderInterface>()

	enum class MusicProviderType(val id: Int, val providerName: String, val imageResourceId: Int, val iconResourceId: Int) {
		NONE(-1, "None", 0, 0),
		SPOTIFY(1, "Spotify", R.drawable.music_provider_select_spotify, R.drawable.music_provider_icon_spotify),
		DEEZER(2, "Deezer", R.drawable.music_provider_select_deezer, R.drawable.music_provider_icon_deezer),
		YOUTUBE(3, "YouTube", R.drawable.music_provider_select_youtube, R.drawable.music_provider_icon_youtube),
		SOUND_CLOUD(4, "SoundCloud", 0, 0),
		APPLE_MUSIC(6, "Apple Music", 0, 0),
		TIDAL(7, "TIDAL", R.drawable.music_provider_select_tidal, R.drawable.music_provider_icon_tidal);

		companion object {
			/**
			 * Any id with no matching entry, such as 5, maps to NONE rather than failing.
			 */
			fun from(providerId: Int): MusicProviderType = values().find { it.id == providerId } ?: NONE
		}
	}

	companion object {
		val instance: MusicProvidersManager by lazy { MusicProvidersManager() }

		/**
		 * The query is split on single spaces and rejoined with a leading space, then every match
		 * of badWordsRegex is cut out. For example, "Song (Live) ft. X" becomes " Song (Live) ft.
		 * X", loses "(Live)" and "ft." to become " Song   X", has its spaces collapsed and
		 * trimmed, and ends as "Song X". A null query yields an empty result.
		 */
		fun clearBadWords(query: String?): String {
			val finalSearchString = StringBuilder()
			if (query != null) {
				val words = query.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
				for (word in words) {
					finalSearchString.append(" ").append(word.trim())
				}

				// remove every match of badWordsRegex, ignoring case
				val pattern = Pattern.compile(TextUtils.join("|", badWordsRegex), Pattern.CASE_INSENSITIVE)
				var clear = finalSearchString.toString()
				val matcher = pattern.matcher(clear)
				while (matcher.find()) {
					// Removal works on clear, but the matcher keeps scanning the original string,
					// and replace drops every copy of the matched text at once.
					val badString = matcher.group(0)
					clear = clear.replace(badString, "")
				}

				// Two passes shrink a run of up to four spaces to one, such as the three spaces
				// left in " Song   X".
				clear = clear.replace("  ", " ")
				clear = clear.replace("  ", " ")

				clear = clear.trim()
				return clear
			}
			return finalSearchString.toString().trim()
		}

		val badWordsRegex = listOf(":", "'", "\"", "\\(.*\\)", "\\[.*\\]", "ft\\.", "ft ", "featuring ", "\\.", "\\(", "\\)", "  ", "Lyrics", "_", "&")
	}

	/**
	 * The premium list skips the authentication check and the default list requires it, so the
	 * same id can be found in one list and not the other. Returns null when nothing matches.
	 */
	fun getProviderById(providerId: Int, premium: Boolean = false): MusicProviderInterface? {
		val providers = if (premium) {
			getAvailablePremiumMusicProvidersSorted()
		} else {
			getAvailableMusicProvidersSorted()
		}

		return providers.find { it.type.id == providerId }
	}

	fun getProviderByType(providerType: MusicProviderType, premium: Boolean = false): MusicProviderInterface? {
		val providers = if (premium) {
			getAvailablePremiumMusicProvidersSorted()
		} else {
			getAvailableMusicProvidersSorted()
		}

		return providers.find { it.type.id == providerType.id }
	}

	private fun registerProvider(provider: MusicProviderInterface) {
		musicProviders.add(provider)
	}

	fun getAvailableMusicProvidersSorted(): List<MusicProviderInterface> {
		// Only allowed providers that report themselves authenticated are included, ordered
		// alphabetically by display name.
		return musicProviders.filter { it.settings.isAllowed && it.isAuthenticated() }.sortedBy { it.type.providerName }
	}

	fun getAvailablePremiumMusicProvidersSorted(): List<MusicProviderInterface> {
		return musicProviders.filter { it.settings.isAllowed && it.settings.isPremium }.sortedBy { it.type.providerName }
	}

	fun getSearchableMusicProvidersSorted(): List<MusicProviderInterface> {
		return musicProviders.filter { it.settings.isAllowed && it.settings.isSearchable && it.isAuthenticated() }.sortedBy { it.type.providerName }
	}

	/**
	 * Each call appends three more providers to the registry.
	 */
	fun initialize(context: Context) {
		this.context = context

		registerProvider(MusicProviderSpotify(context))
		registerProvider(MusicProviderDeezer(context))
		registerProvider(MusicProviderYouTube(context))
	}

	fun logoutFromProviders() {
		// Only allowed, authenticated providers are logged out. Premium providers that are not
		// signed in are skipped.
		for (mpi in getAvailableMusicProvidersSorted()) {
			mpi.logoutFromProvider()
		}
	}

	fun searchProviders(query: String?): Observable<Pair<MusicProviderInterface, List<Track>>> {
		if (query == null || query.isEmpty()) {
			return Observable.empty()
		}

		// Each provider's errors are printed and replaced by an empty list, so one failing
		// provider does not end the merged stream. flatMap can interleave the providers' results,
		// and each provider is asked for at most 20 tracks.
		return Observable.just(getAvailableMusicProvidersSorted())
				.flatMap { Observable.fromIterable(it) }
				.flatMap { mpi ->
					mpi.searchProvider(clearBadWords(query), 20)
							.doOnError { e -> e.printStackTrace() }
							.onErrorReturnItem(ArrayList())
							.map { searchResults -> Pair(mpi, searchResults) }
				}
	}

	interface PremiumProviderLoginResult {
		fun loginResultError(error: String?)
		fun loginResultSuccess()
	}
}
