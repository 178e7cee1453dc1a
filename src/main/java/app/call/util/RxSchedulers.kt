/*
 * Casts the single IoMainTransformer to any element type T for callers.
 */
package app.call.util

import io.reactivex.ObservableTransformer

object RxSchedulers {

    @JvmStatic
    fun <T> threadTransformer(): ObservableTransformer<T, T> {
        return IoMainTransformer as ObservableTransformer<T, T>
    }
}
