/*
 * Dialog-fragment base that passes its context to ThemeKit on attach and caches views looked up by
 * id until its view is destroyed.
 */
package com.syvonix.finochat.modules.base;

import android.content.Context;
import android.view.View;

import com.syvonix.finochat.repository.ThemeKit;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class ThemedFragment extends com.trello.rxlifecycle2.components.support.RxDialogFragment {
   private HashMap viewCache;

   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // A cached null counts as a miss, so an id not found in the layout is searched again on each
      // call.
      View cached = (View)this.viewCache.get(id);
      View view = cached;
      if (cached == null) {
         View root = this.getView();
         // Without a root view, null is returned and nothing is cached.
         if (root == null) {
            return null;
         }

         cached = root.findViewById(id);
         this.viewCache.put(id, cached);
         view = cached;
      }

      return view;
   }

   @Override
   public void onAttach(@NotNull Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      super.onAttach(context);
      ThemeKit.INSTANCE.apply(context);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clearing here stops later calls from returning views of a destroyed hierarchy.
      this.clearViewCache();
   }
}
