/*
 * Empty marker interface that declares no members and has no behavior.
 */
package com.syvonix.finochat.finocontactsapi;

public interface ContactsApiMarker {

}
