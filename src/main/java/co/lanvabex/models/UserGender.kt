/*
 * Three gender values, each carrying a string equal to its constant name.
 */
package co.lanvabex.models

enum class UserGender(val gender: String) {
    MALE("MALE"),
    FEMALE("FEMALE"),
    UNAVAILABLE("UNAVAILABLE")
}
