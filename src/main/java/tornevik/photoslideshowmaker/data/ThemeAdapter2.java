package tornevik.photoslideshowmaker.data;

import android.content.Context;

import java.util.ArrayList;

import tornevik.photoslideshowmaker.theme.ThemeAdapter;

/**
 * Shows the thumbnails of the photo editor's overlays.
 */
public class ThemeAdapter2 extends ThemeAdapter {

    public ThemeAdapter2(Context context, ArrayList<OverlayTheme> themes) {
        super(context, themes);
    }
}
