/*
 * Shows an incoming task push as a non-cancellable dialog pinned across the top of the screen. It
 * fills its views from the TaskPush parcelable stored under the "taskPush" argument. "Process
 * later" opens a bottom sheet. Its first two items ask the server to remind the user one or two
 * hours later, the third dismisses, and the fourth does nothing. "View details" opens
 * TaskDetailActivity for the push's id and dismisses. Views are looked up through a per-fragment
 * cache that is emptied when the view is destroyed.
 */
package com.syvonix.finowork.task;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.modules.base.ThemedFragment;
import com.syvonix.finochat.model.CommonRsp;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.DateUtils;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochat.widget.SheetCallbacks;
import com.syvonix.finowork.R;
import com.syvonix.finowork.api.TaskApi;
import com.syvonix.finowork.api.TaskApi2;
import com.syvonix.finowork.model.TaskDelayReq;
import com.syvonix.finowork.model.TaskPush;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

public final class TaskPushDialogFragment extends ThemedFragment {
    /**
     * Maps a view id to the View found for it; it is created on first lookup and emptied in
     * onDestroyView.
     */
    private HashMap viewCache12;
    public static final Companion Companion = new Companion(null);

    /**
     * Returns the cached view when one is stored, otherwise looks it up under the root view and
     * stores the result. Before onCreateView has produced a root this returns null. A null lookup
     * is stored but counts as a miss, so it is searched again on the next call.
     */
    @Override
    public View findCachedView(int viewId) {
        if (this.viewCache12 == null) {
            this.viewCache12 = new HashMap();
        }

        View view = (View) this.viewCache12.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            this.viewCache12.put(viewId, view);
        }

        return view;
    }

    /**
     * Drops every cached view so later lookups search the current hierarchy instead of returning
     * views from a destroyed one.
     */
    @Override
    public void clearViewCache() {
        if (this.viewCache12 != null) {
            this.viewCache12.clear();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar. The layout supplies its own title view.
        this.setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_notice_dialog, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cache after the view is torn down; otherwise a recreated view would be served
        // stale references.
        this.clearViewCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back press and touches outside no longer close the dialog, so it closes only through the
        // dismiss() calls in the handlers below.
        this.getDialog().setCancelable(false);
        // pin the dialog to the top of the screen, full width
        Dialog dialog = this.getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
        }

        // The attributes are changed on a copy read from the window and then written back with
        // setAttributes, which is what makes the window apply the new width and height.
        dialog = this.getDialog();
        window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes != null) {
                // A full-width bar sized to its content.
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog = this.getDialog();
                Window dialogWindow = dialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setAttributes(attributes);
                }
            }
        }

    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the arguments or the "taskPush" parcelable are missing, nothing is bound and no
        // button gets a listener.
        Bundle args = this.getArguments();
        if (args != null) {
            final TaskPush taskPush = (TaskPush) args.getParcelable("taskPush");
            if (taskPush != null) {
                ImageView ic_notice = (ImageView) this.findCachedView(R.id.ic_notice);
                int bannerRes = R.drawable.sdk_task_banner_task;
                ic_notice.setImageResource(bannerRes);
                TextView title = (TextView) this.findCachedView(R.id.title);
                title.setText("任务");
                TextView creator = (TextView) this.findCachedView(R.id.creator);
                creator.setText(taskPush.getCreator().getName());
                TextView notice_content = (TextView) this.findCachedView(R.id.notice_content);
                notice_content.setText("你有一个未完成的任务");
                TextView time = (TextView) this.findCachedView(R.id.time);
                // The time view is made visible before its text is set. The second lookup returns
                // the same view from the cache.
                ViewExtensionsKt.setVisible(time, true);
                time = (TextView) this.findCachedView(R.id.time);
                // The push's end time is formatted by DateUtils, and a fixed suffix marks it as
                // the deadline.
                time.setText(DateUtils.format(taskPush.getEndTime(), false, true, true, true) + "截止");
                ((Button) this.findCachedView(R.id.bt_process_later)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // A new callback is built on each tap, bound to this push, so the sheet
                        // always acts on the task shown.
                        TaskPushDialogFragment.TaskPushMenuCallback callback = new TaskPushDialogFragment.TaskPushMenuCallback(taskPush);
                        // The sheet's ids are 1 to 4, and the callback reads ids 1 and 2 directly
                        // as hours of delay.
                        new BottomSheet.Builder(getContext()).addMenuItem(new BottomSheetMenuItem(getContext(), 1, "一个小时后提醒我", null)).addMenuItem(new BottomSheetMenuItem(getContext(), 2, "两个小时后提醒我", null)).addMenuItem(new BottomSheetMenuItem(getContext(), 3, "忽略", null)).addMenuItem(new BottomSheetMenuItem(getContext(), 4, "取消", null)).setListener(new SheetCallbacks(null, callback, 1, null)).show();
                    }
                });
                Button bt_send_receipt = (Button) this.findCachedView(R.id.bt_send_receipt);
                bt_send_receipt.setText("查看详情");
                ((Button) this.findCachedView(R.id.bt_send_receipt)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        Context context = TaskPushDialogFragment.this.getContext();
                        if (context != null) {
                            // Passes the push's id under the "taskId" extra. When the fragment has
                            // no context no activity starts, but the dialog is still dismissed.
                            AnkoInternals.internalStartActivity(context, TaskDetailActivity.class,
                                    new Pair[]{TuplesKt.to("taskId", taskPush.getId())});
                        }

                        TaskPushDialogFragment.this.dismiss();
                    }
                });
            }
        }

    }

    /**
     * Has no members. The public constructor that takes a DefaultConstructorMarker only forwards
     * to the private one, and that is how the static Companion field is built.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Inner, not static, so it can show toasts through the fragment's activity and dismiss the
     * fragment.
     */
    private final class TaskPushMenuCallback extends Lambda<Unit> implements Function3<BottomSheet, MenuItem, Object, Unit> {

        private final TaskPush taskPush;

        /**
         * Item 2, for example, yields a reminder time of now plus 7,200,000 ms, sent as a
         * TaskDelayReq with the push id and current user id.
         */
        @Override
        public Unit invoke(@NotNull BottomSheet sheet, @NotNull MenuItem item, @Nullable Object tag) {
            switch (item.getItemId()) {
                case 1:
                case 2:
                    TaskApi taskApi = TaskApi2.create();
                    String id = taskPush.getId();
                    ServiceLocator serviceLocator = ServiceLocator.getInstance();
                    ISessionManager sessionManager = serviceLocator.getSessionManager();
                    MXSession session = sessionManager.getCurrentSession();
                    String myUserId = session.getMyUserId();
                    // the item id is the number of hours to wait
                    long remindAt = System.currentTimeMillis() + (long) item.getItemId() * 3600000L;
                    // Given to completableOnCommonError as the handler for a CommonRsp. It toasts
                    // that response's error text and closes the dialog.
                    final Function1<CommonRsp, Unit> onCommonError = new Function1<CommonRsp, Unit>() {
                        @Override
                        public Unit invoke(@NotNull CommonRsp it) {
                            ToastsKt.toast((Context) TaskPushDialogFragment.this.getActivity(), it.getError());
                            TaskPushDialogFragment.this.dismiss();
                            return Unit.INSTANCE;
                        }
                    };
                    // Success toasts a confirmation and dismisses. A thrown error toasts a failure
                    // message and is logged, but leaves the dialog open so the user can choose
                    // again.
                    RxExtensionsKt.completableOnCommonError(RxExtensionsKt.completableIoMain(taskApi.delayTask(new TaskDelayReq(id, myUserId, remindAt))), onCommonError).subscribe(new Action() {
                        @Override
                        public final void run() {
                            ToastsKt.toast((Context) TaskPushDialogFragment.this.getActivity(), (CharSequence) "已设置稍后提醒");
                            TaskPushDialogFragment.this.dismiss();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public final void accept(Throwable it) {
                            ToastsKt.toast((Context) TaskPushDialogFragment.this.getActivity(), (CharSequence) "设置失败");
                            AppLogger.LogDelegate logDelegate = AppLogger.logger;
                            logDelegate.logErrorWithThrowable("TaskPushDialogFragment", "delay", it);
                        }
                    });
                    break;
                // Ignore closes the dialog without calling the server.
                case 3:
                    ToastsKt.toast((Context) TaskPushDialogFragment.this.getActivity(), (CharSequence) "已忽略");
                    TaskPushDialogFragment.this.dismiss();
                    break;
                // Cancel (id 4) and any other id do nothing. Because the dialog cannot be
                // cancelled, it stays on screen.
                default:
                    break;
            }

            return Unit.INSTANCE;
        }

        TaskPushMenuCallback(TaskPush taskPush) {
            super(3);
            this.taskPush = taskPush;
        }
    }
}
