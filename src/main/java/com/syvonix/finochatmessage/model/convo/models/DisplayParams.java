/*
 * Empty display parameters type, held by LayoutDisplay as its params.
 */
package com.syvonix.finochatmessage.model.convo.models;

public class DisplayParams {
}
