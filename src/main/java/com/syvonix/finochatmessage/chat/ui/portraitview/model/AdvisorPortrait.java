/*
 * Immutable advisor portrait. It hands type 2, the id and the name to Portrait and keeps its own
 * copies of the id and name next to three optional strings. Equality, hashing and the text form
 * all use the same five fields. customerCode has no getter, so it is read only by equals, hashCode
 * and toString.
 */
package com.syvonix.finochatmessage.chat.ui.portraitview.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdvisorPortrait extends Portrait {

    @NotNull
    private final String userId;

    @NotNull
    private final String userName;

    @Nullable
    private final String businessDepartment;

    @Nullable
    private final String practiceNumber;

    @Nullable
    private final String customerCode;

    public AdvisorPortrait(@NotNull String userId, @NotNull String userName, @Nullable String businessDepartment, @Nullable String practiceNumber, @Nullable String customerCode) {
        // Type 2 tags this portrait as an advisor. The base class keeps the same id and name that
        // the overrides below return.
        super(2, userId, userName);
        this.userId = userId;
        this.userName = userName;
        this.businessDepartment = businessDepartment;
        this.practiceNumber = practiceNumber;
        this.customerCode = customerCode;
    }

    @NotNull
    @Override
    public String getUserId() {
        return userId;
    }

    @NotNull
    @Override
    public String getUserName() {
        return userName;
    }

    @Nullable
    public final String getBusinessDepartment() {
        return businessDepartment;
    }

    @Nullable
    public final String getPracticeNumber() {
        return practiceNumber;
    }

    /**
     * The base type field is not compared, because every AdvisorPortrait carries 2.
     * Intrinsics.areEqual treats two nulls as equal and never calls equals on a null.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof AdvisorPortrait)) return false;

        AdvisorPortrait that = (AdvisorPortrait) other;

        if (!Intrinsics.areEqual(getUserId(), that.getUserId())) return false;
        if (!Intrinsics.areEqual(getUserName(), that.getUserName())) return false;
        if (!Intrinsics.areEqual(businessDepartment, that.businessDepartment)) return false;
        if (!Intrinsics.areEqual(practiceNumber, that.practiceNumber)) return false;
        if (!Intrinsics.areEqual(customerCode, that.customerCode)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The fields are folded with multiplier 31 and each null adds 0. If all three optional
        // fields are null, the result is 31^3 × (31·hash(userId) + hash(userName)). The fields
        // match those in equals, so equal portraits hash alike.
        int result = getUserId() != null ? getUserId().hashCode() : 0;
        result = 31 * result + (getUserName() != null ? getUserName().hashCode() : 0);
        result = 31 * result + (businessDepartment != null ? businessDepartment.hashCode() : 0);
        result = 31 * result + (practiceNumber != null ? practiceNumber.hashCode() : 0);
        result = 31 * result + (customerCode != null ? customerCode.hashCode() : 0);
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "AdvisorPortrait(userId=" + getUserId() + ", userName=" + getUserName() + ", businessDepartment=" + businessDepartment + ", practiceNumber=" + practiceNumber + ", customerCode=" + customerCode + ")";
    }
}
