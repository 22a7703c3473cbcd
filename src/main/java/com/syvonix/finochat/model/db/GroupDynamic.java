package com.syvonix.finochat.model.db;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/** A custom contact group shown in the contact list (CustomContacts of the contacts response). */
@Entity
public class GroupDynamic {

    @Id(autoincrement = true)
    public Long id;

    public String name;

    public String type;

    public String icon;

    @Convert(converter = SubmenuConverter.class, columnType = String.class)
    public GroupDynamic.Submenu submenu;

    public GroupDynamic(Long id, String name, String type, String icon, GroupDynamic.Submenu submenu) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.icon = icon;
        this.submenu = submenu;
    }

    public GroupDynamic() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public GroupDynamic.Submenu getSubmenu() {
        return this.submenu;
    }

    public void setSubmenu(GroupDynamic.Submenu submenu) {
        this.submenu = submenu;
    }

    /** The link a group header offers next to its name. */
    public static class Submenu {
        public String name;
        public String url;
    }
}
