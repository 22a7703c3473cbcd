package com.syvonix.finochat.model.contact.branch;

import com.syvonix.finochat.model.db.Organization;
import com.syvonix.finochat.model.db.OrganizationUser;

import java.util.List;

/**
 * One level of the organisation tree (GET fsc/users/{fcid}/contacts/{type}[/{id}]): its
 * sub-branches and its members. Rows list the branches first, then the users.
 */
public class BranchesList {
    public List<Organization> branches;
    public List<OrganizationUser> users;

    /** Number of rows: branches plus users. */
    public int getCount() {
        return (branches != null ? branches.size() : 0) + (users != null ? users.size() : 0);
    }
}
