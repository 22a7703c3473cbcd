/*
 * Converts a database-layer SpaceFile into the model-layer SpaceFile of the same name by copying
 * each field across. Four fields are required non-null: resourceID, type, isPublic and timestamp.
 * A null in any of them throws at its check before the model object is built. The other fields
 * pass through even when null.
 */
package com.syvonix.finochat.model.space;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class NetDiskKt {
   @NotNull
   public static final SpaceFile toSpaceFile(@NotNull com.syvonix.finochat.model.db.SpaceFile file) {
      Intrinsics.checkParameterIsNotNull(file, "$this$toSpaceFile");
      SpaceFile.Companion companion = SpaceFile.Companion;
      long index = file.getIndex();
      String resourceID = file.getResourceID();
      Intrinsics.checkExpressionValueIsNotNull(resourceID, "resourceID");
      String operator = file.getOperator();
      String type = file.getType();
      Intrinsics.checkExpressionValueIsNotNull(type, "type");
      String content = file.getContent();
      String owner = file.getOwner();
      String from = file.getFrom();
      Boolean isPublic = file.getIsPublic();
      // isPublic and timestamp are unboxed just below, so their null checks have to come first.
      Intrinsics.checkExpressionValueIsNotNull(isPublic, "isPublic");
      boolean isPublicValue = isPublic.booleanValue();
      Boolean traceable = file.getTraceable();
      Long timestamp = file.getTimestamp();
      Intrinsics.checkExpressionValueIsNotNull(timestamp, "timestamp");
      long timestampValue = timestamp.longValue();
      List<String> tags = file.getTags();
      SecurityWall securityWall = file.getSecurityWall();
      return new SpaceFile(index, "", resourceID, operator, type, content, owner, from, isPublicValue, traceable, timestampValue, tags, securityWall);
   }
}
