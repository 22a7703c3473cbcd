package com.syvonix.finochat.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivityNew;
import com.syvonix.finochat.link.DeepLinkRouter;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The server's QR links: "/r/" opens a user's profile, "/g/" a channel, refused when the server does not know it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class QrLinksTest {

    private ActivityController<BaseActivity> opened;
    private Activity activity;

    @After
    public void tearDown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (opened != null) {
            opened.pause().stop().destroy();
        }
        Sdk.endServices();
    }

    private static String base() {
        return Sdk.client().getOptions().getApiURLTrimmed();
    }

    /** The next screen the activity opens (a permission request, which has no component, is passed over). */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        Sdk.await(() -> {
            if (started[0] == null || started[0].getComponent() == null) {
                started[0] = shadowOf(activity).getNextStartedActivity();
            }
            return started[0] != null && started[0].getComponent() != null;
        });
        return started[0];
    }

    private static boolean dialogShown() throws InterruptedException {
        return Sdk.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing();
        });
    }

    @Test
    public void aUserLinkOpensThatUsersProfileAndAnUnknownOneSaysSo() throws Exception {
        Sdk.loginNewUser("qrreader" + System.nanoTime());
        String friend = "qrcard" + System.nanoTime();
        String friendId = Sdk.homeserver().registerUser(friend, "secret", friend);
        // The server's directory knows the user the card was made for.
        Sdk.backend().store().user(friendId);
        opened = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = opened.get();

        assertFalse(DeepLinkRouter.INSTANCE.handleUrl(activity, base() + "/r/" + friend, null));
        Intent profile = nextStarted(activity);
        assertEquals(FriendInfoActivityNew.class.getName(), profile.getComponent().getClassName());
        assertEquals(friendId, profile.getStringExtra("userId"));

        DeepLinkRouter.INSTANCE.handleUrl(activity, base() + "/r/nobody" + System.nanoTime(), null);
        assertTrue(dialogShown());
    }

    @Test
    public void aChannelLinkTheServerDoesNotKnowOrWithABadInviterIsRefused() throws Exception {
        Sdk.loginNewUser("qrchannel" + System.nanoTime());
        opened = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = opened.get();

        assertFalse(DeepLinkRouter.INSTANCE.handleUrl(activity, base() + "/g/nochannel" + System.nanoTime(), null));
        assertTrue(dialogShown());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // An inviter that is no user id is refused before the server is asked.
        DeepLinkRouter.INSTANCE.handleUrl(activity, base() + "/g/not-a-user/somechannel", null);
        assertTrue(dialogShown());
    }
}
