/*
 * Immutable flags that MusicProvidersManager reads to filter which providers it lists.
 */
package co.lanvabex.managers.music

data class MusicProviderSettings(
		val isAllowed: Boolean,
		val isPremium: Boolean,
		val isSearchable: Boolean,
		val isVideoPlayer: Boolean
)
