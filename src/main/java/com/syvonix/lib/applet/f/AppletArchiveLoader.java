/*
 * Makes an applet's unpacked files available on a background thread: it reuses an existing unzip
 * directory unless forced, otherwise unzips the given archive, and falls back to a same-id archive
 * bundled in the app's assets. The outcome reaches LoadCallback on the main thread and counts as
 * success only when service.html exists in the unzip directory.
 */
package com.syvonix.lib.applet.f;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.utils.AppletFileUtils;
import com.syvonix.lib.applet.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * FinApplet压缩包加载器
 */
public class AppletArchiveLoader {

  /**
   * forceUnzip travels as a string in the varargs and is parsed back inside the task; the shared
   * thread pool lets several loads run at once.
   */
  public static void load(Context context, String appId, String archiveUrl, boolean forceUnzip, LoadCallback callback) {
    new UnzipTask(context, callback)
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appId, archiveUrl, String.valueOf(forceUnzip));
  }

  private static class UnzipTask extends AsyncTask<String, Void, Boolean> {

    private Context context;

    private LoadCallback callback;

    UnzipTask(Context context, LoadCallback callback) {
      this.context = context;
      this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
      return unzip(strings);
    }

    @Override
    protected void onPostExecute(Boolean success) {
      // AsyncTask runs this on the main thread, so the callback is invoked there.
      deliverResult(success);
    }

    protected Boolean unzip(String... urls) {
      if (urls == null || urls.length < 2) {
        return false;
      }
      String appletId = urls[0];
      String url = urls[1];
      // Boolean.parseBoolean yields true only for "true" in any letter case; anything else means
      // false.
      boolean forceUnzip = Boolean.parseBoolean(urls[2]);

      String zipFilePath;
      boolean success;

      File destDir = AppletFileUtils.getAppletUnzipDir(context, appletId);
      String appletPath = destDir.getAbsolutePath();

      if (AppletFileUtils.isAppletUnzipped(context, appletId) && !forceUnzip) {
        FinAppTrace.logDebug("FinAppSyncManager", "The applet archive file does not need to be unzipped once again");
        success = true;
      } else {
        // An empty url skips straight to the asset fallback.
        success = !TextUtils.isEmpty(url) && ZipUtils.unzipFile(url, appletPath);
        if (!success) {
          // fall back to the archive bundled in the assets
          try {
            // For appletId "demo" the asset looked up is "demo.zip"; a missing asset throws
            // IOException, which is logged and leaves success false.
            zipFilePath = appletId + ".zip";
            InputStream fis = context.getAssets().open(zipFilePath);
            success = ZipUtils.unzipStream(fis, appletPath);
          } catch (IOException e) {
            FinAppTrace.logErrorWithTag("FinAppSyncManager", e.getMessage());
          }
        }
      }
      // Even a successful unzip, or the reuse branch, reports failure when service.html is absent.
      return success && new File(appletPath, "service.html").exists();
    }

    protected void deliverResult(Boolean success) {
      callback.onResult(success);
    }

  }

  public interface LoadCallback {
    void onResult(boolean success);
  }

}
