/*
 * Two-page startup pager whose pages are StartupFragment instances built with the download choices
 * passed in the launching intent. The fragment's next callback moves the pager one page on, and
 * its options callback returns the user's download choices, plus whether the flow came from
 * settings, as an OK result to the caller and closes the screen.
 */
package dk.oblarel.dnature2.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.views.fragments.StartupFragment;

public class StartupActivity extends BaseActivity
        implements StartupFragment.OnFragmentInteractionListener {

    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Fixed page count; getItem is asked for positions 0 and 1 only.
     */
    static final int NUM_PAGES = 2;

    private boolean mDownloadImages = false;
    private boolean mDownloadMaps = false;
    private boolean mIsFromSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        mPagerAdapter = new StartupPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);

        // Settings flag and download defaults come from the launching intent, each false when
        // absent, and are handed to every page in getItem.
        mIsFromSettings = getIntent().getBooleanExtra("ARG_STARTUP_IS_FROM_SETTINGS", false);
        mDownloadImages = getIntent().getBooleanExtra("ARG_STARTUP_DOWNLOAD_IMAGES", false);
        mDownloadMaps = getIntent().getBooleanExtra("ARG_STARTUP_DOWNLOAD_MAPS", false);
    }



    private class StartupPagerAdapter extends FragmentStatePagerAdapter {

        public StartupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return StartupFragment.newInstance(position, mDownloadImages, mDownloadMaps,
                    mIsFromSettings);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    @Override
    public void onPreviousClicked(int page) {

    }

    @Override
    public void onNextClicked(int page) {
        // Moves to the page after the one reporting, so page 0 leads to page 1.
        mViewPager.setCurrentItem(page + 1);
    }

    @Override
    public void onOptionsClicked(final int page, final boolean download_mandatory,
                                 final boolean download_images, final boolean download_maps) {

        final Intent result = new Intent();

        result.putExtra("DOWNLOAD_MANDATORY", download_mandatory );
        result.putExtra("DOWNLOAD_IMAGES", download_images);
        result.putExtra("DOWNLOAD_MAP", download_maps);
        result.putExtra("DOWNLOAD_IS_FROM_SETTINGS", mIsFromSettings);

        // The caller gets RESULT_OK with the three download choices and the settings flag as
        // boolean extras.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when it was opened from settings; otherwise back is ignored
        // and the flow ends through onOptionsClicked.
        if(mIsFromSettings)
            finish();

    }

    @Override
    protected void sendToGoogleAnalytics() {

    }
}
