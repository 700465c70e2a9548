/*
 * Static byte-stream helpers for profile data: fixed-length, unsigned and compressed-block reads;
 * varint and unsigned writes; deflation of a byte array; and a hook that resumes an execution
 * context with an exception. Each read takes an explicit byte count, and the compressed read takes
 * both the compressed and the uncompressed size.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ProfileIo {
    public static byte[] readFixedBytes(InputStream in, int count) throws IOException {
        return null;
    }

    public static long readUnsigned(InputStream in, int count) throws IOException {
        return 0L;
    }

    public static byte[] readBytes(InputStream in, int count) throws IOException {
        return null;
    }

    public static byte[] readCompressed(InputStream in, int compressedSize, int uncompressedSize) throws IOException {
        return null;
    }

    public static void writeVarint(OutputStream out, int value) throws IOException {
    }

    public static void writeUnsigned(OutputStream out, long value, int count) throws IOException {
    }

    public static byte[] deflate(byte[] data) throws IOException {
        return null;
    }

    public static void resumeWithException(ExecutionContext context, Throwable exception) {
    }
}
