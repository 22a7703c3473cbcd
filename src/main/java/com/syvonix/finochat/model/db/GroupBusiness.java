package com.syvonix.finochat.model.db;

import java.util.List;

/**
 * Body of GET platform/users/{fcid}/contacts: the user's contacts, external contacts and custom
 * contact groups, as they are stored in their tables.
 */
public class GroupBusiness {
    public List<Friend> RCSContacts;
    public List<ExternalUser> ExternalContacts;
    public List<GroupDynamic> CustomContacts;
}
