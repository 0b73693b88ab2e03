/*
 * Shows the downloadable maps passed in the launch intent as a list, marking each as downloaded or
 * not from a set of map ids kept in SharedPreferences. Choosing a row asks whether to download or
 * delete that map; downloads run through DownloadTilesTask and report back to update as a
 * MapDownloadResult, while deletion runs in DeleteAsyncTask. Every change to the stored ids is
 * followed by re-reading them into mDownloadedMapIds and redrawing the list. The activity result
 * tells the caller whether installed maps changed, and the launch intent can also ask for one map
 * or for all maps to be fetched at once.
 */
package dk.oblarel.mapdownloader;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.oblarel.mapdownloader.io.DownloadTilesTask;
import dk.oblarel.mapdownloader.io.MapDownloadResult;
import dk.oblarel.toolbox.helpers.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;

public class MapsListActivity extends ListActivity implements Observer {

    /**
     * Intent extra keys; CONFIG_KEY instead names the preferences string-set entry holding
     * downloaded map ids.
     */
    public static final String FORCEDOWNLOAD_EXTRA = "FORCEDOWNLOAD_EXTRA";
    public static final String MAPS_INFORMATION_EXTRA = "MAPS_INFORMATION_EXTRA";
    public static final String SELECTEDMAP_INFORMATION_EXTRA = "SELECTEDMAP_INFORMATION_EXTRA";
    public static final String DOWNLOADED_ALL_MAPS = "DOWNLOADED_ALL_MAPS";
    public static final String DOWNLOADED_MAP_EXTRA = "DOWNLOADED_MAP_EXTRA";
    public static final String CONFIG_KEY = "CONFIG_KEY";
    /**
     * Snapshot of the stored downloaded ids, re-read after each add or delete; getView,
     * getNextElement and update all read it.
     */
    private Set<String> mDownloadedMapIds;
    private MapListAdapter mListAdapter;
    /**
     * True while a bulk download runs; it suppresses per-map dialogs in update and drives the
     * progress dialog.
     */
    boolean downloadingAll = false;
    private ProgressDialog mTilesDownloadProgressDialog;
    /**
     * When non-null, names an asset font applied to each row as it is inflated.
     */
    String mFontPathForList = null;

    /**
     * Kept in the row view's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView text1;
    }

    private class MapListAdapter extends BaseAdapter {

        private final ArrayList<MapInformation> mMaps;
        private final Context mContext;

        public MapListAdapter(Context context, ArrayList<MapInformation> maps) {
            mContext = context;
            mMaps = maps;
        }

        @Override
        public int getCount() {
            // A null list is shown as empty.
            return mMaps != null ? mMaps.size() : 0;
        }

        @Override
        public MapInformation getItem(int position) {
            return mMaps != null ? mMaps.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row already carries its holder and font, so only newly inflated rows get
            // the typeface.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }
            else {

                convertView = ((LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(android.R.layout.simple_list_item_1, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.text1 = (TextView) convertView
                        .findViewById(android.R.id.text1);
                if (mFontPathForList != null) {
                    holder.text1.setTypeface(Typeface.createFromAsset(getAssets(), mFontPathForList));
                }
            }
            MapInformation map = getItem(position);
            // Row text is name and size, e.g. "North - 120 MB"; the right-hand icon shows whether
            // the id is in mDownloadedMapIds.
            holder.text1.setText(map.getName() + " - " + map.getSize() + " MB");
            if (mDownloadedMapIds.contains(map.getMapId())) {
                holder.text1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_downloaded, 0);
            }
            else {
                holder.text1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_download, 0);
            }

            return convertView;
        }

        /**
         * Returns the name of the first map, in list order, whose id is not stored as downloaded,
         * or null when all are; used as the bulk progress dialog title.
         */
        public String getNextElement() {
            for (MapInformation map : mMaps) {
                if (!mDownloadedMapIds.contains(map.getMapId())) {
                    return map.getName();
                }
            }
            return null;
        }
    }

    /**
     * Stores the id, refreshes the cached set and redraws the rows so the icon changes.
     */
    private void saveSharedPreferences(MapInformation map) {
        addMapIdToPreferences(map.getMapId());
        mDownloadedMapIds = readSharedPreferences(this);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Writes a new set without mapId instead of changing the set from getStringSet, which must not
     * be modified. Any exception is printed and the stored ids stay as they were.
     */
    private void deleteMapIdFromPreferences(String mapId) {
        try {
            SharedPreferences settings = getSharedPreferences(MapsListActivity.class.toString(), Context.MODE_PRIVATE);
            Set<String> existingIds = settings.getStringSet(CONFIG_KEY, new TreeSet<String>());
            Set<String> newIds = new TreeSet<>();
            for (String id : existingIds) {
                if (!id.equals(mapId)) newIds.add(id);
            }
            settings.edit().putStringSet(CONFIG_KEY, newIds).commit();
        } catch (Exception exc){
            exc.printStackTrace();

        }
    }
    /**
     * Copies the stored ids into a new set and adds mapId; a duplicate id collapses into one
     * entry. commit writes synchronously, so a following readSharedPreferences sees the change.
     */
    private void addMapIdToPreferences(String mapId) {
        try {
            SharedPreferences settings = getSharedPreferences(MapsListActivity.class.toString(), Context.MODE_PRIVATE);
            Set<String> existingIds = settings.getStringSet(CONFIG_KEY, new TreeSet<String>());
            Set<String> newIds = new TreeSet<>();
            for (String id : existingIds) {
                newIds.add(id);
            }
            newIds.add(mapId);
            settings.edit().putStringSet(CONFIG_KEY, newIds).commit();
        }catch(Exception exc){
            exc.printStackTrace();
        }
    }

    /**
     * True between onStart and onStop; update shows its result dialogs only while it is set.
     */
    static boolean active = false;

    /**
     * Static so any Context can read the downloaded ids. The preferences file name is the class's
     * toString, "class " plus its full name, and must match the two writers. On an exception an
     * empty set is returned.
     */
    public static Set<String> readSharedPreferences(Context context) {
        Set<String> mapIds = new TreeSet<>();
        try {
            SharedPreferences settings = context.getSharedPreferences(MapsListActivity.class.toString(), Context.MODE_PRIVATE);
            mapIds = settings.getStringSet(CONFIG_KEY, new TreeSet<String>());

        } catch(Exception exc){
            exc.printStackTrace();
        }
        return mapIds;
    }

    /**
     * Does nothing unless MapDownloader.IsMinSDKValid() returns true. An id already stored as
     * downloaded offers deletion; any other offers download.
     */
    private void mapSelected(final MapInformation map) {
        AlertDialog.Builder alert = null;
        if (MapDownloader.IsMinSDKValid()){
            if (mDownloadedMapIds.contains(map.getMapId())) {
                alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                        .setTitle(map.getName())
                        .setMessage(R.string.this_map_is_already_installed_do_you_want_to_delete_it)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An MBTiles map is the file <filesDir>/<id>.mbtiles, a zip map the
                                // folder <filesDir>/<id>, e.g. id "7" gives 7.mbtiles or 7.
                                String mapFilePath = getFilesDir().getAbsolutePath()
                                        + "/" + map.getMapId() + (map.isMbTiles() ? ".mbtiles" : "");
                                // The id is dropped and the cache refreshed before the files go,
                                // so the row shows as not downloaded once DeleteAsyncTask redraws
                                // the list.
                                deleteMapIdFromPreferences(map.getMapId());
                                mDownloadedMapIds = readSharedPreferences(MapsListActivity.this);

                                DeleteAsyncTask deleteAsyncTask = new DeleteAsyncTask(MapsListActivity.this);
                                deleteAsyncTask.execute(mapFilePath);
                                // RESULT_MAP_REFRESH tells the caller the installed maps changed.
                                // RESULT_DO_NOTHING, set in onCreate, means no change yet.
                                setResult(MapDownloader.RESULT_MAP_REFRESH);
                            }
                        }).setNegativeButton(android.R.string.no, null);
            }
            else {
                alert = new AlertDialog.Builder(this)
                        .setTitle(map.getName())
                        .setMessage(R.string.this_map_i_not_currently_installed_would_you_like_to_download_and_install_it)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDownload(map);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // When launched for one selected map, cancelling closes the
                                // activity instead of leaving the list open.
                                if (getIntent().hasExtra(SELECTEDMAP_INFORMATION_EXTRA)){
                                    finish();
                                }
                            }
                        });
            }
            // No dialog is shown while the activity is finishing.
            if (!isFinishing() && alert != null) alert.create().show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Android O the activity is locked to portrait.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();

        // Must be filled before mapSelected or startDownload run below, since both read it.
        mDownloadedMapIds = readSharedPreferences(this);
        ArrayList<MapInformation> maps = intent
                .getParcelableArrayListExtra(MAPS_INFORMATION_EXTRA);

        // A selected map is handled at once: with FORCEDOWNLOAD_EXTRA true it downloads without
        // asking, otherwise the install prompt is shown.
        if (intent.hasExtra(SELECTEDMAP_INFORMATION_EXTRA)) {
            MapInformation map = intent
                    .getParcelableExtra(SELECTEDMAP_INFORMATION_EXTRA);
            Boolean bForceDownload = Boolean.valueOf(intent.getBooleanExtra(FORCEDOWNLOAD_EXTRA, false));
            if (bForceDownload){
                startDownload(map);
            }else {
                mapSelected(map);
            }
        }


        ArrayList<MapInformation> downloadableMaps = new ArrayList<>();

        // MAPS_INFORMATION_EXTRA must be present, as this loop iterates it directly. Only maps
        // whose download URL starts with "http" are listed.
        for (MapInformation map : maps) {
            if (map.isDownloadable()) {
                downloadableMaps.add(map);
            }
        }
        mListAdapter = new MapListAdapter(this, downloadableMaps);
        setListAdapter(mListAdapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {

                MapInformation map = (MapInformation) getListAdapter().getItem(
                        position);
                mapSelected(map);
            }
        });
        // DOWNLOADED_ALL_MAPS fetches every map from the extra, not only the listed ones.
        if (intent.hasExtra(DOWNLOADED_ALL_MAPS)) {
            startDownload(maps);
        }

        // Default result; a completed download or a confirmed deletion later replaces it with
        // RESULT_MAP_REFRESH.
        setResult(MapDownloader.RESULT_DO_NOTHING);
    }

    /**
     * Single download: clears downloadingAll so update shows a per-map dialog, and passes this
     * activity as both leading task arguments.
     */
    public void startDownload(MapInformation map) {
        downloadingAll = false;
        DownloadTilesTask downloadTilesTask = new DownloadTilesTask(this,this,map);
        downloadTilesTask.execute(map.getDownloadUrl());
    }


    /**
     * Shows a non-cancelable spinner titled with the next undownloaded map; the message counts
     * from the stored ids plus one, e.g. 2 stored of 5 maps shows 3 of 5.
     */
    public void startDownload(List<MapInformation> maps) {
        downloadingAll = true;
        mTilesDownloadProgressDialog = new ProgressDialog(this);
        mTilesDownloadProgressDialog.setMessage(String.format(
                getString(R.string.fetching_mapdata_with_parms),
                String.valueOf(mDownloadedMapIds.size() + 1),
                String.valueOf(maps.size())));
        mTilesDownloadProgressDialog.setTitle(mListAdapter.getNextElement());
        mTilesDownloadProgressDialog.setMax(maps.size());
        mTilesDownloadProgressDialog
                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mTilesDownloadProgressDialog.setCancelable(false);

        mTilesDownloadProgressDialog.show();

        new DownloadTilesTask(this, this, maps);
    }

    @Override
    public void update(Observable observable, Object data) {

        // Callers must pass a MapDownloadResult as data.
        MapDownloadResult downloadResult = (MapDownloadResult)data;

        // Only RESULT_OK is success. Any other value is treated as a failure.
        if (downloadResult.getResult() == MapDownloadResult.RESULT_OK) {
            // The result intent carries the downloaded id under DOWNLOADED_MAP_EXTRA with
            // RESULT_MAP_REFRESH.
            saveSharedPreferences(downloadResult.getMapInformation());
            Intent resultIntent = new Intent();
            resultIntent.putExtra(DOWNLOADED_MAP_EXTRA,downloadResult.getMapInformation().getMapId());
            setResult(MapDownloader.RESULT_MAP_REFRESH,resultIntent);

            if (active && !downloadingAll) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this)
                        .setTitle(downloadResult.getMapInformation().getName())
                        .setMessage(R.string.the_map_is_installed_successfully)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming closes the activity when it was launched for one
                                // selected map.
                                if (getIntent().hasExtra(SELECTEDMAP_INFORMATION_EXTRA)) {
                                    finish();
                                }
                            }
                        });
                if (!isFinishing()) {
                    alert.create().show();
                }
            }
        }
        else {
            // A failure shows an error dialog only for a single download in a visible activity
            // that is not finishing; the stored ids stay unchanged.
            if (active && !downloadingAll && !isFinishing()) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this)
                        .setTitle(downloadResult.getMapInformation().getName())
                        .setMessage(R.string.an_error_occurred_while_installing_the_map_please_try_again)
                        .setPositiveButton(android.R.string.ok, null);
                alert.show();
            }
        }

        if (downloadingAll && mTilesDownloadProgressDialog != null) {
            // Done when the count of stored ids equals the count of listed maps, e.g. 5 and 5: the
            // dialog closes and the activity finishes. Otherwise the message and title move on to
            // the next map.
            if (mListAdapter.mMaps.size() == mDownloadedMapIds.size()) {
                mTilesDownloadProgressDialog.dismiss();
                finish();
            }
            else {
                mTilesDownloadProgressDialog.setMessage(String.format(
                        getString(R.string.fetching_mapdata_with_parms),
                        mDownloadedMapIds.size() + 1,
                        mListAdapter.mMaps.size()));
                mTilesDownloadProgressDialog.setTitle(mListAdapter.getNextElement());
            }
        }

    }


    /**
     * Deletes a map's file or folder off the UI thread behind a blocking progress dialog.
     */
    class DeleteAsyncTask extends AsyncTask<String, Void, Void> {
        ProgressDialog mDialog;
        Context mContext;

        public DeleteAsyncTask(Context context) {
            mContext = context;
        }

        /**
         * Children are deleted before their directory because File.delete only removes empty
         * directories; a failed delete is ignored.
         */
        void deleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            fileOrDirectory.delete();
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, shown on the UI thread before the background work
            // starts.
            mDialog = ProgressDialog.show(MapsListActivity.this, MapsListActivity.this.getString(R.string.please_wait), MapsListActivity.this.getString(R.string.deleting_), true, false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the single path passed to execute.
            deleteRecursive(new File(params[0]));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Redraws rows so the deleted map's icon reflects mDownloadedMapIds, which was updated
            // before the task started.
            mListAdapter.notifyDataSetChanged();

            DialogHelper.DismissDialog(mDialog);

            super.onPostExecute(result);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Marks the activity visible so update may show its dialogs.
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }
}
