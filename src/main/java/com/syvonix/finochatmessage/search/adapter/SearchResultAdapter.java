/*
 * Shows search result events and groups them under date headers. setResults replaces the list and
 * resets the set of used headers; appendResults adds a page and keeps that set. Both then run
 * assignHeaders, which puts a label on the first event of each date group. The labels come from
 * DateLabelHelper, which compares an event's timestamp with the current year, week and month.
 * Every row uses the view type that SearchHolderFactory maps from the last viewType given to
 * setResults, and the factory creates and binds the holders.
 */
package com.syvonix.finochatmessage.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syvonix.finochatmessage.search.holder.BaseSearchResultHolder;
import com.syvonix.finochatmessage.search.holder.SearchHolderFactory;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;

public final class SearchResultAdapter extends RecyclerView.Adapter {
   /**
    * Holds the labels already given to an event since the last setResults, so a group that
    * continues onto an appended page gets no second header.
    */
   private final HashSet<String> shownHeaders;
   private ArrayList<Event> results;
   /**
    * Starts as "", which getViewTypeFor maps to 0, and the factory registers no holder for 0. Rows
    * must therefore be created only after setResults has supplied "file" or "url".
    */
   private String viewType;
   private SearchHolderFactory holderFactory;
   public static final DateLabelHelper companion = (SearchResultAdapter.DateLabelHelper)(new SearchResultAdapter.DateLabelHelper((DefaultConstructorMarker)null));
   @NotNull
   private final Context context;
   private static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.CHINA);
   /**
    * "ww" is the week of the year, counted by the rules of the given locale.
    */
   private static final SimpleDateFormat weekFormat = new SimpleDateFormat("ww", Locale.CHINA);
   private static final SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.CHINA);

   @Override
   public long getItemId(int position) {
      // The stable id is only the row position, so it changes when rows shift.
      return (long)position;
   }

   @NotNull
   public BaseSearchResultHolder createHolder(@NotNull ViewGroup parent, int viewType) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      return this.holderFactory.createViewHolder(parent, viewType);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindItem((BaseSearchResultHolder)holder, position);
   }

   public void bindItem(@NotNull BaseSearchResultHolder holder, int position) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      SearchHolderFactory factory = this.holderFactory;
      Object result = this.results.get(position);
      Intrinsics.checkExpressionValueIsNotNull(result, "results[position]");
      factory.bindHolder(holder, (Event)result);
   }

   // Only the first result of each date group gets a header label.
   private final void assignHeaders(List<? extends Event> list) {
      if(list != null) {
         Iterator<? extends Event> iterator = list.iterator();

         while(iterator.hasNext()) {
            Object element = iterator.next();
            Event event = (Event)element;
            // The label doubles as the group key: events that get the same label fall in the same
            // group.
            String key = SearchResultAdapter.DateLabelHelper.formatLabel(companion, event.originServerTs);
            // With three events labelled A, A, B, the first A and the B get headers, and the
            // second A keeps whatever header it already had.
            if(!this.shownHeaders.contains(key)) {
               event.header = key;
               this.shownHeaders.add(key);
            }
         }
      }

   }

   public final void appendResults(@Nullable List<? extends Event> newResults) {
      if(newResults == null) {
         return;
      }

      // This is read before addAll so that it gives the index of the first new row; for example,
      // 20 existing rows plus 10 new ones inserts at 20 with a count of 10.
      int positionStart = this.results.size();
      ArrayList<Event> currentResults = this.results;
      currentResults.addAll((Collection)newResults);
      // Only the new events are labelled, and shownHeaders is checked against labels from earlier
      // pages.
      this.assignHeaders(newResults);
      this.notifyItemRangeInserted(positionStart, newResults.size());
   }

   public final void setResults(@Nullable List<? extends Event> newResults, @NotNull String viewType) {
      Intrinsics.checkParameterIsNotNull(viewType, "viewType");
      this.results.clear();
      // Clearing the header set lets the new list be labelled from scratch.
      this.shownHeaders.clear();
      if(newResults != null) {
         // viewType changes only when a list is given, so setResults(null, ...) keeps the previous
         // type.
         this.viewType = viewType;
         ArrayList<Event> currentResults = this.results;
         currentResults.addAll((Collection)newResults);
         this.assignHeaders(newResults);
      }

      super.notifyDataSetChanged();
   }

   @Override
   public int getItemViewType(int position) {
      // position is ignored, so every row has the same view type.
      return this.holderFactory.getViewTypeFor(this.viewType);
   }

   @Override
   public int getItemCount() {
      return this.results.size();
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return (RecyclerView.ViewHolder)this.createHolder(parent, viewType);
   }

   public SearchResultAdapter(@NotNull Context context) {
      super();
      Intrinsics.checkParameterIsNotNull(context, "context");
      this.context = context;
      this.results = new ArrayList<>();
      this.holderFactory = new SearchHolderFactory(this.context);
      this.shownHeaders = new HashSet<>();
      this.viewType = "";
   }

   public static final SimpleDateFormat getYearFormat() {
      return yearFormat;
   }

   public static final SimpleDateFormat getWeekFormat() {
      return weekFormat;
   }

   public static final SimpleDateFormat getMonthFormat() {
      return monthFormat;
   }

   public static final class DateLabelHelper {
      // Labels a timestamp as this week, this month, or its year and month.
      private final String buildLabel(long timestamp) {
         // Year, week and month are each formatted as digits and parsed to int, for now and for
         // the event. If now is week 10, month 3 of year Y and the event is in week 9, month 3 of
         // Y, the weeks differ but the months match, so the result is "这个月". An event from month
         // 11 of year Y-1 gets its year followed by "年11月", and the parsed int drops any leading
         // zero.
         Date dateNow = new Date(System.currentTimeMillis());
         String format = SearchResultAdapter.getYearFormat().format(dateNow);
         Intrinsics.checkExpressionValueIsNotNull(format, "sdfYear.format(dateNow)");
         int yearNow = Integer.parseInt(format);
         format = SearchResultAdapter.getWeekFormat().format(dateNow);
         Intrinsics.checkExpressionValueIsNotNull(format, "sdfWeak.format(dateNow)");
         int weakNow = Integer.parseInt(format);
         format = SearchResultAdapter.getMonthFormat().format(dateNow);
         Intrinsics.checkExpressionValueIsNotNull(format, "sdfMonth.format(dateNow)");
         int monthNow = Integer.parseInt(format);
         Date dateOld = new Date(timestamp);
         format = SearchResultAdapter.getYearFormat().format(dateOld);
         Intrinsics.checkExpressionValueIsNotNull(format, "sdfYear.format(dateOld)");
         int yearOld = Integer.parseInt(format);
         format = SearchResultAdapter.getWeekFormat().format(dateOld);
         Intrinsics.checkExpressionValueIsNotNull(format, "sdfWeak.format(dateOld)");
         int weakOld = Integer.parseInt(format);
         format = SearchResultAdapter.getMonthFormat().format(dateOld);
         Intrinsics.checkExpressionValueIsNotNull(format, "sdfMonth.format(dateOld)");
         int monthOld = Integer.parseInt(format);
         String label;
         // The year check keeps the same week number in another year from counting as this week.
         // The week test comes before the month test, so it takes priority.
         if(weakNow == weakOld && yearNow == yearOld) {
            label = "本周";
         } else if(monthNow == monthOld && yearNow == yearOld) {
            label = "这个月";
         } else {
            label = yearOld + "年" + monthOld + "月";
         }

         return label;
      }

      /**
       * This static entry point is how assignHeaders reaches the private buildLabel through the
       * shared companion instance.
       */
      public static final String formatLabel(SearchResultAdapter.DateLabelHelper helper, long timestamp) {
         return helper.buildLabel(timestamp);
      }

      private DateLabelHelper() {
      }

      public DateLabelHelper(DefaultConstructorMarker marker) {
         this();
      }
   }
}
