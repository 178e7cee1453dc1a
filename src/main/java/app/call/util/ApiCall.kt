package app.call.util

import io.reactivex.Observable

/**
 * What the Retrofit interface VideoApi returns: an RxJava 2 Observable of the answer.
 */
typealias ApiCall<T> = Observable<T>
