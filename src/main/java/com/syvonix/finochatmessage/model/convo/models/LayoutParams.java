/*
 * Empty base class for layout parameters, extended by AssistLayoutParams.
 */
package com.syvonix.finochatmessage.model.convo.models;

public class LayoutParams {
}
