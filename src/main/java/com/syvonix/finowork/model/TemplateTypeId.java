/*
 * Template categories with integer codes; ALL uses -1, while the individual categories run from 0
 * to 3.
 */
package com.syvonix.finowork.model;

public enum TemplateTypeId {
    ALL(-1),
    PRODUCT(0),
    ACTIVITY(1),
    FESTIVAL(2),
    OTHER(3);

    private final int value;

    private TemplateTypeId(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
