package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvonix.finochat.repository.AppSettings;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.AudioPlayer;
import com.syvonix.finochat.util.AudioTextConverter;
import com.syvonix.finochat.util.ConvertCallback;
import com.syvonix.finochat.util.ConvertStatus;
import com.syvonix.finochat.util.DurationUtils;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.adapter.BaseMessageAdapter;
import com.syvonix.finochatmessage.chat.adapter.MessagesListAdapter;
import com.syvonix.finochatmessage.chat.attach.EventReadCache;
import com.syvonix.finochatmessage.chat.attach.TextInputCallback;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener;
import org.gallarel.androidsdk.rest.model.message.AudioMessage;
import org.gallarel.androidsdk.util.JsonUtils;

/**
 * Chat row for an audio message: playback through the adapter's shared player, a red unread badge
 * for received clips, and on-demand speech-to-text shown below the bubble.
 */
public final class AudioMessageViewHolder extends CommonInfoViewHolder implements AudioPlayer.AudioPlayListener {

    private final ImageView playIconView;
    private final ProgressBar progressBar;
    private final TextView durationView;
    private final TextView convertedContentView;
    private final TextView convertFinishedView;
    private final ImageView redBadgeView;
    private int playIcon;
    private int pauseIcon;
    private AudioPlayer audioPlayService;
    private String durationText;
    private TextInputCallback audioReadRepo;
    private AudioTextConverter audioTextConverter;

    public AudioMessageViewHolder(@NotNull View itemView) {
        super(itemView);
        playIconView = itemView.findViewById(R.id.ic_play);
        progressBar = itemView.findViewById(R.id.progress_bar);
        durationView = itemView.findViewById(R.id.tv_duration);
        convertedContentView = itemView.findViewById(R.id.tv_converted_content);
        convertFinishedView = itemView.findViewById(R.id.tv_convert_finished);
        redBadgeView = itemView.findViewById(R.id.red_badge);
        setShowPressEffect(false);
    }

    private void updateProgressBarWidth(long duration) {
        // Bar length scales with clip duration in milliseconds, capped at 30 s: 15,000 ms gives
        // 15000 / 300 = 50 percent, and anything above 30,000 ms gives 100.
        int progressPer = duration > 30_000 ? 100 : (int) duration / 300;
        int minMsgLength = DimensionsKt.dip(getMContext(),70);
        int maxMsgLength = getMContext().getResources().getDisplayMetrics().widthPixels - DimensionsKt.dip(getMContext(),200);
        // Width runs from 70 dp up to screen width minus 200 dp, so a 50 percent clip sits halfway
        // between those two widths.
        int length = minMsgLength + (maxMsgLength - minMsgLength) * progressPer / 100;
        ViewGroup.LayoutParams params = progressBar.getLayoutParams();
        params.width = length;
        progressBar.requestLayout();
    }

    private void markAudioRead(@NotNull MessageRow row) {
        // Only received clips carry the badge, and the read event is submitted once, while the
        // badge is still visible.
        if (!isSender() && redBadgeView != null && redBadgeView.getVisibility() == View.VISIBLE) {
            redBadgeView.setVisibility(View.GONE);
            audioReadRepo.onSubmit(row.getEvent().eventId);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onProgress(int progress, int position, int total) {
        AppLogger.logger.logInfo("test", "progressBar : " + progressBar);
        AppLogger.logger.logInfo("test", "progress : " + progress);
        progressBar.setProgress(progress);
        durationView.setText(DurationUtils.formatDuration(total - position));
    }

    @Override
    public void onStart() {
        // Completion leaves the bubble selected and shows the pause icon, as set here; resetView
        // is what restores the play icon.
        playIconView.setImageResource(pauseIcon);
        getMsgContentView().setSelected(true);
        progressBar.setProgress(0);
        BaseMessageAdapter.MessageItemListener itemListener = getMMessageItemListener();
        if (itemListener != null) {
            itemListener.onToggle(this.isSpeakerOn());
        }
    }

    @Override
    public void onOutputModeChanged(boolean isHandset, boolean isPlaying) {
        BaseMessageAdapter.MessageItemListener itemListener = getMMessageItemListener();
        if (itemListener != null) {
            itemListener.onToggle(this.isSpeakerOn());
        }
    }

    @Override
    public void onPause() {
        playIconView.setImageResource(playIcon);
        getMsgContentView().setSelected(false);
    }

    public void onPlayStateChange(boolean playing, boolean prepared) {
        BaseMessageAdapter.MessageItemListener itemListener = getMMessageItemListener();
        if (itemListener != null) {
            itemListener.onStateChanged(playing, prepared);
        }
    }

    @Override
    public void onStop() {
        // Restores the idle state: the full duration text saved in onBind, the play icon and an
        // empty progress bar.
        progressBar.setProgress(0);
        durationView.setText(durationText);
        playIconView.setImageResource(playIcon);
        getMsgContentView().setSelected(false);
    }

    public void setPlaybackMode(boolean isSpeakerOn) {
        audioPlayService.setHandsetMode(isSpeakerOn);
    }

    public boolean isSpeakerOn() {
        return AppSettings.INSTANCE.getHandsetMode();
    }

    public void updateConvertedText() {
        // Acts as a toggle: hides the text if shown, otherwise shows cached text or starts a
        // conversion whose result arrives through the callback set in onBind.
        if (!isConvertedContentVisible()) {
            // 如果转换完成，则直接set展示文字
            if (audioTextConverter.getState() == ConvertStatus.SUCCESS) {
                convertedContentView.setText(audioTextConverter.getText());
                ViewExtensionsKt.setVisible(convertFinishedView, true);
                ViewExtensionsKt.setVisible(convertedContentView, true);
            } else {
                audioTextConverter.convertToText();
            }
        } else {
            ViewExtensionsKt.setVisible(convertFinishedView, false);
            ViewExtensionsKt.setVisible(convertedContentView, false);
        }
    }

    public boolean isConvertedContentVisible() {
        return ViewExtensionsKt.isViewVisible(convertedContentView);
    }

    @NotNull
    @Override
    public BaseMessageViewHolder init(@NotNull MessagesListAdapter adapter, @NotNull MXSession session,
            @NotNull MXMediasCache mediasCache, @Nullable BaseMessageAdapter.MessageItemListener itemListener) {
        super.init(adapter, session, mediasCache, itemListener);
        // The player and read cache are set here and again in onBind, so a holder bound before or
        // after init still refers to the adapter's current player.
        audioPlayService = getMAdapter().getConvoHelper();
        audioReadRepo = (TextInputCallback) EventReadCache.INSTANCE;
        audioTextConverter = new AudioTextConverter();
        return (BaseMessageViewHolder) this;
    }

    @Override
    protected boolean isLoading() {
        // The row counts as loading while a conversion is running.
        return audioTextConverter.getState() == ConvertStatus.CONVERTING;
    }

    @Override
    protected void onItemClick(@NotNull MessageRow row) {
        Function1<File, Unit> fileAction = new Function1<File, Unit>() {
            @Override
            public Unit invoke(File file) {
                audioPlayService.playAudio(file.getAbsolutePath(), AudioMessageViewHolder.this);
                return Unit.INSTANCE;
            }
        };
        AudioMessage audioMessage = JsonUtils.toAudioMessage(row.getEvent().getContent());
        // The file is held in a reference so the download listener can fill it in after the
        // download finishes.
        Ref.ObjectRef<File> fileRef = new Ref.ObjectRef<>();
        fileRef.element = getMMediasCache().mediaCacheFile(audioMessage.getUrl(), audioMessage.getMimeType());
        if (fileRef.element != null) {
            // 当前的file正在播放则暂停，已暂停则继续播放
            if (audioPlayService.isCurrentUrl(fileRef.element.getAbsolutePath())) {
                if (audioPlayService.isPlaying()) {
                    audioPlayService.pause();
                    playIconView.setImageResource(playIcon);
                } else {
                    audioPlayService.resume();
                    playIconView.setImageResource(pauseIcon);
                }
                // Returning here skips markAudioRead, so only the first start of a clip clears its
                // badge.
                return;
            } else {
                fileAction.invoke(fileRef.element);
            }
        } else {
            String downloadId = getMMediasCache().downloadIdFromUrl(audioMessage.getUrl());
            // Reuses a download already running for this URL instead of starting a second one.
            if (downloadId == null) {
                downloadId = getMMediasCache().downloadMedia(getMContext(), getMSession().getHomeServerConfig(), audioMessage.getUrl(), audioMessage.getMimeType(), audioMessage.file);
            }
            // The tag records which download this holder waits for; once the holder is rebound to
            // another row, the completion check below ignores the old download.
            progressBar.setTag(downloadId);
            getMMediasCache().addDownloadListener(downloadId, new MXMediaDownloadListener() {
                @Override
                public void onDownloadComplete(@Nullable String downloadId) {
                    if (Intrinsics.areEqual(downloadId, AudioMessageViewHolder.this.progressBar.getTag())) {
                        fileRef.element = getMMediasCache().mediaCacheFile(audioMessage.getUrl(), audioMessage.getMimeType());
                        fileAction.invoke(fileRef.element);
                    }
                }
            });
        }
        // The badge is cleared as soon as playback or the download starts, not when playback
        // finishes.
        markAudioRead(row);
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        // Icons depend on the bubble side, so they are picked again on every bind as holders are
        // recycled.
        playIcon = isSender() ? R.drawable.play_blue : R.drawable.play_white;
        pauseIcon = isSender() ? R.drawable.pause_blue : R.drawable.pause_white;
        audioPlayService = getMAdapter().getConvoHelper();
        audioReadRepo = (TextInputCallback) EventReadCache.INSTANCE;
        if (!isSender() && redBadgeView != null) {
            // The badge is hidden when the read cache already knows this event id.
            redBadgeView.setVisibility(audioReadRepo.handleInput(row.getEvent().eventId) ? View.GONE : View.VISIBLE);
        }
        AudioMessage audioMessage = JsonUtils.toAudioMessage(row.getEvent().getContent());
        File audioFile = getMMediasCache().mediaCacheFile(audioMessage.getUrl(), audioMessage.getMimeType());
        boolean audioFileExist = audioFile != null;
        // A missing info block or duration shows and sizes the clip as zero length.
        durationText = DurationUtils.formatDuration(audioMessage.info != null && audioMessage.info.duration != null ? audioMessage.info.duration : 0);
        durationView.setText(durationText);
        updateProgressBarWidth(audioMessage.info != null && audioMessage.info.duration != null ? audioMessage.info.duration : 0);
        // A recycled holder must not show another clip's playback state, so only the clip the
        // player currently holds gets live icon and progress.
        if (!audioFileExist || !audioPlayService.isCurrentUrl(audioFile.getAbsolutePath())) {
            playIconView.setImageResource(playIcon);
            getMsgContentView().setSelected(false);
            // Setting 1 and then 0 makes sure the bar really redraws at zero, even if it already
            // reported zero.
            progressBar.setProgress(1);
            progressBar.setProgress(0);
        } else {
            playIconView.setImageResource(audioPlayService.isPlaying() ? pauseIcon : playIcon);
            getMsgContentView().setSelected(audioPlayService.isPlaying());
            progressBar.setProgress(audioPlayService.getProgress());
        }

        // Makes this holder the player's listener, so progress and completion callbacks go to the
        // most recently bound row.
        audioPlayService.setAudioPlayListener(this);

        audioTextConverter.setSource(audioMessage, new ConvertCallback() {
            @Override
            public void onConvertStatusChanged(@NotNull ConvertStatus status, @Nullable String text) {
                switch (status) {
                    case SUCCESS:
                        convertedContentView.setText(text);
                        ViewExtensionsKt.setVisible(convertFinishedView, true);
                        ViewExtensionsKt.setVisible(convertedContentView, true);
                        break;
                    case FAILURE:
                        ToastsKt.toast(getMContext(), R.string.fc_audio_to_text_convert_failure);
                        break;
                    default:
                        break;
                }
                // Every status change, success or failure, ends by asking the adapter to remove
                // this row.
                getMAdapter().removeRow(row);
            }
        });
    }
}
