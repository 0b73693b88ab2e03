/*
 * Builds a dialog for choosing the map type and overlays, and applies the choices to a GoogleMap.
 * Constructing an instance reads the saved type from Config, builds one toggle row per map from
 * MapHandler with its saved enabled flag, and applies the saved type to the map at once.
 * showChooser creates a second instance, hands it a type and the callback, and shows it; that
 * instance wires up its radio buttons and rows in onCreateView. Radio clicks only change the
 * pending type and report it. The OK button saves the type and every overlay flag to Config,
 * applies the type, reports each one to the callback and dismisses the dialog.
 */
package dk.oblarel.dnature2.helpers.mapoverlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.MapHandler;
import dk.oblarel.dnature2.helpers.Config;
import dk.oblarel.dnature2.models.Map;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MapOptionsHelper
    extends DialogFragment
{
  /**
   * Receives the dialog's choices. onSetType gets the dialog's type number on every radio click
   * and again on OK; onSetOverlayEnabled gets one call per overlay row on OK.
   */
  public interface MapOverlayCallback
  {
    void onSetType(int type);
    
    void onSetOverlayEnabled(Map map, boolean enabled);
  }
  
  private Context                      mContext;
  private GoogleMap                    mGoogleMap;
  private MapOverlayCallback           mCallback;
  
  private RadioButton                  mSatelliteRadioButton;
  private RadioButton                  mTerrainRadioButton;
  private RadioButton                  mHybridRadioButton;
  
  /**
   * One row per map, built in the constructor and reused by every onCreateView; their view models
   * hold the checked state that is read on OK.
   */
  private ArrayList<MapOverlayView>    mOverlays;
  
  /**
   * Used as the type when nothing is saved; readSavedState turns it, or any lower value, into 3.
   */
  public final static int              DEFAULT_MAP      = -1;
  /**
   * Sentinel type number that the short showChooser overload passes to mean "use the saved type";
   * showChooser never stores it as the selection.
   */
  private static final int             ENABLED_SAVE     = 134923043;
  
  private int                          mSelectedMapType = DEFAULT_MAP;
  private String                       TAG              = MapOptionsHelper.class.getSimpleName();
  
  /**
   * The order matters: the saved type must be read before setMapType applies it, and mContext must
   * be set before either step uses Config.
   */
  @SuppressWarnings("unused")
  public MapOptionsHelper(Context context, GoogleMap googleMap)
  {
    mContext = context;
    mGoogleMap = googleMap;
    readSavedState();
    prepareOverlayList();
    setMapType();
  }
  
  /**
   * Applies the selected type to the map. The selected type uses the
   * dialog's own numbering (1 satellite, 2 terrain, 3 hybrid), not the
   * GoogleMap constants.
   */
  private void setMapType()
  {
    // Case 2 has no branch of its own, so terrain is reached through default, as are -1 and any
    // number other than 0, 1, 3 and 4. Each branch returns early when the map already shows that
    // type, so setMapType is not called again.
    switch (mSelectedMapType)
    {
    case 0:
      if (mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL)
      {
        return;
      }
      mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
      break;
    case 1:
      if (mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE)
      {
        return;
      }
      mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
      break;
    case 3:
      if (mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID)
      {
        return;
      }
      mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
      break;
    case 4:
      if (mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_NONE)
      {
        return;
      }
      mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
      break;
    default:
      if (mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN)
      {
        return;
      }
      mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
      break;
    }
  }
  
  @SuppressWarnings("unused")
  public void showChooser(FragmentManager fragmentManager,
                          MapOverlayCallback callback)
  {
    showChooser(fragmentManager, ENABLED_SAVE, callback);
  }
  
  public void showChooser(FragmentManager fragmentManager,
                          int mapType,
                          MapOverlayCallback callback)
  {
    // An explicit non-negative type wins; the sentinel or any negative value falls back to the
    // saved type. For example, showChooser(fm, 2, cb) opens with terrain selected whatever is
    // saved, while passing -1 reads Config.
    if ((mapType != ENABLED_SAVE) && (mapType >= 0))
    {
      mSelectedMapType = mapType;
    }
    else
    {
      readSavedState();
    }
    
    // The shown dialog is a new instance, which reads the saved type and overlay states in its own
    // constructor. It is then handed the type chosen here.
    MapOptionsHelper mapOptionsHelper = new MapOptionsHelper(mContext,
                                                             mGoogleMap);
    mapOptionsHelper.mSelectedMapType = mSelectedMapType;
    // The callback must be set here, because the OK and radio handlers call it without a null
    // check.
    mapOptionsHelper.setCallback(callback);
    mapOptionsHelper.show(fragmentManager, TAG);
  }
  
  private void setCallback(MapOverlayCallback callback)
  {
    mCallback = callback;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);
    // Replaces the default dialog window background, so only the inflated layout is drawn.
    getDialog().getWindow()
               .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    View view = inflater.inflate(R.layout.dialog_maplayer, container);
    
    addOverlayViews(view);
    prepareRadioButtons(view);
    
    ((LinearLayout) view.findViewById(R.id.dialog_maplayer_ok_container))
        .setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            // The type is stored as a decimal string, the form readSavedState parses back;
            // terrain, for example, is saved as "2".
            Config.setConfiguration(mContext,
                                    "CONF_MAPLAYER_TYPE",
                                    mSelectedMapType + "");
            // Only OK applies the type to the map; radio clicks before it leave the map unchanged.
            setMapType();
            mCallback.onSetType(mSelectedMapType);
            
            // Every row is saved and reported, changed or not, so the callback gets one
            // onSetOverlayEnabled per map on each OK.
            for (MapOverlayView mapOverlayView : mOverlays)
            {
              
              MapOverlayViewModel mapOverlayViewModel = mapOverlayView.getViewModel();
              Config.setMapOverlayEnabled(mContext,
                                          mapOverlayViewModel.getMap(),
                                          mapOverlayViewModel.isChecked());
              mCallback.onSetOverlayEnabled(mapOverlayViewModel.getMap(),
                                            mapOverlayViewModel.isChecked());
            }
            getDialog().dismiss();
          }
        });
    
    return view;
  }
  
  private void prepareRadioButtons(View view)
  {
    // One listener serves both the labels and the buttons, so tapping a type's text selects it
    // just as its button does.
    View.OnClickListener radioButtonClickListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onRadioButtonClicked(v, mCallback);
      }
    };
    
    TextView textMapLayerTypeSatellite = (TextView) view.findViewById(R.id.textMapLayerTypeSatellite);
    textMapLayerTypeSatellite.setOnClickListener(radioButtonClickListener);
    mSatelliteRadioButton = (RadioButton) view.findViewById(R.id.radioMapLayerTypeSatellite);
    mSatelliteRadioButton.setOnClickListener(radioButtonClickListener);
    // The three buttons are set separately, and only the one matching mSelectedMapType is checked;
    // a type outside 1 to 3, such as 0 or 4, leaves none checked.
    mSatelliteRadioButton.setChecked(mSelectedMapType == 1);
    
    TextView textMapLayerTypeTerrain = (TextView) view.findViewById(R.id.textMapLayerTypeTerrain);
    textMapLayerTypeTerrain.setOnClickListener(radioButtonClickListener);
    mTerrainRadioButton = (RadioButton) view.findViewById(R.id.radioMapLayerTypeTerrain);
    mTerrainRadioButton.setOnClickListener(radioButtonClickListener);
    mTerrainRadioButton.setChecked(mSelectedMapType == 2);
    
    TextView textMapLayerTypeHybrid = (TextView) view.findViewById(R.id.textMapLayerTypeHybrid);
    textMapLayerTypeHybrid.setOnClickListener(radioButtonClickListener);
    mHybridRadioButton = (RadioButton) view.findViewById(R.id.radioMapLayerTypeHybrid);
    mHybridRadioButton.setOnClickListener(radioButtonClickListener);
    mHybridRadioButton.setChecked(mSelectedMapType == 3);
  }
  
  /**
   * Create the views which the user can toggle for extra layers.
   */
  private void prepareOverlayList()
  {
    readSavedState();
    mOverlays = new ArrayList<>();
    
    List<Map> maps = MapHandler.getAllMap();
    // If MapHandler returns no list, mOverlays stays empty and the dialog shows no overlay rows.
    if (maps == null)
    {
      return;
    }
    
    // Add map overlay
    for (int i = 0; i < maps.size(); i++)
    {
      Map map = maps.get(i);
      // Each row starts from the flag saved on the previous OK.
      boolean isChecked = Config.getMapOverlayEnabled(mContext, map);
      
      MapOverlayViewModel mapOverlayViewModel = new MapOverlayViewModel(map,
                                                                        isChecked);
      MapOverlayView mapOverlayView = new MapOverlayView(mContext,
                                                         mapOverlayViewModel);
      mOverlays.add(mapOverlayView);
    }
  }
  
  /**
   * Add the views representing overlays to the view.
   * 
   * @param view the plain dialog view
   */
  private void addOverlayViews(View view)
  {
    LinearLayout extraMapsContainer = (LinearLayout) view.findViewById(R.id.dialog_maplayer_scrollview_container);
    
    if (mOverlays == null)
    {
      return;
    }
    for (int i = 0; i < mOverlays.size(); i++)
    {
      MapOverlayView overlay = mOverlays.get(i);
      // A view can have only one parent, and addView throws if it already has one. The rows are
      // reused, so when onCreateView runs again they are first detached from the earlier layout.
      if (overlay.getParent() != null)
      {
        ((ViewGroup) overlay.getParent()).removeView(overlay);
      }
      extraMapsContainer.addView(overlay);
    }
  }
  
  private void readSavedState()
  {
    String mapTypeSave = Config.getConfiguration(mContext,
                                                 "CONF_MAPLAYER_TYPE",
                                                 DEFAULT_MAP + "");
    // Integer.parseInt throws NumberFormatException if the stored text is not an integer.
    int mapTypeParsed = Integer.parseInt(mapTypeSave);
    // Values of 0 and above are kept as stored; -1, meaning nothing saved, and anything lower
    // become 3 (hybrid). For example, an empty config gives "-1", then -1, then 3, while a saved
    // "2" stays 2.
    mSelectedMapType = mapTypeParsed > DEFAULT_MAP ? mapTypeParsed : 3;
  }
  
  public void onRadioButtonClicked(View view, MapOverlayCallback callback)
  {
    // A button and its label share a case, so either one selects the type. An id not listed here
    // leaves the selection unchanged, but the buttons are still re-synced and the type is still
    // reported.
    switch (view.getId())
    {
      case R.id.radioMapLayerTypeSatellite:
      case R.id.textMapLayerTypeSatellite:
      {
        mSelectedMapType = 1;
        break;
      }
      case R.id.radioMapLayerTypeTerrain:
      case R.id.textMapLayerTypeTerrain:
      {
        mSelectedMapType = 2;
        break;
      }
      case R.id.radioMapLayerTypeHybrid:
      case R.id.textMapLayerTypeHybrid:
      {
        mSelectedMapType = 3;
        break;
      }
      default:
      {
      }
    }
    // Setting all three each time leaves only the selected one checked.
    mSatelliteRadioButton.setChecked(mSelectedMapType == 1);
    mTerrainRadioButton.setChecked(mSelectedMapType == 2);
    mHybridRadioButton.setChecked(mSelectedMapType == 3);
    
    // Reports the pending type straight away; nothing is saved or applied to the map until OK.
    callback.onSetType(mSelectedMapType);
  }
}
