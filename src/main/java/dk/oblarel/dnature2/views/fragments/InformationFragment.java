/*
 * An activity that shows four swipeable pages in a ViewPager, each page an
 * InformationFragmentContent. onCreate builds its layout by calling its own onCreateView, which
 * creates the pages and a FragmentAdapter. That adapter is given this activity's support fragment
 * manager, the page list and a title array.
 */
package dk.oblarel.dnature2.views.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.helpers.FragmentAdapter;
import dk.oblarel.dnature2.views.InformationFragmentContent;

import java.util.ArrayList;
import java.util.List;

public class InformationFragment extends FragmentActivity{

    private ViewPager mPager;
    private FragmentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView here is an ordinary method called directly. With a null container and
        // attachToRoot false, inflate returns the layout's root view, which becomes the content
        // view.
        setContentView(onCreateView(getLayoutInflater(), null, savedInstanceState));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_information, container, false);

        Fragment f1 = newFragmentInstance("Krigshistorie");
        Fragment f2 = newFragmentInstance("Landskab");
        Fragment f3 = newFragmentInstance("Fauna");
        Fragment f4 = newFragmentInstance("Flora");


        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(f1);
        fragments.add(f2);
        fragments.add(f3);
        fragments.add(f4);

        // The titles hold the same four strings, in the same order, as the headers of the pages
        // above.
        String[] categories = new String[]{"Krigshistorie","Landskab","Fauna","Flora"};

        mAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, categories);

        mPager = (ViewPager)v.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        return v;
    }

    /**
     * Each page is an InformationFragmentContent showing its header, subheader and content arguments.
     */
    private Fragment newFragmentInstance(String text) {
        // The header argument is the given text, while the subheader and content are the same
        // fixed strings on every page.
        Fragment fragment = new InformationFragmentContent();
        Bundle bundle = new Bundle();
        bundle.putString("header", text);
        bundle.putString("subheader", "Her st\ufffdr en flot underoverskrift");
        bundle.putString("content", "bla bla bla bla bla");
        fragment.setArguments(bundle);
        return fragment;
    }
}
