package com.syvonix.finochat.share;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.share.base.BaseShareActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ShareBySecretWallActivity extends BaseShareActivity {

   @Override
   public void handleIntent() {
      Intent intent = this.getIntent();
      boolean matches = Intrinsics.areEqual(intent.getType(), "text/plain");
      if (matches) {
         intent = this.getIntent();
         ClipData clipData = intent.getClipData();
         int itemCount;
         if (clipData != null) {
            itemCount = clipData.getItemCount();
         } else {
            itemCount = 0;
         }

         if (itemCount > 0) {
            String uriString = null;
            Boolean isContentUri;
            if (clipData != null) {
               ClipData.Item item = clipData.getItemAt(0);
               if (item != null) {
                  Uri uri = item.getUri();
                  if (uri != null) {
                     uriString = uri.toString();
                  }
               }
            }

            if (uriString != null) {
               // The prefix test is case-sensitive because ignoreCase is false. A clip holding
               // only text has no URI, so this stays null and fails the equality check with true
               // below.
               isContentUri = StringsKt.startsWith(uriString, "content://", false);
            } else {
               isContentUri = null;
            }

            matches = Intrinsics.areEqual(isContentUri, Boolean.valueOf(true));
            if (matches) {
               this.openSpaceSendSettings();
               return;
            }
         }
      } else {
         matches = this.hasSharedItems();
         if (matches) {
            this.openSpaceSendSettings();
            return;
         }
      }

      // Reached by text without a content URI, by an empty or missing clip, and by non-text shares
      // with no items.
      this.finish();
   }

   private final void openSpaceSendSettings() {
      ARouter.getInstance().build("/finonetdisk/spaceSendSettingActivity")
            .withParcelableArrayList("sharedDataItems", this.getSharedDataItems())
            .navigation((Context)this);
      this.finish();
   }
}
