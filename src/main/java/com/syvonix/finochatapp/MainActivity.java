package com.syvonix.finochatapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.syvonix.finchat.amac.R;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.IBadgeManager;
import com.syvonix.finochatapp.views.TabContainerView;

/**
 * Launcher: logs in with the user and password of its intent extras, and shows the main tabs in a
 * TabContainerView over a ViewPager of the fragments that IChatUIManager hands out.
 */
public class MainActivity extends FragmentActivity {

    public static final String EXTRA_USER = "user";
    public static final String EXTRA_PASSWORD = "password";

    private static final String TAG = "MainActivity";
    private static final int[] TAB_TITLES = {R.string.tab_conversation, R.string.tab_contacts,
            R.string.tab_work, R.string.tab_mine};
    private static final int[][] TAB_ICONS = {
            {R.drawable.ic_tab_conversation, R.drawable.ic_tab_conversation},
            {R.drawable.ic_tab_contacts, R.drawable.ic_tab_contacts},
            {R.drawable.ic_tab_work, R.drawable.ic_tab_work},
            {R.drawable.ic_tab_mine, R.drawable.ic_tab_mine}};

    private IBadgeManager.BadgeCountListener badgeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FinoChatClient client = FinoChatClient.getInstance();
        if (FinoChatApplication.startError == null && !client.isSessionInitSuccess()) {
            // The SDK's tabs need a session: once it is ready, the activity is built again with them.
            client.addSessionInitStatusObserver(new Callback<Void>() {
                @Override
                public void onSuccess(Void v) {
                    if (!isDestroyed()) {
                        recreate();
                    }
                }
            });
            String user = getIntent().getStringExtra(EXTRA_USER);
            if (user != null && savedInstanceState == null) {
                login(user, getIntent().getStringExtra(EXTRA_PASSWORD));
            }
        }

        ViewPager pager = findViewById(R.id.home_view_pager);
        pager.setOffscreenPageLimit(TAB_TITLES.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tab(position);
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public long getItemId(int position) {
                return FinoChatClient.getInstance().isSessionInitSuccess()
                        ? position : position + TAB_TITLES.length;
            }
        });

        TabContainerView tabs = findViewById(R.id.tab_container);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.tab_icon_size);
        tabs.setTabLayout(R.layout.item_main_tab, R.id.iv_tab_icon, R.id.tv_tab_badge, R.id.tv_tab_text,
                iconSize, iconSize);
        tabs.setTabResources(TAB_TITLES, TAB_ICONS, new int[]{
                getResources().getColor(R.color.tab_normal), getResources().getColor(R.color.tab_selected)});
        tabs.setViewPager(pager);
        if (client.isSessionInitSuccess()) {
            // Chats show the unread messages and invitations, work its notices and tasks.
            badgeListener = badges -> {
                tabs.setBadgeNumber(0, badges.getUnReadMessageCount() + badges.getInviteRoomCount());
                tabs.setBadgeNumber(2, badges.getNoticeAndTaskCount());
            };
            client.getBadgeManager().addBadgeCountListener(badgeListener);
        }
    }

    @Override
    protected void onDestroy() {
        if (badgeListener != null) {
            FinoChatClient.getInstance().getBadgeManager().removeBadgeCountListener(badgeListener);
        }
        super.onDestroy();
    }

    /** Each tab's fragment; without a session it stays empty. */
    private Fragment tab(int position) {
        if (!FinoChatClient.getInstance().isSessionInitSuccess()) {
            return new Fragment();
        }
        if (position == 0) {
            return FinoChatClient.getInstance().chatUIManager().conversationFragment();
        }
        if (position == 1) {
            return FinoChatClient.getInstance().chatUIManager().contactFragment();
        }
        if (position == 2) {
            return FinoChatClient.getInstance().chatUIManager().workFragment();
        }
        return FinoChatClient.getInstance().chatUIManager().mineFragment();
    }

    private void login(String user, String password) {
        FinoChatClient.getInstance().accountManager().login(user, password, new Callback<Object>() {
            @Override
            public void onSuccess(Object o) {
                Log.i(TAG, "logged in as " + user);
            }
        });
    }

    private abstract class Callback<T> implements FinoCallBack<T> {

        @Override
        public void onError(int code, String message) {
            Log.w(TAG, "SDK error: " + code + " " + message);
            Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onProgress(int progress, String message) {
        }
    }
}
