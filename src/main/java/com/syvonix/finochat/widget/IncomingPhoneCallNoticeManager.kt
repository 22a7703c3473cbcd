/*
 * Shows who is calling when the phone rings, by matching the ringing number against a directory of
 * users fetched from the account API. A broadcast receiver feeds call-state changes into
 * onCallStateChanged. On a match it shows a centred toast that repeats until the call is answered
 * or ends, and posts a high-importance notification. The constructor wires everything up, and
 * release() must be called to unregister the receiver and stop the toast.
 */
package com.syvonix.finochat.widget

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.RingtoneManager
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.app.NotificationCompat
import android.telephony.TelephonyManager
import android.view.Gravity
import android.widget.Toast
import com.syvonix.finochat.api.AccountApiFactory
import com.syvonix.finochat.model.contact.FscUser
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.ServiceLocator
import com.syvonix.finochat.util.observableIoMain
import com.syvonix.finochat.util.singleIoMain
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Starts work as soon as it is constructed, so create one instance per context and pair it with a
 * single release().
 */
class IncomingPhoneCallNoticeManager(private val context: Context) {

    companion object
    private lateinit var phoneStateReceiver: PhoneStateReceiver
    private val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)
    /**
     * Stays null until loadFscUsers succeeds, and it is never filled if that load fails, so rings
     * before then are silently ignored.
     */
    private var users: List<FscUser>? = null
    private var toast: Toast? = null
    private var toastSubscription: Disposable? = null

    /**
     * Matching uses exact string equality against phone or hotline, and the incoming number is not
     * reformatted. For example, a hotline stored as "400-123-4567" becomes "4001234567" and
     * matches only that exact incoming string.
     */
    private fun onCallStateChanged(state: Int, incomingNumber: String?) {
        when (state) {
            // Answering or ending the call stops the repeating toast. The notification is left for
            // auto-cancel.
            TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_OFFHOOK -> {
                cancelToast()
            }
            TelephonyManager.CALL_STATE_RINGING -> {
                if (incomingNumber.isNullOrBlank()) {
                    return
                }
                val users = this.users
                if (users.isNullOrEmpty()) {
                    return
                }
                // If several users share a number, the first in list order wins.
                val user = users.firstOrNull { (it.phone == incomingNumber || it.hotline == incomingNumber) }
                if (user != null) {
                    val text = "${user.name} \n ${user.position}"
                    showRepeatingToast(text)

                    // This channel id must equal the one registered in createNotificationChannel2,
                    // or the notification has no channel on Android O and later.
                    val notification = NotificationCompat.Builder(
                            context,
                            "INCOMING_PHONE_CALL_NOTIFICATION_CHANNEL_ID"
                    )
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle("来电提醒" as CharSequence)
                            .setContentText("${user.name} ${user.position}" as CharSequence)
                            .setGroup(context.getString(R.string.app_name))
                            .setAutoCancel(true)
                            .setShowWhen(true)
                            .setSmallIcon(ServiceLocator.getInstance().options.notification.notificationIcon.takeIf { it != 0 } ?: R.drawable.fc_ic_logo_square)
                            .setFullScreenIntent(PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_UPDATE_CURRENT), true)
                            .build()
                    // Reusing one fixed id means each new matched call replaces the previous
                    // notification instead of stacking.
                    notificationManager.notify(99, notification)
                }
            }
        }
    }

    /**
     * The receiver is registered before the user list arrives, so calls during loading produce
     * nothing.
     */
    init {
        registerPhoneStateReceiver()
        loadFscUsers()
        createNotificationChannel2()
        schedulePermissionCheck()
    }

    // Shows the toast now and keeps re-showing it every 3 seconds until cancelled.
    @SuppressLint("CheckResult")
    private fun showRepeatingToast(text: String) {
        // A new Toast is built on each tick, and the field keeps only the latest one, so
        // cancelToast hides the one currently on screen.
        val action: () -> Unit = {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG)
                .apply { setGravity(Gravity.CENTER, 0, 0) }
            toast?.show()
        }

        action()

        // While a repeat subscription is still active, no second interval is started, so only one
        // timer drives the toasts.
        val s = toastSubscription
        if (s != null && !s.isDisposed) {
            return
        }
        // Keeps firing every 3000 ms until cancelToast disposes the subscription.
        toastSubscription = Observable.interval(0L, 3000L, TimeUnit.MILLISECONDS)
                .observableIoMain()
                .subscribe({ action() }, ToastErrorHandler)
    }

    private fun registerPhoneStateReceiver() {
        val stateReceiver = PhoneStateReceiver { state, incomingNumber ->
            onCallStateChanged(state, incomingNumber)
        }
        phoneStateReceiver = stateReceiver
        val intentFilter = IntentFilter()
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        intentFilter.priority = Int.MAX_VALUE
        context.registerReceiver(stateReceiver, intentFilter)
    }

    // Keeps only users with a phone or hotline; hotlines are stored without dashes.
    @SuppressLint("CheckResult")
    private fun loadFscUsers() {
        // Users with neither a phone nor a hotline are dropped. The onEach step rewrites the
        // hotline on the fetched objects themselves.
        AccountApiFactory.getAccountApi()
                .getFscUsers()
                .singleIoMain()
                .subscribe(
                        { users ->
                            this.users = users
                                    .filter { !it.phone.isNullOrEmpty() || !it.hotline.isNullOrEmpty() }
                                    .onEach { it.hotline = it.hotline?.replace("-", "") }
                        },
                        UserLoadErrorHandler
                )
    }

    private fun createNotificationChannel2() {
        // Channels exist only from Android O onward. Older versions ignore the builder's channel
        // id.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return
        }
        val channel = NotificationChannel("INCOMING_PHONE_CALL_NOTIFICATION_CHANNEL_ID", "来电提醒通知", NotificationManager.IMPORTANCE_HIGH)
        channel.description = "来电提醒通知"
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        context.grantUriPermission(context.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        channel.setSound(uri, null)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    @SuppressLint("CheckResult")
    private fun schedulePermissionCheck() {
        // Waits 5 seconds, then asks whatever activity is in front for the call permissions.
        Single.timer(5L, TimeUnit.SECONDS)
                .singleIoMain()
                .subscribe(
                        PermissionCheckAction,
                        PermissionCheckErrorHandler
                )
    }

    private fun unregisterPhoneStateReceiver() {
        // Unregistering a receiver twice throws IllegalArgumentException, so release must be
        // called only once.
        context.unregisterReceiver(phoneStateReceiver)
    }

    /**
     * Null-safe calls make this a no-op when no toast was ever shown.
     */
    private fun cancelToast() {
        toastSubscription?.dispose()
        toast?.cancel()
    }

    /**
     * Stops call tracking and any toast. It does not dispose the user-load or permission-timer
     * subscriptions.
     */
    fun release() {
        unregisterPhoneStateReceiver()
        cancelToast()
    }

}
