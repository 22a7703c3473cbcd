/*
 * Empty final class with no members, state or behaviour.
 */
package com.syvonix.finochatmessage.chat.action;

public final class NoOpAction {}
