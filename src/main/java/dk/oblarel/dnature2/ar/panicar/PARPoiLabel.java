/*
 * Adapts the library poi label to a ResolvedPoi, taking the title from its text and using no
 * offset, the given layout and the radar dot drawable. createView tags the view with the
 * ResolvedPoi for CameraFragment's click handler and loads its icon file. updateContent rewrites
 * the distance text in three ranges, each with its own minimum change before the text is redrawn.
 */
package dk.oblarel.dnature2.ar.panicar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.ar.ResolvedPoi;

import java.text.DecimalFormat;

public class PARPoiLabel extends com.dopanic.panicarkit.lib.PARPoiLabel {

    //The formatters
    protected static final DecimalFormat FORMATTER_DISTANCE_LARGEST = new DecimalFormat("#### km");
    protected static final DecimalFormat FORMATTER_DISTANCE_LARGE = new DecimalFormat("##0.0 km");
    protected static final DecimalFormat FORMATTER_DISTANCE_SMALL = new DecimalFormat("### meter");

    protected int defaultRadarResourceId = R.drawable.radar_dot;
    protected ResolvedPoi mResolvedPoi;

    public PARPoiLabel(ResolvedPoi pop, int rstLayoutId)
    {
        super(pop.getLocation());

        this._title = pop.getText();

        //No offset for the label
        this.offset.set(0, 0);

        //Set the layout to use
        this.layoutId = rstLayoutId;

        this.radarResourceId = defaultRadarResourceId;

        this.mResolvedPoi = pop;
    }

    @Override
    public void createView() {

        super.createView();

        if(mResolvedPoi != null)
        {
            getView().setTag(mResolvedPoi);

            //Load the image
            Bitmap bitmap = BitmapFactory.decodeFile(mResolvedPoi.getImage().replace("file://", ""));

            // decodeFile yields null for a missing or unreadable file, and the icon view is then
            // left unchanged.
            if(bitmap != null)
            {
                iconImageView.setImageBitmap(bitmap);
                iconImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void updateContent() {

        if (this.hasCreatedView) {

            //Switch Text according to distance
            if (this.distanceToUser >= 10000.0) {

                // 10 km and above: waits for a 1000 m change; e.g. 12345 m gives floor(12.345) =
                // 12, shown as "12 km".
                if(Math.abs(this.distanceToUser - _lastUpdateAtDistance) < 1000)
                {
                    return;
                }

                double dd = Math.floor(this.distanceToUser / 1000.0D);
                this._distance = FORMATTER_DISTANCE_LARGEST.format(dd);

            } else if (this.distanceToUser > 1000.0) {

                if(Math.abs(this.distanceToUser - _lastUpdateAtDistance) < 100)
                {
                    return;
                }

                // Between 1 and 10 km, after a 100 m change, one decimal rounded down: 2468 m
                // gives 24 / 10 = 2.4, shown as "2.4 km".
                double dd = Math.floor(this.distanceToUser / 100.0D) / 10.0D;
                this._distance = FORMATTER_DISTANCE_LARGE.format(dd);

            } else {

                if(Math.abs(this.distanceToUser - _lastUpdateAtDistance) < 10)
                {
                    return;
                }

                // Up to 1000 m, after a 10 m change, rounded down to a multiple of 5: 37 m gives
                // floor(7.4) * 5 = 35, shown as "35 meter".
                double dd = Math.floor(this.distanceToUser / 5.0D) * 5.0D;
                this._distance = FORMATTER_DISTANCE_SMALL.format(dd);
            }


            if (distanceTextView != null)
                distanceTextView.setText(this._distance);

            // Only reached when the text was rewritten, so later changes are measured from the
            // last shown distance.
            this._lastUpdateAtDistance = (float)this.distanceToUser;
        }
    }

    @Override
    public void setIconImageViewResource(int i)
    {

    }
}
