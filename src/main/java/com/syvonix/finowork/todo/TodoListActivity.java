package com.syvonix.finowork.todo;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.m;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.u;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.g.c_2;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ay;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.base.MultiTypeAdapter2;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.DateUtils;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochat.widget.ItemDiffCallback;
import com.syvonix.finowork.ResourceIds;
import com.syvonix.finowork.api.TodoApi;
import com.syvonix.finowork.api.TodoApis;
import com.syvonix.finowork.model.DeleteTodoReq;
import com.syvonix.finowork.model.Todo;
import com.syvonix.finowork.model.TodoRefreshEvent;
import com.syvonix.utility.utils.ResourceKt;
import me.a.a.a.StatusLayoutManager;

import d.b.j;
import d.g.a.b_2;
import d.g.a.q;
import d.g.b.DefaultConstructorMarker;
import d.g.b.Intrinsics;
import d.g.b.Lambda;
import d.g.b.Reflection;
import d.g.b.x;
import d.Unit;

import io.b.d.f;
import io.b.d.p;
import io.b.s;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.ToastsKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TodoListActivity extends BaseActivity {
    public static final Companion Companion = new Companion(null);

    /**
     * Both lists are written only by fetchTodo's consumers; on a failed fetch both are set to
     * empty lists, so observers never see null after a fetch.
     */
    private final m<List<Todo>> unfinishedTodos = new m<>();
    private final m<List<Todo>> finishedTodos = new m<>();
    /**
     * Holds either "remindTime" or "createTime"; the comparators and the sort label compare
     * against "remindTime" only, so any other value behaves as create-time sorting.
     */
    private m<String> sortBy = new m<>();
    private final m<Boolean> hideFinished = new m<>();

    public TodoListActivity() {
        // Seeded here so observers and the comparators have a value before the first fetch; the
        // toggle click relies on hideFinished being non-null.
        sortBy.b("remindTime");
        hideFinished.b(false);
    }

    private final io.b.b_2 saveTodoStatus(Todo todo, boolean finished) {
        // 3: finished, 2: remind time already passed, 1: pending
        todo.getOwnership().setStatus(
                finished
                        ? 3
                        : System.currentTimeMillis() > todo.getOwnership().getFinish_time()
                                ? 2
                                : 1
        );
        io.b.b_2 saveStatus = RxExtensionsKt.completableIoMain(TodoApi.DefaultImpls.updateTodo(TodoApis.getTodoApi(), todo, null, 2, null))
                .a((io.b.d.a_2) new io.b.d.a_2() {
                    @Override
                    public final void run() {
                        TodoListActivity.access$fetchTodo(TodoListActivity.this);
                    }
                }).a((f) FinishTodoErrorLogger.INSTANCE);
        Intrinsics.a(saveStatus, "todoApi.updateTodo(todo)\u2026(TAG, \"finishTodo\", it) }");
        return saveStatus;
    }

    public static final io.b.b_2 access$saveTodoStatus(TodoListActivity activity, Todo todo, boolean finished) {
        return activity.saveTodoStatus(todo, finished);
    }

    private final void fetchTodo() {
        io.sellmair.disposer.a_2 onDestroyDisposer = getOnDestroyDisposer();
        // Drives the swipe-refresh spinner from the loading state that observableWithLoading
        // reports.
        final class RefreshingObserver extends Lambda implements b_2 {
            RefreshingObserver() {
                super(1);
            }

            public final void showRefreshing(boolean refreshing) {
                SwipeRefreshLayout layout = (SwipeRefreshLayout) TodoListActivity.this._$_findCachedViewById(ResourceIds.Id.swipeRefreshLayout);
                Intrinsics.a(layout, "swipeRefreshLayout");
                layout.setRefreshing(refreshing);
            }

            @Override
            public Object invoke(Object o1) {
                showRefreshing((Boolean) o1);
                return Unit.a;
            }
        }
        io.b.b.b_2 fetchSubscription = RxExtensionsKt.observableWithLoading(RxExtensionsKt.observableIoMain(TodoApi.DefaultImpls.todoList(TodoApis.getTodoApi(), null, 1, null)), (b_2) new RefreshingObserver())
                .a((f) new TodoListLoadedConsumer(this), (f) new f() {
                    public final void onFetchError(Throwable e1) {
                        AppLogger.LogDelegate logger = AppLogger.logger;
                        Intrinsics.a(e1, "it");
                        logger.logErrorWithThrowable("TodoListActivity", "fetchTodo", e1);
                        // Clearing both lists makes the empty views show instead of leaving stale
                        // data after a failed load.
                        TodoListActivity.getUnfinishedTodos(TodoListActivity.this).b(j.a());
                        TodoListActivity.getFinishedTodos(TodoListActivity.this).b(j.a());
                    }

                    @Override
                    public void accept(Object o1) {
                        onFetchError((Throwable) o1);
                    }
                });
        Intrinsics.a(fetchSubscription, "todoApi.todoList()\n     \u2026List()\n                })");
        // Tied to the destroy disposer so a response arriving after the screen closes does not
        // touch views.
        onDestroyDisposer.a(fetchSubscription);
    }

    public static final void access$fetchTodo(TodoListActivity activity) {
        activity.fetchTodo();
    }

    public static final void access$deleteTodo(TodoListActivity activity, String todoId) {
        activity.deleteTodo(todoId);
    }

    private final void deleteTodo(final String todoId) {
        io.sellmair.disposer.a_2 onDestroyDisposer = getOnDestroyDisposer();
        io.b.b.b_2 deleteSubscription = RxExtensionsKt.completableIoMain(TodoApi.DefaultImpls.deleteTodo(TodoApis.getTodoApi(), new DeleteTodoReq(j.a(todoId)), null, 2, null))
                .a((io.b.d.a_2) new io.b.d.a_2() {
                    @Override
                    public final void run() {
                        // This first action runs before the subscriber's completion toast, so the
                        // refetch starts before the toast is shown.
                        TodoListActivity.access$fetchTodo(TodoListActivity.this);
                    }
                }).a((io.b.d.a_2) new io.b.d.a_2() {
                    @Override
                    public final void run() {
                        ToastsKt.toast(TodoListActivity.this, (CharSequence) "\u5220\u9664\u6210\u529f");
                    }
                }, (f) new f() {
                    public final void onDeleteError(Throwable e1) {
                        AppLogger.LogDelegate logger = AppLogger.logger;
                        Intrinsics.a(e1, "it");
                        logger.logErrorWithThrowable("TodoListActivity", "deleteTodo", e1);
                        ToastsKt.toast(TodoListActivity.this, (CharSequence) "\u5220\u9664\u5931\u8d25");
                    }

                    @Override
                    public void accept(Object o1) {
                        onDeleteError((Throwable) o1);
                    }
                });
        Intrinsics.a(deleteSubscription, "todoApi.deleteTodo(Delet\u2026\u5220\u9664\u5931\u8d25\")\n                })");
        onDestroyDisposer.a(deleteSubscription);
    }

    public static final m getSortBy(TodoListActivity activity) {
        return activity.sortBy;
    }

    public static final m getHideFinished(TodoListActivity activity) {
        return activity.hideFinished;
    }

    public static final m getUnfinishedTodos(TodoListActivity activity) {
        return activity.unfinishedTodos;
    }

    public static final m getFinishedTodos(TodoListActivity activity) {
        return activity.finishedTodos;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int viewId) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            _$_findViewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.activity_todo_list);
        setSupportActionBar((Toolbar) _$_findCachedViewById(ResourceIds.Id.toolbar));
        android.support.v7.app.a_2 supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.a(true);
        }
        ((FloatingActionButton) _$_findCachedViewById(ResourceIds.Id.new_todo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AnkoInternals.internalStartActivity(TodoListActivity.this, TodoActivity.class, new d.m[0]);
            }
        });
        ((SwipeRefreshLayout) _$_findCachedViewById(ResourceIds.Id.swipeRefreshLayout)).setColorSchemeColors(ResourceKt.attrColor(this, ResourceIds.Attr.TP_color_normal));
        ((SwipeRefreshLayout) _$_findCachedViewById(ResourceIds.Id.swipeRefreshLayout)).setOnRefreshListener((SwipeRefreshLayout.b_2) new SwipeRefreshLayout.b_2() {
            @Override
            public final void a() {
                TodoListActivity.access$fetchTodo(TodoListActivity.this);
            }
        });
        RecyclerView rv_todo_unfinished = (RecyclerView) _$_findCachedViewById(ResourceIds.Id.rv_todo_unfinished);
        Intrinsics.a(rv_todo_unfinished, "rv_todo_unfinished");
        // Both lists sit inside one NestedScrollView, so their own nested scrolling is turned off
        // and the outer view does all scrolling.
        rv_todo_unfinished.setNestedScrollingEnabled(false);
        RecyclerView rv_todo_finished = (RecyclerView) _$_findCachedViewById(ResourceIds.Id.rv_todo_finished);
        Intrinsics.a(rv_todo_finished, "rv_todo_finished");
        rv_todo_finished.setNestedScrollingEnabled(false);
        ((NestedScrollView) _$_findCachedViewById(ResourceIds.Id.nestedScrollView)).setOnScrollChangeListener((NestedScrollView.b_2) new NestedScrollView.b_2() {
            @Override
            public final void a(@NotNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                LinearLayout linearLayout;
                float dip;
                Intrinsics.b(v, "v");
                // keep the toggle bar pinned to the top once it scrolls out of view
                LinearLayout toggle_todo_layout = (LinearLayout) TodoListActivity.this._$_findCachedViewById(ResourceIds.Id.toggle_todo_layout);
                Intrinsics.a(toggle_todo_layout, "toggle_todo_layout");
                LinearLayout toggle_todo_layout2 = (LinearLayout) TodoListActivity.this._$_findCachedViewById(ResourceIds.Id.toggle_todo_layout);
                Intrinsics.a(toggle_todo_layout2, "toggle_todo_layout");
                // Example: with the bar's top at 300 and scrollY 420, it is shifted down 120 so it
                // stays at the visible top; below 300 the shift is 0.
                toggle_todo_layout.setTranslationY((float) Math.max(0, scrollY - toggle_todo_layout2.getTop()));
                linearLayout = (LinearLayout) TodoListActivity.this._$_findCachedViewById(ResourceIds.Id.toggle_todo_layout);
                LinearLayout toggle_todo_layout3 = (LinearLayout) TodoListActivity.this._$_findCachedViewById(ResourceIds.Id.toggle_todo_layout);
                Intrinsics.a(toggle_todo_layout3, "toggle_todo_layout");
                // Elevation of 2dp appears only while the bar is pinned, giving it a shadow over
                // the content scrolling beneath.
                if (scrollY - toggle_todo_layout3.getTop() > 0) {
                    dip = (float) DimensionsKt.dip(TodoListActivity.this, 2);
                } else {
                    dip = 0.0f;
                }
                u.b((View) linearLayout, dip);
            }
        });
        final class UnfinishedCountObserver extends Lambda implements b_2 {
            UnfinishedCountObserver() {
                super(1);
            }

            public final void showUnfinishedCount(List<Todo> list) {
                TextView textView = (TextView) TodoListActivity.this._$_findCachedViewById(ResourceIds.Id.todo_title);
                Intrinsics.a(textView, "todo_title");
                textView.setText("\u5f85\u529e(" + list.size() + ')');
            }

            @Override
            public Object invoke(Object o1) {
                showUnfinishedCount((List) o1);
                return Unit.a;
            }
        }
        // unfinishedTodos has two observers: this one for the title count and
        // UnfinishedListObserver for the list.
        observe((LiveData) unfinishedTodos, (b_2) new UnfinishedCountObserver());
        final class SortLabelObserver extends Lambda implements b_2 {
            SortLabelObserver() {
                super(1);
            }

            public final void showSortLabel(String p) {
                TextView sort_by = (TextView) TodoListActivity.this._$_findCachedViewById(ResourceIds.Id.sort_by);
                Intrinsics.a(sort_by, "sort_by");
                sort_by.setText(Intrinsics.a((Object) p, (Object) "remindTime") ? "\u63d0\u9192\u65f6\u95f4" : "\u521b\u5efa\u65f6\u95f4");
            }

            @Override
            public Object invoke(Object o1) {
                showSortLabel((String) o1);
                return Unit.a;
            }
        }
        observe((LiveData) sortBy, (b_2) new SortLabelObserver());
        ((TextView) _$_findCachedViewById(ResourceIds.Id.sort_by)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Flips between the two sort keys; a null current value is treated as not
                // "remindTime" and becomes "remindTime".
                TodoListActivity.getSortBy(TodoListActivity.this).b(Intrinsics.a((Object) (String) TodoListActivity.getSortBy(TodoListActivity.this).a(), (Object) "remindTime") ? "createTime" : "remindTime");
                TodoListActivity.access$fetchTodo(TodoListActivity.this);
            }
        });
        // The empty view replaces the RecyclerView when the unfinished list is empty.
        StatusLayoutManager unfinishedStatusLayout = new StatusLayoutManager.Builder((RecyclerView) _$_findCachedViewById(ResourceIds.Id.rv_todo_unfinished)).a(ViewExtensionsKt.createEmptyView((Context) this, ResourceIds.Drawable2.backlog_list_backlog_empty, "\u6682\u65e0\u5f85\u529e\u4e8b\u9879", ResourceIds.Layout.layout_todo_empty)).b(-1).build();
        Intrinsics.a(unfinishedStatusLayout, "StatusLayoutManager.Buil\u2026\n                .build()");
        RecyclerView rv_todo_unfinished2 = (RecyclerView) _$_findCachedViewById(ResourceIds.Id.rv_todo_unfinished);
        Context context = rv_todo_unfinished2.getContext();
        Intrinsics.a(context, "context");
        rv_todo_unfinished2.a((RecyclerView.h) ViewExtensionsKt.createListDivider(context));
        c_2.c_3 unfinishedDiff = (c_2.c_3) new ItemDiffCallback<>(null, null, null, 7, null);
        MultiTypeAdapter2 unfinishedAdapter = new MultiTypeAdapter2<>(unfinishedDiff);
        final class UnfinishedHolderFactory extends d.g.b.j implements b_2 {
            UnfinishedHolderFactory(TodoListActivity activity) {
                super(1, activity);
            }

            @NotNull
            public final TodoViewHolder createUnfinishedHolder(@NotNull View p1) {
                Intrinsics.b(p1, "p1");
                return ((TodoListActivity) receiver).new TodoViewHolder(p1);
            }

            @Override
            public final String getName() {
                return "<init>";
            }

            @Override
            public final d.j.d_2 getOwner() {
                return Reflection.a(TodoViewHolder.class);
            }

            @Override
            public final String getSignature() {
                return "<init>(Lcom/syvonix/finowork/todo/TodoListActivity;Landroid/view/View;)V";
            }

            @Override
            public Object invoke(Object o1) {
                return createUnfinishedHolder((View) o1);
            }
        }
        // Both lists use the same item layout and holder; only the binder (finished flag) differs.
        MultiTypeAdapter2.addItemType(unfinishedAdapter, ResourceIds.Layout.item_todo, (b_2) new UnfinishedHolderFactory(this), (q) UnfinishedItemBinder.INSTANCE, null, (q) UnfinishedItemClickHandler.INSTANCE, null, 40, null);
        observe((LiveData) unfinishedTodos, (b_2) new UnfinishedListObserver(unfinishedAdapter, this, unfinishedStatusLayout));
        rv_todo_unfinished2.setAdapter(unfinishedAdapter);
        StatusLayoutManager finishedStatusLayout = new StatusLayoutManager.Builder((RecyclerView) _$_findCachedViewById(ResourceIds.Id.rv_todo_finished)).a(ViewExtensionsKt.createEmptyView((Context) this, ResourceIds.Drawable2.backlog_list_finish_empty, "\u6682\u65e0\u5b8c\u6210\u4e8b\u9879", ResourceIds.Layout.layout_todo_empty)).b(-1).build();
        Intrinsics.a(finishedStatusLayout, "StatusLayoutManager.Buil\u2026\n                .build()");
        RecyclerView rv_todo_finished2 = (RecyclerView) _$_findCachedViewById(ResourceIds.Id.rv_todo_finished);
        Context context2 = rv_todo_finished2.getContext();
        Intrinsics.a(context2, "context");
        rv_todo_finished2.a((RecyclerView.h) ViewExtensionsKt.createListDivider(context2));
        c_2.c_3 finishedDiff = (c_2.c_3) new ItemDiffCallback<>(null, null, null, 7, null);
        MultiTypeAdapter2 finishedAdapter = new MultiTypeAdapter2<>(finishedDiff);
        final class FinishedHolderFactory extends d.g.b.j implements b_2 {
            FinishedHolderFactory(TodoListActivity activity) {
                super(1, activity);
            }

            @NotNull
            public final TodoViewHolder createFinishedHolder(@NotNull View p1) {
                Intrinsics.b(p1, "p1");
                return ((TodoListActivity) receiver).new TodoViewHolder(p1);
            }

            @Override
            public final String getName() {
                return "<init>";
            }

            @Override
            public final d.j.d_2 getOwner() {
                return Reflection.a(TodoViewHolder.class);
            }

            @Override
            public final String getSignature() {
                return "<init>(Lcom/syvonix/finowork/todo/TodoListActivity;Landroid/view/View;)V";
            }

            @Override
            public Object invoke(Object o1) {
                return createFinishedHolder((View) o1);
            }
        }
        MultiTypeAdapter2.addItemType(finishedAdapter, ResourceIds.Layout.item_todo, (b_2) new FinishedHolderFactory(this), (q) FinishedItemBinder.INSTANCE, null, (q) FinishedItemClickHandler.INSTANCE, null, 40, null);
        observe((LiveData) finishedTodos, (b_2) new FinishedListObserver(finishedAdapter, this, finishedStatusLayout));
        rv_todo_finished2.setAdapter(finishedAdapter);
        final class HideFinishedObserver extends Lambda implements b_2 {
            HideFinishedObserver() {
                super(1);
            }

            public final void showHideFinished(Boolean hidden) {
                ((TextView) TodoListActivity.this._$_findCachedViewById(ResourceIds.Id.hide_finished)).setText(hidden.booleanValue() ? ResourceIds.Strings.hide_finished : ResourceIds.Strings.show_finished);
                ((ImageView) TodoListActivity.this._$_findCachedViewById(ResourceIds.Id.iv_arrow)).animate().rotation(hidden.booleanValue() ? 180.0f : 0.0f).start();
                ((LinearLayout) TodoListActivity.this._$_findCachedViewById(ResourceIds.Id.toggle_todo_layout)).setBackgroundColor(Color.parseColor(hidden.booleanValue() ? "#FAFAFA" : "#FFFFFF"));
                FrameLayout l_todo_finished = (FrameLayout) TodoListActivity.this._$_findCachedViewById(ResourceIds.Id.l_todo_finished);
                Intrinsics.a(l_todo_finished, "l_todo_finished");
                // The finished list is shown when hideFinished is true, and the label and arrow
                // follow the same flag.
                ViewExtensionsKt.setVisible((View) l_todo_finished, hidden.booleanValue());
            }

            @Override
            public Object invoke(Object o1) {
                showHideFinished((Boolean) o1);
                return Unit.a;
            }
        }
        observe((LiveData) hideFinished, (b_2) new HideFinishedObserver());
        ((LinearLayout) _$_findCachedViewById(ResourceIds.Id.toggle_todo_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                m hideFinishedLive = TodoListActivity.getHideFinished(TodoListActivity.this);
                Object current = TodoListActivity.getHideFinished(TodoListActivity.this).a();
                if (current == null) {
                    // Fails if hideFinished was never set; the constructor seeds it with false to
                    // prevent that.
                    Intrinsics.a();
                }
                hideFinishedLive.b(Boolean.valueOf(!((Boolean) current).booleanValue()));
            }
        });
        io.sellmair.disposer.a_2 onDestroyDisposer = getOnDestroyDisposer();
        s todoRefreshObservable = com.syvonix.finochat.repository.event.RxBus.INSTANCE.asObservable().filter((p) RefreshEventFilter.INSTANCE).cast(TodoRefreshEvent.class);
        Intrinsics.a(todoRefreshObservable, "asObservable().filter { \u2026s T }.cast(T::class.java)");
        io.b.b.b_2 refreshSubscription = RxExtensionsKt.bindLifecycleSafely(todoRefreshObservable).subscribe((f) new f() {
            public final void onRefreshEvent(TodoRefreshEvent event) {
                TodoListActivity.access$fetchTodo(TodoListActivity.this);
            }

            @Override
            public void accept(Object o1) {
                onRefreshEvent((TodoRefreshEvent) o1);
            }
        });
        Intrinsics.a(refreshSubscription, "RxBus.observe<TodoRefres\u2026subscribe { fetchTodo() }");
        onDestroyDisposer.a(refreshSubscription);
        // Initial load runs after all observers are attached, so the first result is rendered.
        fetchTodo();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    private HashMap _$_findViewCache;

    public final class TodoViewHolder extends RecyclerView.w {
        public TodoViewHolder(@NotNull View itemView) {
            super(itemView);
            Intrinsics.b(itemView, "itemView");
        }

        public final void onItemClick(@NotNull final Todo todo, int position) {
            Intrinsics.b(todo, "todo");
            String memo_id = todo.getMemo_id();
            if (memo_id == null) {
                Intrinsics.a();
            }
            AnkoInternals.internalStartActivity(TodoListActivity.this, TodoActivity.class, new d.m[]{d.s.a("todoId", memo_id)});
        }

        @SuppressLint("SetTextI18n")
        public final void bind(@NotNull final Todo todo, final boolean finished) {
            Intrinsics.b(todo, "todo");
            // set while the check state is changed from code, so the listener ignores it
            x.a_2 ignoreChange = new x.a_2();
            ignoreChange.a = false;
            CheckBox checkBox = (CheckBox) itemView.findViewById(ResourceIds.Id.cb_select);
            Intrinsics.a(checkBox, "itemView.cb_select");
            ViewExtensionsKt.enlargeTouchArea((View) checkBox, 0, 0, 0, 0, 15, (Object) null);
            ((CheckBox) itemView.findViewById(ResourceIds.Id.cb_select)).setOnCheckedChangeListener(
                    (CompoundButton.OnCheckedChangeListener) new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (ignoreChange.a) {
                                return;
                            }
                            TodoListActivity.access$saveTodoStatus(TodoListActivity.this, todo, isChecked).a((io.b.d.a_2) new io.b.d.a_2() {
                                @Override
                                public final void run() {
                                    ToastsKt.toast(TodoListActivity.this, (CharSequence) "\u66f4\u65b0\u6210\u529f");
                                }
                            }, (f) new f() {
                                public final void onUpdateError(Throwable e1) {
                                    ToastsKt.toast(TodoListActivity.this, (CharSequence) "\u66f4\u65b0\u5931\u8d25");
                                    ignoreChange.a = true;
                                    CheckBox checkBox = (CheckBox) itemView.findViewById(ResourceIds.Id.cb_select);
                                    Intrinsics.a(checkBox, "itemView.cb_select");
                                    checkBox.setChecked(!isChecked);
                                    ignoreChange.a = false;
                                }

                                @Override
                                public void accept(Object o1) {
                                    onUpdateError((Throwable) o1);
                                }
                            });
                        }
                    });
            // The listener is installed before the initial state is set, so the guard is needed
            // here as well.
            ignoreChange.a = true;
            CheckBox checkBox2 = (CheckBox) itemView.findViewById(ResourceIds.Id.cb_select);
            Intrinsics.a(checkBox2, "itemView.cb_select");
            checkBox2.setChecked(finished);
            ignoreChange.a = false;
            TextView textView = (TextView) itemView.findViewById(ResourceIds.Id.content);
            Intrinsics.a(textView, "itemView.content");
            textView.setText(todo.getContent().getBody());
            TextView textView2 = (TextView) itemView.findViewById(ResourceIds.Id.notice_time);
            Intrinsics.a(textView2, "itemView.notice_time");
            // Remind time shows only when set (greater than 0); the text is still filled in for
            // hidden rows.
            ViewExtensionsKt.setVisible((View) textView2, todo.getOwnership().getFinish_time() > 0);
            TextView textView3 = (TextView) itemView.findViewById(ResourceIds.Id.notice_time);
            Intrinsics.a(textView3, "itemView.notice_time");
            textView3.setText("\u63d0\u9192\u65f6\u95f4: " + DateUtils.formatTimestamp(DateUtils.INSTANCE, todo.getOwnership().getFinish_time(), false, false, false, false, true, true, false, false, false, false, 1950, (Object) null));
            ((TextView) itemView.findViewById(ResourceIds.Id.content)).setTextColor(Color.parseColor(finished ? "#9b9b9b" : "#333333"));
            ((TextView) itemView.findViewById(ResourceIds.Id.notice_time)).setTextColor(Color.parseColor(finished ? "#9b9b9b" : "#f5a623"));
            itemView.setOnLongClickListener((View.OnLongClickListener) new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    // 8388613 anchors the popup at the end edge of the row.
                    ay popupMenu = new ay((Context) TodoListActivity.this, view, 8388613);
                    popupMenu.a().add("\u5220\u9664");
                    popupMenu.a((ay.b_2) new ay.b_2() {
                        @Override
                        public final boolean a(MenuItem item) {
                            TodoListActivity activity = TodoListActivity.this;
                            String memo_id = todo.getMemo_id();
                            if (memo_id == null) {
                                Intrinsics.a();
                            }
                            TodoListActivity.access$deleteTodo(activity, memo_id);
                            return true;
                        }
                    });
                    popupMenu.c();
                    return true;
                }
            });
        }
    }
}
