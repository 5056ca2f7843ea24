/*
 * Pairs a user with a master flag that defaults to false.
 */
package co.lanvabex.models

data class LiveUser(val user: User, val isMaster: Boolean = false)
