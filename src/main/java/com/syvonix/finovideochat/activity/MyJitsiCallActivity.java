/*
 * Hosts one JitsiMeetView that loads a fixed meeting address and becomes the whole content view.
 * The view is created, pointed at the URL and set as content in onCreate, then disposed and
 * cleared in onDestroy. Back presses, activity results, new intents, permission results, resume,
 * stop and destroy are all passed to ReactActivityLifecycleCallbacks, so the React layer under the
 * view follows the host's lifecycle.
 */
package com.syvonix.finovideochat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.facebook.react.modules.core.PermissionListener;

import kotlin.jvm.internal.Intrinsics;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jitsi.meet.sdk.JitsiMeetActivityInterface;
import org.jitsi.meet.sdk.JitsiMeetView;
import org.jitsi.meet.sdk.ReactActivityLifecycleCallbacks;

public final class MyJitsiCallActivity extends AppCompatActivity implements JitsiMeetActivityInterface {
   private JitsiMeetView meetView;
   /**
    * Every launch of this activity joins this same meeting address.
    */
   private String meetUrl = "https://meet.example/test123";

   @Override
   protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
      ReactActivityLifecycleCallbacks.onActivityResult((Activity)this, requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // super.onBackPressed runs only when the React layer returns false, meaning it did not
      // handle the press itself.
      if(!ReactActivityLifecycleCallbacks.onBackPressed()) {
         super.onBackPressed();
      }

   }

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      try {
         super.onCreate(savedInstanceState);
         this.meetView = new JitsiMeetView(this);
         JitsiMeetView view = this.meetView;
         if(view == null) {
            Intrinsics.throwNpe();
         }

         view.loadURL(new URL(this.meetUrl));
         this.setContentView((View)this.meetView);
      } catch (Throwable throwable) {
         // new URL throws a checked exception; pass it on unchanged
         throw sneakyThrow(throwable);
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      JitsiMeetView view = this.meetView;
      // meetView is null here only if onCreate stopped before assigning it; then a
      // NullPointerException is thrown and dispose is never reached.
      if(view == null) {
         Intrinsics.throwNpe();
      }

      view.dispose();
      // Clearing the field after dispose drops the reference, so the disposed view is not reached
      // again through this activity.
      this.meetView = (JitsiMeetView)null;
      ReactActivityLifecycleCallbacks.onHostDestroy((Activity)this);
   }

   @Override
   public void onNewIntent(@NotNull Intent intent) {
      Intrinsics.checkParameterIsNotNull(intent, "intent");
      ReactActivityLifecycleCallbacks.onNewIntent(intent);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
      Intrinsics.checkParameterIsNotNull(permissions, "permissions");
      Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
      ReactActivityLifecycleCallbacks.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   @Override
   protected void onResume() {
      super.onResume();
      ReactActivityLifecycleCallbacks.onHostResume((Activity)this);
   }

   @Override
   protected void onStop() {
      super.onStop();
      // The host is reported paused on stop rather than on pause, since onPause is not overridden
      // in this activity.
      ReactActivityLifecycleCallbacks.onHostPause((Activity)this);
   }

   @Override
   public void requestPermissions(@Nullable String[] permissions, int requestCode, @Nullable PermissionListener listener) {
   }

   /**
    * Because T is erased, the cast does nothing at runtime and the original throwable is rethrown
    * as is; the RuntimeException return type lets callers write throw sneakyThrow(...), which ends
    * the code path for the compiler.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
