package com.syvonix.finochat.model.contact.profile;

import java.util.List;
import java.util.Map;

/** A user's profile in the organisation (GET fsc/users/{fcid}/profiles?myid=). */
public class ProfileResp {
    public String mobile;
    public String gender;
    public String hotline;
    public String email;
    public String employeeId;
    public String position;
    public Organization organization;
    /** Further profile fields, shown with their own keys as labels. */
    public Map<String, String> extras;
    /** The account still has its initial password. */
    public boolean initialPass;
    /** The user is allowed end-to-end encrypted rooms. */
    public boolean encryptFlag;
    /** The entries the user's profile page offers (web links, net disk, adviser space). */
    public List<ProfileMenu> menus;

    /** The departments the user belongs to, all of one organisation type. */
    public static class Organization {
        public String type;
        public List<Item> items;
    }

    public static class Item {
        public String id;
        public String name;
    }
}
