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
import com.syvonix.finochat.sdkcommon.AppResources;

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

import sj.keyboard.widget.EmoticonsEditText;

public final class RecentEmojiPanel {

    @NotNull
    public static final sj.keyboard.a.b_2 createEmoticonPanel(@NotNull final EmoticonsEditText editText) {
        // The saver mutates this same list, so clicks update it, but each page below is built from
        // a copy; a newly used emoji shows on the recent page only after a new panel is created.
        final LinkedList<String> recent = new LinkedList<>(AppSettings.INSTANCE.getRecentEmojis());
        // Moves the emoji to the front of the recent list, keeps at most 20 entries and persists them
        final class RecentEmojiSaver extends Lambda implements Function1 {
            public final void record(@NotNull String emoji) {
                // Removing first makes a repeated emoji move to the front instead of appearing
                // twice; removing an absent emoji changes nothing.
                recent.remove(emoji);
                recent.add(0, emoji);
                // Each call adds exactly one entry, so a single removeLast is enough to keep the
                // cap at 20.
                if (recent.size() > 20) {
                    recent.removeLast();
                }
                AppSettings.INSTANCE.setRecentEmojis(recent);
            }

            RecentEmojiSaver() {
                super(1);
            }

            @Override
            public Object invoke(Object obj) {
                record((String) obj);
                return Unit.INSTANCE;
            }
        }
        final RecentEmojiSaver saver = new RecentEmojiSaver();

        final sj.keyboard.d.a_2 adapter = new sj.keyboard.d.a_2<Object>() {
            @Override
            public final void a(int position, ViewGroup parent, sj.keyboard.a.a_2.a_3 viewHolder,
                                final Object item, final boolean isDelete) {
                // Only the delete cell may go on without a String item; any other non-String cell
                // is left unbound.
                final String emotion = item instanceof String ? (String) item : null;
                if (emotion == null && !isDelete) {
                    return;
                }
                viewHolder.b.setBackgroundResource(com.c.a.a_2.c_2.selector_emoticon);
                viewHolder.c.setTextColor(Color.BLACK);
                if (isDelete) {
                    viewHolder.c.setBackgroundResource(AppResources.DrawableIds.icon_del);
                } else {
                    TextView emotionText = viewHolder.c;
                    emotionText.setText(emotion);
                }
                viewHolder.a.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (isDelete) {
                            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                            editText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                            return;
                        }
                        // Guards the click for a null or empty emoji, since the delete case
                        // returned above.
                        if (TextUtils.isEmpty(emotion)) {
                            return;
                        }

                        // Inserts at the selection start without replacing a selected range, then
                        // records the emoji as most recent.
                        int index = editText.getSelectionStart();
                        editText.getText().insert(index, emotion);
                        saver.record(emotion);
                        return;
                    }
                });
            }
        };

        final sj.keyboard.d.c_2<sj.keyboard.b.a_2<?>> pageViewFactory = new sj.keyboard.d.c_2<sj.keyboard.b.a_2<?>>() {
            @Override
            public final View a(ViewGroup viewGroup, int position, sj.keyboard.b.a_2<?> pageEntity) {
                // The page view is built only on the first request; later calls return the view
                // already stored on the entity.
                if (pageEntity.e() == null) {
                    Context context = viewGroup.getContext();
                    sj.keyboard.widget.c_2 pageView = new sj.keyboard.widget.c_2(context);
                    pageView.setNumColumns(pageEntity.c());
                    pageEntity.a(pageView);
                    // If building the adapter fails, the error is only logged and the page is
                    // returned without a grid adapter.
                    try {
                        sj.keyboard.a.a_2 emoticonsAdapter = new sj.keyboard.a.a_2(viewGroup.getContext(), pageEntity);
                        emoticonsAdapter.a(adapter);
                        GridView emoticonsGridView = pageView.getEmoticonsGridView();
                        emoticonsGridView.setAdapter((ListAdapter) emoticonsAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return pageEntity.e();
            }
        };

        sj.keyboard.a.b_2 emoticonPanel = new sj.keyboard.a.b_2();

        // The recent category is listed only when non-empty; MapsKt.plus keeps insertion order, so
        // it comes before the other categories.
        Map<String, List<String>> emojiMap = !recent.isEmpty()
                ? MapsKt.plus(MapsKt.mapOf(TuplesKt.to("emoji_recent", (List<String>) recent)),
                        sj.keyboard.c.a_2.a()) : (Map<String, List<String>>) sj.keyboard.c.a_2.a();
        for (Map.Entry<String, List<String>> emojiEntry : emojiMap.entrySet()) {
            String category = emojiEntry.getKey();
            // Copies the list so later changes to recent do not alter an existing page.
            List<String> list = new ArrayList<>(emojiEntry.getValue());
            sj.keyboard.b.d_2 pageSetEntity = (sj.keyboard.b.d_2) new sj.keyboard.b.b_2.a_2()
                    .a(3)
                    .b(7)
                    .a((List<?>) list)
                    .a(list.size() > 20)
                    .a(pageViewFactory)
                    .a(sj.keyboard.b.a_2.a_3.LAST)
                    .a(sj.keyboard.e.a.a_2.a_3.DRAWABLE.toUri(category))
                    .c(AppResources.ColorIds.emoji_tint_color)
                    .a();
            emoticonPanel.b(pageSetEntity);
        }

        return emoticonPanel;
    }
}
