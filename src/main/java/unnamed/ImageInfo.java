package unnamed;

/**
 * Mutable int fields for stored width and height, width, height and rotation.
 */
public class ImageInfo {
    public int storedWidth;
    public int storedHeight;
    public int width;
    public int height;
    public int rotation;
}
