package dk.oblarel.dnature2.util;

import android.graphics.Typeface;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.CustomTypefaces;

/**
 * The app's fonts under assets/fonts, loaded and cached through {@link CustomTypefaces}, each by a string
 * resource that holds its file name.
 */
public enum Font {
    LATO_REGULAR(R.string.font_description),
    LATO_BOLD(R.string.actionbar_font),
    BITTER_REGULAR(R.string.font_title);

    private final int mFileNameResId;

    Font(int fileNameResId) {
        mFileNameResId = fileNameResId;
    }

    public Typeface getTypeface() {
        return CustomTypefaces.getTypeface(mFileNameResId);
    }
}
