/*
 * Shows one pushed notice, passed in the arguments as a FanPush, as a full-width dialog at the top
 * of the screen that the user cannot cancel. onViewCreated fills in the creator, message and
 * attachment label, then wires three actions. Tapping the content opens NoticeDetailActivity. The
 * process-later button opens a bottom sheet whose choices call the delay endpoint or just dismiss.
 * The receipt button marks the notice read on the server. Both requests need a current session and
 * send its user id; CommonRsp errors reach a callback, and other failures go to the two logging
 * consumers.
 */
package com.syvonix.finowork.notice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonix.finochat.modules.base.ThemedFragment;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.model.CommonRsp;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochat.widget.SheetCallbacks;
import com.syvonix.finowork.R;
import com.syvonix.finowork.api.NoticeApi;
import com.syvonix.finowork.api.NoticeApiFactory;
import com.syvonix.finowork.model.DelayReq;
import com.syvonix.finowork.model.FanPush;
import com.syvonix.finowork.model.NoticeContent;
import com.syvonix.finowork.model.NoticeFile;
import com.syvonix.finowork.model.NoticeStatus;
import com.syvonix.finowork.model.NoticeUser;
import com.syvonix.finowork.model.UpdateStatusReq;
import com.syvonix.finowork.service.FanPushManager;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

/**
 * Relies on dialog behaviour from ThemedFragment: setStyle, getDialog and dismiss are all called
 * on it.
 */
public final class NoticeDialogFragment extends ThemedFragment {
    /**
     * Holds no members; the static field is its only instance.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Maps layout ids to views found under getView(). It is created on the first lookup and
     * emptied in onDestroyView.
     */
    private HashMap _$_findViewCache;

    /**
     * Returns the cached view for id i, or finds it under the fragment's root view and caches it.
     * Before a view exists, getView() is null, so this returns null without caching, and the
     * callers' not-null checks would then throw. A lookup that finds nothing stores null, which
     * the next call treats as a miss and searches again.
     */
    @Override
    public View findCachedView(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View)this._$_findViewCache.get(i);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        // The null check covers a fragment whose cache was never created because no view was ever
        // looked up.
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Style 1 is DialogFragment.STYLE_NO_TITLE; theme 0 keeps the default theme for that
        // style.
        setStyle(1, 0);
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.activity_notice_dialog, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here keeps findCachedView from returning views of the destroyed hierarchy if
        // the view is created again.
        clearViewCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back presses and outside touches cannot close the dialog; in this class only the action
        // handlers below call dismiss.
        getDialog().setCancelable(false);
        Dialog dialog = getDialog();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "dialog");
        Window window = dialog.getWindow();
        // getWindow() can return null, so each window step is guarded and skipped rather than
        // failing.
        if (window != null) {
            window.setGravity(Gravity.TOP);
        }
        Dialog dialog2 = getDialog();
        Intrinsics.checkExpressionValueIsNotNull(dialog2, "dialog");
        Window window2 = dialog2.getWindow();
        if (window2 != null) {
            // The new size takes effect only when the attributes are written back through
            // setAttributes below.
            WindowManager.LayoutParams attributes = window2.getAttributes();
            if (attributes != null) {
                // Full width, height fitted to content.
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                Dialog dialog3 = getDialog();
                Intrinsics.checkExpressionValueIsNotNull(dialog3, "dialog");
                Window window3 = dialog3.getWindow();
                if (window3 != null) {
                    window3.setAttributes(attributes);
                }
            }
        }
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void onViewCreated(@NotNull View view, @Nullable Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        // Without arguments, or without a FanPush under EXTRA_FAN_PUSH, the layout stays as
        // inflated and no click listener is set.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // fanPush is final so the click listeners and their nested callbacks can capture it.
            final FanPush fanPush = (FanPush)arguments.getParcelable("EXTRA_FAN_PUSH");
            if (fanPush != null) {
                TextView textView = (TextView)findCachedView(R.id.creator);
                Intrinsics.checkExpressionValueIsNotNull(textView, "creator");
                textView.setText(fanPush.getCreator().getName());
                TextView textView2 = (TextView)findCachedView(R.id.notice_content);
                Intrinsics.checkExpressionValueIsNotNull(textView2, "notice_content");
                textView2.setText(fanPush.getContent().getMessage());
                TextView textView3 = (TextView)findCachedView(R.id.notice_content);
                Intrinsics.checkExpressionValueIsNotNull(textView3, "notice_content");
                // With a file, the message gets 2 lines instead of 3, leaving space for the
                // attachment row.
                textView3.setMaxLines(fanPush.getFile() == null ? 3 : 2);
                TextView textView4 = (TextView)findCachedView(R.id.notice_attachment);
                Intrinsics.checkExpressionValueIsNotNull(textView4, "notice_attachment");
                // The attachment row is visible only for a non-null file whose id has length
                // greater than zero.
                ViewExtensionsKt.setVisible(textView4, fanPush.getFile() != null && fanPush.getFile().getId().length() > 0);
                TextView textView5 = (TextView)findCachedView(R.id.notice_attachment);
                Intrinsics.checkExpressionValueIsNotNull(textView5, "notice_attachment");
                NoticeFile file = fanPush.getFile();
                String mimetype;
                String attachmentText;
                // Picks the label by mimetype prefix, matched case-sensitively. "image/png" gets
                // the image label. "application/pdf", a null mimetype or a null file get the file
                // label followed by the file name. For a null file the appended name is the text
                // "null", but the visibility rule above hides the row in that case.
                if (file != null && (mimetype = file.getMimetype()) != null && StringsKt.startsWith(mimetype, "image", false)) {
                    attachmentText = "[图片]";
                } else {
                    attachmentText = new StringBuilder().append("[文件]").append(fanPush.getFile() != null ? fanPush.getFile().getName() : null).toString();
                }
                textView5.setText(attachmentText);
                ((LinearLayout)findCachedView(R.id.l_content)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // getContext() is null once the fragment is detached; then no activity
                        // starts, but the dialog is still dismissed.
                        Context context = NoticeDialogFragment.this.getContext();
                        if (context != null) {
                            // NoticeDetailActivity receives the notice id as the "noticeId" extra.
                            AnkoInternals.internalStartActivity(context, NoticeDetailActivity.class, new Pair[]{TuplesKt.to("noticeId", fanPush.getId())});
                        }
                        NoticeDialogFragment.this.dismiss();
                    }
                });
                ((Button)findCachedView(R.id.bt_process_later)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Adapts the bottom sheet's three-argument item callback. Only the
                        // MenuItem's id is used; the sheet and the extra data are ignored.
                        final class SheetItemCallback extends Lambda implements Function3 {
                            SheetItemCallback() {
                                // Lambda is given arity 3 to match Function3.
                                super(3);
                            }

                            @Override
                            public Object invoke(Object sheet, Object menuItem, Object data) {
                                onItemSelected((BottomSheet)sheet, (MenuItem)menuItem, data);
                                return Unit.INSTANCE;
                            }

                            public final void onItemSelected(@NotNull BottomSheet bottomSheet, @NotNull MenuItem item, @Nullable Object data) {
                                Intrinsics.checkParameterIsNotNull(bottomSheet, "<anonymous parameter 0>");
                                Intrinsics.checkParameterIsNotNull(item, "item");
                                // Ids match those given to the menu items when the sheet is built.
                                // Ids 1 and 2 call the delay endpoint and 3 ignores the notice. Id
                                // 4 falls to default, so nothing happens here and the dialog stays
                                // open.
                                switch (item.getItemId()) {
                                    // items 1 and 2 postpone the notice by that many hours
                                    case 1:
                                    case 2: {
                                        NoticeApi api = NoticeApiFactory.createNoticeApi();
                                        String id = fanPush.getId();
                                        NoticeContent content = fanPush.getContent();
                                        NoticeFile noticeFile = fanPush.getFile();
                                        NoticeUser creator = fanPush.getCreator();
                                        ServiceLocator instance = ServiceLocator.getInstance();
                                        Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceLocator.getInstance()");
                                        ISessionManager sessionManager = instance.getSessionManager();
                                        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
                                        MXSession currentSession = sessionManager.getCurrentSession();
                                        // With no current session this throws a
                                        // NullPointerException before any request is built, so a
                                        // delay needs a signed-in session.
                                        if (currentSession == null) {
                                            Intrinsics.throwNpe();
                                        }
                                        String myUserId = currentSession.getMyUserId();
                                        Intrinsics.checkExpressionValueIsNotNull(myUserId, "currentSession!!.myUserId");
                                        // Reminder time in epoch milliseconds. For item 2 the
                                        // offset is 2 * 3,600,000 = 7,200,000 ms added to the
                                        // current time. The product is computed in int, which
                                        // stays in range for these ids, and is then widened to
                                        // long.
                                        long remindAt = System.currentTimeMillis() + item.getItemId() * 3600000;
                                        // Handler given to completableOnCommonError. It receives a
                                        // CommonRsp, toasts its error text, refreshes the unread
                                        // badge through FanPushManager and dismisses the dialog.
                                        final class DelayResultCallback extends Lambda implements Function1 {
                                            DelayResultCallback() {
                                                super(1);
                                            }

                                            public final void handleResult(@NotNull CommonRsp commonRsp) {
                                                Intrinsics.checkParameterIsNotNull(commonRsp, "it");
                                                NoticeDialogFragment noticeDialogFragment = NoticeDialogFragment.this;
                                                CharSequence error = commonRsp.getError();
                                                ToastsKt.toast((Context)noticeDialogFragment.getActivity(), error);
                                                FanPushManager.INSTANCE.updateUnreadBadge();
                                                NoticeDialogFragment.this.dismiss();
                                            }

                                            @Override
                                            public Object invoke(Object obj) {
                                                handleResult((CommonRsp)obj);
                                                return Unit.INSTANCE;
                                            }
                                        }
                                        // DelayReq carries the whole notice (id, content, file,
                                        // creator) plus the current user id and the reminder time.
                                        // On completion the Action shows a fixed toast and
                                        // dismisses; it neither refreshes the badge nor removes
                                        // the push from FanPushManager. Failures that reach the
                                        // Consumer are only logged by NoticeDelayErrorConsumer.
                                        RxExtensionsKt.completableOnCommonError(RxExtensionsKt.completableIoMain(api.delayNotice(new DelayReq(id, content, noticeFile, creator, myUserId, remindAt))), (Function1)new DelayResultCallback()).subscribe((Action)new Action() {
                                            @Override
                                            public final void run() {
                                                NoticeDialogFragment noticeDialogFragment = NoticeDialogFragment.this;
                                                CharSequence message = (CharSequence)"\u5df2\u8bbe\u7f6e\u7a0d\u540e\u63d0\u9192";
                                                ToastsKt.toast((Context)noticeDialogFragment.getActivity(), message);
                                                NoticeDialogFragment.this.dismiss();
                                            }
                                        }, (Consumer)NoticeDelayErrorConsumer.instance);
                                        break;
                                    }
                                    // Ignoring is local only: a toast and a dismiss, with no
                                    // server request and no change to FanPushManager.
                                    case 3: {
                                        NoticeDialogFragment noticeDialogFragment = NoticeDialogFragment.this;
                                        CharSequence message = (CharSequence)"\u5df2\u5ffd\u7565";
                                        ToastsKt.toast((Context)noticeDialogFragment.getActivity(), message);
                                        NoticeDialogFragment.this.dismiss();
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                        // Builds four items with ids 1 to 4, the values onItemSelected switches
                        // on. SheetItemCallback is wrapped in SheetCallbacks, which is the
                        // listener the sheet reports to.
                        new BottomSheet.Builder(NoticeDialogFragment.this.getContext())
                                .addMenuItem((MenuItem)new BottomSheetMenuItem(NoticeDialogFragment.this.getContext(), 1, (CharSequence)"\u4e00\u4e2a\u5c0f\u65f6\u540e\u63d0\u9192\u6211", null))
                                .addMenuItem((MenuItem)new BottomSheetMenuItem(NoticeDialogFragment.this.getContext(), 2, (CharSequence)"\u4e24\u4e2a\u5c0f\u65f6\u540e\u63d0\u9192\u6211", null))
                                .addMenuItem((MenuItem)new BottomSheetMenuItem(NoticeDialogFragment.this.getContext(), 3, (CharSequence)"\u5ffd\u7565", null))
                                .addMenuItem((MenuItem)new BottomSheetMenuItem(NoticeDialogFragment.this.getContext(), 4, (CharSequence)"\u53d6\u6d88", null))
                                .setListener((BottomSheetListener)new SheetCallbacks(null, (Function3)new SheetItemCallback(), 1, null)).show();
                    }
                });
                ((Button)findCachedView(R.id.bt_send_receipt)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                    // Sends a read receipt for this notice on behalf of the current user.
                    @Override
                    public final void onClick(View view) {
                        NoticeApi api = NoticeApiFactory.createNoticeApi();
                        String id = fanPush.getId();
                        ServiceLocator instance = ServiceLocator.getInstance();
                        Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceLocator.getInstance()");
                        ISessionManager sessionManager = instance.getSessionManager();
                        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
                        MXSession currentSession = sessionManager.getCurrentSession();
                        // As in the delay path, a missing session throws here before the request
                        // is built.
                        if (currentSession == null) {
                            Intrinsics.throwNpe();
                        }
                        String myUserId = currentSession.getMyUserId();
                        Intrinsics.checkExpressionValueIsNotNull(myUserId, "currentSession!!.myUserId");
                        // The status is sent as the enum constant's name, read.
                        String name = NoticeStatus.read.name();
                        // Same error handling as the delay path: toast the error, refresh the
                        // badge and dismiss. The push stays in FanPushManager on this path.
                        final class ReadResultCallback extends Lambda implements Function1 {
                            ReadResultCallback() {
                                super(1);
                            }

                            public final void handleResult(@NotNull CommonRsp commonRsp) {
                                Intrinsics.checkParameterIsNotNull(commonRsp, "it");
                                NoticeDialogFragment noticeDialogFragment = NoticeDialogFragment.this;
                                CharSequence error = commonRsp.getError();
                                ToastsKt.toast((Context)noticeDialogFragment.getActivity(), error);
                                FanPushManager.INSTANCE.updateUnreadBadge();
                                NoticeDialogFragment.this.dismiss();
                            }

                            @Override
                            public Object invoke(Object obj) {
                                handleResult((CommonRsp)obj);
                                return Unit.INSTANCE;
                            }
                        }
                        // UpdateStatusReq holds the user id, the status name and a null third
                        // value. On success the dialog is dismissed and the push is removed from
                        // FanPushManager by id. This success path does not call updateUnreadBadge,
                        // unlike the error callback. Other failures are only logged by
                        // NoticeUpdateStatusErrorConsumer.
                        RxExtensionsKt.completableOnCommonError(RxExtensionsKt.completableIoMain(api.updateNoticeStatus(id, new UpdateStatusReq(myUserId, name, null))), (Function1)new ReadResultCallback()).subscribe((Action)new Action() {
                            @Override
                            public final void run() {
                                NoticeDialogFragment.this.dismiss();
                                FanPushManager.INSTANCE.removeFanPush(fanPush.getId());
                            }
                        }, (Consumer)NoticeUpdateStatusErrorConsumer.instance);
                    }
                });
            }
        }
    }

    /**
     * Has no members; the static field calls the constructor that takes DefaultConstructorMarker,
     * passing null.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
