package com.syvonix.finochat.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.model.forward.BaseForwardModel;
import com.syvonix.finochat.model.forward.ForwardText;
import com.syvonix.finochat.model.forward.ForwardUrl;
import com.syvonix.finochat.model.share.SharedUrl;
import com.syvonix.finochat.repository.upload.UploadItem;
import com.syvonix.finochat.services.IForwardManager;
import com.syvonix.finochat.services.IRoomManager;
import com.syvonix.finochat.share.base.BaseShareActivity;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.RxExtensionsKt;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.Nullable;

public final class ShareToFriendActivity extends BaseShareActivity {
   @Override
   public void handleIntent() {
      Intent intent = this.getIntent();
      boolean matches = Intrinsics.areEqual(intent.getType(), "text/plain");
      if (matches) {
         ClipData clipData = this.getIntent().getClipData();
         int itemCount;
         if (clipData != null) {
            itemCount = clipData.getItemCount();
         } else {
            itemCount = 0;
         }

         // Reset so that an empty clip or a missing URI leads to the text path instead of the file
         // path.
         matches = false;
         if (itemCount > 0) {
            ClipData.Item item;
            Uri uri;
            if (clipData != null) {
               item = clipData.getItemAt(0);
            } else {
               item = null;
            }

            if (item != null) {
               uri = item.getUri();
            } else {
               uri = null;
            }

            String uriString;
            if (uri != null) {
               uriString = uri.toString();
            } else {
               uriString = null;
            }

            Boolean isContentUri = null;
            if (uriString != null) {
               // The prefix test is case-sensitive. A text-only clip has no URI and leaves this
               // null, which is not equal to true.
               isContentUri = StringsKt.startsWith(uriString, "content://", false);
            }

            matches = Intrinsics.areEqual(isContentUri, Boolean.valueOf(true));
         }

         if (matches) {
            this.forwardSharedFiles();
         } else {
            this.handleSharedText();
         }
      } else if (this.hasSharedItems()) {
         this.forwardSharedFiles();
      } else {
         this.finish();
      }

   }

   @SuppressLint({"CheckResult"})
   private final void handleSharedText() {
      String sharedText = null;
      Intent intent = this.getIntent();
      if (intent != null) {
         Bundle extras = intent.getExtras();
         if (extras != null) {
            // Reads the standard EXTRA_TEXT key. A missing intent, extras bundle or value leaves
            // sharedText null, and that null is still handed to findUrl.
            Object text = extras.get("android.intent.extra.TEXT");
            if (text != null) {
               sharedText = text.toString();
            }
         }
      }

      // Kept in a final local so the subscriber can forward the full original text when no URL is
      // found.
      final String originalText = sharedText;
      // Errors from the URL search go only to the shared logger, so the activity stays open in
      // that case.
      RxExtensionsKt.observableIoMain(this.findUrl(sharedText)).subscribe((Consumer)(new Consumer() {
         public final void handleText(@Nullable String url) {
            boolean isBlank;
            CharSequence sequence = (CharSequence)url;
            if (sequence != null) {
               isBlank = StringsKt.isBlank(sequence);
            } else {
               isBlank = true;
            }

            // A null, empty or whitespace-only result counts as no URL; for example, text with no
            // link goes through forwardText unchanged.
            if (isBlank) {
               ShareToFriendActivity.this.forwardText(originalText);
            } else {
               ShareToFriendActivity.this.forwardUrl(url);
            }
         }

         @Override
         public void accept(Object o) {
            handleText((String)o);
         }
      }), (Consumer)FindUrlErrorLogger.instance);
   }

   private final void forwardText(String text) {
      // ARouter resolves the forward service directly here, and the second ForwardText argument is
      // null.
      ARouter.getInstance().navigation(IForwardManager.class).forward((Activity)this, (BaseForwardModel)(new ForwardText(text, null)));
      this.finish();
   }

   @SuppressLint({"CheckResult"})
   private final void forwardUrl(String url) {
      RxExtensionsKt.observableIoMain(this.getSharedUrlObservable(url)).subscribe((Consumer)(new Consumer() {
         public final void handleSharedUrl(@Nullable SharedUrl it) {
            // A null link result is treated as a failure and shows the toast instead of forwarding
            // anything.
            if (it == null) {
               ToastsKt.toast((Context)ShareToFriendActivity.this, (CharSequence)"发送失败");
            } else {
               // The resolved URL fills both the third and the last ForwardUrl arguments, with an
               // empty string between the source and the final URL.
               ARouter.getInstance().navigation(IForwardManager.class).forward((Activity)ShareToFriendActivity.this, (BaseForwardModel)(new ForwardUrl(it.getTitle(), it.getDescription(), it.getUrl(), it.getImageUrl(), it.getSource(), "", it.getUrl())));
            }

            ShareToFriendActivity.this.finish();
         }

         @Override
         public void accept(Object o) {
            handleSharedUrl((SharedUrl)o);
         }
      }), (Consumer)(new Consumer() {
         // Any error while resolving the link shows the same toast, logs the message and finishes,
         // just as the success path does.
         public final void handleError(Throwable it) {
            ToastsKt.toast((Context)ShareToFriendActivity.this, (CharSequence)"发送失败");
            AppLogger.LogDelegate logDelegate = AppLogger.logger;
            logDelegate.logVerbose("ShareActivity", "getSharedUrlObservable : " + it.getLocalizedMessage());
            ShareToFriendActivity.this.finish();
         }

         @Override
         public void accept(Object o) {
            handleError((Throwable)o);
         }
      }));
   }

   private final void forwardSharedFiles() {
      ArrayList<UploadItem> items = this.getSharedDataItems();
      // A null item list skips sharing, but the activity still finishes.
      if (items != null) {
         ARouter.getInstance().navigation(IRoomManager.class).shareFiles((Context)this, items);
      }

      this.finish();
   }
}
