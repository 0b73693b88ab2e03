/*
 * Holds one map and whether its overlay is checked; MapOverlayView writes the flag as the user
 * toggles it, and the options dialog reads both on OK to save and report them.
 */
package dk.oblarel.dnature2.helpers.mapoverlay;

import dk.oblarel.dnature2.models.Map;

public class MapOverlayViewModel
{
  private Map mMap;
  private boolean mIsChecked;
  
  public MapOverlayViewModel(Map map, boolean isChecked)
  {
    mMap = map;
    mIsChecked = isChecked;
  }
  
  public Map getMap()
  {
    return mMap;
  }
  
  public void setMap(Map map)
  {
    mMap = map;
  }
  
  public boolean isChecked()
  {
    return mIsChecked;
  }
  
  public void setChecked(boolean checked)
  {
    mIsChecked = checked;
  }
}
