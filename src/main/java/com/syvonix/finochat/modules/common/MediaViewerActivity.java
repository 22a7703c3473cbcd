package com.syvonix.finochat.modules.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.modules.common.adapter.MediaViewerAdapter;
import com.syvonix.finochat.sdkcommon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over a list of media. The viewer type is handed to MediaViewerAdapter
 * (0 plain image, 1 user avatar, 2 group avatar).
 */
public class MediaViewerActivity extends BaseActivity {

    /**
     * Starts the viewer at page index. With a non-null view, the view and the share_element name
     * drive a scene transition.
     */
    public static void launch(Activity activity, List<MediaViewerData> data, int index, int type,
                              View view, String cacheDir) {
        Intent intent = new Intent(activity, MediaViewerActivity.class)
                .putParcelableArrayListExtra("mediaData", new ArrayList<>(data))
                .putExtra("index", index)
                .putExtra("viewerType", type)
                .putExtra("mediaFileCacheDir", cacheDir);
        if (view == null) {
            activity.startActivity(intent);
        } else {
            ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity, view, activity.getString(R.string.share_element)).toBundle());
        }
    }

    public static void show(Activity activity, List<MediaViewerData> data, int index, int type,
                            View view, String cacheDir) {
        launch(activity, data, index, type, view, cacheDir);
    }

    public static void start(Activity activity, List<MediaViewerData> data, int index, int type,
                             View view, String cacheDir) {
        launch(activity, data, index, type, view, cacheDir);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ArrayList<MediaViewerData> data = intent.getParcelableArrayListExtra("mediaData");
        int index = intent.getIntExtra("index", 0);
        int type = intent.getIntExtra("viewerType", 0);
        ViewPager pager = new ViewPager(this);
        setContentView(pager);
        MediaViewerAdapter adapter = new MediaViewerAdapter(this, data, type);
        pager.setAdapter(adapter);
        pager.setCurrentItem(index);
        adapter.setSelectedPosition(index);
    }
}
