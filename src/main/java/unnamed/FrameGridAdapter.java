/*
 * Adapter for a grid of frame thumbnails. Each cell is an ImageView showing the drawable id at its
 * position, and a recycled cell only gets its image swapped.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One square thumbnail per id, in order, so that a grid position indexes the frame arrays.
 */
public class FrameGridAdapter extends BaseAdapter {
    private final Context context;
    private final Integer[] thumbIds;

    public FrameGridAdapter(Context context, Integer[] thumbIds) {
        this.context = context;
        this.thumbIds = thumbIds;
    }

    @Override
    public int getCount() {
        return thumbIds.length;
    }

    @Override
    public Object getItem(int position) {
        return thumbIds[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a click's id and position both index the thumbnail
        // array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has its size and padding, and only its image is replaced.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // Cells are a fifth of the screen width, so a 1080-pixel-wide screen gives 216x216
            // squares.
            int size = parent.getResources().getDisplayMetrics().widthPixels / 5;
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setPadding(4, 4, 4, 4);
        }
        imageView.setImageResource(thumbIds[position]);
        return imageView;
    }
}
