package tornevik.photoslideshowmaker;

/**
 * Index of the image the preview slideshow shows, kept so that a paused slideshow resumes there.
 */
public class SlideState {
    public static int currentIndex = 0;
}
