/*
 * Full-screen popup that lists share targets in a horizontal RecyclerView and starts the chosen
 * target's Intent. The constructor inflates the layout, registers one row type on a
 * MultiTypeAdapter with ItemViewHolderFactory, ItemBinder and the local ShareBinder, fills it with
 * the given intents and then sets the window options. The popup closes through the cancel button,
 * a chosen target, or a tap released above the content container.
 */
package com.syvonix.finochat.mine.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.syvonix.finochat.model.share.ShareIntentWrapper;
import com.syvonix.finochat.mine.R;
import com.syvonix.finochat.modules.base.MultiTypeAdapter;
import com.syvonix.finochat.widget.ShareViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SharePopupWindow extends PopupWindow {

    private MultiTypeAdapter<ShareIntentWrapper> adapter;

    public SharePopupWindow(@NotNull final Context context, @NotNull List<ShareIntentWrapper> intents) {
        super(context);

        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intents, "intents");

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_share, null);
        // The inflated layout must be a ViewGroup; any other root ends here in a
        // NullPointerException before the lookups below.
        ViewGroup root = (contentView instanceof ViewGroup) ? (ViewGroup)contentView : null;
        if (root == null) {
            Intrinsics.throwNpe();
        }
        final View container = root.findViewById(R.id.ll_container);
        View btnCancel = root.findViewById(R.id.tv_cancel);
        RecyclerView rvShare = (RecyclerView)root.findViewById(R.id.rv_share);
        btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(android.view.View it) {
                dismiss();
            }
        });
        // Targets scroll sideways in one row.
        rvShare.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        MultiTypeAdapter<ShareIntentWrapper> adapter = new MultiTypeAdapter<>();

        // Launches the chosen share target and closes the popup.
        final class ShareBinder extends Lambda implements Function3 {
            ShareBinder() {
                super(3);
            }

            @Override
            public Object invoke(Object holder, Object data, Object position) {
                share((ShareViewHolder) holder, (ShareIntentWrapper) data, ((Number) position).intValue());
                return Unit.INSTANCE;
            }

            public final void share(@NotNull ShareViewHolder receiver, @NotNull ShareIntentWrapper data, int position) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                Intrinsics.checkParameterIsNotNull(data, "data");
                // Starts the Intent with the constructor's context and only then dismisses; if no
                // activity can handle the Intent, startActivity throws and dismiss is not reached.
                context.startActivity(data.getIntent());
                SharePopupWindow.this.dismiss();
            }
        }

        // Registers the fc_item_share row with the holder factory, ItemBinder and ShareBinder; the
        // remaining arguments go unchanged to the default-argument variant.
        MultiTypeAdapter.registerType$default(adapter, R.layout.fc_item_share,
                (Function1)ItemViewHolderFactory.INSTANCE, (Function3)ItemBinder.INSTANCE, null, (Function3) new ShareBinder(), null, 40, null);
        rvShare.setAdapter(adapter);
        this.adapter = adapter;
        // Items are added only after the adapter is attached to rvShare and stored in the field.
        this.adapter.addItems(intents);
        this.setContentView(root);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // -1 is MATCH_PARENT for both sizes, so the root fills the window and also receives taps
        // outside the container.
        this.setHeight(-1);
        this.setWidth(-1);
        this.setAnimationStyle(R.style.popup_anim);
        this.setBackgroundDrawable(new ColorDrawable(1610612736));
        // A tap released above the content container closes the popup.
        root.setOnTouchListener((android.view.View.OnTouchListener) (new android.view.View.OnTouchListener() {
            public final boolean onTouch(android.view.View v, MotionEvent motionEvent) {
                int containerTop = container.getTop();
                Intrinsics.checkExpressionValueIsNotNull(motionEvent, "motionEvent");
                float y = motionEvent.getY();
                // Action 1 is ACTION_UP, so only a release dismisses, and only above the
                // container's top; with top 800, a release at y 500 closes the popup and one at
                // 900 does not.
                if (motionEvent.getActionMasked() == 1 && y < (float)containerTop) {
                    dismiss();
                }

                // Returning true consumes every touch the root receives, including ones that do
                // not dismiss.
                return true;
            }
        }));
    }
}
