package tornevik.photoslideshowmaker;

import android.os.Environment;

/**
 * Where the app keeps its files: edited photos under external storage / folderName, export frames
 * and videos under rootPath / appFolder / imageFolder and videoFolder.
 */
public class AppConfig {
    public static String folderName = "PhotoSlideshowMaker";
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String appFolder = "PhotoSlideshowMaker";
    public static String imageFolder = "frames";
    public static String videoFolder = "videos";
}
