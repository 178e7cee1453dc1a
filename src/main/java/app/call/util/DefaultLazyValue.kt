/*
 * Concrete internal subclass of LazyValueBase that declares no members of its own.
 */
package app.call.util

internal class DefaultLazyValue : LazyValueBase()
