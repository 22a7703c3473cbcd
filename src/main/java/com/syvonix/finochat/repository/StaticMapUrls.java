/*
 * Builds static map image URLs. buildMarkerParam formats one marker as
 * size,color,label:longitude,latitude, and buildUrl appends key, zoom, size, scale and markers as
 * query parameters to the fixed base URL. The overloads that take a mask fill in defaults for the
 * chosen parameters before calling the full versions.
 */
package com.syvonix.finochat.repository;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.TuplesKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.jetbrains.annotations.NotNull;

public final class StaticMapUrls {
   @NotNull
   private static final String apiKey = "YOUR_AMAP_KEY";
   @NotNull
   private static final String baseUrl = "http://restapi.amap.com/v3/staticmap";

   @NotNull
   public static final String buildUrl(double latitude, double longitude, int zoom, int width, int height, int scale, @NotNull String markers) {
      // mapOf keeps insertion order, so parameters appear as key, zoom, size, scale, markers, and
      // size is written as width*height, e.g. 400*400.
      Map params = MapsKt.mapOf(TuplesKt.to("key", apiKey), TuplesKt.to("zoom", Integer.valueOf(zoom)), TuplesKt.to("size", width + "*" + height), TuplesKt.to("scale", Integer.valueOf(scale)), TuplesKt.to("markers", markers));
      StringBuilder url = new StringBuilder();
      url.append(baseUrl);
      Collection parts = (Collection)(new ArrayList(params.size()));
      Iterator iterator = params.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry entry = (Entry)iterator.next();
         StringBuilder part = new StringBuilder();
         part.append((String)entry.getKey());
         part.append('=');
         part.append(entry.getValue());
         parts.add(part.toString());
      }

      // Joins with & after a leading ? and no entry limit; with all defaults, latitude 31.2 and
      // longitude 121.5 give ?key=…&zoom=16&size=400*400&scale=1&markers=mid,0x057cff,:121.5,31.2.
      url.append(CollectionsKt.joinToString((Iterable)((List)parts), (CharSequence)"&", (CharSequence)"?", (CharSequence)"", -1, (CharSequence)"...", null));
      return url.toString();
   }

   // Applies the default values for the parameters whose bits are set in mask
   public static String buildUrl(double latitude, double longitude, int zoom, int width, int height, int scale, String markers, int mask, Object marker) {
      // Bit 2^i stands for the i-th parameter counting from zero, so 4 is zoom and 64 is markers;
      // latitude and longitude (1 and 2) have no default here.
      if((mask & 4) != 0) {
         zoom = 16;
      }

      if((mask & 8) != 0) {
         width = 400;
      }

      if((mask & 16) != 0) {
         height = 400;
      }

      if((mask & 32) != 0) {
         scale = 1;
      }

      if((mask & 64) != 0) {
         // Mask 28 is 4+8+16, so the marker gets the default label, size and color; latitude 31.2
         // and longitude 121.5 give mid,0x057cff,:121.5,31.2.
         markers = buildMarkerParam(latitude, longitude, (String)null, (String)null, (String)null, 28, (Object)null);
      }

      return buildUrl(latitude, longitude, zoom, width, height, scale, markers);
   }

   @NotNull
   public static final String buildMarkerParam(double latitude, double longitude, @NotNull String label, @NotNull String size, @NotNull String color) {
      StringBuilder marker = new StringBuilder();
      marker.append(size);
      marker.append(',');
      marker.append(color);
      marker.append(',');
      marker.append(label);
      marker.append(':');
      // Longitude is written before latitude, each in its Double.toString form.
      marker.append(longitude);
      marker.append(',');
      marker.append(latitude);
      return marker.toString();
   }

   // Applies the default values for the parameters whose bits are set in mask
   public static String buildMarkerParam(double latitude, double longitude, String label, String size, String color, int mask, Object marker) {
      if((mask & 4) != 0) {
         label = "";
      }

      if((mask & 8) != 0) {
         size = "mid";
      }

      if((mask & 16) != 0) {
         color = "0x057cff";
      }

      return buildMarkerParam(latitude, longitude, label, size, color);
   }
}
