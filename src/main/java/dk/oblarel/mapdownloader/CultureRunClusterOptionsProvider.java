package dk.oblarel.mapdownloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.HashMap;
import java.util.List;

/**
 * Cluster look for the map: the number of markers in the cluster drawn over the cluster icon
 * image. The icon is the image file at the given path; without a readable file a plain filled
 * circle is used instead. One icon is built per marker count and reused.
 */
public class CultureRunClusterOptionsProvider implements ClusterOptionsProvider {

    private static final int ICON_SIZE_DP = 40;
    private static final int TEXT_SIZE_DP = 14;
    private static final int DEFAULT_CIRCLE_COLOR = Color.rgb(0x2E, 0x7D, 0x32);

    private final Resources mResources;
    private final Bitmap mClusterIcon;
    private final HashMap<Integer, BitmapDescriptor> mIcons = new HashMap<>();

    /**
     * @param resources       used for the screen density
     * @param clusterIconPath file path of the cluster icon image, or null for the plain circle
     */
    public CultureRunClusterOptionsProvider(Resources resources, String clusterIconPath) {
        mResources = resources;
        mClusterIcon = clusterIconPath != null ? BitmapFactory.decodeFile(clusterIconPath) : null;
    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> markers) {
        int count = markers.size();

        BitmapDescriptor icon = mIcons.get(count);
        if (icon == null) {
            icon = BitmapDescriptorFactory.fromBitmap(createIcon(count));
            mIcons.put(count, icon);
        }

        return new ClusterOptions().icon(icon).anchor(0.5f, 0.5f);
    }

    private Bitmap createIcon(int count) {
        float density = mResources.getDisplayMetrics().density;
        int size = (int) (ICON_SIZE_DP * density + 0.5f);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (mClusterIcon != null) {
            Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(mClusterIcon, null, new Rect(0, 0, size, size), bitmapPaint);
        } else {
            Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(DEFAULT_CIRCLE_COLOR);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, circlePaint);
        }

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TEXT_SIZE_DP * density);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // A dark shadow keeps the count readable on light icon images.
        textPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);

        String text = String.valueOf(count);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, size / 2f, size / 2f + textBounds.height() / 2f, textPaint);

        return bitmap;
    }
}
