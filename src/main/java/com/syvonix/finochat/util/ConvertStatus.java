package com.syvonix.finochat.util;

/** Progress of turning a voice message into text. */
public enum ConvertStatus {
    NONE,
    CONVERTING,
    SUCCESS,
    FAILURE
}
