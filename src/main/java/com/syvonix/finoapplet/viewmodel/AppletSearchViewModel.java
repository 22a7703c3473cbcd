package com.syvonix.finoapplet.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.m;

import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.search.AppletHelper;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the search screen state as observable holders; the history setters always re-read the
 * stored list after a change, so observers see what was persisted rather than a local copy.
 */
public final class AppletSearchViewModel extends AndroidViewModel {
    @NotNull
    private final m<Boolean> searchBusy = new m<>();
    @NotNull
    private final m<String> query = new m<>();
    @NotNull
    private final m<List<String>> history = new m<>();
    @NotNull
    private final m<List<Applet>> results = new m<>();
    @NotNull
    private final m<List<String>> suggestions = new m<>();

    @NotNull
    private final m<List<Applet>> recentApplets = new m<>();
    @NotNull
    private final m<List<Applet>> hotApplets = new m<>();

    public AppletSearchViewModel(@NotNull Application application) {
        super(application);
    }

    @NotNull
    public final m<Boolean> getSearchBusy() {
        return searchBusy;
    }

    @NotNull
    public final m<String> getQuery() {
        return query;
    }

    @NotNull
    public final m<List<String>> getHistory() {
        return history;
    }

    @NotNull
    public final m<List<Applet>> getResults() {
        return results;
    }

    @NotNull
    public final m<List<String>> getSuggestions() {
        return suggestions;
    }

    @NotNull
    public final m<List<Applet>> getRecentApplets() {
        return recentApplets;
    }

    @NotNull
    public final m<List<Applet>> getHotApplets() {
        return hotApplets;
    }

    /**
     * Loads the stored search history into the history holder.
     */
    public final void refreshHistory() {
        history.b(AppletHelper.INSTANCE.getSearchHistory2());
    }

    /**
     * Stores the term first and only then re-reads, so the emitted history already includes the
     * new entry.
     */
    public final void saveSearch(@NotNull String name) {
        AppletHelper.INSTANCE.addSearchHistory(name);
        history.b(AppletHelper.INSTANCE.getSearchHistory2());
    }

    /**
     * Removes the term from storage, then publishes the re-read list.
     */
    public final void removeSearch(@NotNull String name) {
        AppletHelper.INSTANCE.removeSearchHistory(name);
        history.b(AppletHelper.INSTANCE.getSearchHistory2());
    }

    /**
     * Clears storage, then publishes whatever the helper returns afterwards.
     */
    public final void clearHistory() {
        AppletHelper.INSTANCE.clearSearchHistory();
        history.b(AppletHelper.INSTANCE.getSearchHistory2());
    }
}
