package com.syvonix.finochat.model.space;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Converts the database row to the space-model SpaceFile; resourceID, type, isPublic and timestamp
 * must be non-null or the null checks throw.
 */
public final class NetDiskKt {
   @NotNull
   public static final SpaceFile toSpaceFile(@NotNull com.syvonix.finochat.model.db.SpaceFile $this$toSpaceFile) {
      Intrinsics.checkParameterIsNotNull($this$toSpaceFile, "$this$toSpaceFile");
      SpaceFile.Companion companion = SpaceFile.Companion;
      long index = $this$toSpaceFile.getIndex();
      String resourceID = $this$toSpaceFile.getResourceID();
      Intrinsics.checkExpressionValueIsNotNull(resourceID, "resourceID");
      String operator = $this$toSpaceFile.getOperator();
      String type = $this$toSpaceFile.getType();
      Intrinsics.checkExpressionValueIsNotNull(type, "type");
      String content = $this$toSpaceFile.getContent();
      String owner = $this$toSpaceFile.getOwner();
      String from = $this$toSpaceFile.getFrom();
      // Unboxed below, so a row with no isPublic value fails here rather than defaulting to false.
      Boolean isPublic = $this$toSpaceFile.getIsPublic();
      Intrinsics.checkExpressionValueIsNotNull(isPublic, "isPublic");
      boolean isPublicValue = isPublic.booleanValue();
      // Passed through boxed, so a null traceable survives the conversion unlike isPublic.
      Boolean traceable = $this$toSpaceFile.getTraceable();
      Long timestamp = $this$toSpaceFile.getTimestamp();
      Intrinsics.checkExpressionValueIsNotNull(timestamp, "timestamp");
      long timestampValue = timestamp.longValue();
      List<String> tags = $this$toSpaceFile.getTags();
      SecurityWall securityWall = $this$toSpaceFile.getSecurityWall();
      // The second constructor argument is always the empty string here; no value from the row
      // fills it.
      return new SpaceFile(index, "", resourceID, operator, type, content, owner, from, isPublicValue, traceable, timestampValue, tags, securityWall);
   }
}
