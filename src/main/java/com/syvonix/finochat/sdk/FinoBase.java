/*
 * Treats every FinoBase instance as equal to any other, with one class-wide hash code.
 */
package com.syvonix.finochat.sdk;

public class FinoBase {

    @Override
    public boolean equals(Object object) {
        return object != null && object instanceof FinoBase;
    }

    @Override
    public int hashCode() {
        return FinoBase.class.hashCode();
    }
}
