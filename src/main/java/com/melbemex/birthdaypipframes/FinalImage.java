package com.melbemex.birthdaypipframes;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the saved picture; the "imageUri" extra holds its plain absolute path.
 */
public class FinalImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_image);
        ImageView image = (ImageView) findViewById(R.id.finalImage);
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("imageUri")));
    }
}
