/*
 * Two account kinds, each holding a string value that matches its constant name and is read back
 * through getValue.
 */
package com.syvonix.finochat.services;

import org.jetbrains.annotations.NotNull;

public enum AccountType {
   STAFF("STAFF"),
   RETAIL("RETAIL");

   @NotNull
   private final String value;

   private AccountType(String value) {
      this.value = value;
   }

   @NotNull
   public final String getValue() {
      return this.value;
   }
}
