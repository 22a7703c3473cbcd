/*
 * Gson-mapped payload of a search response, holding one optional list per category: contacts,
 * messages, knowledge articles, applets, channels and tags. Any category the server omits stays
 * null, so each getter's result needs a null check before iterating.
 */
package com.syvonix.finochat.finosearch.rest.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class SearchData {

    @SerializedName("contactInfo")
    @Nullable
    private ArrayList<ContactInfo> contacts;

    @SerializedName("messageInfo")
    @Nullable
    private ArrayList<MessageInfo> messages;

    @SerializedName("knowledgeInfo")
    @Nullable
    private ArrayList<KnowledgeInfo> knowledge;

    /**
     * Applets use the AppletInfo2 shape, and the channels below use RoomInfo2.
     */
    @SerializedName("appletInfo")
    @Nullable
    private ArrayList<AppletInfo2> applets;

    @SerializedName("channelInfo")
    @Nullable
    private ArrayList<RoomInfo2> channels;

    /**
     * Tag hits reuse the ContactInfo shape but are read from the separate tagInfo key.
     */
    @SerializedName("tagInfo")
    @Nullable
    private ArrayList<ContactInfo> tags;

    @Nullable
    public final ArrayList<ContactInfo> getContacts() {
        return contacts;
    }

    @Nullable
    public final ArrayList<MessageInfo> getMessages() {
        return messages;
    }

    @Nullable
    public final ArrayList<KnowledgeInfo> getKnowledge() {
        return knowledge;
    }

    @Nullable
    public final ArrayList<AppletInfo2> getApplets() {
        return applets;
    }

    @Nullable
    public final ArrayList<RoomInfo2> getChannels() {
        return channels;
    }

    @Nullable
    public final ArrayList<ContactInfo> getTags() {
        return tags;
    }
}
