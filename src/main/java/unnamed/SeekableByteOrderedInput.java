/*
 * Byte-ordered input that seeks to absolute offsets. It marks the stream start, rewinds to that
 * mark for backward seeks and skips forward otherwise, so the stream must support mark and reset.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class SeekableByteOrderedInput extends ByteOrderedInput {
  public SeekableByteOrderedInput(InputStream inputStream) {
    super(inputStream);
    if (inputStream.markSupported()) {
      this.dataStream.mark(Integer.MAX_VALUE);
    } else {
      Checks.fail("Cannot create SeekableByteOrderedDataInputStream with stream that does not support mark/reset");
      throw null;
    }
  }

  public SeekableByteOrderedInput(byte[] bytes) {
    super(bytes);
    this.dataStream.mark(Integer.MAX_VALUE);
  }

  // 定位到绝对位置：目标在当前位置之前时先回到起点，再向前跳过
  public final void seek(long offset) throws IOException {
    int position = this.position;
    if (position > offset) {
      this.position = 0;
      this.dataStream.reset();
    } else {
      offset -= position;
    }
    // Example: at position 10, seek(4) rewinds and then skips 4, while seek(15) skips only 5.
    skipExactly((int) offset);
  }
}
