/*
 * Holds app-wide user settings as one static instance whose getters and setters read and write
 * through one DraftPreference per setting. Each DraftPreference is built with a context from the
 * session manager, a key, a default value, and either "pref_persist" or null as its last argument.
 * The static initializer fills the property array first, then creates INSTANCE, then builds the
 * preferences, so the first use of the class needs ServiceLocator's session manager to be
 * reachable. Each accessor hands its delegate its own entry from that array, and each getter casts
 * the returned object back to the declared type.
 */
package com.syvonix.finochat.repository;

import com.syvonix.finochat.services.ServiceLocator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.reflect.KProperty;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class AppSettings {
   /**
    * Property handles indexed 0 to 9 in the order isShowNotification, fontStyle, recentEmotions,
    * loginTimestamp, currentTheme, currentThemeKey, watermarkName, watermarkDepartment, online,
    * isHandsetMode; the indexes written into the accessors depend on this order, so adding an
    * entry anywhere but the end shifts them.
    */
   static final KProperty[] $$delegatedProperties;
   public static final AppSettings INSTANCE;
   @NotNull
   private static final DraftPreference currentTheme$delegate;
   @NotNull
   private static final DraftPreference currentThemeKey$delegate;
   @NotNull
   private static final DraftPreference fontStyle$delegate;
   private static final DraftPreference handsetMode$delegate;
   private static final DraftPreference isShowNotification$delegate;
   private static final DraftPreference loginTimestamp$delegate;
   @NotNull
   private static final DraftPreference online$delegate;
   @NotNull
   private static final DraftPreference recentEmotions$delegate;
   @NotNull
   private static final DraftPreference watermarkDepartment$delegate;
   @NotNull
   private static final DraftPreference watermarkName$delegate;

   static {
      KProperty[] properties = new KProperty[]{(KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "isShowNotification", "isShowNotification()Z")), (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "fontStyle", "getFontStyle()I")), (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "recentEmotions", "getRecentEmotions()Ljava/util/List;")), (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "loginTimestamp", "getLoginTimestamp()J")), (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "currentTheme", "getCurrentTheme()I")), (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "currentThemeKey", "getCurrentThemeKey()Ljava/lang/String;")), (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "watermarkName", "getWatermarkName()Ljava/lang/String;")), (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "watermarkDepartment", "getWatermarkDepartment()Ljava/lang/String;")), (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "online", "getOnline()Z")), (KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppSettings.class), "isHandsetMode", "isHandsetMode()Z"))};
      $$delegatedProperties = properties;
      // INSTANCE is assigned before any delegate is built, and it is the receiver every accessor
      // passes alongside its property handle.
      AppSettings instance = new AppSettings();
      INSTANCE = instance;
      // Defaults: notifications true, font style 1, empty emotion list, timestamp 0L, theme 0,
      // empty theme key and watermark strings, online true, handset mode false; only fontStyle,
      // recentEmotions, currentTheme and currentThemeKey are given "pref_persist".
      isShowNotification$delegate = new DraftPreference<>(ServiceLocator.getInstance().getSessionManager().getApplicationContext(), "isShowNotification", true, null);
      fontStyle$delegate = new DraftPreference<>(ServiceLocator.getInstance().getSessionManager().getApplicationContext(), "fontStyle", 1, "pref_persist");
      recentEmotions$delegate = new DraftPreference<>(ServiceLocator.getInstance().getSessionManager().getApplicationContext(), "recentEmotions", CollectionsKt.emptyList(), "pref_persist");
      loginTimestamp$delegate = new DraftPreference<>(ServiceLocator.getInstance().getSessionManager().getApplicationContext(), "loginTimestamp", 0L, null);
      currentTheme$delegate = new DraftPreference<>(ServiceLocator.getInstance().getSessionManager().getApplicationContext(), "currentTheme", 0, "pref_persist");
      currentThemeKey$delegate = new DraftPreference<>(ServiceLocator.getInstance().getSessionManager().getApplicationContext(), "currentThemeKey", "", "pref_persist");
      watermarkName$delegate = new DraftPreference<>(ServiceLocator.getInstance().getSessionManager().getApplicationContext(), "watermarkName", "", null);
      watermarkDepartment$delegate = new DraftPreference<>(ServiceLocator.getInstance().getSessionManager().getApplicationContext(), "watermarkDepartment", "", null);
      // Unlike the others, this delegate takes the session manager's getContext() rather than
      // getApplicationContext().
      online$delegate = new DraftPreference<>(ServiceLocator.getInstance().getSessionManager().getContext(), "online", true, null);
      // The key "isHandsetMode" matches the property name at index 9, while the field and
      // accessors are called handsetMode.
      handsetMode$delegate = new DraftPreference<>(ServiceLocator.getInstance().getSessionManager().getApplicationContext(), "isHandsetMode", false, null);
   }

   /**
    * Private, so INSTANCE is the only object and callers reach every setting through it.
    */
   private AppSettings() {
   }

   public final int getFontStyle() {
      // Uses index 1 and unboxes through Number, so any numeric value the delegate returns becomes
      // an int.
      return ((Number)fontStyle$delegate.getValue(this, $$delegatedProperties[1])).intValue();
   }

   @NotNull
   public final String getCurrentThemeKey() {
      return (String)currentThemeKey$delegate.getValue(this, $$delegatedProperties[5]);
   }

   public final boolean getHandsetMode() {
      return ((Boolean)handsetMode$delegate.getValue(this, $$delegatedProperties[9])).booleanValue();
   }

   public final long getLoginTimestamp() {
      return ((Number)loginTimestamp$delegate.getValue(this, $$delegatedProperties[3])).longValue();
   }

   @NotNull
   public final List<String> getRecentEmotions() {
      // The default is the empty list from CollectionsKt.emptyList().
      return (List)recentEmotions$delegate.getValue(this, $$delegatedProperties[2]);
   }

   @NotNull
   public final String getWatermarkDepartment() {
      return (String)watermarkDepartment$delegate.getValue(this, $$delegatedProperties[7]);
   }

   @NotNull
   public final String getWatermarkName() {
      return (String)watermarkName$delegate.getValue(this, $$delegatedProperties[6]);
   }

   public final boolean isShowNotification() {
      return ((Boolean)isShowNotification$delegate.getValue(this, $$delegatedProperties[0])).booleanValue();
   }

   public final void setFontStyle(int fontStyle) {
      // Boxes the int and writes under index 1, the same handle getFontStyle reads with.
      fontStyle$delegate.setValue(this, $$delegatedProperties[1], Integer.valueOf(fontStyle));
   }

   public final void setCurrentThemeKey(@NotNull String themeKey) {
      currentThemeKey$delegate.setValue(this, $$delegatedProperties[5], themeKey);
   }

   public final void setHandsetMode(boolean handsetMode) {
      handsetMode$delegate.setValue(this, $$delegatedProperties[9], Boolean.valueOf(handsetMode));
   }

   public final void setLoginTimestamp(long timestamp) {
      loginTimestamp$delegate.setValue(this, $$delegatedProperties[3], Long.valueOf(timestamp));
   }

   public final void setRecentEmotions(@NotNull List<String> emotions) {
      recentEmotions$delegate.setValue(this, $$delegatedProperties[2], emotions);
   }

   public final void setShowNotification(boolean showNotification) {
      // The setter drops the is prefix that the getter and the key keep; both sides use index 0.
      isShowNotification$delegate.setValue(this, $$delegatedProperties[0], Boolean.valueOf(showNotification));
   }

   public final void setWatermarkDepartment(@NotNull String department) {
      watermarkDepartment$delegate.setValue(this, $$delegatedProperties[7], department);
   }

   /**
    * Watermark name and department are separate keys at indexes 6 and 7, each defaulting to an
    * empty string.
    */
   public final void setWatermarkName(@NotNull String name) {
      watermarkName$delegate.setValue(this, $$delegatedProperties[6], name);
   }
}
