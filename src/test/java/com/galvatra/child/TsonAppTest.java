/*
 * Robolectric test of the application's start sequence. It first checks what the runner's own
 * onCreate set up: the control store, the crash handler, the quiz pool and the word packs. It then
 * seeds two recorded process exits, a quiz pool file and a foreign default handler, and calls
 * onCreate a second time. That second start must load the pool file and record both exit
 * timestamps newest first. It must also write an ANR report only, and install a crash handler that
 * writes a java report and passes the exception on to the handler it replaced. The original
 * default handler is restored in finally.
 */
package com.galvatra.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

import unnamed.ControlStore;
import unnamed.CrashHandler;
import unnamed.QuizPool;
import unnamed.WordPackManager;

@RunWith(RobolectricTestRunner.class)
public class TsonAppTest {
    @Test
    public void startSetsUpStoreCrashCaptureExitReasonsPoolAndWordPacks() throws Exception {
        TsonApp app = (TsonApp) RuntimeEnvironment.getApplication();
        // Robolectric ran onCreate as the manifest's application.
        assertNotNull(ControlStore.prefs);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(QuizPool.initialized);
        assertTrue(WordPackManager.loaded);
        assertFalse("bundled word pack loaded", WordPackManager.packsById.isEmpty());

        // Next process start: the system recorded an ANR (reported) and a Java crash (left to the
        // crash handler), a pool file is on disk, and some other handler is installed.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // In ApplicationExitInfo, reason 6 is REASON_ANR and reason 4 is REASON_CRASH; the ANR
        // carries the description that the report must contain.
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(app.getPackageName()).setReason(6).setTimestamp(1_000_000L).setDescription("input timeout").build());
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(app.getPackageName()).setReason(4).setTimestamp(2_000_000L).build());
        Files.write(new File(app.getFilesDir(), "quiz_pool.json").toPath(),
                ("[{\"id\":\"a1\",\"stem\":\"1+1=?\",\"options\":[\"1\",\"2\"],\"answer\":1,\"subject\":\"math\"}]")
                        .getBytes(StandardCharsets.UTF_8));
        // Reset so that the second onCreate sets the pool up again, and the count below can only
        // come from quiz_pool.json.
        QuizPool.initialized = false;
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before onCreate, so the crash handler that onCreate installs finds this lambda
        // as the handler to pass exceptions on to; handedOn records what reaches it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            app.onCreate();
            assertEquals(1, QuizPool.countBySubject("math"));

            File crashDir = new File(app.getFilesDir(), "crash");
            // Exit reasons are recorded asynchronously, so prefs are polled every 10 ms for at
            // most 10 s (10_000_000_000 ns).
            long end = System.nanoTime() + 10_000_000_000L;
            while (ControlStore.prefs().getString("exit_seen", "").isEmpty() && System.nanoTime() < end) {
                Thread.sleep(10);
            }
            // exit_seen is a comma-joined list of exit timestamps, newest first: 2000000 before
            // 1000000.
            assertEquals(Arrays.asList("2000000", "1000000"),
                    Arrays.asList(ControlStore.prefs().getString("exit_seen", "").split(",")));
            String[] reports = crashDir.list();
            // Only the ANR exit produces a file, so the crash directory holds exactly one entry at
            // this point.
            assertEquals(1, reports.length);
            assertTrue(reports[0], reports[0].endsWith("-anr.txt"));
            assertTrue(read(new File(crashDir, reports[0])).contains("input timeout"));

            RuntimeException boom = new IllegalStateException("boom");
            // Calling the installed handler directly mimics an uncaught exception without ending
            // the test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
            assertEquals(Arrays.asList(boom), handedOn);
            File[] java = crashDir.listFiles((d, n) -> n.endsWith("-java.txt"));
            assertEquals(1, java.length);
            String text = read(java[0]);
            assertTrue(text, text.startsWith("kind: java\n"));
            assertTrue(text, text.contains("exception: java.lang.IllegalStateException: boom"));
        } finally {
            // Restoring the handler keeps the lambda and the crash handler out of later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
