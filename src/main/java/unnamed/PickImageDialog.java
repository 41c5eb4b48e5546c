/*
 * Dialog with gallery, camera and cancel buttons. The gallery and camera buttons start an activity
 * for result on the owning activity, and the owner's onActivityResult handles requests 5 and 6.
 * Every button press dismisses the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.melbemex.birthdaypipframes.R;

import java.io.File;

/**
 * Lets the user take the photo from the gallery (request 5) or the camera (request 6).
 */
public class PickImageDialog extends Dialog implements View.OnClickListener {
    /**
     * Where the camera writes its photo; read back when request 6 returns.
     */
    public static File imageFile;
    /**
     * The activity that receives the result, so the request codes must match what its
     * onActivityResult checks.
     */
    private final Activity activity;

    public PickImageDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_image);
        findViewById(R.id.pickGallery).setOnClickListener(this);
        findViewById(R.id.pickCamera).setOnClickListener(this);
        findViewById(R.id.pickCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pickGallery) {
            // The gallery returns the chosen image's Uri in the result data, which request 5
            // reads.
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 5);
        } else if (v.getId() == R.id.pickCamera) {
            // The save directory must exist before the camera writes into it.
            FileHelper.prepare(activity);
            // A new timestamped file is named on each camera tap. It is kept in the static field
            // because the result for request 6 carries no data.
            imageFile = new File(FileHelper.saveDirectory(activity),
                    "camera" + System.currentTimeMillis() + ".jpg");
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile)), 6);
        }
        // The dialog closes for all three buttons, so cancel needs no code of its own.
        dismiss();
    }
}
