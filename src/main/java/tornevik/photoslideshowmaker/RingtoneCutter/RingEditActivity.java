/*
 * Lets the user cut one clip out of an audio file. onCreate reads the file's length in whole
 * seconds through a MediaPlayer, sizes both seek bars to it and starts them at the full range; one
 * shared listener redraws the range text whenever either bar moves. saveClip checks the range and
 * the name, then asks VideoEncoder.cutAudio to write the MP3. Only when that succeeds does it
 * store the name in RingtoneCutterState and finish, and that stored name is how the calling screen
 * learns of the clip.
 */
package tornevik.photoslideshowmaker.RingtoneCutter;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import tornevik.photoslideshowmaker.R;
import tornevik.photoslideshowmaker.VideoEncoder;

/**
 * Cuts a clip from the picked audio file (EXTRA_AUDIO_PATH): the start and end bars set it
 * in seconds, Save writes it as an MP3 under the given name and hands the name back through
 * RingtoneCutterState. Back leaves without a clip.
 */
public class RingEditActivity extends AppCompatActivity {
    public static final String EXTRA_AUDIO_PATH = "audioPath";
    private String audioPath;
    private SeekBar startSeekBar;
    private SeekBar endSeekBar;
    private TextView rangeText;
    private EditText nameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_edit);
        audioPath = getIntent().getStringExtra(EXTRA_AUDIO_PATH);
        File audio = new File(audioPath);
        int seconds = 0;
        // The player is created only to read the duration and is released at once. If it can't be
        // created, seconds stays 0, so both bars get a maximum of 0 and saveClip refuses every
        // range, since end can never exceed start.
        MediaPlayer player = MediaPlayer.create(this, Uri.parse(audio.getPath()));
        if (player != null) {
            // getDuration is in milliseconds and integer division drops the fraction, so a 5400 ms
            // file shows as 5 s and both bars stop at 5.
            seconds = player.getDuration() / 1000;
            player.release();
        }
        ((TextView) findViewById(R.id.txtAudioInfo)).setText(audio.getName() + " (" + seconds + " s)");
        rangeText = findViewById(R.id.txtRange);
        startSeekBar = findViewById(R.id.seekStart);
        endSeekBar = findViewById(R.id.seekEnd);
        startSeekBar.setMax(seconds);
        endSeekBar.setMax(seconds);
        endSeekBar.setProgress(seconds);
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startSeekBar.setOnSeekBarChangeListener(rangeListener);
        endSeekBar.setOnSeekBarChangeListener(rangeListener);
        showRange();
        nameText = findViewById(R.id.editName);
        String name = audio.getName();
        // The default name is the file name without its last extension: tone.mp3 becomes tone and
        // my.song.mp3 becomes my.song, while a name without a dot is kept whole.
        nameText.setText(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClip();
            }
        });
    }

    private void showRange() {
        rangeText.setText("From " + startSeekBar.getProgress() + " s to " + endSeekBar.getProgress() + " s");
    }

    private void saveClip() {
        int start = startSeekBar.getProgress();
        int end = endSeekBar.getProgress();
        String name = nameText.getText().toString().trim();
        if (end <= start || name.isEmpty()) {
            Toast.makeText(this, "Choose an end after the start, and a name", Toast.LENGTH_SHORT).show();
            return;
        }
        // MakeVideoActivity loads the clip from this folder on resume.
        if (VideoEncoder.cutAudio(audioPath, start, end, "/sdcard/media/audio/ringtones/" + name + ".mp3")) {
            RingtoneCutterState.ringtoneName = name;
            finish();
        } else {
            Toast.makeText(this, "The clip could not be saved", Toast.LENGTH_SHORT).show();
        }
    }
}
