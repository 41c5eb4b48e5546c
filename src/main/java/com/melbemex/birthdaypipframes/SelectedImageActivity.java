/*
 * Shows the user's photo cut into a chosen birthday frame, lets them switch frames from a
 * thumbnail strip, edit the photo in the Aviary editor, and export the framed result. onCreate
 * wires the views and composes frame 0. A thumbnail click passes the same index into the mask and
 * frame arrays to applyFrame. applyFrame scales the shared photo held by Global to the mask's
 * size, rounds it, erases it under the mask and displays it. save starts the editor with request
 * code 1, and onActivityResult puts the edited image back into Global. done and share render the
 * on-screen capture layout to a PNG through saveImageToFile.
 */
package com.melbemex.birthdaypipframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.BitmapRounder;
import unnamed.DragTouchListener;
import unnamed.ImageLoader;

public class SelectedImageActivity extends Activity {
	Gallery gallery;
	ImageAdapter adapter;
	ImageView framePreview;
	ImageView movImageView;
	ImageView frameView;
	Bitmap composedBitmap;
	Bitmap decodedMask;
	Bitmap maskedPhoto;
	RelativeLayout captureLayout;
	RelativeLayout mainLayout;
	ImageView aviaryButton;
	AdView adView;
	File tempFile;

	Global appGlobal;
	/**
	 * Each of the three id arrays has 26 entries, so a gallery position from 0 to 25 picks a
	 * thumbnail, a frame overlay and its mask at the same index.
	 */
	Integer[] thumbnailIds = { R.drawable.i1, R.drawable.i2, R.drawable.i3,
			R.drawable.i4, R.drawable.i5, R.drawable.i6, R.drawable.i7,
			R.drawable.i8, R.drawable.i10, R.drawable.i11, R.drawable.i12,
			R.drawable.i13, R.drawable.i14, R.drawable.i15, R.drawable.i16,
			R.drawable.i17, R.drawable.i18, R.drawable.i19, R.drawable.i20,
			R.drawable.i21, R.drawable.i22, R.drawable.i23, R.drawable.i24,
			R.drawable.i25, R.drawable.i26, R.drawable.i27 };

	Integer[] frameBackgroundIds = { R.drawable.frame0, R.drawable.frame1, R.drawable.frame2,
			R.drawable.frame3, R.drawable.frame4, R.drawable.frame5,
			R.drawable.frame6, R.drawable.frame7, R.drawable.frame8,
			R.drawable.frame9, R.drawable.frame10, R.drawable.frame11,
			R.drawable.frame12, R.drawable.frame13, R.drawable.frame14,
			R.drawable.frame15, R.drawable.frame16, R.drawable.frame17,
			R.drawable.frame18, R.drawable.frame19, R.drawable.frame20,
			R.drawable.frame21, R.drawable.frame22, R.drawable.frame23,
			R.drawable.frame24, R.drawable.frame25 };

	Integer[] maskIds = { R.drawable.frame0m, R.drawable.frame1m, R.drawable.frame2m,
			R.drawable.frame3m, R.drawable.frame4m, R.drawable.frame5m,
			R.drawable.frame6m, R.drawable.frame7m, R.drawable.frame8m,
			R.drawable.frame9m, R.drawable.frame10m, R.drawable.frame11m,
			R.drawable.frame12m, R.drawable.frame13m, R.drawable.frame14m,
			R.drawable.frame15m, R.drawable.frame16m, R.drawable.frame17m,
			R.drawable.frame18m, R.drawable.frame19m, R.drawable.frame20m,
			R.drawable.frame21m, R.drawable.frame22m, R.drawable.frame23m,
			R.drawable.frame24m, R.drawable.frame25m, };

	/**
	 * Scrolling the strip sets this through ItemSelectedListener, and a click sets it through
	 * ItemClickListener.
	 */
	int selectedPosition = 0;
	/**
	 * Passed to BitmapRounder.round each time applyFrame builds a photo.
	 */
	int cornerRadius = 25;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_image);
		adView = (AdView)findViewById(R.id.ads);  
		 // A failure while building or loading the ad is swallowed, so the rest of the screen
		 // still sets up.
		 try{
			 	AdRequest adRequest = new AdRequest.Builder().build();

		        // Initiate a generic request to load it with an ad
			 	adView.loadAd(adRequest);    
		 }catch(Exception e){
			 
		 }

		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		gallery = (Gallery) findViewById(R.id.gallery);
		captureLayout = (RelativeLayout) findViewById(R.id.rl);
		aviaryButton = (ImageView) findViewById(R.id.aviary);
		adapter = new ImageAdapter(this);
		gallery.setAdapter(adapter);
		framePreview = (ImageView) findViewById(R.id.imageview_id);
		movImageView = (ImageView) findViewById(R.id.iv_mov);
		frameView = (ImageView) findViewById(R.id.mFrameIv);
		appGlobal = ((Global) getApplication());
		// The draggable image shows the shared photo directly, while framePreview shows the masked
		// copy that applyFrame builds from the same bitmap.
		movImageView.setImageBitmap(appGlobal.getBitmap());
		applyFrame(maskIds[0], frameBackgroundIds[0]);

		// touch to position
		movImageView.setOnTouchListener(new DragTouchListener());

		gallery.setOnItemSelectedListener(new ItemSelectedListener());
		gallery.setOnItemClickListener(new ItemClickListener());

	}

	/**
	 * Rebuilds the preview from the global photo for one frame. Both ids must come from the same
	 * index of maskIds and frameBackgroundIds.
	 */
	public void applyFrame(int maskId, int backgroundId) {
		frameView.setBackgroundResource(backgroundId);
		// On the first call there is no earlier composed bitmap yet, and the catch lets the method
		// carry on; later calls free the bitmap that the preview showed before.
		try {
			composedBitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		decodedMask = BitmapFactory.decodeResource(getResources(), maskId);
		// The mask's size sets the size of the output, so every frame is composed at its mask
		// resource's resolution and then stretched by FIT_XY.
		composedBitmap = Bitmap.createBitmap(decodedMask.getWidth(),
				decodedMask.getHeight(), Bitmap.Config.ARGB_8888);

		maskedPhoto = scaleBitmap(appGlobal.getBitmap(), decodedMask.getWidth(),
				decodedMask.getHeight());
		maskedPhoto = BitmapRounder.round(maskedPhoto, cornerRadius);
		Canvas can = new Canvas(composedBitmap);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// The photo is drawn first as the destination; DST_OUT then keeps it only where the mask
		// is transparent, scaling its alpha by one minus the mask's alpha.
		can.drawBitmap(maskedPhoto, 0f, 0f, null);
		can.drawBitmap(decodedMask, 0f, 0f, paint);
		paint.setXfermode(null);

		framePreview.setImageBitmap(composedBitmap);
		framePreview.setScaleType(ImageView.ScaleType.FIT_XY);
		// The mask and the scaled photo are needed only during composition, so both are freed here
		// and only composedBitmap stays alive until the next call.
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

	}

	@Override
	public void onBackPressed() {
		// Starts the picker again and finishes this activity, so Back does not return to the
		// screen underneath.
		Intent imagePicker = new Intent(this, MainActivity.class);
		startActivity(imagePicker);
		finish();
	}

	public class ImageAdapter extends BaseAdapter {
		private ViewHolder holder;
		private Activity context;
		private ImageView imageView;
		int selectedBackground;

		public ImageAdapter(Activity c) {

			context = c;
		}

		@Override
		public int getCount() {
			return thumbnailIds.length;
		}

		@Override
		public Object getItem(int position) {
			// Items carry no data or ids; the listeners use the position directly as an index into
			// the id arrays.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New cells get a ViewHolder stored as the tag, and recycled cells read it back, so
			// each cell's ImageView is found without a lookup.
			if (convertView == null) {
				holder = new ViewHolder();
				imageView = new ImageView(context);
				imageView.setPadding(3, 3, 3, 3);
				convertView = imageView;
				holder.image = imageView;
				convertView.setTag(holder);
			} else {
				// get holder back
				holder = (ViewHolder) convertView.getTag();
			}

			ImageLoader.with(context).load(thumbnailIds[position])
					.into(holder.image);

			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			// Size and scale type are set on every bind, so recycled cells are 200 by 200 as well.
			holder.image.setLayoutParams(new Gallery.LayoutParams(200, 200));
			holder.image.setBackgroundResource(selectedBackground);
			return imageView;
		}

		class ViewHolder {
			ImageView image;

			private ViewHolder() {
			}
		}

	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Only a click recomposes the preview; selecting by scrolling just records the
			// position.
			applyFrame(maskIds[position], frameBackgroundIds[position]);
			selectedPosition = position;
		}

	}

	public void back(View v) {
		onBackPressed();
	}

	public void save(View v) {
		final Uri selectedImageUri = Uri.parse(appGlobal.getImageUri());
		// Any earlier temp.png is deleted so that the editor writes a fresh file at this path.
		tempFile = new File(appGlobal.getSaveDirectory() + "/temp.png");
		if (tempFile.exists()) {
			tempFile.delete();
		}
		Intent newIntent = new AviaryIntent.Builder(this)
				.setData(selectedImageUri)
				.withOutput(Uri.parse("file://" + tempFile.getAbsolutePath()))
				.withOutputSize(MegaPixels.Mp5).withOutputQuality(90).build();
		// Request code 1 is the case that onActivityResult handles.
		startActivityForResult(newIntent, 1);

	}

	public void done(View v) {
		// The path is parsed without a scheme and passed on as a string extra under "imageUri".
		Uri framedImageUri = Uri.parse(saveImageToFile().getAbsolutePath());
		Intent intent = new Intent(this, FinalImage.class);
		intent.putExtra("imageUri", framedImageUri.toString());
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the editor started in save.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 1:
				Uri newImageUri = data.getData();
				// The view renders the edited image, and its drawing cache is then copied into a
				// bitmap that becomes the shared photo. The frame preview keeps the old photo
				// until the next thumbnail click calls applyFrame.
				movImageView.setImageURI(newImageUri);
				movImageView.setDrawingCacheEnabled(true);
				movImageView.buildDrawingCache(true);

				movImageView.setImageURI(newImageUri);

				appGlobal.setBitmap(Bitmap
						.createBitmap(movImageView.getDrawingCache()));
				break;
			default:
				break;
			}
	}

	public void share(View v) {
		File framedImageFile = saveImageToFile();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// A file URI with the wildcard image type lets the chooser list any app that accepts an
		// image stream.
		Uri sharedImageUri = Uri.fromFile(framedImageFile);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, sharedImageUri);
		startActivity(Intent.createChooser(shareIntent, "Share image using"));

	}

	private File saveImageToFile() {

		// Renders captureLayout at its current on-screen size, so the output holds exactly what
		// the user sees, including the dragged photo's position.
		Bitmap bitmap = Bitmap.createBitmap(captureLayout.getWidth(),
				captureLayout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		captureLayout.draw(canvas);

		// Write errors are only printed, and the File is returned either way.
		File imageFile = new File(appGlobal.getSaveDirectory(), appGlobal.getFileName());
		try {
			FileOutputStream out = new FileOutputStream(imageFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return imageFile;
	}

	class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Only records the position, so the preview stays on the last clicked frame.
			selectedPosition = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	public Bitmap scaleBitmap(Bitmap source, int targetWidth, int targetHeight) {
		float scaleVal;
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		// The scale comes from the shorter source side. Example: a 400x600 photo with a 500x700
		// target gives 700/400 = 1.75, so 700x1050, and drawing at 0,0 crops whatever lies past
		// the composed bitmap. The scale is raised where needed so the photo covers the target.
		if (sourceWidth < sourceHeight)
			scaleVal = ((float) targetHeight) / sourceWidth;
		else
			scaleVal = ((float) targetWidth) / sourceHeight;
		// The second max raises the scale when the first guess leaves a side short. Example: an
		// 800x400 source with a 500x1000 target first gets 500/400 = 1.25, which gives 1000x500;
		// the max of 500/800 = 0.625 and 1000/400 = 2.5 lifts it to 2.5, which gives 2000x1000.
		scaleVal = Math.max(scaleVal, Math.max(((float) targetWidth) / sourceWidth,
				((float) targetHeight) / sourceHeight));
		Matrix matrix = new Matrix();
		matrix.postScale(scaleVal, scaleVal);
		// Scales the whole source around the origin, so applyFrame's draw at 0,0 keeps the
		// top-left part and crops the rest.
		return Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight,
				matrix, false);
	}
	
	
}
