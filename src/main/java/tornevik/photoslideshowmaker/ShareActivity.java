/*
 * Starts playing the exported file at MakeVideoActivity.outputVideoPath as soon as the screen
 * opens, and Share sends that same file to a chooser.
 */
package tornevik.photoslideshowmaker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays the video that export has just made (MakeVideoActivity.outputVideoPath) and shares it.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        VideoView videoView = findViewById(R.id.videoView);
        videoView.setVideoPath(MakeVideoActivity.outputVideoPath);
        videoView.start();
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is sent as a content Uri from the app's FileProvider, whose authority
                // is the package name plus .fileprovider. The read-grant flag lets the receiving
                // app open the file without storage access of its own.
                Uri video = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".fileprovider",
                        new File(MakeVideoActivity.outputVideoPath));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_STREAM, video);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share video"));
            }
        });
    }
}
