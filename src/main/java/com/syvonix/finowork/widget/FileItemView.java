package com.syvonix.finowork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.syvonix.finowork.R;

import java.util.HashMap;

/**
 * One attached file as a row: its type icon, name and size (ids file_icon, file_name, file_size).
 */
public class FileItemView extends LinearLayout {
    private HashMap<Integer, View> viewCache;

    public FileItemView(Context context) {
        this(context, null);
    }

    public FileItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_file_item, this);
    }

    /** The child view with the given id, looked up once and then kept. */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
