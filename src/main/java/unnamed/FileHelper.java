package unnamed;

import android.content.Context;
import android.net.Uri;

import com.melbemex.birthdaypipframes.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    static File saveDirectory(Context context) {
        return ((Global) context.getApplicationContext()).getSaveDirectory();
    }

    /**
     * Makes the app's save directory exist.
     */
    public static void prepare(Context context) {
        saveDirectory(context).mkdirs();
    }

    /**
     * The file behind a file:// Uri; any other Uri (the gallery's content://) is copied into a
     * file in the save directory. A failed copy is only printed, and the file is still returned.
     */
    public static File getFile(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return new File(uri.getPath());
        prepare(context);
        File file = new File(saveDirectory(context), "picked" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
