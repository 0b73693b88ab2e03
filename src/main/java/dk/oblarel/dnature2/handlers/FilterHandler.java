/*
 * Manages which map themes the user has chosen as a filter, shows them in a multi-choice dialog
 * and broadcasts changes. The constructor loads the themes and may append the treasure
 * pseudo-theme. It seeds the confirmed selection from the saved config ids or, failing those, from
 * each theme's default flag. mSelectedThemes holds confirmed choices and mTmpSelectedThemes holds
 * edits made in the open dialog: OK copies the temporary list into the confirmed one, while Cancel
 * and a profile choice reset it from the confirmed one. Changes go out as a local
 * SELECTED_THEMES_UPDATED broadcast.
 */
package dk.oblarel.dnature2.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.CustomTypefaces;
import dk.oblarel.dnature2.helpers.Config;
import dk.oblarel.dnature2.helpers.Log;
import dk.oblarel.dnature2.helpers.ProfileSelectHelper;
import dk.oblarel.dnature2.models.Poi;
import dk.oblarel.dnature2.models.Theme;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class FilterHandler {

    private static FilterHandler instance;

    /**
     * Pseudo-theme with a fixed id that stands for treasure hunts in the list; rows are matched to
     * it by comparing ids.
     */
    public final static Theme TREASURE_THEME = new Theme(99999999);

    /**
     * Themes offered in the dialog, in display order; positions in this list are the keys of the
     * caption, color and icon tables built in createListView.
     */
    List<Theme> mThemes;

    private ArrayList<Theme> mSelectedThemes = new ArrayList<>(); // Bekræftede valg
    private ArrayList<Theme> mTmpSelectedThemes = new ArrayList<>(); // Midlertidige valg i dialogen

    private Context mContext;
    private ListView mListView;
    private AlertDialog mThemeChooser;

    private Messenger mService;

    public FilterHandler(Context context, Messenger service) {
        mContext = context;
        mService = service;

        if (mThemes == null) {
            mThemes = ThemeHandler.getAll(true);
        }

        // The treasure entry needs both the resource flag and the treasure module; it is appended
        // after the database themes, so it is the last row in the dialog.
        if (context.getResources().getBoolean(R.bool.enable_theme_treasures) && ModuleHandler.getEnabled("MODULE_TREASURE")) {
            mThemes.add(TREASURE_THEME);
        }

        // Saved ids take priority over defaults. A non-empty saved list selects exactly the loaded
        // themes whose id it contains and ignores default flags, while a null or empty list falls
        // back to every default-selected theme. Example: saved [3, 7] with themes 3, 5 and 7
        // selects 3 and 7, even if 5 is a default.
        List<Integer> selected = getSelectedThemesFromConfig();
        if (selected != null && selected.size() > 0) {
            for (Theme theme : mThemes) {
                if (selected.contains(theme.getId()) && !mSelectedThemes.contains(theme))
                    mSelectedThemes.add(theme);
            }
        } else {
            if (mThemes != null) {
                for (Theme theme : mThemes) {
                    if (theme.getDefaultSelected() && !mSelectedThemes.contains(theme)) {
                        mSelectedThemes.add(theme);
                    }
                }
            }
        }

        // Kopiér valgene, så de to lister ikke deles
        mTmpSelectedThemes.clear();
        for (Theme t : mSelectedThemes) {
            mTmpSelectedThemes.add(t);
        }

    }

    public void showFilter(Activity activity) {
        // Order matters: createChooser embeds mListView, so the list must be built first. Both are
        // rebuilt on each call, so the rows reflect the current temporary selection.
        createListView(activity);
        createChooser(activity);

        // A positive saved profile id means the current filter came from a profile, so both
        // selections are emptied and the dialog opens with nothing checked. Rows read
        // mTmpSelectedThemes when drawn, which happens after this clear. parseInt throws on a
        // non-numeric stored value.
        if (Integer.parseInt(Config.getConfiguration(mContext, "CONF_PROFILE_ID", "0")) > 0) {
            // Clear filter valg
            mTmpSelectedThemes.clear();
            mSelectedThemes.clear();
        }

        mThemeChooser.show();
    }

    /**
     * Adds to the confirmed list as a side effect, querying ThemeHandler.getAll(false) on each
     * call. It returns the live field rather than a copy, so changes a caller makes to the result
     * change the handler's selection.
     */
    public ArrayList<Theme> getSelectedThemes() {
        // Add themes where hide in menu = default selected
        for (Theme theme : ThemeHandler.getAll(false)) {
            if (theme.getDefaultSelected() && !mSelectedThemes.contains(theme)) {
                if (theme.getHideInFilterMenu()) {
                    mSelectedThemes.add(theme);
                }
            }
        }

        return mSelectedThemes;
    }

    public void setSelectedThemes(ArrayList<Theme> selectedThemes) {
        // Replaces the list object itself; the dialog buttons later clear and refill whatever list
        // is held here.
        this.mSelectedThemes = selectedThemes;
    }

    public int getSelectedThemesSize() {
        // Guards against a null list installed through setSelectedThemes.
        return (mSelectedThemes != null) ? mSelectedThemes.size() : 0;
    }

    /**
     * Computes each row's caption, colors and icon once per theme, keyed by list position, so
     * getView only looks them up instead of reading the database and decoding files while the list
     * scrolls.
     */
    public void createListView(final Activity context) {
        Timber.d("createThemeChooser()");
        if (mThemes != null) {

            // Create a ListView with themes and colors
            mListView = new ListView(context);
            mListView.setDividerHeight(0);
            mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
            mListView.setPadding(0, 0, 0, 0);

            final Dictionary<Integer, String> dicCaption = new Hashtable<>();
            final Dictionary<Integer, Integer> dicTextColor = new Hashtable<>();
            final Dictionary<Integer, Integer> dicBackgroundColor = new Hashtable<>();
            final Dictionary<Integer, Drawable> dicIconDrawable = new Hashtable<>();

            for (int i = 0; i < mThemes.size(); i++) {
                Theme theme = mThemes.get(i);

                // Defaults used when a theme has no stroke color or loading fails: black text on
                // white, no icon. An exception part-way keeps whatever was set before it.
                String caption = "";
                int textcolor = Color.BLACK;
                int backcolor = Color.WHITE;
                Drawable iconDrawable = null;

                try {
                    // Tilføj (eventuelt) Treasures tema
                    if (context.getResources().getBoolean(R.bool.enable_theme_treasures) && theme.getId() == TREASURE_THEME.getId()) {
                        caption = context.getResources().getString(R.string.TreasurehuntLayer);

                        // The treasure row uses a bundled drawable and a transparent background
                        // instead of a theme color.
                        iconDrawable = context.getResources().getDrawable(R.drawable.landskab_active_10);
                        backcolor = Color.TRANSPARENT;
                    }
                    // Øvrige temaer
                    else {
                        // Caption comes from the language text table and is upper-cased in the
                        // device locale.
                        caption = ContentHandler.getLanguageTextById(theme.getNameTextId()).toUpperCase(Locale.getDefault());

                        // A stroke color turns the row background to that color with white text.
                        // The code must be a format Color.parseColor accepts, such as "#RRGGBB";
                        // otherwise the exception is caught below and the defaults stay.
                        if (theme.getStrokeColor() != null) {
                            backcolor = Color.parseColor(theme.getStrokeColor().getColorCode());
                            textcolor = Color.WHITE;
                        }

                        // Hent toggle ikon-id
                        int imageId = theme.getToggleButtonDisabledImageId();
                        if (imageId != 0) {
                            // Indlæs ikonet fra fil
                            iconDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(ContentHandler.getBinaryPathById(context, imageId).replace("file://", "")));
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e, "DbError");
                }

                dicCaption.put(i, caption);
                dicTextColor.put(i, textcolor);
                dicBackgroundColor.put(i, backcolor);

                // Hashtable rejects null values, so a row without an icon gets no entry, and get()
                // returns null for it in getView.
                if (iconDrawable != null)
                    dicIconDrawable.put(i, iconDrawable);
            }

            // Add all themes to ListView
            mListView.setAdapter(new ArrayAdapter<Theme>(context,
                    android.R.layout.simple_list_item_multiple_choice,
                    android.R.id.text1,
                    mThemes) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // getItem and the lookup tables share the same position index because the
                    // adapter wraps mThemes directly.
                    Theme theme = getItem(position);

                    String caption = dicCaption.get(position);
                    int textcolor = dicTextColor.get(position);
                    int backcolor = dicBackgroundColor.get(position);
                    Drawable iconDrawable = dicIconDrawable.get(position);

                    // super.getView inflates or reuses the built-in multiple-choice row, whose
                    // root is a CheckedTextView. The check state comes from the temporary
                    // selection, so a recycled row shows this theme's state rather than the
                    // previous one's.
                    return createThemeListItem((CheckedTextView) super.getView(position, convertView, parent), caption, textcolor, backcolor, iconDrawable, mTmpSelectedThemes.contains(theme));
                }
            });

            // OnClick-handler til selve listen
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CheckedTextView checkedTextView = (CheckedTextView) view;
                    Theme theme = (Theme) parent.getItemAtPosition(position);

                    // Toggle tema valg
                    checkedTextView.setChecked(!checkedTextView.isChecked());
                    // The row is toggled by hand and the temporary list is updated to match; the
                    // contains checks keep the list free of duplicates.
                    if (checkedTextView.isChecked()) {
                        if (!mTmpSelectedThemes.contains(theme))
                            mTmpSelectedThemes.add(theme);
                    } else {
                        if (mTmpSelectedThemes.contains(theme))
                            mTmpSelectedThemes.remove(theme);
                    }
                }
            });
        } else {
            Timber.d("mThemes i sempty()");
        }
    }

    //region Themes dialog

    private void createChooser(final Activity context) {
        // Builds the dialog around mListView. Cancel uses the neutral slot and the profile chooser
        // the negative slot, and each button handler only touches the temporary and confirmed
        // lists.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Cancel button
        builder.setNeutralButton(CustomTypefaces.setTextTypeface(android.R.string.cancel, R.string.themeChooserFont), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel discards dialog edits by resetting the temporary list from the confirmed
                // one, so the next opening starts from the confirmed state.
                mTmpSelectedThemes.clear();
                for (Theme t : mSelectedThemes) {
                    mTmpSelectedThemes.add(t);
                }
            }
        });

        // OK button
        builder.setPositiveButton(CustomTypefaces.setTextTypeface(android.R.string.ok, R.string.themeChooserFont), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK commits by copying into the confirmed list rather than sharing the object,
                // then broadcasts without zooming to pois.
                mSelectedThemes.clear();
                for (Theme t : mTmpSelectedThemes) {
                    mSelectedThemes.add(t);
                }

                selectedThemesUpdated(false);
            }
        });

        // The profile button is only offered when the profile-select module is enabled.
        if (ModuleHandler.getEnabled("MODULE_PROFILESELECT")) {
            // Profil vælger button
            builder.setNegativeButton(CustomTypefaces.setTextTypeface(R.string.label_theme_choose_profil, R.string.themeChooserFont), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ProfileSelectHelper.getInstance().presentRoleChooser(context, true, false, new ProfileSelectHelper.OnProfileSelectChangedListener() {
                        @Override
                        public void onSelected(int profilId) {
                            // Dialog edits are dropped before switching; selectedProfileUpdated
                            // then replaces the confirmed themes with the profile's.
                            mTmpSelectedThemes.clear();
                            for (Theme t : mSelectedThemes) {
                                mTmpSelectedThemes.add(t);
                            }

                            selectedProfileUpdated(profilId);
                        }
                    });
                }
            });
        }

        mThemeChooser = builder.create();
        // Not cancelable, so a back press or an outside tap cannot close it without one of the
        // buttons running its reset or commit.
        mThemeChooser.setCancelable(false);

        // Sæt listviewets indhold ind i alert-dialogen
        mThemeChooser.setView(mListView, 0, 0, 0, 0);
    }

    /**
     * Styles a row each time it is drawn. The icon sits left of the text as a square of
     * ThemeListDrawableSize pixels, and the check mark follows selected. Any exception is logged
     * and the row is returned partly styled.
     */
    private View createThemeListItem(CheckedTextView listItem, String caption, int textcolor, int backcolor, Drawable iconDrawable, boolean selected) {

        try {
            // Tema navn
            listItem.setText(caption);
            listItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            listItem.setEllipsize(TextUtils.TruncateAt.END);
            listItem.setMaxLines(1);
            listItem.setTextColor(textcolor);
            listItem.setBackgroundDrawable(new ColorDrawable(backcolor));

            // Afkrydsning
            listItem.setCheckMarkDrawable(R.drawable.layers_checkmark);
            listItem.setChecked(selected);

            // Ikonets afstand og størrelse
            listItem.setCompoundDrawablePadding(mContext.getResources().getDimensionPixelSize(R.dimen.ThemeListDrawablePadding));
            int drawableSize = mContext.getResources().getDimensionPixelSize(R.dimen.ThemeListDrawableSize);
            if (iconDrawable != null) {
                // setCompoundDrawables uses the drawable's bounds as they are, so they must be set
                // first.
                iconDrawable.setBounds(0, 0, drawableSize, drawableSize);
                listItem.setCompoundDrawables(iconDrawable, null, null, null);
            }
        } catch (Exception e) {
            Timber.e(e, "DbError");
        }

        return listItem;
    }

    //endregion

    public List<Integer> getSelectedThemesFromConfig() {
        // The constructor treats a null and an empty result alike.
        return Config.getConfiguration(mContext, "CONF_SELECTED_THEMES_FILTER");
    }

    public void saveSelectedThemesToConfig() {
        List<Integer> themeIds = new ArrayList<>();
        // Goes through getSelectedThemes, so default-selected themes hidden from the menu are
        // added and saved along with the user's choices.
        for (Theme item : getSelectedThemes()) {
            themeIds.add(item.getId());
        }

        Config.setConfiguration(mContext, "CONF_SELECTED_THEMES_FILTER", themeIds);
    }

    /**
     * Defaults to zooming to the resulting pois.
     */
    public void selectedThemesUpdated() {
        selectedThemesUpdated(true);
    }

    public void selectedThemesUpdated(boolean zoomToPois) {
        Timber.d("selectedThemesUpdated");

        // Bemærk: når der tilføjes tema til filteret nulstilles profil...
        Config.setConfiguration(mContext, "CONF_PROFILE_ID", "0");

        ArrayList<Integer> selectedPoiIds = new ArrayList<>();

        List<Poi> pois = PoiHandler.getPoisByThemes(getSelectedThemes());
        if (pois != null) {
            for (Poi poi : pois) {
                selectedPoiIds.add(poi.getId());
            }
        }

        String action = "SELECTED_THEMES_UPDATED";

        Intent intent = new Intent(action);
        intent.putExtra("SELECTED_THEMES_EXTRA", getSelectedThemes());
        intent.putExtra("SELECTED_THEMES_ZOOM_TO_POIS_EXTRA", zoomToPois);
        // LocalBroadcastManager delivers only within this app's process; receivers read the themes
        // and the zoom flag from these extras.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        Log.d("selectedThemesUpdated() - mSelectedThemes.size() = " + getSelectedThemesSize());

        // Saved after the broadcast, so the stored ids match what was just sent.
        saveSelectedThemesToConfig();
    }

    public void selectedProfileUpdated(int profileId) {
        selectedProfileUpdated(profileId, true);
    }

    /**
     * Unlike selectedThemesUpdated, this replaces the confirmed themes with the profile's themes,
     * leaves CONF_PROFILE_ID as it is and does not save the selection.
     */
    public void selectedProfileUpdated(int profileId, boolean zoomToPois) {
        Timber.d("selectedProfileUpdated");

        setSelectedThemes(ThemeHandler.getThemesByProfileSelectId(profileId));

        ArrayList<Integer> selectedPoiIds = new ArrayList<>();

        List<Poi> pois = PoiHandler.getPoisByThemes(getSelectedThemes());
        if (pois != null) {
            for (Poi poi : pois) {
                selectedPoiIds.add(poi.getId());
            }
        }

        ArrayList<Integer> profilePoiIds = ThemeHandler.getPoiIdsByProfileSelectId(profileId, false);
        for (Integer poiId : profilePoiIds) {
            if (!selectedPoiIds.contains(poiId)) {
                selectedPoiIds.add(poiId);
            }
        }
        ArrayList<Integer> profileRouteIds = ThemeHandler.getRouteIdsByProfileSelectId(profileId, false);

        String action = "SELECTED_THEMES_UPDATED";

        Intent intent = new Intent(action);
        intent.putExtra("SELECTED_THEMES_EXTRA", getSelectedThemes());
        intent.putExtra("SELECTED_THEMES_ZOOM_TO_POIS_EXTRA", zoomToPois);

        // Besides the themes, receivers get the profile's poi and route ids as integer list
        // extras, under the same action as a plain theme update.
        intent.putIntegerArrayListExtra("SELECTED_POI_IDS_EXTRA", profilePoiIds);
        intent.putIntegerArrayListExtra("SELECTED_ROUTES_IDS_EXTRA", profileRouteIds);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

}
