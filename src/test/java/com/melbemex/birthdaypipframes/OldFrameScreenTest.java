/*
 * Robolectric tests of the older SelectedImageActivity, opened over a 600x400 landscape photo held
 * in Global. They check each of the 26 frames on the preview, scaling that covers the target, the
 * editor round trip, and the done, share and back buttons. The editor is started with the file Uri
 * here, where the new screen passes the plain path.
 */
package com.melbemex.birthdaypipframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldFrameScreenTest {
    private Global app;
    private SelectedImageActivity screen;

    @Before
    public void open() throws Exception {
        // A landscape photo, the opposite of the new screen's test, so both orientations get
        // composed.
        app = Photos.hold(600, 400);
        screen = Robolectric.buildActivity(SelectedImageActivity.class).setup().get();
    }

    private String next() {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void everyThumbnailAppliesItsFrame() {
        assertEquals(26, screen.gallery.getAdapter().getCount());
        // Every one of the 26 positions is clicked in turn. Pixel (5,5) of the thumbnail must
        // match pixel (15,15) of the frame background, and the 120-pixel composite must keep its
        // transparent centre and corner with red photo at the left.
        for (int position = 0; position < 26; position++) {
            screen.gallery.performItemClick(null, position, position);
            int thumbnail = BitmapFactory.decodeResource(screen.getResources(),
                    screen.thumbnailIds[position]).getPixel(5, 5);
            assertEquals(thumbnail, ((BitmapDrawable) screen.frameView.getBackground())
                    .getBitmap().getPixel(15, 15));
            Bitmap composite = ((BitmapDrawable) screen.framePreview.getDrawable()).getBitmap();
            assertEquals(120, composite.getWidth());
            assertEquals(0, Color.alpha(composite.getPixel(60, 60)));
            assertEquals(0, Color.alpha(composite.getPixel(0, 0)));
            assertTrue(Photos.red(composite.getPixel(10, 60)));
        }
    }

    @Test
    public void scaleBitmapCoversATallerTarget() {
        // 600x400 into 100x140 takes the factor 0.35 from the height, giving exactly 140.
        Bitmap scaled = screen.scaleBitmap(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888), 100, 140);
        assertEquals(140, scaled.getHeight());
    }

    @Test
    public void editedPhotoReplacesThePhoto() throws Exception {
        Bitmap before = app.getBitmap();
        screen.save(null);
        IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, edit.requestCode);
        assertEquals(app.getImageUri(), edit.intent.getData().toString());
        Uri output = edit.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Photos.write(Photos.photo(50, 50), new File(output.getPath()));
        // The 50x50 edited result replaces the held bitmap with a new object sized to the width of
        // the movable image view.
        shadowOf(screen).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().setData(output));
        assertNotSame(before, app.getBitmap());
        assertEquals(screen.movImageView.getWidth(), app.getBitmap().getWidth());
    }

    @Test
    public void doneShareAndBack() {
        // Done hands FinalImage a file path whose picture is as wide as captureLayout.
        screen.done(null);
        Intent finalScreen = shadowOf(screen).getNextStartedActivity();
        assertEquals(FinalImage.class.getName(), finalScreen.getComponent().getClassName());
        assertEquals(screen.captureLayout.getWidth(),
                BitmapFactory.decodeFile(finalScreen.getStringExtra("imageUri")).getWidth());

        // The shared stream must be a file with some content.
        screen.share(null);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(stream.getPath()).length() > 0);

        // Back returns to the start screen and finishes this one.
        screen.back(null);
        assertEquals(MainActivity.class.getName(), next());
        assertTrue(screen.isFinishing());
    }
}
