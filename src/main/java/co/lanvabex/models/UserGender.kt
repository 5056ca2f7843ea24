package co.lanvabex.models

enum class UserGender(val gender: String) {
    MALE(""),
    FEMALE(""),
    UNAVAILABLE("")
}
