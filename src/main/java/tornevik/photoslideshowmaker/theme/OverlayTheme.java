package tornevik.photoslideshowmaker.theme;

/**
 * A frame choice: the thumbnail shown in the list and the frame drawn over the slides.
 */
public class OverlayTheme {
    private final int thumbnailResId;
    private final int frameResId;

    public OverlayTheme(int thumbnailResId, int frameResId) {
        this.thumbnailResId = thumbnailResId;
        this.frameResId = frameResId;
    }

    public int getThumbnailResId() {
        return thumbnailResId;
    }

    public int getFrameResId() {
        return frameResId;
    }
}
