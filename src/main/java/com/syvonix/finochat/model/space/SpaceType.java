/*
 * Three kinds of space: private, public and room.
 */
package com.syvonix.finochat.model.space;

public enum SpaceType {
   Private,
   Public,
   Room;
}
