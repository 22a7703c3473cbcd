package com.syvonix.finochat.share.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;

import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finochat.model.room.UrlPreviewReq;
import com.syvonix.finochat.model.room.UrlPreviewResp;
import com.syvonix.finochat.model.share.SharedUrl;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.upload.UploadItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import io.reactivex.Observable;

/**
 * Base of the screens that receive a system share (ACTION_SEND / ACTION_SEND_MULTIPLE): collects
 * the shared files as upload items, then lets the subclass handle the intent. Also finds a link in
 * shared text and fetches its preview.
 */
public abstract class BaseShareActivity extends BaseActivity {

    private final ArrayList<UploadItem> sharedDataItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collectSharedItems(getIntent());
        handleIntent();
    }

    /** Decides what to do with the share; every path ends the screen. */
    public abstract void handleIntent();

    private void collectSharedItems(Intent intent) {
        sharedDataItems.clear();
        if (intent == null) {
            return;
        }
        sharedDataItems.addAll(UploadItem.fromIntent(intent));
        if (!sharedDataItems.isEmpty()) {
            return;
        }
        // Started without the clip data the system adds, the files are only in EXTRA_STREAM.
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                for (Uri uri : uris) {
                    if (uri != null) {
                        sharedDataItems.add(new UploadItem(uri));
                    }
                }
            }
        } else {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                sharedDataItems.add(new UploadItem(uri));
            }
        }
    }

    public final boolean hasSharedItems() {
        return !sharedDataItems.isEmpty();
    }

    public final ArrayList<UploadItem> getSharedDataItems() {
        return sharedDataItems;
    }

    /** The first web link in the text, or "" when there is none. */
    public final Observable<String> findUrl(final String text) {
        return Observable.fromCallable(() -> {
            if (text == null) {
                return "";
            }
            Matcher matcher = Patterns.WEB_URL.matcher(text);
            return matcher.find() ? matcher.group() : "";
        });
    }

    /** Title, description, image and site of the page at url, from the server's link preview. */
    public final Observable<SharedUrl> getSharedUrlObservable(final String url) {
        return ApiClient.createService()
                .previewUrl(new UrlPreviewReq(UrlPreviewReq.REQ_TYPE_URL, url))
                .map((UrlPreviewResp resp) -> new SharedUrl(resp.title, resp.description,
                        resp.url != null ? resp.url : url, resp.image, resp.domain));
    }
}
