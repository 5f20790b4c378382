/*
 * Keeps the chosen photos in static fields that the editors read, and shows them as a grid. Add
 * asks for read permission first when it is missing on Android M and later; otherwise it opens the
 * gallery picker with request code 2, and onActivityResult turns the picked content Uri into a
 * file path and appends it. Tapping a cell stores its index in selectedPosition before opening
 * ImageEditActivity, which relies on that field.
 */
package tornevik.photoslideshowmaker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Start screen: the chosen photos in a grid. Add picks one from the gallery, a tap edits one, and
 * Make video opens the slideshow editor on them.
 */
public class SelectImageGridActivity extends AppCompatActivity {

    /**
     * The chosen photos as plain file paths; both editors decode toString() as a path.
     */
    public static ArrayList<Uri> selectedImages = new ArrayList<>();
    /**
     * The photo that ImageEditActivity edits.
     */
    public static int selectedPosition;
    private GridView imageGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image_grid);
        imageGrid = findViewById(R.id.gridImages);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                startActivity(new Intent(SelectImageGridActivity.this, ImageEditActivity.class));
            }
        });
        findViewById(R.id.btnAddPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // After this request the picker is not opened here, so the user has to press
                    // Add again once the permission is granted.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                }
            }
        });
        findViewById(R.id.btnMakeVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard keeps MakeVideoActivity from opening while no photo is chosen.
                if (!selectedImages.isEmpty()) {
                    startActivity(new Intent(SelectImageGridActivity.this, MakeVideoActivity.class));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so a photo that the editor has just saved shows.
        imageGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return selectedImages.size();
            }

            @Override
            public Object getItem(int position) {
                return selectedImages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new view is made for every cell, so convertView is never reused.
                ImageView view = new ImageView(SelectImageGridActivity.this);
                // The height is 120 dp converted to pixels: on a density-2 screen each cell is 240
                // px tall, and CENTER_CROP fills it.
                int height = (int) (120 * getResources().getDisplayMetrics().density);
                view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, height));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setImageURI(selectedImages.get(position));
                return view;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed results of the gallery request (code 2) are handled, so a cancelled pick
        // adds nothing.
        if (resultCode == RESULT_OK && requestCode == 2) {
            // The gallery hands back a content Uri; the list keeps its file path.
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // If the query returns no row, nothing is added. A row is read through its DATA
            // column, and getColumnIndexOrThrow throws if the provider has no such column.
            if (cursor != null && cursor.moveToFirst()) {
                selectedImages.add(Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
