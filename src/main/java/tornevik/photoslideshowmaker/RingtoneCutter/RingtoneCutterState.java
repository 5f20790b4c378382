package tornevik.photoslideshowmaker.RingtoneCutter;

/**
 * Name of the clip that RingEditActivity saved last, read once by MakeVideoActivity on resume.
 */
public class RingtoneCutterState {
    public static String ringtoneName;
}
