/*
 * Drives the app from the photo grid through export and sharing under Robolectric, then reads the
 * written video back with ffprobe through Host and checks the frame JPEGs on disk. The export
 * helper presses forward and polls the main looper until a new dialog replaces the progress
 * dialog, then returns that result dialog. Each test starts from Host.reset, because the selected
 * images, output path and media store live in static fields that every test shares.
 */
package tornevik.photoslideshowmaker;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;
import tornevik.photoslideshowmaker.sticker.StickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Before
    public void setUp() {
        // Must run first, or the previous test's static selections and output path would leak into
        // this one; it also reinstalls the media store provider empty.
        Host.reset();
        // Granting read access up front sends the screens down their granted path instead of into
        // a permission request.
        shadowOf(Host.context()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Presses the forward button and waits for the success dialog, which it returns. */
    static SweetAlertDialog export(MakeVideoActivity video) throws Exception {
        video.findViewById(R.id.forward).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // 600 rounds with a 100 ms sleep give the export about a minute, and each round idles the
        // main looper so that callbacks posted to it, such as the dialog swap, actually run.
        for (int i = 0; i < 600; i++) {
            Host.idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != progress) {
                assertFalse(progress.isShowing());
                assertTrue(latest.isShowing());
                return (SweetAlertDialog) latest;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("export did not finish");
    }

    private static File frame(int index) {
        // Frames are named image_<index>.jpg under rootPath, which Host.reset points at external
        // storage, so index 2 is the third frame file.
        return new File(AppConfig.rootPath + "/" + AppConfig.appFolder + "/" + AppConfig.imageFolder + "/image_" + index + ".jpg");
    }

    @Test
    public void twoPhotosAtTwoSecondsGiveASixSecondVideoAndOkOpensShare() throws Exception {
        SelectImageGridActivity start = AppStartTest.startWith(Host.photo("red", 80, 60, MakeVideoActivityTest.RED),
                Host.photo("blue", 80, 60, MakeVideoActivityTest.BLUE)).get();
        start.findViewById(R.id.btnMakeVideo).performClick();
        MakeVideoActivity video = Host.open(shadowOf(start).getNextStartedActivity());
        SweetAlertDialog done = export(video);
        String output = MakeVideoActivity.outputVideoPath;
        // Two photos at two seconds each are expected to give six seconds; the 0.1 s tolerance
        // absorbs the fractional duration that ffprobe reports.
        assertEquals(6.0, Host.seconds(output), 0.1);
        // probe prints one line per stream, so an exact "video" after trimming means the file
        // holds a single video stream and no audio.
        assertEquals("video", Host.probe(output, "stream=codec_type").trim());
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, done.getAlerType());
        assertTrue(frame(2).exists());

        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Pressing OK is expected to delete the frame files, which the missing first frame shows.
        assertFalse(frame(0).exists());
        assertTrue(video.isFinishing());
        ShareActivity share = Host.open(shadowOf(video).getNextStartedActivity());
        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(share.getContentResolver().openInputStream(stream));
        assertTrue(stream.getPath().endsWith(new File(output).getName()));
    }

    @Test
    public void theThemeFrameAndAStickerAreDrawnOnTheFrames() throws Exception {
        MakeVideoActivity video = MakeVideoActivityTest.openVideoScreen();
        video.findViewById(R.id.imgTheme).performClick();
        ((AdapterView<?>) video.findViewById(R.id.Hl_frame)).performItemClick(null, 1, 1);
        video.findViewById(R.id.iv_stkr).performClick();
        video.findViewById(R.id.iv_stkr).performClick();
        StickerView sticker = MakeVideoActivityTest.addSticker(video, R.id.sticker_type_07);
        // As tappingOneOfTwoStickersShowsThatOnesControls checks, clicking the empty container
        // leaves no sticker showing controls when the frames are drawn.
        video.findViewById(R.id.frm_sticker).performClick();
        FrameLayout container = video.findViewById(R.id.frm_sticker);
        export(video);

        Bitmap frame = BitmapFactory.decodeFile(frame(3).getPath());
        assertEquals(640, frame.getWidth());
        Bitmap theme = BitmapFactory.decodeResource(video.getResources(), R.drawable.theme_a);
        assertTrue(Host.near(frame.getPixel(320, 3), theme.getPixel(100, 3)));
        Bitmap art = BitmapFactory.decodeResource(video.getResources(), R.drawable.candy_01);
        // Maps the sticker's centre from container pixels to the 640-pixel frame: with a 1080-wide
        // container, x 200 and width 100, (200 + 50) * 640 / 1080 gives 148.
        int x = (int) ((sticker.getX() + sticker.getWidth() / 2f) * 640 / container.getWidth());
        int y = (int) ((sticker.getY() + sticker.getHeight() / 2f) * 640 / container.getHeight());
        assertTrue(Host.near(frame.getPixel(x, y), art.getPixel(art.getWidth() / 2, art.getHeight() / 2)));
        assertTrue(Host.near(frame.getPixel(320, 320), MakeVideoActivityTest.GREEN));
    }
}
