/*
 * Watches an EditText and, when its settled content looks like a web address, asks the server for
 * a link preview and shows it in a pop view found in the activity. Text changes flow through
 * observeInput; scheduleUrlCheck then tests the text off the main thread, loadUrlInfo records the
 * requested address and calls the preview API, and showPreview fills or hides the pop view. The
 * url field is shared state, so only a response for the most recently requested address is shown.
 * Every subscription is bound to the activity lifecycle, and the getters read back what the pop
 * view holds.
 */
package com.syvonix.finochatmessage.chat.attach;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finochat.model.room.UrlPreviewReq;
import com.syvonix.finochat.model.room.UrlPreviewResp;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.UrlPreviewPopView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.gallarel.androidsdk.util.Log;

public class UrlPreviewHelper {

    private RxAppCompatActivity lifecycle;
    private EditText editText;
    private boolean paused;
    private UrlPreviewPopView popView;
    private String url;

    public UrlPreviewHelper(RxAppCompatActivity lifecycle, EditText editText) {
        // When the license lacks the URL-message feature, no input is observed and popView stays
        // null, so the getters return empty strings and isPopViewShown returns false.
        if (!FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature().isURLMessage()) {
            return;
        }
        this.lifecycle = lifecycle;
        this.editText = editText;
        this.popView = (UrlPreviewPopView) lifecycle.findViewById(R.id.url_preview_pop_view);
        observeInput();
    }

    private static ObservableSource<UrlPreviewResp> asObservable(UrlPreviewResp response) throws Exception {
        return Observable.just(response).subscribeOn(Schedulers.io());
    }

    private void scheduleUrlCheck(CharSequence text) {
        // Text that is not an address ends the Single with an error, and the error handler hides
        // the pop view.
        Single.create((SingleOnSubscribe<CharSequence>) emitter -> UrlPreviewHelper.emitIfUrl(text, emitter))
                .compose(lifecycle.<CharSequence>bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sequence -> onDebouncedText(sequence), e -> hidePopView(e));
    }

    private static void emitIfUrl(CharSequence text, SingleEmitter<CharSequence> emitter) throws Exception {
        if (isUrl(text)) {
            emitter.onSuccess(text);
        } else {
            emitter.onError(new Throwable());
        }
    }

    private void loadUrlInfo(String url) {
        // Stored before the request so that showPreview can drop responses for any address
        // requested earlier.
        this.url = url;
        Log.i("UrlHelper", "loadUrlInfo url == " + url);
        UrlPreviewReq previewReq = new UrlPreviewReq("url", url);
        ApiClient.createService().previewUrl(previewReq)
                .switchMap(response -> UrlPreviewHelper.asObservable(response))
                .compose(lifecycle.<UrlPreviewResp>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onPreviewLoaded(url, response), e -> onPreviewError(url, e));
    }

    private void showPreview(String url, UrlPreviewResp resp) {
        // A response whose address no longer matches the latest request is ignored. An empty title
        // hides the pop view instead of showing a preview.
        if (!TextUtils.equals(this.url, url)) return;
        if (TextUtils.isEmpty(resp.title)) {
            popView.hide();
        } else {
            fillPopView(editText.getText().toString(),
                    resp.title,
                    resp.description,
                    resp.domain,
                    resp.url,
                    resp.image);
            popView.show();
        }

    }

    private void fillPopView(String body, String title, String description, String domain, String url, String image) {
        popView.setBody(body);
        popView.setTitle(title);
        popView.setDescription(description);
        popView.setDomain(domain);
        popView.setUrl(url);
        popView.setImage(image);
    }

    private void onLoadError(String text, Throwable e) {
        // Hides only if the failed address still equals the whole input text, so an error for an
        // older request leaves a newer preview in place.
        if (TextUtils.equals(text, editText.getText().toString())) {
            popView.hide();
        }
        Log.e("UrlHelper", e.getLocalizedMessage());
    }

    private void hidePopView(Throwable e) throws Exception {
        popView.hide();
    }

    private void onPreviewLoaded(String url, UrlPreviewResp resp) throws Exception {
        showPreview(url, resp);
    }

    private void onPreviewError(String url, Throwable e) throws Exception {
        onLoadError(url, e);
    }

    private static void logError(Throwable throwable) throws Exception {
        Log.e("UrlHelper", throwable.getLocalizedMessage());
    }

    private static boolean isUrl(CharSequence text) {
        boolean isUrl = false;
        if (!TextUtils.isEmpty(text) && text.length() >= 4) {
            Pattern urlPattern = Pattern.compile("^(((http[s]?)://)|www.)([\\w-]+.)+[\\w-]+(/[\\w-./?%&=]*)?", Pattern.CASE_INSENSITIVE);
            Matcher matcher = urlPattern.matcher(text);
            isUrl = matcher.find();
        }
        return isUrl;
    }

    private void onDebouncedText(CharSequence text) throws Exception {
        loadUrlInfo(text.toString());
    }

    private boolean isNotPaused(CharSequence charSequence) throws Exception {
        return !paused;
    }

    private void observeInput() {
        // Changes are debounced by 300 ms, so only text that stays unchanged that long is checked,
        // and text arriving while paused is dropped.
        RxTextView.textChanges(editText)
                .debounce(300, TimeUnit.MILLISECONDS)
                .filter(text -> isNotPaused(text))
                .switchMap(charSequence -> Observable.just(charSequence))
                .compose(lifecycle.<CharSequence>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(charSequence -> scheduleUrlCheck(charSequence), e -> logError(e));
    }

    /**
     * Only filters later text changes; a pop view already shown stays as it is.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPopViewShown() {
        return popView != null && popView.getVisibility() == View.VISIBLE;
    }

    public String getBody() {
        return popView == null ? "" : popView.getBody();
    }

    public String getTitle() {
        return popView == null ? "" : popView.getTitle();
    }

    public String getDescription() {
        return popView == null ? "" : popView.getDescription();
    }

    public String getDomain() {
        return popView == null ? "" : popView.getDomain();
    }

    public String getUrl() {
        return popView == null ? "" : popView.getUrl();
    }

    public String getImage() {
        return popView == null ? "" : popView.getImage();
    }

}
