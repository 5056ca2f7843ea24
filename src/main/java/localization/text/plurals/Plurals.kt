package localization.text.plurals

import com.talmelia.pluralize.utils.Plurality
import java.util.Locale

/**
 * The form of an English word for a count other than one: "track" -> "tracks", "story" -> "stories", "person" -> "people".
 * [plurality] says what the word already is: a singular word is made plural, a plural word stays, and a word that
 * could be either is only made plural when it does not look plural yet. The last word of a phrase is the one changed.
 */
fun String.localize(plurality: Plurality = Plurality.Singular): String {
    val word = substringAfterLast(' ')
    if (word.isBlank()) return this

    val result = when (plurality) {
        Plurality.Plural -> word
        Plurality.Singular -> pluralOf(word)
        Plurality.CouldBeEither -> if (looksPlural(word)) word else pluralOf(word)
    }
    return substring(0, length - word.length) + result
}

private val uncountables = setOf(
    "audio", "data", "equipment", "feedback", "fish", "information", "media", "money", "music", "news", "series",
    "sheep", "species"
)

private val irregulars = mapOf(
    "child" to "children", "foot" to "feet", "goose" to "geese", "man" to "men", "mouse" to "mice",
    "person" to "people", "tooth" to "teeth", "woman" to "women"
)

private val suffixRules = listOf(
    Regex("(quiz)$", RegexOption.IGNORE_CASE) to "$1zes",
    Regex("(matr|vert|ind)(?:ix|ex)$", RegexOption.IGNORE_CASE) to "$1ices",
    Regex("(x|ch|ss|sh|z)$", RegexOption.IGNORE_CASE) to "$1es",
    Regex("([^aeiouy]|qu)y$", RegexOption.IGNORE_CASE) to "$1ies",
    Regex("(?:([^f])fe|([lr])f)$", RegexOption.IGNORE_CASE) to "$1$2ves",
    Regex("(bu|statu|alia)s$", RegexOption.IGNORE_CASE) to "$1ses"
)

private fun pluralOf(word: String): String {
    val lower = word.lowercase(Locale.ROOT)
    if (lower in uncountables) return word

    irregulars[lower]?.let { return restoreCase(word, it) }

    for ((rule, replacement) in suffixRules) {
        if (rule.containsMatchIn(word)) {
            return rule.replace(word, replacement)
        }
    }
    return word + if (word.length > 1 && word == word.uppercase(Locale.ROOT)) "S" else "s"
}

private fun looksPlural(word: String): Boolean {
    val lower = word.lowercase(Locale.ROOT)
    return lower in uncountables || lower in irregulars.values ||
        (lower.endsWith("s") && !lower.endsWith("ss") && !lower.endsWith("us") && !lower.endsWith("is"))
}

private fun restoreCase(original: String, replacement: String): String {
    return when {
        original == original.uppercase(Locale.ROOT) && original.length > 1 -> replacement.uppercase(Locale.ROOT)
        original.first().isUpperCase() -> replacement.replaceFirstChar { it.titlecase(Locale.ROOT) }
        else -> replacement
    }
}
