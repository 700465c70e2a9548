/*
 * Writes a string as UTF-8 bytes to the document a content Uri points to. It catches any failure,
 * then posts a ChannelTask with the error (null on success), the callback and the file name to the
 * UI thread.
 */
package unnamed;

import android.net.Uri;

import com.galvatra.kids.MainActivity;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class SaveFileTask implements Runnable {
   public final MainActivity activity;
   public final MethodResult callback;
   public final String content;
   public final String fileName;
   public final Uri uri;

   public SaveFileTask(MainActivity activity, Uri uri, String content, MethodResult callback, String fileName) {
      this.activity = activity;
      this.uri = uri;
      this.content = content;
      this.callback = callback;
      this.fileName = fileName;
   }

   @Override
   public final void run() {
      // Writes the content to the chosen document, then reports the outcome on the UI thread.
      Throwable error = null;
      // Mode "wt" truncates the document, so no old bytes remain past the new content.
      try (OutputStream stream = this.activity.getContentResolver().openOutputStream(this.uri, "wt")) {
         if (stream == null) {
            // A null stream is thrown and then caught below, so it is reported like any other
            // write failure.
            throw new IllegalStateException("无法写入所选位置");
         }
         stream.write(this.content.getBytes(StandardCharsets.UTF_8));
      } catch (Throwable e) {
         error = e;
      }
      this.activity.runOnUiThread(new ChannelTask(error, this.callback, this.fileName, 0));
   }
}
