// Stand-in for the outside photo editor's intent builder. The editor is another program and is
// not written here: build() only makes the Intent that would start it.
package com.aviary.android.feather.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;

public class AviaryIntent {

    public static final String EXTRA_OUTPUT_SIZE = "output-size";
    public static final String EXTRA_OUTPUT_QUALITY = "output-quality";

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_EDIT);

        public Builder(Context context) {
        }

        public Builder setData(Uri input) {
            intent.setDataAndType(input, "image/*");
            return this;
        }

        public Builder withOutput(Uri output) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            return this;
        }

        public Builder withOutputSize(MegaPixels size) {
            intent.putExtra(EXTRA_OUTPUT_SIZE, size.name());
            return this;
        }

        public Builder withOutputQuality(int quality) {
            intent.putExtra(EXTRA_OUTPUT_QUALITY, quality);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
