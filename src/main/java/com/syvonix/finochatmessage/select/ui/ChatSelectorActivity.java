/*
 * Hosts ChatSelectorFragment for picking a chat. The ChatSelectorConfig is read lazily from the
 * launching intent's "EXTRA_CONFIG" extra. onCreate finishes at once if there is no intent, the
 * config's user id is empty, or the session manager has no session for that user. Otherwise it
 * titles the toolbar and shows the fragment, with this activity as the room-selected listener.
 * onRoomSelected does nothing here, so subclasses decide what a selection means.
 */
package com.syvonix.finochatmessage.select.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.room.router.ChatSelectorConfig;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochatmessage.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChatSelectorActivity extends BaseActivity implements ChatSelectorFragment.OnRoomSelectedListener {

  /**
   * Describes the config property backed by configLazy. getConfig reads index 0 but does not use
   * it.
   */
  static final KProperty[] delegates = new KProperty[]{
      (KProperty) Reflection.property1(
          new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChatSelectorActivity.class), "config",
              "getConfig()Lcom/syvonix/finochat/modules/room/router/ChatSelectorConfig;"))};

  public static final Companion Companion = new Companion(null);

  /**
   * The extra is read from the intent only on the first getConfig call and cached after that.
   */
  private final Lazy configLazy = LazyKt
      .lazy((Function0) (new Function0() {
        @Override
        public Object invoke() {
          return this.readConfig();
        }

        public final ChatSelectorConfig<Parcelable> readConfig() {
          return ChatSelectorActivity.this.getIntent()
              .getParcelableExtra("EXTRA_CONFIG");
        }
      }));
  /**
   * Created on first lookup; maps view ids to the views found for them.
   */
  private HashMap viewCache;

  @Override
  public void onRoomSelected(@NotNull String roomId) {
    // A selection is ignored in this base class.
    Intrinsics.checkParameterIsNotNull(roomId, "roomId");
  }

  @Override
  public void _$_clearFindViewByIdCache() {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }

  }

  @Override
  public View _$_findCachedViewById(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    // A lookup that found no view stores null, so the next call for that id searches again.
    View view = (View) this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.fc_activity_chat_selector);
    // The intent is checked before getConfig, since the lazy config reads from the intent.
    if (this.getIntent() == null) {
      this.finish();
    } else if (TextUtils.isEmpty(this.getConfig().getUserId())) {
      this.finish();
    } else {
      ServiceLocator serviceFactory = ServiceLocator.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
      if (serviceFactory.getSessionManager().getSession(this.getConfig().getUserId()) == null) {
        this.finish();
      } else {
        Toolbar toolbar = (Toolbar) this._$_findCachedViewById(R.id.toolbar);
        Intrinsics.checkExpressionValueIsNotNull(toolbar, "toolbar");
        // A null or empty configured title falls back to the choose_a_chat string. For example, a
        // title of "" shows the default.
        String title = this.getConfig().getTitle();
        this.initToolBar(toolbar, title == null || title.length() == 0
            ? this.getString(R.string.choose_a_chat) : this.getConfig().getTitle());

        ChatSelectorConfig<Parcelable> config = this.getConfig();
        Intrinsics.checkExpressionValueIsNotNull(config, "config");
        this.showSelectorFragment(config);
      }
    }
  }

  public final ChatSelectorConfig<Parcelable> getConfig() {
    Lazy lazy = this.configLazy;
    KProperty property = delegates[0];
    return (ChatSelectorConfig) lazy.getValue();
  }

  private final void showSelectorFragment(ChatSelectorConfig<Parcelable> config) {
    // The fragment gets the config and reports selections back to this activity; it is shown into
    // the container view.
    ChatSelectorFragment.Companion.newInstance(config)
        .setCallback((ChatSelectorFragment.OnRoomSelectedListener) this)
        .showSearchIn((AppCompatActivity) this, R.id.container);
  }

  /**
   * Has no members beyond its constructors.
   */
  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
