package dk.oblarel.dnature2.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Touch handling for TextViews filled with Html.fromHtml: a tap on a link opens its URL.
 */
public class HTMLHelper {

    /**
     * Finds the URLSpan under the touch in a TextView. On ACTION_UP over a link the link's URL is
     * opened with ACTION_VIEW from the given activity. Returns whether the event was consumed:
     * true for the down and up events over a link, false anywhere else.
     */
    public static boolean onHtmlTouch(Activity activity, View view, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }

        TextView textView = (TextView) view;
        Layout layout = textView.getLayout();

        // Touch point in text coordinates.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();

        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);

        URLSpan[] links = ((Spanned) textView.getText()).getSpans(offset, offset, URLSpan.class);
        if (links.length == 0) {
            return false;
        }

        if (action == MotionEvent.ACTION_UP) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[0].getURL())));
        }
        return true;
    }
}
