/*
 * Mutable row of a detail list; the constructor sets name, value and id, leaving type null.
 */
package com.syvonix.finochat.mine.model;

// 个人对象
public final class DetailItem {
    public String type;
    public String name;
    public String value;
    public String id;

    public DetailItem(String name, String value, String id) {
        this.name = name;
        this.value = value;
        this.id = id;
    }
}
