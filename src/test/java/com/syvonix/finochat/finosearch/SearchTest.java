package com.syvonix.finochat.finosearch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvonix.finochat.finosearch.ui.SearchActivity;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;

import org.gallarel.androidsdk.MXSession;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search screen as the app opens it finds a group room of the user by part of its name. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class SearchTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    @Test
    public void typingPartOfARoomNameShowsThatRoom() throws Exception {
        String user = "searcher" + System.nanoTime();
        Sdk.loginNewUser(user);
        String token = Sdk.homeserver().login(user, "secret", "other-device").accessToken;
        JsonObject params = new JsonObject();
        params.addProperty("name", "Quarterly");
        String roomId = Sdk.homeserver().createRoom(token, params);
        MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        assertTrue(Sdk.await(() -> session.getDataHandler().getStore().getRoom(roomId) != null));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FinoChatClient.getInstance().chatUIManager().startSearch(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.edt_search)).setText("Quart");

        RecyclerView list = search.findViewById(R.id.rv_search_result);
        assertTrue(Sdk.await(() -> row(list, "Quarterly") != null));
    }

    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && name.contentEquals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
