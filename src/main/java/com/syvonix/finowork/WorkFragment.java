package com.syvonix.finowork;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.modules.base.DisposableFragment;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finowork.notice.NoticeActivity;
import com.syvonix.finowork.task.TaskActivity;
import com.syvonix.finowork.todo.TodoListActivity;
import com.syvonix.utility.views.BadgeView;

import com.jakewharton.rxbinding2.view.RxView;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CheckResult is suppressed because the subscribe results in onActivityCreated are not kept; those
 * subscriptions end through bindUntilEvent instead. The route path lets other modules obtain this
 * fragment from ARouter without a direct reference.
 */
@SuppressLint("CheckResult")
@Route(path = "/finowork/workFragment")
public final class WorkFragment extends DisposableFragment {
   /**
    * Maps a view id to the view found for it. It is created on the first lookup and shared by
    * every view access in this fragment and in BadgeObserver.
    */
   private HashMap _$_findViewCache;

   /**
    * Empties the cache but keeps the map, so views from a destroyed hierarchy are not returned
    * once the fragment builds a new one.
    */
   public void _$_clearFindViewByIdCache() {
      if(this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }

   }

   /**
    * Returns the cached view for id, or finds it under the fragment's root view and caches it. A
    * miss is stored as null, which reads back the same as no entry, so an id absent from the
    * layout is searched again on every call.
    */
   public View _$_findCachedViewById(int id) {
      if(this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View cached = (View)this._$_findViewCache.get(Integer.valueOf(id));
      View view = cached;
      if(cached == null) {
         View root = this.getView();
         // When no root view exists, before onCreateView has returned or after the view is
         // destroyed, null is returned and nothing is cached.
         if(root == null) {
            return null;
         }

         view = root.findViewById(id);
         this._$_findViewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   @Override
   public void onActivityCreated(@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // The rows can be found here because onViewCreated runs before onActivityCreated.
      Observable<Object> appletClicks = RxView.clicks((RelativeLayout)_$_findCachedViewById(R.id.rlApplet));
      Intrinsics.checkExpressionValueIsNotNull(appletClicks, "RxView.clicks(rlApplet)");
      // bindUntilEvent ends the click stream at DESTROY_VIEW, so the handler does not outlive the
      // view it listens to.
      RxlifecycleKt.bindUntilEvent(appletClicks, (LifecycleProvider)this, FragmentEvent.DESTROY_VIEW).subscribe((Consumer)(new Consumer() {
         @Override
         public final void accept(Object clicked) {
            // Opens the applet screen by route path, using the hosting activity as the Context.
            ARouter.getInstance().build("/finoapplet/appletActivity").navigation((Context)WorkFragment.this.getActivity());
         }
      }));

      Observable<Object> channelClicks = RxView.clicks((RelativeLayout)_$_findCachedViewById(R.id.rlChannel));
      Intrinsics.checkExpressionValueIsNotNull(channelClicks, "RxView.clicks(rlChannel)");
      RxlifecycleKt.bindUntilEvent(channelClicks, (LifecycleProvider)this, FragmentEvent.DESTROY_VIEW).subscribe((Consumer)(new Consumer() {
         @Override
         public final void accept(Object clicked) {
            // Same pattern for the channel list route.
            ARouter.getInstance().build("/finoconversation/channelListActivity").navigation((Context)WorkFragment.this.getActivity());
         }
      }));

   }

   @Override
   @Nullable
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      // attachToRoot is false because the fragment system adds the returned view to container
      // itself.
      return inflater.inflate(R.layout.fragment_work, container, false);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Cleared after the view is gone, so later lookups cannot reach views of the old hierarchy.
      this._$_clearFindViewByIdCache();
   }

   @Override
   public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      super.onViewCreated(view, savedInstanceState);

      // The applet row is shown only when the licensed feature set reports applets. The null check
      // on the row throws if the row is missing from the layout.
      RelativeLayout rlApplet = (RelativeLayout)this._$_findCachedViewById(R.id.rlApplet);
      Intrinsics.checkExpressionValueIsNotNull(rlApplet, "rlApplet");
      IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
      Intrinsics.checkExpressionValueIsNotNull(licenseService, "FinoChatSDKCoreClient.ge\u2026ce().finoLicenseService()");
      FinoFeature feature = licenseService.getFeature();
      Intrinsics.checkExpressionValueIsNotNull(feature, "FinoChatSDKCoreClient.ge\u2026oLicenseService().feature");
      ViewExtensionsKt.setVisible((View)rlApplet, feature.isApplet());
      FinoChatClient client = FinoChatClient.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(client, "FinoChatClient.getInstance()");

      // Passes the badge-changed LiveData and a new BadgeObserver to the inherited observe helper.
      // BadgeObserver is a one-argument function whose call refreshes both badges.
      observe((LiveData)client.getBadgeManager().getBadgeChanged(), new BadgeObserver());

      RelativeLayout rlNotice = (RelativeLayout)this._$_findCachedViewById(R.id.rlNotice);
      Intrinsics.checkExpressionValueIsNotNull(rlNotice, "rlNotice");
      ServiceLocator serviceFactory = ServiceLocator.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
      FinoChatOption options = serviceFactory.getOptions();
      Intrinsics.checkExpressionValueIsNotNull(options, "ServiceLocator.getInstance().options");
      // Notice row visibility follows options.work.notice.
      ViewExtensionsKt.setVisible((View)rlNotice, options.work.notice);


      TextView tvNotice = (TextView)this._$_findCachedViewById(R.id.tvNotice);
      Intrinsics.checkExpressionValueIsNotNull(tvNotice, "tvNotice");
      // Options are read again from the locator for each row rather than reusing the earlier
      // reference.
      serviceFactory = ServiceLocator.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
      options = serviceFactory.getOptions();
      Intrinsics.checkExpressionValueIsNotNull(options, "ServiceLocator.getInstance().options");
      // The notice row's label comes from options.work.workCircleName rather than from a fixed
      // string.
      tvNotice.setText((CharSequence)options.work.workCircleName);


      ((RelativeLayout)this._$_findCachedViewById(R.id.rlNotice)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View clicked) {
            Fragment fragment = WorkFragment.this;
            FragmentActivity activity = fragment.getActivity();
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
            // Starts NoticeActivity with no extras, which is what the empty Pair array means. The
            // activity check throws if the fragment is no longer attached when the click arrives.
            AnkoInternals.internalStartActivity((Context)activity, NoticeActivity.class, new Pair[0]);
         }
      }));

      RelativeLayout rlTodo = (RelativeLayout)this._$_findCachedViewById(R.id.rlTodo);
      Intrinsics.checkExpressionValueIsNotNull(rlTodo, "rlTodo");
      serviceFactory = ServiceLocator.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
      options = serviceFactory.getOptions();
      Intrinsics.checkExpressionValueIsNotNull(options, "ServiceLocator.getInstance().options");
      ViewExtensionsKt.setVisible((View)rlTodo, options.work.todo);


      ((RelativeLayout)this._$_findCachedViewById(R.id.rlTodo)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View clicked) {
            Fragment fragment = WorkFragment.this;
            FragmentActivity activity = fragment.getActivity();
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
            AnkoInternals.internalStartActivity((Context)activity, TodoListActivity.class, new Pair[0]);
         }
      }));

      RelativeLayout rlTask = (RelativeLayout)this._$_findCachedViewById(R.id.rlTask);
      Intrinsics.checkExpressionValueIsNotNull(rlTask, "rlTask");
      serviceFactory = ServiceLocator.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
      options = serviceFactory.getOptions();
      Intrinsics.checkExpressionValueIsNotNull(options, "ServiceLocator.getInstance().options");
      // Task row visibility follows options.work.task.
      ViewExtensionsKt.setVisible((View)rlTask, options.work.task);


      ((RelativeLayout)this._$_findCachedViewById(R.id.rlTask)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View clicked) {
            Fragment fragment = WorkFragment.this;
            FragmentActivity activity = fragment.getActivity();
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
            // Starts TaskActivity with no extras.
            AnkoInternals.internalStartActivity((Context)activity, TaskActivity.class, new Pair[0]);
         }
      }));

   }

   /**
    * One-argument function (the 1 passed to Lambda is its arity) that runs on each badge change.
    * The value it receives is ignored, and the counts are read fresh from the badge manager.
    */
   final class BadgeObserver extends Lambda implements Function1 {
      BadgeObserver() {
         super(1);
      }


      /**
       * For the notice badge and then the task badge, shows the badge only when its count is above
       * zero and writes the count into it. Each view is null-checked because the lookup returns
       * null once the fragment has no view. Example: a notice count of 3 shows the badge with 3; a
       * count of 0 hides it and still sets 0.
       */
      public final void refreshBadges(Unit ignored) {
         FinoChatClient client = FinoChatClient.getInstance();
         Intrinsics.checkExpressionValueIsNotNull(client, "FinoChatClient.getInstance()");
         int noticeCount = client.getBadgeManager().getNoticeCount();
         BadgeView noticeBadge = (BadgeView)WorkFragment.this._$_findCachedViewById(R.id.badge_notice);
         boolean hasNotices = noticeCount > 0;
         if(noticeBadge != null) {
            ViewExtensionsKt.setVisible((View)noticeBadge, hasNotices);
         }

         // Second lookup of the same id; it is served from the cache when the first lookup found
         // the view.
         noticeBadge = (BadgeView)WorkFragment.this._$_findCachedViewById(R.id.badge_notice);
         if(noticeBadge != null) {
            noticeBadge.setNumber(noticeCount);
         }

         client = FinoChatClient.getInstance();
         Intrinsics.checkExpressionValueIsNotNull(client, "FinoChatClient.getInstance()");
         // The task count follows the same rule as the notice count above.
         int taskCount = client.getBadgeManager().getTaskCount();
         BadgeView taskBadge = (BadgeView)WorkFragment.this._$_findCachedViewById(R.id.badge_task);
         boolean hasTasks = taskCount > 0;
         if(taskBadge != null) {
            ViewExtensionsKt.setVisible((View)taskBadge, hasTasks);
         }

         taskBadge = (BadgeView)WorkFragment.this._$_findCachedViewById(R.id.badge_task);
         if(taskBadge != null) {
            taskBadge.setNumber(taskCount);
         }

      }

      @Override
      public Object invoke(Object value) {
         // Casts the argument to Unit before refreshing, and returns Unit to satisfy Function1.
         this.refreshBadges((Unit)value);
         return Unit.INSTANCE;
      }
   }
}
