/*
 * Loads typefaces from font files under the assets folder "fonts/" and applies them either to a
 * TextView or to a SpannableString. Each font file name is resolved through a shared LruCache, so
 * every font is read from assets only once while it stays cached. The int overloads take string
 * resource ids whose text is the font file name. The span overloads wrap the whole text in a span
 * that sets the typeface both when the text is measured and when it is drawn. All resource lookups
 * go through the application singleton, so these methods only work after the application's
 * onCreate has run.
 */
package dk.oblarel.dnature2.general;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;
import android.widget.TextView;

public class CustomTypefaces {
    /**
     * LruCache does not override sizeOf here, so the limit of 12 counts entries: a thirteenth font
     * evicts the least recently used one.
     */
    private static final LruCache<String, Typeface> sTypefaceCache =
            new LruCache<>(12);

    /**
     * Both arguments are string resource ids: one for the text and one for the font file name.
     */
    public static SpannableString setTextTypeface(int input, int type){
        return setTextTypeface(
                DNature2Application.getInstance().getString(input),
                DNature2Application.getInstance().getString(type)
        );
    }

    public static SpannableString setTextTypeface(CharSequence input, int type){
        return setTextTypeface(
                input, DNature2Application.getInstance().getString(type)
        );
    }

    public static SpannableString setTextTypeface(CharSequence input, String type){
        // Any failure, such as the font asset not being found when the span loads it, is caught
        // here and the call returns an empty SpannableString instead of crashing.
        try {
            SpannableString s = new SpannableString(input);
            // The span covers the whole text from 0 to its length; EXCLUSIVE_EXCLUSIVE means text
            // later inserted at either edge does not take this typeface.
            s.setSpan(new TypefaceSpan(type), 0, s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return s;
        } catch(Exception e) {
            return new SpannableString("");
        }

    }

    public static void setTypeFace(TextView textView, String type){
        textView.setTypeface(getTypeface(type));
    }

    public static void setTypeFace(TextView textView, int type){
        textView.setTypeface(getTypeface(type));
    }

    public static Typeface getTypeface(int type){
        return getTypeface(DNature2Application.getInstance().getString(type));
    }

    private static Typeface getTypeface(String type){
        Typeface tf = sTypefaceCache.get(type);
        // On a cache miss the font is read from assets; for example, a type of "Regular.ttf" reads
        // "fonts/Regular.ttf" and caches the result under "Regular.ttf".
        if (tf == null) {
            tf = Typeface.createFromAsset(
                    DNature2Application.getInstance().getApplicationContext().getAssets(),
                    String.format("fonts/%s",type)
                    );

            sTypefaceCache.put(type, tf);
        }
        return tf;
    }

        private static class TypefaceSpan extends MetricAffectingSpan {

            /**
             * Resolved once when the span is created, through the same cache, so measuring and
             * drawing reuse one Typeface.
             */
            private Typeface mTypeface;

            public TypefaceSpan(String typefaceName) {
                mTypeface = getTypeface(typefaceName);
            }


            @Override
            public void updateMeasureState(TextPaint p) {
                // Measuring must use the same typeface as drawing, or line widths computed for
                // layout would not match the drawn glyphs.
                p.setTypeface(mTypeface);

                // The subpixel flag is ORed in so that flags already set on the paint are kept.
                p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setTypeface(mTypeface);

                tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
    }
