package tornevik.photoslideshowmaker.data;

/**
 * An overlay choice of the photo editor: its thumbnail icon and the overlay drawn over the photo.
 */
public class OverlayTheme extends tornevik.photoslideshowmaker.theme.OverlayTheme {

    public OverlayTheme(int icon, int overlay) {
        super(icon, overlay);
    }

    public int getOverlayId() {
        return getFrameResId();
    }
}
