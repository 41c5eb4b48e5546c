/*
 * Robolectric tests of SelectedImageActivityNew, opened over a 400x600 red-and-blue photo held in
 * Global as the start screen leaves it. They check the framed preview and the frame grid,
 * dragging, picking and rotating camera photos, the editor round trip, back navigation, saving and
 * sharing, scaling, and the ad view. Requests are fed straight to onActivityResult or through
 * Robolectric's result delivery, and next() checks which activity each step started.
 */
package com.melbemex.birthdaypipframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.PickImageDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameScreenTest {
    private Global app;
    private SelectedImageActivityNew screen;

    /** The frame screen as the start screen opens it, with a 400x600 photo. */
    @Before
    public void open() throws Exception {
        // Each test starts from a fresh photo written to the save directory and decoded into
        // Global.
        app = Photos.hold(400, 600);
        screen = Robolectric.buildActivity(SelectedImageActivityNew.class).setup().get();
    }

    /**
     * Frames are compared by one sample pixel of the frame view's background bitmap.
     */
    private int frameColour(View frameView) {
        return ((BitmapDrawable) frameView.getBackground()).getBitmap().getPixel(15, 15);
    }

    /**
     * Takes the next started activity off Robolectric's queue, so calling it again after one start
     * finds the one after.
     */
    private String next() {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** Feeds request 6 a camera JPEG carrying the EXIF orientation; returns the photo kept. */
    private Bitmap cameraResult(int orientation) throws Exception {
        // The test photo is 40x20, red on its left half. After an EXIF turn the red half's new
        // side shows which way it went.
        PickImageDialog.imageFile = Photos.write(Photos.photo(40, 20),
                new File(app.getSaveDirectory(), "camera" + orientation + ".jpg"));
        ExifInterface exif = new ExifInterface(PickImageDialog.imageFile.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        // Request 6 carries no data and is read from PickImageDialog.imageFile, just as the camera
        // path in MainActivity reads it.
        screen.onActivityResult(6, Activity.RESULT_OK, null);
        // Every accepted photo makes the frame screen start itself again.
        assertEquals(SelectedImageActivityNew.class.getName(), next());
        return app.getBitmap();
    }

    @Test
    public void photoIsComposedBehindFrameZero() {
        // The preview is a 120x120 composite. Its centre and corner are transparent, and the photo
        // shows through at the left (red) and right (blue) edges.
        Bitmap composite = ((BitmapDrawable) screen.framePreview.getDrawable()).getBitmap();
        assertEquals(120, composite.getWidth());
        assertEquals(120, composite.getHeight());
        assertEquals(0, Color.alpha(composite.getPixel(60, 60)));
        assertEquals(0, Color.alpha(composite.getPixel(0, 0)));
        assertTrue(Photos.red(composite.getPixel(10, 60)));
        assertEquals(Color.BLUE, composite.getPixel(110, 60));
        assertEquals(frameColour(screen.frameView), BitmapFactory.decodeResource(
                screen.getResources(), R.drawable.frame0).getPixel(15, 15));
        assertEquals(View.VISIBLE, screen.frameGrid.getVisibility());
        // 26 thumbnails, one for each frame drawable.
        assertEquals(26, screen.frameGrid.getAdapter().getCount());
    }

    @Test
    public void tappedThumbnailChangesTheFrame() {
        int before = frameColour(screen.frameView);
        // Tapping position 13 must show frame13's colour and hide the grid. The changeFrame button
        // brings the grid back.
        screen.frameGrid.performItemClick(null, 13, 13);
        assertEquals(BitmapFactory.decodeResource(screen.getResources(), R.drawable.frame13)
                .getPixel(15, 15), frameColour(screen.frameView));
        assertNotEquals(before, frameColour(screen.frameView));
        assertEquals(View.GONE, screen.frameGrid.getVisibility());
        screen.findViewById(R.id.changeFrame).performClick();
        assertEquals(View.VISIBLE, screen.frameGrid.getVisibility());
    }

    @Test
    public void dragMovesThePhoto() {
        View photo = screen.findViewById(R.id.iv_mov);
        float x = photo.getX(), y = photo.getY();
        long now = SystemClock.uptimeMillis();
        // The finger goes down at (10,10) and moves to (40,30), so the photo must shift by the
        // same 30 and 20 pixels.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 30, 0));
        assertEquals(x + 30, photo.getX(), 0.01);
        assertEquals(y + 20, photo.getY(), 0.01);
    }

    @Test
    public void addOpensThePickerAndACameraPhotoIsTurned() throws Exception {
        screen.findViewById(R.id.add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The picker dialog cannot be cancelled by touching outside it or by the back key, and
        // opening it hides the frame grid.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, screen.frameGrid.getVisibility());

        // ROTATE_90 turns the 40x20 photo upright (taller than wide), and the red left half ends
        // up along the top edge.
        Bitmap turned = cameraResult(ExifInterface.ORIENTATION_ROTATE_90);
        assertTrue(turned.getHeight() > turned.getWidth());
        assertTrue(Photos.red(turned.getPixel(turned.getWidth() / 2, 2)));
    }

    @Test
    public void exifOrientationsTurnThePhoto() throws Exception {
        // ROTATE_180 moves red to the right edge, ROTATE_270 moves it to the bottom, and NORMAL
        // leaves it on the left. Each sample sits 2 pixels in from that edge.
        Bitmap upsideDown = cameraResult(ExifInterface.ORIENTATION_ROTATE_180);
        assertTrue(Photos.red(upsideDown.getPixel(upsideDown.getWidth() - 2, upsideDown.getHeight() / 2)));
        Bitmap left = cameraResult(ExifInterface.ORIENTATION_ROTATE_270);
        assertTrue(Photos.red(left.getPixel(left.getWidth() / 2, left.getHeight() - 2)));
        Bitmap normal = cameraResult(ExifInterface.ORIENTATION_NORMAL);
        assertTrue(Photos.red(normal.getPixel(2, normal.getHeight() / 2)));
    }

    @Test
    public void galleryResultReplacesThePhotoEvenAfterACameraPhoto() throws Exception {
        cameraResult(ExifInterface.ORIENTATION_NORMAL);
        File picked = Photos.write(Photos.photo(30, 90), new File(app.getSaveDirectory(), "g.png"));
        screen.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(SelectedImageActivityNew.class.getName(), next());
        // The empty queue shows that exactly one start followed the gallery result.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(picked.getPath(), app.getImagePath());
        assertTrue(app.getBitmap().getHeight() > app.getBitmap().getWidth());
    }

    @Test
    public void otherResultsLeaveTheScreen() {
        // A cancelled request 5 and an unknown request 7 start nothing, and the screen stays open.
        screen.onActivityResult(5, Activity.RESULT_CANCELED, null);
        screen.onActivityResult(7, Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void editedPhotoBecomesThePhotoAndBackDeletesIt() throws Exception {
        // Save starts the editor as request 1 with the photo's plain path as its data, and the
        // editor's output file is in the save directory.
        screen.save(null);
        IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, edit.requestCode);
        assertEquals(app.getImagePath(), edit.intent.getData().toString());
        Uri output = edit.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File edited = Photos.write(Photos.photo(90, 30), new File(output.getPath()));
        assertEquals(app.getSaveDirectory(), edited.getParentFile());
        shadowOf(screen).clearNextStartedActivities();

        // The editor's 90x30 result becomes the photo, a landscape bitmap, with a single restart
        // of the frame screen.
        shadowOf(screen).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().setData(output));
        assertEquals(SelectedImageActivityNew.class.getName(), next());
        assertEquals(edited.getPath(), app.getImagePath());
        assertTrue(app.getBitmap().getWidth() > app.getBitmap().getHeight());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Back deletes the edited file before returning to the start screen.
        screen.back(null);
        assertFalse(edited.exists());
        assertEquals(MainActivity.class.getName(), next());
    }

    @Test
    public void backKeyGoesToTheStartScreen() {
        // The back key opens the start screen and finishes this one.
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), next());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void doneSavesTheFramedAreaAndOpensTheFinalScreen() {
        // Done writes a picture the size of captureLayout and hands its file path to FinalImage in
        // the "imageUri" extra.
        screen.done(null);
        Intent finalScreen = shadowOf(screen).getNextStartedActivity();
        assertEquals(FinalImage.class.getName(), finalScreen.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(finalScreen.getStringExtra("imageUri"));
        assertEquals(screen.captureLayout.getWidth(), saved.getWidth());
        assertEquals(screen.captureLayout.getHeight(), saved.getHeight());
    }

    @Test
    public void shareSendsTheSavedPicture() {
        // Share wraps an ACTION_SEND in a chooser, and the stream Uri must point to a file that
        // decodes.
        screen.share(null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(BitmapFactory.decodeFile(stream.getPath()).getWidth() > 0);
    }

    @Test
    public void scaleBitmapScalesTheShorterSideToTheWantedSize() {
        // The shorter side becomes the wanted size and the other keeps the ratio: 400x600 at 512
        // gives a factor of 1.28, so 768 high.
        Bitmap portrait = screen.scaleBitmap(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888), 512, 512);
        assertEquals(512, portrait.getWidth());
        assertEquals(768, portrait.getHeight());
        Bitmap landscape = screen.scaleBitmap(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888), 512, 512);
        assertEquals(768, landscape.getWidth());
        assertEquals(512, landscape.getHeight());
        // For 600x400 into 100x140 the larger factor wins: 140/400 = 0.35 beats 100/600, so the
        // height is exactly 140.
        Bitmap tall = screen.scaleBitmap(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888), 100, 140);
        assertEquals(140, tall.getHeight());
    }

    @Test
    public void adsLoadWithoutBreakingTheScreens() {
        assertTrue(screen.findViewById(R.id.adView).isShown());
        // The older screen is built alongside. Clicking a frame and pressing back on the new
        // screen must not finish the old one.
        SelectedImageActivity old = Robolectric.buildActivity(SelectedImageActivity.class).setup().get();
        assertTrue(old.findViewById(R.id.ads).isShown());
        screen.frameGrid.performItemClick(null, 1, 1);
        screen.onBackPressed();
        assertFalse(old.isFinishing());
    }
}
