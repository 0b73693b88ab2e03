package dk.oblarel.dnature2.views.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.GoogleAnalyticsHandler;
import dk.oblarel.dnature2.handlers.IntroElementHandler;
import dk.oblarel.dnature2.models.IntroElement;
import dk.oblarel.dnature2.views.fragments.IntroFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The introduction: one swipeable IntroFragment page per IntroElement row, in SortIndex order.
 * The start button on the last page finishes the activity, and MainActivity then continues its
 * start-up in onActivityResult.
 */
public class IntroActivity extends BaseActivity {

    private List<IntroElement> mIntroElements;

    @Override
    protected void sendToGoogleAnalytics() {
        GoogleAnalyticsHandler.getInstance(this).logEvent("view_item_list", GoogleAnalyticsHandler.ContentType.INTRO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        mIntroElements = IntroElementHandler.getAll();
        if (mIntroElements == null) {
            mIntroElements = new ArrayList<>();
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
    }

    private class IntroPagerAdapter extends FragmentStatePagerAdapter {

        IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            boolean isLastItem = position == mIntroElements.size() - 1;
            return IntroFragment.newInstance(mIntroElements.get(position), isLastItem);
        }

        @Override
        public int getCount() {
            return mIntroElements.size();
        }
    }
}
