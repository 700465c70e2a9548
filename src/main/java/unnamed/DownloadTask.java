/*
 * Background job with two modes chosen by whether url is null: each public constructor fills
 * either uri and fileName or url and sha256. Errors are captured rather than thrown, and every
 * path posts one reply through runOnUiThread so the MethodResult is answered on the main thread.
 */
package unnamed;

import android.net.Uri;

import com.galvatra.kids.MainActivity;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs on its own thread and always answers on the main thread. With a Uri it writes the
 * diagnostics report there (reply through ChannelTask action 0); with a url it downloads the
 * update (reply through TaskRunnable kind 4).
 */
public final class DownloadTask implements Runnable {
    public final MainActivity activity;
    public final Uri uri;
    public final String fileName;
    public final String url;
    public final String sha256;
    public final MethodResult result;

    public DownloadTask(MainActivity activity, Uri uri, MethodResult result, String fileName) {
        this(activity, uri, fileName, null, null, result);
    }

    public DownloadTask(MainActivity activity, String url, String sha256, MethodResult result) {
        this(activity, null, null, url, sha256, result);
    }

    private DownloadTask(MainActivity activity, Uri uri, String fileName, String url, String sha256, MethodResult result) {
        this.activity = activity;
        this.uri = uri;
        this.fileName = fileName;
        this.url = url;
        this.sha256 = sha256;
        this.result = result;
    }

    @Override
    public final void run() {
        // A null url selects report mode, so the Uri constructor must be given a non-null uri.
        if (url == null) {
            Throwable error = null;
            // Mode "wt" truncates the target first, so a shorter report leaves no old trailing
            // bytes. try-with-resources closes the stream before the reply is posted.
            try (OutputStream stream = activity.getContentResolver().openOutputStream(uri, "wt")) {
                if (stream == null) {
                    // openOutputStream may return null; throwing here routes that case through the
                    // same error reply.
                    throw new IllegalStateException("无法写入所选位置");
                }
                stream.write(DiagnosticsHelper.buildDiagnosticReport(activity, activity.getVersionName())
                        .getBytes(StandardCharsets.UTF_8));
            } catch (Throwable e) {
                // The error is kept rather than rethrown, so ChannelTask always receives either
                // null or the failure.
                error = e;
            }
            activity.runOnUiThread(new ChannelTask(error, result, fileName, 0));
            return;
        }
        Object file;
        try {
            file = DiagnosticsHelper.downloadUpdate(activity, url, sha256);
        } catch (Throwable e) {
            // A thrown download error is wrapped in Failure so TaskRunnable gets one object: the
            // file on success, a Failure otherwise.
            file = new Failure(e);
        }
        activity.runOnUiThread(new TaskRunnable(4, file, result));
    }
}
