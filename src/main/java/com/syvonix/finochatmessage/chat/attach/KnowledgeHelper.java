/*
 * Turns edits in the chat input box into knowledge-base searches and shows the returned standard
 * questions as a tappable prompt list. The constructor sets up a text-change stream that drops
 * edits while a dispatch is in progress, throttles them and calls searchKnowledge. searchKnowledge
 * fetches results and passes them to showKnowledge, which asks PromptManager to show the list,
 * builds the RecyclerView adapter and then fills or clears it. searchString and knowledgeAdapter
 * carry state from the search step to the display step. Tapping a question either opens the
 * consult service or sends it as chat text, then clears the input.
 */
package com.syvonix.finochatmessage.chat.attach;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finochat.modules.base.MultiTypeAdapter;
import com.syvonix.finochat.repository.matrix.CustRoomProperty;
import com.syvonix.finochat.repository.matrix.RoomTopicPropertyKt;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.api.CustomerApi;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.model.knowledge.KnowledgeWithGroupModels;
import com.syvonix.finochatmessage.model.knowledge.Source;
import com.syvonix.finocustomerserviceapi.ConsultService;
import com.syvonix.finocustomerserviceapi.DispatchState;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.util.Log;

public final class KnowledgeHelper {

    public static final Companion Companion = new Companion();
    private static final String TAG = "KnowledgeHelper";
    private final RoomActivity roomActivity;
    private final PromptManager promptManager;
    private final EditText editText;
    /**
     * Set only inside the setup callback given to PromptManager.show; showKnowledge reads it right
     * after that call, so it must already hold an adapter by then.
     */
    private MultiTypeAdapter<String> knowledgeAdapter;
    /**
     * The last query passed to searchKnowledge; showKnowledge checks it to choose between clearing
     * the list and adding items.
     */
    private String searchString;

    /**
     * All searching starts here and needs no further calls; the subscription is bound to the
     * activity's lifecycle, so it ends with the activity.
     */
    public KnowledgeHelper(@NotNull RoomActivity roomActivity,
                           @NotNull PromptManager promptManager,
                           @NotNull EditText mEditText) {
        super();
        this.roomActivity = roomActivity;
        this.promptManager = promptManager;
        this.editText = mEditText;

        // skipInitialValue stops the text already in the box from triggering a search at
        // subscription time. Both filters drop edits while a dispatch is in progress, one checking
        // the activity and one checking session data. throttleLast keeps only the newest text in
        // each 100 ms window, so typing "abc" within that window yields a single search for "abc".
        Observable<CharSequence> textChanges = RxTextView.textChanges(mEditText)
                .skipInitialValue()
                .filter(new Predicate<CharSequence>() {
                    @Override
                    public boolean test(@NotNull CharSequence it) {
                        return !roomActivity.isDispatching();
                    }
                })
                .filter(DispatchStateFilter.INSTANCE)
                .throttleLast(100, TimeUnit.MILLISECONDS);
        Observable<String> searchTexts = RxlifecycleKt.bindToLifecycle(textChanges, roomActivity)
                .map(CharSequenceToString.INSTANCE);
        // throttleLast emits on RxJava's computation scheduler by default, so results are moved
        // back to the main thread before searchKnowledge runs.
        searchTexts.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String it) {
                        searchKnowledge(it);
                    }
                }, SearchErrorLogger.INSTANCE);
    }

    /**
     * Rebuilds the view's text as plain text and colours the first case-sensitive match of text.
     * For example, view text "how to open account" with text "open" gives index 7 and colours
     * characters 7 to 11. If there is no match, the view is left untouched. Any spans the text
     * already had are dropped once a match is found.
     */
    private void highlightText(TextView view, String text) {
        CharSequence full = view.getText();
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#4285f4"));
        SpannableStringBuilder builder = new SpannableStringBuilder(full.toString());
        int index = StringsKt.indexOf(full, text, 0, false);
        if (index < 0) {
            return;
        }
        builder.setSpan(span, index, index + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(builder);
    }

    /**
     * 查询知识库
     */
    private void searchKnowledge(String searchString) {
        // Stored before the request starts because showKnowledge reads it when the results arrive.
        this.searchString = searchString;
        // A failed request or mapping becomes an empty list, so showKnowledge hides the prompt
        // instead of the error reaching the subscriber.
        Observable<List<String>> questions = ApiClient.getRetrofit()
                .create(CustomerApi.class)
                .searchKnowledge("全部", searchString, 4, 1)
                .map(SourceQuestionsMapper.INSTANCE)
                .onErrorReturn(EmptyQuestionsOnError.INSTANCE);
        RxExtensionsKt.observableIoMain(questions)
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> it) {
                        showKnowledge(it);
                    }
                }, KnowledgeErrorLogger.INSTANCE);
    }

    /**
     * A null list does nothing and an empty list hides the prompt. Any other list shows the prompt
     * and then updates the adapter.
     */
    private void showKnowledge(List<String> knowledge) {
        Log.e(TAG, "showKnowledge");
        if (knowledge == null) {
            return;
        }
        if (knowledge.isEmpty()) {
            promptManager.hide(PromptManager.PromptType.KNOWLEDGE);
            return;
        }

        // Each time this callback runs it gives the RecyclerView a new layout manager, adds
        // another divider decoration and creates a fresh adapter.
        promptManager.show(PromptManager.PromptType.KNOWLEDGE, new Function1<RecyclerView, Unit>() {
            @Override
            public Unit invoke(RecyclerView recyclerView) {
                setupList(recyclerView);
                return Unit.INSTANCE;
            }

            private void setupList(@NotNull RecyclerView recyclerView) {
                recyclerView.setLayoutManager(new LinearLayoutManager(roomActivity));
                DividerItemDecoration decoration = new DividerItemDecoration(roomActivity, DividerItemDecoration.VERTICAL);
                Drawable drawable = ContextCompat.getDrawable(roomActivity, R.drawable.list_divider);
                // A missing divider drawable fails immediately with an exception instead of adding
                // an undecorated divider.
                if (drawable == null) {
                    throw new NullPointerException();
                }
                decoration.setDrawable(drawable);
                recyclerView.addItemDecoration(decoration);
                MultiTypeAdapter<String> adapter = new MultiTypeAdapter<>();

                MultiTypeAdapter.registerType$default(adapter,
                        R.layout.item_stock,
                        ItemHolderFactory.INSTANCE,
                        new Function3<MultiTypeAdapter.SimpleViewHolder, String, Integer, Unit>() {
                            @Override
                            public Unit invoke(MultiTypeAdapter.SimpleViewHolder simpleViewHolder, String s, Integer integer) {
                                bind(simpleViewHolder, s, integer);
                                return Unit.INSTANCE;
                            }

                            // Highlights the current contents of the input box, not the stored
                            // searchString, inside each question when the row is bound.
                            public void bind(@NotNull MultiTypeAdapter.SimpleViewHolder receiver, @NotNull String data, int position) {
                                View itemView = receiver.itemView;
                                TextView text = itemView.findViewById(R.id.text);
                                text.setText(data);
                                TextView textView = receiver.itemView.findViewById(R.id.text);
                                highlightText(textView, editText.getText().toString());
                            }
                        }, null,
                        new Function3<MultiTypeAdapter.SimpleViewHolder, String, Integer, Unit>() {
                            @Override
                            public Unit invoke(MultiTypeAdapter.SimpleViewHolder simpleViewHolder, String s, Integer integer) {
                                onItemClick(simpleViewHolder, s, integer);
                                return Unit.INSTANCE;
                            }

                            // The room topic's customer-service type decides the action.
                            // "dispatch" routes the question to the consult service through
                            // ARouter; any other type, or no property at all, sends it as a chat
                            // message. In both cases the input is cleared and the list is hidden.
                            public void onItemClick(@NotNull MultiTypeAdapter.SimpleViewHolder receiver,
                                                    @NotNull String data, int position) {
                                CustRoomProperty custRoomProperty = RoomTopicPropertyKt.roomTopicProperty(roomActivity.getRoom4()).getCustService();
                                if (Intrinsics.areEqual(custRoomProperty != null ? custRoomProperty.getType() : null, "dispatch")) {
                                    ConsultService service = ARouter.getInstance().navigation(ConsultService.class);
                                    Context context = receiver.itemView.getContext();
                                    service.openSmartService(context, data, true);
                                } else {
                                    // Only the text is passed; the three trailing parameters
                                    // take their defaults.
                                    roomActivity.sendText(data);
                                }
                                // Clearing the input emits a text change; unless it is filtered
                                // out, this searches with an empty string, and showKnowledge then
                                // clears the adapter because searchString is empty.
                                editText.getText().clear();
                                // Hides only this RecyclerView directly; PromptManager's prompt
                                // state is not changed here.
                                recyclerView.setVisibility(View.GONE);
                            }
                        }, null, 40, null
                );
                recyclerView.setAdapter(adapter);
                knowledgeAdapter = adapter;
            }
        });

        // An empty query clears the list rather than appending results to it.
        if (searchString.isEmpty()) {
            knowledgeAdapter.clearItems();
        } else {
            knowledgeAdapter.addItems(knowledge);
        }
    }

    /**
     * Hides the knowledge prompt through PromptManager for callers outside this class.
     */
    public void dismiss() {
        promptManager.hide(PromptManager.PromptType.KNOWLEDGE);
    }

    /**
     * A Kotlin function reference to the SimpleViewHolder constructor that wraps each inflated
     * item View. getName, getOwner and getSignature describe that constructor for Kotlin
     * reflection.
     */
    private static final class ItemHolderFactory extends FunctionReference implements Function1 {
        public static final ItemHolderFactory INSTANCE = new ItemHolderFactory();

        ItemHolderFactory() {
            super(1);
        }

        @Override
        public MultiTypeAdapter.SimpleViewHolder invoke(Object p1) {
            return new MultiTypeAdapter.SimpleViewHolder((View) p1);
        }

        @Override
        public String getName() {
            return "<init>";
        }

        @Override
        public KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(MultiTypeAdapter.SimpleViewHolder.class);
        }

        @Override
        public String getSignature() {
            return "<init>(Landroid/view/View;)V";
        }
    }

    /**
     * Receives errors from the search subscriber and logs the throwable's localized message as it
     * is.
     */
    private static final class KnowledgeErrorLogger<T> implements Consumer<Throwable> {
        public static final KnowledgeErrorLogger INSTANCE = new KnowledgeErrorLogger<>();

        public final void logError(Throwable it) {
            Log.e(TAG, it.getLocalizedMessage());
        }

        @Override
        public void accept(Throwable throwable) {
            logError(throwable);
        }
    }

    /**
     * Replaces any upstream throwable with an empty list, so the stream finishes normally and the
     * prompt is hidden.
     */
    private static final class EmptyQuestionsOnError<T, R> implements Function<Throwable, List<String>> {
        public static final EmptyQuestionsOnError INSTANCE = new EmptyQuestionsOnError<>();

        @NotNull
        public final List<String> emptyQuestions(@NotNull Throwable it) {
            return CollectionsKt.emptyList();
        }

        @Override
        public List<String> apply(Throwable throwable) {
            return emptyQuestions(throwable);
        }
    }

    /**
     * Extracts each Source's standard question from the response's result, keeping the order of
     * the sources. For example, three sources yield a three-element list.
     */
    private static final class SourceQuestionsMapper<T, R> implements Function<KnowledgeWithGroupModels, List<String>> {
        public static final SourceQuestionsMapper INSTANCE = new SourceQuestionsMapper<>();

        @NotNull
        public final List<String> toQuestions(@NotNull KnowledgeWithGroupModels it) {
            List<Source> source = it.getResult().getSource();
            // Because the source is a collection, the list is presized to its size; the default of
            // 10 applies only to non-collection iterables.
            Collection<String> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(source, 10));
            for (Source item : source) {
                String question = item.getStandardQuestion();
                destination.add(question);

            }
            return (List<String>) destination;
        }

        @Override
        public List<String> apply(KnowledgeWithGroupModels knowledgeWithGroupModels) {
            return toQuestions(knowledgeWithGroupModels);
        }
    }

    /**
     * Logs errors from the text-change stream, substituting "it is null" when the throwable has no
     * localized message.
     */
    private static final class SearchErrorLogger<T> implements Consumer<Throwable> {
        public static final SearchErrorLogger INSTANCE = new SearchErrorLogger<>();

        public final void logError(Throwable it) {
            Log.e(TAG, it.getLocalizedMessage() == null ? "it is null" : it.getLocalizedMessage());
        }

        @Override
        public void accept(Throwable throwable) {
            logError(throwable);
        }
    }

    /**
     * Converts each emitted CharSequence into an immutable String before it is used as a query.
     */
    static final class CharSequenceToString<T, R> implements Function<CharSequence, String> {
        public static final CharSequenceToString INSTANCE = new CharSequenceToString();

        @NotNull
        public final String toText(@NotNull CharSequence it) {
            return it.toString();
        }

        @Override
        public String apply(CharSequence charSequence) {
            return toText(charSequence);
        }
    }

    /**
     * Reads "dispatchState" from the current session's data handler and rejects an edit only when
     * that state equals the DISPATCHING name. With no session or data handler, the state stays
     * null and the edit passes. The edited text itself is ignored.
     */
    static final class DispatchStateFilter<T> implements Predicate<CharSequence> {
        public static final DispatchStateFilter INSTANCE = new DispatchStateFilter();

        public final boolean isNotDispatching(@NotNull CharSequence it) {
            MXDataHandler dataHandler;
            String state = null;
            MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
            if (session != null && (dataHandler = session.getDataHandler()) != null) {
                state = dataHandler.getSwanContent("dispatchState");
            }
            return !TextUtils.equals(state, DispatchState.DISPATCHING.name());
        }

        @Override
        public boolean test(CharSequence charSequence) {
            return isNotDispatching(charSequence);
        }
    }

    /**
     * Holds no members; only the static Companion field refers to it.
     */
    public static final class Companion {
        private Companion() {
        }

    }
}
