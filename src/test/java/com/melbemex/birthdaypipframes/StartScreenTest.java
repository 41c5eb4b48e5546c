/*
 * Robolectric tests of the start screen and the small screens around it. Each test starts
 * MainActivity through the package's launcher intent. choose() presses the pick button and then
 * one dialog button, and returns the activity started for result, which tests answer with
 * receiveResult. Other tests cover gallery copying, camera results including a non-image,
 * decodeBitmap, FinalImage and ShowAdd.
 */
package com.melbemex.birthdaypipframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import unnamed.PickImageDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

    /** The host's media store, which turns the camera's file:// output into its own Uri. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Answers any call with a Bundle holding the file Uri of the given path under
         * EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * The remaining provider methods store nothing: queries and inserts give null, and deletes
         * and updates report zero rows.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The launcher intent must resolve to MainActivity before the screen is built from it.
     */
    private MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.melbemex.birthdaypipframes");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The dialog must close after the button press. The start queue is cleared so later checks see
     * only what the result starts.
     */
    private IntentForResult choose(MainActivity main, int button) {
        main.findViewById(R.id.pick).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).clearNextStartedActivities();
        return started;
    }

    @Test
    public void launcherStartsTheAppOnTheStartScreen() {
        MainActivity main = launch();
        assertTrue(main.getApplication() instanceof Global);
        assertTrue(main.findViewById(R.id.pick).isShown());
    }

    @Test
    public void galleryPhotoIsCopiedAndOpensTheFrameScreen() throws Exception {
        MainActivity main = launch();
        // The gallery button starts ACTION_PICK as request 5.
        IntentForResult pick = choose(main, R.id.pickGallery);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(5, pick.requestCode);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Photos.photo(60, 40).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(main.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        assertEquals(SelectedImageActivityNew.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Global app = (Global) main.getApplication();
        assertEquals(60, app.getBitmap().getWidth());
        // The copy sits in the save directory with exactly the PNG's byte count, and the stored
        // Uri is the copy's file Uri.
        File copy = new File(app.getImagePath());
        assertEquals(app.getSaveDirectory(), copy.getParentFile());
        assertEquals(png.size(), copy.length());
        assertEquals(Uri.fromFile(copy).toString(), app.getImageUri());
    }

    @Test
    public void cameraPhotoOpensTheFrameScreenAndOtherResultsStay() throws Exception {
        // A media store provider is registered before the camera is started.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MainActivity main = launch();
        IntentForResult camera = choose(main, R.id.pickCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(6, camera.requestCode);
        File photo = PickImageDialog.imageFile;
        // The camera writes to the file the dialog stored statically, passed as a file Uri.
        assertEquals(Uri.fromFile(photo), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // A text file returned as the photo fails to decode, so a not_image toast shows and
        // nothing is stored.
        Files.write(photo.toPath(), "not a photo".getBytes());
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.not_image), ShadowToast.getTextOfLatestToast());
        Photos.write(Photos.photo(30, 50), photo);
        // A cancelled camera result is ignored even though the file now holds a real photo. The
        // empty queue also shows that the failed decode above started nothing.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        // The same file returned with RESULT_OK opens the frame screen with the 30x50 photo.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(SelectedImageActivityNew.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(50, ((Global) main.getApplication()).getBitmap().getHeight());
    }

    @Test
    public void decodeBitmapRejectsAFileThatIsNoImage() throws Exception {
        // A text file makes BitmapFactory return null, which decodeBitmap turns into an
        // IOException.
        File text = File.createTempFile("note", ".txt");
        Files.write(text.toPath(), "text".getBytes());
        assertThrows(java.io.IOException.class, () -> MainActivity.decodeBitmap(text.getPath()));
    }

    @Test
    public void finalImageShowsTheSavedPicture() throws Exception {
        File saved = Photos.write(Photos.photo(70, 20), File.createTempFile("image", ".png"));
        // FinalImage reads a plain absolute path from the "imageUri" extra and shows the
        // 70-pixel-wide picture.
        FinalImage screen = Robolectric.buildActivity(FinalImage.class,
                new Intent().putExtra("imageUri", saved.getAbsolutePath())).setup().get();
        ImageView image = screen.findViewById(R.id.finalImage);
        assertEquals(70, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void interstitialScreenClosesOnBack() {
        // ShowAdd finishes on back and starts no other screen.
        ShowAdd screen = Robolectric.buildActivity(ShowAdd.class).setup().get();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
