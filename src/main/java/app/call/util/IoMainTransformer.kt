/*
 * Moves an Observable's subscription onto the RxJava IO scheduler and its downstream delivery onto
 * the Android main thread, with one instance shared by every element type.
 */
package app.call.util

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal object IoMainTransformer : ObservableTransformer<Any, Any> {
    override fun apply(observable: Observable<Any>): Observable<Any> {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
