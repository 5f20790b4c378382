/*
 * Tests the photo editor as reached by a tap on the start grid: leaving with back or done, a
 * colour effect, blur and rotation, overlays, and replacing the photo from the gallery. openEditor
 * builds the start screen on the single photo and opens whatever activity it started. done presses
 * the tick and decodes the file that slot 0 of the static selectedImages list now names, so
 * results are judged by what reached the list. setUp resets that shared state and writes a fresh
 * 80x60 red photo.
 */
package tornevik.photoslideshowmaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {
    /**
     * Opaque red whose channels are 0xcc and 0x22, far enough apart for Host.near to tell it from
     * grey or blue.
     */
    private static final int RED = 0xffcc2222;
    private String photo;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        shadowOf(Host.context()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        photo = Host.photo("photo", 80, 60, RED);
    }

    /** The editor as the start screen opens it on the only photo. */
    private ImageEditActivity openEditor() throws Exception {
        SelectImageGridActivity start = AppStartTest.startWith(photo).get();
        GridView grid = start.findViewById(R.id.gridImages);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return Host.open(shadowOf(start).getNextStartedActivity());
    }

    private static Bitmap shown(ImageEditActivity editor) {
        // Reads the bitmap the preview holds rather than what is drawn, so a rotation shows up as
        // swapped width and height.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_showimage)).getDrawable()).getBitmap();
    }

    /** Done, then the photo that the list slot now names. */
    private static Bitmap done(ImageEditActivity editor) {
        editor.findViewById(R.id.ic_done).performClick();
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(SelectImageGridActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(editor.isFinishing());
        // Slot 0 holds a path string; decodeFile returns null when it cannot read it, and the
        // success case checks for that.
        return BitmapFactory.decodeFile(SelectImageGridActivity.selectedImages.get(0).toString());
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void doneSavesTheFrameIntoTheListSlotAndBackLeavesItAlone() throws Exception {
        ImageEditActivity editor = openEditor();
        editor.findViewById(R.id.fback).performClick();
        assertTrue(editor.isFinishing());
        // Back must leave slot 0 pointing at the original photo.
        assertEquals(photo, SelectImageGridActivity.selectedImages.get(0).toString());

        // A save that can't be written leaves the slot alone and says so.
        File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
        // A plain file where the save folder belongs makes the folder unusable and forces the
        // write to fail; assertTrue confirms nothing was there before.
        assertTrue(folder.createNewFile());
        done(openEditor());
        assertEquals(photo, SelectImageGridActivity.selectedImages.get(0).toString());
        assertEquals("Image save failed", ShadowToast.getTextOfLatestToast());
        assertTrue(folder.delete());

        Bitmap saved = done(openEditor());
        String path = SelectImageGridActivity.selectedImages.get(0).toString();
        assertNotEquals(photo, path);
        assertTrue(path.endsWith(".jpg") && path.contains(AppConfig.folderName));
        assertNotNull(saved);
        // The centre, (40, 30) for an 80x60 image, must still be close to red after the save.
        assertTrue(Host.near(centre(saved), RED));
    }

    @Test
    public void anEffectFromTheStripChangesTheSavedPixels() throws Exception {
        ImageEditActivity editor = openEditor();
        editor.findViewById(R.id.iv_effact).performClick();
        editor.findViewById(R.id.iv_effact).performClick();
        assertTrue(editor.findViewById(R.id.HL_Effact).isShown());
        editor.findViewById(R.id.ef1).performClick();
        int greyscale = centre(done(editor));
        // Red and green within 10 of each other shows that the effect turned the colour toward
        // grey.
        assertTrue(Math.abs(Color.red(greyscale) - Color.green(greyscale)) < 10);
        assertFalse(Host.near(greyscale, RED));
    }

    @Test
    public void blurSoftensTheEdgeAndRotateTurnsThePhoto() throws Exception {
        // Left half white and right half black: a default Paint fills the rect from x 40 to 80 in
        // black, giving a sharp edge at x 40.
        Bitmap half = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        half.eraseColor(Color.WHITE);
        new android.graphics.Canvas(half).drawRect(40, 0, 80, 60, new android.graphics.Paint());
        // Overwrites the .jpg with PNG bytes; BitmapFactory decodes by content, so the extension
        // does not matter.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            half.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageEditActivity editor = openEditor();
        editor.findViewById(R.id.iv_Blur).performClick();
        editor.findViewById(R.id.iv_Blur).performClick();
        SeekBar blur = editor.findViewById(R.id.blurseekBar);
        assertTrue(blur.isShown());
        // x 38 is two pixels left of the edge and is pure white before any blur.
        assertEquals(Color.WHITE, shown(editor).getPixel(38, 30));
        blur.setProgress(10);
        int edge = shown(editor).getPixel(38, 30);
        // Blur at 10 must pull black into that pixel, leaving red between 60 and 200.
        assertTrue(Color.red(edge) > 60 && Color.red(edge) < 200);

        editor.findViewById(R.id.iv_Rotate).performClick();
        // A quarter turn swaps 80x60 to 60x80, and a second press makes it 80 wide again.
        assertEquals(60, shown(editor).getWidth());
        assertEquals(80, shown(editor).getHeight());
        editor.findViewById(R.id.iv_Rotate).performClick();
        assertEquals(80, shown(editor).getWidth());
        // A full turn shows the photo blurred once, not once a press.
        editor.findViewById(R.id.iv_Rotate).performClick();
        editor.findViewById(R.id.iv_Rotate).performClick();
        // x 20 is 20 pixels from the edge, and it stays white only if the blur was not stacked on
        // each turn.
        assertEquals(Color.WHITE, shown(editor).getPixel(20, 30));
    }

    @Test
    public void anOverlayShowsAtItsOpacityAndEntryZeroClearsIt() throws Exception {
        ImageEditActivity editor = openEditor();
        editor.findViewById(R.id.iv_Overlay).performClick();
        editor.findViewById(R.id.iv_Overlay).performClick();
        assertTrue(editor.findViewById(R.id.grid_Theme).isShown());
        android.widget.AdapterView<?> overlays = editor.findViewById(R.id.grid_Theme);
        assertEquals(28, overlays.getAdapter().getCount());
        ImageView overlay = editor.findViewById(R.id.imgAllOverlay);
        overlays.performItemClick(null, 1, 1);
        ((SeekBar) editor.findViewById(R.id.sb_Theme_Opacity)).setProgress(100);
        // Full progress on the opacity bar is expected to give an image alpha of 250 out of 255.
        assertEquals(250, overlay.getImageAlpha());
        Bitmap frame = Host.draw(editor.findViewById(R.id.MainFrame));
        int border = frame.getPixel(frame.getWidth() / 2, 2);
        Bitmap art = BitmapFactory.decodeResource(editor.getResources(), R.drawable.overlay_21);
        // The pixel at row 2, top centre, of the drawn frame is compared with the overlay art's
        // top row.
        assertTrue(Host.near(border, art.getPixel(100, 2)));

        overlays.performItemClick(null, 0, 0);
        assertNull(overlay.getDrawable());
    }

    @Test
    public void aGalleryPickReplacesThePhotoAndWithoutPermissionItIsAsked() throws Exception {
        ImageEditActivity editor = openEditor();
        editor.findViewById(R.id.iv_Gallary).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        String other = Host.photo("other", 30, 40, Color.BLUE);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Host.publish(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, other)));
        // The 30x40 pick is expected to be shown scaled to 1200 pixels wide.
        assertEquals(1200, shown(editor).getWidth());
        assertTrue(Host.near(centre(shown(editor)), Color.BLUE));

        shadowOf(Host.context()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.iv_Gallary).performClick();
        // With permission denied, the next intent started for a result is not a pick, and the
        // permission is requested.
        assertNotEquals(Intent.ACTION_PICK, shadowOf(editor).getNextStartedActivityForResult().intent.getAction());
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
    }
}
