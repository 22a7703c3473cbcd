/*
 * Shows one audio or video call taken from the launch intent and hands lifecycle events to a
 * presenter. onCreate lazily obtains an activity-scoped SingleCallViewModel, asks it to restore
 * the call from the intent, and finishes the activity if that fails. Otherwise it builds a
 * VideoCallPanel or an AudioCallWidget, keeps it as the widget and starts it. The later lifecycle
 * callbacks and onActivityResult each log under the "video" tag and call one presenter method,
 * skipping that call while widget is null.
 */
package com.syvonix.finovideochat.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;

import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finovideochat.R;
import com.syvonix.finovideochat.viewmodel.SingleCallViewModel;
import com.syvonix.finovideochat.widget.singlecall.AudioCallWidget;
import com.syvonix.finovideochat.widget.singlecall.VideoCallPanel;
import com.syvonix.finovideochat.widget.singlecall2.SingleCallPresenter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ARouter maps this path to the activity, so callers can open it by its path string.
 */
@Route(path = "/finovideochat/matrix")
public final class SingleCallActivity extends BaseActivity {
   /**
    * Reflection metadata for the callViewModel delegate; its single entry sits at index 0, which
    * getCallViewModel reads.
    */
   static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty)(Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SingleCallActivity.class), "callViewModel", "getCallViewModel()Lcom/syvonix/finovideochat/viewmodel/SingleCallViewModel;")))};
   public static final SingleCallActivity.Companion Companion = new SingleCallActivity.Companion((DefaultConstructorMarker)null);
   /**
    * The factory runs on the first getCallViewModel call, which happens in onCreate after
    * super.onCreate, and that result is reused for every later call.
    */
   private final Lazy callViewModel$delegate = LazyKt.lazy((Function0)(new SingleCallActivity.CallViewModelFactory()));
   /**
    * Stays null when restoreCall fails, which is why every forwarding method checks it before
    * calling.
    */
   private SingleCallPresenter widget;
   private HashMap _$_findViewCache;

   private final SingleCallViewModel getCallViewModel() {
      Lazy delegate = this.callViewModel$delegate;
      KProperty property = $$delegatedProperties[0];
      return (SingleCallViewModel)delegate.getValue();
   }

   @Override
   public void _$_clearFindViewByIdCache() {
      if(this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }

   }

   @Override
   public View _$_findCachedViewById(int viewId) {
      if(this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View view = (View)this._$_findViewCache.get(Integer.valueOf(viewId));
      // A miss calls findViewById and stores the result; a stored null looks the same as a miss,
      // so an id with no view is searched again on each call.
      if(view == null) {
         view = this.findViewById(viewId);
         this._$_findViewCache.put(Integer.valueOf(viewId), view);
      }

      return view;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      AppLogger.logger.logDebug("video", "onActivityResult");
      SingleCallPresenter presenter = this.widget;
      if(presenter != null) {
         presenter.onActivityResult(requestCode, resultCode, data);
      }

   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_call_view);
      AppLogger.logger.logInfo("video", "onCreate");
      // restoreCall reads the call from the launching intent; on false the activity finishes with
      // no presenter, so all later callbacks skip forwarding.
      if(!this.getCallViewModel().restoreCall(this.getIntent())) {
         AppLogger.logger.logInfo("video", "callViewModel init failed");
         this.finish();
      } else {
         SingleCallPresenter callWidget;
         // Both branches yield a SingleCallPresenter, so the rest of the activity does not depend
         // on whether the call is video or audio.
         if(this.getCallViewModel().isVideoCall()) {
            SingleCallViewModel model = this.getCallViewModel();
            // Fails with an exception if the ViewModel provider returned null, instead of passing
            // null into the widget constructor.
            Intrinsics.checkExpressionValueIsNotNull(model, "callViewModel");
            callWidget = new VideoCallPanel(this, model);
         } else {
            SingleCallViewModel model = this.getCallViewModel();
            Intrinsics.checkExpressionValueIsNotNull(model, "callViewModel");
            callWidget = new AudioCallWidget(this, model);
         }

         this.widget = (SingleCallPresenter)callWidget;
         SingleCallPresenter presenter = this.widget;
         if(presenter != null) {
            presenter.start();
         }

      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      AppLogger.logger.logDebug("video", "onDestroy");
      SingleCallPresenter presenter = this.widget;
      if(presenter != null) {
         presenter.onResume();
      }

   }

   @Override
   protected void onPause() {
      super.onPause();
      AppLogger.logger.logDebug("video", "onPause");
      SingleCallPresenter presenter = this.widget;
      if(presenter != null) {
         presenter.onCancel();
      }

   }

   @Override
   protected void onResume() {
      super.onResume();
      AppLogger.logger.logDebug("video", "onResume");
      SingleCallPresenter presenter = this.widget;
      if(presenter != null) {
         presenter.onDestroy();
      }

   }

   @Override
   protected void onStart() {
      super.onStart();
      AppLogger.logger.logDebug("video", "onStart");
      SingleCallPresenter presenter = this.widget;
      if(presenter != null) {
         // Runs each time the activity becomes visible, including on return from the background,
         // so answerCall can be called more than once.
         presenter.answerCall();
      }

   }

   @Override
   protected void onStop() {
      super.onStop();
      AppLogger.logger.logDebug("video", "onStop");
      SingleCallPresenter presenter = this.widget;
      if(presenter != null) {
         presenter.rejectCall();
      }

   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * Public constructor taking a DefaultConstructorMarker, used by the static Companion field;
       * it only delegates to the private one.
       */
      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   final class CallViewModelFactory extends Lambda implements Function0 {
      CallViewModelFactory() {
         // Arity 0 matches Function0, so invoke takes no arguments.
         super(0);
      }

      @NotNull
      public final SingleCallViewModel createViewModel() {
         // Scoped to this activity, so repeated calls and recreation after a configuration change
         // return the same SingleCallViewModel.
         return ViewModelProviders.of((FragmentActivity)SingleCallActivity.this).get(SingleCallViewModel.class);
      }

      @Override
      public Object invoke() {
         return this.createViewModel();
      }
   }
}
