/*
 * Turns a result-type string into a view type, then builds and binds the matching
 * BaseSearchResultHolder. The constructor stores a creator function and a layout in a SparseArray
 * under view type 1 for files and view type 2 for urls. createViewHolder looks up that pair,
 * inflates the layout and passes the view to the creator. getViewTypeFor has to match those keys:
 * "file" gives 1, "url" gives 2, and any other string gives 0, which has no entry.
 */
package com.syvonix.finochatmessage.search.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochatmessage.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;

public final class SearchHolderFactory {
   private final SparseArray<HolderConstructor> holderConstructors;
   public static final SearchHolderFactory.Companion companion = new SearchHolderFactory.Companion((DefaultConstructorMarker)null);
   @NotNull
   private final Context context;

   // Maps a result type to its registered view type; 0 when the type is unknown.
   public final int getViewTypeFor(@NotNull String type) {
      Intrinsics.checkParameterIsNotNull(type, "type");
      byte viewType = 0;
      // Each case value is the String hashCode of the literal tested inside it, and equals
      // confirms the match because different strings can share a hash. A string with a matching
      // hash but different text stays 0.
      switch(type.hashCode()) {
         case 116079:
            if(type.equals("url")) {
               viewType = 2;
            }
            break;
         case 3143036:
            if(type.equals("file")) {
               viewType = 1;
            }
      }

      return viewType;
   }

   @NotNull
   public final BaseSearchResultHolder createViewHolder(@Nullable ViewGroup parent, int viewType) {
      // SparseArray.get returns null for a key that was never put.
      HolderConstructor constructor = this.holderConstructors.get(viewType);
      if(constructor == null) {
         // For example, view type 0, which comes from an unknown or empty type string, ends here
         // with a NullPointerException.
         throw new NullPointerException("Must add ViewHolder by registerHolder().");
      } else {
         return this.createHolder(parent, constructor);
      }
   }

   private final BaseSearchResultHolder createHolder(ViewGroup parent, HolderConstructor constructor) {
      // The parent supplies the layout parameters, but attachToRoot is false because RecyclerView
      // attaches the row itself.
      View v = LayoutInflater.from(this.context).inflate(constructor.getLayoutRes(), parent, false);
      Function1<View, BaseSearchResultHolder> creator = constructor.getCreator();
      Intrinsics.checkExpressionValueIsNotNull(v, "v");
      return (BaseSearchResultHolder)creator.invoke(v);
   }

   public final void bindHolder(@NotNull BaseSearchResultHolder holder, @NotNull Event results) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      Intrinsics.checkParameterIsNotNull(results, "results");
      // The holder gets the header from the event, so the adapter must assign headers before rows
      // are bound.
      holder.bind(results, results.header);
   }

   private final void registerHolder(int viewType, Function1<? super View, ? extends BaseSearchResultHolder> creator, int layoutRes) {
      // Putting the same view type twice replaces the earlier creator and layout.
      this.holderConstructors.put(viewType, new HolderConstructor(creator, layoutRes));
   }

   public SearchHolderFactory(@NotNull Context context) {
      super();
      Intrinsics.checkParameterIsNotNull(context, "context");
      this.context = context;
      this.holderConstructors = new SparseArray<>();
      this.registerHolder(1, FileHolderCreator.INSTANCE, R.layout.finochatmessage_item_search_result_file);
      this.registerHolder(2, UrlHolderCreator.INSTANCE, R.layout.finochatmessage_item_search_result_url);
   }

   /**
    * Pairs the function that wraps an inflated view with the layout resource to inflate for it.
    */
   public final class HolderConstructor {
      private final int layoutRes;
      @NotNull
      private final Function1<View, BaseSearchResultHolder> creator;

      public final int getLayoutRes() {
         return this.layoutRes;
      }

      @NotNull
      public final Function1<View, BaseSearchResultHolder> getCreator() {
         return this.creator;
      }

      public HolderConstructor(@NotNull Function1<? super View, ? extends BaseSearchResultHolder> constructor, int layoutRes) {
         super();
         Intrinsics.checkParameterIsNotNull(constructor, "constructor");
         // The unchecked cast narrows the wildcard types; a creator that returns a subtype still
         // yields a BaseSearchResultHolder.
         this.creator = (Function1<View, BaseSearchResultHolder>)constructor;
         this.layoutRes = layoutRes;
      }
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   /**
    * A function object that builds a FileViewHolder from an inflated view. getOwner, getName and
    * getSignature describe it to Kotlin reflection as a reference to FileViewHolder's single-View
    * constructor.
    */
   static final class FileHolderCreator extends FunctionReference implements Function1 {
      public static final FileHolderCreator INSTANCE = new FileHolderCreator();

      @Override
      public final KDeclarationContainer getOwner() {
         return Reflection.getOrCreateKotlinClass(FileViewHolder.class);
      }

      @Override
      public final String getSignature() {
         return "<init>(Landroid/view/View;)V";
      }

      @Override
      public final String getName() {
         return "<init>";
      }

      @NotNull
      public final FileViewHolder create(@NotNull View view) {
         Intrinsics.checkParameterIsNotNull(view, "p1");
         return new FileViewHolder(view);
      }

      FileHolderCreator() {
         // An arity of 1 matches the one View argument.
         super(1);
      }

      @Override
      public Object invoke(Object view) {
         // The untyped invoke casts its argument to View and delegates to create.
         return this.create((View)view);
      }
   }

   /**
    * Does the same job for UrlViewHolder, the holder registered under view type 2.
    */
   static final class UrlHolderCreator extends FunctionReference implements Function1 {
      public static final UrlHolderCreator INSTANCE = new UrlHolderCreator();

      @Override
      public final String getName() {
         return "<init>";
      }

      @Override
      public final KDeclarationContainer getOwner() {
         return Reflection.getOrCreateKotlinClass(UrlViewHolder.class);
      }

      @Override
      public final String getSignature() {
         return "<init>(Landroid/view/View;)V";
      }

      UrlHolderCreator() {
         super(1);
      }

      @Override
      public Object invoke(Object view) {
         return this.create((View)view);
      }

      @NotNull
      public final UrlViewHolder create(@NotNull View view) {
         Intrinsics.checkParameterIsNotNull(view, "p1");
         return new UrlViewHolder(view);
      }
   }
}
