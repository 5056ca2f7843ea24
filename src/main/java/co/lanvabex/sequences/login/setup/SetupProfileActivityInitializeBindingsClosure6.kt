/*
 * Input filter that rewrites entered text to lowercase with spaces turned into underscores, and
 * leaves the text alone when nothing needs changing.
 */
package co.lanvabex.sequences.login.setup

import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils

// Lowercases typed text and turns spaces into underscores.
class SetupProfileActivityInitializeBindingsClosure6 internal constructor() : InputFilter {
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {

        // Returning null accepts the source unchanged; the whole range is rewritten as soon as one
        // uppercase letter or space is found, so "Ab c" becomes "ab_c".
        for (i in start until end) {

            if (source != null && (Character.isUpperCase(source[i]) || source[i] == ' ')) {

                val dest = CharArray(end - start)
                TextUtils.getChars(source, start, end, dest, 0)
                var changedCharacter = (String(dest))

                changedCharacter = changedCharacter.lowercase()
                changedCharacter = changedCharacter.replace(' ', '_', true)

                // Spans from a Spanned source are copied onto the rewritten text, so existing
                // styling carries over.
                if (source is Spanned) {

                    val span = SpannableString(changedCharacter)
                    TextUtils.copySpansFrom(source, start, end, null, span, 0)
                    return span
                } else {
                    return changedCharacter
                }
            } else if (source?.get(i) == ' ') {

                return "_"
            }
        }

        return null
    }
}
