// Stand-in for the Weibo SDK's WbShareHandler: only the members this project calls. There is no
// Weibo app to hand a message to, so each message is kept (sentMessages) in place of being sent.
// The result comes back as the Weibo app would send it, an intent whose "errCode" is
// 0 (success), 1 (cancel) or 2 (fail), handed in through doResultIntent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WbShareHandler {

    /** Every message shared through any handler, oldest first. */
    public static final List<WeiboMultiMessage> sentMessages = Collections.synchronizedList(new ArrayList<>());

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (registered && message != null) {
            sentMessages.add(message);
        }
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || callback == null) {
            return;
        }
        switch (data.getIntExtra("errCode", -1)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            case 2:
                callback.onWbShareFail();
                break;
            default:
                break;
        }
    }
}
