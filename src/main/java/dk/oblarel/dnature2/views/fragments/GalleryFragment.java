/*
 * Shows a swipeable gallery in a ViewPager, with one child GalleryItemFragment per binary id and a
 * tab strip that shows a page counter. newInstance packs three parallel id lists into the
 * arguments. onCreate reads them back into fields, and the adapter indexes all three with the same
 * page position. Pages go through the child fragment manager because they live inside this
 * fragment.
 */
package dk.oblarel.dnature2.views.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.CustomTypefaces;
import dk.oblarel.dnature2.views.ZoomOutPageTransformer;

import java.util.ArrayList;

public class GalleryFragment extends BaseFragment {

	private ViewPager 				mPager;
	private GalleryItemsAdapter 	galleryItemsAdapter;
	/**
	 * mBinaryIds sets the page count, so mThumbIds and mTextIds must be at least as long; entry i
	 * of each list belongs to page i.
	 */
	private ArrayList<Integer> 		mBinaryIds;
	private ArrayList<Integer> 		mTextIds;
    private ArrayList<Integer> 		mThumbIds;



	/**
	 * The key strings here must match those read in onCreate.
	 */
	public static Fragment newInstance(ArrayList<Integer> binaryIds, ArrayList<Integer> binaryThumbIds, ArrayList<Integer> textIds) {


		GalleryFragment fragmentFirst = new GalleryFragment();

		Bundle args = new Bundle();
		args.putIntegerArrayList("ARG_BINARYIDS", binaryIds);
		args.putIntegerArrayList("ARG_BINARY_THUMB_IDS", binaryThumbIds);
		args.putIntegerArrayList("ARG_TEXTIDS", textIds);


		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

    // When requested, this adapter returns a GalleryItemFragment,
    // representing an object in the collection.
    public class GalleryItemsAdapter extends FragmentPagerAdapter {
        public GalleryItemsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

        	// FragmentPagerAdapter keeps created pages in the fragment manager, so this is called
        	// only for positions that have no fragment yet.
        	return GalleryItemFragment.newInstance(mBinaryIds.get(i), mThumbIds.get(i), mTextIds.get(i));
        }

        @Override
        public int getCount() {
            return mBinaryIds.size();
        }

		@Override
		public CharSequence getPageTitle(int position) {
			// With three items, position 0 gives the title 1/3; a single item gets an empty title,
			// so the strip shows no counter.
			if(mBinaryIds.size() > 1)
				return CustomTypefaces.setTextTypeface(position + 1 + "/" + mBinaryIds.size(), R.string.viewPagerIndicatorTitlesFont);

			return "";
		}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read data
		final Bundle args = getArguments();
		if (args.containsKey("ARG_BINARYIDS")) {
			mBinaryIds = args.getIntegerArrayList("ARG_BINARYIDS");
		}

        if (args.containsKey("ARG_BINARY_THUMB_IDS")) {
            mThumbIds = args.getIntegerArrayList("ARG_BINARY_THUMB_IDS");
        }

		if (args.containsKey("ARG_TEXTIDS")) {
			mTextIds = args.getIntegerArrayList("ARG_TEXTIDS");
		}
	}


	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_gallery, container, false);


		// Create an adapter with the fragments we show on the ViewPager
		galleryItemsAdapter = new GalleryItemsAdapter(getChildFragmentManager());
        mPager = (ViewPager) root.findViewById(R.id.pager);
        mPager.setAdapter(galleryItemsAdapter);
		// The first argument draws pages in reverse order while the transformer animates swipes.
		mPager.setPageTransformer(true, new ZoomOutPageTransformer());


		Resources resources = getResources();
        PagerTabStrip pagerTabStrip = PagerTabStrip.class.cast(root.findViewById(R.id.pts_main));
        pagerTabStrip.setDrawFullUnderline(false);
        pagerTabStrip.setTabIndicatorColor(resources.getColor(R.color.tab_indicator_color));
        pagerTabStrip.setBackgroundColor(resources.getColor(R.color.tab_indicator_background_color));
        // Titles of pages other than the current one are drawn at half opacity; text spacing is in
        // pixels, while the size below is in dips.
        pagerTabStrip.setNonPrimaryAlpha(0.5f);
        pagerTabStrip.setTextSpacing(15);
        pagerTabStrip.setTextColor(resources.getColor(R.color.tab_indicator_text_color));
        pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        


        return root;
	}
}
