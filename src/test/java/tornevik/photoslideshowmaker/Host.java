package tornevik.photoslideshowmaker;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;

import org.bytedeco.javacpp.Loader;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the parts of Android that the tests need: photos and audio on storage, the media store
 * that resolves a picked Uri to its file, the media player's knowledge of a file's length, and
 * ffprobe to read back what was encoded.
 */
public class Host {

    /** The media store: each content Uri handed out by publish() names a file in _data. */
    public static class MediaStoreProvider extends ContentProvider {
        static final Map<Uri, String> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{files.get(uri)});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(files.get(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Resets the app's shared state and installs the media store. */
    public static void reset() {
        SelectImageGridActivity.selectedImages.clear();
        SelectImageGridActivity.selectedPosition = 0;
        MakeVideoActivity.audioPath = null;
        MakeVideoActivity.outputVideoPath = null;
        SlideState.currentIndex = 0;
        MediaStoreProvider.files.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        AppConfig.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** A content Uri under the gallery's collection that resolves to the file. */
    public static Uri publish(Uri collection, String path) {
        Uri uri = collection.buildUpon().appendPath(String.valueOf(MediaStoreProvider.files.size() + 1)).build();
        MediaStoreProvider.files.put(uri, path);
        return uri;
    }

    /** A JPEG photo of one colour on external storage. */
    public static String photo(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(Environment.getExternalStorageDirectory(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    /** An MP3 tone of the given length, known to the media player. */
    public static String audio(String name, int seconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name + ".mp3");
        run(org.bytedeco.ffmpeg.ffmpeg.class, "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:a", "libmp3lame", file.getPath());
        knowMedia(file.getPath());
        return file.getPath();
    }

    /** Tells the media player the file's length, as Android's media framework would know it. */
    public static void knowMedia(String path) throws Exception {
        int ms = (int) (seconds(path) * 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    public static double seconds(String media) throws Exception {
        return Double.parseDouble(probe(media, "format=duration").trim());
    }

    /** ffprobe's value of the entries, one line each. */
    public static String probe(String media, String entries) throws Exception {
        return run(org.bytedeco.ffmpeg.ffprobe.class, "-v", "error", "-show_entries", entries, "-of", "csv=p=0", media);
    }

    /** The largest 16-bit sample of the media's audio in the seconds from start on. */
    public static int loudest(String media, int start, int seconds) throws Exception {
        byte[] pcm = run(org.bytedeco.ffmpeg.ffmpeg.class, "-v", "error", "-ss", String.valueOf(start), "-t", String.valueOf(seconds),
                "-i", media, "-map", "0:a", "-ac", "1", "-f", "s16le", "-").getBytes(StandardCharsets.ISO_8859_1);
        int loudest = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            loudest = Math.max(loudest, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        return loudest;
    }

    private static String run(Class<?> program, String... args) throws Exception {
        String path = Loader.load(program);
        List<String> command = new ArrayList<>(Arrays.asList(path));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().put("LD_LIBRARY_PATH", new File(path).getParent());
        Process process = builder.start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        if (process.waitFor() != 0) {
            throw new IllegalStateException(new String(process.getErrorStream().readAllBytes()));
        }
        return out;
    }

    /** Opens the activity that the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the view shows, drawn into a bitmap. */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void save(Bitmap bitmap, String file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) < 40 && Math.abs(Color.green(color) - Color.green(expected)) < 40
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
    }

    public static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }
}
