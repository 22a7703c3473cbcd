/*
 * Empty class; it declares no fields, methods or constructors.
 */
package com.syvonix.finochatmessage.model.convo.service;

public class IConvoFactory {
}
