/*
 * Robolectric tests of audio on the video screen, from picking a song through RingEditActivity to
 * export. setUp clears RingtoneCutterState and makes a five-second tone and a two-photo selection
 * through AppStartTest.startWith. It then opens MakeVideoActivity from the Make video intent and
 * clicks imgMusic. pick and cutClip replay the system's order of stop, result and restart. cutClip
 * saves seconds 1 to 3 as tone.mp3, whose name reaches MakeVideoActivity through
 * RingtoneCutterState on resume. The tests cover cancel, back, an unreadable clip, playback with
 * the slideshow, removal, export, release on destroy and the permission prompt.
 */
package tornevik.photoslideshowmaker;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import tornevik.photoslideshowmaker.RingtoneCutter.RingEditActivity;
import tornevik.photoslideshowmaker.RingtoneCutter.RingtoneCutterState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private ActivityController<MakeVideoActivity> controller;
    private MakeVideoActivity video;
    private String song;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // Static state survives between tests, so a clip name left by an earlier test would
        // otherwise be loaded on the first resume.
        RingtoneCutterState.ringtoneName = null;
        shadowOf(Host.context()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        song = Host.audio("tone", 5);
        SelectImageGridActivity start = AppStartTest.startWith(Host.photo("red", 80, 60, MakeVideoActivityTest.RED),
                Host.photo("blue", 80, 60, MakeVideoActivityTest.BLUE)).get();
        start.findViewById(R.id.btnMakeVideo).performClick();
        controller = Robolectric.buildActivity(MakeVideoActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        video = controller.get();
        video.findViewById(R.id.imgMusic).performClick();
    }

    /** Presses Add Audio and answers the audio picker with the result. */
    private Intent pick(int result, Intent data) {
        video.findViewById(R.id.btnAddAudio).performClick();
        ShadowActivity.IntentForResult request = shadowOf(video).getNextStartedActivityForResult();
        // The picker must be asked for the audio collection, not the image one.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
        // Clearing here means getNextStartedActivity afterwards returns only what the result
        // handler starts: the cutter, or null on cancel.
        shadowOf(video).clearNextStartedActivities();
        controller.pause().stop();
        shadowOf(video).receiveResult(request.intent, result, data);
        controller.restart().start().resume();
        return shadowOf(video).getNextStartedActivity();
    }

    /** Picks the song, cuts seconds 1 to 3 of it in the cutter and comes back to the video screen. */
    private File cutClip() throws Exception {
        Intent cutterIntent = pick(Activity.RESULT_OK,
                new Intent().setData(Host.publish(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song)));
        // The video screen stays stopped while the cutter runs and is restarted afterwards, so its
        // onResume sees the name that RingEditActivity stored.
        controller.pause().stop();
        RingEditActivity cutter = Host.open(cutterIntent);
        assertEquals("tone.mp3 (5 s)", ((TextView) cutter.findViewById(R.id.txtAudioInfo)).getText().toString());
        ((SeekBar) cutter.findViewById(R.id.seekStart)).setProgress(1);
        ((SeekBar) cutter.findViewById(R.id.seekEnd)).setProgress(3);
        // With start 1 and end 3, saveClip writes a two-second clip named tone. The isFinishing
        // check confirms that cutAudio succeeded, since only success calls finish.
        cutter.findViewById(R.id.btnSave).performClick();
        assertTrue(cutter.isFinishing());
        File clip = new File("/sdcard/media/audio/ringtones/tone.mp3");
        Host.knowMedia(clip.getPath());
        controller.restart().start().resume();
        Host.idle();
        return clip;
    }

    private MediaPlayer player() {
        // Reads the private audioPlayer field so playback state can be checked directly.
        return ReflectionHelpers.getField(video, "audioPlayer");
    }

    @Test
    public void aCancelledPickChangesNothing() {
        assertNull(pick(Activity.RESULT_CANCELED, null));
        assertNull(MakeVideoActivity.audioPath);
        assertEquals(View.GONE, video.findViewById(R.id.musicbar).getVisibility());
    }

    @Test
    public void backFromTheCutterLeavesNoAudio() throws Exception {
        Intent cutterIntent = pick(Activity.RESULT_OK,
                new Intent().setData(Host.publish(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song)));
        RingEditActivity cutter = Host.open(cutterIntent);
        // Back finishes the cutter without touching RingtoneCutterState, so the resume finds no
        // name and the export has only a video stream.
        cutter.onBackPressed();
        assertTrue(cutter.isFinishing());
        controller.restart().start().resume();
        assertNull(MakeVideoActivity.audioPath);
        ExportTest.export(video);
        assertEquals("video", Host.probe(MakeVideoActivity.outputVideoPath, "stream=codec_type").trim());
    }

    @Test
    public void aClipThatCannotBeLoadedLeavesTheVideoWithoutAudio() throws Exception {
        File broken = new File("/sdcard/media/audio/ringtones/broken.mp3");
        broken.getParentFile().mkdirs();
        java.nio.file.Files.write(broken.toPath(), "not audio".getBytes());
        RingtoneCutterState.ringtoneName = "broken";
        // The full stop-and-restart cycle makes onResume load the planted name. The file holds
        // text, so loading fails with a toast and no audio path is set.
        controller.pause().stop().restart().start().resume();
        assertEquals("Music load failed...Try Agian !!", ShadowToast.getTextOfLatestToast());
        assertNull(MakeVideoActivity.audioPath);
        assertEquals(View.VISIBLE, video.findViewById(R.id.imgPlay).getVisibility());
    }

    @Test
    public void theCutClipLoadsPlaysWithTheSlideshowPausesAndIsRemoved() throws Exception {
        File clip = cutClip();
        // Seconds 1 to 3 of the five-second tone give 2.0 s, with 0.15 s tolerance.
        assertEquals(2.0, Host.seconds(clip.getPath()), 0.15);
        assertEquals(clip.getPath(), MakeVideoActivity.audioPath);
        assertEquals("tone.mp3", ((TextView) video.findViewById(R.id.audiopathtitle)).getText().toString());
        assertTrue(video.findViewById(R.id.music_seek_bar).isShown());
        assertEquals(View.INVISIBLE, video.findViewById(R.id.imgPlay).getVisibility());
        assertEquals("Remove", ((Button) video.findViewById(R.id.btnAddAudio)).getText().toString());

        ((RadioGroup) video.findViewById(R.id.radioGroup)).check(R.id.button1);
        ImageView play = video.findViewById(R.id.imgPlayAudio);
        play.performClick();
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.ic_pause1, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Sleeping 1.3 s and then idling lets the slideshow advance once, so the pixel at (40, 30)
        // of the 80 by 60 preview must now be near the second photo's colour.
        Thread.sleep(1300);
        Host.idle();
        assertTrue(Host.near(((android.graphics.drawable.BitmapDrawable) ((ImageView) video.findViewById(R.id.imgPreview))
                .getDrawable()).getBitmap().getPixel(40, 30), MakeVideoActivityTest.BLUE));
        play.performClick();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Pressed while a clip is loaded, the same button removes the audio and restores the Add
        // Audio state.
        video.findViewById(R.id.btnAddAudio).performClick();
        assertNull(MakeVideoActivity.audioPath);
        assertEquals("Add Audio", ((Button) video.findViewById(R.id.btnAddAudio)).getText().toString());
        assertEquals("", ((TextView) video.findViewById(R.id.audiopathtitle)).getText().toString());
        assertEquals(View.INVISIBLE, video.findViewById(R.id.music_seek_bar).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.imgPlay).getVisibility());
    }

    @Test
    public void exportCarriesTheCutClipUnderTheWholeVideo() throws Exception {
        cutClip();
        ExportTest.export(video);
        String output = MakeVideoActivity.outputVideoPath;
        // Two streams, video then audio, show that the clip was muxed into the output.
        assertEquals("video\naudio", Host.probe(output, "stream=codec_type").trim());
        // The video runs about 6 s while the clip lasts 2 s. The window from 0 must be loud and
        // the one from 3 nearly silent, which matches encodeVideoWithAudio padding short audio
        // with silence up to the video's length.
        assertEquals(6.0, Host.seconds(output), 0.3);
        assertTrue(Host.loudest(output, 0, 2) > 1000);
        assertTrue(Host.loudest(output, 3, 2) < 100);
    }

    @Test
    public void leavingTheScreenReleasesThePlayerAndStopsTheSlideshow() throws Exception {
        cutClip();
        video.findViewById(R.id.imgPlayAudio).performClick();
        MediaPlayer player = player();
        // The slideshow thread is captured before destroy because the test still needs it after
        // the activity is gone.
        Thread slideshow = ReflectionHelpers.getField(video, "slideshowThread");
        controller.pause().stop().destroy();
        // After destroy the player must be in END, meaning it was released, and the static audio
        // path must be cleared.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(MakeVideoActivity.audioPath);
        // The join waits at most 2.5 s, and the thread must have ended by then.
        slideshow.join(2500);
        assertFalse(slideshow.isAlive());
    }

    @Test
    public void withoutPermissionAddAudioAsksForIt() {
        // Denying the permission that setUp granted must make Add Audio request
        // READ_EXTERNAL_STORAGE.
        shadowOf(Host.context()).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        video.findViewById(R.id.btnAddAudio).performClick();
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(video).getLastRequestedPermission().requestedPermissions[0]);
    }
}
