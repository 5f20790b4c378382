/*
 * Adapter over a list of drawable resource ids. Each item's id is its position, and each cell
 * shows the drawable at that position.
 */
package tornevik.photoslideshowmaker.sticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows a list of drawables as small square images.
 */
public class StickerAdapter extends BaseAdapter {
    private final Context context;
    private final List<Integer> drawableIds;

    public StickerAdapter(Context context, List<Integer> drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        return drawableIds.size();
    }

    @Override
    public Object getItem(int position) {
        return drawableIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The old cell is reused when it is an ImageView, and every property is then set again so
        // a reused view shows the new drawable.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // 64 dp in pixels caps both sides, for example 128 px at density 2. With adjustViewBounds,
        // the image keeps its aspect ratio inside that square.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        view.setAdjustViewBounds(true);
        view.setMaxWidth(size);
        view.setMaxHeight(size);
        view.setPadding(4, 4, 4, 4);
        view.setImageResource(drawableIds.get(position));
        return view;
    }
}
