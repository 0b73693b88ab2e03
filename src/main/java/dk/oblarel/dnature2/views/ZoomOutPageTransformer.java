package dk.oblarel.dnature2.views;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page animation for the gallery: pages leaving or entering the screen shrink and fade towards the
 * sides, the centred page is shown at full size.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen.
            page.setAlpha(0f);
            return;
        }

        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        // 1 for the centred page, MIN_SCALE for a page one full width away.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float verticalMargin = pageHeight * (1 - scale) / 2;
        float horizontalMargin = pageWidth * (1 - scale) / 2;

        // Keep the shrunken page next to its neighbour instead of leaving a gap.
        if (position < 0) {
            page.setTranslationX(horizontalMargin - verticalMargin / 2);
        } else {
            page.setTranslationX(-horizontalMargin + verticalMargin / 2);
        }

        page.setScaleX(scale);
        page.setScaleY(scale);

        // Alpha falls linearly with the scale, from 1 down to MIN_ALPHA.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
