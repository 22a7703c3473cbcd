package com.syvonix.finochat.model.db;

import com.syvonix.finochat.util.CharacterParser;

/**
 * An organisation member as a list row, with the upper-case pinyin of the name used for sorting
 * and index letters ("#" leads names that do not start with a letter). The rank order needs no
 * letters and leaves pinyin unset.
 */
public class OrganizationUserWrapper {
    public OrganizationUser user;
    public String pinyin;

    public OrganizationUserWrapper(OrganizationUser user) {
        this(user, false);
    }

    public OrganizationUserWrapper(OrganizationUser user, boolean byRank) {
        this.user = user;
        if (!byRank) {
            String spelling = CharacterParser.getInstance().getSpelling(user.name != null ? user.name : "").toUpperCase();
            if (spelling.length() == 0 || spelling.charAt(0) < 'A' || spelling.charAt(0) > 'Z') {
                spelling = "#" + spelling;
            }
            this.pinyin = spelling;
        }
    }
}
