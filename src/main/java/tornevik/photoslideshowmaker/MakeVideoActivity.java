/*
 * Runs the slideshow editor: it previews the images chosen on the previous screen and lets the
 * user add an audio clip, stickers, an overlay frame, a per-slide duration and preview animations,
 * then renders and encodes the video. Most buttons share one click handler that swaps which bottom
 * panel is visible. Audio takes the path pick, then cutter screen, then onResume, which loads the
 * saved clip and sets audioPath. The preview thread and the UI thread share slideshowRunning,
 * currentImageIndex and SlideState.currentIndex. Export runs in VideoExportTask, which layers each
 * photo with a snapshot of the sticker container and the chosen frame, saves numbered frames,
 * encodes them with or without audioPath, and opens the share screen.
 */
package tornevik.photoslideshowmaker;

import android.Manifest;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import tornevik.photoslideshowmaker.RingtoneCutter.RingEditActivity;
import tornevik.photoslideshowmaker.RingtoneCutter.RingtoneCutterState;
import tornevik.photoslideshowmaker.sticker.StickerAdapter;
import tornevik.photoslideshowmaker.sticker.StickerView;
import tornevik.photoslideshowmaker.sticker.listener.StickerListener;
import tornevik.photoslideshowmaker.theme.OverlayTheme;
import tornevik.photoslideshowmaker.theme.ThemeAdapter;
import tornevik.photoslideshowmaker.view.HorizontalListView;

/**
 * Serves as the click listener for most panel, audio and sticker-category buttons and as the
 * listener for the duration segmented group. onClick and onCheckedChanged therefore dispatch on
 * the id of the view or checked button.
 */
public class MakeVideoActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Set by the export task to the path of the encoded file. It is the only place the result is
     * kept, and being static it outlives this activity instance after finish.
     */
    public static String outputVideoPath;
    /**
     * Non-null only while a clip is loaded, and it decides whether export muxes audio. It is
     * cleared on Remove, on a failed load, in onDestroy and after an export finishes; being
     * static, it is shared across instances.
     */
    public static String audioPath;
    /**
     * Static image list that export reads. onCreate points it at the same list object the grid
     * screen exposes, so changes to that list show up here too.
     */
    public static ArrayList<Uri> selectedImageUris = new ArrayList<>();
    /**
     * Drawable ids for each sticker category, rebuilt by the matching load method each time that
     * category is opened. Grid position i in the adapter is index i in the list.
     */
    ArrayList<Integer> loveStickerIds;
    ArrayList<Integer> monsterStickerIds;
    ArrayList<Integer> candyStickerIds;
    ArrayList<Integer> insectEmojiIds;
    /**
     * Progress dialog created in onPreExecute and dismissed in onPostExecute. onDestroy cancels it
     * if it is still showing.
     */
    SweetAlertDialog progressDialog;
    /**
     * Preview animation buttons, looked up in initAnimButtons. Their listeners are bound only when
     * the animation panel is shown.
     */
    ImageView fadeInButton;
    ImageView fadeOutButton;
    ImageView blinkButton;
    ImageView zoomInButton;
    ImageView zoomOutButton;
    ImageView rotateButton;
    ImageView moveButton;
    ImageView slideUpButton;
    ImageView slideDownButton;
    ImageView bounceButton;
    ImageView sequentialButton;
    ImageView togetherButton;
    ArrayList<Integer> stickerSet1Ids;
    ArrayList<Integer> stickerSet2Ids;
    ArrayList<Integer> stickerSet3Ids;
    ArrayList<Integer> stickerSet4Ids;
    /**
     * Counts taps on the play button; its parity decides start or stop. The slideshow thread
     * decrements it when the last image is shown, so the next tap again lands on an odd count and
     * starts a fresh run.
     */
    int clickCount = 0;
    private ImageView previewImage;
    private ImageView playButton;
    /**
     * The most recently started preview thread. Older threads compare themselves against this
     * field after each sleep and exit when they no longer match.
     */
    private Thread slideshowThread;
    /**
     * Loop flag read by the preview thread and written from both the UI thread and that thread.
     * Setting it false stops the loop after its current sleep.
     */
    private boolean slideshowRunning = true;
    /**
     * Index of the image the preview thread shows next. startSlideshow loads it from
     * SlideState.currentIndex, and the thread increments it after each sleep.
     */
    private int currentImageIndex;
    private ImageView musicButton;
    private TextView audioTitleText;
    private Button addAudioButton;
    private LinearLayout musicPlayerLayout;
    private LinearLayout musicBar;
    private LinearLayout musicSeekBarLayout;
    /**
     * Player for the loaded clip; it stays null until loadAudio runs. Many calls on it sit in
     * catch-all blocks, which absorb the exception when no clip has been loaded or the player was
     * released.
     */
    private MediaPlayer audioPlayer;
    private SeekBar audioSeekBar;
    private SeekBar audioSeekBar2;
    private TextView durationText;
    /**
     * Duration and last read position of the clip, both in milliseconds, as MediaPlayer reports
     * them.
     */
    private int audioDuration;
    private int audioPosition;
    private ImageView playAudioButton;
    /**
     * Once-a-second task that keeps the seek bar and time label in step with playback; see
     * updateAudioProgress.
     */
    private Runnable updateTimeRunnable;
    private ImageView timeButton;
    private LinearLayout slideImageLayout;
    private GridView stickerGrid;
    private LinearLayout stickerGridLayout;
    private LinearLayout mainStickerLayout;
    private LinearLayout headerLayout;
    private StickerAdapter stickerAdapter;
    /**
     * The sticker view added by the most recent grid tap, its drawable id and its random view id.
     */
    private StickerView currentStickerView;
    private Integer currentStickerResId;
    private int currentStickerViewId;
    private FrameLayout frameLayout;
    private FrameLayout stickerContainer;
    private InterstitialAd interstitialAd;
    private SegmentedGroup speedSegmentedGroup;
    private ImageView animButton;
    /**
     * Theme list built when the theme panel opens. selectedThemeIndex is a position in it, and
     * export reads it only when themeSelected is true.
     */
    private ArrayList<OverlayTheme> themeItems;
    private int selectedThemeIndex;
    private boolean themeSelected;
    /**
     * Set once any sticker has been added. Only then does export draw the sticker container onto
     * the frames.
     */
    private boolean stickersAdded;
    private int selectedStickerIndex;
    private LinearLayout animListLayout;
    private ImageView forwardButton;
    private ImageView themeButton;
    private LinearLayout frameListLayout;
    private HorizontalScrollView animScroll;
    private HorizontalListView frameList;
    private ImageView selectedFrameImage;
    private ImageView backButton;
    private ImageView stickerButton;
    private ImageView stickerBackButton;
    private ImageView stickerType01Button;
    private ImageView stickerType02Button;
    private ImageView stickerType03Button;
    private ImageView stickerType04Button;
    private ImageView stickerType05Button;
    private ImageView stickerType06Button;
    private ImageView stickerType07Button;
    private ImageView stickerType08Button;
    private HorizontalScrollView stickerScroll;
    /**
     * Read by the preview thread. The initializer takes the grid screen's static list when the
     * activity object is built, so it refers to the same list that onCreate puts in
     * selectedImageUris.
     */
    ArrayList<Uri> imageUris = SelectImageGridActivity.selectedImages;
    /**
     * Seconds each image stays on screen. The preview thread reads it before every sleep and
     * export passes it to the encoder, so a change applies to the next slide and to the whole
     * video.
     */
    int slideDurationSeconds = 2;
    /**
     * Created while the activity object is built on the main thread, so runnables posted to it run
     * on the UI thread and can update views.
     */
    private final Handler handler = new Handler();
    /**
     * Toggles the sticker grid when the sticker button is tapped; see the iv_stkr case in onClick.
     */
    public boolean stickerPanelHidden = false;
    /**
     * View ids of every sticker added to stickerContainer. hideStickerControls walks this list to
     * reach each sticker.
     */
    ArrayList<Integer> addedStickerViewIds = new ArrayList<>();
    /**
     * Passed into each new StickerView. When a sticker reports that it was hidden, the controls on
     * all stickers are hidden.
     */
    private StickerListener stickerHideListener = new StickerListener() {
        @Override
        public void onStickerHidden() {
            hideStickerControls();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initViews, since every findViewById there depends on the
        // inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_video);
        MakeVideoActivity.selectedImageUris = SelectImageGridActivity.selectedImages;
        initViews();

        // Shows the first selected image, which assumes the previous screen passed at least one
        // image; an empty list throws here.
        this.previewImage.setImageURI(MakeVideoActivity.selectedImageUris.get(0));
        themeSelected = false;
        stickersAdded = false;
        initAnimButtons();
        // initViews hides this panel, so this reverses that and the screen opens with the duration
        // panel showing.
        this.slideImageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the animation buttons only. showAnimPanel binds their listeners later, each time
     * the panel is shown.
     */
    private void initAnimButtons() {
        fadeInButton = findViewById(R.id.btnFadeIn);
        fadeOutButton = findViewById(R.id.btnFadeOut);
        blinkButton = findViewById(R.id.btnBlink);
        zoomInButton = findViewById(R.id.btnZoomIn);
        zoomOutButton = findViewById(R.id.btnZoomOut);
        rotateButton = findViewById(R.id.btnRotate);
        moveButton = findViewById(R.id.btnMove);
        slideUpButton = findViewById(R.id.btnSlideUp);
        slideDownButton = findViewById(R.id.btnSlideDown);
        bounceButton = findViewById(R.id.btnBounce);
        sequentialButton = findViewById(R.id.btnSequential);
        togetherButton = findViewById(R.id.btnTogether);
    }

    /**
     * Looks up every view the screen uses and binds the listeners that do not depend on a panel
     * being open. Handlers elsewhere assume these fields are set, so this must run before any of
     * them.
     */
    private void initViews() {
        this.previewImage = findViewById(R.id.imgPreview);

        this.playButton = findViewById(R.id.imgPlay);
        this.playButton.setOnClickListener(this);
        this.musicButton = findViewById(R.id.imgMusic);
        this.musicButton.setOnClickListener(this);
        this.addAudioButton = findViewById(R.id.btnAddAudio);
        this.addAudioButton.setOnClickListener(this);

        this.musicPlayerLayout = findViewById(R.id.llMusicPlayer);
        this.musicBar = findViewById(R.id.musicbar);

        this.musicSeekBarLayout = findViewById(R.id.music_seek_bar);

        this.playAudioButton = findViewById(R.id.imgPlayAudio);
        // Plays or pauses the clip and the image preview together. A pause also stops the preview
        // loop, and a resume starts a new preview thread from SlideState.currentIndex, along with
        // the progress updates.
        this.playAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MakeVideoActivity.this.audioPlayer.isPlaying()) {
                    slideshowRunning = false;

                    MakeVideoActivity.this.playAudioButton.setImageResource(R.drawable.play);
                    // Stores the current position in the bar before pausing, so export's offset,
                    // read from the bar, matches where playback stopped.
                    MakeVideoActivity.this.audioSeekBar.setProgress(MakeVideoActivity.this.audioPlayer.getCurrentPosition());
                    MakeVideoActivity.this.audioPlayer.pause();
                } else {
                    slideshowRunning = true;
                    startSlideshow();

                    MakeVideoActivity.this.audioPlayer.start();
                    MakeVideoActivity.this.playAudioButton.setImageResource(R.drawable.ic_pause1);
                    // Starts the once-a-second chain that keeps the bar and time label moving
                    // while audio plays.
                    MakeVideoActivity.this.updateAudioProgress();
                }
            }
        });
        this.timeButton = findViewById(R.id.imgTime);
        this.timeButton.setOnClickListener(this);


        this.backButton = findViewById(R.id.back);
        this.backButton.setOnClickListener(this);
        this.slideImageLayout = findViewById(R.id.llSlideImage);
        this.slideImageLayout.setVisibility(View.GONE);
        this.speedSegmentedGroup = findViewById(R.id.radioGroup);
        this.speedSegmentedGroup.setOnCheckedChangeListener(this);
        this.animButton = findViewById(R.id.imgAnim);
        this.animButton.setOnClickListener(this);
        this.animListLayout = findViewById(R.id.lllistAnim);
        this.forwardButton = findViewById(R.id.forward);
        this.themeButton = findViewById(R.id.imgTheme);
        this.themeButton.setOnClickListener(this);
        this.frameListLayout = findViewById(R.id.lllistFrame);
        this.frameList = findViewById(R.id.Hl_frame);
        this.selectedFrameImage = findViewById(R.id.imgAllFrame);
        // Export button: pauses audio so it does not keep playing behind the progress dialog, then
        // runs the export task.
        this.forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                    }
                } catch (Exception e) {
                }
                // The empty array only satisfies execute; doInBackground ignores its arguments.
                new VideoExportTask().execute(new String[0]);
            }
        });
        this.animScroll = findViewById(R.id.Hl_anim);
        this.stickerButton = findViewById(R.id.iv_stkr);
        this.stickerButton.setOnClickListener(this);
        this.stickerScroll = findViewById(R.id.HSSticker);
        this.stickerGrid = findViewById(R.id.HLSticker);
        this.mainStickerLayout = findViewById(R.id.llMainSticker);
        this.stickerGridLayout = findViewById(R.id.llHLSticker);
        this.stickerBackButton = findViewById(R.id.HlBack);
        this.stickerBackButton.setOnClickListener(this);
        this.stickerType01Button = findViewById(R.id.sticker_type_01);
        this.stickerType01Button.setOnClickListener(this);
        this.stickerType02Button = findViewById(R.id.sticker_type_02);
        this.stickerType02Button.setOnClickListener(this);
        this.stickerType03Button = findViewById(R.id.sticker_type_03);
        this.stickerType03Button.setOnClickListener(this);
        this.stickerType04Button = findViewById(R.id.sticker_type_04);
        this.stickerType04Button.setOnClickListener(this);
        this.stickerType05Button = findViewById(R.id.sticker_type_05);
        this.stickerType05Button.setOnClickListener(this);
        this.stickerType06Button = findViewById(R.id.sticker_type_06);
        this.stickerType06Button.setOnClickListener(this);
        this.stickerType07Button = findViewById(R.id.sticker_type_07);
        this.stickerType07Button.setOnClickListener(this);
        this.stickerType08Button = findViewById(R.id.sticker_type_08);
        this.stickerType08Button.setOnClickListener(this);




        this.frameLayout = findViewById(R.id.fram_layout);
        this.stickerContainer = findViewById(R.id.frm_sticker);
        this.stickerContainer.setOnClickListener(this);

        this.headerLayout = findViewById(R.id.ll_Header);
    }


    /**
     * Dispatches by view id. Each sticker-category case follows the same steps: hide controls on
     * placed stickers, hide the category header, show the grid, then load that category into the
     * grid.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                return;

            // Closes the sticker grid and returns to the category header.
            case R.id.HlBack:
                this.hideStickerControls();
                this.headerLayout.setVisibility(View.VISIBLE);
                this.mainStickerLayout.setVisibility(View.GONE);
                return;
            case R.id.sticker_type_08:
                this.hideStickerControls();
                this.headerLayout.setVisibility(View.GONE);
                this.mainStickerLayout.setVisibility(View.VISIBLE);
                this.showInsectEmojiStickers();
                return;


            case R.id.sticker_type_05:
                this.hideStickerControls();
                this.headerLayout.setVisibility(View.GONE);
                this.mainStickerLayout.setVisibility(View.VISIBLE);
                this.showLoveStickers();
                return;

            case R.id.sticker_type_01:
                this.hideStickerControls();
                this.headerLayout.setVisibility(View.GONE);
                this.mainStickerLayout.setVisibility(View.VISIBLE);
                this.showStickerSet1();
                return;
            case R.id.sticker_type_02:
                this.hideStickerControls();
                this.headerLayout.setVisibility(View.GONE);
                this.mainStickerLayout.setVisibility(View.VISIBLE);
                this.showStickerSet2();
                return;
            case R.id.sticker_type_03:
                this.hideStickerControls();
                this.headerLayout.setVisibility(View.GONE);
                this.mainStickerLayout.setVisibility(View.VISIBLE);
                this.showStickerSet3();
                return;
            case R.id.sticker_type_04:
                this.hideStickerControls();
                this.headerLayout.setVisibility(View.GONE);
                this.mainStickerLayout.setVisibility(View.VISIBLE);
                this.showStickerSet4();

                return;
            case R.id.sticker_type_06:
                this.hideStickerControls();
                this.headerLayout.setVisibility(View.GONE);
                this.mainStickerLayout.setVisibility(View.VISIBLE);
                this.showMonsterStickers();
                return;
            case R.id.sticker_type_07:
                this.hideStickerControls();
                this.headerLayout.setVisibility(View.GONE);
                this.mainStickerLayout.setVisibility(View.VISIBLE);
                this.showCandyStickers();
                return;

            // A tap on the container itself, not on a sticker, hides the controls on every placed
            // sticker. A tap on a sticker goes to that sticker's own listener, which shows its
            // controls.
            case R.id.frm_sticker:
                this.hideStickerControls();
                return;

            // Odd counts start the preview and even counts stop it. Example: first tap makes 1, so
            // it starts; second tap makes 2, so it stops; a third makes 3 and starts again from
            // SlideState.currentIndex.
            case R.id.imgPlay:
                clickCount++;
                if (clickCount % 2 == 0) {
                    // The loop ends after its current sleep, so one more image change can happen
                    // after this tap.
                    slideshowRunning = false;
                    this.playButton.setImageResource(R.drawable.play);
                    return;
                }
                slideshowRunning = true;
                startSlideshow();
                this.playButton.setImageResource(R.drawable.ic_pause1);
                return;

            // Shows the music panel. Whether the player bar appears depends on whether a clip is
            // loaded; see updateMusicBarVisibility.
            case R.id.imgMusic:
                this.slideImageLayout.setVisibility(View.GONE);
                this.animListLayout.setVisibility(View.GONE);
                this.frameListLayout.setVisibility(View.GONE);
                this.musicButton.setVisibility(View.VISIBLE);
                this.currentImageIndex = 0;
                showMusicPanel();
                return;
            // Shows the per-slide duration panel with the segmented group.
            case R.id.imgTime:
                this.animListLayout.setVisibility(View.GONE);
                this.frameListLayout.setVisibility(View.GONE);
                showSlideImagePanel();
                this.musicPlayerLayout.setVisibility(View.GONE);
                return;

            // Hides the other panels and alternates the sticker grid. With stickerPanelHidden
            // starting false, the first tap hides the grid and leaves only the category header;
            // the next tap opens the insect and emoji grid; and so on.
            case R.id.iv_stkr:
                this.hideStickerControls();
                this.headerLayout.setVisibility(View.VISIBLE);

                this.slideImageLayout.setVisibility(View.GONE);
                this.musicPlayerLayout.setVisibility(View.GONE);
                this.animListLayout.setVisibility(View.GONE);
                this.frameListLayout.setVisibility(View.GONE);
                if (this.stickerPanelHidden) {
                    this.stickerPanelHidden = false;
                    this.mainStickerLayout.setVisibility(View.VISIBLE);
                    this.showInsectEmojiStickers();
                    return;
                }
                this.stickerPanelHidden = true;
                this.mainStickerLayout.setVisibility(View.GONE);
                return;

            // The list and adapter are rebuilt on every open. A selection puts the frame over the
            // preview at once and records its position for export.
            case R.id.imgTheme:
                this.frameListLayout.setVisibility(View.VISIBLE);
                this.musicPlayerLayout.setVisibility(View.GONE);
                this.slideImageLayout.setVisibility(View.GONE);
                this.animListLayout.setVisibility(View.GONE);
                this.themeItems = buildThemeList();
                ThemeAdapter themeAdapter = new ThemeAdapter(this, this.themeItems);
                this.frameList.setAdapter(themeAdapter);
                this.frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        MakeVideoActivity.this.selectedFrameImage.setImageResource(MakeVideoActivity.this.themeItems.get(position).getFrameResId());
                        MakeVideoActivity.this.selectedThemeIndex = position;
                        MakeVideoActivity.this.themeSelected = true;
                    }
                });
                return;
            // Acts as Remove while a clip is loaded and as Add otherwise; loadAudio and this
            // branch switch the button text to match.
            case R.id.btnAddAudio:

                if (audioPath != null) {
                    try {
                        if (audioPlayer.isPlaying()) {
                            slideshowRunning = false;

                            playAudioButton.setImageResource(R.drawable.play);
                            audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
                            audioPlayer.pause();
                        }
                    } catch (Exception e) {
                    }

                    // Cleared before the player is released, so a later export encodes without
                    // audio.
                    audioPath = null;
                    try {
                        audioPlayer.release();
                    } catch (Exception e2) {
                    }
                    // Resets the music panel: the seek bar row is hidden and the image play
                    // button, hidden while a clip was loaded, comes back.
                    this.musicBar.setVisibility(View.VISIBLE);
                    this.musicSeekBarLayout.setVisibility(View.INVISIBLE);
                    this.playButton.setVisibility(View.VISIBLE);
                    this.addAudioButton.setText("Add Audio");
                    this.audioTitleText.setText("");

                    return;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Runtime permission checks apply only from API 23; older versions grant the
                    // permission at install.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        pickAudioFile();
                        return;
                    } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1 is the same code pickAudioFile uses for the pick.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        return;
                    } else {
                        return;
                    }
                } else {
                    pickAudioFile();
                    return;
                }

            // Uses break rather than return, but nothing follows the switch, so both end the
            // method.
            case R.id.imgAnim:
                this.slideImageLayout.setVisibility(View.GONE);
                this.frameListLayout.setVisibility(View.GONE);
                this.animButton.setVisibility(View.VISIBLE);
                showAnimPanel();
                break;

            default:
                return;
        }

    }

    /**
     * Finds each recorded sticker by id inside the container. An id whose view is no longer there
     * yields null, which fails the instanceof test and is skipped.
     */
    private void hideStickerControls() {
        for (int i = 0; i < addedStickerViewIds.size(); i++) {
            View view = stickerContainer.findViewById(addedStickerViewIds.get(i));
            if (view instanceof StickerView) {
                ((StickerView) view).setControlItemsHidden(true);
            }
        }

    }

    /**
     * Loads the second sticker set into the grid. Each tap on a grid item makes a new StickerView;
     * one grid item can be placed many times.
     */
    private void showStickerSet2() {
        loadStickerSet2();
        stickerAdapter = new StickerAdapter(this, stickerSet2Ids);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                currentStickerView = new StickerView(MakeVideoActivity.this, stickerHideListener);
                // The tapped position indexes the same list the adapter was built from, so the two
                // must stay in the same order.
                currentStickerResId = stickerSet2Ids.get(i);
                currentStickerView.setImageResource(currentStickerResId);
                // Random non-negative view id, used later to find the sticker in its container
                Random random = new Random();
                // Example of the negation: a draw of -42 becomes 42, while a draw of 42 is kept.
                MakeVideoActivity.this.currentStickerViewId = random.nextInt();
                if (MakeVideoActivity.this.currentStickerViewId < 0) {
                    MakeVideoActivity.this.currentStickerViewId = -MakeVideoActivity.this.currentStickerViewId;
                }
                MakeVideoActivity.this.currentStickerView.setId(MakeVideoActivity.this.currentStickerViewId);
                // Without this record, hideStickerControls could not reach the sticker to hide its
                // controls.
                addedStickerViewIds.add(MakeVideoActivity.this.currentStickerViewId);

                // Tapping the sticker shows its own controls. The container listener and
                // stickerHideListener hide them again.
                MakeVideoActivity.this.currentStickerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((StickerView) view).setControlItemsHidden(false);
                    }
                });
                // Adding the view to stickerContainer is what puts it in the export: the task
                // draws the whole container onto each frame.
                stickerContainer.addView(MakeVideoActivity.this.currentStickerView);
                MakeVideoActivity.this.stickersAdded = true;
                // Closes the grid after one placement and returns to the category header.
                MakeVideoActivity.this.mainStickerLayout.setVisibility(View.GONE);
                MakeVideoActivity.this.headerLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Same placement steps as the other categories, using the first set; this one and the third
     * also record the tapped position in selectedStickerIndex.
     */
    private void showStickerSet1() {

        loadStickerSet1();
        stickerAdapter = new StickerAdapter(this, stickerSet1Ids);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                currentStickerView = new StickerView(MakeVideoActivity.this, stickerHideListener);
                currentStickerResId = stickerSet1Ids.get(i);
                currentStickerView.setImageResource(currentStickerResId);
                Random random = new Random();
                MakeVideoActivity.this.currentStickerViewId = random.nextInt();
                if (MakeVideoActivity.this.currentStickerViewId < 0) {
                    MakeVideoActivity.this.currentStickerViewId = -MakeVideoActivity.this.currentStickerViewId;
                }
                MakeVideoActivity.this.currentStickerView.setId(MakeVideoActivity.this.currentStickerViewId);
                addedStickerViewIds.add(MakeVideoActivity.this.currentStickerViewId);

                MakeVideoActivity.this.currentStickerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((StickerView) view).setControlItemsHidden(false);
                    }
                });
                stickerContainer.addView(MakeVideoActivity.this.currentStickerView);
                selectedStickerIndex = i;
                MakeVideoActivity.this.stickersAdded = true;
                MakeVideoActivity.this.mainStickerLayout.setVisibility(View.GONE);
                MakeVideoActivity.this.headerLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Third sticker set. Like the first, it records the tapped position in selectedStickerIndex.
     */
    private void showStickerSet3() {
        loadStickerSet3();
        stickerAdapter = new StickerAdapter(this, stickerSet3Ids);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                currentStickerView = new StickerView(MakeVideoActivity.this, stickerHideListener);
                currentStickerResId = stickerSet3Ids.get(i);
                currentStickerView.setImageResource(currentStickerResId);
                Random random = new Random();
                MakeVideoActivity.this.currentStickerViewId = random.nextInt();
                if (MakeVideoActivity.this.currentStickerViewId < 0) {
                    MakeVideoActivity.this.currentStickerViewId = -MakeVideoActivity.this.currentStickerViewId;
                }
                MakeVideoActivity.this.currentStickerView.setId(MakeVideoActivity.this.currentStickerViewId);
                addedStickerViewIds.add(MakeVideoActivity.this.currentStickerViewId);

                MakeVideoActivity.this.currentStickerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((StickerView) view).setControlItemsHidden(false);
                    }
                });
                stickerContainer.addView(MakeVideoActivity.this.currentStickerView);
                selectedStickerIndex = i;
                MakeVideoActivity.this.stickersAdded = true;
                MakeVideoActivity.this.mainStickerLayout.setVisibility(View.GONE);
                MakeVideoActivity.this.headerLayout.setVisibility(View.VISIBLE);


            }
        });
    }

    /**
     * Fourth sticker set; the placement steps match the other categories.
     */
    private void showStickerSet4() {
        loadStickerSet4();
        stickerAdapter = new StickerAdapter(this, stickerSet4Ids);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                currentStickerView = new StickerView(MakeVideoActivity.this, stickerHideListener);
                currentStickerResId = stickerSet4Ids.get(i);
                currentStickerView.setImageResource(currentStickerResId);
                Random random = new Random();
                MakeVideoActivity.this.currentStickerViewId = random.nextInt();
                if (MakeVideoActivity.this.currentStickerViewId < 0) {
                    MakeVideoActivity.this.currentStickerViewId = -MakeVideoActivity.this.currentStickerViewId;
                }
                MakeVideoActivity.this.currentStickerView.setId(MakeVideoActivity.this.currentStickerViewId);
                addedStickerViewIds.add(MakeVideoActivity.this.currentStickerViewId);

                MakeVideoActivity.this.currentStickerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((StickerView) view).setControlItemsHidden(false);
                    }
                });
                stickerContainer.addView(MakeVideoActivity.this.currentStickerView);
                MakeVideoActivity.this.stickersAdded = true;
                MakeVideoActivity.this.mainStickerLayout.setVisibility(View.GONE);
                MakeVideoActivity.this.headerLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Love-themed set, opened from sticker_type_05.
     */
    private void showLoveStickers() {

        loadLoveStickers();
        stickerAdapter = new StickerAdapter(this, loveStickerIds);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                currentStickerView = new StickerView(MakeVideoActivity.this, stickerHideListener);
                currentStickerResId = loveStickerIds.get(i);
                currentStickerView.setImageResource(currentStickerResId);
                Random random = new Random();
                MakeVideoActivity.this.currentStickerViewId = random.nextInt();
                if (MakeVideoActivity.this.currentStickerViewId < 0) {
                    MakeVideoActivity.this.currentStickerViewId = -MakeVideoActivity.this.currentStickerViewId;
                }
                MakeVideoActivity.this.currentStickerView.setId(MakeVideoActivity.this.currentStickerViewId);
                addedStickerViewIds.add(MakeVideoActivity.this.currentStickerViewId);

                MakeVideoActivity.this.currentStickerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((StickerView) view).setControlItemsHidden(false);
                    }
                });
                stickerContainer.addView(MakeVideoActivity.this.currentStickerView);
                MakeVideoActivity.this.stickersAdded = true;
                MakeVideoActivity.this.mainStickerLayout.setVisibility(View.GONE);
                MakeVideoActivity.this.headerLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Monster set, opened from sticker_type_06.
     */
    private void showMonsterStickers() {

        loadMonsterStickers();
        stickerAdapter = new StickerAdapter(this, monsterStickerIds);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                currentStickerView = new StickerView(MakeVideoActivity.this, stickerHideListener);
                currentStickerResId = monsterStickerIds.get(i);
                currentStickerView.setImageResource(currentStickerResId);
                Random random = new Random();
                MakeVideoActivity.this.currentStickerViewId = random.nextInt();
                if (MakeVideoActivity.this.currentStickerViewId < 0) {
                    MakeVideoActivity.this.currentStickerViewId = -MakeVideoActivity.this.currentStickerViewId;
                }
                MakeVideoActivity.this.currentStickerView.setId(MakeVideoActivity.this.currentStickerViewId);
                addedStickerViewIds.add(MakeVideoActivity.this.currentStickerViewId);

                MakeVideoActivity.this.currentStickerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((StickerView) view).setControlItemsHidden(false);
                    }
                });
                stickerContainer.addView(MakeVideoActivity.this.currentStickerView);
                MakeVideoActivity.this.stickersAdded = true;
                MakeVideoActivity.this.mainStickerLayout.setVisibility(View.GONE);
                MakeVideoActivity.this.headerLayout.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Candy set, opened from sticker_type_07.
     */
    private void showCandyStickers() {
        loadCandyStickers();
        stickerAdapter = new StickerAdapter(this, candyStickerIds);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                currentStickerView = new StickerView(MakeVideoActivity.this, stickerHideListener);
                currentStickerResId = candyStickerIds.get(i);
                currentStickerView.setImageResource(currentStickerResId);
                Random random = new Random();
                MakeVideoActivity.this.currentStickerViewId = random.nextInt();
                if (MakeVideoActivity.this.currentStickerViewId < 0) {
                    MakeVideoActivity.this.currentStickerViewId = -MakeVideoActivity.this.currentStickerViewId;
                }
                MakeVideoActivity.this.currentStickerView.setId(MakeVideoActivity.this.currentStickerViewId);
                addedStickerViewIds.add(MakeVideoActivity.this.currentStickerViewId);

                MakeVideoActivity.this.currentStickerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((StickerView) view).setControlItemsHidden(false);
                    }
                });
                stickerContainer.addView(MakeVideoActivity.this.currentStickerView);
                MakeVideoActivity.this.stickersAdded = true;
                MakeVideoActivity.this.mainStickerLayout.setVisibility(View.GONE);
                MakeVideoActivity.this.headerLayout.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Insect and emoji set, opened from sticker_type_08 and from the sticker button when it
     * reopens the grid.
     */
    private void showInsectEmojiStickers() {
        loadInsectEmojiStickers();
        stickerAdapter = new StickerAdapter(this, insectEmojiIds);
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                currentStickerView = new StickerView(MakeVideoActivity.this, stickerHideListener);
                currentStickerResId = insectEmojiIds.get(i);
                currentStickerView.setImageResource(currentStickerResId);
                Random random = new Random();
                MakeVideoActivity.this.currentStickerViewId = random.nextInt();
                if (MakeVideoActivity.this.currentStickerViewId < 0) {
                    MakeVideoActivity.this.currentStickerViewId = -MakeVideoActivity.this.currentStickerViewId;
                }
                MakeVideoActivity.this.currentStickerView.setId(MakeVideoActivity.this.currentStickerViewId);
                addedStickerViewIds.add(MakeVideoActivity.this.currentStickerViewId);


                MakeVideoActivity.this.currentStickerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((StickerView) view).setControlItemsHidden(false);
                    }
                });
                stickerContainer.addView(MakeVideoActivity.this.currentStickerView);

                MakeVideoActivity.this.stickersAdded = true;

                MakeVideoActivity.this.mainStickerLayout.setVisibility(View.GONE);
                MakeVideoActivity.this.headerLayout.setVisibility(View.VISIBLE);

            }
        });
    }


    /**
     * Builds a new list on every call, so opening the category twice does not duplicate entries.
     * The 21 ids are in grid order.
     */
    private void loadStickerSet3() {
        stickerSet3Ids = new ArrayList<Integer>();
        stickerSet3Ids.add(R.drawable.sticker_type0301);
        stickerSet3Ids.add(R.drawable.sticker_type0302);
        stickerSet3Ids.add(R.drawable.sticker_type0303);
        stickerSet3Ids.add(R.drawable.sticker_type0304);
        stickerSet3Ids.add(R.drawable.sticker_type0305);
        stickerSet3Ids.add(R.drawable.sticker_type0306);
        stickerSet3Ids.add(R.drawable.sticker_type0307);
        stickerSet3Ids.add(R.drawable.sticker_type0308);
        stickerSet3Ids.add(R.drawable.sticker_type0309);
        stickerSet3Ids.add(R.drawable.sticker_type0310);
        stickerSet3Ids.add(R.drawable.sticker_type0311);
        stickerSet3Ids.add(R.drawable.sticker_type0313);
        stickerSet3Ids.add(R.drawable.sticker_type0314);
        stickerSet3Ids.add(R.drawable.sticker_type0315);
        stickerSet3Ids.add(R.drawable.sticker_type0316);
        stickerSet3Ids.add(R.drawable.sticker_type0317);
        stickerSet3Ids.add(R.drawable.sticker_type0318);
        stickerSet3Ids.add(R.drawable.sticker_type0319);
        stickerSet3Ids.add(R.drawable.sticker_type0320);
        stickerSet3Ids.add(R.drawable.sticker_type0321);
        stickerSet3Ids.add(R.drawable.sticker_type0322);


    }


    /**
     * 37 ids, from sticker_type01 through sticker_type37, in grid order.
     */
    private void loadStickerSet1() {
        stickerSet1Ids = new ArrayList<Integer>();
        stickerSet1Ids.add(R.drawable.sticker_type01);
        stickerSet1Ids.add(R.drawable.sticker_type02);
        stickerSet1Ids.add(R.drawable.sticker_type03);
        stickerSet1Ids.add(R.drawable.sticker_type04);
        stickerSet1Ids.add(R.drawable.sticker_type05);
        stickerSet1Ids.add(R.drawable.sticker_type06);
        stickerSet1Ids.add(R.drawable.sticker_type07);
        stickerSet1Ids.add(R.drawable.sticker_type08);
        stickerSet1Ids.add(R.drawable.sticker_type09);
        stickerSet1Ids.add(R.drawable.sticker_type10);
        stickerSet1Ids.add(R.drawable.sticker_type11);
        stickerSet1Ids.add(R.drawable.sticker_type12);
        stickerSet1Ids.add(R.drawable.sticker_type13);
        stickerSet1Ids.add(R.drawable.sticker_type14);
        stickerSet1Ids.add(R.drawable.sticker_type15);
        stickerSet1Ids.add(R.drawable.sticker_type16);
        stickerSet1Ids.add(R.drawable.sticker_type17);
        stickerSet1Ids.add(R.drawable.sticker_type18);
        stickerSet1Ids.add(R.drawable.sticker_type19);
        stickerSet1Ids.add(R.drawable.sticker_type20);
        stickerSet1Ids.add(R.drawable.sticker_type21);
        stickerSet1Ids.add(R.drawable.sticker_type22);
        stickerSet1Ids.add(R.drawable.sticker_type23);
        stickerSet1Ids.add(R.drawable.sticker_type24);
        stickerSet1Ids.add(R.drawable.sticker_type25);
        stickerSet1Ids.add(R.drawable.sticker_type26);
        stickerSet1Ids.add(R.drawable.sticker_type27);
        stickerSet1Ids.add(R.drawable.sticker_type28);
        stickerSet1Ids.add(R.drawable.sticker_type29);
        stickerSet1Ids.add(R.drawable.sticker_type30);
        stickerSet1Ids.add(R.drawable.sticker_type31);
        stickerSet1Ids.add(R.drawable.sticker_type32);
        stickerSet1Ids.add(R.drawable.sticker_type33);
        stickerSet1Ids.add(R.drawable.sticker_type34);
        stickerSet1Ids.add(R.drawable.sticker_type35);
        stickerSet1Ids.add(R.drawable.sticker_type36);
        stickerSet1Ids.add(R.drawable.sticker_type37);


    }

    /**
     * 20 ids in grid order.
     */
    private void loadStickerSet2() {
        stickerSet2Ids = new ArrayList<Integer>();
        stickerSet2Ids.add(R.drawable.sticker_type0201);
        stickerSet2Ids.add(R.drawable.sticker_type0202);
        stickerSet2Ids.add(R.drawable.sticker_type0203);
        stickerSet2Ids.add(R.drawable.sticker_type0204);
        stickerSet2Ids.add(R.drawable.sticker_type0205);
        stickerSet2Ids.add(R.drawable.sticker_type0206);
        stickerSet2Ids.add(R.drawable.sticker_type0207);
        stickerSet2Ids.add(R.drawable.sticker_type0208);
        stickerSet2Ids.add(R.drawable.sticker_type0209);
        stickerSet2Ids.add(R.drawable.sticker_type0210);
        stickerSet2Ids.add(R.drawable.sticker_type0211);
        stickerSet2Ids.add(R.drawable.sticker_type0212);
        stickerSet2Ids.add(R.drawable.sticker_type0213);
        stickerSet2Ids.add(R.drawable.sticker_type0214);
        stickerSet2Ids.add(R.drawable.sticker_type0215);
        stickerSet2Ids.add(R.drawable.sticker_type0216);
        stickerSet2Ids.add(R.drawable.sticker_type0217);
        stickerSet2Ids.add(R.drawable.sticker_type0218);
        stickerSet2Ids.add(R.drawable.sticker_type0219);
        stickerSet2Ids.add(R.drawable.sticker_type0220);


    }

    /**
     * 24 ids in grid order.
     */
    private void loadStickerSet4() {
        stickerSet4Ids = new ArrayList<Integer>();
        stickerSet4Ids.add(R.drawable.sticker_type0401);
        stickerSet4Ids.add(R.drawable.sticker_type0402);
        stickerSet4Ids.add(R.drawable.sticker_type0403);
        stickerSet4Ids.add(R.drawable.sticker_type0404);
        stickerSet4Ids.add(R.drawable.sticker_type0405);
        stickerSet4Ids.add(R.drawable.sticker_type0406);
        stickerSet4Ids.add(R.drawable.sticker_type0408);
        stickerSet4Ids.add(R.drawable.sticker_type0409);
        stickerSet4Ids.add(R.drawable.sticker_type0410);
        stickerSet4Ids.add(R.drawable.sticker_type0411);
        stickerSet4Ids.add(R.drawable.sticker_type0412);
        stickerSet4Ids.add(R.drawable.sticker_type0413);
        stickerSet4Ids.add(R.drawable.sticker_type0414);
        stickerSet4Ids.add(R.drawable.sticker_type0415);
        stickerSet4Ids.add(R.drawable.sticker_type0416);
        stickerSet4Ids.add(R.drawable.sticker_type0417);
        stickerSet4Ids.add(R.drawable.sticker_type0418);
        stickerSet4Ids.add(R.drawable.sticker_type0419);
        stickerSet4Ids.add(R.drawable.sticker_type0420);
        stickerSet4Ids.add(R.drawable.sticker_type0421);
        stickerSet4Ids.add(R.drawable.sticker_type0422);
        stickerSet4Ids.add(R.drawable.sticker_type0423);
        stickerSet4Ids.add(R.drawable.sticker_type0424);
        stickerSet4Ids.add(R.drawable.sticker_type0425);

    }


    /**
     * 36 ids, love_1 through love_36.
     */
    private void loadLoveStickers() {
        loveStickerIds = new ArrayList<>();
        loveStickerIds.add(R.drawable.love_1);
        loveStickerIds.add(R.drawable.love_2);
        loveStickerIds.add(R.drawable.love_3);
        loveStickerIds.add(R.drawable.love_4);
        loveStickerIds.add(R.drawable.love_5);
        loveStickerIds.add(R.drawable.love_6);
        loveStickerIds.add(R.drawable.love_7);
        loveStickerIds.add(R.drawable.love_8);
        loveStickerIds.add(R.drawable.love_9);
        loveStickerIds.add(R.drawable.love_10);
        loveStickerIds.add(R.drawable.love_11);
        loveStickerIds.add(R.drawable.love_12);
        loveStickerIds.add(R.drawable.love_13);
        loveStickerIds.add(R.drawable.love_14);
        loveStickerIds.add(R.drawable.love_15);
        loveStickerIds.add(R.drawable.love_16);
        loveStickerIds.add(R.drawable.love_17);
        loveStickerIds.add(R.drawable.love_18);
        loveStickerIds.add(R.drawable.love_19);
        loveStickerIds.add(R.drawable.love_20);
        loveStickerIds.add(R.drawable.love_21);
        loveStickerIds.add(R.drawable.love_22);
        loveStickerIds.add(R.drawable.love_23);
        loveStickerIds.add(R.drawable.love_24);
        loveStickerIds.add(R.drawable.love_25);
        loveStickerIds.add(R.drawable.love_26);
        loveStickerIds.add(R.drawable.love_27);
        loveStickerIds.add(R.drawable.love_28);
        loveStickerIds.add(R.drawable.love_29);
        loveStickerIds.add(R.drawable.love_30);
        loveStickerIds.add(R.drawable.love_31);
        loveStickerIds.add(R.drawable.love_32);
        loveStickerIds.add(R.drawable.love_33);
        loveStickerIds.add(R.drawable.love_34);
        loveStickerIds.add(R.drawable.love_35);
        loveStickerIds.add(R.drawable.love_36);


    }

    /**
     * 28 ids, monster_01 through monster_28.
     */
    private void loadMonsterStickers() {
        monsterStickerIds = new ArrayList<>();
        monsterStickerIds.add(R.drawable.monster_01);
        monsterStickerIds.add(R.drawable.monster_02);
        monsterStickerIds.add(R.drawable.monster_03);
        monsterStickerIds.add(R.drawable.monster_04);
        monsterStickerIds.add(R.drawable.monster_05);
        monsterStickerIds.add(R.drawable.monster_06);
        monsterStickerIds.add(R.drawable.monster_07);
        monsterStickerIds.add(R.drawable.monster_08);
        monsterStickerIds.add(R.drawable.monster_09);
        monsterStickerIds.add(R.drawable.monster_10);
        monsterStickerIds.add(R.drawable.monster_11);
        monsterStickerIds.add(R.drawable.monster_12);
        monsterStickerIds.add(R.drawable.monster_13);
        monsterStickerIds.add(R.drawable.monster_14);
        monsterStickerIds.add(R.drawable.monster_15);
        monsterStickerIds.add(R.drawable.monster_16);
        monsterStickerIds.add(R.drawable.monster_17);
        monsterStickerIds.add(R.drawable.monster_18);
        monsterStickerIds.add(R.drawable.monster_19);
        monsterStickerIds.add(R.drawable.monster_20);
        monsterStickerIds.add(R.drawable.monster_21);
        monsterStickerIds.add(R.drawable.monster_22);
        monsterStickerIds.add(R.drawable.monster_23);
        monsterStickerIds.add(R.drawable.monster_24);
        monsterStickerIds.add(R.drawable.monster_25);
        monsterStickerIds.add(R.drawable.monster_26);
        monsterStickerIds.add(R.drawable.monster_27);
        monsterStickerIds.add(R.drawable.monster_28);
    }

    /**
     * 21 ids, candy_01 through candy_21.
     */
    private void loadCandyStickers() {
        candyStickerIds = new ArrayList<>();
        candyStickerIds.add(R.drawable.candy_01);
        candyStickerIds.add(R.drawable.candy_02);
        candyStickerIds.add(R.drawable.candy_03);
        candyStickerIds.add(R.drawable.candy_04);
        candyStickerIds.add(R.drawable.candy_05);
        candyStickerIds.add(R.drawable.candy_06);
        candyStickerIds.add(R.drawable.candy_07);
        candyStickerIds.add(R.drawable.candy_08);
        candyStickerIds.add(R.drawable.candy_09);
        candyStickerIds.add(R.drawable.candy_10);
        candyStickerIds.add(R.drawable.candy_11);
        candyStickerIds.add(R.drawable.candy_12);
        candyStickerIds.add(R.drawable.candy_13);
        candyStickerIds.add(R.drawable.candy_14);
        candyStickerIds.add(R.drawable.candy_15);
        candyStickerIds.add(R.drawable.candy_16);
        candyStickerIds.add(R.drawable.candy_17);
        candyStickerIds.add(R.drawable.candy_18);
        candyStickerIds.add(R.drawable.candy_19);
        candyStickerIds.add(R.drawable.candy_20);
        candyStickerIds.add(R.drawable.candy_21);
    }

    /**
     * 68 ids: the 19 insect drawables first, then the 49 emoji drawables, so grid position 19 is
     * the first emoji.
     */
    private void loadInsectEmojiStickers() {

        insectEmojiIds = new ArrayList<>();
        insectEmojiIds.add(R.drawable.insects1);
        insectEmojiIds.add(R.drawable.insects2);
        insectEmojiIds.add(R.drawable.insects3);
        insectEmojiIds.add(R.drawable.insects4);
        insectEmojiIds.add(R.drawable.insects5);
        insectEmojiIds.add(R.drawable.insects6);
        insectEmojiIds.add(R.drawable.insects7);
        insectEmojiIds.add(R.drawable.insects8);
        insectEmojiIds.add(R.drawable.insects9);
        insectEmojiIds.add(R.drawable.insects10);
        insectEmojiIds.add(R.drawable.insects11);
        insectEmojiIds.add(R.drawable.insects12);
        insectEmojiIds.add(R.drawable.insects13);
        insectEmojiIds.add(R.drawable.insects14);
        insectEmojiIds.add(R.drawable.insects15);
        insectEmojiIds.add(R.drawable.insects16);
        insectEmojiIds.add(R.drawable.insects17);
        insectEmojiIds.add(R.drawable.insects18);
        insectEmojiIds.add(R.drawable.insects19);

        insectEmojiIds.add(R.drawable.emoji_001);
        insectEmojiIds.add(R.drawable.emoji_002);
        insectEmojiIds.add(R.drawable.emoji_003);
        insectEmojiIds.add(R.drawable.emoji_004);
        insectEmojiIds.add(R.drawable.emoji_005);
        insectEmojiIds.add(R.drawable.emoji_006);
        insectEmojiIds.add(R.drawable.emoji_007);
        insectEmojiIds.add(R.drawable.emoji_008);
        insectEmojiIds.add(R.drawable.emoji_009);
        insectEmojiIds.add(R.drawable.emoji_010);
        insectEmojiIds.add(R.drawable.emoji_011);
        insectEmojiIds.add(R.drawable.emoji_012);
        insectEmojiIds.add(R.drawable.emoji_013);
        insectEmojiIds.add(R.drawable.emoji_014);
        insectEmojiIds.add(R.drawable.emoji_015);
        insectEmojiIds.add(R.drawable.emoji_016);
        insectEmojiIds.add(R.drawable.emoji_017);
        insectEmojiIds.add(R.drawable.emoji_018);
        insectEmojiIds.add(R.drawable.emoji_019);
        insectEmojiIds.add(R.drawable.emoji_020);
        insectEmojiIds.add(R.drawable.emoji_021);
        insectEmojiIds.add(R.drawable.emoji_022);
        insectEmojiIds.add(R.drawable.emoji_023);
        insectEmojiIds.add(R.drawable.emoji_024);
        insectEmojiIds.add(R.drawable.emoji_025);
        insectEmojiIds.add(R.drawable.emoji_026);
        insectEmojiIds.add(R.drawable.emoji_027);
        insectEmojiIds.add(R.drawable.emoji_028);
        insectEmojiIds.add(R.drawable.emoji_029);
        insectEmojiIds.add(R.drawable.emoji_030);
        insectEmojiIds.add(R.drawable.emoji_031);
        insectEmojiIds.add(R.drawable.emoji_032);
        insectEmojiIds.add(R.drawable.emoji_033);
        insectEmojiIds.add(R.drawable.emoji_034);
        insectEmojiIds.add(R.drawable.emoji_035);
        insectEmojiIds.add(R.drawable.emoji_036);
        insectEmojiIds.add(R.drawable.emoji_037);
        insectEmojiIds.add(R.drawable.emoji_038);
        insectEmojiIds.add(R.drawable.emoji_039);
        insectEmojiIds.add(R.drawable.emoji_040);
        insectEmojiIds.add(R.drawable.emoji_041);
        insectEmojiIds.add(R.drawable.emoji_042);
        insectEmojiIds.add(R.drawable.emoji_043);
        insectEmojiIds.add(R.drawable.emoji_044);
        insectEmojiIds.add(R.drawable.emoji_045);
        insectEmojiIds.add(R.drawable.emoji_046);
        insectEmojiIds.add(R.drawable.emoji_047);
        insectEmojiIds.add(R.drawable.emoji_048);
        insectEmojiIds.add(R.drawable.emoji_049);
    }

    /**
     * 35 entries. The first pairs the none drawable with the trans drawable; every other entry
     * passes the same drawable twice. Export reads the frame at selectedThemeIndex from this list,
     * so positions must match the adapter built from it.
     */
    private ArrayList<OverlayTheme> buildThemeList() {
        ArrayList<OverlayTheme> themeList = new ArrayList<>();
        themeList.add(new OverlayTheme(R.drawable.none, R.drawable.trans));
        themeList.add(new OverlayTheme(R.drawable.theme_a, R.drawable.theme_a));
        themeList.add(new OverlayTheme(R.drawable.theme_b, R.drawable.theme_b));
        themeList.add(new OverlayTheme(R.drawable.theme_c, R.drawable.theme_c));
        themeList.add(new OverlayTheme(R.drawable.theme_d, R.drawable.theme_d));
        themeList.add(new OverlayTheme(R.drawable.theme_e, R.drawable.theme_e));
        themeList.add(new OverlayTheme(R.drawable.theme_i, R.drawable.theme_i));
        themeList.add(new OverlayTheme(R.drawable.theme_j, R.drawable.theme_j));
        themeList.add(new OverlayTheme(R.drawable.theme_k, R.drawable.theme_k));
        themeList.add(new OverlayTheme(R.drawable.theme_l, R.drawable.theme_l));
        themeList.add(new OverlayTheme(R.drawable.theme_m, R.drawable.theme_m));
        themeList.add(new OverlayTheme(R.drawable.theme_n, R.drawable.theme_n));
        themeList.add(new OverlayTheme(R.drawable.theme_o, R.drawable.theme_o));
        themeList.add(new OverlayTheme(R.drawable.theme_p, R.drawable.theme_p));
        themeList.add(new OverlayTheme(R.drawable.theme_q, R.drawable.theme_q));
        themeList.add(new OverlayTheme(R.drawable.theme_r, R.drawable.theme_r));
        themeList.add(new OverlayTheme(R.drawable.frame1, R.drawable.frame1));
        themeList.add(new OverlayTheme(R.drawable.frame2, R.drawable.frame2));
        themeList.add(new OverlayTheme(R.drawable.frame3, R.drawable.frame3));
        themeList.add(new OverlayTheme(R.drawable.frame4, R.drawable.frame4));
        themeList.add(new OverlayTheme(R.drawable.frame5, R.drawable.frame5));
        themeList.add(new OverlayTheme(R.drawable.frame6, R.drawable.frame6));
        themeList.add(new OverlayTheme(R.drawable.frame7, R.drawable.frame7));
        themeList.add(new OverlayTheme(R.drawable.frame8, R.drawable.frame8));
        themeList.add(new OverlayTheme(R.drawable.frame9, R.drawable.frame9));
        themeList.add(new OverlayTheme(R.drawable.frame10, R.drawable.frame10));
        themeList.add(new OverlayTheme(R.drawable.frame11, R.drawable.frame11));
        themeList.add(new OverlayTheme(R.drawable.frame_1, R.drawable.frame_1));
        themeList.add(new OverlayTheme(R.drawable.frame_2, R.drawable.frame_2));
        themeList.add(new OverlayTheme(R.drawable.frame_3, R.drawable.frame_3));
        themeList.add(new OverlayTheme(R.drawable.frame_4, R.drawable.frame_4));
        themeList.add(new OverlayTheme(R.drawable.frame_5, R.drawable.frame_5));
        themeList.add(new OverlayTheme(R.drawable.frame_6, R.drawable.frame_6));
        themeList.add(new OverlayTheme(R.drawable.frame_7, R.drawable.frame_7));
        themeList.add(new OverlayTheme(R.drawable.frame_9, R.drawable.frame_9));
        return themeList;
    }

    /**
     * Shows only the animation panel and rebinds its buttons. These animations run on the preview
     * view alone; the export task reads no animation choice.
     */
    public void showAnimPanel() {
        this.slideImageLayout.setVisibility(View.GONE);
        this.musicPlayerLayout.setVisibility(View.GONE);
        this.animListLayout.setVisibility(View.VISIBLE);
        this.frameListLayout.setVisibility(View.GONE);
        bindAnimButtonListeners();
    }

    /**
     * Each listener loads its animation resource afresh on every tap and starts it on the preview
     * image. Starting a new animation on the view replaces any that is still running.
     */
    private void bindAnimButtonListeners() {
        fadeInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                previewImage.startAnimation(myAnim);
            }
        });
        fadeOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                previewImage.startAnimation(myAnim);
            }
        });
        blinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink1);
                previewImage.startAnimation(myAnim);
            }
        });
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
                previewImage.startAnimation(myAnim);
            }
        });
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
                previewImage.startAnimation(myAnim);
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                previewImage.startAnimation(myAnim);
            }
        });
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
                previewImage.startAnimation(myAnim);
            }
        });
        slideUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up1);
                previewImage.startAnimation(myAnim);
            }
        });
        slideDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down1);
                previewImage.startAnimation(myAnim);
            }
        });
        bounceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
                previewImage.startAnimation(myAnim);
            }
        });
        sequentialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sequential);
                previewImage.startAnimation(myAnim);
            }
        });
        togetherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.together);
                previewImage.startAnimation(myAnim);
            }
        });
    }

    /**
     * Shows only the duration panel; the other three bottom panels are hidden.
     */
    public void showSlideImagePanel() {
        this.slideImageLayout.setVisibility(View.VISIBLE);
        this.musicPlayerLayout.setVisibility(View.GONE);
        this.animListLayout.setVisibility(View.GONE);
        this.frameListLayout.setVisibility(View.GONE);
    }

    /**
     * Shows only the music panel, then sets the player bar by whether a clip is loaded.
     */
    public void showMusicPanel() {
        this.musicPlayerLayout.setVisibility(View.VISIBLE);
        this.slideImageLayout.setVisibility(View.GONE);
        this.animListLayout.setVisibility(View.GONE);
        this.frameListLayout.setVisibility(View.GONE);
        updateMusicBarVisibility();
    }

    /**
     * Shows the player bar only while audioPath is set.
     */
    public void updateMusicBarVisibility() {
        if (audioPath != null) {
            this.musicBar.setVisibility(View.VISIBLE);
        } else {
            this.musicBar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the system audio picker. The chosen item comes back to onActivityResult under request
     * code 1, and any clip already playing is paused right after launch.
     */
    public void pickAudioFile() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), 1);
        try {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                this.playAudioButton.setImageResource(R.drawable.play);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Prepares a player for the uri and binds the seek bar. The bar's max is the duration in
     * milliseconds, so its progress values are milliseconds too. With playNow true, playback
     * starts at once. This method does not set audioPath.
     */
    public void loadAudio(Uri uri, boolean playNow) {
        try {
            // Replaces the player field with a new one; a previous player is not released here.
            audioPlayer = MediaPlayer.create(this, uri);
            audioSeekBar = findViewById(R.id.seekAudio);
            audioSeekBar2 = findViewById(R.id.seekAudio2);

            audioTitleText = findViewById(R.id.audiopathtitle);
            durationText = findViewById(R.id.txtDuration);

            // Example: a 30-second clip gives a bar max of 30000, so a progress of 12500 is 12.5
            // seconds in.
            audioSeekBar.setMax(audioPlayer.getDuration());
            audioDuration = audioPlayer.getDuration();
            audioPosition = audioPlayer.getCurrentPosition();

            MakeVideoActivity.this.addAudioButton.setText("Remove");
            if (playNow) {
                audioPlayer.start();
                updateAudioProgress();
                MakeVideoActivity.this.addAudioButton.setText("Add Audio");
                MakeVideoActivity.this.audioTitleText.setText("");
            }
            // Routes touches on the bar to seekAudioToTouch.
            audioSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return MakeVideoActivity.this.seekAudioToTouch(v);
                }
            });

            // The title is the last segment of the uri string; for a path ending in song.mp3 it
            // shows song.mp3.
            audioTitleText.setText(new File(uri.toString()).getName());
            musicBar.setVisibility(View.VISIBLE);


        } catch (Exception e) {
            e.printStackTrace();
            // MediaPlayer.create returns null for audio it can't prepare.
            if (audioPlayer != null) {
                audioPlayer.stop();
                audioPlayer.release();
            }
            // The user sees the failure, and clearing audioPath keeps export from using a clip
            // that never loaded.
            Toast.makeText(getApplicationContext(), "Music load failed...Try Agian !!", Toast.LENGTH_SHORT).show();
            audioPath = null;
            audioTitleText.setText("");
        }
    }

    /**
     * While audio plays, it seeks to the bar's progress and returns false so the bar still handles
     * the touch. While paused it returns true, which consumes the touch, so the bar cannot be
     * dragged.
     */
    private boolean seekAudioToTouch(View v) {
        if (MakeVideoActivity.this.audioPlayer.isPlaying()) {
            MakeVideoActivity.this.audioPlayer.seekTo(((SeekBar) v).getProgress());
            return false;
        }
        return true;
    }

    /**
     * Sets the bar to the current position, then, if audio is playing, posts a runnable a second
     * later that calls this method again. That keeps one update per second going until playback
     * stops, when the chain pauses the player and posts nothing more.
     */
    public void updateAudioProgress() {
        try {
            this.audioSeekBar.setProgress(this.audioPlayer.getCurrentPosition());
        } catch (Exception e) {
        }
        try {
            if (this.audioPlayer.isPlaying()) {
                this.updateTimeRunnable = new Runnable() {

                    @Override
                    public void run() {
                        MakeVideoActivity.this.updateAudioProgress();
                        try {
                            MakeVideoActivity.this.audioPosition = MakeVideoActivity.this.audioPlayer.getCurrentPosition();
                            // Seconds within the current minute. Example: at 75000 ms, toSeconds
                            // is 75 and toMinutes is 1, which is 60 seconds, so sec is 15.
                            long sec = TimeUnit.MILLISECONDS.toSeconds(MakeVideoActivity.this.audioPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(MakeVideoActivity.this.audioPosition));
                            // Pads the seconds to two digits. At 65000 ms the label reads 01:05;
                            // at 75000 ms it reads 01:15.
                            if (sec < 10) {
                                MakeVideoActivity.this.durationText.setText(String.format("0%d:0%d", TimeUnit.MILLISECONDS.toMinutes(MakeVideoActivity.this.audioPosition), sec));
                            } else {
                                MakeVideoActivity.this.durationText.setText(String.format("0%d:%d", TimeUnit.MILLISECONDS.toMinutes(MakeVideoActivity.this.audioPosition), sec));
                            }


                        } catch (Exception e) {

                        }
                    }
                };
                // The one-second delay sets the refresh rate of both the bar and the label.
                this.handler.postDelayed(this.updateTimeRunnable, 1000);
                return;
            }
            this.audioPlayer.pause();
        } catch (Exception e2) {
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the cutter screen, which is how a newly
        // cut clip gets loaded.
        loadRingtoneFromCutter();
        System.gc();
        // Loads a new interstitial on each resume, so one is ready by the time an export finishes.
        loadInterstitialAd();
    }

    // Loads the clip saved by the ringtone cutter, if there is one
    private void loadRingtoneFromCutter() {
        // The name is read, then cleared, so a later resume does not pick up the same name again.
        String ringtoneName = String.valueOf(RingtoneCutterState.ringtoneName);
        RingtoneCutterState.ringtoneName = "";
        String audioFilePath = "/sdcard/media/audio/ringtones/" + ringtoneName + ".mp3";
        File file = new File(audioFilePath);
        System.out.println("DD=" + file);
        // Loading is attempted only when a file with that name exists, so a resume without a new
        // clip changes nothing.
        if (file.exists()) {
            try {
                System.out.println("DD=" + audioFilePath);
                // Export muxes the file at audioPath, so it names the clip; loadAudio clears it
                // when the clip can't be loaded.
                audioPath = audioFilePath;
                loadAudio(Uri.parse(audioFilePath), false);
                if (audioPath != null) {
                    // With a clip loaded, the seek bar row is shown and the image play button is
                    // hidden, so the audio play button drives both audio and preview.
                    musicSeekBarLayout.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "try again..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts a new background thread from SlideState.currentIndex. A thread that an earlier call
     * started ends when it next wakes.
     * Each loop posts the current image to the UI thread, then sleeps for slideDurationSeconds.
     * After the last image the thread stops and resets SlideState.currentIndex to 0, so the next
     * start begins at the first image.
     */
    public void startSlideshow() {
        Log.i("TIMER", "START");
        // Resumes from the index the last run reached, or from 0 after a run that reached the end.
        this.currentImageIndex = SlideState.currentIndex;
        this.slideshowThread = new Thread() {
            @Override
            public void run() {
                while (MakeVideoActivity.this.slideshowRunning) {
                    // Views may only be changed on the UI thread, so the image change is posted
                    // there, while the sleep stays on this background thread.
                    MakeVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v("Image Set", "Start");
                            MakeVideoActivity.this.previewImage.setImageURI(MakeVideoActivity.this.imageUris.get(MakeVideoActivity.this.currentImageIndex));
                            SlideState.currentIndex = MakeVideoActivity.this.currentImageIndex;
                            // On the last image, the play icon is reset and clickCount is
                            // decremented. Example: with 5 images, this fires when the index is 4;
                            // clickCount goes from 1 to 0, so the next tap makes 1 and starts
                            // again.
                            if (MakeVideoActivity.this.currentImageIndex + 1 == SelectImageGridActivity.selectedImages.size()) {
                                Log.e("in run imageset", "in run imageset");
                                MakeVideoActivity.this.playButton.setImageResource(R.drawable.play);
                                clickCount--;
                            }
                        }
                    });
                    try {
                        Log.w("In TRY METHOD", "TRY");
                        // Example: a duration of 3 sleeps 3000 ms. The field is read each time, so
                        // a change made mid-run applies from the next slide.
                        Thread.sleep(MakeVideoActivity.this.slideDurationSeconds * 1000);
                        // A later start has replaced this thread, and only that one advances.
                        if (MakeVideoActivity.this.slideshowThread != this) {
                            return;
                        }
                        MakeVideoActivity.this.currentImageIndex++;
                        // Example with 5 images: the index runs 0 to 4, then reaches 5, which
                        // equals the size, so the loop ends after showing all five.
                        if (MakeVideoActivity.this.currentImageIndex == SelectImageGridActivity.selectedImages.size()) {
                            MakeVideoActivity.this.slideshowRunning = false;
                            SlideState.currentIndex = 0;
                        }
                        Log.d("Image Change", "value" + MakeVideoActivity.this.currentImageIndex);
                    } catch (InterruptedException e) {
                        Log.w("In CATCH METHOD", "CATCH");
                        e.printStackTrace();
                    }
                }
            }
        };
        this.slideshowThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves audioPath unchanged.
        if (resultCode == RESULT_OK) {
            Log.d("Switch Audio Case", "Start");
            // Only the result code is checked; the pick started in pickAudioFile is the only
            // request this activity starts for a result.
            String pickedPath = getPathFromUri(data.getData());
            Log.d("File Audio--" + pickedPath, "Select File" + pickedPath);
            Log.d("Activity Audio select", "Start");
            // The cutter opens next on the picked file. The clip it saves comes back through
            // RingtoneCutterState and is loaded in onResume, which sets audioPath.
            startActivity(new Intent(this, RingEditActivity.class).putExtra(RingEditActivity.EXTRA_AUDIO_PATH, pickedPath));
            try {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                    playAudioButton.setImageResource(R.drawable.play);
                }
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the file path column for the picked item. loadInBackground runs the query on the
     * calling thread, here the UI thread. The uri must give at least one row, since only the first
     * is read.
     */
    public String getPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.MediaColumns.DATA};
        Cursor cursor = new CursorLoader(getApplicationContext(), contentUri, proj, null, null, null).loadInBackground();
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(columnIndex);
        cursor.close();
        return result;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the five segmented buttons to 1 through 5 seconds per slide; any other id leaves
        // the value as it is.
        switch (checkedId) {
            case R.id.button1:
                slideDurationSeconds = 1;
                return;
            case R.id.button2:
                slideDurationSeconds = 2;
                return;
            case R.id.button3:
                slideDurationSeconds = 3;
                return;
            case R.id.button4:
                slideDurationSeconds = 4;
                return;
            case R.id.button5:
                slideDurationSeconds = 5;
                return;
            default:
                return;
        }
    }

    /**
     * Makes a new bitmap sized and configured like the first, then draws both at the origin with
     * no scaling, the second over the first. Callers scale both to 640 by 640 first so they line
     * up.
     */
    private Bitmap overlayBitmaps(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, new Matrix(), null);
        return bmOverlay;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
        }
        // The slideshow, the progress updates and the player end with the screen, and so does
        // the audio, which a new screen would have no player for.
        slideshowRunning = false;
        handler.removeCallbacksAndMessages(null);
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        audioPath = null;
    }


    /**
     * Each call makes a new ad object and starts loading it. The listener callbacks are empty, so
     * nothing reacts to load, error or dismissal; the ad is used only when export is confirmed.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });

        interstitialAd.loadAd();
    }

    /**
     * Shows the ad only if it has finished loading; otherwise the call does nothing and the flow
     * goes on.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * The task reads the activity's sticker, theme and duration state and writes outputVideoPath.
     */
    private class VideoExportTask extends AsyncTask<String, Void, String> {
        /**
         * firstImagePending marks the first loop pass, imageIndex is the next frame number to
         * save, and audioOffsetSeconds is the start point in the clip.
         */
        boolean firstImagePending;
        int imageIndex;
        private int audioOffsetSeconds;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MakeVideoActivity.this.progressDialog = new SweetAlertDialog(MakeVideoActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            MakeVideoActivity.this.progressDialog.getProgressHelper().setBarColor(MakeVideoActivity.this.getResources().getColor(R.color.colorPrimary));
            MakeVideoActivity.this.progressDialog.setTitleText("Creating Video...");
            // Not cancelable, so the user cannot close it while frames are being written.
            MakeVideoActivity.this.progressDialog.setCancelable(false);
            MakeVideoActivity.this.progressDialog.show();
            // audioPath is set only with a loaded clip, so audioSeekBar is assigned by loadAudio.
            if (audioPath != null) {
                // Integer division drops the fraction: a bar progress of 45300 ms gives an offset
                // of 45 seconds.
                this.audioOffsetSeconds = MakeVideoActivity.this.audioSeekBar.getProgress() / 1000;
            }
            this.firstImagePending = true;

        }

        @Override
        protected String doInBackground(String... params) {
            int i = 0;
            while (i < selectedImageUris.size()) {
                // Every frame is forced to 640 by 640, so photos that are not square are stretched
                // rather than cropped.
                int imageSize = 640;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap photo = BitmapFactory.decodeFile(MakeVideoActivity.selectedImageUris.get(i).toString(), options);
                photo = Bitmap.createScaledBitmap(photo, imageSize, imageSize, false);
                Bitmap slideFrame = null;
                if (stickersAdded) {
                    // Captures the sticker layer by drawing the container at its current view
                    // size, then squeezes it to 640 by 640. Stickers keep the same fraction of
                    // width and height they had in the container.
                    Bitmap stickerBitmap = Bitmap.createBitmap(stickerContainer.getWidth(), stickerContainer.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas stickerCanvas = new Canvas(stickerBitmap);
                    stickerContainer.draw(stickerCanvas);
                    slideFrame = Bitmap.createScaledBitmap(stickerBitmap, imageSize, imageSize, false);
                    // The photo is drawn first and the stickers over it.
                    slideFrame = MakeVideoActivity.this.overlayBitmaps(photo, slideFrame);
                }
                if (themeSelected) {

                    // The chosen frame is decoded again for every image.
                    Bitmap themeFrame = BitmapFactory.decodeResource(getResources(), themeItems.get(selectedThemeIndex).getFrameResId());
                    themeFrame = Bitmap.createScaledBitmap(themeFrame, imageSize, imageSize, false);
                    // Layer order is photo, then stickers, then the theme frame on top; with no
                    // stickers the frame goes straight over the photo.
                    if (slideFrame != null) {
                        slideFrame = overlayBitmaps(slideFrame, themeFrame);
                    } else {
                        slideFrame = overlayBitmaps(photo, themeFrame);
                    }
                } else if (slideFrame == null) {
                    // With neither stickers nor a theme, the scaled photo is saved as it is.
                    slideFrame = photo;
                }


                // The first frame is written twice
                if (this.firstImagePending) {
                    this.imageIndex = i;
                }

                // Example with 3 images: pass one saves frames 0 and 1, pass two saves 2, pass
                // three saves 3, so 4 frames come out numbered 0 to 3 with no gap.
                VideoEncoder.saveFrame(slideFrame, this.imageIndex);
                this.imageIndex++;
                if (this.firstImagePending) {
                    VideoEncoder.saveFrame(slideFrame, this.imageIndex);
                    this.imageIndex++;
                }
                this.firstImagePending = false;
                i++;
            }
            // The file name carries the time of day down to seconds, then year, month and day, so
            // exports made in different seconds get different names.
            String timeStamp = new SimpleDateFormat("HH_mm_ss_yyyy_MM_dd").format(new Date());
            // A numbered path pattern whose placeholder stands for the frame index, handed to the
            // encoder.
            String imageFolder = AppConfig.rootPath + "/" + AppConfig.appFolder + "/" + AppConfig.imageFolder + "/image_%d.jpg";
            String outputFile = AppConfig.rootPath + "/" + AppConfig.appFolder + "/" + AppConfig.videoFolder + "/Video_" + timeStamp + ".mp4";
            System.out.println("DD-" + imageFolder);
            Log.e("img", imageFolder);
            System.out.println("DD-" + outputFile);
            // The audio choice is read only here, after all frames are saved; a clip removed
            // during the loop changes which encode runs.
            if (MakeVideoActivity.audioPath != null) {

                // The audio muxed is the file at audioPath, the clip saved by the cutter. It starts
                // at the seek bar offset captured in onPreExecute.
                VideoEncoder.encodeVideoWithAudio(imageFolder, slideDurationSeconds, this.audioOffsetSeconds, MakeVideoActivity.audioPath, outputFile);
                MakeVideoActivity.outputVideoPath = outputFile;
            } else {
                VideoEncoder.encodeVideo(imageFolder, slideDurationSeconds, outputFile);
                MakeVideoActivity.outputVideoPath = outputFile;
            }
            // This always returns null, so onPostExecute gets null. The result reaches other code
            // through outputVideoPath instead.
            return null;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            MakeVideoActivity.this.progressDialog.dismiss();
            final SweetAlertDialog dialog = new SweetAlertDialog(MakeVideoActivity.this);
            dialog.setTitleText("Successfully created.!").setConfirmText("OK").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            dialog.show();
            // Everything after success waits for the confirm tap: the frame folder is cleared, the
            // share screen opens, the ad shows if loaded, and this screen finishes.
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    VideoEncoder.clearDirectory(new File(AppConfig.rootPath + "/" + AppConfig.appFolder + "/" + AppConfig.imageFolder));
                    VideoEncoder.deleteFile(AppConfig.appFolder + "/" + AppConfig.imageFolder + "/" + AppConfig.videoFolder);
                    Intent intent = new Intent(MakeVideoActivity.this, ShareActivity.class);
                    MakeVideoActivity.this.startActivity(intent);
                    MakeVideoActivity.this.showInterstitialAd();
                    MakeVideoActivity.this.finish();
                    dialog.dismiss();
                }
            });
            // Cleared as soon as the dialog shows, before the user confirms.
            audioPath = null;
        }
    }


}
