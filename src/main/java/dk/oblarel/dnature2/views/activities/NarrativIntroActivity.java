/*
 * Shows the intro screen for one narrativ chosen by the "ARG_NARRATIV_ID" extra: its name,
 * description, distance and estimated time, a blurred background from its initial POI, and a start
 * button that opens NarrativMapActivity. onCreate checks the id and looks up the narrativ before
 * any layout is inflated, so a missing or unknown id finishes the activity with nothing built.
 * Only after that does buildUI bind the views. sendToGoogleAnalytics reads the id and narrativ
 * fields that onCreate sets to name the viewed item.
 */
package dk.oblarel.dnature2.views.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.CustomTypefaces;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.GoogleAnalyticsHandler;
import dk.oblarel.dnature2.handlers.NarrativHandler;
import dk.oblarel.dnature2.models.Narrativ;
import dk.oblarel.dnature2.models.NarrativPoi;

import timber.log.Timber;

/**
 * The narrativ introduction activity.
 */
public class NarrativIntroActivity extends BaseActivity
{
    private int mNarrativId;
    private Narrativ mNarrativ;
    private NarrativPoi mNarrativPoi;
    private boolean mAlertShown = false;

    protected ImageView bgImageView;
    protected TextView mTitle;
    protected TextView mDesc;
    protected TextView mDistance;
    protected TextView mDuration;
    protected RelativeLayout mMain;
    protected Button mStartButton;

    @Override
    protected void sendToGoogleAnalytics() {
        // mNarrativ stays null if onCreate stopped on a missing or unknown id, so the item name
        // falls back to null in that case.
        GoogleAnalyticsHandler googleAnalyticsHandler = GoogleAnalyticsHandler.getInstance(this);
        googleAnalyticsHandler.logEvent(
                "view_item",
                mNarrativId,
                mNarrativ != null ? ContentHandler.getLanguageTextById(mNarrativ.getNameTextId()) : null,
                GoogleAnalyticsHandler.ContentType.NARRATIV);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= 21)
        {
            getSupportActionBar().setElevation(0f);
        }

        // Retrieve narrativ
        mNarrativId = getIntent().getIntExtra("ARG_NARRATIV_ID", 0);

        // getIntExtra returns 0 when the extra is absent, so 0 means "not specified" rather than a
        // real id.
        if (mNarrativId == 0)
        {
            Timber.e("id extra not specified");
            finish();
            return;
        }

        mNarrativ = NarrativHandler.getNarrativById(mNarrativId);

        if (mNarrativ != null) {
            mNarrativPoi = NarrativHandler.getInitialNarrativPoi(mNarrativ);
        }

        // Finishing and returning here, before setContentView, means buildUI never runs with a
        // null narrativ. The text setters and the start button listener depend on that.
        if (mNarrativ == null)
        {
            Timber.e("Narrativ with id " + mNarrativId + " not found!");
            finish();

            return;
        }

        // The layout must be set before buildUI, because each findViewById there looks up a view
        // from it.
        setContentView(R.layout.activity_narrativ_intro);

        buildUI();
    }

    private void buildUI()
    {
        mTitle = (TextView) findViewById(R.id.tvTitle);
        mDesc = (TextView) findViewById(R.id.tvDescription);
        mDistance = (TextView) findViewById(R.id.tvDistance);
        mDuration = (TextView) findViewById(R.id.tvDuration);
        mMain = (RelativeLayout) findViewById(R.id.main);
        mStartButton = (Button) findViewById(R.id.btnStart);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NarrativMapActivity reads the narrativ id under the "id" key, not
                // "ARG_NARRATIV_ID".
                Intent narrativeMapActivity = new Intent(NarrativIntroActivity.this,  NarrativMapActivity.class);
                narrativeMapActivity.putExtra("id", mNarrativ.getId());
                startActivity(narrativeMapActivity);
            }
        });

        bgImageView = (ImageView) findViewById(R.id.narrativ_intro_bg);

        mTitle.setText(ContentHandler.getLanguageTextById(mNarrativ.getNameTextId()));
        mDesc.setText(ContentHandler.getLanguageTextById(mNarrativ.getDescriptionTextId()));
        mDistance.setText(ContentHandler.formatDist(mNarrativ.getDistance()));
        // For example, an estimated time of 45 gives "Ca. 45 " followed by the minutes string.
        mDuration.setText("Ca. "+mNarrativ.getEstimatedTime()+" "+getString(R.string.minutes));

        // Set the font type
        CustomTypefaces.setTypeFace(mTitle, R.string.font_title);
        CustomTypefaces.setTypeFace(mDesc, R.string.font_description);
        CustomTypefaces.setTypeFace(mDistance, R.string.narrativ_font);
        CustomTypefaces.setTypeFace(mDuration, R.string.narrativ_font);
        CustomTypefaces.setTypeFace(mStartButton, R.string.narrativ_font);

        // When the narrativ has no initial POI, the background image view is left untouched.
        NarrativPoi initialNarrativPoi = NarrativHandler.getInitialNarrativPoi(mNarrativ);

        if (initialNarrativPoi != null)
        {
            int backgroundImageId = initialNarrativPoi.getBackgroundImageId();


            ContentHandler.setImageBlur(this, bgImageView, backgroundImageId);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action bar's up arrow, enabled in onCreate, acts as back. Any other item goes to
            // the superclass.
            case android.R.id.home:
                // Clicked back button in top menu
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
