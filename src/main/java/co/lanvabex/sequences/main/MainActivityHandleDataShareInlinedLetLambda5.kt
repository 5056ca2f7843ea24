/*
 * Opens the add-to-playlist bottom sheet for one track. createWithType may return null, and then
 * the apply block is skipped and nothing is shown.
 */
package co.lanvabex.sequences.main

import co.lanvabex.global.views.bottom_fragment_sheet.BottomFragmentSheet
import co.lanvabex.global.views.bottom_option_sheet.BottomOptionSheet
import co.lanvabex.models.Track

internal class MainActivityHandleDataShareInlinedLetLambda5(
    private val track: Track,
    private val activity: MainActivity,
    private val bottomSheetOptions: BottomOptionSheet
) : (() -> Unit) {
    override fun invoke() {
        BottomFragmentSheet.createWithType(
            activity,
            BottomFragmentSheet.BottomFragmentContentType.PLAYLIST_ADD,
            track
        )?.apply {
            // Inside apply, this is the sheet, so the qualified this reaches the stored activity's
            // fragment manager.
            show(this@MainActivityHandleDataShareInlinedLetLambda5.activity.supportFragmentManager, "BOTTOM_FRAGMENT_SHEET_TAG")
        }
    }
}
