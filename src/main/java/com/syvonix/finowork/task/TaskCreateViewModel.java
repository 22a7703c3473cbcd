/*
 * Holds the state of a task being composed and turns it into a TaskReq for saving or publishing.
 * Plain fields keep the message, user receivers, organizations and the to-all flag, while LiveData
 * carries the end time, reminder settings, the attached file and upload progress. buildTaskReq is
 * the single assembly point: autoSave serialises its result to JSON in a DraftPreference,
 * submitTask sends it through TaskApi2, and restoreDraft parses the stored JSON back into the
 * fields. uploadAttachment feeds the upload LiveData and keeps a Disposable that clearUpload
 * cancels before resetting the file fields.
 */
package com.syvonix.finowork.task;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;

import com.syvonix.finochat.model.space.UploadFile;
import com.syvonix.finochat.repository.DraftPreference;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.matrix.MatrixMediaKt;
import com.syvonix.finochat.repository.upload.UploadItem;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finowork.api.TaskApi2;
import com.syvonix.finowork.model.NoticeContent;
import com.syvonix.finowork.model.NoticeFile;
import com.syvonix.finowork.model.NoticeOrganization;
import com.syvonix.finowork.model.NoticeUser;
import com.syvonix.finowork.model.OrganizationReceiver;
import com.syvonix.finowork.model.TaskReq;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.util.ContentManager;

public final class TaskCreateViewModel extends ViewModel {
    /**
     * Kotlin property metadata for taskDraft; its single entry is passed to the DraftPreference
     * delegate on every get and set.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TaskCreateViewModel.class), "taskDraft", "getTaskDraft()Ljava/lang/String;"))};
    public static final Companion Companion;
    @NotNull
    private String message = "";
    @NotNull
    private ArrayList<NoticeUser> receivers = new ArrayList<>();
    @NotNull
    private ArrayList<NoticeOrganization> organizations = new ArrayList<>();
    private boolean toAll;
    @NotNull
    private final DraftPreference<String> taskDraft$delegate;
    @NotNull
    private final MutableLiveData<Unit> restored = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Long> endTime = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Integer> reminderType = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Integer> remindBefore = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<UploadFile> uploadFile = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Integer> uploadProgress = new MutableLiveData<>();
    @Nullable
    private String fileUrl;
    /**
     * Byte count copied into NoticeFile; set by uploadAttachment or restoreDraft and reset to 0 by
     * clearUpload.
     */
    private long fileSize;
    @Nullable
    private MediaMessage mediaMessage;
    /**
     * Subscription of the latest upload; a second uploadAttachment call replaces it, so
     * clearUpload can cancel only the most recent one.
     */
    private Disposable uploadDisposable;

    static {
        TaskCreateViewModel.Companion companion = new TaskCreateViewModel.Companion((DefaultConstructorMarker)null);
        Companion = companion;
    }

    public TaskCreateViewModel() {
        Context context = ServiceLocator.getInstance().getSessionManager().getApplicationContext();
        this.taskDraft$delegate = new DraftPreference<>(context, "taskDraft", "", null);
    }

    /**
     * Every call reads the current session for the sender's id, display name and avatar URL, so a
     * session must be active when it runs.
     */
    private final TaskReq buildTaskReq() {
        NoticeContent message = new NoticeContent("m.text", this.message, null);
        String myUserId = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId();
        String displayName = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUser().displayname;
        String avatarUrl = ImageLoaders.userAvatarLoader().avatarUrl(ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId());
        NoticeUser me = new NoticeUser(myUserId, displayName, avatarUrl);
        NoticeFile file = null;
        UploadFile uploadFile = this.uploadFile.getValue();
        if (uploadFile != null) {
            String type;
            // The MIME check is case-sensitive: image/png becomes m.image, while application/pdf,
            // or a type spelled IMAGE, becomes m.file.
            if (StringsKt.contains((CharSequence)uploadFile.getMimeType(), (CharSequence)"image", false)) {
                type = "m.image";
            } else {
                type = "m.file";
            }

            AppLogger.logger.logError("TaskCreateViewModel", "netdisk " + uploadFile.getNetdiskID());
            String netdiskId = uploadFile.getNetdiskID();
            String id;
            // The netdisk id, when present, takes precedence over the upload id as the NoticeFile
            // id.
            if (netdiskId == null) {
                id = uploadFile.getId();
            } else {
                id = netdiskId;
            }

            file = new NoticeFile(type, uploadFile.getName(), uploadFile.getMimeType(), this.fileSize, id);
        }

        // Reminding is off only when the selected option is 0
        Integer reminder = this.reminderType.getValue();
        // An unset reminder counts as on: null gives 1, 0 gives 0, 3 gives 1.
        int remind = reminder == null || reminder.intValue() != 0 ? 1 : 0;

        // The lead time comes from reminderType through ReminderDelays, and the start is the end
        // time minus that lead: an end of 9,000,000 ms with a 600,000 ms lead gives taskStartAt
        // 8,400,000.
        long remindBeforeDelay = ReminderDelays.toMillis(this.reminderType.getValue());
        Long end = this.endTime.getValue();
        // endTime must be set before this method runs, since it is unboxed here without a null
        // check, whereas endAt below falls back to 0.
        long taskStartAt = end.longValue() - remindBeforeDelay;
        List receivers = (List)this.receivers;
        Iterable<NoticeOrganization> organizations = (Iterable<NoticeOrganization>)this.organizations;
        // Organizations are mapped one to one into OrganizationReceiver id-name pairs, in a list
        // presized to their count.
        Collection destination = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(organizations, 10)));
        for (NoticeOrganization organization : organizations) {
            destination.add(new OrganizationReceiver(organization.getId(), organization.getName()));
        }

        List organizationReceivers = (List)destination;
        boolean toAll = this.toAll;
        Long endValue = this.endTime.getValue();
        long endAt = endValue != null ? endValue : 0L;
        return new TaskReq(message, file, me, receivers, organizationReceivers, toAll, endAt, remind, taskStartAt);
    }

    @NotNull
    public final String getMessage() {
        return this.message;
    }

    public final void setMessage(@NotNull String message) {
        this.message = message;
    }

    @NotNull
    public final ArrayList<NoticeUser> getReceivers() {
        return this.receivers;
    }

    public final void setReceivers(@NotNull ArrayList<NoticeUser> receivers) {
        this.receivers = receivers;
    }

    @NotNull
    public final ArrayList<NoticeOrganization> getOrganizations() {
        return this.organizations;
    }

    public final void setOrganizations(@NotNull ArrayList<NoticeOrganization> organizations) {
        this.organizations = organizations;
    }

    public final boolean getToAll() {
        return this.toAll;
    }

    public final void setToAll(boolean toAll) {
        this.toAll = toAll;
    }

    @NotNull
    public final MutableLiveData<Unit> getRestored() {
        return this.restored;
    }

    @NotNull
    public final MutableLiveData<Long> getEndTime() {
        return this.endTime;
    }

    @NotNull
    public final MutableLiveData<Integer> getReminderType() {
        return this.reminderType;
    }

    @NotNull
    public final MutableLiveData<Integer> getRemindBefore() {
        return this.remindBefore;
    }

    @NotNull
    public final MutableLiveData<UploadFile> getUploadFile() {
        return this.uploadFile;
    }

    @NotNull
    public final MutableLiveData<Integer> getUploadProgress() {
        return this.uploadProgress;
    }

    @Nullable
    public final String getFileUrl() {
        return this.fileUrl;
    }

    public final void setFileUrl(@Nullable String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public final void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Records the local path and size before the upload starts, tags the item with type task, then
     * handles each emitted Triple of upload file, progress and media message.
     */
    public final void uploadAttachment(@NotNull UploadItem item) {
        this.fileUrl = item.getFilePath();
        Context context = ServiceLocator.getInstance().getSessionManager().getApplicationContext();
        this.fileSize = item.getFileSize(context);
        item.setType("task");
        Disposable disposable = RxExtensionsKt.observableIoMain(MatrixMediaKt.uploadFileWithProgress(item)).subscribe((Consumer)(new Consumer() {
            public final void onUploadResult(Triple result) {
                UploadFile file = (UploadFile)result.getFirst();
                int progress = ((Number)result.getSecond()).intValue();
                MediaMessage mediaMessage = (MediaMessage)result.getThird();
                // A null file in an emission leaves the last file in place, but mediaMessage is
                // overwritten on every emission, null included.
                if (file != null) {
                    // setValue must run on the main thread, so these emissions are expected to
                    // arrive there.
                    TaskCreateViewModel.this.getUploadFile().setValue(file);
                }

                // Progress is published only below 100, so observers see values such as 40 and 99
                // but never 100.
                if (progress < 100) {
                    TaskCreateViewModel.this.getUploadProgress().setValue(progress);
                }

                TaskCreateViewModel.this.setMediaMessage(mediaMessage);
            }

            @Override
            public void accept(Object value) {
                this.onUploadResult((Triple)value);
            }
        }), (Consumer)UploadErrorHandler.INSTANCE);
        this.uploadDisposable = disposable;
    }

    public final void setMediaMessage(@Nullable MediaMessage mediaMessage) {
        this.mediaMessage = mediaMessage;
    }

    @NotNull
    public final String getTaskDraft() {
        return (String)this.taskDraft$delegate.getValue(this, $$delegatedProperties[0]);
    }

    public final void setTaskDraft(@NotNull String draft) {
        this.taskDraft$delegate.setValue(this, $$delegatedProperties[0], draft);
    }

    /**
     * Cancels any running upload first, so a late emission cannot refill the fields reset below.
     */
    public final void clearUpload() {
        Disposable disposable = this.uploadDisposable;
        if (disposable != null) {
            disposable.dispose();
        }

        this.uploadFile.setValue((UploadFile)null);
        this.fileUrl = (String)null;
        this.fileSize = 0L;
        this.mediaMessage = (MediaMessage)null;
    }

    /**
     * Saves only when the message is non-empty, a receiver is chosen or a file is attached;
     * organizations or the to-all flag alone do not trigger a save, and a skipped save keeps the
     * previous draft. Because it builds the full request, endTime must already be set.
     */
    public final void autoSave() {
        TaskReq taskReq = this.buildTaskReq();
        if (taskReq.getContent().getMessage().length() > 0 || !taskReq.getReceivers().isEmpty() || taskReq.getFile() != null) {
            this.setTaskDraft(ChatHelper.toJson(taskReq));
        }

    }

    /**
     * Restores the message, receivers (into a fresh ArrayList), toAll and endTime from the stored
     * JSON; restored fires before endTime is set, so an observer of restored still sees the old
     * end time at that moment.
     */
    public final void restoreDraft() {
        String draft = this.getTaskDraft();
        TaskReq savedTaskReq = (TaskReq)ChatHelper.getGson().fromJson(draft, TaskReq.class);
        this.message = savedTaskReq.getContent().getMessage();
        this.receivers = new ArrayList<>(savedTaskReq.getReceivers());
        this.toAll = savedTaskReq.getToAll();
        this.restored.setValue(Unit.INSTANCE);
        this.endTime.setValue(savedTaskReq.getEndTime());
        if (savedTaskReq.getFile() != null) {
            MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
            ContentManager contentManager;
            String downloadableUrl;
            // Without a current session or content manager the restored fileUrl is null, though
            // the file entry below is still rebuilt.
            if (session != null && (contentManager = session.getContentManager()) != null) {
                downloadableUrl = contentManager.getDownloadableUrl(savedTaskReq.getFile().getId(), false);
            } else {
                downloadableUrl = null;
            }

            this.fileUrl = downloadableUrl;
            this.fileSize = savedTaskReq.getFile().getSize();
            // The UploadFile is rebuilt from the saved NoticeFile, with its id filling two of the
            // constructor arguments, so buildTaskReq finds a file again on the next save or
            // submit.
            this.uploadFile.setValue(new UploadFile("", savedTaskReq.getFile().getName(), savedTaskReq.getFile().getId(), savedTaskReq.getFile().getMimetype(), 5, 100, savedTaskReq.getFile().getId(), null));
        }

    }

    /**
     * While the current file's status is 1, the returned Completable.never() neither completes nor
     * errors, so a subscriber waits with no result; otherwise the built request is published via
     * TaskApi2.
     */
    @NotNull
    public final Completable submitTask() {
        Completable result;
        UploadFile file = this.uploadFile.getValue();
        if (file != null && file.getStatus() == 1) {
            result = Completable.never();
            return result;
        }

        result = RxExtensionsKt.completableIoMain(TaskApi2.create().publishTask(this.buildTaskReq()));
        return result;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
