package app.call.util

import io.reactivex.Observable

/**
 * What the Retrofit interfaces (WallApi, VideoApi) return: an RxJava 2 Observable of the answer.
 */
typealias ApiCall<T> = Observable<T>
