/*
 * Builds the paging emoji keyboard for an EmoticonsEditText, with a recently used category shown
 * first when one exists. The recent list is read once from AppSettings into a mutable list, and
 * the nested saver object changes that list and writes it back. Each category becomes a page set
 * whose grid pages are made on demand by a shared factory. That factory attaches one shared bind
 * listener, which wires each cell's click to insert or delete text.
 */
package com.syvonix.finochat.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syvonix.finochat.repository.AppSettings;
import com.syvonix.finochat.sdkcommon.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

import sj.keyboard.adpater.EmoticonsAdapter;
import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.data.EmoticonPageSetEntity;
import sj.keyboard.data.PageSetEntity;
import sj.keyboard.emoji.EmojiSource;
import sj.keyboard.interfaces.EmoticonDisplayListener;
import sj.keyboard.interfaces.PageViewInstantiateListener;
import sj.keyboard.utils.imageloader.ImageBase;
import sj.keyboard.widget.EmoticonPageView;
import sj.keyboard.widget.EmoticonsEditText;

public final class RecentEmojiPanel {

    @NotNull
    public static final PageSetAdapter createEmoticonPanel(@NotNull final EmoticonsEditText editText) {
        // This working copy is the one the saver changes and writes back to AppSettings; it also
        // seeds the recent category below.
        final LinkedList<String> recent = new LinkedList<>(AppSettings.INSTANCE.getRecentEmotions());
        // Moves the emoji to the front of the recent list, keeps at most 20 entries and persists them
        final class RecentEmojiSaver extends Lambda implements Function1 {
            public final void record(@NotNull String emoji) {
                // Removing the emoji first avoids duplicates and moves an existing emoji to the
                // front, so [a, b, c] becomes [b, a, c] when b is recorded.
                recent.remove(emoji);
                recent.add(0, emoji);
                // Once the list passes 20 entries, the oldest entry at the tail is dropped.
                if (recent.size() > 20) {
                    recent.removeLast();
                }
                AppSettings.INSTANCE.setRecentEmotions(recent);
            }

            /**
             * Passing 1 to the Kotlin Lambda base sets an arity of one, which matches Function1.
             */
            RecentEmojiSaver() {
                super(1);
            }

            /**
             * Entry point for callers that hold the saver as a Kotlin Function1; the argument must
             * be a String or the cast throws.
             */
            @Override
            public Object invoke(Object obj) {
                record((String) obj);
                return Unit.INSTANCE;
            }
        }
        final RecentEmojiSaver saver = new RecentEmojiSaver();

        final EmoticonDisplayListener adapter = new EmoticonDisplayListener<Object>() {
            @Override
            public final void onBindView(int position, ViewGroup parent, EmoticonsAdapter.ViewHolder viewHolder,
                                final Object item, final boolean isDelete) {
                // Items that are not Strings become null, and they are skipped unless the cell is
                // the delete button.
                final String emotion = item instanceof String ? (String) item : null;
                if (emotion == null && !isDelete) {
                    return;
                }
                viewHolder.ly_root.setBackgroundResource(R.drawable.selector_emoticon);
                viewHolder.tv_emoticon.setTextColor(Color.BLACK);
                if (isDelete) {
                    viewHolder.tv_emoticon.setBackgroundResource(R.drawable.icon_del);
                } else {
                    TextView emotionText = viewHolder.tv_emoticon;
                    emotionText.setText(emotion);
                }
                // The listener is set again on every bind, so a recycled cell acts on its current
                // item, not on one it showed before.
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (isDelete) {
                            // A synthetic DEL key press lets the edit text handle it as if
                            // backspace had been typed.
                            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                            editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                            return;
                        }
                        if (TextUtils.isEmpty(emotion)) {
                            return;
                        }

                        // The emoji is inserted at the selection start, and any selected text
                        // stays in place.
                        int index = editText.getSelectionStart();
                        editText.getText().insert(index, emotion);
                        // The emoji is recorded only after a real insertion, so empty cells never
                        // reach the recent list.
                        saver.record(emotion);
                        return;
                    }
                });
            }
        };

        final PageViewInstantiateListener<EmoticonPageEntity<?>> pageViewFactory = new PageViewInstantiateListener<EmoticonPageEntity<?>>() {
            @Override
            public final View instantiateItem(ViewGroup viewGroup, int position, EmoticonPageEntity<?> pageEntity) {
                // Each page view is built once and cached on its page entity, so later calls for
                // the same page return that view.
                if (pageEntity.getRootView() == null) {
                    Context context = viewGroup.getContext();
                    EmoticonPageView pageView = new EmoticonPageView(context);
                    // The entity's row value, 7 from the builder below, is used as the grid's
                    // column count.
                    pageView.setNumColumns(pageEntity.getRow());
                    pageEntity.setRootView(pageView);
                    // If building the adapter fails, the error is printed and the page view is
                    // still returned, with an empty grid.
                    try {
                        EmoticonsAdapter emoticonsAdapter = new EmoticonsAdapter(viewGroup.getContext(), pageEntity);
                        emoticonsAdapter.setOnDisPlayListener(adapter);
                        GridView emoticonsGridView = pageView.getEmoticonsGridView();
                        emoticonsGridView.setAdapter((ListAdapter) emoticonsAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return pageEntity.getRootView();
            }
        };

        PageSetAdapter emoticonPanel = new PageSetAdapter();

        // Kotlin's plus keeps insertion order, so the recent category comes before the emoji
        // source's categories; it is left out when the recent list is empty.
        Map<String, List<String>> emojiMap = !recent.isEmpty()
                ? MapsKt.plus(MapsKt.mapOf(TuplesKt.to("emoji_recent", (List<String>) recent)),
                        EmojiSource.getEmojiMap()) : (Map<String, List<String>>) EmojiSource.getEmojiMap();
        for (Map.Entry<String, List<String>> emojiEntry : emojiMap.entrySet()) {
            String category = emojiEntry.getKey();
            // This copy freezes the recent page at the moment the panel is built; later calls to
            // record do not change it.
            List<String> list = new ArrayList<>(emojiEntry.getValue());
            // Each page has 3 lines of 7 cells, with the delete button in the last cell; the
            // category key is also used to build the drawable URI for the tab icon.
            PageSetEntity pageSetEntity = (PageSetEntity) new EmoticonPageSetEntity.Builder()
                    .setLine(3)
                    .setRow(7)
                    .setEmoticonList((List) list)
                    .setShowIndicator(list.size() > 20)
                    .setIPageViewInstantiateItem((PageViewInstantiateListener) pageViewFactory)
                    .setShowDelBtn(EmoticonPageEntity.DelBtnStatus.LAST)
                    .setIconUri(ImageBase.Scheme.DRAWABLE.toUri(category))
                    .setIconTintColor(R.color.emoji_tint_color)
                    .build();
            emoticonPanel.add(pageSetEntity);
        }

        return emoticonPanel;
    }
}
