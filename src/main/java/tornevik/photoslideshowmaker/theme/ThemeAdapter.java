/*
 * Adapts frame choices to StickerAdapter by passing it their thumbnail ids in list order, so
 * position n shows the thumbnail of theme n.
 */
package tornevik.photoslideshowmaker.theme;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tornevik.photoslideshowmaker.sticker.StickerAdapter;

/**
 * Shows the thumbnails of a list of frame choices.
 */
public class ThemeAdapter extends StickerAdapter {

    public ThemeAdapter(Context context, List<? extends OverlayTheme> themes) {
        super(context, thumbnails(themes));
    }

    private static List<Integer> thumbnails(List<? extends OverlayTheme> themes) {
        List<Integer> ids = new ArrayList<>();
        for (OverlayTheme theme : themes) {
            ids.add(theme.getThumbnailResId());
        }
        return ids;
    }
}
