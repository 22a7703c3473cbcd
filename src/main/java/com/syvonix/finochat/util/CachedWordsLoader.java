/*
 * Callable that reads the saved word list from the app's files directory and turns it into a
 * SensitiveWords object; SensitiveWordUtils wraps it in a Single as the first step of its load
 * chain.
 */
package com.syvonix.finochat.util;

import com.syvonix.finochat.model.sensitive.SensitiveWords;
import com.syvonix.finochat.services.ServiceLocator;

import java.io.File;
import java.util.concurrent.Callable;

final class CachedWordsLoader<V> implements Callable {

    public static final CachedWordsLoader INSTANCE = new CachedWordsLoader();

    CachedWordsLoader() {
    }

    public final SensitiveWords readCachedWords() {
        File filesDir = ServiceLocator.getInstance().getSessionManager()
                .getAppContext()
                .getFilesDir();
        String data = FileUtils.readFileToString(new File(filesDir, "sensitive_words"));
        AppLogger.logInfo("SensitiveWordUtils", "cachedSensitiveWords");
        // Empty file content gives the shared NONE_WORDS placeholder instead of being parsed as
        // JSON.
        return data.length() > 0
                ? ChatHelper.getGson().fromJson(data, SensitiveWords.class)
                : SensitiveWordUtils.getNoneWords(SensitiveWordUtils.INSTANCE);
    }

    @Override
    public Object call() {
        return readCachedWords();
    }

}
