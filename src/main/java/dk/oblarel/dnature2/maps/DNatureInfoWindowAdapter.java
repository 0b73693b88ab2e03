/*
 * Supplies the map's info windows, using two copies of one layout that are inflated once in the
 * constructor and reused on every call. Clusters get a count text and no icon; single markers get
 * their title and an optional image from the information MapHelper keeps for the marker. Because
 * getInfoContents always returns null, any null from getInfoWindow leaves the map to show its
 * default window.
 */
package dk.oblarel.dnature2.maps;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.helpers.MapHelper;

public class DNatureInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Two separate copies, so hiding the icon in the cluster window never hides it in the marker
     * window, which never sets it visible again.
     */
    private final View poiContent;
    private final View clusterContent;
    Context mContext;
    private MapHelper mapHelper;

    public DNatureInfoWindowAdapter(Context context, MapHelper mapHelper) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        poiContent = inflater.inflate(R.layout.map_info_window, null);
        clusterContent = inflater.inflate(R.layout.map_info_window, null);
        this.mapHelper = mapHelper;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        if (marker == null) {
            return null;
        }

        TextView tv;
        ImageView ivImage;

        if (marker.isCluster()) {
            tv = clusterContent.findViewById(android.R.id.text1);
            ivImage = clusterContent.findViewById(android.R.id.icon);

            // The count is joined straight to the resource text, e.g. 12 markers give "12"
            // followed by that text with no space added.
            tv.setText(marker.getMarkers().size() + mContext.getString(R.string.cluster_infowindow_text));
            ivImage.setVisibility(View.GONE);

            // Raw pixels in left, top, right, bottom order, not scaled for screen density.
            tv.setPadding(20, 30, 20, 30);

            return clusterContent;
        } else {
            if (mapHelper.getMapMarkerInformation(marker) == null) {
                return null;
            }

            tv = poiContent.findViewById(android.R.id.text1);
            ivImage = poiContent.findViewById(android.R.id.icon);

            tv.setText(marker.getTitle());

            String imagePath = mapHelper.getMapMarkerInformation(marker).getImagePath();
            if (imagePath != null) {
                ivImage.setImageURI(Uri.parse(imagePath));
            } else {
                // The view is reused, so the previous marker's picture is cleared.
                ivImage.setImageDrawable(null);
            }

            return poiContent;
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
