/*
 * Gives a three-way answer: singular, plural or possibly either.
 */
package com.talmelia.pluralize.utils

enum class Plurality {
    Singular,
    Plural,
    CouldBeEither;
}
