// Stand-in for the Disposer library's Disposer: only the members this project calls. Holds
// Disposables and disposes them together when dispose() is called; it stays usable afterwards.
package io.sellmair.disposer

import io.reactivex.disposables.Disposable

open class Disposer {
    private val disposables = mutableListOf<Disposable>()

    open fun add(disposable: Disposable) {
        synchronized(disposables) { disposables.add(disposable) }
    }

    operator fun plusAssign(disposable: Disposable) = add(disposable)

    /** Disposes everything added so far and forgets it. */
    fun dispose() {
        val current = synchronized(disposables) {
            disposables.toList().also { disposables.clear() }
        }
        current.forEach { it.dispose() }
    }
}

