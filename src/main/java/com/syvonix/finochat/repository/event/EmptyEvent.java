/*
 * Marker bus event with no fields; subscribers can tell it apart only by its type.
 */
package com.syvonix.finochat.repository.event;

public final class EmptyEvent implements BusEvent {

}
