package com.syvonix.finochat.netdisk.search.model;

import android.arch.lifecycle.m;
import android.util.SparseArray;

import com.syvonix.finochat.model.space.SpaceFile;

import d.g.b.g;
import d.g.b.l;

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
    private final m<Boolean> isInSearchHome;
    @NotNull
    private final m<Boolean> isEmpty;
    @NotNull
    private final m<ArrayList<FileTypeFilter>> fileTypeFilters;
    @NotNull
    private final m<ArrayList<SpaceFile>> spaceFiles;
    @NotNull
    private m<SparseArray<String>> selectedTags;
    @NotNull
    private final m<ArrayList<SearchContentItem>> searchContentItems;
    @NotNull
    private final m<CharSequence> emptyHint;
    @NotNull
    private final m<Boolean> isLoading;
    @NotNull
    private final m<String> capacity;

    public FileSearchUIController() {
        // 511 sets all nine low mask bits, so every field gets a fresh holder from the defaulting
        // constructor below.
        this(null, null, null, null, null, null, null, null, null, 511, null);
    }

    @NotNull
    public final m<Boolean> getIsInSearchHome() {
        return this.isInSearchHome;
    }

    @NotNull
    public final m<Boolean> isEmpty() {
        return this.isEmpty;
    }

    @NotNull
    public final m<ArrayList<FileTypeFilter>> getFileTypeFilters() {
        return this.fileTypeFilters;
    }

    @NotNull
    public final m<ArrayList<SpaceFile>> getSpaceFiles() {
        return this.spaceFiles;
    }

    @NotNull
    public final m<SparseArray<String>> getSelectedTags() {
        return this.selectedTags;
    }

    @NotNull
    public final m<ArrayList<SearchContentItem>> getSearchContentItems() {
        return this.searchContentItems;
    }

    @NotNull
    public final m<CharSequence> getEmptyHint() {
        return this.emptyHint;
    }

    @NotNull
    public final m<Boolean> isLoading() {
        return this.isLoading;
    }

    @NotNull
    public final m<String> getCapacity() {
        return this.capacity;
    }

    /**
     * Every holder is seeded here with a non-null starting value, so observers never see null at
     * first: search home shown, not empty, empty lists and tag set, blank hint and capacity, not
     * loading.
     */
    public FileSearchUIController(@NotNull m<Boolean> isInSearchHome, @NotNull m<Boolean> isEmpty, @NotNull m<ArrayList<FileTypeFilter>> fileTypeFilters, @NotNull m<ArrayList<SpaceFile>> spaceFiles, @NotNull m<SparseArray<String>> selectedTags, @NotNull m<ArrayList<SearchContentItem>> searchContentItems, @NotNull m<CharSequence> emptyHint, @NotNull m<Boolean> isLoading, @NotNull m<String> capacity) {
        l.b(isInSearchHome, "isInSearchHome");
        l.b(isEmpty, "isEmpty");
        l.b(fileTypeFilters, "fileTypeFilters");
        l.b(spaceFiles, "spaceFiles");
        l.b(selectedTags, "selectedTags");
        l.b(searchContentItems, "searchContentItems");
        l.b(emptyHint, "emptyHint");
        l.b(isLoading, "isLoading");
        l.b(capacity, "capacity");
        this.isInSearchHome = isInSearchHome;
        this.isEmpty = isEmpty;
        this.fileTypeFilters = fileTypeFilters;
        this.spaceFiles = spaceFiles;
        this.selectedTags = selectedTags;
        this.searchContentItems = searchContentItems;
        this.emptyHint = emptyHint;
        this.isLoading = isLoading;
        this.capacity = capacity;
        this.isInSearchHome.b(Boolean.valueOf(true));
        this.isEmpty.b(Boolean.valueOf(false));
        this.fileTypeFilters.b(new ArrayList());
        this.spaceFiles.b(new ArrayList());
        // The SparseArray is keyed by int, so selected tags are stored by position or id rather
        // than by their text.
        this.selectedTags.b(new SparseArray());
        this.searchContentItems.b(new ArrayList());
        this.emptyHint.b("");
        this.isLoading.b(Boolean.valueOf(false));
        this.capacity.b("");
    }

    /**
     * Bit n of mask replaces argument n with a new holder, e.g. mask 5 (bits 1 and 4) replaces
     * only isInSearchHome and fileTypeFilters; marker is never read.
     */
    public FileSearchUIController(m isInSearchHome, m isEmpty, m fileTypeFilters, m spaceFiles, m selectedTags, m searchContentItems, m emptyHint, m isLoading, m capacity, int mask, g marker) {
        this((mask & 1) != 0 ? new m() : isInSearchHome, (mask & 2) != 0 ? new m() : isEmpty, (mask & 4) != 0 ? new m() : fileTypeFilters, (mask & 8) != 0 ? new m() : spaceFiles, (mask & 16) != 0 ? new m() : selectedTags, (mask & 32) != 0 ? new m() : searchContentItems, (mask & 64) != 0 ? new m() : emptyHint, (mask & 128) != 0 ? new m() : isLoading, (mask & 256) != 0 ? new m() : capacity);
    }

    /**
     * Equality compares the holder objects, so two controllers are equal only when they share the
     * same holders, not when the values inside match.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this != obj) {
            if (obj instanceof FileSearchUIController) {
                FileSearchUIController other = (FileSearchUIController) obj;
                if (l.a(this.isInSearchHome, other.isInSearchHome) && l.a(this.isEmpty, other.isEmpty) && l.a(this.fileTypeFilters, other.fileTypeFilters) && l.a(this.spaceFiles, other.spaceFiles) && l.a(this.selectedTags, other.selectedTags) && l.a(this.searchContentItems, other.searchContentItems) && l.a(this.emptyHint, other.emptyHint) && l.a(this.isLoading, other.isLoading) && l.a(this.capacity, other.capacity)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination over the nine holders in declaration order; the null
        // checks never trigger after the constructor's checks.
        m<Boolean> isInSearchHome = this.isInSearchHome;
        int capacityHash = 0;
        int h1 = (isInSearchHome != null ? isInSearchHome.hashCode() : 0) * 31;
        m<Boolean> isEmpty = this.isEmpty;
        int h2 = (h1 + (isEmpty != null ? isEmpty.hashCode() : 0)) * 31;
        m<ArrayList<FileTypeFilter>> fileTypeFilters = this.fileTypeFilters;
        int h3 = (h2 + (fileTypeFilters != null ? fileTypeFilters.hashCode() : 0)) * 31;
        m<ArrayList<SpaceFile>> spaceFiles = this.spaceFiles;
        int h4 = (h3 + (spaceFiles != null ? spaceFiles.hashCode() : 0)) * 31;
        m<SparseArray<String>> selectedTags = this.selectedTags;
        int h5 = (h4 + (selectedTags != null ? selectedTags.hashCode() : 0)) * 31;
        m<ArrayList<SearchContentItem>> searchContentItems = this.searchContentItems;
        int h6 = (h5 + (searchContentItems != null ? searchContentItems.hashCode() : 0)) * 31;
        m<CharSequence> emptyHint = this.emptyHint;
        int h7 = (h6 + (emptyHint != null ? emptyHint.hashCode() : 0)) * 31;
        m<Boolean> isLoading = this.isLoading;
        int h8 = (h7 + (isLoading != null ? isLoading.hashCode() : 0)) * 31;
        m<String> capacity = this.capacity;
        if (capacity != null) {
            capacityHash = capacity.hashCode();
        }
        return h8 + capacityHash;
    }

    @Override
    @NotNull
    public String toString() {
        // This prints the holder objects, not the values they currently hold.
        return "FileSearchUIController(isInSearchHome=" + this.isInSearchHome + ", isEmpty=" + this.isEmpty + ", fileTypeFilters=" + this.fileTypeFilters + ", spaceFiles=" + this.spaceFiles + ", selectedTags=" + this.selectedTags + ", searchContentItems=" + this.searchContentItems + ", emptyHint=" + this.emptyHint + ", isLoading=" + this.isLoading + ", capacity=" + this.capacity + ")";
    }
}
