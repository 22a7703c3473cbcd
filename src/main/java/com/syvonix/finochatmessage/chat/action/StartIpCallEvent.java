/*
 * Immutable value stating whether an IP call to start is a video call. Its equality, hash and text
 * all depend on that one flag.
 */
package com.syvonix.finochatmessage.chat.action;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StartIpCallEvent {

  private final boolean videoCall;

  public StartIpCallEvent(boolean videoCall) {
    this.videoCall = videoCall;
  }

  public final boolean isVideoCall() {
      return this.videoCall;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this != o) {
      return o instanceof StartIpCallEvent && this.videoCall == ((StartIpCallEvent)o).videoCall;
    } else {
      return true;
    }
  }

  @Override
  public int hashCode() {
    // Yields 1 for a video call and 0 otherwise, so equal events share a hash.
    int hash = this.videoCall ? 1 : 0;
    if (hash != 0) {
      hash = 1;
    }

    return hash;
  }

  @Override
  @NotNull
  public String toString() {
    boolean value = this.videoCall;
    return "StartIpCallEvent(isVideoCall=" + value + ")";
  }
}
