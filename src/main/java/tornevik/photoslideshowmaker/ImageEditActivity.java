/*
 * Edits one photo picked on the image grid screen and writes the result back into that screen's
 * shared list. The photo is loaded from `SelectImageGridActivity.selectedImages` at
 * `selectedPosition` and shown in `previewImage`. Rotation and gallery picks replace
 * `workingBitmap`, while blur, the effect thumbnails and the overlay themes only change what is
 * displayed. `onClick` routes every toolbar press and uses the `blurHidden`, `effectHidden` and
 * `overlayHidden` flags to toggle the tool panels so that at most one tool panel is shown at a
 * time. On done, `mainFrame` is drawn into a bitmap and saved as a JPEG on external storage, and
 * its path replaces the edited entry before the grid screen is started again.
 */
package tornevik.photoslideshowmaker;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import tornevik.photoslideshowmaker.data.OverlayTheme;
import tornevik.photoslideshowmaker.data.ThemeAdapter2;
import tornevik.photoslideshowmaker.view.HorizontalListView;

public class ImageEditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set by `saveEditedImage` to the captured frame; as a public static field it stays reachable
     * from any class after this activity finishes.
     */
    public static Bitmap capturedImage;
    private HorizontalScrollView effectScroll;
    private ImageView effectButton;
    /**
     * Holds the content URI returned by the gallery picker in `onActivityResult`.
     */
    public Uri selectedImageUri;
    private ImageView doneButton;
    private ImageView blurButton;
    private ImageView galleryButton;
    private ImageView rotateButton;
    private ImageView previewImage;

    /**
     * Decoded source image, from the grid's selected file or from a gallery pick; `workingBitmap`
     * starts as this same object each time it is loaded.
     */
    private Bitmap originalBitmap;
    /**
     * Base image that rotation and blur start from; blur and effects never write back into it, so
     * only rotation and gallery picks change it.
     */
    private Bitmap workingBitmap;

    private ImageView backButton;
    private FrameLayout mainFrame;

    /**
     * Reset to 90 on every rotate press; the turn adds up because each rotation replaces
     * `workingBitmap`.
     */
    private int rotationAngle = 0;
    /**
     * Starts at 2, so a rotate before any blur seek bar move shows a radius-2 blur.
     */
    private float blurRadius = 2f;

    /**
     * One thumbnail for the original plus 22 effect thumbnails, each bound in `bindEffectViews`
     * and each with a matching case in `onClick`.
     */
    private ImageView effectOriginalView, effect1View, effect2View, effect3View, effect4View,
            effect5View, effect6View, effect7View, effect8View, effect9View, effect10View,
            effect11View, effect12View, effect13View, effect14View, effect15View,
            effect16View, effect17View, effect18View, effect19View, effect20View, effect21View, effect22View;
    private ImageView overlayButton;
    private ImageView overlayImage;
    private SeekBar blurSeekBar;
    private LinearLayout overlayLayout;
    private HorizontalListView themeList;
    private SeekBar opacitySeekBar;
    private ThemeAdapter2 themeAdapter;
    /**
     * Built by `populateThemes`; its index matches the list position, so the item click listener
     * can look a theme up by `pos`.
     */
    ArrayList<OverlayTheme> themes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        // `initViews` must run first, because `bindEffectViews` ends by hiding `effectScroll`,
        // which `initViews` assigns.
        initViews();
        bindEffectViews();
    }

    /**
     * Finds every thumbnail, registers this activity as its click listener and hands it to the
     * matching `effectHelper` method, then hides the strip.
     */
    private void bindEffectViews() {

        effectOriginalView = findViewById(R.id.ef_original);
        effectOriginalView.setOnClickListener(this);

        effect1View = findViewById(R.id.ef1);
        effect1View.setOnClickListener(this);

        effect2View = findViewById(R.id.ef2);
        effect2View.setOnClickListener(this);

        effect3View = findViewById(R.id.ef3);
        effect3View.setOnClickListener(this);

        effect4View = findViewById(R.id.ef4);
        effect4View.setOnClickListener(this);

        effect5View = findViewById(R.id.ef5);
        effect5View.setOnClickListener(this);

        effect6View = findViewById(R.id.ef6);
        effect6View.setOnClickListener(this);

        effect7View = findViewById(R.id.ef7);
        effect7View.setOnClickListener(this);

        effect8View = findViewById(R.id.ef8);
        effect8View.setOnClickListener(this);

        effect9View = findViewById(R.id.ef9);
        effect9View.setOnClickListener(this);

        effect10View = findViewById(R.id.ef10);
        effect10View.setOnClickListener(this);

        effect11View = findViewById(R.id.ef11);
        effect11View.setOnClickListener(this);

        effect12View = findViewById(R.id.ef12);
        effect12View.setOnClickListener(this);

        effect13View = findViewById(R.id.ef13);
        effect13View.setOnClickListener(this);

        effect14View = findViewById(R.id.ef14);
        effect14View.setOnClickListener(this);

        effect15View = findViewById(R.id.ef15);
        effect15View.setOnClickListener(this);

        effect16View = findViewById(R.id.ef16);
        effect16View.setOnClickListener(this);

        effect17View = findViewById(R.id.ef17);
        effect17View.setOnClickListener(this);

        effect18View = findViewById(R.id.ef18);
        effect18View.setOnClickListener(this);

        effect19View = findViewById(R.id.ef19);
        effect19View.setOnClickListener(this);

        effect20View = findViewById(R.id.ef20);
        effect20View.setOnClickListener(this);

        effect21View = findViewById(R.id.ef21);
        effect21View.setOnClickListener(this);

        effect22View = findViewById(R.id.ef22);
        effect22View.setOnClickListener(this);

        // Each thumbnail is given the same `effectHelper` method that `onClick` later applies to
        // `previewImage` for that thumbnail's id.
        effectHelper.applyOriginal(effectOriginalView);
        effectHelper.applyEffect1(effect1View);
        effectHelper.applyEffect2(effect2View);
        effectHelper.applyEffect3(effect3View);
        effectHelper.applyEffect4(effect4View);
        effectHelper.applyEffect5(effect5View);
        effectHelper.applyEffect6(effect6View);
        effectHelper.applyEffect7(effect7View);
        effectHelper.applyEffect8(effect8View);
        effectHelper.applyEffect9(effect9View);
        effectHelper.applyEffect10(effect10View);
        effectHelper.applyEffect11(effect11View);
        effectHelper.applyEffect12(effect12View);
        effectHelper.applyEffect13(effect13View);
        effectHelper.applyEffect14(effect14View);
        effectHelper.applyEffect15(effect15View);
        effectHelper.applyEffect16(effect16View);
        effectHelper.applyEffect17(effect17View);
        effectHelper.applyEffect18(effect18View);
        effectHelper.applyEffect19(effect19View);
        effectHelper.applyEffect20(effect20View);
        effectHelper.applyEffect21(effect21View);
        effectHelper.applyEffect22(effect22View);

        effectScroll.setVisibility(View.GONE);
    }

    /**
     * effectHidden starts false, so the first effect press only sets it and the strip shows on the
     * next press, unless another button has set it first.
     */
    public boolean effectHidden = false;
    /**
     * Starts false, so the first Blur press runs the hide branch and the seek bar only appears on
     * the second press, unless another button set the flag first.
     */
    public boolean blurHidden = false;
    /**
     * Set true by every toolbar and navigation case in `onClick`, but not by the effect thumbnail
     * cases.
     */
    public boolean dirty = false;

    /**
     * Loads the selected grid image, wires the toolbar buttons, builds the overlay theme list and
     * attaches both seek bar listeners.
     */
    private void initViews() {
        previewImage = findViewById(R.id.iv_showimage);
        // The list entry is turned into a string and decoded as a file path.
        originalBitmap = BitmapFactory.decodeFile(SelectImageGridActivity.selectedImages.get(SelectImageGridActivity.selectedPosition).toString());
        // The two fields share one bitmap object here; only a later rotation makes them differ.
        workingBitmap = originalBitmap;
        previewImage.setImageBitmap(workingBitmap);

        effectButton = findViewById(R.id.iv_effact);
        effectButton.setOnClickListener(this);

        effectScroll = findViewById(R.id.HL_Effact);

        backButton = findViewById(R.id.fback);
        backButton.setOnClickListener(this);

        doneButton = findViewById(R.id.ic_done);
        doneButton.setOnClickListener(this);

        galleryButton = findViewById(R.id.iv_Gallary);
        galleryButton.setOnClickListener(this);

        mainFrame = findViewById(R.id.MainFrame);

        blurButton = findViewById(R.id.iv_Blur);
        blurButton.setOnClickListener(this);

        rotateButton = findViewById(R.id.iv_Rotate);
        rotateButton.setOnClickListener(this);

        overlayButton = findViewById(R.id.iv_Overlay);
        overlayButton.setOnClickListener(this);
        overlayLayout = findViewById(R.id.lloverlay);

        themeList = findViewById(R.id.grid_Theme);
        overlayImage = findViewById(R.id.imgAllOverlay);
        setupThemes();

        blurSeekBar = findViewById(R.id.blurseekBar);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Kept in the field so that `rotateImage` re-blurs the rotated image at the radius
                // last chosen.
                blurRadius = progress;
                // Each change blurs `workingBitmap` afresh, so moving from 10 back to 5 gives a
                // radius-5 blur, not a stacked one; progress 0 becomes 0.1 and 40 becomes 25
                // through the clamp in `blurBitmap`.
                Bitmap blurred = blurBitmap(workingBitmap, blurRadius);
                previewImage.setImageBitmap(blurred);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        opacitySeekBar = findViewById(R.id.sb_Theme_Opacity);
        opacitySeekBar.setVisibility(View.GONE);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress linearly onto the alpha value passed to `setAlpha`: progress 50
                // gives 125, and progress 100 gives 250.
                double alpha = progress * 2.5;
                overlayImage.setAlpha((int) alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Set after the listener is attached, so if this changes the progress, the overlay starts
        // at alpha 125.
        opacitySeekBar.setProgress(50);
    }

    /**
     * Dispatches on the clicked view's id; the toolbar cases toggle panels through the hidden
     * flags, and the thumbnail cases only restyle the preview.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the panels, sets the flags and closes the screen without saving, so the grid's
            // list entry is left unchanged.
            case R.id.fback:
                blurHidden = true;
                blurSeekBar.setVisibility(View.GONE);
                effectScroll.setVisibility(View.GONE);
                effectHidden = true;
                overlayHidden = true;
                dirty = true;
                finish();
                break;
            // Saves the edit and returns to the grid screen.
            case R.id.ic_done:
                // The panels are hidden before the capture; `draw` skips GONE children, so none of
                // them is drawn into the saved frame if it lies inside `mainFrame`.
                blurSeekBar.setVisibility(View.GONE);
                effectScroll.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
                effectHidden = true;
                overlayHidden = true;
                blurHidden = true;
                dirty = true;
                // Runs before `startActivity` and `finish`, so the frame is drawn while it is
                // still on screen and the list entry is replaced before the grid screen starts.
                saveEditedImage();
                startActivity(new Intent(ImageEditActivity.this, SelectImageGridActivity.class));
                finish();
                break;
            // Thumbnail presses only apply the matching `effectHelper` method to `previewImage`;
            // they change no flag, no panel and not `workingBitmap`.
            case R.id.ef_original:
                effectHelper.applyOriginal(previewImage);
                break;
            case R.id.ef1:
                effectHelper.applyEffect1(previewImage);
                break;
            case R.id.ef2:
                effectHelper.applyEffect2(previewImage);
                break;
            case R.id.ef3:
                effectHelper.applyEffect3(previewImage);
                break;
            case R.id.ef4:
                effectHelper.applyEffect4(previewImage);
                break;
            case R.id.ef5:
                effectHelper.applyEffect5(previewImage);
                break;
            case R.id.ef6:
                effectHelper.applyEffect6(previewImage);
                break;
            case R.id.ef7:
                effectHelper.applyEffect7(previewImage);
                break;
            case R.id.ef8:
                effectHelper.applyEffect8(previewImage);
                break;
            case R.id.ef9:
                effectHelper.applyEffect9(previewImage);
                break;
            case R.id.ef10:
                effectHelper.applyEffect10(previewImage);
                break;
            case R.id.ef11:
                effectHelper.applyEffect11(previewImage);
                break;
            case R.id.ef12:
                effectHelper.applyEffect12(previewImage);
                break;
            case R.id.ef13:
                effectHelper.applyEffect13(previewImage);
                break;
            case R.id.ef14:
                effectHelper.applyEffect14(previewImage);
                break;
            case R.id.ef15:
                effectHelper.applyEffect15(previewImage);
                break;
            case R.id.ef16:
                effectHelper.applyEffect16(previewImage);
                break;
            case R.id.ef17:
                effectHelper.applyEffect17(previewImage);
                break;
            case R.id.ef18:
                effectHelper.applyEffect18(previewImage);
                break;
            case R.id.ef19:
                effectHelper.applyEffect19(previewImage);
                break;
            case R.id.ef20:
                effectHelper.applyEffect20(previewImage);
                break;
            case R.id.ef21:
                effectHelper.applyEffect21(previewImage);
                break;
            case R.id.ef22:
                effectHelper.applyEffect22(previewImage);
                break;
            // Hides the blur and effect panels and then opens the system picker, asking for read
            // permission first where needed.
            case R.id.iv_Gallary:
                blurHidden = true;
                blurSeekBar.setVisibility(View.GONE);
                effectScroll.setVisibility(View.GONE);
                effectHidden = true;
                overlayHidden = true;
                dirty = true;
                // Runtime permission checks exist only from API 23; on older releases the
                // permission is granted at install, so the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openGallery();
                    } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1; this branch only asks for the permission and does not
                        // open the picker.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                } else {
                    openGallery();
                }
                break;
            // Toggles the blur seek bar. For example, after the Overlay panel is shown,
            // `blurHidden` is false, so a Blur press hides everything and sets it true, and only
            // the next press shows the seek bar.
            case R.id.iv_Blur:
                if (blurHidden) {
                    blurSeekBar.setVisibility(View.VISIBLE);
                    effectScroll.setVisibility(View.GONE);
                    overlayLayout.setVisibility(View.GONE);
                    effectHidden = true;
                    overlayHidden = true;
                    dirty = true;
                    blurHidden = false;
                } else {
                    blurHidden = true;
                    blurSeekBar.setVisibility(View.GONE);
                    effectScroll.setVisibility(View.GONE);
                    overlayLayout.setVisibility(View.GONE);
                    effectHidden = true;
                    overlayHidden = true;
                    dirty = true;
                }
                break;
            // Loads the current `workingBitmap` into all thumbnails first, so they preview a
            // rotated image or a gallery pick, then toggles the strip.
            case R.id.iv_effact:
                effectOriginalView.setImageBitmap(workingBitmap);
                effect1View.setImageBitmap(workingBitmap);
                effect2View.setImageBitmap(workingBitmap);
                effect3View.setImageBitmap(workingBitmap);
                effect4View.setImageBitmap(workingBitmap);
                effect5View.setImageBitmap(workingBitmap);
                effect6View.setImageBitmap(workingBitmap);
                effect7View.setImageBitmap(workingBitmap);
                effect8View.setImageBitmap(workingBitmap);
                effect9View.setImageBitmap(workingBitmap);
                effect10View.setImageBitmap(workingBitmap);
                effect11View.setImageBitmap(workingBitmap);
                effect12View.setImageBitmap(workingBitmap);
                effect13View.setImageBitmap(workingBitmap);
                effect14View.setImageBitmap(workingBitmap);
                effect15View.setImageBitmap(workingBitmap);
                effect16View.setImageBitmap(workingBitmap);
                effect17View.setImageBitmap(workingBitmap);
                effect18View.setImageBitmap(workingBitmap);
                effect19View.setImageBitmap(workingBitmap);
                effect20View.setImageBitmap(workingBitmap);
                effect21View.setImageBitmap(workingBitmap);
                effect22View.setImageBitmap(workingBitmap);
                if (effectHidden) {
                    effectHidden = false;
                    blurHidden = true;
                    dirty = true;
                    blurSeekBar.setVisibility(View.GONE);
                    effectScroll.setVisibility(View.VISIBLE);
                    overlayLayout.setVisibility(View.GONE);
                } else {
                    blurSeekBar.setVisibility(View.GONE);
                    effectScroll.setVisibility(View.GONE);
                    overlayLayout.setVisibility(View.GONE);
                    blurHidden = true;
                    effectHidden = true;
                    dirty = true;
                }
                break;
            // Rotation always closes the blur and effect panels and marks every panel as hidden.
            case R.id.iv_Rotate:
                rotateImage();
                blurSeekBar.setVisibility(View.GONE);
                effectScroll.setVisibility(View.GONE);
                blurHidden = true;
                overlayHidden = true;
                dirty = true;
                effectHidden = true;
                break;
            // Toggles the overlay panel with its opacity bar and theme list; showing it sets
            // `blurHidden` to false, so the next Blur press hides rather than shows.
            case R.id.iv_Overlay:
                if (overlayHidden) {
                    overlayLayout.setVisibility(View.VISIBLE);
                    opacitySeekBar.setVisibility(View.VISIBLE);
                    themeList.setVisibility(View.VISIBLE);
                    effectHidden = true;
                    overlayHidden = false;
                    dirty = true;
                    blurHidden = false;
                } else {
                    overlayLayout.setVisibility(View.GONE);
                    opacitySeekBar.setVisibility(View.GONE);
                    themeList.setVisibility(View.GONE);
                    effectHidden = true;
                    blurHidden = true;
                    dirty = true;
                    overlayHidden = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts false, so the first Overlay press runs the hide branch and the second shows the
     * panel.
     */
    private boolean overlayHidden = false;

    /**
     * Turns the stored image a further 90 degrees clockwise on every press; for example, 1200x800
     * becomes 800x1200, and four presses restore the first orientation.
     */
    private void rotateImage() {
        rotationAngle = 90;
        workingBitmap = rotateBitmap(workingBitmap, rotationAngle);
        // The rotated bitmap is shown with a blur at the current blurRadius applied, and stored
        // without it, so presses don't compound.
        previewImage.setImageBitmap(blurBitmap(workingBitmap, blurRadius));
    }

    /**
     * Returns a new bitmap drawn through a rotation matrix with filtering on; the source is left
     * as it is, and a 90-degree angle swaps width and height.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Blurs into a new ARGB_8888 bitmap the size of the source, using RenderScript's intrinsic
     * Gaussian blur; the source bitmap is only read.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap blurBitmap(Bitmap bitmap, float radius) {
        // ScriptIntrinsicBlur only accepts radii in (0, 25]
        if (radius <= 0) radius = 0.1f;
        else if (radius > 25) radius = 25f;
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // A RenderScript context is created for each call and destroyed before returning, so no
        // context is kept between seek bar moves.
        RenderScript rs = RenderScript.create(this);
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createFromBitmap(rs, outputBitmap);
        // `U8_4` describes four 8-bit channels per pixel, which matches the ARGB_8888 output
        // allocation.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        script.setRadius(radius);
        script.forEach(output);
        // The script writes into the output allocation; this copy is what moves the result into
        // `outputBitmap`.
        output.copyTo(outputBitmap);
        rs.destroy();
        return outputBitmap;
    }

    /**
     * Opens the image picker with request code 2, the code `onActivityResult` checks for.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    /**
     * Captures the visible frame, writes it to a file, and on success points the grid's selected
     * entry at the new file; on failure it shows a toast and leaves the entry unchanged.
     */
    private void saveEditedImage() {
        capturedImage = captureFrame();
        String path = saveBitmapToFile(capturedImage);
        if (path == null) {
            Toast.makeText(this, "Image save failed", Toast.LENGTH_SHORT).show();
            return;
        }
        if (SelectImageGridActivity.selectedImages.contains(SelectImageGridActivity.selectedImages.get(SelectImageGridActivity.selectedPosition))) {
            // The entry at `selectedPosition` is replaced in place, so the grid keeps its order.
            SelectImageGridActivity.selectedImages.set(SelectImageGridActivity.selectedPosition, Uri.parse(path));
        }
    }

    /**
     * Writes the bitmap as a JPEG into the app folder under the external storage root and returns
     * the file path.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        String sdcardPath = Environment.getExternalStorageDirectory().toString();
        File folder = new File(sdcardPath + "/" + AppConfig.folderName);
        // If the folder cannot be made, the stream constructor below throws and the method returns
        // null.
        if (!folder.exists()) folder.mkdirs();
        // `hh` is the 12-hour clock hour, so the name alone can repeat within a day; the random
        // suffix from 0 to 9999 added next lowers the chance of two names clashing.
        String timestamp = new SimpleDateFormat("hh_mm_ss_dd_MM_yyyy").format(new Date());
        String filename = "Image-" + timestamp + "_" + new Random().nextInt(10000) + ".jpg";
        File file = new File(folder, filename);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; a false result is turned into an exception
            // so that the caller gets null.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            if (!written) {
                throw new IOException("JPEG not written");
            }
            // Runs only after a successful write, so the media store indexes only complete files.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            // null tells the caller that nothing usable was written.
            return null;
        }
        return file.toString();
    }

    /**
     * Renders `mainFrame` and everything it holds at its current size, so the saved image matches
     * what is shown, with blur, effect and overlay included; `createBitmap` throws if the frame
     * has zero width or height.
     */
    private Bitmap captureFrame() {
        Bitmap frameBitmap = Bitmap.createBitmap(mainFrame.getWidth(), mainFrame.getHeight(), Bitmap.Config.ARGB_8888);
        mainFrame.draw(new Canvas(frameBitmap));
        return frameBitmap;
    }

    /**
     * Handles only a successful gallery pick, matched by request code 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 2) {
            // Replaces the loaded image with the picked one and resets the preview to it without
            // blur.
            selectedImageUri = data.getData();
            try {
                // If this throws, the current image stays as it is.
                originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Both sides are forced to 1200 without keeping the aspect ratio, so a 4000x3000 photo
            // becomes a 1200x1200 bitmap.
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, 1200, 1200, false);
            workingBitmap = originalBitmap;
            previewImage.setImageBitmap(workingBitmap);
        }
    }

    /**
     * `populateThemes` must run first, since both the adapter and the click listener read
     * `themes`.
     */
    private void setupThemes() {
        populateThemes();
        themeAdapter = new ThemeAdapter2(this, themes);
        themeList.setAdapter(themeAdapter);
        themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 clears the overlay; the other positions show the overlay resource
                // held by that theme.
                if (pos == 0) {
                    overlayImage.setImageDrawable(null);
                } else {
                    int resourceId = themes.get(pos).getOverlayId();
                    Drawable drawable = getResources().getDrawable(resourceId);
                    overlayImage.setImageDrawable(drawable);
                    // FIT_XY stretches the overlay to fill `overlayImage` in both directions.
                    overlayImage.setScaleType(ScaleType.FIT_XY);
                }
            }
        });
    }

    /**
     * Builds the theme list from two parallel arrays of 28 entries each; entry i of `icons` is
     * paired with entry i of `images`.
     */
    private void populateThemes() {
        int[] icons = {
                R.drawable.none, R.drawable.ovr21, R.drawable.ovr1, R.drawable.ovr2, R.drawable.ovr3,
                R.drawable.ovr4, R.drawable.ovr5, R.drawable.ovr6, R.drawable.ovr7, R.drawable.ovr8,
                R.drawable.ovr9, R.drawable.ovr10, R.drawable.ovr11, R.drawable.ovr12, R.drawable.ovr13,
                R.drawable.ovr14, R.drawable.ovr15, R.drawable.ovr16, R.drawable.ovr17, R.drawable.ovr18,
                R.drawable.ovr19, R.drawable.ovr20, R.drawable.ovr22, R.drawable.ovr23, R.drawable.ovr24,
                R.drawable.ovr26, R.drawable.ovr27, R.drawable.ovr28
        };
        int[] images = {
                R.drawable.trans, R.drawable.overlay_21, R.drawable.overlay_01, R.drawable.overlay_02,
                R.drawable.overlay_03, R.drawable.overlay_04, R.drawable.overlay_05, R.drawable.overlay_06,
                R.drawable.overlay_07, R.drawable.overlay_08, R.drawable.overlay_09, R.drawable.overlay_10,
                R.drawable.overlay_11, R.drawable.overlay_12, R.drawable.overlay_13, R.drawable.overlay_14,
                R.drawable.overlay_15, R.drawable.overlay_16, R.drawable.overlay_17, R.drawable.overlay_18,
                R.drawable.overlay_19, R.drawable.overlay_20, R.drawable.overlay_22, R.drawable.overlay_23,
                R.drawable.overlay_24, R.drawable.overlay_26, R.drawable.overlay_27, R.drawable.overlay_28
        };
        themes = new ArrayList<OverlayTheme>();
        // The bound is `icons.length`, so `images` must have at least as many entries, or
        // `images[i]` goes out of range.
        for (int i = 0; i < icons.length; i++) {
            OverlayTheme theme = new OverlayTheme(icons[i], images[i]);
            themes.add(theme);
        }
    }
}
