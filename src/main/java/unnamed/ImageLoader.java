package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads a drawable into an ImageView, or decodes a file into a SizedTarget, on the calling thread.
 */
public class ImageLoader {
    private int resId;
    private File file;

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(int resId) {
        this.resId = resId;
        return this;
    }

    public ImageLoader load(File file) {
        this.file = file;
        return this;
    }

    public ImageLoader asBitmap() {
        return this;
    }

    public void into(ImageView view) {
        view.setImageResource(resId);
    }

    /**
     * A file that can't be decoded reaches no target.
     */
    public void into(SizedTarget<Bitmap> target) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null)
            return;
        float scale = Math.min((float) target.width / bitmap.getWidth(),
                (float) target.height / bitmap.getHeight());
        target.onResourceReady(Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true), null);
    }
}
