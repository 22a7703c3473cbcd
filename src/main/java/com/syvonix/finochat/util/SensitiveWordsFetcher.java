/*
 * Rx function in the load chain that turns the cached word list into the server request for the
 * current words.
 */
package com.syvonix.finochat.util;

import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finochat.model.sensitive.SensitiveWords;
import com.syvonix.finochat.model.sensitive.SensitiveWordsItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Ref;
import io.reactivex.Single;
import io.reactivex.functions.Function;

final class SensitiveWordsFetcher<T, R> implements Function {

    final Ref.ObjectRef<List<SensitiveWordsItem>> wordsRef;

    final int type;

    SensitiveWordsFetcher(Ref.ObjectRef<List<SensitiveWordsItem>> wordsRef, int type) {
        this.wordsRef = wordsRef;
        this.type = type;
    }

    @NotNull
    public final Single<SensitiveWords> fetchRemoteWords(@NotNull SensitiveWords cachedWords) {
        // The cached items are stored before the request so that WordsConsumer can reuse them when
        // the response carries no words.
        wordsRef.element = cachedWords.getWords();

        // Passes the request type and the cached last version as they stand.
        return ApiClient.createService().getSensitiveWords(type, cachedWords.getLastVersion());
    }

    @Override
    public Object apply(Object o) {
        return fetchRemoteWords((SensitiveWords) o);
    }

}
