/*
 * Singleton that records app performance statistics in a local database table and uploads them in
 * batches. Aggregated count rows change through updateEvent, which runs a params callback on the
 * stored row, while trackEvent stores one row per event. Both queue their work on one
 * single-thread executor, so writes run one at a time in call order. After each write,
 * reportIfNeeded applies the timing and row-count rules and may call upload, which sends two
 * requests and leaves clean-up to the success or error action. Every tracking call that writes a
 * row is dropped when the APM setting is off.
 */
package com.syvonix.finochat.repository.statistics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finochat.api.StatisticsApi;
import com.syvonix.finochat.util.AppUtils;
import com.syvonix.finochat.util.NetworkUtils;
import com.syvonix.finochat.model.db.StatisticsEvent;
import com.syvonix.finochat.model.db.StatisticsEventDao;
import com.syvonix.finochat.model.statistics.AppInfo;
import com.syvonix.finochat.model.statistics.DeviceInfo;
import com.syvonix.finochat.model.statistics.Event;
import com.syvonix.finochat.model.statistics.NetworkInfo;
import com.syvonix.finochat.model.statistics.Stat;
import com.syvonix.finochat.model.statistics.StatisticsReq;
import com.syvonix.finochat.model.statistics.UserInfo;
import com.syvonix.finochat.repository.DatabaseHolder;
import com.syvonix.finochat.repository.DraftPreference;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.services.ISdkVersion;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressLint("StaticFieldLeak")
public final class StatisticsManager {
    /**
     * Time of the last failed upload, held in memory only; starting at 0 lets the first check pass
     * the one-hour wait.
     */
    private static long lastReportTime;
    /**
     * True from the start of upload until its success or error action runs, so overlapping checks
     * don't start a second upload.
     */
    private static boolean reporting;
    /**
     * Set by markLaunchTime and read by trackLaunch, so markLaunchTime must run first or the
     * elapsed time counts from epoch zero.
     */
    private static long launchTime;
    /**
     * Cached user id from updateUserId, used by buildUserInfo when the current session gives none.
     */
    private static String userId;
    /**
     * Property reference for lastReport, passed as the key argument to the preference delegate's
     * getValue and setValue.
     */
    static final KProperty[] delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(StatisticsManager.class), "lastReport", "getLastReport()J"))};
    public static final StatisticsManager INSTANCE = new StatisticsManager();
    /**
     * Persisted time of the last successful upload, default 0, so a fresh install counts as more
     * than a day overdue.
     */
    private static final DraftPreference lastReportPreference;
    /**
     * One worker thread runs every queued database write and queued upload in order.
     */
    private static final ExecutorService executor;

    static {
        // Runs when the class first loads, so the service locator's session manager must already
        // hold an application context.
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        Context context = sessionManager.getApplicationContext();
        Long defaultValue = 0L;
        lastReportPreference = new DraftPreference<>(context, "lastReport", defaultValue, null);
        executor = Executors.newSingleThreadExecutor();
    }

    private StatisticsManager() {}

    /**
     * Both requests share the app, device, network and user info; each flag chooses whether its
     * list is filled or sent empty.
     */
    private final StatisticsReq buildRequest(boolean forCount, boolean forNonCount) {
        return new StatisticsReq(
                buildAppInfo(),
                buildDeviceInfo(),
                buildNetworkInfo(),
                buildUserInfo(),
                forCount ? getCountStats() : CollectionsKt.emptyList(),
                forNonCount ? getNonCountEvents() : CollectionsKt.emptyList());
    }

    /**
     * The static bridges below let the package's task and callback classes reach private members.
     */
    public static final String accessUuid(StatisticsManager manager) {
        return manager.getUuid();
    }

    private final void setLastReport(long lastReport) {
        lastReportPreference.setValue(this, delegatedProperties[0], Long.valueOf(lastReport));
    }

    public static final void accessSetLastReport(StatisticsManager manager, long lastReport) {
        manager.setLastReport(lastReport);
    }

    public static final void accessSetReporting(StatisticsManager manager, boolean isReporting) {
        reporting = isReporting;
    }

    public static final StatisticsEventDao accessStatisticsDao(StatisticsManager manager) {
        return manager.getStatisticsDao();
    }

    public static final void accessSetLastReportTime(StatisticsManager manager, long time) {
        lastReportTime = time;
    }

    public static final void accessReportIfNeeded(StatisticsManager manager) {
        manager.reportIfNeeded();
    }

    public static final void accessUpload(StatisticsManager manager) {
        manager.upload();
    }

    private final long getLastReport() {
        return ((Number) lastReportPreference.getValue(this, delegatedProperties[0])).longValue();
    }

    private final boolean isApmEnabled() {
        return ServiceLocator.getInstance().getOptions().getSettings().apm;
    }

    private final StatisticsEventDao getStatisticsDao() {
        return DatabaseHolder.INSTANCE.getDaoSession().getStatisticsEventDao();
    }

    // Waits an hour after a failed report; otherwise reports daily or once more than 1000 events are stored.
    private final void reportIfNeeded() {
        // An hour is 3,600,000 ms and a day 86,400,000 ms. For example, a failure 30 minutes ago
        // blocks any upload, and with no recent failure 1001 stored rows trigger one within the
        // day. The row count is queried only when the day has not passed.
        if (System.currentTimeMillis() - lastReportTime > 1000 * 60 * 60
                && !reporting && isApmEnabled()
                && (System.currentTimeMillis() - getLastReport() > 1000 * 60 * 60 * 24 || getEventCount() > 1000)) {
            upload();
        }
    }

    private final long getEventCount() {
        // Counts every stored row, count and non-count alike.
        return getStatisticsDao().count();
    }

    private final void upload() {
        // Set before the requests are built, so checks that run meanwhile see an upload in
        // progress.
        reporting = true;
        // Count stats and other events are read separately into two requests.
        StatisticsReq countReq = buildRequest(true, false);
        StatisticsReq eventReq = buildRequest(false, true);
        ApiClient.getRetrofit();
        // The mobile report uses its own Retrofit instance with a separate base URL, the shared
        // HTTP client and Gson and RxJava 2 adapters; the trace report uses the shared Retrofit
        // instance.
        Completable mobileReport = new Retrofit.Builder()
                .baseUrl("https://apm.statistics.example/api/v1/")
                .client(ApiClient.getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
                .create(StatisticsApi.class)
                .reportMobile(countReq);
        StatisticsApi traceApi = ApiClient.getRetrofit().create(StatisticsApi.class);
        // The merged Completable completes only when both reports complete, and an error from
        // either goes to the error handler instead, so rows are deleted only after both succeed;
        // network work runs on the IO scheduler.
        mobileReport.mergeWith(traceApi.reportTrace(eventReq))
                .subscribeOn(Schedulers.io())
                .subscribe(ReportSuccessAction.INSTANCE, ReportErrorHandler.INSTANCE);
    }

    private final String getUuid() {
        // A random id per event keeps every inserted row distinct.
        return UUID.randomUUID().toString();
    }

    private final AppInfo buildAppInfo() {
        String packageName = ServiceLocator.getInstance().getSessionManager().getApplicationContext().getPackageName();
        String appVersion =
                AppUtils.getVersionName(ServiceLocator.getInstance().getSessionManager().getApplicationContext());
        String sdkVersion = ARouter.getInstance().navigation(ISdkVersion.class).getSdkVersion();
        FinoFeature finoFeature = FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature();
        return new AppInfo(
                packageName,
                appVersion,
                sdkVersion,
                finoFeature.getKey_id());
    }

    private final DeviceInfo buildDeviceInfo() {
        String androidId =
                AppUtils.getAndroidId(ServiceLocator.getInstance().getSessionManager().getApplicationContext());
        String osVersion = Build.VERSION.RELEASE;
        int height = ServiceLocator.getInstance().getSessionManager().getApplicationContext().getResources()
                .getDisplayMetrics().heightPixels;
        int width = ServiceLocator.getInstance().getSessionManager().getApplicationContext().getResources()
                .getDisplayMetrics().widthPixels;
        // Height comes first, e.g. 2340 by 1080 pixels gives 2340*1080.
        String resolution = height + "*" + width;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        return new DeviceInfo(androidId, null, null, "Android", osVersion, resolution, brand, model);
    }

    private final NetworkInfo buildNetworkInfo() {
        String networkType =
                NetworkUtils.getNetworkType(ServiceLocator.getInstance().getSessionManager().getApplicationContext());
        // Only the network type is filled; the other three fields are sent empty.
        return new NetworkInfo(networkType, "", "", "");
    }

    private final List<Event> getNonCountEvents() {
        // Every row whose type is not count becomes an Event.
        List<StatisticsEvent> list = getStatisticsDao().queryBuilder()
                .where(StatisticsEventDao.Properties.Event_type.notEq("count"))
                .list();
        List<Event> events = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (StatisticsEvent event : list) {
            events.add(StatisticsConverter.toEvent(event));
        }
        return events;
    }

    private final List<Stat> getCountStats() {
        // Count rows become per-day Stat entries.
        List<StatisticsEvent> list = getStatisticsDao().queryBuilder()
                .where(StatisticsEventDao.Properties.Event_type.eq("count"))
                .list();
        List<Stat> stats = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (StatisticsEvent event : list) {
            stats.add(StatisticsConverter.toStat(event));
        }
        return stats;
    }

    private final UserInfo buildUserInfo() {
        MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        String myUserId;
        // Uses the live session's id, then the cached id, then an empty string.
        if (session == null || (myUserId = session.getMyUserId()) == null) {
            myUserId = userId;
        }
        return new UserInfo(myUserId == null ? "" : myUserId);
    }

    public final void markLaunchTime() {
        launchTime = System.currentTimeMillis();
    }

    public final void trackPage(@NotNull String path) {
        // Each call adds one to the all counter of the api_count row.
        incrementCount("api_count", "all");
    }

    public final void updateEvent(@NotNull String eventName, @NotNull Function1<? super StatisticsEvent, Unit> block) {
        // When APM is on, the read-modify-write runs later on the executor, after earlier queued
        // writes.
        if (isApmEnabled()) {
            executor.execute(new CountEventUpdater(eventName, block));
        }
    }

    public final void incrementCount(@NotNull String eventName, @NotNull String key) {
        // Goes through updateEvent with a callback that adds one to the counter under key.
        updateEvent(eventName, new CountIncrementer(key));
    }

    public final void trackMessageSent(@NotNull String roomId, @NotNull String messageId, @NotNull String msgType,
            @NotNull String sender, long ts, int res) {
        // Event type and name are both msg_send; ts is stored under delay, and boxed values go
        // straight into the params map.
        trackEvent(
                "msg_send",
                "msg_send",
                TuplesKt.to("room_id", roomId),
                TuplesKt.to("message_id", messageId),
                TuplesKt.to("message_type", msgType),
                TuplesKt.to("sender", sender),
                TuplesKt.to("delay", Long.valueOf(ts)),
                TuplesKt.to("res", Integer.valueOf(res)));
    }

    public final void trackEvent(@NotNull String eventType, @NotNull String eventName,
            @NotNull Pair<String, ?>... params) {
        // Has the same APM gate as updateEvent; the pairs are kept as given and inserted later on
        // the executor.
        if (isApmEnabled()) {
            executor.execute(new EventInsertTask(eventType, eventName, params));
        }
    }

    public final void trackMessageReceived(boolean isFrom, @NotNull String roomId, @NotNull String messageId,
            @NotNull String msgType, @NotNull String sender, long serverTs, long delay, @NotNull String batch) {
        // isFrom picks both the event name and the batch key: true gives msg_receive with
        // next_batch, false gives h_msg_receive with m_start.
        String eventName = isFrom ? "msg_receive" : "h_msg_receive";
        trackEvent(
                eventName, eventName, TuplesKt.to("room_id", roomId),
                TuplesKt.to("message_id", messageId),
                TuplesKt.to("message_type", msgType),
                TuplesKt.to("sender", sender),
                TuplesKt.to("server_ts", Long.valueOf(serverTs)),
                TuplesKt.to("delay", Long.valueOf(delay)),
                TuplesKt.to(isFrom ? "next_batch" : "m_start", batch));
    }

    public final void trackLaunch() {
        // Milliseconds become seconds, e.g. 1,500 ms after markLaunchTime gives 1.5.
        double time = (System.currentTimeMillis() - launchTime) / 1000.0;
        updateEvent("launch_count", new LaunchStatsUpdater(time));
    }

    public final void trackMessageCount() {
        // Adds one to the msg_send counter of the msg_count row.
        incrementCount("msg_count", "msg_send");
    }

    public final void updateUserId() {
        MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        // Null when there is no session, so buildUserInfo then falls back to an empty id.
        userId = session != null ? session.getMyUserId() : null;
        // Queued after any pending writes, this starts an upload without the checks of
        // reportIfNeeded or the APM gate.
        executor.execute(ReportTask.INSTANCE);
    }
}
