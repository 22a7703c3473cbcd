package com.syvonix.finowork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finowork.model.NoticeReceiver;
import com.syvonix.finowork.notice.NoticeReceiverSelectActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Picking one receiver of a notice: one tap returns that receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class ReceiverPickTest {

    private ActivityController<NoticeReceiverSelectActivity> screen;

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        Sdk.endServices();
    }

    @Test
    public void aTappedReceiverIsReturned() throws Exception {
        Sdk.loginNewUser("rpick" + System.nanoTime());
        ArrayList<NoticeReceiver> receivers = new ArrayList<>();
        receivers.add(new NoticeReceiver("@ivy:localhost", "read", "Ivy", "", 1L));
        receivers.add(new NoticeReceiver("@jon:localhost", "unread", "Jon", "", 2L));
        screen = Robolectric.buildActivity(NoticeReceiverSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeReceiverSelectActivity.class)
                        .putParcelableArrayListExtra("receivers", receivers));
        screen.get().setTheme(com.syvonix.finchat.amac.R.style.AppTheme_NoActionBar);
        Activity picker = screen.setup().get();

        RecyclerView rows = picker.findViewById(R.id.rv);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        assertEquals("Jon", ((TextView) rows.getChildAt(1).findViewById(R.id.contacts_name)).getText().toString());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.contacts_check_box).getVisibility());
        rows.getChildAt(1).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        NoticeReceiver picked = shadowOf(picker).getResultIntent().getParcelableExtra("receiver");
        assertEquals("@jon:localhost", picked.getFcid());
    }
}
