/*
 * Tests the video screen opened from the start grid on red, blue and green photos: theme frames,
 * the eight sticker sets, dragging, resizing and removing stickers, which sticker shows its
 * controls, timed playback and the animation buttons. ExportTest shares its static helpers.
 * openVideoScreen builds the screen, addSticker picks a set and adds that set's first sticker,
 * controlsShown inspects a sticker's drawing, and touch and tap send synthetic events straight to
 * a view. Playback runs on a real thread, so those tests sleep in real time before idling the main
 * looper.
 */
package tornevik.photoslideshowmaker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import tornevik.photoslideshowmaker.sticker.StickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MakeVideoActivityTest {
    /**
     * Each channel is either 0xcc or 0x22, which are 170 apart, so any two of these colours differ
     * far beyond Host.near's tolerance of under 40.
     */
    static final int RED = 0xffcc2222, BLUE = 0xff2222cc, GREEN = 0xff22cc22;

    @Before
    public void setUp() {
        Host.reset();
        shadowOf(Host.context()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The video screen as the start screen opens it on red, blue and green photos. */
    static MakeVideoActivity openVideoScreen() throws Exception {
        SelectImageGridActivity start = AppStartTest.startWith(Host.photo("red", 80, 60, RED),
                Host.photo("blue", 80, 60, BLUE), Host.photo("green", 80, 60, GREEN)).get();
        start.findViewById(R.id.btnMakeVideo).performClick();
        return Host.open(shadowOf(start).getNextStartedActivity());
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are local to the view, and down time and event time share one clock reading.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Opens the sticker panel (its first press hides it) and adds the first sticker of a set. */
    static StickerView addSticker(MakeVideoActivity video, int setButton) {
        FrameLayout container = video.findViewById(R.id.frm_sticker);
        video.findViewById(setButton).performClick();
        GridView grid = video.findViewById(R.id.HLSticker);
        grid.performItemClick(null, 0, 0);
        // Idling runs the work that the item click posted before the sticker is looked up.
        Host.idle();
        // The newest sticker is taken to be the container's last child.
        return (StickerView) container.getChildAt(container.getChildCount() - 1);
    }

    static boolean controlsShown(StickerView sticker) {
        Bitmap drawn = Host.draw(sticker);
        // The cast truncates density: 1.5 gives 1 and a probe at pixel 12, while 2.0 gives a probe
        // at 24.
        int density = (int) sticker.getResources().getDisplayMetrics().density;
        // Controls count as shown when the top-left 12dp spot is drawn near pure red.
        return Host.near(drawn.getPixel(12 * density, 12 * density), Color.RED);
    }

    private static int shownColour(MakeVideoActivity video) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) video.findViewById(R.id.imgPreview)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void choosingAFrameShowsItOverThePreview() throws Exception {
        MakeVideoActivity video = openVideoScreen();
        video.findViewById(R.id.imgTheme).performClick();
        assertTrue(video.findViewById(R.id.Hl_frame).isShown());
        AdapterView<?> frames = video.findViewById(R.id.Hl_frame);
        // 35 frames are expected, and position 3 is matched against theme_c.
        assertEquals(35, frames.getAdapter().getCount());
        frames.performItemClick(null, 3, 3);
        Host.idle();
        Bitmap shown = Host.draw(video.findViewById(R.id.fram_layout));
        Bitmap art = android.graphics.BitmapFactory.decodeResource(video.getResources(), R.drawable.theme_c);
        // The pixel at row 2, top centre, of the drawn layout is compared with the frame art's top
        // row.
        assertTrue(Host.near(shown.getPixel(shown.getWidth() / 2, 2), art.getPixel(100, 2)));
    }

    @Test
    public void eachStickerSetFillsTheGridAndATapAddsAStickerThatMovesAndIsRemoved() throws Exception {
        MakeVideoActivity video = openVideoScreen();
        video.findViewById(R.id.iv_stkr).performClick();
        // The first press hides the sticker panel and the second shows it, which the next line
        // checks.
        video.findViewById(R.id.iv_stkr).performClick();
        assertTrue(video.findViewById(R.id.HSSticker).isShown());
        int[] buttons = {R.id.sticker_type_01, R.id.sticker_type_02, R.id.sticker_type_03, R.id.sticker_type_04,
                R.id.sticker_type_05, R.id.sticker_type_06, R.id.sticker_type_07, R.id.sticker_type_08};
        int[] sizes = {37, 20, 21, 24, 36, 28, 21, 68};
        FrameLayout container = video.findViewById(R.id.frm_sticker);
        for (int i = 0; i < buttons.length; i++) {
            StickerView sticker = addSticker(video, buttons[i]);
            assertEquals(sizes[i], ((GridView) video.findViewById(R.id.HLSticker)).getAdapter().getCount());
            // Each round adds one sticker, so eight are in the container after the loop.
            assertEquals(i + 1, container.getChildCount());
            assertTrue(sticker.isShown());
            video.findViewById(R.id.iv_stkr).performClick();
            video.findViewById(R.id.iv_stkr).performClick();
        }

        StickerView sticker = (StickerView) container.getChildAt(0);
        float x = sticker.getX();
        int middle = sticker.getWidth() / 2;
        touch(sticker, MotionEvent.ACTION_DOWN, middle, middle);
        touch(sticker, MotionEvent.ACTION_MOVE, middle + 60, middle + 30);
        touch(sticker, MotionEvent.ACTION_UP, middle + 60, middle + 30);
        // A drag from the middle by (60, 30) must move x by exactly 60, within half a pixel.
        assertEquals(x + 60, sticker.getX(), 0.5);

        // corner is 12dp in pixels, for example 24 at density 2.
        int corner = (int) (12 * sticker.getResources().getDisplayMetrics().density);
        // The tap selects the sticker so that its controls are shown.
        tap(sticker, middle, middle);
        int width = sticker.getWidth();
        // Both coordinates use the width, pressing corner pixels inside the bottom-right; dragging
        // by (40, 20) must grow width and height by those amounts.
        touch(sticker, MotionEvent.ACTION_DOWN, width - corner, width - corner);
        touch(sticker, MotionEvent.ACTION_MOVE, width - corner + 40, width - corner + 20);
        touch(sticker, MotionEvent.ACTION_UP, width - corner + 40, width - corner + 20);
        // Idling lets the new size be laid out before it is read.
        Host.idle();
        assertEquals(width + 40, sticker.getWidth());
        assertEquals(width + 20, sticker.getHeight());
        tap(sticker, corner, corner);
        // Tapping the top-left handle must remove the sticker, leaving seven, and detach it.
        assertEquals(7, container.getChildCount());
        assertFalse(sticker.isAttachedToWindow());
    }

    @Test
    public void tappingOneOfTwoStickersShowsThatOnesControls() throws Exception {
        MakeVideoActivity video = openVideoScreen();
        video.findViewById(R.id.iv_stkr).performClick();
        video.findViewById(R.id.iv_stkr).performClick();
        StickerView first = addSticker(video, R.id.sticker_type_05);
        video.findViewById(R.id.iv_stkr).performClick();
        video.findViewById(R.id.iv_stkr).performClick();
        StickerView second = addSticker(video, R.id.sticker_type_06);
        // Clicking the bare container leaves neither sticker showing controls.
        video.findViewById(R.id.frm_sticker).performClick();
        assertFalse(controlsShown(first));
        assertFalse(controlsShown(second));

        tap(first, first.getWidth() / 2, first.getHeight() / 2);
        assertTrue(controlsShown(first));
        assertFalse(controlsShown(second));

        int width = first.getWidth();
        int density = (int) first.getResources().getDisplayMetrics().density;
        // Pressing inside the top-right corner hides the first sticker's controls while held, and
        // the up event then ends the gesture.
        touch(first, MotionEvent.ACTION_DOWN, width - 12 * density, 12 * density);
        assertFalse(controlsShown(first));
        touch(first, MotionEvent.ACTION_UP, width - 12 * density, 12 * density);
    }

    @Test
    public void playShowsTheNextPhotoAfterTheChosenSecondsAndASecondTapStops() throws Exception {
        MakeVideoActivity video = openVideoScreen();
        ((RadioGroup) video.findViewById(R.id.radioGroup)).check(R.id.button1);
        video.findViewById(R.id.imgPlay).performClick();
        Thread.sleep(300);
        Host.idle();
        assertTrue(Host.near(shownColour(video), RED));
        Thread.sleep(1000);
        Host.idle();
        assertTrue(Host.near(shownColour(video), BLUE));
        // A second tap stops playback, so 1500 ms later blue is still shown.
        video.findViewById(R.id.imgPlay).performClick();
        Thread.sleep(1500);
        Host.idle();
        assertTrue(Host.near(shownColour(video), BLUE));

        // Play, pause and play again within one photo: one slideshow goes on from blue.
        video.findViewById(R.id.imgPlay).performClick();
        video.findViewById(R.id.imgPlay).performClick();
        video.findViewById(R.id.imgPlay).performClick();
        Thread.sleep(1300);
        Host.idle();
        // Green, the photo after blue, shows 1300 ms later.
        assertTrue(Host.near(shownColour(video), GREEN));
        // The private thread field is read by reflection, and the thread must end by itself within
        // the three-second join.
        Thread slideshow = ReflectionHelpers.getField(video, "slideshowThread");
        slideshow.join(3000);
        assertFalse(slideshow.isAlive());
    }

    @Test
    public void eachAnimationButtonAnimatesThePreview() throws Exception {
        MakeVideoActivity video = openVideoScreen();
        video.findViewById(R.id.imgAnim).performClick();
        assertTrue(video.findViewById(R.id.Hl_anim).isShown());
        int[] buttons = {R.id.btnFadeIn, R.id.btnFadeOut, R.id.btnBlink, R.id.btnZoomIn, R.id.btnZoomOut, R.id.btnRotate,
                R.id.btnMove, R.id.btnSlideUp, R.id.btnSlideDown, R.id.btnBounce, R.id.btnSequential, R.id.btnTogether};
        ImageView preview = video.findViewById(R.id.imgPreview);
        for (int button : buttons) {
            // Clearing first means a non-null animation can only come from this button's click.
            preview.clearAnimation();
            video.findViewById(button).performClick();
            assertNotNull(preview.getAnimation());
        }
    }
}
