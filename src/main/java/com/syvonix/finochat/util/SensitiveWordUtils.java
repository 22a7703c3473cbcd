/*
 * Holds the keyword seeker used to find and highlight sensitive words in chat text, and builds it
 * in the background from a locally cached list plus a server request. initSensitiveWords chains
 * CachedWordsLoader, SensitiveWordsFetcher, BlockedFilter and WordsConsumer, which share one
 * reference to the cached word items. WordsConsumer installs the new seeker through setSeeker and
 * stores the result through saveWords. Until that chain first succeeds the seeker is null, so
 * checks report no match and highlighting returns the text unchanged.
 */
package com.syvonix.finochat.util;

import android.annotation.SuppressLint;

import com.syvonix.finochat.model.sensitive.SensitiveWords;
import com.syvonix.finochat.model.sensitive.SensitiveWordsItem;
import com.syvonix.finochat.services.AccountType;
import com.syvonix.finochat.services.ServiceLocator;
import com.hlin.sensitive.KWSeeker;
import com.hlin.sensitive.processor.Highlight;
import com.hlin.sensitive.processor.IgnoreFragment;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

public final class SensitiveWordUtils {

    public static final SensitiveWordUtils INSTANCE = new SensitiveWordUtils();

    // Used when no cached words are stored yet.
    private static final SensitiveWords NONE_WORDS = new SensitiveWords(
            0, "", 0, null, 0, false, CollectionsKt.emptyList(), CollectionsKt.emptyList(), 0
    );

    /**
     * Static and replaced whole by setSeeker from the io thread; readers see null until the first
     * successful load.
     */
    private static KWSeeker seeker = null;

    private SensitiveWordUtils() {
    }

    // Accessors for the Rx callbacks of this package.
    public static final SensitiveWords getNoneWords(SensitiveWordUtils utils) {
        return NONE_WORDS;
    }

    public static final void saveWords(SensitiveWordUtils utils, SensitiveWords words) {
        utils.saveSensitiveWords(words);
    }

    public static final void setSeeker(SensitiveWordUtils utils, KWSeeker newSeeker) {
        seeker = newSeeker;
    }

    private Single<SensitiveWords> loadCachedWords() {
        return Single.fromCallable((Callable) CachedWordsLoader.INSTANCE);
    }

    private void saveSensitiveWords(final SensitiveWords sensitiveWords) {
        AppLogger.logInfo("SensitiveWordUtils", "saveSensitiveWords");
        String msg = ChatHelper.toJson(sensitiveWords);
        File filesDir = ServiceLocator.getInstance().getSessionManager()
                .getAppContext()
                .getFilesDir();
        // CachedWordsLoader reads this same file name, so the JSON saved here becomes the cache
        // for the next load.
        FileUtils.writeStringToFile(new File(filesDir, "sensitive_words"), msg);
    }

    @NotNull
    public final String highlightSensitiveWords(@NotNull String txt, @NotNull String replaceString) {
        if (seeker == null) {
            return txt;
        }
        // Any exception from the seeker falls back to the original text rather than reaching the
        // caller.
        try {
            return seeker.process(new Highlight(), txt, new IgnoreFragment(replaceString)).toString();
        } catch (Exception e) {
            return txt;
        }
    }

    @SuppressLint("CheckResult")
    public final void initSensitiveWords(@NotNull final String appType) {
        // Only the retail account type maps to request type 0; every other value, including
        // unknown ones, maps to 2.
        final int type = Intrinsics.areEqual(appType, AccountType.RETAIL.getValue()) ? 0 : 2;
        // Shared between the fetcher, which fills it with the cached words, and the consumer,
        // which falls back to them.
        final Ref.ObjectRef<List<SensitiveWordsItem>> wordsRef = new Ref.ObjectRef<List<SensitiveWordsItem>>();
        wordsRef.element = CollectionsKt.emptyList();
        // The chain runs once on an io thread, and a response that is not blocked ends it without
        // calling WordsConsumer.
        loadCachedWords()
                .flatMap((Function) new SensitiveWordsFetcher(wordsRef, type))
                .filter((Predicate) BlockedFilter.INSTANCE)
                .subscribeOn(Schedulers.io())
                .subscribe((Consumer) new WordsConsumer(wordsRef), (Consumer) ErrorLogger.INSTANCE);
    }

    public final boolean containsSensitiveWord(@NotNull String txt) {
        return seeker != null && !seeker.findWords(txt).isEmpty();
    }
}
