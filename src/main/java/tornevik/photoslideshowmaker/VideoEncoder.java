package tornevik.photoslideshowmaker;

import android.graphics.Bitmap;
import android.util.Log;

import org.bytedeco.javacpp.Loader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes the export frames and hands encoding and audio cutting to the ffmpeg program.
 */
public class VideoEncoder {

    /**
     * Writes the frame as image_index.jpg in the export image folder, creating it.
     */
    public static void saveFrame(Bitmap bitmap, int index) {
        File folder = new File(AppConfig.rootPath + "/" + AppConfig.appFolder + "/" + AppConfig.imageFolder);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "image_" + index + ".jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the numbered images of the pattern (image_%d.jpg) into an MP4, each shown for the
     * given seconds.
     */
    public static boolean encodeVideo(String pattern, int seconds, String output) {
        return ffmpeg("-framerate", "1/" + seconds, "-i", pattern,
                "-c:v", "libopenh264", "-r", "30", "-pix_fmt", "yuv420p", output);
    }

    /**
     * As encodeVideo, with the audio file from audioOffsetSeconds on, cut to the video's length.
     * Audio shorter than the video is followed by silence.
     */
    public static boolean encodeVideoWithAudio(String pattern, int seconds, int audioOffsetSeconds, String audioPath, String output) {
        return ffmpeg("-framerate", "1/" + seconds, "-i", pattern, "-ss", String.valueOf(audioOffsetSeconds), "-i", audioPath,
                "-map", "0:v:0", "-map", "1:a:0", "-c:v", "libopenh264", "-r", "30", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-af", "apad", "-shortest", output);
    }

    /**
     * Cuts the audio between the two times into an MP3 file.
     */
    public static boolean cutAudio(String input, int startSeconds, int endSeconds, String output) {
        return ffmpeg("-ss", String.valueOf(startSeconds), "-to", String.valueOf(endSeconds), "-i", input,
                "-vn", "-c:a", "libmp3lame", output);
    }

    public static void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * Runs ffmpeg with the arguments, overwriting the output (the last argument) after creating
     * its folder. Returns whether ffmpeg succeeded.
     */
    private static boolean ffmpeg(String... args) {
        new File(args[args.length - 1]).getAbsoluteFile().getParentFile().mkdirs();
        String program = Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
        List<String> command = new ArrayList<>(Arrays.asList(program, "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("LD_LIBRARY_PATH", new File(program).getParent());
        try {
            Process process = builder.start();
            String log = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0) {
                Log.e("VideoEncoder", log);
                return false;
            }
            return true;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }
}
