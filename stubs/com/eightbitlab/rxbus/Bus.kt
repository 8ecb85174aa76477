// Small working replacement of RxBus on RxJava 2: events published to observers of their type, subscriptions kept per subscriber.
package com.eightbitlab.rxbus

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

object Bus {
    @PublishedApi
    internal val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()
    private val subscriptions = HashMap<Any, CompositeDisposable>()

    fun send(event: Any) = bus.onNext(event)

    inline fun <reified T : Any> observe(): Observable<T> = bus.ofType(T::class.java)

    /** Disposes every subscription registered for [subscriber]. */
    fun unregister(subscriber: Any) {
        synchronized(subscriptions) { subscriptions.remove(subscriber) }?.dispose()
    }

    internal fun register(subscriber: Any, disposable: Disposable) {
        synchronized(subscriptions) { subscriptions.getOrPut(subscriber) { CompositeDisposable() }.add(disposable) }
    }
}

fun Disposable.registerInBus(subscriber: Any) {
    Bus.register(subscriber, this)
}
