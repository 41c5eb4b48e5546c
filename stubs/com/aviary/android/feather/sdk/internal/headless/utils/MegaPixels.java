// Stand-in for the outside photo editor's output sizes.
package com.aviary.android.feather.sdk.internal.headless.utils;

public enum MegaPixels {
    Mp5
}
