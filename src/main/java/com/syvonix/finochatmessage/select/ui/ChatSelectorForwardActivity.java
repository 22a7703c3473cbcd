/*
 * Selecting a room either returns it to the caller or sends a payload to it. With no params1 in
 * the config, the room id goes back as a one-element result list and the activity finishes.
 * Otherwise the payload's type chooses a dialog that forwards an event, sends a file, a URL or a
 * text, and the dialog's callbacks toast the outcome and close the activity. For text, a failed
 * send toasts but leaves the activity open.
 */
package com.syvonix.finochatmessage.select.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import com.alibaba.android.arouter.facade.annotation.Route;

import com.syvonix.finochat.model.forward.Forward;
import com.syvonix.finochat.model.share.SharedContent;
import com.syvonix.finochat.model.share.SharedFile;
import com.syvonix.finochat.model.share.SharedUrl;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.ForwardDialogFragment;
import com.syvonix.finochatmessage.chat.ui.ForwardUrlDialog;
import com.syvonix.finochatmessage.chat.ui.SendFileDialog;
import com.syvonix.finochatmessage.chat.ui.ShareDialogFragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;

@Route(path = "/finoroom/chatSelectorForwardActivity")
public final class ChatSelectorForwardActivity extends ChatSelectorActivity {

  @Override
  public void onRoomSelected(@NotNull String roomId) {
    Intrinsics.checkParameterIsNotNull(roomId, "roomId");
    // params1 carries the payload to send, if any.
    Parcelable params1 = this.getConfig().getParams1();
    if (params1 == null) {
      // Returned under "EXTRA_RESULT_LIST" with RESULT_OK, so the caller reads a list even for one
      // room.
      ArrayList<String> result = new ArrayList<>(1);
      result.add(roomId);
      this.setResult(Activity.RESULT_OK, (new Intent()).putStringArrayListExtra("EXTRA_RESULT_LIST", result));
      this.finish();
    } else {
      // A payload of any other type matches no branch, so nothing is sent and the activity stays
      // open.
      if (params1 instanceof Forward) {
        this.sendForward(roomId, (Forward) params1);
      } else if (params1 instanceof SharedFile) {
        this.sendSharedFile(roomId, (SharedFile) params1);
      } else if (params1 instanceof SharedUrl) {
        this.sendSharedUrl(roomId, (SharedUrl) params1);
      } else if (params1 instanceof SharedContent) {
        this.sendSharedText(roomId, ((SharedContent) params1).getContent());
      }

    }
  }

  private final void sendForward(final String roomId, Forward forward) {
    ForwardDialogFragment dialog = new ForwardDialogFragment();

    Bundle bundle = new Bundle();
    // Forwarding also needs the user id and the room the content came from, both taken from the
    // config.
    bundle.putString("ARG_KEY_USER_ID", this.getConfig().getUserId());
    bundle.putString("ARG_KEY_FROM_ROOM_ID", this.getConfig().getRoomId());
    bundle.putString("ARG_KEY_TO_ROOM_ID", roomId);
    bundle.putParcelable("ARG_KEY_FORWARD_CONTENT", forward);
    dialog.setArguments(bundle);
    dialog.setListener(new ForwardDialogFragment.ForwardCallback() {
      @Override
      public void onResult(@Nullable Event event, @Nullable String errorMessage) {
        // A null or empty error message shows the generic send_failure text; otherwise the given
        // message is shown. The activity closes either way.
        if (errorMessage == null) {
          ToastsKt.toast(ChatSelectorForwardActivity.this, R.string.send_failure);
        } else if (errorMessage.length() == 0) {
          ToastsKt.toast(ChatSelectorForwardActivity.this, R.string.send_failure);
        } else {
          ToastsKt.toast(ChatSelectorForwardActivity.this, errorMessage);
        }

        closeAfterSend(ChatSelectorForwardActivity.this, roomId);
      }

      @Override
      public void onFinished() {
        // Success toasts has_sent and closes.
        ToastsKt.toast(ChatSelectorForwardActivity.this, R.string.has_sent);
        closeAfterSend(ChatSelectorForwardActivity.this, roomId);
      }
    });
    dialog.show(this.getSupportFragmentManager(), "ForwardDialogFragment");
  }

  private final void sendSharedFile(final String roomId, SharedFile sharedFile) {
    SendFileDialog dialog = new SendFileDialog();

    Bundle bundle = new Bundle();
    // A file share needs only the target room and the shared file.
    bundle.putString("ARG_KEY_TO_ROOM_ID", roomId);
    bundle.putParcelable("ARG_KEY_SHARE", sharedFile);
    dialog.setArguments(bundle);
    dialog.setListener(new SendFileDialog.SendListener() {
      @Override
      public void onSend(@Nullable Event event, @Nullable String errorMessage) {
        // Same handling as a forward: generic failure text for a missing message, and the activity
        // closes after any result.
        if (errorMessage == null) {
          ToastsKt.toast(ChatSelectorForwardActivity.this, R.string.send_failure);
        } else if (errorMessage.length() == 0) {
          ToastsKt.toast(ChatSelectorForwardActivity.this, R.string.send_failure);
        } else {
          ToastsKt.toast(ChatSelectorForwardActivity.this, errorMessage);
        }

        closeAfterSend(ChatSelectorForwardActivity.this, roomId);
      }

      @Override
      public void onFinished() {
        ToastsKt.toast(ChatSelectorForwardActivity.this, R.string.has_sent);
        closeAfterSend(ChatSelectorForwardActivity.this, roomId);
      }
    });
    dialog.show(this.getSupportFragmentManager(), "ShareFileDialogFragment");
  }

  private final void sendSharedUrl(final String roomId, SharedUrl sharedUrl) {
    ForwardUrlDialog dialog = new ForwardUrlDialog();

    Bundle bundle = new Bundle();
    // A URL share needs only the target room and the shared URL.
    bundle.putString("ARG_KEY_TO_ROOM_ID", roomId);
    bundle.putParcelable("ARG_KEY_SHARE", sharedUrl);
    dialog.setArguments(bundle);
    dialog.setListener(new ForwardUrlDialog.ForwardListener() {
      @Override
      public void onSend(@Nullable Event event, @Nullable String errorMessage) {
        // Same failure toasting as the other dialogs, then close.
        if (errorMessage == null) {
          ToastsKt.toast(ChatSelectorForwardActivity.this, R.string.send_failure);
        } else if (errorMessage.length() == 0) {
          ToastsKt.toast(ChatSelectorForwardActivity.this, R.string.send_failure);
        } else {
          ToastsKt.toast(ChatSelectorForwardActivity.this, errorMessage);
        }

        closeAfterSend(ChatSelectorForwardActivity.this, roomId);
      }

      @Override
      public void onFinished() {
        ToastsKt.toast(ChatSelectorForwardActivity.this, R.string.has_sent);
        closeAfterSend(ChatSelectorForwardActivity.this, roomId);
      }
    });
    dialog.show(this.getSupportFragmentManager(), "ShareUrlDialogFragment");
  }

  private final void sendSharedText(final String roomId, String content) {
    // Empty or null text shows no dialog, so the tap has no visible effect.
    if (!TextUtils.isEmpty(content)) {
      ShareDialogFragment dialog = new ShareDialogFragment();

      Bundle bundle = new Bundle();
      bundle.putString("ARG_KEY_TO_ROOM_ID", roomId);
      bundle.putString("ARG_KEY_SHARE", content);
      dialog.setArguments(bundle);
      dialog.setListener(new ShareDialogFragment.ShareCallback() {
        @Override
        public void onResult(@Nullable Event event, @Nullable String errorMessage) {
          // A failure only toasts. The activity stays open, so the user can pick again.
          if (errorMessage == null) {
            ToastsKt.toast(ChatSelectorForwardActivity.this, R.string.send_failure);
          } else if (errorMessage.length() == 0) {
            ToastsKt.toast(ChatSelectorForwardActivity.this, R.string.send_failure);
          } else {
            ToastsKt.toast(ChatSelectorForwardActivity.this, errorMessage);
          }

        }

        @Override
        public void onFinished() {
          ToastsKt.toast(ChatSelectorForwardActivity.this, R.string.has_sent);
          // Finishes directly rather than through closeAfterSend.
          finish();
        }
      });
      dialog.show(this.getSupportFragmentManager(), "ShareContentDialogFragment");
    }
  }

  /**
   * roomId is accepted but unused; selection always ends by finishing.
   */
  private final void finishSelection(String roomId) {
    finish();
  }

  @Override
  public void _$_clearFindViewByIdCache() {
    // This subclass keeps its own cache. Because the base onCreate calls this method virtually,
    // its toolbar lookup uses viewCache8.
    if (this.viewCache8 != null) {
      this.viewCache8.clear();
    }

  }

  @Override
  public View _$_findCachedViewById(int id) {
    if (this.viewCache8 == null) {
      this.viewCache8 = new HashMap();
    }

    View view = (View) this.viewCache8.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache8.put(id, view);
    }

    return view;
  }

  private HashMap viewCache8;

  /**
   * The anonymous dialog listeners call this helper to reach the private finishSelection.
   */
  public static final void closeAfterSend(ChatSelectorForwardActivity activity, String roomId) {
    activity.finishSelection(roomId);
  }
}
