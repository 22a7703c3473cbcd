/*
 * Plain data for one labeled detail row: label, shown value, and a parameter and type used when
 * the row opens a screen; type is never set by the constructor.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.holder;

public final class DetailItem {
   public String name;
   public String value;
   public String param;
   public String type;

   public DetailItem(String name, String value, String param) {
      this.name = name;
      this.value = value;
      this.param = param;
   }
}
