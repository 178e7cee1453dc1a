/*
 * Unset marks a value not yet worked out, so a null from initialize is kept and not recomputed.
 * Both reads lock the instance, so initialize runs once even across threads. If it throws, the
 * next read tries again.
 */
package app.call.util

/**
 * A value worked out on its first read and kept from then on. Subclasses say how with
 * [initialize]; the base one has nothing to work out and holds null.
 */
open class LazyValueBase : LazyValue<Any?> {
    private var cached: Any? = Unset

    override val value: Any?
        get() = synchronized(this) {
            if (cached === Unset) {
                cached = initialize()
            }
            cached
        }

    override val isInitialized: Boolean
        get() = synchronized(this) { cached !== Unset }

    protected open fun initialize(): Any? = null

    override fun toString(): String =
        if (isInitialized) value.toString() else "Lazy value not initialized yet."

    private object Unset
}
