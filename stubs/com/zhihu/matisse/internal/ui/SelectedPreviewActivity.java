// Stand-in for Matisse's preview of the selected items: shows them one under another (images
// through the spec's ImageEngine), each with a check box; Apply returns the kept items
// ("extra_result_bundle") with "extra_result_apply" true, Back returns them with it false.
package com.zhihu.matisse.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.SelectedItemCollection;

public class SelectedPreviewActivity extends Activity {
    public static final String EXTRA_DEFAULT_BUNDLE = "extra_default_bundle";
    public static final String EXTRA_RESULT_BUNDLE = "extra_result_bundle";
    public static final String EXTRA_RESULT_APPLY = "extra_result_apply";

    private SelectedItemCollection selection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SelectionSpec spec = SelectionSpec.getInstance();
        if (spec.themeId != 0) {
            setTheme(spec.themeId);
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(spec.orientation);
        selection = new SelectedItemCollection(this);
        selection.onCreate(savedInstanceState != null ? savedInstanceState
                : getIntent().getBundleExtra(EXTRA_DEFAULT_BUNDLE));

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int width = getResources().getDisplayMetrics().widthPixels;
        for (final Item item : selection.asList()) {
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            if (spec.imageEngine != null && item.isImage()) {
                if (item.isGif()) {
                    spec.imageEngine.loadGifImage(this, width, width, image, item.getContentUri());
                } else {
                    spec.imageEngine.loadImage(this, width, width, image, item.getContentUri());
                }
            }
            list.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            CheckBox check = new CheckBox(this);
            check.setChecked(true);
            check.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    selection.add(item);
                } else {
                    selection.remove(item);
                }
            });
            list.addView(check);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button apply = new Button(this);
        apply.setText(android.R.string.ok);
        apply.setOnClickListener(v -> finishWith(true));
        root.addView(apply);
        setContentView(root);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(selection.getDataWithBundle());
    }

    @Override
    public void onBackPressed() {
        finishWith(false);
    }

    private void finishWith(boolean apply) {
        Intent result = new Intent();
        result.putExtra(EXTRA_RESULT_BUNDLE, selection.getDataWithBundle());
        result.putExtra(EXTRA_RESULT_APPLY, apply);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
