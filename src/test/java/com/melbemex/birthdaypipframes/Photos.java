package com.melbemex.birthdaypipframes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test photos: left half red, right half blue, so a turn shows where the left side went. */
final class Photos {

    static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, red);
        return bitmap;
    }

    static File write(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG
                    : Bitmap.CompressFormat.PNG, 95, out);
        }
        return file;
    }

    /** Keeps a photo of that size in Global, as the start screen does after a pick. */
    static Global hold(int width, int height) throws IOException {
        Global app = (Global) RuntimeEnvironment.getApplication();
        File photo = write(photo(width, height), new File(app.getSaveDirectory(), "photo.png"));
        MainActivity.saveBitmap(MainActivity.decodeBitmap(photo.getPath()), app);
        app.setImagePath(photo.getPath());
        app.setImageUri(Uri.fromFile(photo).toString());
        return app;
    }

    /** Whether the colour is mostly red (a JPEG shifts it a little). */
    static boolean red(int color) {
        return Color.alpha(color) == 255 && Color.red(color) > 200 && Color.blue(color) < 60;
    }
}
