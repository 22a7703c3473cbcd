/*
 * Six named states for a jitsi call, from RINGING to DISCONNECTED, plus NONE.
 */
package com.syvonix.finovideochat.model;

public enum JitsiCallState
{
    RINGING,
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED,
    NONE
}
