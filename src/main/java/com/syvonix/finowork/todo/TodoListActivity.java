package com.syvonix.finowork.todo;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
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
import com.syvonix.finowork.R;
import com.syvonix.finowork.api.TodoApi;
import com.syvonix.finowork.api.TodoApi2;
import com.syvonix.finowork.model.DeleteTodoReq;
import com.syvonix.finowork.model.Todo;
import com.syvonix.finowork.model.TodoRefreshEvent;
import com.syvonix.utility.utils.ResourceKt;
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Ref;
import kotlin.reflect.KDeclarationContainer;
import kotlin.Unit;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.ToastsKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registers the screen with ARouter under this path, so it can be opened by path.
 */
@Route(path = "/finowork/todoListActivity")
public final class TodoListActivity extends BaseActivity {
    public static final Companion Companion = new Companion(null);

    /**
     * Both lists are written only by fetchTodo'Observable consumers; on a failed fetch both are set to
     * empty lists, so observers never see null after a fetch.
     */
    private final MutableLiveData<List<Todo>> unfinishedTodos = new MutableLiveData<>();
    private final MutableLiveData<List<Todo>> finishedTodos = new MutableLiveData<>();
    /**
     * Holds either "remindTime" or "createTime". The comparators read it during each sort, and
     * tapping the sort label flips it.
     */
    private MutableLiveData<String> sortBy = new MutableLiveData<>();
    /**
     * Drives whether the finished section is visible; tapping the toggle bar inverts it.
     */
    private final MutableLiveData<Boolean> hideFinished = new MutableLiveData<>();

    /**
     * Seeds both values before onCreate registers its observers, so the first observe calls
     * already see "remindTime" and false. Android creates activities on the main thread, which
     * setValue requires.
     */
    public TodoListActivity() {
        sortBy.setValue("remindTime");
        hideFinished.setValue(false);
    }

    private final io.reactivex.Completable saveTodoStatus(Todo todo, boolean finished) {
        // 3: finished, 2: remind time already passed, 1: pending
        todo.getOwnership().setStatus(
                finished
                        ? 3
                        : System.currentTimeMillis() > todo.getOwnership().getFinish_time()
                                ? 2
                                : 1
        );
        io.reactivex.Completable saveStatus = RxExtensionsKt.completableIoMain(TodoApi.DefaultImpls.updateTodo$default(TodoApi2.create(), todo, null, 2, null))
                .doOnComplete((io.reactivex.functions.Action) new io.reactivex.functions.Action() {
                    @Override
                    public final void run() {
                        TodoListActivity.this.fetchTodo();
                    }
                }).doOnError((Consumer) FinishTodoErrorLogger.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(saveStatus, "todoApi.updateTodo(todo)\u2026(TAG, \"finishTodo\", it) }");
        return saveStatus;
    }

    private final void fetchTodo() {
        io.sellmair.disposer.Disposer onDestroyDisposer = getOnDestroyDisposer();
        final class RefreshingObserver extends Lambda implements Function1 {
            RefreshingObserver() {
                super(1);
            }

            /**
             * Mirrors the loading flag onto the pull-to-refresh spinner, so the spinner also shows
             * for fetches that no pull started.
             */
            public final void showRefreshing(boolean refreshing) {
                SwipeRefreshLayout layout = (SwipeRefreshLayout) TodoListActivity.this._$_findCachedViewById(R.id.swipeRefreshLayout);
                Intrinsics.checkExpressionValueIsNotNull(layout, "swipeRefreshLayout");
                layout.setRefreshing(refreshing);
            }

            @Override
            public Object invoke(Object o1) {
                showRefreshing((Boolean) o1);
                return Unit.INSTANCE;
            }
        }
        io.reactivex.disposables.Disposable fetchSubscription = RxExtensionsKt.singleWithLoading(RxExtensionsKt.asyncIO(TodoApi.DefaultImpls.todoList$default(TodoApi2.create(), null, 1, null)), (Function1) new RefreshingObserver())
                .subscribe((Consumer) new TodoListLoadedConsumer(this), (Consumer) new Consumer() {
                    public final void onFetchError(Throwable e1) {
                        AppLogger.LogDelegate logger = AppLogger.logger;
                        Intrinsics.checkExpressionValueIsNotNull(e1, "it");
                        logger.logErrorWithThrowable("TodoListActivity", "fetchTodo", e1);
                        // Emptying both lists, rather than keeping stale data, makes both sections
                        // show their empty views and the title count read 0.
                        TodoListActivity.getUnfinishedTodos(TodoListActivity.this).setValue(CollectionsKt.emptyList());
                        TodoListActivity.getFinishedTodos(TodoListActivity.this).setValue(CollectionsKt.emptyList());
                    }

                    @Override
                    public void accept(Object o1) {
                        onFetchError((Throwable) o1);
                    }
                });
        Intrinsics.checkExpressionValueIsNotNull(fetchSubscription, "todoApi.todoList()\n     \u2026List()\n                })");
        onDestroyDisposer.add(fetchSubscription);
    }

    private final void deleteTodo(final String todoId) {
        io.sellmair.disposer.Disposer onDestroyDisposer = getOnDestroyDisposer();
        io.reactivex.disposables.Disposable deleteSubscription = RxExtensionsKt.completableIoMain(TodoApi.DefaultImpls.deleteTodo$default(TodoApi2.create(), new DeleteTodoReq(CollectionsKt.listOf(todoId)), null, 2, null))
                .doOnComplete((io.reactivex.functions.Action) new io.reactivex.functions.Action() {
                    @Override
                    public final void run() {
                        TodoListActivity.this.fetchTodo();
                    }
                }).subscribe((io.reactivex.functions.Action) new io.reactivex.functions.Action() {
                    @Override
                    public final void run() {
                        ToastsKt.toast(TodoListActivity.this, (CharSequence) "\u5220\u9664\u6210\u529f");
                    }
                }, (Consumer) new Consumer() {
                    public final void onDeleteError(Throwable e1) {
                        AppLogger.LogDelegate logger = AppLogger.logger;
                        Intrinsics.checkExpressionValueIsNotNull(e1, "it");
                        logger.logErrorWithThrowable("TodoListActivity", "deleteTodo", e1);
                        ToastsKt.toast(TodoListActivity.this, (CharSequence) "\u5220\u9664\u5931\u8d25");
                    }

                    @Override
                    public void accept(Object o1) {
                        onDeleteError((Throwable) o1);
                    }
                });
        Intrinsics.checkExpressionValueIsNotNull(deleteSubscription, "todoApi.deleteTodo(Delet\u2026\u5220\u9664\u5931\u8d25\")\n                })");
        onDestroyDisposer.add(deleteSubscription);
    }

    /**
     * These four static accessors let the comparators, consumers and observers in this package
     * reach the private LiveData fields.
     */
    public static final MutableLiveData getSortBy(TodoListActivity activity) {
        return activity.sortBy;
    }

    public static final MutableLiveData getHideFinished(TodoListActivity activity) {
        return activity.hideFinished;
    }

    public static final MutableLiveData getUnfinishedTodos(TodoListActivity activity) {
        return activity.unfinishedTodos;
    }

    public static final MutableLiveData getFinishedTodos(TodoListActivity activity) {
        return activity.finishedTodos;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    /**
     * Caches views by id in a map that is created on first use. A null lookup result is stored
     * too, but get then returns null again, so that id is looked up anew on every call.
     */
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

    /**
     * The order matters: layout, toolbar and listeners first, then observers and adapters for both
     * lists, then the event-bus subscription. The first fetchTodo comes last so every observer
     * exists before data arrives.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_list);
        setSupportActionBar((Toolbar) _$_findCachedViewById(R.id.toolbar));
        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((FloatingActionButton) _$_findCachedViewById(R.id.new_todo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AnkoInternals.internalStartActivity(TodoListActivity.this, TodoActivity.class, new kotlin.Pair[0]);
            }
        });
        ((SwipeRefreshLayout) _$_findCachedViewById(R.id.swipeRefreshLayout)).setColorSchemeColors(ResourceKt.attrColor(this, R.attr.TP_color_normal));
        ((SwipeRefreshLayout) _$_findCachedViewById(R.id.swipeRefreshLayout)).setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                TodoListActivity.this.fetchTodo();
            }
        });
        RecyclerView rv_todo_unfinished = (RecyclerView) _$_findCachedViewById(R.id.rv_todo_unfinished);
        Intrinsics.checkExpressionValueIsNotNull(rv_todo_unfinished, "rv_todo_unfinished");
        // Turning off nested scrolling makes both lists scroll with the outer NestedScrollView
        // instead of on their own.
        rv_todo_unfinished.setNestedScrollingEnabled(false);
        RecyclerView rv_todo_finished = (RecyclerView) _$_findCachedViewById(R.id.rv_todo_finished);
        Intrinsics.checkExpressionValueIsNotNull(rv_todo_finished, "rv_todo_finished");
        rv_todo_finished.setNestedScrollingEnabled(false);
        ((NestedScrollView) _$_findCachedViewById(R.id.nestedScrollView)).setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) new NestedScrollView.OnScrollChangeListener() {
            @Override
            public final void onScrollChange(@NotNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                LinearLayout linearLayout;
                float dip;
                Intrinsics.checkParameterIsNotNull(v, "v");
                // keep the toggle bar pinned to the top once it scrolls out of view
                LinearLayout toggle_todo_layout = (LinearLayout) TodoListActivity.this._$_findCachedViewById(R.id.toggle_todo_layout);
                Intrinsics.checkExpressionValueIsNotNull(toggle_todo_layout, "toggle_todo_layout");
                LinearLayout toggle_todo_layout2 = (LinearLayout) TodoListActivity.this._$_findCachedViewById(R.id.toggle_todo_layout);
                Intrinsics.checkExpressionValueIsNotNull(toggle_todo_layout2, "toggle_todo_layout");
                // Example: with the toggle bar's top at 300 and scrollY 450, the translation is
                // 150, which holds the bar at the visible top; at scrollY 200 the max keeps it at
                // 0.
                toggle_todo_layout.setTranslationY((float) Math.max(0, scrollY - toggle_todo_layout2.getTop()));
                linearLayout = (LinearLayout) TodoListActivity.this._$_findCachedViewById(R.id.toggle_todo_layout);
                LinearLayout toggle_todo_layout3 = (LinearLayout) TodoListActivity.this._$_findCachedViewById(R.id.toggle_todo_layout);
                Intrinsics.checkExpressionValueIsNotNull(toggle_todo_layout3, "toggle_todo_layout");
                // The 2dp elevation applies only while the bar is pinned, giving it a shadow over
                // the rows beneath; at or above its own position it stays flat.
                if (scrollY - toggle_todo_layout3.getTop() > 0) {
                    dip = (float) DimensionsKt.dip(TodoListActivity.this, 2);
                } else {
                    dip = 0.0f;
                }
                ViewCompat.setElevation((View) linearLayout, dip);
            }
        });
        final class UnfinishedCountObserver extends Lambda implements Function1 {
            UnfinishedCountObserver() {
                super(1);
            }

            public final void showUnfinishedCount(List<Todo> list) {
                TextView textView = (TextView) TodoListActivity.this._$_findCachedViewById(R.id.todo_title);
                Intrinsics.checkExpressionValueIsNotNull(textView, "todo_title");
                // The count is shown in parentheses after a fixed label. This observer and the
                // list observer registered later both watch unfinishedTodos and receive the same
                // list.
                textView.setText("\u5f85\u529e(" + list.size() + ')');
            }

            @Override
            public Object invoke(Object o1) {
                showUnfinishedCount((List) o1);
                return Unit.INSTANCE;
            }
        }
        observe((LiveData) unfinishedTodos, (Function1) new UnfinishedCountObserver());
        final class SortLabelObserver extends Lambda implements Function1 {
            SortLabelObserver() {
                super(1);
            }

            public final void showSortLabel(String p) {
                TextView sort_by = (TextView) TodoListActivity.this._$_findCachedViewById(R.id.sort_by);
                Intrinsics.checkExpressionValueIsNotNull(sort_by, "sort_by");
                // One fixed label is shown for "remindTime" and the other for any other value,
                // null included.
                sort_by.setText(Intrinsics.areEqual((Object) p, (Object) "remindTime") ? "\u63d0\u9192\u65f6\u95f4" : "\u521b\u5efa\u65f6\u95f4");
            }

            @Override
            public Object invoke(Object o1) {
                showSortLabel((String) o1);
                return Unit.INSTANCE;
            }
        }
        observe((LiveData) sortBy, (Function1) new SortLabelObserver());
        ((TextView) _$_findCachedViewById(R.id.sort_by)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Flips between the two modes; a null value would become "remindTime". The refetch
                // is needed because lists are sorted only when they arrive, and the comparators
                // read the new mode then.
                TodoListActivity.getSortBy(TodoListActivity.this).setValue(Intrinsics.areEqual((Object) (String) TodoListActivity.getSortBy(TodoListActivity.this).getValue(), (Object) "remindTime") ? "createTime" : "remindTime");
                TodoListActivity.this.fetchTodo();
            }
        });
        // The unfinished list gets its own status layout, with an empty view that uses the
        // unfinished-specific drawable and text.
        StatusLayoutManager unfinishedStatusLayout = new StatusLayoutManager.Builder((RecyclerView) _$_findCachedViewById(R.id.rv_todo_unfinished)).setEmptyLayout(ViewExtensionsKt.createEmptyView((Context) this, R.drawable.backlog_list_backlog_empty, "\u6682\u65e0\u5f85\u529e\u4e8b\u9879", R.layout.layout_todo_empty)).setDefaultLayoutsBackgroundColor(-1).build();
        Intrinsics.checkExpressionValueIsNotNull(unfinishedStatusLayout, "StatusLayoutManager.Buil\u2026\n                .build()");
        RecyclerView rv_todo_unfinished2 = (RecyclerView) _$_findCachedViewById(R.id.rv_todo_unfinished);
        Context context = rv_todo_unfinished2.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        rv_todo_unfinished2.addItemDecoration((RecyclerView.ItemDecoration) ViewExtensionsKt.createListDivider(context));
        // Each section has its own diff callback and adapter; the two share only the row layout
        // and the holder class.
        DiffUtil.ItemCallback unfinishedDiff = (DiffUtil.ItemCallback) new ItemDiffCallback<>(null, null, null, 7, null);
        MultiTypeAdapter2 unfinishedAdapter = new MultiTypeAdapter2<>(unfinishedDiff);
        final class UnfinishedHolderFactory extends FunctionReference implements Function1 {
            UnfinishedHolderFactory(TodoListActivity activity) {
                super(1, activity);
            }

            @NotNull
            public final TodoViewHolder createUnfinishedHolder(@NotNull View itemView) {
                Intrinsics.checkParameterIsNotNull(itemView, "p1");
                return ((TodoListActivity) receiver).new TodoViewHolder(itemView);
            }

            /**
             * This override and the two that follow only describe the referenced constructor to
             * Kotlin reflection; invoke does not use them.
             */
            @Override
            public final String getName() {
                return "<init>";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(TodoViewHolder.class);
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
        // Registers item_todo with this holder factory, the binder that passes finished=false, and
        // the shared click handler.
        MultiTypeAdapter2.addLayoutType$default(unfinishedAdapter, R.layout.item_todo, (Function1) new UnfinishedHolderFactory(this), (Function3) UnfinishedItemBinder.INSTANCE, null, (Function3) UnfinishedItemClickHandler.INSTANCE, null, 40, null);
        // Registered after the count observer. Each new list replaces the adapter's contents and
        // updates the empty view.
        observe((LiveData) unfinishedTodos, (Function1) new UnfinishedListObserver(unfinishedAdapter, this, unfinishedStatusLayout));
        rv_todo_unfinished2.setAdapter(unfinishedAdapter);
        StatusLayoutManager finishedStatusLayout = new StatusLayoutManager.Builder((RecyclerView) _$_findCachedViewById(R.id.rv_todo_finished)).setEmptyLayout(ViewExtensionsKt.createEmptyView((Context) this, R.drawable.backlog_list_finish_empty, "\u6682\u65e0\u5b8c\u6210\u4e8b\u9879", R.layout.layout_todo_empty)).setDefaultLayoutsBackgroundColor(-1).build();
        Intrinsics.checkExpressionValueIsNotNull(finishedStatusLayout, "StatusLayoutManager.Buil\u2026\n                .build()");
        RecyclerView rv_todo_finished2 = (RecyclerView) _$_findCachedViewById(R.id.rv_todo_finished);
        Context context2 = rv_todo_finished2.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context2, "context");
        rv_todo_finished2.addItemDecoration((RecyclerView.ItemDecoration) ViewExtensionsKt.createListDivider(context2));
        DiffUtil.ItemCallback finishedDiff = (DiffUtil.ItemCallback) new ItemDiffCallback<>(null, null, null, 7, null);
        MultiTypeAdapter2 finishedAdapter = new MultiTypeAdapter2<>(finishedDiff);
        // Mirrors UnfinishedHolderFactory; both build the same holder type for the same activity.
        final class FinishedHolderFactory extends FunctionReference implements Function1 {
            FinishedHolderFactory(TodoListActivity activity) {
                super(1, activity);
            }

            @NotNull
            public final TodoViewHolder createFinishedHolder(@NotNull View itemView) {
                Intrinsics.checkParameterIsNotNull(itemView, "p1");
                return ((TodoListActivity) receiver).new TodoViewHolder(itemView);
            }

            @Override
            public final String getName() {
                return "<init>";
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(TodoViewHolder.class);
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
        // The finished section uses the same row layout but a binder that passes finished=true.
        MultiTypeAdapter2.addLayoutType$default(finishedAdapter, R.layout.item_todo, (Function1) new FinishedHolderFactory(this), (Function3) FinishedItemBinder.INSTANCE, null, (Function3) FinishedItemClickHandler.INSTANCE, null, 40, null);
        observe((LiveData) finishedTodos, (Function1) new FinishedListObserver(finishedAdapter, this, finishedStatusLayout));
        rv_todo_finished2.setAdapter(finishedAdapter);
        final class HideFinishedObserver extends Lambda implements Function1 {
            HideFinishedObserver() {
                super(1);
            }

            /**
             * A true value makes the finished section visible, shows the hide_finished text and
             * turns the arrow 180 degrees. False, the starting value, hides the section and shows
             * show_finished.
             */
            public final void showHideFinished(Boolean hidden) {
                ((TextView) TodoListActivity.this._$_findCachedViewById(R.id.hide_finished)).setText(hidden.booleanValue() ? R.string.hide_finished : R.string.show_finished);
                ((ImageView) TodoListActivity.this._$_findCachedViewById(R.id.iv_arrow)).animate().rotation(hidden.booleanValue() ? 180.0f : 0.0f).start();
                ((LinearLayout) TodoListActivity.this._$_findCachedViewById(R.id.toggle_todo_layout)).setBackgroundColor(Color.parseColor(hidden.booleanValue() ? "#FAFAFA" : "#FFFFFF"));
                FrameLayout l_todo_finished = (FrameLayout) TodoListActivity.this._$_findCachedViewById(R.id.l_todo_finished);
                Intrinsics.checkExpressionValueIsNotNull(l_todo_finished, "l_todo_finished");
                ViewExtensionsKt.setVisible((View) l_todo_finished, hidden.booleanValue());
            }

            @Override
            public Object invoke(Object o1) {
                showHideFinished((Boolean) o1);
                return Unit.INSTANCE;
            }
        }
        observe((LiveData) hideFinished, (Function1) new HideFinishedObserver());
        ((LinearLayout) _$_findCachedViewById(R.id.toggle_todo_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MutableLiveData hideFinishedLive = TodoListActivity.getHideFinished(TodoListActivity.this);
                Object current = TodoListActivity.getHideFinished(TodoListActivity.this).getValue();
                if (current == null) {
                    // The constructor set a value, so this is not null in practice; if it were,
                    // this explicit check would throw.
                    Intrinsics.throwNpe();
                }
                hideFinishedLive.setValue(Boolean.valueOf(!((Boolean) current).booleanValue()));
            }
        });
        io.sellmair.disposer.Disposer onDestroyDisposer = getOnDestroyDisposer();
        Observable todoRefreshObservable = com.syvonix.finochat.repository.event.RxBus.instance.getBus().filter((Predicate) RefreshEventFilter.INSTANCE).cast(TodoRefreshEvent.class);
        Intrinsics.checkExpressionValueIsNotNull(todoRefreshObservable, "asObservable().filter { \u2026s T }.cast(T::class.java)");
        // bindToLifecycle ends the stream at the matching lifecycle event, and the subscription is
        // also added to the destroy disposer.
        io.reactivex.disposables.Disposable refreshSubscription = todoRefreshObservable.compose(bindToLifecycle()).subscribe((Consumer) new Consumer() {
            public final void onRefreshEvent(TodoRefreshEvent event) {
                TodoListActivity.this.fetchTodo();
            }

            @Override
            public void accept(Object o1) {
                onRefreshEvent((TodoRefreshEvent) o1);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(refreshSubscription, "RxBus.observe<TodoRefres\u2026subscribe { fetchTodo() }");
        onDestroyDisposer.add(refreshSubscription);
        // The initial load runs last, after every observer and adapter is in place.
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

    /**
     * An inner class, so row handlers can call the activity's private saveTodoStatus and
     * deleteTodo and start activities from it.
     */
    public final class TodoViewHolder extends RecyclerView.ViewHolder {
        public TodoViewHolder(@NotNull View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        }

        /**
         * The position is not used. A null memo_id throws before any navigation happens.
         */
        public final void onItemClick(@NotNull final Todo todo, int position) {
            Intrinsics.checkParameterIsNotNull(todo, "todo");
            String memo_id = todo.getMemo_id();
            if (memo_id == null) {
                Intrinsics.throwNpe();
            }
            AnkoInternals.internalStartActivity(TodoListActivity.this, TodoActivity.class, new kotlin.Pair[]{kotlin.TuplesKt.to("todoId", memo_id)});
        }

        @SuppressLint("SetTextI18n")
        public final void bind(@NotNull final Todo todo, final boolean finished) {
            Intrinsics.checkParameterIsNotNull(todo, "todo");
            // set while the check state is changed from code, so the listener ignores it
            final Ref.BooleanRef ignoreChange = new Ref.BooleanRef();
            ignoreChange.element = false;
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            Intrinsics.checkExpressionValueIsNotNull(checkBox, "itemView.cb_select");
            ViewExtensionsKt.enlargeTouchArea((View) checkBox);
            ((CheckBox) itemView.findViewById(R.id.cb_select)).setOnCheckedChangeListener(
                    (CompoundButton.OnCheckedChangeListener) new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (ignoreChange.element) {
                                return;
                            }
                            TodoListActivity.this.saveTodoStatus(todo, isChecked).subscribe((io.reactivex.functions.Action) new io.reactivex.functions.Action() {
                                @Override
                                public final void run() {
                                    ToastsKt.toast(TodoListActivity.this, (CharSequence) "\u66f4\u65b0\u6210\u529f");
                                }
                            }, (Consumer) new Consumer() {
                                public final void onUpdateError(Throwable e1) {
                                    ToastsKt.toast(TodoListActivity.this, (CharSequence) "\u66f4\u65b0\u5931\u8d25");
                                    // Restoring the checkbox would fire this listener again and
                                    // send a second update; raising the flag around setChecked
                                    // stops that.
                                    ignoreChange.element = true;
                                    CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
                                    Intrinsics.checkExpressionValueIsNotNull(checkBox, "itemView.cb_select");
                                    checkBox.setChecked(!isChecked);
                                    ignoreChange.element = false;
                                }

                                @Override
                                public void accept(Object o1) {
                                    onUpdateError((Throwable) o1);
                                }
                            });
                        }
                    });
            ignoreChange.element = true;
            CheckBox checkBox2 = (CheckBox) itemView.findViewById(R.id.cb_select);
            Intrinsics.checkExpressionValueIsNotNull(checkBox2, "itemView.cb_select");
            checkBox2.setChecked(finished);
            ignoreChange.element = false;
            TextView textView = (TextView) itemView.findViewById(R.id.content);
            Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.content");
            textView.setText(todo.getContent().getBody());
            TextView textView2 = (TextView) itemView.findViewById(R.id.notice_time);
            Intrinsics.checkExpressionValueIsNotNull(textView2, "itemView.notice_time");
            // The reminder line appears only for a positive finish time, although its text is
            // still formatted when the time is 0.
            ViewExtensionsKt.setVisible((View) textView2, todo.getOwnership().getFinish_time() > 0);
            TextView textView3 = (TextView) itemView.findViewById(R.id.notice_time);
            Intrinsics.checkExpressionValueIsNotNull(textView3, "itemView.notice_time");
            textView3.setText("\u63d0\u9192\u65f6\u95f4: " + DateUtils.TimeFormatter.formatTime(itemView.getContext(), todo.getOwnership().getFinish_time()));
            ((TextView) itemView.findViewById(R.id.content)).setTextColor(Color.parseColor(finished ? "#9b9b9b" : "#333333"));
            ((TextView) itemView.findViewById(R.id.notice_time)).setTextColor(Color.parseColor(finished ? "#9b9b9b" : "#f5a623"));
            // Returning true consumes the long press, so no click follows it.
            itemView.setOnLongClickListener((View.OnLongClickListener) new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    // Anchors the popup at the end edge of the row.
                    PopupMenu popupMenu = new PopupMenu((Context) TodoListActivity.this, view, Gravity.END);
                    popupMenu.getMenu().add("\u5220\u9664");
                    popupMenu.setOnMenuItemClickListener((PopupMenu.OnMenuItemClickListener) new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public final boolean onMenuItemClick(MenuItem item) {
                            TodoListActivity activity = TodoListActivity.this;
                            String memo_id = todo.getMemo_id();
                            if (memo_id == null) {
                                Intrinsics.throwNpe();
                            }
                            activity.deleteTodo(memo_id);
                            return true;
                        }
                    });
                    popupMenu.show();
                    return true;
                }
            });
        }
    }
}
