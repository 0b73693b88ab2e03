package dk.oblarel.dnature2.views.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.GoogleAnalyticsHandler;
import dk.oblarel.dnature2.handlers.IntroElementHandler;
import dk.oblarel.dnature2.helpers.FragmentAdapter;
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

    @Override
    protected void sendToGoogleAnalytics() {
        GoogleAnalyticsHandler.getInstance(this).logEvent("view_item_list", GoogleAnalyticsHandler.ContentType.INTRO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        List<IntroElement> introElements = IntroElementHandler.getAll();
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < introElements.size(); i++) {
            fragments.add(IntroFragment.newInstance(introElements.get(i), i == introElements.size() - 1));
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
    }
}
