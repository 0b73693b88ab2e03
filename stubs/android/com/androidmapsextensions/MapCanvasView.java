// Part of the stand-in for android-maps-extensions / Google Maps (no counterpart in the library):
// the plain view that draws the stand-in map inside the map fragments.
package com.androidmapsextensions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a {@link GoogleMap} plainly in Web-Mercator around the camera: a pale background by map
 * type, tile overlays, polygons and polylines by z-index, then the shown markers (their icon, or
 * a solid dot), the my-location dot and the open info window. A tap opens a marker or the info
 * window, a tap elsewhere closes the info window, a long press is a map long click; there are no
 * other gestures.
 */
final class MapCanvasView extends View {

    private static final int COLOR_NONE = 0xFFF2F2F2;
    private static final int COLOR_NORMAL = 0xFFF1EEE4;
    private static final int COLOR_SATELLITE = 0xFFDDE6D6;
    private static final int COLOR_TERRAIN = 0xFFE9EEDB;
    private static final int COLOR_MARKER = 0xFFD32F2F;
    private static final int COLOR_CLUSTER = 0xFFEF6C00;
    private static final int COLOR_MY_LOCATION = 0xFF1E88E5;

    private final GoogleMap map;
    private final float density;
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final Runnable invalidator = this::postInvalidate;

    private FrameLayout infoFrame;
    private LinearLayout defaultContents;
    private TextView defaultTitle;
    private TextView defaultSnippet;

    private float downX;
    private float downY;
    private long downTime;
    private boolean pressed;

    /** Camera of the current layout pass: world size in pixels and the camera centre in it. */
    private double world;
    private double centerX;
    private double centerY;

    MapCanvasView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(12 * density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onViewSizeChanged(w, h);
    }

    private void updateCamera() {
        CameraPosition camera = map.getCameraPosition();
        world = Mercator.worldSize(camera.zoom, density);
        centerX = Mercator.x(camera.target.longitude) * world;
        centerY = Mercator.y(camera.target.latitude) * world;
    }

    private float screenX(LatLng point) {
        return (float) (Mercator.x(point.longitude) * world - centerX + getWidth() / 2.0);
    }

    private float screenY(LatLng point) {
        return (float) (Mercator.y(point.latitude) * world - centerY + getHeight() / 2.0);
    }

    private LatLng toLatLng(float x, float y) {
        double worldX = (centerX + x - getWidth() / 2.0) / world;
        double worldY = (centerY + y - getHeight() / 2.0) / world;
        return Mercator.toLatLng(worldX, Math.max(0.0, Math.min(1.0, worldY)));
    }

    // ---- drawing ------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateCamera();
        canvas.drawColor(backgroundColor(map.getMapType()));

        for (MapShape shape : map.getShapesInDrawOrder()) {
            if (!shape.isVisible()) {
                continue;
            }
            if (shape instanceof TileOverlay) {
                drawTiles(canvas, (TileOverlay) shape);
            } else if (shape instanceof Polygon) {
                drawPolygon(canvas, (Polygon) shape);
            } else if (shape instanceof Polyline) {
                drawPolyline(canvas, (Polyline) shape);
            }
        }

        List<Marker> shown = map.getDisplayedMarkers();
        List<RectF> rects = markerRects(shown);
        for (int i = 0; i < shown.size(); i++) {
            drawMarker(canvas, shown.get(i), rects.get(i));
        }

        Location myLocation = map.getMyLocation();
        if (myLocation != null) {
            LatLng point = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            float x = screenX(point);
            float y = screenY(point);
            shapePaint.setStyle(Paint.Style.FILL);
            shapePaint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, 9 * density, shapePaint);
            shapePaint.setColor(COLOR_MY_LOCATION);
            canvas.drawCircle(x, y, 7 * density, shapePaint);
        }

        View window = layoutInfoWindow(shown, rects, rect);
        if (window != null) {
            canvas.save();
            canvas.translate(rect.left, rect.top);
            // This stub draws the info window view itself on every frame. Google Maps renders the
            // view once into an image, so later changes to it show only after the window is shown
            // again.
            window.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * In this stub a map type only picks a flat background colour, and hybrid looks the same as
     * satellite. The Google Maps view draws road, satellite or terrain imagery for these types.
     */
    private static int backgroundColor(int mapType) {
        switch (mapType) {
            case GoogleMap.MAP_TYPE_NONE:
                return COLOR_NONE;
            case GoogleMap.MAP_TYPE_SATELLITE:
            case GoogleMap.MAP_TYPE_HYBRID:
                return COLOR_SATELLITE;
            case GoogleMap.MAP_TYPE_TERRAIN:
                return COLOR_TERRAIN;
            default:
                return COLOR_NORMAL;
        }
    }

    /** Draws the overlay's tiles of the whole zoom level at or below the camera zoom. */
    private void drawTiles(Canvas canvas, TileOverlay overlay) {
        int tileZoom = (int) Math.floor(map.getCameraPosition().zoom);
        int count = 1 << tileZoom;
        double tileSize = world / count;
        double left = centerX - getWidth() / 2.0;
        double top = centerY - getHeight() / 2.0;
        int firstX = (int) Math.floor(left / tileSize);
        int lastX = (int) Math.floor((left + getWidth()) / tileSize);
        int firstY = Math.max(0, (int) Math.floor(top / tileSize));
        int lastY = Math.min(count - 1, (int) Math.floor((top + getHeight()) / tileSize));
        for (int y = firstY; y <= lastY; y++) {
            for (int x = firstX; x <= lastX; x++) {
                int tileX = ((x % count) + count) % count;
                Bitmap tile = overlay.getTileBitmap(tileX, y, tileZoom, invalidator);
                if (tile != null) {
                    rect.set((float) (x * tileSize - left), (float) (y * tileSize - top),
                            (float) ((x + 1) * tileSize - left), (float) ((y + 1) * tileSize - top));
                    bitmapPaint.setAlpha(255);
                    canvas.drawBitmap(tile, null, rect, bitmapPaint);
                }
            }
        }
    }

    private void tracePath(List<LatLng> points, boolean close) {
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            LatLng point = points.get(i);
            if (i == 0) {
                path.moveTo(screenX(point), screenY(point));
            } else {
                path.lineTo(screenX(point), screenY(point));
            }
        }
        if (close) {
            path.close();
        }
    }

    private void drawPolygon(Canvas canvas, Polygon polygon) {
        List<LatLng> points = polygon.getPoints();
        if (points.isEmpty()) {
            return;
        }
        tracePath(points, true);
        if (Color.alpha(polygon.getFillColor()) != 0) {
            shapePaint.setStyle(Paint.Style.FILL);
            shapePaint.setColor(polygon.getFillColor());
            canvas.drawPath(path, shapePaint);
        }
        if (polygon.getStrokeWidth() > 0) {
            shapePaint.setStyle(Paint.Style.STROKE);
            shapePaint.setStrokeJoin(Paint.Join.ROUND);
            shapePaint.setColor(polygon.getStrokeColor());
            shapePaint.setStrokeWidth(polygon.getStrokeWidth());
            canvas.drawPath(path, shapePaint);
        }
    }

    private void drawPolyline(Canvas canvas, Polyline polyline) {
        List<LatLng> points = polyline.getPoints();
        if (points.size() < 2) {
            return;
        }
        tracePath(points, false);
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setStrokeCap(Paint.Cap.ROUND);
        shapePaint.setStrokeJoin(Paint.Join.ROUND);
        shapePaint.setColor(polyline.getColor());
        shapePaint.setStrokeWidth(polyline.getWidth());
        canvas.drawPath(path, shapePaint);
    }

    private Bitmap iconOf(Marker marker) {
        BitmapDescriptor icon = marker.getIcon();
        return icon != null ? icon.getBitmap(getContext()) : null;
    }

    private float dotSize(Marker marker) {
        return (marker.isCluster() ? 28 : 16) * density;
    }

    /** Where each shown marker's icon (or dot) lies on screen, placed by its anchor. */
    private List<RectF> markerRects(List<Marker> shown) {
        List<RectF> rects = new ArrayList<>(shown.size());
        for (Marker marker : shown) {
            Bitmap icon = iconOf(marker);
            float width = icon != null ? icon.getWidth() : dotSize(marker);
            float height = icon != null ? icon.getHeight() : dotSize(marker);
            float left = screenX(marker.getPosition()) - marker.getAnchorU() * width;
            float top = screenY(marker.getPosition()) - marker.getAnchorV() * height;
            rects.add(new RectF(left, top, left + width, top + height));
        }
        return rects;
    }

    private void drawMarker(Canvas canvas, Marker marker, RectF bounds) {
        int alpha = Math.round(Math.max(0f, Math.min(1f, marker.getAlpha())) * 255);
        Bitmap icon = iconOf(marker);
        if (icon != null) {
            bitmapPaint.setAlpha(alpha);
            canvas.drawBitmap(icon, null, bounds, bitmapPaint);
            return;
        }
        float radius = bounds.width() / 2f;
        shapePaint.setStyle(Paint.Style.FILL);
        shapePaint.setColor(Color.WHITE);
        shapePaint.setAlpha(alpha);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, shapePaint);
        shapePaint.setColor(marker.isCluster() ? COLOR_CLUSTER : COLOR_MARKER);
        shapePaint.setAlpha(alpha);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius - 2 * density, shapePaint);
        if (marker.isCluster()) {
            textPaint.setAlpha(alpha);
            float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(String.valueOf(marker.getMarkers().size()), bounds.centerX(), baseline, textPaint);
        }
    }

    // ---- info window --------------------------------------------------------------------

    /**
     * Measures the open info window above its marker and returns it with its screen rectangle in
     * {@code out}; null when no shown marker has an info window to show.
     */
    private View layoutInfoWindow(List<Marker> shown, List<RectF> rects, RectF out) {
        Marker marker = map.getMarkerShowingInfoWindow();
        int index = marker != null ? shown.indexOf(marker) : -1;
        if (index < 0) {
            return null;
        }
        View window = infoWindowFor(marker);
        if (window == null) {
            return null;
        }
        window.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getWidth()), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(Math.max(0, getHeight()), MeasureSpec.AT_MOST));
        int width = window.getMeasuredWidth();
        int height = window.getMeasuredHeight();
        window.layout(0, 0, width, height);
        RectF anchor = rects.get(index);
        float left = anchor.centerX() - width / 2f;
        float top = anchor.top - height;
        out.set(left, top, left + width, top + height);
        return window;
    }

    /**
     * The adapter's whole window; else its contents, or the title and snippet, in a plain frame.
     * A marker without title and without adapter views has no info window.
     */
    private View infoWindowFor(Marker marker) {
        View whole = map.getInfoWindowView();
        if (whole != null) {
            return whole;
        }
        View contents = map.getInfoContentsView();
        if (contents == null) {
            if (TextUtils.isEmpty(marker.getTitle())) {
                return null;
            }
            contents = defaultContents(marker.getTitle(), marker.getSnippet());
        }
        return framed(contents);
    }

    private View defaultContents(String title, String snippet) {
        if (defaultContents == null) {
            defaultContents = new LinearLayout(getContext());
            defaultContents.setOrientation(LinearLayout.VERTICAL);
            defaultTitle = new TextView(getContext());
            defaultTitle.setTextColor(Color.BLACK);
            defaultTitle.setTypeface(Typeface.DEFAULT_BOLD);
            defaultTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            defaultSnippet = new TextView(getContext());
            defaultSnippet.setTextColor(Color.DKGRAY);
            defaultSnippet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            defaultContents.addView(defaultTitle);
            defaultContents.addView(defaultSnippet);
        }
        defaultTitle.setText(title);
        defaultSnippet.setText(snippet);
        defaultSnippet.setVisibility(TextUtils.isEmpty(snippet) ? GONE : VISIBLE);
        return defaultContents;
    }

    private View framed(View contents) {
        if (infoFrame == null) {
            infoFrame = new FrameLayout(getContext());
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setStroke(Math.max(1, Math.round(density)), Color.GRAY);
            background.setCornerRadius(4 * density);
            infoFrame.setBackground(background);
            int padding = Math.round(8 * density);
            infoFrame.setPadding(padding, padding, padding, padding);
        }
        if (contents.getParent() != infoFrame) {
            if (contents.getParent() instanceof ViewGroup) {
                ((ViewGroup) contents.getParent()).removeView(contents);
            }
            infoFrame.removeAllViews();
            infoFrame.addView(contents);
        }
        return infoFrame;
    }

    // ---- touch --------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                pressed = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    pressed = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    pressed = false;
                    // A long click is reported only when the finger lifts after the long-press
                    // timeout and has not moved past the touch slop. The Google Maps view reports
                    // a long click while the finger is still held down.
                    if (event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
                        updateCamera();
                        map.performMapLongClick(toLatLng(downX, downY));
                    } else {
                        onTap(downX, downY);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Info window first, then the topmost marker under the point, else the bare map. */
    private void onTap(float x, float y) {
        updateCamera();
        List<Marker> shown = map.getDisplayedMarkers();
        List<RectF> rects = markerRects(shown);
        RectF windowRect = new RectF();
        if (layoutInfoWindow(shown, rects, windowRect) != null && windowRect.contains(x, y)) {
            map.performInfoWindowClick(map.getMarkerShowingInfoWindow());
            return;
        }
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (rects.get(i).contains(x, y)) {
                map.performMarkerClick(shown.get(i));
                return;
            }
        }
        map.onMapTapped();
    }
}
