package com.syvonix.finochat.model.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/** A branch of the organisation tree: opened as a page ("window"/"fold") or as a web link ("href"). */
@Entity
public class Organization {

    @Id
    public String id;

    public String type;

    public String name;

    public String icon;

    public String onclick;

    public String url;

    /** Sort order among sibling branches; a higher rank sorts first. */
    public int rank;

    public Organization(String id, String type, String name, String icon, String onclick, String url) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.onclick = onclick;
        this.url = url;
    }

    public Organization() {
    }

    public int getRank() {
        return this.rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getOnclick() {
        return this.onclick;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
