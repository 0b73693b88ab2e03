/*
 * Draws the POIs that lie in a 16-degree window around the current compass bearing over the camera
 * preview. Each POI is placed horizontally by its bearing offset and labelled with its distance
 * and name. setModel supplies the POIs and picks those within minDistanceToPoi for the text and
 * image views given by setViews. setModel, setBearing and the drawModel call in onDraw all
 * synchronize on the view. Each draw disables every POI and re-enables those it paints, together
 * with their image and text rectangles, which onTouchEvent uses to open a POI's details. Drawing
 * waits until onLayout has given the view a size.
 */
package dk.oblarel.dnature2.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dk.oblarel.dnature2.views.activities.ItemListActivity;

import java.util.ArrayList;

public final class ArView extends View {

    /**
     * Selection id meaning that no near POI is shown.
     */
    private static final int INVALIDPOIID = -1;
    private static final String TAG = "Nature/ARV";

    /**
     * Set by onLayout. Until then onDraw draws nothing, because mWidth and mHeight are still -1.
     */
    private boolean mReadyToDraw;
    private int mWidth;
    private int mHeight;
    private int mMaxDistance;
    private ArrayList<ResolvedPoi> mPois;
    private ArrayList<ResolvedPoi> mHerePois; // POIs in the current location.
    /**
     * Path of the image currently decoded into mBitmap. drawPoi decodes again only when a POI's
     * path differs, so consecutive POIs with the same image reuse one bitmap.
     */
    private String mImagePath;
    private Bitmap mBitmap;
    private int mImageHeight;
    private int mImageWidth;
    private final int mMaxDegree = 360; // the max number of degrees for a compass.
    private final int mDeltaBearing = 8; // Number of degrees to the left and right of the screen rotation that counts as inside your scanning scope.

    // Paints & drawings.
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mDebugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Touch start point and circle radius, used while a finger is down (mDrawing).
     */
    private float mInitX;
    private float mInitY;
    private float mRadius;
    private boolean mDrawing = false;
    private int mBearing;
    /**
     * Edges of the visible bearing window, recomputed from mBearing at each drawModel.
     */
    private int mMinBearing;
    private int mMaxBearing;

    // The following is used for the bottom layout of the screen.
    private int minDistanceToPoi;
    private TextView mCurrentPoiText;
    private ImageView mCurrentPoiImageView;
    /**
     * Height of the bottom bar. Icons are drawn this far above the vertical centre.
     */
    private int mBottomOffset;
    /**
     * Id of the POI shown in the bottom views, or INVALIDPOIID when none is near. It is set in
     * drawModel.
     */
    private int mSelectedPoiId;

    public ArView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPois = new ArrayList<>();
        mHerePois = new ArrayList<>();
        mImagePath = "";
        mBitmap = null;
        mMaxDistance = 0;
        init();
    }

    public ArView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mPois = new ArrayList<>();
        mHerePois = new ArrayList<>();
        mImagePath = "";
        mBitmap = null;
        mMaxDistance = 0;
        init();
    }

    public ArView(final Context context) {
        super(context);
        mPois = new ArrayList<>();
        mHerePois = new ArrayList<>();
        mImagePath = "";
        mBitmap = null;
        mMaxDistance = 0;
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3F);
        mPaint.setColor(Color.WHITE);

        mTextColor.setStyle(Paint.Style.FILL);
        mTextColor.setAntiAlias(true);
        mTextColor.setTextSize(30F);
        mTextColor.setColor(Color.WHITE);

        mDebugPaint.setStyle(Paint.Style.STROKE);
        mDebugPaint.setStrokeWidth(1F);
        mDebugPaint.setColor(Color.RED);

        mBearing = 0;
        mWidth = -1;
        mHeight = -1;
        mReadyToDraw = false;
        // Default value until setMinDistanceToPoi is called.
        minDistanceToPoi = 1;
        mBottomOffset = 0;
        mSelectedPoiId = INVALIDPOIID;
    }
    public void setMinDistanceToPoi(int minDistance) {
        this.minDistanceToPoi = minDistance;
        Log.d(TAG, "Min distance to POI set: " + minDistanceToPoi);
    }

    /**
     * Takes the full size offered by the parent, whatever the measure mode.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        Log.d(TAG, "Measure:" + widthMeasureSpec + " x " + heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mWidth = right - left;
        mHeight = bottom - top;
        Log.d(TAG, "onLayout (changed: " + changed + "):" + mWidth + " x " + mHeight);
        mReadyToDraw = true;
        Log.d(TAG, "Ready to draw.");
    }

    /**
     * Keeps a reference to the caller's list rather than a copy. POIs at or within
     * minDistanceToPoi go into mHerePois, so setMinDistanceToPoi must be called before this. Every
     * POI starts disabled, so a touch matches nothing until a draw has enabled it.
     */
    public synchronized void setModel(final ArrayList<ResolvedPoi> pois, final int maxDistance) {
        mPois = pois;
        mMaxDistance = maxDistance;
        mHerePois.clear(); // The current pois we're standing inside.
        for (final ResolvedPoi poi : mPois) {
            if(poi.getDistance() <= minDistanceToPoi){
                // If the current pois is within the minimal distance, we add it to the current POI array.
                mHerePois.add(poi);
            }
            poi.disable();
        }
        Log.d(TAG, "Using " + mPois.size() + " POIs, max distance = " + mMaxDistance);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (!mReadyToDraw) {
            return;
        }

        // The touch circle is drawn before the model, so it appears beneath the POIs.
        if (mDrawing) {
            canvas.drawCircle(mInitX, mInitY, mRadius, mPaint);
        }
        synchronized (this) {
            drawModel(canvas);
        }
    }

    /**
     * Returns a new filtered scaled bitmap made from a copy of the source, or null for a null
     * source. drawPoi recycles the result after drawing it.
     */
    private Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        if(bitmap == null) return null;

        Bitmap.Config config = bitmap.getConfig();
        boolean isMutable = bitmap.isMutable();

        // Work on a copy of the source bitmap
        Bitmap src = bitmap.copy(config, isMutable);
        return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
    }

    /**
     * x maps the POI's offset from the window's left edge onto the view width. The window spans 16
     * degrees, so each degree is width/16 pixels. Example: bearing 3 gives a window of 355 to 11.
     * A POI at bearing 7 then has dBearing (7 - 355 + 360) % 360 = 12, and x = 12 * 1080 / 16 =
     * 810 on a view 1080 pixels wide. x is the image's left edge.
     */
    private void drawPoi(final Canvas canvas, final ResolvedPoi poi) {
        final int imageScale = 3;
        int bearing = poi.getBearing();
        // Degrees from the left edge of the visible range, wrapping around north.
        int dBearing = (bearing - mMinBearing + mMaxDegree) % mMaxDegree;
        int x = dBearing * mWidth / (2 * mDeltaBearing);
        // The image's top edge sits mBottomOffset above the vertical centre.
        int y = mHeight / 2 - mBottomOffset;
        String path = poi.getImage();
        // Decodes only when the path changes, recycling the old bitmap first. If decoding returns
        // null, nothing is drawn, and mImageWidth and mImageHeight keep the previous image's size
        // for the text layout.
        if (!mImagePath.equals(path)) {
            if (mBitmap != null) {
                mImagePath = "";
                mBitmap.recycle();
                mBitmap = null;
            }
            mImagePath = path;
            mBitmap = BitmapFactory.decodeFile(mImagePath.replace("file://", ""));
            if (mBitmap != null) {
                mImageWidth = mBitmap.getWidth();
                mImageHeight = mBitmap.getHeight();
            }
        }
        // Drawn at three times the decoded size, so a 40x30 image fills 120x90 pixels.
        int width = mImageWidth * imageScale;
        int height = mImageHeight * imageScale;

        Bitmap resizedBitmap = getResizedBitmap(mBitmap, width, height);
        Rect iRect = new Rect(x, y, x + width, y + height);
        if (resizedBitmap != null) {
            canvas.drawBitmap(resizedBitmap, null, iRect, null);
            // The scaled copy is made for each draw and recycled straight after use.
            resizedBitmap.recycle();
        }

        final String text = poi.getDistance() + " m " + poi.getText();
        final Rect bounds = new Rect();

        mTextColor.getTextBounds(text, 0, text.length(), bounds);
        // oY is negative (top minus bottom). With bounds top -22 and bottom 6, oY is -28 and the
        // baseline ny is 14 pixels above the image's bottom edge. nx centres the text on the
        // image.
        int oX = bounds.right - bounds.left;
        int oY = bounds.top - bounds.bottom;
        int nx = x + width / 2 - oX / 2;
        int ny = y + height + oY / 2;
        canvas.drawText(text, nx, ny, mTextColor);
        // Stores the text's screen rectangle: left nx, top ny+oY, right nx+oX, bottom ny. enable
        // records it together with the image rectangle for showPoiDetails to check through
        // selected.
        bounds.set(nx, ny + oY, nx + oX, ny);
        poi.enable(iRect, bounds);
    }

    /**
     * Computes the window edges with wrap-around. Bearing 3 gives min 355 and max 11; bearing 100
     * gives 92 and 108.
     */
    private void drawModel(final Canvas canvas) {

        mMinBearing = mBearing;
        mMaxBearing = mBearing;
        if (mMinBearing - mDeltaBearing >= 0) {
            mMinBearing -= mDeltaBearing;
        } else {
            mMinBearing = mMinBearing - mDeltaBearing + mMaxDegree;
        }
        // Using <= lets max reach 360. For example, bearing 352 gives min 344 and max 360, which
        // takes the non-wrapping branch below.
        if (mMaxBearing + mDeltaBearing <= mMaxDegree) {
            mMaxBearing += mDeltaBearing;
        } else {
            mMaxBearing = mMaxBearing + mDeltaBearing - mMaxDegree;
        }

        for (ResolvedPoi nature_poi: mPois){

            // Disables each POI first, so POIs that left the window can no longer be touched.
            nature_poi.disable();
            int bearing = nature_poi.getBearing();
            int distance = nature_poi.getDistance();

            // Both bounds are exclusive, so a POI lying exactly on an edge is not drawn.
            if(mMinBearing < mMaxBearing) {
                /*
                 * The visible range does not cross north.
                 */
                if ((bearing > mMinBearing) && bearing < mMaxBearing) {
                    drawPoi(canvas, nature_poi);
                }
            }
            else {
                /*
                 * The visible range wraps around 0/360 degrees.
                 */
                if ((((bearing > mMinBearing) && (bearing < mMaxDegree)) ||
                     ((bearing < mMaxBearing)))) {
                    // With a window of 355 to 11, this draws bearings 356 to 359 and 0 to 10.
                    drawPoi(canvas, nature_poi);
                }
            }
        }

        /* Updating the middle box text and picture for POIs in the CurrentPoi array */
        if(mHerePois.size() == 0){
            // The bottom views are visible only while setModel found at least one POI within
            // minDistanceToPoi.
            mCurrentPoiImageView.setVisibility(View.INVISIBLE);
            mCurrentPoiText.setVisibility(View.INVISIBLE);
        } else {
            mCurrentPoiImageView.setVisibility(View.VISIBLE);
            mCurrentPoiText.setVisibility(View.VISIBLE);
        }
        /* Only one POI is shown in the middle text box. */
        mSelectedPoiId = INVALIDPOIID;
        // Each near POI overwrites the views in turn, so the last one in mHerePois is shown. Its
        // image file is decoded again on every draw.
        for (ResolvedPoi nature_poi: mHerePois) {
            mSelectedPoiId = nature_poi.getId();
            mCurrentPoiText.setText(nature_poi.getText());
            Bitmap poiBitmap = BitmapFactory.decodeFile(nature_poi.getImage().replace("file://", ""));
            mCurrentPoiImageView.setImageBitmap(poiBitmap);
        }
    }

    public void showPoiDetailsForNearPoi() {
        // Does nothing yet.
    }

    /**
     * Opens the details of the first POI, in model order, for which selected(x, y) is true, then
     * stops. Only POIs enabled by the last draw are candidates to match.
     */
    private void showPoiDetails(int x, int y) {
        for (final ResolvedPoi poi : mPois) {
            if (poi.selected(x, y)) {
                ItemListActivity.openPoiDetails(getContext(), new ArrayList<>(), poi.getId());
                return;
            }
        }
    }

    /**
     * A press starts the feedback circle and tries to open a tapped POI. A move sets the radius to
     * the finger's distance from the start, so 30 px right and 40 px down gives 50. A release
     * hides the circle. Returning true keeps the rest of the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final float x;
        final float y;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mInitX = event.getX();
            mInitY = event.getY();
            mRadius = 1F;
            mDrawing = true;
            showPoiDetails((int)mInitX, (int) mInitY);
            break;
        case MotionEvent.ACTION_MOVE:
            x = event.getX();
            y = event.getY();
            mRadius = (float) Math.sqrt(Math.pow(x - mInitX, 2) + Math.pow(y - mInitY, 2));
            break;
        case MotionEvent.ACTION_UP:
            mDrawing = false;
            break;
        default:
        }
        invalidate();
        return true;
    }

    /**
     * Synchronized with drawModel, so the bearing does not change in the middle of a draw.
     */
    public synchronized void setBearing(int bearing) {
        mBearing = bearing;
    }

    /**
     * Must be called before the first draw, because drawModel writes to these views.
     */
    public void setViews(TextView currentPoiText, ImageView currentPoiImageView) {
        mCurrentPoiText = currentPoiText;
        mCurrentPoiImageView = currentPoiImageView;
    }
    public void setBottomOffset(final int offset) {
        mBottomOffset = offset;
    }
}
