/*
 * Read-only contract, covariant in T, for a value that can also report whether it has been
 * initialized yet.
 */
package app.call.util

interface LazyValue<out T> {
    val value: T
    val isInitialized: Boolean
}
