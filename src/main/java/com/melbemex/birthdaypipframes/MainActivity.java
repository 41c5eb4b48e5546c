/*
 * Start screen that turns a picked photo into the shared state the frame screens read. The dialog
 * starts a gallery or camera activity, and its result comes back to onActivityResult. That method
 * resolves the result to a file, decodes it, and stores the bitmap, the file path and the file Uri
 * in Global before opening SelectedImageActivityNew.
 */
package com.melbemex.birthdaypipframes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import unnamed.FileHelper;
import unnamed.PickImageDialog;

/**
 * Start screen: the user picks a photo from the gallery (request 5) or the camera (request 6).
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void pick(View v) {
        new PickImageDialog(this).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or any request other than 5 or 6 leaves the screen as it is, with
        // nothing stored.
        if (resultCode != RESULT_OK || (requestCode != 5 && requestCode != 6))
            return;
        File file = requestCode == 5 ? FileHelper.getFile(this, data.getData())
                : PickImageDialog.imageFile;
        try {
            // Decoding comes first, so a file that is not an image shows a toast and returns
            // before Global's path and Uri change or the frame screen opens.
            saveBitmap(decodeBitmap(file.getAbsolutePath()), this);
        } catch (IOException e) {
            Toast.makeText(this, R.string.not_image, Toast.LENGTH_SHORT).show();
            return;
        }
        Global app = (Global) getApplication();
        app.setImagePath(file.getAbsolutePath());
        app.setImageUri(Uri.fromFile(file).toString());
        startActivity(new Intent(this, SelectedImageActivityNew.class));
    }

    /**
     * BitmapFactory returns null for data it cannot decode, and this turns that null into an
     * IOException the caller must handle.
     */
    public static Bitmap decodeBitmap(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null)
            throw new IOException("Cannot decode " + path);
        return bitmap;
    }

    /**
     * Keeps the bitmap as the photo that the frame screens compose.
     */
    public static void saveBitmap(Bitmap bitmap, Context context) {
        ((Global) context.getApplicationContext()).setBitmap(bitmap);
    }
}
