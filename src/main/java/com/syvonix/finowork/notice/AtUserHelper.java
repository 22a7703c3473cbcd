/*
 * Works out which users to offer while an "@" mention is being typed in an EditText, and shows
 * them in a RecyclerView. filterAtUsers reads the text before the cursor and turns the NoticeUser
 * list into AtUser candidates, leaving out the current user. It can put an "@all" entry first, and
 * it filters the candidates by the text typed after the last "@" or "＠". showReceiverList then
 * binds the result through AtUserViewBinder. Picking a row hands it to the caller's onSelect and
 * hides the list.
 */
package com.syvonix.finowork.notice;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.syvonix.finochat.modules.base.MultiTypeAdapter2;
import com.syvonix.finochat.repository.matrix.MatrixUtilsKt;
import com.syvonix.finochat.util.CharacterParser;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochat.widget.ItemDiffCallback;
import com.syvonix.finowork.R;
import com.syvonix.finowork.model.AtUser;
import com.syvonix.finowork.model.NoticeUser;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;

/**
 * Holds no state; both methods are static, and the RecyclerView passed in carries all the UI
 * state.
 */
public final class AtUserHelper {
    @NotNull
    public static final List<AtUser> filterAtUsers(@NotNull EditText editText, @NotNull CharSequence str, @NotNull List<NoticeUser> users, boolean includeAll) {
        Intrinsics.checkParameterIsNotNull(editText, "editText");
        Intrinsics.checkParameterIsNotNull(str, "str");
        Intrinsics.checkParameterIsNotNull(users, "users");
        // The cursor end is the anchor for all later steps; only text before it counts.
        int selectEndIndex = editText.getSelectionEnd();
        // The single character just before the cursor, or null when the cursor is at the very
        // start.
        String preEndStr = selectEndIndex > 0 ? str.subSequence(selectEndIndex - 1, selectEndIndex).toString() : null;
        // Both the ASCII "@" and the full-width "＠" count as triggers, and the later one wins. The
        // search starts at the cursor and goes backwards, so it can also hit a character at the
        // cursor itself. The pos < selectEndIndex check below rules that out. The result is -1
        // when neither sign is present.
        int pos = Math.max(StringsKt.lastIndexOf(str, "@", selectEndIndex, false), StringsKt.lastIndexOf(str, "＠", selectEndIndex, false));
        // The "@all" entry is only offered when includeAll is true. It has the fixed id "@all",
        // which AtUserViewBinder checks to pick its icon.
        Collection allEntry = (Collection) (includeAll ? CollectionsKt.listOf(new AtUser("@all", "所有人", "", "syr")) : CollectionsKt.emptyList());
        Collection otherUsers = (Collection) (new ArrayList());
        Iterator iterator = ((Iterable) users).iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            // The current user is never offered as a mention target.
            if (!MatrixUtilsKt.isCurrentUser(((NoticeUser) item).getFcid())) {
                otherUsers.add(item);
            }
        }

        Iterable filteredUsers = (Iterable) ((List) otherUsers);
        // Presized to the filtered count (or 10 if that is unknown) because one AtUser is made per
        // remaining user.
        Collection atUsers = (Collection) (new ArrayList(CollectionsKt.collectionSizeOrDefault(filteredUsers, 10)));
        iterator = filteredUsers.iterator();

        while (iterator.hasNext()) {
            NoticeUser it = (NoticeUser) iterator.next();
            // The derived letter string is stored as AtUser.firstLetter and is matched alongside
            // the name below.
            String firstLetter = CharacterParser.getInstance().getFirstLetters(it.getName());
            Intrinsics.checkExpressionValueIsNotNull(firstLetter, "ChineseCharToEn.getInsta\u2026etAllFirstLetter(it.name)");
            AtUser atUser = new AtUser(it.getFcid(), it.getName(), it.getAvatar(), firstLetter);
            atUsers.add(atUser);
        }

        // The "@all" entry, when present, always comes first, ahead of users in their input order.
        List candidates = CollectionsKt.plus(allEntry, (Iterable) ((List) atUsers));
        // Empty text returns an empty list straight away, even when includeAll is set.
        boolean dataIsNull = (str.length() == 0);
        if (!dataIsNull) {
            // A freshly typed "@" shows every candidate
            if (Intrinsics.areEqual(preEndStr, "@") || Intrinsics.areEqual(preEndStr, "＠")) {
                return candidates;
            }
            // This only filters when an "@" sits before the cursor and at most 8 characters have
            // been typed after it. For example, in "hi @zh" with the cursor at 6, pos is 3 and 6 -
            // 3 = 3, so the filter is "zh". Once 9 or more characters follow the sign, the empty
            // list is returned.
            if (pos != -1 && pos < selectEndIndex && selectEndIndex - pos < 10) {
                String filter = str.subSequence(pos + 1, selectEndIndex).toString();
                Collection matches = (Collection) (new ArrayList());
                Iterator candidateIterator = ((Iterable) candidates).iterator();

                while (candidateIterator.hasNext()) {
                    Object element = candidateIterator.next();
                    AtUser it = (AtUser) element;
                    CharSequence query = (CharSequence) filter;
                    boolean matched;
                    // Matching is case-sensitive and is a substring test on either the display
                    // name or the derived letter string.
                    if (!StringsKt.contains((CharSequence) it.getName(), query, false) && !StringsKt.contains((CharSequence) it.getFirstLetter(), query, false)) {
                        matched = false;
                    } else {
                        matched = true;
                    }

                    if (matched) {
                        matches.add(element);
                    }
                }

                return (List) matches;
            }
        }

        return CollectionsKt.emptyList();
    }

    /**
     * Shows the candidate list, or hides it when empty. Each call sets a new layout manager
     * and adapter; the divider is added only when the view has no decoration yet.
     */
    public static final void showReceiverList(@NotNull final RecyclerView rvList, @NotNull List<AtUser> user, @NotNull final Function1<? super AtUser, Unit> onSelect) {
        Intrinsics.checkParameterIsNotNull(rvList, "rvList");
        Intrinsics.checkParameterIsNotNull(user, "user");
        Intrinsics.checkParameterIsNotNull(onSelect, "onSelect");
        if (user.isEmpty()) {
            ViewExtensionsKt.setVisible((View) rvList, false);
        } else {
            View view = (View) rvList;
            ViewExtensionsKt.setVisible(view, true);
            // A new LinearLayoutManager and adapter are made on every call, so no list state
            // carries over between calls.
            rvList.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager(rvList.getContext())));
            Context context = rvList.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            if (rvList.getItemDecorationCount() == 0) {
                rvList.addItemDecoration(ViewExtensionsKt.createDividerDecoration(context, 1, 0xFFE5E5E5, DimensionsKt.dip(view.getContext(), 51)));
            }
            ItemDiffCallback<AtUser> callback = new ItemDiffCallback<>();
            MultiTypeAdapter2 adapter = new MultiTypeAdapter2<>(callback);
            // The handler below captures rvList and onSelect. They are final so the local class
            // can use them.
            int layoutId = R.layout.item_user;

            // Registered with the adapter together with the row layout. For a row it passes the
            // AtUser to onSelect and then hides the list.
            final class SelectHandler extends Lambda implements Function3 {
                SelectHandler() {
                    super(3);
                }

                @Override
                public Object invoke(Object holder, Object data, Object index) {
                    this.bindItem((RecyclerView.ViewHolder) holder, (AtUser) data, ((Number) index).intValue());
                    return Unit.INSTANCE;
                }

                public final void bindItem(@NotNull RecyclerView.ViewHolder holder, @NotNull AtUser data, int index) {
                    Intrinsics.checkParameterIsNotNull(holder, "$receiver");
                    Intrinsics.checkParameterIsNotNull(data, "data");
                    onSelect.invoke(data);
                    ViewExtensionsKt.setVisible((View) rvList, false);
                }
            }

            // Mask 20 (bits 2 and 4) makes the two null function arguments take their declared
            // defaults in addType.
            MultiTypeAdapter2.addType$default(adapter, layoutId, (Function3) AtUserViewBinder.INSTANCE, (Function4) null, (Function3) (new SelectHandler()), (Function1) null, 20, (Object) null);
            // The list is submitted before the adapter is attached. ItemDiffCallback is what the
            // adapter uses to compare items.
            adapter.submitList(user);
            rvList.setAdapter((RecyclerView.Adapter) adapter);
        }

    }
}
