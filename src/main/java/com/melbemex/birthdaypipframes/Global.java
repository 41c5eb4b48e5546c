package com.melbemex.birthdaypipframes;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/**
 * Holds the photo being framed, shared by the start screen and both frame screens.
 */
public class Global extends Application {
    private Bitmap bitmap;
    private String imagePath;
    private String imageUri;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * Where saves, editor output and camera photos go.
     */
    public File getSaveDirectory() {
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public String getFileName() {
        return "image" + System.currentTimeMillis() + ".png";
    }
}
