package com.syvonix.finochatmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonix.finochat.sdk.Sdk;
import com.syvonix.finochat.sdkcore.ShadowFinoChatSDKCoreClient;
import com.syvonix.finochatmessage.api.CustomerApiProvider;
import com.syvonix.finochatmessage.keyboard.knowledge.KnowledgeAdapter;
import com.syvonix.finochatmessage.model.knowledge.Answer;
import com.syvonix.finochatmessage.model.knowledge.KnowledgeWithGroupModels;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Knowledge-base answers from the backend's search, shown as cards whose send button hands over the answer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFinoChatSDKCoreClient.class)
public class KnowledgeAnswersTest {

    @After
    public void tearDown() {
        Sdk.endServices();
    }

    @Test
    public void foundAnswersAreListedAndSendHandsOverTheAnswer() throws Exception {
        Sdk.loginNewUser("asker" + System.nanoTime());
        String token = "refund" + System.nanoTime();
        JsonObject k = new JsonObject();
        for (String f : new String[]{"available", "avatarUrl", "detailUrl", "nickname", "similarQuestion", "satisfaction", "evaluateNum"}) {
            k.addProperty(f, "");
        }
        k.addProperty("standardQuestion", "How does a " + token + " work");
        k.addProperty("answer", "Within 7 days.");
        k.addProperty("group", "Orders");
        k.addProperty("updateTime", "2026-12-01 10:00:00");
        k.add("expire", new JsonArray());
        k.add("tag", new JsonArray());
        Sdk.backend().store().list("knowledge").add(k);

        KnowledgeWithGroupModels found = CustomerApiProvider.createCustomerApi().searchKnowledge("all", token, 10, 0).blockingFirst();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KnowledgeAdapter adapter = new KnowledgeAdapter(activity);
        List<Answer> sent = new ArrayList<>();
        adapter.setAnswerActionListener(new com.syvonix.finochatmessage.keyboard.knowledge.AnswerActionListener() {
            @Override
            public void onSend(Answer answer) {
                sent.add(answer);
            }

            @Override
            public void onForward(Answer answer) {
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setData(found.getResult().getSource(), token, KnowledgeAdapter.NORMAL);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        assertEquals(1, adapter.getItemCount());
        TextView caption = list.getChildAt(0).findViewById(R.id.searcher_caption);
        assertEquals("How does a " + token + " work", caption.getText().toString());
        TextView time = list.getChildAt(0).findViewById(R.id.searcher_time);
        assertTrue(time.getText().toString(), time.getText().toString().contains("2026-12-01"));
        list.getChildAt(0).findViewById(R.id.web_searcher_item_send).performClick();
        assertEquals(1, sent.size());
        assertEquals("Within 7 days.", sent.get(0).getDescription());
    }
}
