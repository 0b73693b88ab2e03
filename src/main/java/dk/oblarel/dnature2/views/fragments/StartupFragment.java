/*
 * One page of the startup flow, built from arguments saved by newInstance and read back in
 * onCreate. Position 1 shows the options page: download checkboxes and a start button that reports
 * the choices to the host. Any other position uses the first-step layout, and only position 0
 * wires its next arrow. Clicks go to the host activity, which must implement
 * OnFragmentInteractionListener.
 */
package dk.oblarel.dnature2.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import dk.oblarel.dnature2.R;

/**
 * Use the {@link StartupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StartupFragment extends BaseFragment {

    private static final String ARG_STARTUP_DOWNLOAD_IMAGES = "ARG_STARTUP_DOWNLOAD_IMAGES";
    private static final String ARG_STARTUP_DOWNLOAD_MAPS = "ARG_STARTUP_DOWNLOAD_MAPS";
    private static final String ARG_STARTUP_IS_FROM_SETTINGS = "ARG_STARTUP_IS_FROM_SETTINGS";
    private static final String POSITION = "POSITION";
    private OnFragmentInteractionListener mListener;

    private int mPosition;
    boolean mDownloadImages;
    boolean mDownloadMaps;
    boolean mIsFromInApp;

    CheckBox startupMandatoryCheckbox;
    CheckBox startupBinaryCheckbox;
    CheckBox startupMapCheckbox;
    TextView startupMapTextbox;
    TextView startButton;

    ImageView nextImageview;

    /**
     * Stores position and flags as fragment arguments so they survive the fragment being
     * recreated; isFromInApp is stored under the IS_FROM_SETTINGS key.
     */
    public static StartupFragment newInstance(int position, boolean downloadImages, boolean downloadMaps, boolean isFromInApp) {
        StartupFragment fragment = new StartupFragment();
        Bundle args = new Bundle();

        args.putInt(POSITION, position);
        args.putBoolean(ARG_STARTUP_DOWNLOAD_IMAGES, downloadImages);
        args.putBoolean(ARG_STARTUP_DOWNLOAD_MAPS, downloadMaps);
        args.putBoolean(ARG_STARTUP_IS_FROM_SETTINGS, isFromInApp);
        fragment.setArguments(args);
        return fragment;
    }

    public StartupFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance; a fragment built with the empty constructor has
        // none, and getArguments returns null.
        mPosition = getArguments().getInt(POSITION);
        mDownloadImages = getArguments().getBoolean(ARG_STARTUP_DOWNLOAD_IMAGES, false);
        mDownloadMaps = getArguments().getBoolean(ARG_STARTUP_DOWNLOAD_MAPS, false);
        mIsFromInApp = getArguments().getBoolean(ARG_STARTUP_IS_FROM_SETTINGS, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Position 1 gets the options layout (step 2); every other position gets the step 1
        // layout.
        ViewGroup rootView = (ViewGroup) inflater.inflate(mPosition == 1 ? R.layout.fragment_startup_step2 : R.layout.fragment_startup_step1, container, false);
        // Positions other than 0 and 1 inflate the step 1 layout but attach no listener.
        switch (mPosition) {
            case 0:
                nextImageview = (ImageView) rootView.findViewById(R.id.nextImageview);
                nextImageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onNextClicked(mPosition);
                    }
                });
                break;
            case 1:
                startupMandatoryCheckbox = (CheckBox) rootView.findViewById(R.id.startupMandatoryCheckbox);
                startupBinaryCheckbox = (CheckBox) rootView.findViewById(R.id.startupBinaryCheckbox);
                startupBinaryCheckbox.setChecked(mDownloadImages);
                startupMapCheckbox = (CheckBox) rootView.findViewById(R.id.startupMapCheckbox);
                startupMapCheckbox.setChecked(mDownloadMaps);
                // When opened from in-app, the map checkbox and its label are hidden with
                // INVISIBLE, which keeps their space. The checkbox still holds mDownloadMaps, and
                // its state is still reported on start.
                if (mIsFromInApp) {
                    startupMapCheckbox.setVisibility(View.INVISIBLE);
                    startupMapTextbox = (TextView) rootView.findViewById(R.id.startupMapTextbox);
                    startupMapTextbox.setVisibility(View.INVISIBLE);
                }
                startButton = (TextView) rootView.findViewById(R.id.startupButton);
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mandatory is always true; the image and map choices are read from the
                        // checkboxes at click time, not from the saved flags.
                        mListener.onOptionsClicked(mPosition, true, startupBinaryCheckbox.isChecked(), startupMapCheckbox.isChecked());
                    }
                });

                break;
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Rethrows with a message naming the activity if it does not implement the listener.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep a reference to the detached activity.
        mListener = null;
    }

    /**
     * Implemented by the host activity. Each callback gets the position of the page that raised
     * it.
     */
    public interface OnFragmentInteractionListener {
        public void onOptionsClicked(int position, boolean mandatory, boolean binary, boolean maps);
        public void onNextClicked(int position);
        public void onPreviousClicked(int position);
    }
}
