/*
 * Shows a full-screen, swipeable pager of room images and videos, opened through Launcher.start,
 * which packs the media list, start index, room id and flags into the intent that onCreate reads
 * back. onCreate then builds the pager, adapter and drag callbacks in setupViewPager, adds the
 * watermark and the "more" button, and reports view, screenshot and view-done traces to
 * NetdiskRepository. When a room id is present, a RoomImageVideoLoader fetches more media as the
 * user reaches either end of the pager, and its callback grows the shared adapter. The index field
 * follows the selected page and is used by the screenshot and destroy traces.
 */
package com.syvonix.finochatmessage.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.transition.TransitionInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.model.space.Operation;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.RepositoryUtils;
import com.syvonix.finochat.repository.netdisk.NetdiskRepository;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochat.util.WatermarkHelper;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.adapter.ImageVideoViewerAdapter;
import com.syvonix.finochatmessage.chat.widget.DragViewPager;
import com.syvonix.finochatmessage.chat.widget.RoomImageVideoLoader;
import com.syvonix.utility.views.WatermarkView;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

public final class ImageVideoViewerActivity extends BaseActivity {

    /**
     * Static entry point holding start and its default-argument variant; callers use it instead of
     * building the intent themselves.
     */
    public static final Launcher Companion = new Launcher(null);
    private ImageVideoViewerAdapter imageVideoViewerAdapter;
    /**
     * Hides the "more" button; updateMoreButton reposts it after each touch, so the button
     * disappears 4 seconds after the last touch.
     */
    private final Runnable hideMoreRunnable = new Runnable() {
        @Override
        public final void run() {
            ImageView ic_more_img_video = (ImageView) _$_findCachedViewById(R.id.ic_more_img_video);
            Intrinsics.checkExpressionValueIsNotNull(ic_more_img_video, "ic_more_img_video");
            ViewExtensionsKt.setVisible(ic_more_img_video, false);
        }
    };
    /**
     * Position of the page on screen: set from the intent extra in onCreate, then updated by
     * PageChangeListener.onPageSelected through setIndex.
     */
    private int index;
    /**
     * Stays null when no room id was passed, which turns off loading at the pager ends in
     * onPageSelected.
     */
    private RoomImageVideoLoader screenshotObserver;
    
    /**
     * Room id from the intent; null or empty hides the "more" button and skips the loader and its
     * paging.
     */
    @Nullable
    private String roomId;
    /**
     * Created lazily by _$_findCachedViewById and emptied by _$_clearFindViewByIdCache.
     */
    private HashMap _$_findViewCache;

    
 /**
  * On Android P and above the window may draw into the display cutout on the short edges, and on
  * every version the status bar is made translucent, so media can fill the whole screen.
  */
 private final void applyFullscreenFlags(Context context, Window window)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Must run after setContentView and after index and roomId are read, since the pager is looked
     * up by id and the adapter gets the room id, with an empty string when there is none.
     */
    private final void setupViewPager(ArrayList<MediaViewerData> data) {
        final DragViewPager pager = (DragViewPager) findViewById(R.id.view_pager);
        pager.addOnPageChangeListener(new PageChangeListener(pager, this, data));
        pager.setEventCallback(new DragViewPager.EventCallback()
        {
            // A drag shows the system bars again; onAnimationFinished hides them once the view
            // settles back.
            public void onDragStart()
            {
                Window window = ImageVideoViewerActivity.this.getWindow();
                Intrinsics.checkExpressionValueIsNotNull(window, "window");
                View decorView = window.getDecorView();
                Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            // Goes through this class's onBackPressed, so a drag-to-close also pauses the current
            // video and gets the same system-bar handling.
            public void onClose()
            {
                ImageVideoViewerActivity.this.onBackPressed();
            }

            public void onAnimationFinished()
            {
                Window window = ImageVideoViewerActivity.this.getWindow();
                Intrinsics.checkExpressionValueIsNotNull(window, "window");
                View decorView = window.getDecorView();
                Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        });
        ImageVideoViewerAdapter adapter = new ImageVideoViewerAdapter(ImageVideoViewerActivity.this, data
                , roomId != null ? roomId : "");
        imageVideoViewerAdapter = adapter;
        ImageVideoViewerAdapter localAdapter = imageVideoViewerAdapter;
        if (localAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("imageVideoViewerAdapter");
        }
        pager.setAdapter(localAdapter);
        // Opens at the requested item before the current-view lookup below, so the drag target
        // matches the page on screen.
        pager.setCurrentItem(index);
        // Each page view carries its position as its tag, so findViewWithTag returns the current
        // page view; if no page carries that tag the not-null check throws.
        View view = pager.findViewWithTag(pager.getCurrentItem());
        Intrinsics.checkExpressionValueIsNotNull(view, "findViewWithTag(tag)");
        pager.setCurrentShowView(view);
        pager.setPageMargin(DimensionsKt.dip(pager.getContext(), 16));
        // Fullscreen is applied 200 ms later rather than at once, after the pager has been laid
        // out.
        pager.postDelayed(new Runnable()
        {
            public final void run()
            {
                Window window = ImageVideoViewerActivity.this.getWindow();
                Intrinsics.checkExpressionValueIsNotNull(window, "window");
                View decorView = window.getDecorView();
                Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }, 200L);
    }

        /**
         * The loader is only built for a known room; its callback receives newly loaded items and
         * a direction string.
         */
        private final void initScreenshotObserver()
    {
        String currentRoomId = roomId;
        if (currentRoomId != null)
        {
            screenshotObserver = new RoomImageVideoLoader(currentRoomId, new Function2()
            {
                public Object invoke(Object data, Object direction)
                {
                    handleDirection((List) data, (String) direction);
                    return Unit.INSTANCE;
                }

                public final void handleDirection(List<MediaViewerData> data, String direction)
                {
                    // Older items are put at the front, and the current item moves by the count
                    // added so the same media stays on screen: on page 0 with 5 items added, the
                    // page shown becomes 5.
                    if (Intrinsics.areEqual(direction, "up"))
                    {
                        getAdapter(ImageVideoViewerActivity.this).addMediaViewerData(0, data);
                        ((DragViewPager) _$_findCachedViewById(R.id.view_pager)).setCurrentItem(data.size(), false);
                    } else
                    {
                        // Newer items are appended at the end (null position); the current
                        // position is saved first and set again without animation, so the view
                        // does not jump.
                        DragViewPager view_pager = (DragViewPager) _$_findCachedViewById(R.id.view_pager);
                        Intrinsics.checkExpressionValueIsNotNull(view_pager, "view_pager");
                        int current = view_pager.getCurrentItem();
                        getAdapter(ImageVideoViewerActivity.this).addMediaViewerData(null, data);
                        ((DragViewPager) _$_findCachedViewById(R.id.view_pager)).setCurrentItem(current, false);
                    }
                }
            });
        }
    }

    
  private final void showWatermark()
  {
    // Set to false by Launcher.start whenever the global watermark option is off, so the extra
    // alone decides here.
    boolean isWaterMark = this.getIntent().getBooleanExtra("isWaterMark", false);
    if (isWaterMark) {
      WatermarkView watermarkView = (WatermarkView)this._$_findCachedViewById(R.id.watermark);
      MXSession ms = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
      String name = ms.getMyUser().displayname;
      // An empty string is used when the current user has no display name.
      String content = name != null ? name : "";
      watermarkView.setWatermark(WatermarkHelper.Companion.buildWatermark(content));
      watermarkView.setDescription(WatermarkHelper.Companion.getDescription());
      watermarkView.setTextColor(645363575);
      ViewExtensionsKt.setVisible(watermarkView, true);
    } 
  }

    /**
     * Tapping opens ImageAndVideoActivity for this room only when a room id exists;
     * updateMoreButton then sets the first visibility and starts the hide timer.
     */
    private final void setupMoreButton() {
        ImageView ic_more_img_video = (ImageView)this._$_findCachedViewById(R.id.ic_more_img_video);
        ic_more_img_video.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                String rid = ImageVideoViewerActivity.this.getRoomId();
                if (rid != null) {
                    AnkoInternals.internalStartActivity((Context)ImageVideoViewerActivity.this, ImageAndVideoActivity.class, (Pair[])(new Pair[]{TuplesKt.to("roomId", rid)}));
                }

            }
        }));
        this.updateMoreButton();
    }

    private final void updateMoreButton() {
        ImageView moreButton = (ImageView)this._$_findCachedViewById(R.id.ic_more_img_video);
        CharSequence roomIdText = this.roomId;
        // Visible only when the room id is non-empty and the caller did not ask to hide it: roomId
        // "" or hideMore true both hide it.
        ViewExtensionsKt.setVisible(moreButton, !(roomIdText == null || roomIdText.length() == 0) && !this.getIntent().getBooleanExtra("hideMore", false));
        // Removing the pending runnable first keeps only one hide timer, so each call restarts the
        // 4-second countdown.
        moreButton.removeCallbacks(this.hideMoreRunnable);
        moreButton.postDelayed(this.hideMoreRunnable, 4000L);
    }

    

    @Override
    public void _$_clearFindViewByIdCache() {
        if(this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    @Override
    public View _$_findCachedViewById(int viewId) {
        if(this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(Integer.valueOf(viewId));
        if(view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    private void super$onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Lets the delayed runnable in onBackPressed reach the base class's onBackPressed rather than
     * this override, which would run the system-bar check again.
     */
    public static final void callSuperOnBackPressed(ImageVideoViewerActivity activity) {
        activity.super$onBackPressed();
    }

    public final int getIndex()
    {
        return index;
    }

    public final void setIndex(int index)
    {
        this.index = index;
    }

    @Nullable
    public final String getRoomId()
    {
        return roomId;
    }

    
    @Override
    public boolean dispatchTouchEvent(@Nullable MotionEvent ev) {
        this.updateMoreButton();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // A visibility value of 0 means no system-UI flags are set, so the bars are already shown
        // and the screen can close at once.
        boolean isSystemUIShown = this.getWindow().getDecorView().getSystemUiVisibility() == 0;
        if (isSystemUIShown) {
            super.onBackPressed();
        } else {
            Window window = this.getWindow();
            Intrinsics.checkExpressionValueIsNotNull(window, "window");
            View decorView = window.getDecorView();
            Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
            // Otherwise the bars are shown first and closing waits 200 ms, matching the delay used
            // when entering fullscreen.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            ((DragViewPager)this._$_findCachedViewById(R.id.view_pager)).postDelayed((Runnable)(new Runnable() {
                public final void run() {
                    ImageVideoViewerActivity.callSuperOnBackPressed(ImageVideoViewerActivity.this);
                }
            }),200L);
        }

        // Runs on both paths, so playback stops even while closing is delayed.
        imageVideoViewerAdapter.pauseCurrentVideo();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Swipe-back is set before the base onCreate runs.
        this.setSwipeback(false);
        super.onCreate(savedInstanceState);
        this.applyFullscreenFlags((Context)this, this.getWindow());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pairs with the scene transition Launcher.start uses when it is given a shared
            // element.
            this.getWindow().setSharedElementEnterTransition(TransitionInflater.from((Context)this).inflateTransition(R.transition.ssiv_transition));
        }

        this.setContentView(R.layout.activity_image_msg_viewer);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        final ArrayList data = this.getIntent().getParcelableArrayListExtra("mediaData");
        // Defaults to 0 when the caller gave no index.
        this.index = this.getIntent().getIntExtra("index", 0);
        this.roomId = this.getIntent().getStringExtra("roomId");

        // Must come before setupViewPager, because the page listener it installs reads
        // screenshotObserver when pages are selected.
        this.initScreenshotObserver();
        RepositoryUtils.registerScreenshotCallback(this, new Function2() {
            public Object invoke(Object first, Object second) {
                this.handleScreenshotResult((String)first, (String)second);
                return Unit.INSTANCE;
            }

            public final void handleScreenshotResult(@NotNull String first, @NotNull String second) {
                Intrinsics.checkParameterIsNotNull(first, "<anonymous parameter 0>");
                Intrinsics.checkParameterIsNotNull(second, "<anonymous parameter 1>");
                DragViewPager viewPager = (DragViewPager)ImageVideoViewerActivity.this._$_findCachedViewById(R.id.view_pager);
                Intrinsics.checkExpressionValueIsNotNull(viewPager, "view_pager");
                int cur = viewPager.getCurrentItem();
                int i = ImageVideoViewerActivity.this.getIndex();

                // Reports the screenshot against the item at the current index in the list read
                // from the intent.
                NetdiskRepository.instance.reportTrace(ImageVideoViewerActivity.this.getRoomId(), Operation.SCREENSHOT, ((MediaViewerData)data.get(ImageVideoViewerActivity.this.getIndex())).getUrl(), null);
            }
        });
        // A view trace is sent once per creation for the item the viewer opened on.
        NetdiskRepository.instance.reportTrace(this.roomId, Operation.VIEW, ((MediaViewerData)data.get(this.index)).getUrl(), null);
        Intrinsics.checkExpressionValueIsNotNull(data, "data");

        this.setupViewPager(data);
        showWatermark();
        setupMoreButton();
    }

    @Override
    protected void onDestroy() {
        // Reports the URL at the last selected index, read from the adapter because it may hold
        // items added by the loader.
        NetdiskRepository.instance.reportTrace(roomId, Operation.VIEWDONE, imageVideoViewerAdapter.getUrlAt(index), null);
        super.onDestroy();
    }

    /**
     * Throws if called before setupViewPager has assigned the adapter; used by the loader callback
     * and the page listener.
     */
    public static final ImageVideoViewerAdapter getAdapter(ImageVideoViewerActivity activity) {
        ImageVideoViewerAdapter adapter = activity.imageVideoViewerAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("imageVideoViewerAdapter");
        }
        return adapter;
    }

    public static final RoomImageVideoLoader getScreenshotObserver(ImageVideoViewerActivity activity) {
        return activity.screenshotObserver;
    }

    

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        // Fills in the default arguments whose bits are set in the mask
        public static void start$default(
                ImageVideoViewerActivity.Launcher launcher,
                Activity activity,
                ArrayList data,
                int index,
                View shareElement, String roomId,
                boolean isWaterMark,
                boolean isHideMore,
                int i,
                Object o) {
            if ((i & 8) != 0) {
                shareElement = null;
            }

            if ((i & 16) != 0) {
                roomId = null;
            }

            if ((i & 32) != 0) {
                isWaterMark = false;
            }

            if ((i & 64) != 0) {
                isHideMore = false;
            }



            launcher.start(activity, data, index, shareElement, roomId,
                    isWaterMark, isHideMore);
        }

        public final void start(@NotNull Activity activity, @NotNull ArrayList<MediaViewerData> data, int index, @Nullable View shareElement, @Nullable String roomId, boolean isWaterMark, boolean isHideMore) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            Intrinsics.checkParameterIsNotNull(data, "data");
            FinoChatOption options = ServiceLocator.getInstance().getOptions();
            Intrinsics.checkExpressionValueIsNotNull(options, "ServiceLocator.getInstance().options");
            // The global option overrides the caller: watermarking is only requested when enabled
            // for the whole app.
            if (!options.watermark.isWatermarkEnable) {
                isWaterMark = false;
            }

            Intent intent = (new Intent((Context)activity, ImageVideoViewerActivity.class)).putParcelableArrayListExtra("mediaData", data).putExtra("index", index).putExtra("roomId", roomId).putExtra("isWaterMark", isWaterMark).putExtra("hideMore", isHideMore);
            // Without a shared element the viewer starts normally; with one it uses a scene
            // transition keyed by the share_element string, which the enter transition in onCreate
            // animates.
            if (shareElement == null) {
                activity.startActivity(intent);
            } else {
                ActivityCompat.startActivity(activity, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, shareElement, activity.getString(R.string.share_element)).toBundle());
            }

        }


    }

    /**
     * Keeps the activity index and the drag target in step with the selected page, and asks the
     * loader for more media at either end.
     */
    public static final class PageChangeListener implements ViewPager.OnPageChangeListener
    {

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        public void onPageSelected(int position)
        {
            activity.setIndex(position);
            View view = pager.findViewWithTag(pager.getCurrentItem());
            Intrinsics.checkExpressionValueIsNotNull(view, "findViewWithTag(tag)");
            pager.setCurrentShowView(view);
            RoomImageVideoLoader screenshotObserver = ImageVideoViewerActivity.getScreenshotObserver(activity);
            if (screenshotObserver != null)
            {
                // Reaching the first page searches for older items starting at the adapter's first
                // event id.
                if (position == 0)
                {
                    String firstEventId = (ImageVideoViewerActivity.getAdapter(activity)).getFirstEventId();
                    screenshotObserver.searchUp(firstEventId);
                } else
                {
                    PagerAdapter adapter = pager.getAdapter();
                    if (adapter == null)
                    {
                        Intrinsics.throwNpe();
                    }
                    Intrinsics.checkExpressionValueIsNotNull(adapter, "adapter!!");
                    // Reaching the last page searches for newer items from the last event id: with
                    // 10 pages, selecting position 9 triggers searchDown. A one-page pager at
                    // position 0 only searches up, since the else branch is not taken.
                    if (position == adapter.getCount() - 1)
                    {
                        String lastEventId = (ImageVideoViewerActivity.getAdapter(activity)).getLastEventId();
                        screenshotObserver.searchDown(lastEventId);
                    }
                }
            }
        }

        public void onPageScrollStateChanged(int state)
        {
        }

        /**
         * Created in setupViewPager with the pager, the activity and the list from the intent.
         */
        PageChangeListener(DragViewPager dragviewpager, ImageVideoViewerActivity imagevideovieweractivity, ArrayList arraylist)
        {
            super();
            pager = dragviewpager;
            activity = imagevideovieweractivity;
            list = arraylist;
        }

        final DragViewPager pager;
        final ImageVideoViewerActivity activity;
        final ArrayList list;
    }
}
