package com.syvonix.finochat.conversation.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list view of the conversation screens: a vertical list, one row under the other.
 */
public class ConversationRecyclerView extends RecyclerView {

    public ConversationRecyclerView(Context context) {
        this(context, null);
    }

    public ConversationRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConversationRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
    }
}
