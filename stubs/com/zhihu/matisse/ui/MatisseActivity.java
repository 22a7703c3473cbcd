// Stand-in for Matisse's picker screen: a grid of the media store's items of the chosen types;
// tapping toggles an item (the spec's filters and maximum apply), the button returns the picked
// items' uris and file paths.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.SelectedItemCollection;

import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private final List<Item> items = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private SelectedItemCollection selection;
    private SelectionSpec spec;
    private Button apply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        spec = SelectionSpec.getInstance();
        if (spec.themeId != 0) {
            setTheme(spec.themeId);
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(spec.orientation);
        selection = new SelectedItemCollection(this);
        selection.onCreate(savedInstanceState);
        loadItems();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final GridView grid = new GridView(this);
        int cell = spec.gridExpectedSize > 0 ? spec.gridExpectedSize
                : (int) (120 * getResources().getDisplayMetrics().density);
        grid.setColumnWidth(cell);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setAdapter(new ItemAdapter(cell));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            toggle(items.get(position));
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        apply = new Button(this);
        apply.setOnClickListener(v -> finishWithResult());
        root.addView(apply, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateApply();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(selection.getDataWithBundle());
    }

    private void loadItems() {
        boolean images = false;
        boolean videos = false;
        for (MimeType type : spec.mimeTypeSet) {
            images |= MimeType.isImage(type.getMimeTypeName());
            videos |= MimeType.isVideo(type.getMimeTypeName());
        }
        if (images) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        if (videos) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
    }

    private void query(Uri contentUri) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATA, "duration"};
        try (Cursor cursor = getContentResolver().query(contentUri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String mimeType = cursor.getString(1);
                if (!accepted(mimeType)) {
                    continue;
                }
                items.add(Item.valueOf(cursor.getLong(0), mimeType, cursor.getLong(2), cursor.getLong(4)));
                paths.add(cursor.getString(3));
            }
        } catch (RuntimeException e) {
            // no such column / no permission: nothing to list from this store
        }
    }

    private boolean accepted(String mimeType) {
        for (MimeType type : spec.mimeTypeSet) {
            if (type.getMimeTypeName().equals(mimeType)) {
                return true;
            }
        }
        return false;
    }

    /** True when the item's media type already has as many picks as its own cap allows. */
    private boolean overTypeCap(Item item) {
        boolean video = MimeType.isVideo(item.mimeType);
        int cap = video ? spec.maxVideoSelectable : spec.maxImageSelectable;
        if (cap <= 0) {
            return false;
        }
        int same = 0;
        for (Item picked : selection.asList()) {
            if (MimeType.isVideo(picked.mimeType) == video) {
                same++;
            }
        }
        return same >= cap;
    }

    private void toggle(Item item) {
        if (selection.isSelected(item)) {
            selection.remove(item);
        } else if (selection.count() >= spec.maxSelectable) {
            Toast.makeText(this, "You can only select up to " + spec.maxSelectable + " media files",
                    Toast.LENGTH_SHORT).show();
        } else if (overTypeCap(item)) {
            Toast.makeText(this, "You can only select up to " + (MimeType.isVideo(item.mimeType)
                    ? spec.maxVideoSelectable + " videos" : spec.maxImageSelectable + " images"), Toast.LENGTH_SHORT).show();
        } else {
            for (Filter filter : spec.filters) {
                IncapableCause cause = filter.filter(this, item);
                if (cause != null) {
                    IncapableCause.handleCause(this, cause);
                    return;
                }
            }
            selection.add(item);
        }
        updateApply();
    }

    private void updateApply() {
        apply.setText("Apply (" + selection.count() + "/" + spec.maxSelectable + ")");
        apply.setEnabled(selection.count() > 0);
    }

    private void finishWithResult() {
        ArrayList<Uri> uris = new ArrayList<>(selection.asListOfUri());
        ArrayList<String> selectedPaths = new ArrayList<>();
        for (Item item : selection.asList()) {
            selectedPaths.add(paths.get(items.indexOf(item)));
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris);
        result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, selectedPaths);
        setResult(RESULT_OK, result);
        finish();
    }

    private final class ItemAdapter extends BaseAdapter {
        private final int cell;

        ItemAdapter(int cell) {
            this.cell = cell;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(MatisseActivity.this);
            view.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Item item = items.get(position);
            view.setBackgroundColor(selection.isSelected(item) ? Color.rgb(0x1E, 0x8A, 0xE8) : Color.TRANSPARENT);
            view.setPadding(6, 6, 6, 6);
            int size = (int) (cell * spec.thumbnailScale);
            if (spec.imageEngine != null) {
                if (item.isGif()) {
                    spec.imageEngine.loadGifThumbnail(MatisseActivity.this, size, null, view, item.getContentUri());
                } else {
                    spec.imageEngine.loadThumbnail(MatisseActivity.this, size, null, view, item.getContentUri());
                }
            }
            return view;
        }
    }
}
