/*
 * Callback contract receiving named byte chunks with a reply callback, and named results.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface ChunkListener {
    void onChunk(String str, ByteBuffer byteBuffer, ReplyCallback callback);

    void onResult(String str, MessageHandler handler);
}
