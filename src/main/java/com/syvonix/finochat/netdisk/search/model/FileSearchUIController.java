/*
 * Holds the observable state of the file search screen as nine MutableLiveData holders. The main
 * constructor checks that none of the holders is null through Kotlin's Intrinsics, stores them and
 * gives each a starting value: search home shown, not empty, empty lists and tag map, empty hint
 * and capacity strings, and not loading. The no-argument constructor passes mask 511 to the mask
 * constructor, so all nine holders are created fresh. The getters return the holders themselves,
 * so any caller can observe them or set their values in this shared state.
 */
package com.syvonix.finochat.netdisk.search.model;

import android.arch.lifecycle.MutableLiveData;
import android.util.SparseArray;

import com.syvonix.finochat.model.space.SpaceFile;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 搜索界面数据层
 */
public final class FileSearchUIController {

    /**
     * 是否在搜索活动界面，选择界面，还是搜索界面
     */
    @NotNull
    private final MutableLiveData<Boolean> isInSearchHome;
    /**
     * Set to false at construction. Nothing in this class derives it from spaceFiles or
     * searchContentItems, so whoever updates those lists also decides this flag.
     */
    @NotNull
    private final MutableLiveData<Boolean> isEmpty;
    /**
     * Starts as an empty list. Each entry pairs a filter type key with the display name for that
     * key.
     */
    @NotNull
    private final MutableLiveData<ArrayList<FileTypeFilter>> fileTypeFilters;
    /**
     * Starts as an empty list. It uses the same element type that FileSearchRepository.searchFiles
     * emits.
     */
    @NotNull
    private final MutableLiveData<ArrayList<SpaceFile>> spaceFiles;
    /**
     * This holder is not final, unlike the others, but nothing in this class reassigns it after
     * construction. The SparseArray maps int keys to tag strings and starts empty.
     */
    @NotNull
    private MutableLiveData<SparseArray<String>> selectedTags;
    /**
     * Starts as an empty list. Each SearchContentItem already carries the trailing space that its
     * constructor appends.
     */
    @NotNull
    private final MutableLiveData<ArrayList<SearchContentItem>> searchContentItems;
    /**
     * Typed as CharSequence rather than String, so styled text can be posted. It starts as an
     * empty string.
     */
    @NotNull
    private final MutableLiveData<CharSequence> emptyHint;
    @NotNull
    private final MutableLiveData<Boolean> isLoading;
    /**
     * Starts as an empty string. The format of the text is left to whoever sets it.
     */
    @NotNull
    private final MutableLiveData<String> capacity;

    /**
     * Passes mask 511 (binary 111111111, so all nine bits are set). Every null argument is
     * therefore replaced with a new MutableLiveData before the main constructor checks for null.
     */
    public FileSearchUIController() {
        this(null, null, null, null, null, null, null, null, null, 511, null);
    }

    /**
     * Returns the live holder, not a snapshot of its value. Setting a value on it changes this
     * controller's state for every observer.
     */
    @NotNull
    public final MutableLiveData<Boolean> getIsInSearchHome() {
        return this.isInSearchHome;
    }

    @NotNull
    public final MutableLiveData<Boolean> isEmpty() {
        return this.isEmpty;
    }

    @NotNull
    public final MutableLiveData<ArrayList<FileTypeFilter>> getFileTypeFilters() {
        return this.fileTypeFilters;
    }

    @NotNull
    public final MutableLiveData<ArrayList<SpaceFile>> getSpaceFiles() {
        return this.spaceFiles;
    }

    @NotNull
    public final MutableLiveData<SparseArray<String>> getSelectedTags() {
        return this.selectedTags;
    }

    @NotNull
    public final MutableLiveData<ArrayList<SearchContentItem>> getSearchContentItems() {
        return this.searchContentItems;
    }

    @NotNull
    public final MutableLiveData<CharSequence> getEmptyHint() {
        return this.emptyHint;
    }

    @NotNull
    public final MutableLiveData<Boolean> isLoading() {
        return this.isLoading;
    }

    @NotNull
    public final MutableLiveData<String> getCapacity() {
        return this.capacity;
    }

    /**
     * Overwrites every holder with a starting value, so any value a caller had already put into a
     * passed-in holder is lost. LiveData.setValue must run on the main thread, so this constructor
     * must as well.
     */
    public FileSearchUIController(@NotNull MutableLiveData<Boolean> isInSearchHome, @NotNull MutableLiveData<Boolean> isEmpty, @NotNull MutableLiveData<ArrayList<FileTypeFilter>> fileTypeFilters, @NotNull MutableLiveData<ArrayList<SpaceFile>> spaceFiles, @NotNull MutableLiveData<SparseArray<String>> selectedTags, @NotNull MutableLiveData<ArrayList<SearchContentItem>> searchContentItems, @NotNull MutableLiveData<CharSequence> emptyHint, @NotNull MutableLiveData<Boolean> isLoading, @NotNull MutableLiveData<String> capacity) {
        Intrinsics.checkParameterIsNotNull(isInSearchHome, "isInSearchHome");
        Intrinsics.checkParameterIsNotNull(isEmpty, "isEmpty");
        Intrinsics.checkParameterIsNotNull(fileTypeFilters, "fileTypeFilters");
        Intrinsics.checkParameterIsNotNull(spaceFiles, "spaceFiles");
        Intrinsics.checkParameterIsNotNull(selectedTags, "selectedTags");
        Intrinsics.checkParameterIsNotNull(searchContentItems, "searchContentItems");
        Intrinsics.checkParameterIsNotNull(emptyHint, "emptyHint");
        Intrinsics.checkParameterIsNotNull(isLoading, "isLoading");
        Intrinsics.checkParameterIsNotNull(capacity, "capacity");
        this.isInSearchHome = isInSearchHome;
        this.isEmpty = isEmpty;
        this.fileTypeFilters = fileTypeFilters;
        this.spaceFiles = spaceFiles;
        this.selectedTags = selectedTags;
        this.searchContentItems = searchContentItems;
        this.emptyHint = emptyHint;
        this.isLoading = isLoading;
        this.capacity = capacity;
        // Observers that attach later receive these seeded values first, because LiveData delivers
        // its latest value on observe.
        this.isInSearchHome.setValue(Boolean.valueOf(true));
        this.isEmpty.setValue(Boolean.valueOf(false));
        // Each construction creates new lists and a new SparseArray, so two controllers never
        // share a backing collection.
        this.fileTypeFilters.setValue(new ArrayList());
        this.spaceFiles.setValue(new ArrayList());
        this.selectedTags.setValue(new SparseArray());
        this.searchContentItems.setValue(new ArrayList());
        this.emptyHint.setValue("");
        this.isLoading.setValue(Boolean.valueOf(false));
        this.capacity.setValue("");
    }

    /**
     * Bit i of mask (1, 2, 4, … 256) replaces the i-th argument with a new holder. For example,
     * mask 3 replaces isInSearchHome and isEmpty and keeps the other seven arguments as passed.
     * The marker argument is not read.
     */
    public FileSearchUIController(MutableLiveData isInSearchHome, MutableLiveData isEmpty, MutableLiveData fileTypeFilters, MutableLiveData spaceFiles, MutableLiveData selectedTags, MutableLiveData searchContentItems, MutableLiveData emptyHint, MutableLiveData isLoading, MutableLiveData capacity, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new MutableLiveData() : isInSearchHome, (mask & 2) != 0 ? new MutableLiveData() : isEmpty, (mask & 4) != 0 ? new MutableLiveData() : fileTypeFilters, (mask & 8) != 0 ? new MutableLiveData() : spaceFiles, (mask & 16) != 0 ? new MutableLiveData() : selectedTags, (mask & 32) != 0 ? new MutableLiveData() : searchContentItems, (mask & 64) != 0 ? new MutableLiveData() : emptyHint, (mask & 128) != 0 ? new MutableLiveData() : isLoading, (mask & 256) != 0 ? new MutableLiveData() : capacity);
    }

    /**
     * Compares the nine holders pairwise with Intrinsics.areEqual. LiveData does not override
     * equals, so two controllers are equal only when they share the same holder instances, not
     * merely holders with equal values.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this != obj) {
            if (obj instanceof FileSearchUIController) {
                FileSearchUIController other = (FileSearchUIController) obj;
                if (Intrinsics.areEqual(this.isInSearchHome, other.isInSearchHome) && Intrinsics.areEqual(this.isEmpty, other.isEmpty) && Intrinsics.areEqual(this.fileTypeFilters, other.fileTypeFilters) && Intrinsics.areEqual(this.spaceFiles, other.spaceFiles) && Intrinsics.areEqual(this.selectedTags, other.selectedTags) && Intrinsics.areEqual(this.searchContentItems, other.searchContentItems) && Intrinsics.areEqual(this.emptyHint, other.emptyHint) && Intrinsics.areEqual(this.isLoading, other.isLoading) && Intrinsics.areEqual(this.capacity, other.capacity)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Folds the holder hashes in field order with multiplier 31: ((hash1*31 + hash2)*31 + …)*31 +
     * hash9. It uses the same nine fields as equals, so equal controllers hash alike.
     */
    @Override
    public int hashCode() {
        MutableLiveData<Boolean> isInSearchHome = this.isInSearchHome;
        int capacityHash = 0;
        int h1 = (isInSearchHome != null ? isInSearchHome.hashCode() : 0) * 31;
        MutableLiveData<Boolean> isEmpty = this.isEmpty;
        int h2 = (h1 + (isEmpty != null ? isEmpty.hashCode() : 0)) * 31;
        MutableLiveData<ArrayList<FileTypeFilter>> fileTypeFilters = this.fileTypeFilters;
        int h3 = (h2 + (fileTypeFilters != null ? fileTypeFilters.hashCode() : 0)) * 31;
        MutableLiveData<ArrayList<SpaceFile>> spaceFiles = this.spaceFiles;
        int h4 = (h3 + (spaceFiles != null ? spaceFiles.hashCode() : 0)) * 31;
        MutableLiveData<SparseArray<String>> selectedTags = this.selectedTags;
        int h5 = (h4 + (selectedTags != null ? selectedTags.hashCode() : 0)) * 31;
        MutableLiveData<ArrayList<SearchContentItem>> searchContentItems = this.searchContentItems;
        int h6 = (h5 + (searchContentItems != null ? searchContentItems.hashCode() : 0)) * 31;
        MutableLiveData<CharSequence> emptyHint = this.emptyHint;
        int h7 = (h6 + (emptyHint != null ? emptyHint.hashCode() : 0)) * 31;
        MutableLiveData<Boolean> isLoading = this.isLoading;
        int h8 = (h7 + (isLoading != null ? isLoading.hashCode() : 0)) * 31;
        MutableLiveData<String> capacity = this.capacity;
        if (capacity != null) {
            capacityHash = capacity.hashCode();
        }
        return h8 + capacityHash;
    }

    /**
     * Each holder is printed through its own toString, which shows the LiveData object rather than
     * its current value.
     */
    @Override
    @NotNull
    public String toString() {
        return "FileSearchUIController(isInSearchHome=" + this.isInSearchHome + ", isEmpty=" + this.isEmpty + ", fileTypeFilters=" + this.fileTypeFilters + ", spaceFiles=" + this.spaceFiles + ", selectedTags=" + this.selectedTags + ", searchContentItems=" + this.searchContentItems + ", emptyHint=" + this.emptyHint + ", isLoading=" + this.isLoading + ", capacity=" + this.capacity + ")";
    }
}
