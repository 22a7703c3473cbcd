@file:JvmName("UtilExtensionsKt")

package com.syvonix.finochat.util

import android.app.Activity
import android.graphics.Bitmap
import com.google.gson.Gson
import com.google.gson.JsonElement
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

// Kotlin forms of the util helpers that are written as Java statics (RxExtensionsKt, TextUtilsKt,
// JsonUtils2, ChatHelper, PermissionUtils), so Kotlin callers can use them as they are written.

val gson: Gson
    get() = ChatHelper.getGson()

fun Any?.toJson(): String = ChatHelper.toJson(this)

/** The bitmap as JPEG bytes (quality 90). */
fun Bitmap.compressToJpeg(): ByteArray {
    val out = java.io.ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.JPEG, 90, out)
    return out.toByteArray()
}

fun <T> Single<T>.singleIoMain(): Single<T> = RxExtensionsKt.asyncIO(this)

fun <T> Observable<T>.observableIoMain(): Observable<T> = RxExtensionsKt.observableIoMain(this)

fun <T> Observable<T>.observableWithLoading(loading: (Boolean) -> Unit): Observable<T> =
    RxExtensionsKt.observableWithLoading(this, loading)

fun Completable.completableIoMain(): Completable = RxExtensionsKt.completableIoMain(this)

fun Completable.completableWithLoading(loading: (Boolean) -> Unit): Completable =
    RxExtensionsKt.completableWithLoading(this, loading)

fun <T> Single<T>.bindLifecycleSafely(provider: com.trello.rxlifecycle2.LifecycleProvider<*>): Single<T> =
    RxExtensionsKt.bindLifecycleSafely(this, provider)

fun Completable.completableOnCommonError(commonError: (com.syvonix.finochat.model.CommonRsp) -> Unit): Completable =
        RxExtensionsKt.completableOnCommonError(this, commonError)

fun CharSequence.isUrl(): Boolean = TextUtilsKt.isUrl(this)

fun String?.matchedSubstring(another: String?): String? = TextUtilsKt.matchedSubstring(this, another)

fun String.getFileExtension(): String? = TextUtilsKt.getFileExtension(this)

fun String.removeSuffix(suffix: CharSequence, ignoreCase: Boolean): String =
        TextUtilsKt.removeSuffix(this, suffix, ignoreCase)

fun isNumeric(text: CharSequence): Boolean = TextUtilsKt.isNumeric(text)

fun JsonElement?.getStringOrNull(): String? = JsonUtils2.getStringOrNull(this)

fun Activity.requestPermissions(
        permissions: Array<String>,
        granted: (() -> Unit)? = null,
        rationale: (() -> Unit)? = null,
        denied: (() -> Unit)? = null,
        neverAskAgain: (() -> Unit)? = null
) {
    PermissionUtils.requestPermissions(this, permissions, granted, rationale, denied, neverAskAgain)
}

/** Runs onGranted once all permissions are granted, else onDenied. */
fun Activity.runWithPermissions(vararg permissions: String, onGranted: () -> Unit, onDenied: () -> Unit) {
    PermissionUtils.requestPermissions(this, arrayOf(*permissions), onGranted, null, onDenied, null)
}

/** The items of a menu, in menu order. */
fun android.view.Menu.getMenuItems(): List<android.view.MenuItem> = (0 until size()).map { getItem(it) }

/** The picture an ImageView shows, as a bitmap; null when it shows nothing. */
fun android.widget.ImageView.getDrawableBitmap(): android.graphics.Bitmap? {
    val shown = drawable ?: return null
    if (shown is android.graphics.drawable.BitmapDrawable && shown.bitmap != null) {
        return shown.bitmap
    }
    if (shown.intrinsicWidth <= 0 || shown.intrinsicHeight <= 0) {
        return null
    }
    val bitmap = android.graphics.Bitmap.createBitmap(shown.intrinsicWidth, shown.intrinsicHeight, android.graphics.Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bitmap)
    shown.setBounds(0, 0, canvas.width, canvas.height)
    shown.draw(canvas)
    return bitmap
}

/** What the view shows now, drawn into a new bitmap of its laid-out size. */
fun android.view.View.captureViewBitmap(): Bitmap {
    val bitmap = Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888)
    draw(android.graphics.Canvas(bitmap))
    return bitmap
}

/** What the view shows now, drawn into a new bitmap of its laid-out size times scale. */
fun android.view.View.captureViewBitmap(scale: Float): Bitmap {
    val bitmap = Bitmap.createBitmap(maxOf((width * scale).toInt(), 1), maxOf((height * scale).toInt(), 1), Bitmap.Config.ARGB_8888)
    val canvas = android.graphics.Canvas(bitmap)
    canvas.scale(scale, scale)
    draw(canvas)
    return bitmap
}
