package com.syvonix.finochat.model.space;

import d.g.b.l;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Converts the database row to the space-model SpaceFile; resourceID, type, isPublic and timestamp
 * must be non-null or the null checks throw.
 */
public final class NetDiskKt {
   @NotNull
   public static final SpaceFile toSpaceFile(@NotNull com.syvonix.finochat.model.db.SpaceFile $this$toSpaceFile) {
      l.b($this$toSpaceFile, "$this$toSpaceFile");
      SpaceFile.Companion companion = SpaceFile.Companion;
      long index = $this$toSpaceFile.getIndex();
      String resourceID = $this$toSpaceFile.getResourceID();
      l.a(resourceID, "resourceID");
      String operator = $this$toSpaceFile.getOperator();
      String type = $this$toSpaceFile.getType();
      l.a(type, "type");
      String content = $this$toSpaceFile.getContent();
      String owner = $this$toSpaceFile.getOwner();
      String from = $this$toSpaceFile.getFrom();
      // Unboxed below, so a row with no isPublic value fails here rather than defaulting to false.
      Boolean isPublic = $this$toSpaceFile.getIsPublic();
      l.a(isPublic, "isPublic");
      boolean isPublicValue = isPublic.booleanValue();
      // Passed through boxed, so a null traceable survives the conversion unlike isPublic.
      Boolean traceable = $this$toSpaceFile.getTraceable();
      Long timestamp = $this$toSpaceFile.getTimestamp();
      l.a(timestamp, "timestamp");
      long timestampValue = timestamp.longValue();
      List<String> tags = $this$toSpaceFile.getTags();
      SecurityWall securityWall = $this$toSpaceFile.getSecurityWall();
      // The second constructor argument is always the empty string here; no value from the row
      // fills it.
      return new SpaceFile(index, "", resourceID, operator, type, content, owner, from, isPublicValue, traceable, timestampValue, tags, securityWall);
   }
}
