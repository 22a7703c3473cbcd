package com.syvonix.finocustomerserviceapi;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Staff profile holding an optional name, role list, employment time and departments, delivered
 * through ConsultService.subscribeStaffInfo callbacks. Getters expose every field except
 * employmentTime, which still takes part in equality, hashing and toString.
 */
public final class Staff {
    @Nullable
    private String name;
    @Nullable
    private List<String> roles;
    @Nullable
    private String employmentTime;
    @Nullable
    private String departments;

    @Nullable
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final List<String> getRoles() {
        return this.roles;
    }

    @Nullable
    public final String getDepartments() {
        return this.departments;
    }

    @NotNull
    public String toString() {
        return "Staff(name=" + this.name + ", roles=" + this.roles + ", employmentTime=" + this.employmentTime + ", departments=" + this.departments + ")";
    }

    /**
     * roles is hashed with the list's own hashCode, which depends on element order, so the same
     * roles in a different order usually hash differently. The other fields use the 31-multiplier
     * fold with null as 0.
     */
    public int hashCode() {
        String field = this.name;
        int fieldHash = (field != null ? field.hashCode() : 0) * 31;
        List<String> roleList = this.roles;
        int secondHash = roleList != null ? roleList.hashCode() : 0;
        int result = 31 * (fieldHash + secondHash);
        field = this.employmentTime;
        fieldHash = field != null ? field.hashCode() : 0;
        result = 31 * (result + fieldHash);
        field = this.departments;
        fieldHash = field != null ? field.hashCode() : 0;
        return result + fieldHash;
    }

    /**
     * roles is compared with list equality, so both order and every element must match, and two
     * null lists count as equal.
     */
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof Staff) {
                Staff that = (Staff)other;
                if (!Intrinsics.areEqual(this.name, that.name) || !Intrinsics.areEqual(this.roles, that.roles) || !Intrinsics.areEqual(this.employmentTime, that.employmentTime) || !Intrinsics.areEqual(this.departments, that.departments)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }
}
