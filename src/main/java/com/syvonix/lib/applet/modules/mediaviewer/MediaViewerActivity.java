/*
 * Hosts the full-screen viewer. launch packs a MediaData list, a start index and a cache directory
 * into an Intent, and onCreate reads them back to build a MediaPagerAdapter on a ViewPager. The Rx
 * lifecycle base class supplies the bindToLifecycle that the adapter uses for image decodes.
 * System UI is hidden shortly after creation and shown again on back press.
 */
package com.syvonix.lib.applet.modules.mediaviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.utils.DimensionUtils;
import com.syvonix.lib.applet.utils.SystemUiUtils;

import java.util.ArrayList;

public class MediaViewerActivity extends com.trello.rxlifecycle2.components.support.RxAppCompatActivity {

    private void hideSystemUi() {
        SystemUiUtils.hideSystemUi(this);
    }

    /**
     * With a non-null view, the screen opens with a shared-element transition from that view under
     * the shared name string; a null view starts it without the animation.
     */
    public static void launch(Activity activity, ArrayList<MediaData> mediaData, int position,
                              View view, String cacheDir) {
        Intent intent = new Intent(activity, MediaViewerActivity.class)
                .putParcelableArrayListExtra("mediaData", mediaData)
                .putExtra("index", position)
                .putExtra("mediaFileCacheDir", cacheDir);
        if (view == null) {
            activity.startActivity(intent);
        } else {
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view,
                            activity.getString(R.string.fin_applet_share_element));
            ActivityCompat.startActivity(activity, intent, options.toBundle());
        }
    }

    @Override
    public void onBackPressed() {
        // System UI is restored before the activity finishes, so it is visible again once the
        // viewer closes.
        SystemUiUtils.showSystemUi(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fin_applet_activity_media_viewer);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        Intent intent = this.getIntent();
        ArrayList<MediaData> mediaData = intent.getParcelableArrayListExtra("mediaData");
        // A missing index opens the first item.
        int index = intent.getIntExtra("index", 0);
        String cacheDir = intent.getStringExtra("mediaFileCacheDir");
        MediaPagerAdapter adapter = new MediaPagerAdapter(this, mediaData, cacheDir);
        ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(adapter);
        // setCurrentItem comes after setAdapter; without an adapter the pager has no items to move
        // to.
        pager.setCurrentItem(index);
        pager.setPageMargin(DimensionUtils.dp2px(this, 16f));
        // Posting through the pager delays hiding system UI by 200 ms instead of doing it during
        // onCreate.
        pager.postDelayed(this::hideSystemUi, 200);
    }
}
