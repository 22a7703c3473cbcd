/*
 * Keeps the extension menu items and selection listeners registered for three screens (room, mine
 * and contacts), plus an ordered list of contacts group names, and returns them through the
 * interface getters. Until a screen is registered, its item list is empty and its listener is
 * null. Each register call replaces both the list and the listener for its screen.
 */
package com.syvonix.finchat;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.sdk.IPluginManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ARouter resolves this path to this class, so callers can find the manager by route.
 */
@Route(path = "/finchat/pluginManager")
public final class PluginManagerImpl implements IPluginManager {

    // Contacts group names in display order, at most 4 entries
    private final ArrayList<String> groupOrder;
    /**
     * Stores the caller's list reference as given, so later changes to that list show through the
     * getters.
     */
    private List<? extends MenuItem> roomMenuItems;
    private List<? extends MenuItem> mineMenuItems;
    private List<? extends MenuItem> contactsMenuItems;
    /**
     * Listeners stay null until their screen is registered, which is why the matching getters are
     * nullable.
     */
    private MenuSelectListener roomMenuSelectListener;
    private MenuSelectListener mineMenuSelectListener;
    private MenuSelectListener contactsMenuSelectListener;

    public PluginManagerImpl() {
        // Initial capacity 4 matches the cap enforced in setContactsGroupOrder.
        this.groupOrder = new ArrayList(4);
        this.roomMenuItems = CollectionsKt.emptyList();
        this.mineMenuItems = CollectionsKt.emptyList();
        this.contactsMenuItems = CollectionsKt.emptyList();
    }

    @NotNull
    public ArrayList<String> getGroupOrder() {
        // Returns the internal list itself, so a caller's edits change the stored order directly.
        return this.groupOrder;
    }

    @Override
    public void init(@Nullable Context context) {
    }

    @Override
    public void clearMineExtMenu() {
        // Puts the mine screen back in its constructor state; room and contacts have no matching
        // clear.
        this.mineMenuItems = CollectionsKt.emptyList();
        this.mineMenuSelectListener = null;
    }

    @Override
    public List getContactsGroupOrder() {
        return this.getGroupOrder();
    }

    @Override
    @NotNull
    public List<MenuItem> getMenuContactsItems() {
        // The unchecked cast only widens the wildcard list type to the return type; it does not
        // copy.
        return (List) this.contactsMenuItems;
    }

    @Override
    @Nullable
    public MenuSelectListener getMenuContactsSelectListener() {
        return this.contactsMenuSelectListener;
    }

    @Override
    @NotNull
    public List<MenuItem> getMenuItems() {
        return (List) this.roomMenuItems;
    }

    @Override
    @NotNull
    public List<MenuItem> getMenuMineItems() {
        return (List) this.mineMenuItems;
    }

    @Override
    @Nullable
    public MenuSelectListener getMenuMineSelectListener() {
        return this.mineMenuSelectListener;
    }

    @Override
    @Nullable
    public MenuSelectListener getMenuSelectListener() {
        return this.roomMenuSelectListener;
    }

    @Override
    public void registerContactsExtMenu(@NotNull List<? extends MenuItem> menuItems, @NotNull MenuSelectListener listener) {
        // Both checks throw before any field is assigned, so a null argument leaves the previous
        // registration intact.
        Intrinsics.checkParameterIsNotNull(menuItems, "menuItems");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.contactsMenuItems = menuItems;
        this.contactsMenuSelectListener = listener;
    }

    @Override
    public void registerMineExtMenu(@NotNull List<? extends MenuItem> menuItems, @NotNull MenuSelectListener listener) {
        Intrinsics.checkParameterIsNotNull(menuItems, "menuItems");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.mineMenuItems = menuItems;
        this.mineMenuSelectListener = listener;
    }

    @Override
    public void registerRoomExtMenu(@NotNull List<? extends MenuItem> menuItems, @NotNull MenuSelectListener listener) {
        Intrinsics.checkParameterIsNotNull(menuItems, "menuItems");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.roomMenuItems = menuItems;
        this.roomMenuSelectListener = listener;
    }

    @Override
    public void setContactsGroupOrder(@NotNull String groupName) {
        Intrinsics.checkParameterIsNotNull(groupName, "groupName");
        // Appends only new names while fewer than 4 are stored. For example, with [A, B], adding A
        // changes nothing and adding C gives [A, B, C]. Once 4 names are held, further names are
        // ignored without error.
        if (this.groupOrder.size() != 4 && !this.groupOrder.contains(groupName)) {
            this.groupOrder.add(groupName);
        }
    }
}
