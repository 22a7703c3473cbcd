/*
 * Final step of the sensitive-word load chain: it turns the received list into a new keyword
 * seeker, installs it in SensitiveWordUtils and stores the list for the next load.
 */
package com.syvonix.finochat.util;

import com.syvonix.finochat.model.sensitive.SensitiveWords;
import com.syvonix.finochat.model.sensitive.SensitiveWordsItem;
import com.syvonix.finochat.services.ServiceLocator;
import com.hlin.sensitive.KWSeeker;
import com.hlin.sensitive.KeyWord;

import java.util.HashSet;
import java.util.List;

import kotlin.jvm.internal.Ref;
import io.reactivex.functions.Consumer;

final class WordsConsumer<T> implements Consumer {

    final Ref.ObjectRef<List<SensitiveWordsItem>> wordsRef;

    WordsConsumer(Ref.ObjectRef<List<SensitiveWordsItem>> wordsRef) {
        this.wordsRef = wordsRef;
    }

    public final void applyWords(SensitiveWords sensitiveWords) {
        List<SensitiveWordsItem> wordsForApply = sensitiveWords.getWords();
        // An empty response falls back to the cached items the fetcher stored; for example, a
        // cache of three words and a reply with no words still yields a seeker for those three.
        if (wordsForApply.isEmpty()) {
            wordsForApply = wordsRef.element;
        }

        // Only blocked responses pass BlockedFilter, so this sets the flag to true.
        ServiceLocator.getInstance().getOptions().swan.sensitiveWords = sensitiveWords.getBlocked();

        HashSet<KeyWord> set = new HashSet<KeyWord>();
        for (SensitiveWordsItem item : wordsForApply) {
            // Empty words are skipped so the seeker gets no empty keyword.
            if (!item.getWord().isEmpty()) {
                set.add(new KeyWord(item.getWord()));
            }
        }
        SensitiveWordUtils.setSeeker(SensitiveWordUtils.INSTANCE, new KWSeeker(set));

        // Checks the response, not the fallback list, so a reply with no words leaves the saved
        // file untouched.
        if (!sensitiveWords.getWords().isEmpty()) {
            SensitiveWordUtils.saveWords(SensitiveWordUtils.INSTANCE, sensitiveWords);
        }
    }

    @Override
    public void accept(Object o) {
        applyWords((SensitiveWords) o);
    }

}
