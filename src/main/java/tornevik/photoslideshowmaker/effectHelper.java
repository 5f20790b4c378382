/*
 * Turns each numbered effect into a ColorMatrix built from one row of EFFECTS and sets it as the
 * view's colour filter, while applyOriginal removes the filter. Each applyEffectN passes N to
 * apply, which reads row N-1, so the usable numbers are 1 to 22; any other value would throw
 * ArrayIndexOutOfBoundsException.
 */
package tornevik.photoslideshowmaker;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Colour effects for an ImageView, each a colour filter on the view.
 */
public class effectHelper {

    /**
     * One row an effect: saturation, then red, green and blue scales, then an offset added to
     * each channel (0..255).
     */
    private static final float[][] EFFECTS = {
            {0f, 1f, 1f, 1f, 0f},          // 1 greyscale
            {0f, 1.07f, 0.74f, 0.43f, 0f}, // 2 sepia
            {1f, -1f, -1f, -1f, 255f},     // 3 invert
            {1f, 1.2f, 1f, 0.8f, 0f},      // 4 warm
            {1f, 0.8f, 1f, 1.2f, 0f},      // 5 cool
            {1f, 1.5f, 1.5f, 1.5f, -64f},  // 6 contrast
            {1f, 1f, 1f, 1f, 50f},         // 7 bright
            {1f, 0.6f, 0.6f, 0.6f, 0f},    // 8 dark
            {2f, 1f, 1f, 1f, 0f},          // 9 vivid
            {0.4f, 0.9f, 0.9f, 0.9f, 25f}, // 10 faded
            {1f, 1.3f, 0.9f, 0.9f, 0f},    // 11 red tint
            {1f, 0.9f, 1.3f, 0.9f, 0f},    // 12 green tint
            {1f, 0.9f, 0.9f, 1.3f, 0f},    // 13 blue tint
            {0f, 1.2f, 1.2f, 1.2f, -40f},  // 14 noir
            {1f, 1.1f, 1.1f, 0.6f, 20f},   // 15 vintage yellow
            {0f, 0.6f, 0.9f, 1.2f, 0f},    // 16 cyanotype
            {1.5f, 1.1f, 1f, 0.9f, 10f},   // 17 summer
            {0.5f, 0.8f, 0.9f, 1.1f, 10f}, // 18 winter
            {1f, -1f, 1f, 1f, 128f},       // 19 red swap
            {1f, 1f, 1f, 1f, -50f},        // 20 shade
            {0f, 1.2f, 1.0f, 0.8f, 30f},   // 21 old photo
            {3f, 1.1f, 1.1f, 1.1f, -20f},  // 22 pop
    };

    public static void applyOriginal(ImageView view) {
        // Clearing the filter returns the view to the photo's own colours, whichever effect was
        // set before.
        view.clearColorFilter();
    }

    private static void apply(ImageView view, int effect) {
        // Effects count from 1 while rows count from 0, so effect 3 reads EFFECTS[2].
        float[] e = EFFECTS[effect - 1];
        ColorMatrix matrix = new ColorMatrix();
        // Saturation is set first: 0 turns the image grey, 1 leaves it unchanged and values above
        // 1 strengthen colour.
        matrix.setSaturation(e[0]);
        // postConcat applies this scale-and-offset matrix after the saturation matrix, so the
        // scales act on colours that are already desaturated. Each channel becomes scale times c
        // plus offset, clamped to 0..255. With row 6 (contrast), 1.5·c − 64 turns 100 into 86 and
        // 200 into 236. With row 3 (invert), −c + 255 turns 200 into 55. Alpha passes through
        // unchanged.
        matrix.postConcat(new ColorMatrix(new float[]{
                e[1], 0, 0, 0, e[4],
                0, e[2], 0, 0, e[4],
                0, 0, e[3], 0, e[4],
                0, 0, 0, 1, 0}));
        // Setting a filter replaces the previous one, so effects don't stack: effect 4 applied
        // after effect 1 shows only effect 4.
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public static void applyEffect1(ImageView view) {
        apply(view, 1);
    }

    public static void applyEffect2(ImageView view) {
        apply(view, 2);
    }

    public static void applyEffect3(ImageView view) {
        apply(view, 3);
    }

    public static void applyEffect4(ImageView view) {
        apply(view, 4);
    }

    public static void applyEffect5(ImageView view) {
        apply(view, 5);
    }

    public static void applyEffect6(ImageView view) {
        apply(view, 6);
    }

    public static void applyEffect7(ImageView view) {
        apply(view, 7);
    }

    public static void applyEffect8(ImageView view) {
        apply(view, 8);
    }

    public static void applyEffect9(ImageView view) {
        apply(view, 9);
    }

    public static void applyEffect10(ImageView view) {
        apply(view, 10);
    }

    public static void applyEffect11(ImageView view) {
        apply(view, 11);
    }

    public static void applyEffect12(ImageView view) {
        apply(view, 12);
    }

    public static void applyEffect13(ImageView view) {
        apply(view, 13);
    }

    public static void applyEffect14(ImageView view) {
        apply(view, 14);
    }

    public static void applyEffect15(ImageView view) {
        apply(view, 15);
    }

    public static void applyEffect16(ImageView view) {
        apply(view, 16);
    }

    public static void applyEffect17(ImageView view) {
        apply(view, 17);
    }

    public static void applyEffect18(ImageView view) {
        apply(view, 18);
    }

    public static void applyEffect19(ImageView view) {
        apply(view, 19);
    }

    public static void applyEffect20(ImageView view) {
        apply(view, 20);
    }

    public static void applyEffect21(ImageView view) {
        apply(view, 21);
    }

    public static void applyEffect22(ImageView view) {
        apply(view, 22);
    }
}
