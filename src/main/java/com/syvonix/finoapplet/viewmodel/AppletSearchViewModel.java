/*
 * Holds the state of an applet search screen as LiveData in an AndroidViewModel, so it outlives
 * configuration changes. Search history is the only stream this class fills itself. Each history
 * method calls the AppletSearchHelper singleton and then reads the whole list back into history,
 * so observers see what the helper returns after the change. Callers set the other streams through
 * the getters, which hand out the MutableLiveData itself. Every write uses setValue, so these
 * methods must run on the main thread.
 */
package com.syvonix.finoapplet.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;

import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.search.AppletSearchHelper;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class AppletSearchViewModel extends AndroidViewModel {
    @NotNull
    private final MutableLiveData<Boolean> searchBusy = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<String> query = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<List<String>> history = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<List<Applet>> results = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<List<String>> suggestions = new MutableLiveData<>();

    /**
     * Nothing in this class writes these two; callers fill them through getRecentApplets and
     * getHotApplets.
     */
    @NotNull
    private final MutableLiveData<List<Applet>> recentApplets = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<List<Applet>> hotApplets = new MutableLiveData<>();

    public AppletSearchViewModel(@NotNull Application application) {
        super(application);
    }

    @NotNull
    public final MutableLiveData<Boolean> getSearchBusy() {
        return searchBusy;
    }

    @NotNull
    public final MutableLiveData<String> getQuery() {
        return query;
    }

    @NotNull
    public final MutableLiveData<List<String>> getHistory() {
        return history;
    }

    @NotNull
    public final MutableLiveData<List<Applet>> getResults() {
        return results;
    }

    @NotNull
    public final MutableLiveData<List<String>> getSuggestions() {
        return suggestions;
    }

    @NotNull
    public final MutableLiveData<List<Applet>> getRecentApplets() {
        return recentApplets;
    }

    @NotNull
    public final MutableLiveData<List<Applet>> getHotApplets() {
        return hotApplets;
    }

    /**
     * Emits the current stored list without changing it, for when the screen needs history but
     * nothing was added or removed.
     */
    public final void refreshHistory() {
        history.setValue(AppletSearchHelper.INSTANCE.getSearchHistory());
    }

    public final void saveSearch(@NotNull String name) {
        // The read-back comes after the write, so the emitted list holds whatever the helper now
        // stores rather than a list patched here.
        AppletSearchHelper.INSTANCE.addSearchHistory(name);
        history.setValue(AppletSearchHelper.INSTANCE.getSearchHistory());
    }

    public final void removeSearch(@NotNull String name) {
        AppletSearchHelper.INSTANCE.removeSearchHistory(name);
        history.setValue(AppletSearchHelper.INSTANCE.getSearchHistory());
    }

    public final void clearHistory() {
        // Emits the list the helper returns after clearing, not a fixed empty list, so observers
        // get the same kind of value as after the other changes.
        AppletSearchHelper.INSTANCE.clearSearchHistory();
        history.setValue(AppletSearchHelper.INSTANCE.getSearchHistory());
    }
}
