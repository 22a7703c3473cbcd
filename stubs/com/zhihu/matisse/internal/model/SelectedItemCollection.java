// Stand-in for Matisse's SelectedItemCollection: only the members this project calls. The items
// picked so far, kept in order and carried between screens in a Bundle.
package com.zhihu.matisse.internal.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SelectedItemCollection {
    public static final String STATE_SELECTION = "state_selection";

    private final Context context;
    private Set<Item> items;

    public SelectedItemCollection(Context context) {
        this.context = context;
    }

    /** Restores the selection from a bundle made by getDataWithBundle; null starts empty. */
    public void onCreate(Bundle bundle) {
        if (bundle == null) {
            items = new LinkedHashSet<>();
        } else {
            bundle.setClassLoader(Item.class.getClassLoader());
            List<Item> saved = bundle.getParcelableArrayList(STATE_SELECTION);
            items = saved == null ? new LinkedHashSet<>() : new LinkedHashSet<>(saved);
        }
    }

    public Bundle getDataWithBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(items));
        return bundle;
    }

    public boolean add(Item item) {
        return items.add(item);
    }

    public boolean remove(Item item) {
        return items.remove(item);
    }

    public boolean isSelected(Item item) {
        return items.contains(item);
    }

    public int count() {
        return items.size();
    }

    public List<Item> asList() {
        return new ArrayList<>(items);
    }

    public List<Uri> asListOfUri() {
        List<Uri> uris = new ArrayList<>();
        for (Item item : items) {
            uris.add(item.getContentUri());
        }
        return uris;
    }
}
