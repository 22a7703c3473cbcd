/*
 * Lets an implementing class receive lifecycle callbacks: once added as an observer to a
 * Lifecycle, onCreate runs on ON_CREATE and onDestroy on ON_DESTROY.
 */
package com.syvonix.finochat.repository;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

interface MyLifeCycleObserver extends LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate();

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy();
}
