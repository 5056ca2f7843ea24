/*
 * Holds a possibly null value inside a non-null object, e.g. for streams that reject null items.
 */
package co.lanvabex.global.extensions

data class Optional<out T>(val value: T?)
