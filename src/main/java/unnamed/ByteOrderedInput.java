/*
 * Input wrapper holding a DataInputStream and a position counter, constructible from a stream or a
 * byte array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteOrderedInput {
    public DataInputStream dataStream;
    public int position;

    public ByteOrderedInput(InputStream in) {
    }

    public ByteOrderedInput(byte[] bytes) {
    }

    public void skipExactly(int count) throws IOException {
    }
}
