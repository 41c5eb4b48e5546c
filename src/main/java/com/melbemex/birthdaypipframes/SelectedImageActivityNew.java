/*
 * Lets the user place a photo inside a decorative frame, switch frames from a thumbnail grid, edit
 * or replace the photo, and save or share the composed picture. The photo is kept as a bitmap on
 * the Global application object. loadFrame scales that bitmap over the chosen mask, cuts the mask
 * shape out with a Porter-Duff pass and shows the result under the frame drawable. New photos
 * arrive through onActivityResult, which corrects EXIF rotation, stores the bitmap and relaunches
 * this activity so onCreate rebuilds the preview. done and share render the capture layout to a
 * PNG in the app's save directory.
 */
package com.melbemex.birthdaypipframes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

import unnamed.BitmapRounder;
import unnamed.DragTouchListener;
import unnamed.FileHelper;
import unnamed.FrameGridAdapter;
import unnamed.ImageLoader;
import unnamed.LoadAnimation;
import unnamed.PickImageDialog;
import unnamed.SizedTarget;
import unnamed.UtilHelper;

public class SelectedImageActivityNew extends Activity {

    /**
     * Target file for the editor launched by save. It must still be set when onActivityResult
     * handles request code 1, and it is then reused for whichever photo the result delivered.
     */
    File outputFile;
    public String imageFileName;
    /**
     * resultBitmap is what framePreview shows, maskedPhoto is the rounded and scaled photo, and
     * decodedMask is the mask; loadFrame recycles and rebuilds all three on each call.
     */
    Bitmap resultBitmap, maskedPhoto, decodedMask;
    ImageView frameView, framePreview, movImageView, addButton, changeFrameButton;
    GridView frameGrid;
    RelativeLayout captureLayout, mainLayout;
    Global app;
    private File fileToDelete;
    /**
     * savedPath and hasTempImage are set when the editor returns an image (request code 1); back
     * and onBackPressed then delete that file before returning to MainActivity.
     */
    private String savedPath;
    private File pickedFile;
    private InterstitialAd interstitialAd;
    boolean adsEnabled;
    UtilHelper utilHelper;
    private boolean hasTempImage;


    /**
     * Frame tables indexed by grid position. The 26 thumbnails handed to the adapter line up with
     * the mask and frame at the same index, so reordering one array means reordering all of them.
     * bgFrameIds and initialMaskIds hold the same entries as frameIds and maskIds and are used for
     * the first load and for reapplying currentFrame.
     */
    Integer[] maskIds = new Integer[]{R.drawable.frame0m, R.drawable.frame1m, R.drawable.frame2m, R.drawable.frame3m, R.drawable.frame4m, R.drawable.frame5m, R.drawable.frame6m, R.drawable.frame7m, R.drawable.frame8m, R.drawable.frame9m, R.drawable.frame10m, R.drawable.frame11m, R.drawable.frame12m, R.drawable.frame13m, R.drawable.frame14m, R.drawable.frame15m, R.drawable.frame16m, R.drawable.frame17m, R.drawable.frame18m, R.drawable.frame19m, R.drawable.frame20m, R.drawable.frame21m, R.drawable.frame22m, R.drawable.frame23m, R.drawable.frame24m, R.drawable.frame25m};
    Integer[] frameIds = new Integer[]{R.drawable.frame0, R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4, R.drawable.frame5, R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9, R.drawable.frame10, R.drawable.frame11, R.drawable.frame12, R.drawable.frame13, R.drawable.frame14, R.drawable.frame15, R.drawable.frame16, R.drawable.frame17, R.drawable.frame18, R.drawable.frame19, R.drawable.frame20, R.drawable.frame21, R.drawable.frame22, R.drawable.frame23, R.drawable.frame24, R.drawable.frame25};
    Integer[] thumbIds = new Integer[]{R.drawable.t0, R.drawable.t1, R.drawable.t2, R.drawable.t3, R.drawable.t4, R.drawable.t5, R.drawable.t6, R.drawable.t7, R.drawable.t8, R.drawable.t9, R.drawable.t10, R.drawable.t11, R.drawable.t12, R.drawable.t13, R.drawable.t14, R.drawable.t15, R.drawable.t16, R.drawable.t17, R.drawable.t18, R.drawable.t19, R.drawable.t20, R.drawable.t21, R.drawable.t22, R.drawable.t23, R.drawable.t24, R.drawable.t25};
    Integer[] bgFrameIds = new Integer[]{R.drawable.frame0, R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4, R.drawable.frame5, R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9, R.drawable.frame10, R.drawable.frame11, R.drawable.frame12, R.drawable.frame13, R.drawable.frame14, R.drawable.frame15, R.drawable.frame16, R.drawable.frame17, R.drawable.frame18, R.drawable.frame19, R.drawable.frame20, R.drawable.frame21, R.drawable.frame22, R.drawable.frame23, R.drawable.frame24, R.drawable.frame25};
    Integer[] initialMaskIds = new Integer[]{R.drawable.frame0m, R.drawable.frame1m, R.drawable.frame2m, R.drawable.frame3m, R.drawable.frame4m, R.drawable.frame5m, R.drawable.frame6m, R.drawable.frame7m, R.drawable.frame8m, R.drawable.frame9m, R.drawable.frame10m, R.drawable.frame11m, R.drawable.frame12m, R.drawable.frame13m, R.drawable.frame14m, R.drawable.frame15m, R.drawable.frame16m, R.drawable.frame17m, R.drawable.frame18m, R.drawable.frame19m, R.drawable.frame20m, R.drawable.frame21m, R.drawable.frame22m, R.drawable.frame23m, R.drawable.frame24m, R.drawable.frame25m};

    int pendingIndex = 0;
    /**
     * Passed to BitmapRounder.round for the scaled photo before masking.
     */
    int cornerRadius = 25;
    public Calendar calendar;
    /**
     * Index of the frame last picked in the grid, kept so that an edited photo is re-framed with
     * the same entry.
     */
    int currentFrame = 0;
    boolean frameSelected = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        frameSelected = false;
        currentFrame = 0;
        utilHelper = new UtilHelper(this);
        adsEnabled = utilHelper.isEnabled();
        setContentView(R.layout.activity_selected_image_new);
        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
        // Any failure while building or requesting the interstitial is discarded without logging.
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.full));
            AdRequest interstitialRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialRequest);
        } catch (Exception e) {
        }
        addButton = (ImageView) findViewById(R.id.add);
        changeFrameButton = (ImageView) findViewById(R.id.changeFrame);
        frameGrid = (GridView) findViewById(R.id.gridViewFramesNew);
        calendar = Calendar.getInstance();
        addButton.setOnClickListener(new AddClickListener());
        changeFrameButton.setOnClickListener(new ChangeFrameListener());
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        captureLayout = (RelativeLayout) findViewById(R.id.rl);
        frameGrid.setAdapter(new FrameGridAdapter(this, thumbIds));
        framePreview = (ImageView) findViewById(R.id.imageview_id);
        movImageView = (ImageView) findViewById(R.id.iv_mov);
        frameView = (ImageView) findViewById(R.id.mFrameIv);
        app = (Global) getApplication();
        // The draggable layer shows the file at the stored path, while the masked preview is built
        // from the stored bitmap.
        movImageView.setImageURI(Uri.parse(app.getImagePath()));
        // Needs app.getBitmap() to be set already, because loadFrame scales it. It must also run
        // after frameView, framePreview and app are assigned.
        loadFrame(initialMaskIds[0], bgFrameIds[0]);
        movImageView.setOnTouchListener(new DragTouchListener());
        frameGrid.setOnItemClickListener(new ItemClickListener());

    }

    class AddClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The grid is hidden before the image-source dialog opens, and the dialog cannot be
            // dismissed with the back key.
            frameGrid.setVisibility(View.GONE);
            PickImageDialog dialog = new PickImageDialog(SelectedImageActivityNew.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            dialog.show();
            dialog.setCancelable(false);

        }

    }



    @Override
    public void onBackPressed() {
        // The interstitial appears only if it has finished loading; navigation happens either way.
        if (interstitialAd.isLoaded())
            interstitialAd.show();

        // Only an image produced by the editor is deleted; photos picked or taken elsewhere stay
        // on disk.
        if (hasTempImage) {
            fileToDelete = new File(savedPath);
            fileToDelete.delete();
            startActivity(new Intent(SelectedImageActivityNew.this, MainActivity.class));
            finish();
        } else {
            startActivity(new Intent(SelectedImageActivityNew.this, MainActivity.class));
            finish();
        }

    }

    /**
     * Scales uniformly so the result is at least wantedWidth by wantedHeight, without cropping.
     * The first guess divides a wanted side by the opposite source side, and the max with both
     * per-axis ratios raises it if that guess is too small. Example: a 400x300 photo for a 512x512
     * mask gets 512/300 = 1.707 in both steps and becomes about 683x512; a 300x600 photo for
     * 500x800 starts at 800/300 = 2.667, which already exceeds both ratios, giving 800x1600.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        int width = bitmap.getWidth();
        float scale;
        int height = bitmap.getHeight();
        if (width < height)
            scale = (float) wantedHeight
                    / width;
        else
            scale = (float) wantedWidth
                    / height;
        // Raised where needed so the photo covers the whole wanted size.
        scale = Math.max(scale, Math.max((float) wantedWidth / width,
                (float) wantedHeight / height));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            if (interstitialAd.isLoaded())
                interstitialAd.show();
            // The picked index is remembered in currentFrame so that a later editor result
            // reapplies the same frame.
            frameSelected = true;
            currentFrame = pos;
            loadFrame(maskIds[pos], frameIds[pos]);
            frameGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Same cleanup and navigation as onBackPressed, but without the interstitial.
     */
    public void back(View v) {
        if (hasTempImage) {
            fileToDelete = new File(savedPath);
            fileToDelete.delete();
            startActivity(new Intent(SelectedImageActivityNew.this, MainActivity.class));
            finish();
        } else {
            startActivity(new Intent(SelectedImageActivityNew.this, MainActivity.class));
            finish();
        }

    }

    /**
     * Sends the current image path to the Aviary editor, asking for a 5-megapixel output at
     * quality 90 written to a timestamped PNG in the save directory; the result arrives as request
     * code 1.
     */
    public void save(View v) {
        Uri in = Uri.parse(app.getImagePath());
        outputFile = new File(app.getSaveDirectory() + "/image"
                + Calendar.getInstance().getTimeInMillis() + ".png");
        FileHelper.prepare(this);
        Intent intent = new AviaryIntent.Builder(this)
                .setData(in).withOutput(Uri.parse("file://" + outputFile.getAbsolutePath()))
                .withOutputSize(
                        MegaPixels.Mp5)
                .withOutputQuality(90).build();
        startActivityForResult(intent, 1);
    }

    public void done(View v) {
        try {
            // Any exception from this cleanup, including one from a savedPath that was never set,
            // is swallowed so that saving continues.
            if (savedPath != "") {
                new File(savedPath).delete();
            }
        } catch (Exception e) {
        }
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Saving...");
        dialog.show();


        // saveCapture returns the path even when the PNG write fails.
        File imagePath = saveCapture();

        // Uri.parse of a bare absolute path gives a URI with no scheme, so FinalImage receives the
        // plain path string in the imageUri extra.
        Uri uri = Uri.parse(imagePath.getAbsolutePath());

        Intent intent = new Intent(SelectedImageActivityNew.this,
                FinalImage.class);
        intent.putExtra("imageUri", uri.toString());
        dialog.dismiss();
        startActivity(intent);
        // The interstitial is shown after FinalImage has been started and before this activity
        // finishes.
        if (interstitialAd.isLoaded())
            interstitialAd.show();
        Toast.makeText(getApplicationContext(), "Image Save...",
                Toast.LENGTH_SHORT).show();

        finish();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Cancelled or failed results do nothing. intent relaunches this activity so that the new
        // instance builds its preview from the bitmap stored on app.
        if (resultCode == RESULT_OK) {
            final Intent intent = new Intent(SelectedImageActivityNew.this,
                    SelectedImageActivityNew.class);

            switch (reqCode) {
                // Editor result: outputFile still holds the path that save gave to the editor. The
                // temporary flags let back delete the edited file.
                case 1:
                    FileHelper.prepare(this);
                    outputFile = FileHelper.getFile(this, Uri.fromFile(outputFile));
                    try {
                        app.setImagePath(outputFile
                                .getAbsolutePath());
                        ImageLoader.with(this)
                                .load(outputFile)
                                .asBitmap()
                                .into(new InPlaceTarget(512, 512));

                        savedPath = outputFile
                                .getAbsolutePath();

                        hasTempImage = true;


                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // Re-frames with the frame the user last chose, using whatever bitmap app
                    // holds at this point.
                    loadFrame(initialMaskIds[currentFrame], bgFrameIds[currentFrame]);
                    break;
                case 5:
                    try {
                        // Gallery pick: data carries the chosen URI, which FileHelper turns into a
                        // File.
                        pickedFile = FileHelper.getFile(this, data.getData());
                        app.setImagePath(pickedFile.getAbsolutePath());
                        ImageLoader.with(this)
                                .load(pickedFile).asBitmap()
                                .into(new InPlaceTarget(512, 512));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    // Camera capture: nothing is resolved here, because the file is read from
                    // PickImageDialog.imageFile below.
                    break;

                default:
                    // Unknown request codes skip both the rotation and the relaunch.
                    return;
            }

            try {
                Log.w("IN", "DATA");
                // Every handled code ends here, with the photo it brought: the camera's file for
                // 6, the picked or edited file for 5 and 1.
                outputFile = reqCode == 6 ? PickImageDialog.imageFile
                        : reqCode == 5 ? pickedFile : outputFile;
                // Degrees to rotate, taken from the EXIF orientation tag. A missing tag, a
                // mirrored orientation or an unreadable file leave it at 0.
                int rotate = 0;
                try {
                    ExifInterface exif = new ExifInterface(
                            outputFile.getAbsolutePath());
                    int orientation = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap b = null;
                try {
                    b = MainActivity.decodeBitmap(outputFile
                            .getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                MainActivity.saveBitmap(b, this);
                outputFile = FileHelper.getFile(this, Uri.fromFile(outputFile));
                Log.w("IN", "DATA" + outputFile.getAbsolutePath());
                app.setImagePath(outputFile.getAbsolutePath());
                // RotateTarget applies the rotation, stores the bitmap on app and relaunches; this
                // activity finishes only once the load completes.
                ImageLoader.with(this)
                        .load(outputFile)
                        .asBitmap()
                        .into(new RotateTarget(512, 512, rotate, intent));
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Stores the loaded bitmap and shows it in the draggable view without leaving the activity.
     */
    class InPlaceTarget extends SizedTarget<Bitmap> {
        InPlaceTarget(int width, int height) {
            super(width, height);
        }

        @Override
        public void onResourceReady(Bitmap resource, LoadAnimation animation) {
            Log.e("size", "in glide");
            app.setBitmap(resource);
            movImageView.setImageBitmap(resource);
        }
    }

    /**
     * Stores the loaded bitmap, then starts intent and finishes this activity, with no rotation
     * applied.
     */
    class IntentTarget extends SizedTarget<Bitmap> {

        final Intent intent;

        IntentTarget(int width, int height, Intent intent) {
            super(width, height);
            this.intent = intent;
        }

        @Override
        public void onResourceReady(Bitmap resource, LoadAnimation animation) {
            app.setBitmap(resource);
            startActivity(intent);
            finish();
        }
    }

    class RotateTarget extends SizedTarget<Bitmap> {

        final Intent intent;
        final int rotate;

        RotateTarget(int width, int height, int rotate, Intent intent) {
            super(width, height);
            this.intent = intent;
            this.rotate = rotate;
        }

        @Override
        public void onResourceReady(Bitmap resource, LoadAnimation animation) {
            // createBitmap with a rotation matrix sizes the output to the rotated bounds, so 90 or
            // 270 degrees swaps the sides: a 512x384 load comes back as 384x512. The filter flag
            // is true for smooth resampling.
            Matrix mat = new Matrix();
            mat.postRotate(rotate);
            app.setBitmap(Bitmap.createBitmap(resource, 0, 0,
                    resource.getWidth(), resource.getHeight(), mat, true));

            startActivity(intent);
            finish();
        }
    }

    /**
     * The mask resource is decoded into decodedMask. The frame drawable only sets the background
     * of frameView.
     */
    public void loadFrame(int mask, final int frame) {
        frameView.setBackgroundResource(frame);
        try {
            // On the first call these fields are still null; the resulting NullPointerException is
            // caught and logged, so each recycle step stands on its own.
            resultBitmap.recycle();
            resultBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            decodedMask.recycle();
            decodedMask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            maskedPhoto.recycle();
            maskedPhoto = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The mask's size decides the output size: resultBitmap and the scaled photo are both made
        // to its width and height.
        decodedMask = BitmapFactory.decodeResource(getResources(), mask);

        resultBitmap = Bitmap.createBitmap(decodedMask.getWidth(),
                decodedMask.getHeight(), Bitmap.Config.ARGB_8888);

        // scaleBitmap covers and never crops, so a photo larger than the mask in one direction is
        // clipped at the right or bottom edge of resultBitmap, because drawing starts at 0,0.
        maskedPhoto = BitmapRounder.round(
                scaleBitmap(app.getBitmap(), decodedMask.getWidth(),
                        decodedMask.getHeight()), cornerRadius);

        Canvas canvas = new Canvas(resultBitmap);

        // Cut the mask's opaque area out of the scaled photo
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT multiplies the photo's alpha by one minus the mask's alpha: fully opaque mask
        // pixels clear it, and fully transparent ones leave it intact.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // The photo is drawn first, with no paint, so that it becomes the destination the mask
        // pass acts on.
        canvas.drawBitmap(maskedPhoto, 0, 0, null);
        canvas.drawBitmap(decodedMask, 0, 0, paint);
        paint.setXfermode(null);

        framePreview.setImageBitmap(resultBitmap);
        // FIT_XY stretches the mask-sized result to the view's bounds regardless of aspect ratio.
        framePreview.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    class ChangeFrameListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reopens the frame grid; picking an item or pressing the add button hides it again.
            frameGrid.setVisibility(View.VISIBLE);
        }
    }

    public void share(View v) {
        // Shares the same file that saveCapture writes, as a file URI from Uri.fromFile.
        File imagePath = saveCapture();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // Get access to the URI for the bitmap
        Uri bmpUri = Uri.fromFile(imagePath);
        shareIntent.setType("image/*");
        // Add the URI to the Intent.
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        startActivity(Intent.createChooser(shareIntent, "Share image using"));
    }

    private File saveCapture() {
        // The layout must already be measured, because createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(captureLayout.getWidth(),
                captureLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bgCanvas = new Canvas(bitmap);
        captureLayout.draw(bgCanvas);

        // calendar is fixed in onCreate, so every capture in one activity instance gets the same
        // name and overwrites the previous one, for example share followed by done.
        imageFileName = "image" + calendar.getTimeInMillis() + ".png";
        File imagePath = new File(app.getSaveDirectory(), imageFileName);
        OutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            try {
                // The quality value of 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            // A failed write is only logged; the path is returned whether or not the file exists.
            e.printStackTrace();
        }
        return imagePath;
    }


}
