/*
 * Base support fragment that creates two Disposer objects tied to this fragment's stop and destroy
 * events, applies the app theme to the context on attach, and offers observe for subscribing to
 * LiveData under this fragment's lifecycle. A lazily created map caches views found by id and is
 * emptied in onDestroyView, so lookups after the view is recreated search the new view tree. The
 * disposer getters throw if they are read before onCreate has assigned the fields.
 */
package com.syvonix.finochat.modules.base;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syvonix.finochat.repository.ThemeKit;

import io.sellmair.disposer.Disposer;
import io.sellmair.disposer.Lifecycle_DisposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DisposableFragment extends com.trello.rxlifecycle2.components.support.RxFragment {

    @NotNull
    public Disposer onStopDisposer;
    @NotNull
    public Disposer onDestroyDisposer;

    private HashMap _$_findViewCache;

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both disposers are assigned only here, after super.onCreate, so a getter call earlier in
        // the lifecycle throws for an uninitialized property.
        onStopDisposer = Lifecycle_DisposerKt.getOnStop(this);
        onDestroyDisposer = Lifecycle_DisposerKt.getOnDestroy(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache drops references to views of the destroyed layout; without it a later
        // lookup could return a view from the old tree.
        this._$_clearFindViewByIdCache();
    }

    @Override
    public void onAttach(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        // The theme is applied to the context as soon as the fragment attaches, which is before
        // its view is created.
        ThemeKit.INSTANCE.apply(context);
    }

    private void _$_clearFindViewByIdCache() {
        if(this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    /**
     * Memoizes lookups by id; with no root view it returns null and caches nothing, and a lookup
     * that finds nothing stores null, so the next call searches the tree again.
     */
    private View _$_findCachedViewById(int viewId) {
        if(this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(Integer.valueOf(viewId));
        if(view == null) {
            View rootView = this.getView();
            if(rootView == null) {
                return null;
            }

            view = rootView.findViewById(viewId);
            this._$_findViewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    @NotNull
    public final Disposer getOnStopDisposer() {
        // The field is read first and then checked, so this throws only while onCreate has not yet
        // run; the setter rejects null.
        Disposer disposer = this.onStopDisposer;
        if(this.onStopDisposer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("onStopDisposer");
        }

        return disposer;
    }

    public final void setOnStopDisposer(@NotNull Disposer onStopDisposer) {
        Intrinsics.checkParameterIsNotNull(onStopDisposer, "<set-?>");
        this.onStopDisposer = onStopDisposer;
    }

    @NotNull
    public final Disposer getOnDestroyDisposer() {
        Disposer disposer = this.onDestroyDisposer;
        if(this.onDestroyDisposer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("onDestroyDisposer");
        }

        return disposer;
    }

    public final void setOnDestroyDisposer(@NotNull Disposer onDestroyDisposer) {
        Intrinsics.checkParameterIsNotNull(onDestroyDisposer, "<set-?>");
        this.onDestroyDisposer = onDestroyDisposer;
    }

    public final <T> void observe(@NotNull LiveData<T> liveData, @NotNull Function1<? super T, Unit> block) {
        Intrinsics.checkParameterIsNotNull(liveData, "$this$observe");
        Intrinsics.checkParameterIsNotNull(block, "block");
        // Each call wraps block in a new LiveDataObserver bound to this fragment, so updates stop
        // once the fragment is destroyed, and a null value throws instead of reaching block.
        liveData.observe((LifecycleOwner)this, (Observer)(new LiveDataObserver(block)));
    }
}
