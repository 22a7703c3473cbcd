/*
 * Mutable holder for one group shown in a contact list: its friends, dynamic group data, branches,
 * a click listener and a free-form object. groupType names the group kind with one of the string
 * constants below.
 */
package com.syvonix.finochat.model.contact;

import android.view.View;

import com.syvonix.finochat.model.contact.branch.BranchesList;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.db.GroupDynamic;
import com.syvonix.finochat.sdkcommon.R;

import java.util.List;

/**
 * Contact grouping wrapper
 */
public class ContactGroupWrapper {

    public static final String GROUP_DYNAMIC = "GroupDynamic";
    public static final String GROUP_FIX = "GroupFix";
    public static final String GROUP_INJECT = "GroupInject";
    public static final String GROUP_EXT_CONTACT = "GroupExtContact";
    public static final String GROUP_CREATE_BY_TAGS = "GroupCreateByTags";
    public static final String GROUP_CONTACT = "GroupContact";
    public static final String GROUP_NEW_FRIEND_DEF = "GROUP_NEW_FRIEND_DEF";
    public static final String GROUP_NEW_FRIEND_TRUE = "GROUP_NEW_FRIEND_TRUE";

    public List<Friend> contacts;
    public GroupDynamic groupDynamic;
    public BranchesList items;
    public View.OnClickListener listener;
    public Object object;

    /**
     * Defaults are GROUP_DYNAMIC as the kind, -1 for actionId and the default avatar drawable for
     * resId, until a caller overwrites them.
     */
    public String groupType = GROUP_DYNAMIC;
    public long actionId = -1;
    public int resId = R.drawable.def_avatar;
}
