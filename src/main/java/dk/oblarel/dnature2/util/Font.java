package dk.oblarel.dnature2.util;

import android.graphics.Typeface;

import dk.oblarel.dnature2.general.CustomTypefaces;

/**
 * The app's fonts under assets/fonts, loaded and cached through {@link CustomTypefaces}.
 */
public enum Font {
    LATO_REGULAR("Lato-Regular.ttf"),
    LATO_BOLD("Lato-Bold.ttf"),
    BITTER_REGULAR("Bitter-Regular.ttf");

    private final String mFileName;

    Font(String fileName) {
        mFileName = fileName;
    }

    public Typeface getTypeface() {
        return CustomTypefaces.getTypeface(mFileName);
    }
}
