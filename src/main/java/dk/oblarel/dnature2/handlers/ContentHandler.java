/*
 * Resolves stored binaries to a local file or a server download URL, loads them into ImageViews
 * through Picasso, and formats and sorts list items by distance from the current location.
 * getBinaryPathById chooses between the cached file and the server. setImage then displays the
 * result; for a remote image it writes the loaded bitmap to the app's files directory on a
 * background thread. Text lookups read TextLanguage rows for the language id held in BaseHandler.
 */
package dk.oblarel.dnature2.handlers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.DNature2Application;
import dk.oblarel.dnature2.helpers.Log;
import dk.oblarel.dnature2.models.Binary;
import dk.oblarel.dnature2.models.ListItem;
import dk.oblarel.dnature2.models.Route;
import dk.oblarel.dnature2.models.TextLanguage;
import dk.oblarel.dnature2.views.PaletteTransformation;
import dk.oblarel.toolbox.helpers.BitmapHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

import uk.co.senab.photoview.PhotoViewAttacher;

public abstract class ContentHandler extends BaseHandler {
    public static final String TAG = "ContentHandler";

    /**
     * Gets the language text for the textId in the Application-specific Language selected.
     * If no text was found, an empty string is returned.
     */
    public static String getLanguageTextById(int textId) {
        // Stays empty when no row matches: queryForFirst then returns null, getTextValue throws,
        // and the catch logs it and keeps the empty string.
        String textValue = "";
        try {
            Dao<TextLanguage, Integer> textLanguageDao = getDbHandler().getDao(TextLanguage.class);
            QueryBuilder<TextLanguage, Integer> queryBuilder = textLanguageDao.queryBuilder();
            // Reads _languageId directly instead of calling getLanguageId, so no
            // IllegalStateException is raised before initialization; the query then filters on -1.
            Where<TextLanguage, Integer> where = queryBuilder.where().in("TextId", textId).and().in("LanguageId", _languageId);
            PreparedQuery<TextLanguage> preparedQuery = queryBuilder.prepare();
            TextLanguage textLanguage = textLanguageDao.queryForFirst(preparedQuery);
            textValue = textLanguage.getTextValue();
        } catch (Exception e) {
            Timber.e(e, "DbError");
        }
        return textValue;
    }

    /**
     * Returns a map from text id to text for the ids found in the current language. Ids with no
     * row are simply absent, and null is returned only when the query fails.
     */
    public static HashMap<Integer, String> getLanguageTextsByIds(List<Integer> textIds) {
        HashMap<Integer, String> languageTexts = new HashMap<>();
        try {
            Dao<TextLanguage, Integer> textLanguageDao = getDbHandler().getDao(TextLanguage.class);
            QueryBuilder<TextLanguage, Integer> queryBuilder = textLanguageDao.queryBuilder();
            Where<TextLanguage, Integer> where = queryBuilder.where().in("TextId", textIds).and().in("LanguageId", _languageId);
            PreparedQuery<TextLanguage> preparedQuery = queryBuilder.prepare();
            List<TextLanguage> results = textLanguageDao.query(preparedQuery);
            // Extract textIds and values
            for (TextLanguage textLanguage : results) {
                languageTexts.put(textLanguage.getTextId(), textLanguage.getTextValue());
            }
        } catch (Exception e) {
            Timber.e(e, "DbError");
            return null;
        }
        return languageTexts;
    }

    /**
     * Gets the path to the Binary for the binaryId
     * If the binary has not been downloaded, the path to the server is returned. Otherwise it returns a file-path.
     * <p/>
     * E.g.
     * file://data/data/mypackage/files/1.bin
     * http://server.example/GetBinary.ashx?rawType=true&binaryId=1
     *
     * @return URI to image
     */
    public static String getBinaryPathById(Context context, int binaryId) {
        return getBinaryPathById(context, binaryId, true);
    }

    /**
     * @param shouldUseExisting If true and a local file exists, use that - do not download it.
     */
    public static String getBinaryPathById(Context context, int binaryId, boolean shouldUseExisting) {
        return getBinaryPathById(context, binaryId, shouldUseExisting, false);
    }

    /**
     * @param shouldUseExisting If true and a local file exists, use that - do not download it.
     * @param isFilePathNeeded  If true, a plain file path is returned instead of a file:// URI.
     */
    public static String getBinaryPathById(Context context, int binaryId, boolean shouldUseExisting, boolean isFilePathNeeded) {
        Binary binary = BinaryHandler.getBinaryById(binaryId);
        // With shouldUseExisting false, an unknown id still gets a server URL. A temporary Binary
        // is built with the requested id and a modified time of now, so an existing file counts
        // only if its modification time is at or after this call.
        if (!shouldUseExisting && binary == null) {
            binary = new Binary();
            // Unknown mimetype - it may not be an image, so we pick the most common and html-friendly
            binary.setMimeType("image/png");
            binary.setId(binaryId);
            binary.setModified(new Date());
        }
        // Null only when shouldUseExisting is true and the id has no Binary row.
        if (binary != null) {
            File binaryFile = new File(context.getFilesDir(), binary.getFilename());
            // setImage stamps a saved file with the Binary's modified time, so an equal or newer
            // file time counts as current.
            if (binaryFile.exists() && (binaryFile.lastModified() >= binary.getModified().getTime() || shouldUseExisting)) {
                if (isFilePathNeeded)
                    return binaryFile.getAbsolutePath();
                return "file://" + binaryFile.getAbsolutePath();
            } else {
                // File does not exist or is outdated
                return String.format("%sGetBinary.ashx?rawType=true&binaryId=%d",
                        context.getString(R.string.dnature_server_url), binary.getId()
                );
            }
        }
        return null;
    }

    /**
     * Sets the image of an ImageView with a binaryId value, without any placeholders.
     */
    public static void setImage(Context context, ImageView image, int binaryId) {
        // Defaults to fit and center-crop.
        setImage(context, image, binaryId, true);
    }

    /**
     * Sets the image of an ImageView with a binaryId value, without any placeholders.
     */
    public static void setImage(Context context, ImageView image, int binaryId, Boolean centerCrop) {
        setImage(context, image, binaryId, centerCrop, null);
    }

    /**
     * Sets the image of an ImageView with a binaryId value using a placeholder
     */
    public static void setImage(Context context, ImageView image, int binaryId, Boolean centerCrop, int placeholderResourceId) {
        setImage(context, image, binaryId, centerCrop, placeholderResourceId, null);
    }

    /**
     * Sets the image of an ImageView with a binaryId value, updating the PhotoViewAttacher when loaded
     */
    public static void setImage(Context context, ImageView image, int binaryId, Boolean centerCrop, PhotoViewAttacher attacher) {
        // Passes 0 as the placeholder, which the full overload treats as no placeholder.
        setImage(context, image, binaryId, centerCrop, 0, attacher, null);
    }

    /**
     * Sets the image of an ImageView with a binaryId value using a placeholder
     */
    public static void setImage(Context context, ImageView image, int binaryId, Boolean centerCrop, int placeholderResourceId, PhotoViewAttacher attacher) {
        setImage(context, image, binaryId, centerCrop, placeholderResourceId, attacher, null);
    }

    /**
     * Decodes only a cached file and never downloads. With shouldUseExisting true an existing
     * local file is used; otherwise the returned server URL or null path is not a readable file,
     * so createFromPath gives null and so does this method.
     */
    public static Bitmap getBinaryData(Context context, int binaryId) {
        if (binaryId > 0) {
            String path = ContentHandler.getBinaryPathById(context, binaryId, true, true);
            Drawable drawable = Drawable.createFromPath(path);
            if (drawable != null)
                return BitmapHelper.drawableToBitmap(drawable);
        }
        return null;
    }

    /**
     * Sets the image of an ImageView with a binaryId value using a placeholder.
     * A remotely loaded image is saved locally afterwards.
     */
    public static void setImage(Context context, ImageView image, int binaryId, Boolean centerCrop, int placeholderResourceId, final PhotoViewAttacher attacher, PaletteCallback paletteCallback) {
        // Uses shouldUseExisting true, so a local copy is preferred whenever one exists, and a
        // null path means the id has no Binary row.
        String imagePath = ContentHandler.getBinaryPathById(context, binaryId);
        if (imagePath != null) {
            RequestCreator requestCreator = Picasso.get()
                    .load(imagePath);
            if (centerCrop)
                requestCreator.fit().centerCrop();

            // The palette transformation is added only when a callback wants the Palette, which is
            // then read from the loaded bitmap in onSuccess.
            if (paletteCallback != null) {
                requestCreator.transform(PaletteTransformation.instance());
            }

            if (placeholderResourceId != 0) {
                requestCreator.placeholder(placeholderResourceId);
            }

            requestCreator.into(image, new Callback() {
                @Override
                public void onSuccess() {
                    // Assumes Picasso delivered a BitmapDrawable. bmp is the bitmap as displayed,
                    // after any fit and centerCrop resizing, and it is what gets saved below.
                    BitmapDrawable BMD = (BitmapDrawable) image.getDrawable();
                    final Bitmap bmp = BMD.getBitmap();
                    // Updates the PhotoViewAttacher if present
                    if (attacher != null) attacher.update();

                    if (paletteCallback != null) {
                        try {
                            Palette palette = PaletteTransformation.getPalette(bmp);
                            paletteCallback.PaletteIsReady(palette);
                        } catch (Exception ex) {
                            Timber.e("Exception in palette", ex);
                        }
                    }
                    if (imagePath.startsWith("file")) {
                        Log.d(TAG, "Image already local. Not saving again.");
                        return;
                    }

                    // Writing runs on its own thread because Picasso calls onSuccess on the main
                    // thread, and PNG compression plus file I/O would block it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileOutputStream out = null;
                            try {
                                Binary binary = BinaryHandler.getBinaryById(binaryId);
                                // Saved as the binary id plus ".bin", in lossless PNG.
                                File file = new File(context.getFilesDir(), binaryId + ".bin");
                                out = new FileOutputStream(file);
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                                // If the Binary row is gone, getModified is called on null; the
                                // exception is caught and logged after the bitmap has already been
                                // written.
                                file.setLastModified(binary.getModified().getTime());
                                Log.d(TAG, "Image saved.");
                            } catch (Exception e) {
                                Timber.e(e, "DbError");
                            } finally {
                                // The stream is closed whether or not writing succeeded.
                                try {
                                    if (out != null)
                                        out.close();
                                } catch (IOException ex) {
                                    Timber.e(ex, "DbError");
                                }
                            }
                        }
                    }).start();
                }

                @Override
                public void onError(Exception e) {
                    Timber.e("Error in displaying image.");
                }
            });
        } else if (image != null)
            image.setImageResource(R.drawable.image_placeholder);
    }

    /**
     * Sets the image of an ImageView, placing a blur-filter over it.
     */
    @SuppressLint("NewApi")
    public static void setImageBlur(final Context context, final ImageView image, final int binaryId) {
        // Handle api<17 - NO BLUR!
        if (Build.VERSION.SDK_INT < 17) {
            // Below API 17 the RenderScript blur intrinsic is unavailable, so the plain setImage
            // path is used.
            setImage(context, image, binaryId);
            return;
        }

        String imagePath = ContentHandler.getBinaryPathById(context, binaryId);
        if (imagePath != null) {
            Picasso.get()
                    .load(imagePath)
                    .transform(new Transformation() {

                        @Override
                        public Bitmap transform(Bitmap source) {
                            // Blurs in place. A RenderScript context and input and output
                            // allocations are created per image, ScriptIntrinsicBlur runs with a
                            // radius of 5 pixels, and the result is copied back into source. Every
                            // RenderScript object is destroyed before returning; because source
                            // itself is returned, Picasso does not need it recycled.
                            RenderScript rs = RenderScript.create(context);
                            Allocation input = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                            Allocation output = Allocation.createTyped(rs, input.getType());
                            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

                            script.setRadius(5F);
                            script.setInput(input);
                            script.forEach(output);

                            output.copyTo(source);
                            input.destroy();
                            output.destroy();
                            script.destroy();
                            rs.destroy();

                            return source;
                        }

                        @Override
                        public String key() {
                            // Picasso combines this key with the path for its memory cache, so it
                            // must differ from other transformations' keys for the same image;
                            // setImageCircle's "circle_" prefix keeps the two apart.
                            return "" + binaryId;
                        }
                    })
                    .fit().centerCrop()
                    .placeholder(R.drawable.background_placeholder)
                    .error(R.drawable.background_placeholder)
                    .into(image);
        } else if (image != null)
            image.setImageResource(R.drawable.background_placeholder);
    }

    /**
     * Crops the centred square of source and paints it as a disc. Example: a 300×200 source gives
     * size 200, x = 50 and y = 0, a 200×200 square starting at column 50, and a circle of radius
     * 100 centred at (100, 100). Pixels outside the circle stay transparent in the ARGB_8888
     * result.
     */
    public static Bitmap createRoundedBitmap(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return source itself when the crop covers all of it, so source is
        // recycled only when a new bitmap was made; Picasso expects a transformation that returns
        // a new bitmap to recycle its input.
        if (squaredBitmap != source) {
            source.recycle();
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap,
                BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        // The shader has already drawn into bitmap, so the intermediate square can be freed.
        squaredBitmap.recycle();
        return bitmap;
    }

    public static void setImageCircle(final Context context, final ImageView image, final int binaryId) {
        // Handle api<17
        if (Build.VERSION.SDK_INT < 17) {
            // Below API 17 the circle crop is skipped and the image is shown through setImage.
            setImage(context, image, binaryId);
            return;
        }

        String imagePath = ContentHandler.getBinaryPathById(context, binaryId);
        if (imagePath != null) {
            Picasso.get()
                    .load(imagePath)
                    .transform(new Transformation() {

                        @Override
                        public Bitmap transform(Bitmap source) {
                            return createRoundedBitmap(source);
                        }

                        @Override
                        public String key() {
                            return "circle_" + binaryId;
                        }
                    })
                    .fit().centerCrop()
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(image);
        } else if (image != null)
            image.setImageResource(R.drawable.image_placeholder);
    }

    /**
     * Receives the Palette extracted from an image once setImage has loaded it.
     */
    public interface PaletteCallback {
        public void PaletteIsReady(Palette palette);
    }

    /**
     * Uses three ranges and truncates rather than rounds: 850.7 gives "850 m", 2345 gives "2,3 km"
     * through formatDec(2.345, 1), and 12500 gives "12 km".
     */
    public static String formatDist(float distTo) {
        String strDistTo = "";
        if (distTo < 1000) strDistTo = (int) distTo + " m";
        else if (distTo < 10000) strDistTo = formatDec(distTo / 1000f, 1) + " km";
        else strDistTo = (int) (distTo / 1000f) + " km";
        return strDistTo;
    }

    /**
     * Uses the same ranges as formatDist with different suffixes: 850.7 gives "850m.", 2345 gives
     * "2,3KM" and 12500 gives "12KM".
     */
    public static String formatDistPoiDetail(float distTo) {
        String strDistTo = "";
        if (distTo < 1000) strDistTo = (int) distTo + "m.";
        else if (distTo < 10000) strDistTo = formatDec(distTo / 1000f, 1) + "KM";
        else strDistTo = (int) (distTo / 1000f) + "KM";
        return strDistTo;
    }

    /**
     * Splits val into its whole part and dec truncated decimals, joined by a comma. Example with
     * dec 1: 2.99 gives factor 10, front 2, back (int) 29.9 = 29, and 29 % 10 = 9, so "2,9".
     */
    private static String formatDec(float val, int dec) {
        int factor = (int) Math.pow(10, dec);

        int front = (int) (val);
        int back = (int) Math.abs(val * (factor)) % factor;

        return front + "," + back;
    }

    /**
     * Does nothing when no current location is known, leaving the item's previous distance in
     * place.
     */
    public static void setItemDistanceTo(ListItem item) {
        @Nullable Location currentLocation = DNature2Application.getInstance().getCurrentLocation();
        if (currentLocation == null)
            return;

        setItemDistanceTo(currentLocation, item);
    }

    public static void setDistanceToAndSort(List<ListItem> items) {
        setDistanceToAndSort(items, false);
    }

    /**
     * Without a current location the list is neither measured nor sorted and keeps its order.
     */
    public static void setDistanceToAndSort(List<ListItem> items, final boolean useSortIndexAlso) {
        @Nullable Location currentLocation = DNature2Application.getInstance().getCurrentLocation();
        if (currentLocation == null)
            return;

        for (ListItem item : items) {
            // Type 1 items are routes
            if (item.getType() == ListItem.TYPE_ROUTE) {
                ((Route) item).setNearestLocation(currentLocation);
                setItemDistanceTo(currentLocation, item);
            } else {
                setItemDistanceTo(currentLocation, item);
            }
        }
        Collections.sort(items, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem lhs, ListItem rhs) {
                // With useSortIndexAlso, items are ordered by sort index, and ties fall back to
                // distance; otherwise they are ordered by distance alone, nearest first.
                // Collections.sort is stable, so items with equal keys keep their input order.
                if (useSortIndexAlso) {
                    int result = Float.compare(lhs.getSortIndex(), rhs.getSortIndex());
                    if (result == 0)
                        return Float.compare(lhs.getDistanceTo(), rhs.getDistanceTo());
                    return result;
                }
                return Float.compare(lhs.getDistanceTo(), rhs.getDistanceTo());
            }
        });
    }

    private static void setItemDistanceTo(Location currentLocation, ListItem item) {
        // Location.distanceTo returns metres, the unit that formatDist and formatDistPoiDetail
        // expect.
        item.setDistanceTo(currentLocation.distanceTo(item.getLocation()));
    }
}
