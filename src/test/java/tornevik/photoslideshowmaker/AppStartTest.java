/*
 * Robolectric tests that drive the start screen as a user would. setUp calls Host.reset and grants
 * read permission, so Add opens the picker instead of asking for permission. pick answers the
 * picker with a published image path and takes the activity through pause, stop, restart and
 * resume, so both onActivityResult and the grid rebuild in onResume run. startWith chains picks on
 * a freshly set-up activity.
 */
package tornevik.photoslideshowmaker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: SelectImageGridActivity. start() is also the README's start command, which
 * writes a picture of the screen to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        Host.reset();
        shadowOf(Host.context()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Picks the photo in the gallery from the start screen's Add button. */
    static void pick(ActivityController<SelectImageGridActivity> controller, String path) {
        SelectImageGridActivity start = controller.get();
        start.findViewById(R.id.btnAddPhoto).performClick();
        ShadowActivity.IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // The picker's answer is the Uri that Host.publish returns for the path, which the
        // activity resolves through its DATA query.
        Intent result = new Intent().setData(Host.publish(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path));
        // The activity is stopped before the result arrives and resumed after it, the order
        // Android uses when a picker returns, so onResume rebuilds the adapter with the new photo.
        controller.pause().stop();
        shadowOf(start).receiveResult(request.intent, Activity.RESULT_OK, result);
        controller.restart().start().resume();
        Host.idle();
    }

    /** Starts the app and chooses the photos, as a user would. */
    static ActivityController<SelectImageGridActivity> startWith(String... paths) {
        ActivityController<SelectImageGridActivity> controller = Robolectric.buildActivity(SelectImageGridActivity.class).setup();
        for (String path : paths) {
            pick(controller, path);
        }
        return controller;
    }

    @Test
    public void start() throws Exception {
        SelectImageGridActivity start = startWith(Host.photo("red", 80, 60, 0xffcc2222), Host.photo("blue", 60, 80, 0xff2222cc)).get();
        assertEquals(2, SelectImageGridActivity.selectedImages.size());
        // A child count of 2 shows that the rebuilt adapter made one cell per chosen photo.
        assertEquals(2, ((GridView) start.findViewById(R.id.gridImages)).getChildCount());
        Host.save(Host.draw(start.getWindow().getDecorView()), "target/launcher.png");
    }

    @Test
    public void tapOpensTheEditorOnThatPhoto() throws Exception {
        SelectImageGridActivity start = startWith(Host.photo("red", 80, 60, 0xffcc2222), Host.photo("blue", 60, 80, 0xff2222cc)).get();
        GridView grid = start.findViewById(R.id.gridImages);
        // Item 1 is the second photo, 60 wide and 80 tall, so an editor showing a bitmap 60 pixels
        // wide proves it opened that photo and not the first.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, SelectImageGridActivity.selectedPosition);
        ImageEditActivity editor = Host.open(intent);
        android.graphics.drawable.BitmapDrawable shown = (android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) editor.findViewById(R.id.iv_showimage)).getDrawable();
        assertEquals(60, shown.getBitmap().getWidth());
    }

    @Test
    public void makeVideoOpensTheVideoScreenWithTheSelection() throws Exception {
        ActivityController<SelectImageGridActivity> controller = startWith();
        SelectImageGridActivity start = controller.get();
        start.findViewById(R.id.btnMakeVideo).performClick();
        // With no photo chosen, Make video starts nothing; after one pick it opens
        // MakeVideoActivity, which must receive the same list.
        assertNull(shadowOf(start).getNextStartedActivity());
        pick(controller, Host.photo("red", 80, 60, 0xffcc2222));
        start.findViewById(R.id.btnMakeVideo).performClick();
        MakeVideoActivity video = Host.open(shadowOf(start).getNextStartedActivity());
        assertEquals(SelectImageGridActivity.selectedImages, MakeVideoActivity.selectedImageUris);
    }
}
