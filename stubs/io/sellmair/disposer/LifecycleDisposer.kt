// Stand-in for the Disposer library's lifecycle shortcuts (facade Lifecycle_DisposerKt): one
// Disposer per lifecycle and event, which disposes what it holds each time the event comes;
// after the lifecycle is destroyed, anything added is disposed at once.
@file:JvmName("Lifecycle_DisposerKt")

package io.sellmair.disposer

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.Disposable
import java.util.WeakHashMap

/** Disposes its Disposables on ON_STOP (and on ON_DESTROY). */
val LifecycleOwner.onStop: Disposer get() = disposersOf(lifecycle).onStop

/** Disposes its Disposables on ON_DESTROY. */
val LifecycleOwner.onDestroy: Disposer get() = disposersOf(lifecycle).onDestroy

private val store = WeakHashMap<Lifecycle, LifecycleDisposers>()

private fun disposersOf(lifecycle: Lifecycle): LifecycleDisposers = synchronized(store) {
    store.getOrPut(lifecycle) { LifecycleDisposers(lifecycle).also { lifecycle.addObserver(it) } }
}

internal class LifecycleDisposers(private val lifecycle: Lifecycle) : LifecycleObserver {
    val onStop = LifecycleDisposer(lifecycle)
    val onDestroy = LifecycleDisposer(lifecycle)

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        onStop.dispose()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        onStop.dispose()
        onDestroy.dispose()
    }
}

internal class LifecycleDisposer(private val lifecycle: Lifecycle) : Disposer() {
    override fun add(disposable: Disposable) {
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            disposable.dispose()
        } else {
            super.add(disposable)
        }
    }
}
