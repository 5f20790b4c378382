package tornevik.photoslideshowmaker.sticker.listener;

/**
 * Told by a StickerView when the user hides its controls from the sticker itself.
 */
public interface StickerListener {
    void onStickerHidden();
}
