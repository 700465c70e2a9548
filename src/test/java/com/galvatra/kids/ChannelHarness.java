package com.galvatra.kids;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.MethodResult;

/** Launches MainActivity and sends method calls over its channel as the Flutter UI does. */
public final class ChannelHarness {
    public static final String CHANNEL = "com.galvatra.kids/control";

    /** One answer: kind is "ok", "error" or "notImplemented"; offMain records an answer given off the main thread. */
    public static final class Reply implements MethodResult {
        public volatile String kind;
        public volatile Object value;
        public volatile String code;
        public volatile String message;
        public volatile boolean offMain;

        private void done(String k) {
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            kind = k;
        }

        @Override
        public void success(Object result) {
            value = result;
            done("ok");
        }

        @Override
        public void error(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            done("error");
        }

        @Override
        public void notImplemented() {
            done("notImplemented");
        }

        /** A key of a map answer. */
        @SuppressWarnings("unchecked")
        public <T> T get(String key) {
            return (T) ((Map<String, Object>) value).get(key);
        }
    }

    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();

    /** Sends the call and waits (up to 30 s) for its answer, running the main looper meanwhile. */
    public Reply call(String method, Map<String, ?> args) {
        return await(send(method, args));
    }

    /** Waits (up to 30 s) for an answer, running the main looper meanwhile; it must come on the main thread. */
    public Reply await(Reply reply) {
        long end = System.currentTimeMillis() + 30_000;
        while (reply.kind == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (reply.kind == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        if (reply.kind == null || reply.offMain) {
            throw new AssertionError(reply.kind == null ? "no answer" : "answered off the main thread");
        }
        return reply;
    }

    /** Sends the call and runs what the main looper has now, without waiting for a later answer. */
    public Reply send(String method, Map<String, ?> args) {
        Reply reply = new Reply();
        activity.getFlutterEngine().channels.get(CHANNEL).invokeMethod(method, args, reply);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** The value of a successful answer. */
    @SuppressWarnings("unchecked")
    public <T> T ok(String method, Map<String, ?> args) {
        Reply reply = call(method, args);
        if (!"ok".equals(reply.kind)) {
            throw new AssertionError(method + " answered " + reply.kind + " " + reply.code + " " + reply.message);
        }
        return (T) reply.value;
    }
}
