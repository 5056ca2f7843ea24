/*
 * Wraps any receiver, null included, in an Optional without checking it.
 */
package co.lanvabex.global.extensions

fun <T> T.asOptional(): Optional<T> = Optional(this)
