/*
 * Shows one narrative point: its title, its description, an optional video preview with a play
 * button, an optional blurred background, and one button per choice. The point comes from
 * setNarrativPoi on first creation, or is reloaded by id from saved state. onCreateView only binds
 * views. onActivityCreated fills them, so the point must be known by then. Pressing any option
 * button finishes the host activity with RESULT_OK. The result intent carries the chosen choice's
 * id when that choice is valid.
 */
package dk.oblarel.dnature2.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.general.CustomTypefaces;
import dk.oblarel.dnature2.handlers.BinaryHandler;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.NarrativHandler;
import dk.oblarel.dnature2.models.Binary;
import dk.oblarel.dnature2.models.NarrativPoi;
import dk.oblarel.dnature2.models.NarrativPoiChoise;
import dk.oblarel.dnature2.views.activities.VideoActivity;

import java.util.List;

import timber.log.Timber;

/***
 * NarrativPoiFragment handles and shows the intro and first part of a Narrativ.
 */
public class NarrativPoiFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key for the point's id. onSaveInstanceState writes it, and onActivityCreated reads it
     * back to look the point up again through NarrativHandler.
     */
    private static final String STATE_NARRATIV_POI_ID = "fragment-state-narrativ-poi-id";

    /***
     * Layout properties
     */
    protected TextView mTvTitle;
    protected TextView mTvDescription;
    protected ImageView mVideoPreview;
    protected ProgressBar mThumbProgress;
    protected ImageView mPlay;
    protected LinearLayout mButtonsContainer;
    protected ScrollView mScrollview;
    ImageView bgImageView;

    /**
     * Local path of the localized video, set in onActivityCreated only when a video binary exists.
     * While it is null, onPlayClick does nothing.
     */
    protected String path = null;

    /***
     * Attributes
     */
    protected NarrativHandler narrativHandler;
    /**
     * Dereferenced without a check in onActivityCreated and onSaveInstanceState, so it must be set
     * before those run.
     */
    protected NarrativPoi mNarrativPoi;

    public NarrativPoiFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        final View view = inflater.inflate(R.layout.fragment_narrativ_poi, container, false);
        mTvTitle = view.findViewById(R.id.tvTitle);
        mTvDescription = view.findViewById(R.id.tvDescription);
        mVideoPreview = view.findViewById(R.id.videoPreview);
        mThumbProgress = view.findViewById(R.id.thumbProgress);
        mPlay = view.findViewById(R.id.imagePlay);

        // onPlayClick is protected, so a subclass can change what the play icon does.
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlayClick(view);
            }
        });

        mButtonsContainer = view.findViewById(R.id.buttonsContainer);
        mScrollview = view.findViewById(R.id.scrollView);
        bgImageView = view.findViewById(R.id.narrativpoi_intro_bg);


        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Timber.d("onSaveInstanceState");
        // Only the id is saved, not the object; the point is looked up again on restore.
        outState.putInt(STATE_NARRATIV_POI_ID, mNarrativPoi.getId());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Timber.d("onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // A saved id replaces whatever setNarrativPoi supplied. containsKey is checked first, so
        // the default 0 is not used here.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_NARRATIV_POI_ID)) {
            mNarrativPoi = NarrativHandler.getNarrativPoi(savedInstanceState.getInt(STATE_NARRATIV_POI_ID, 0));
        }

        mTvTitle.setText(ContentHandler.getLanguageTextById(mNarrativPoi.getGeneralDescriptionTextId()));
        mTvDescription.setText(ContentHandler.getLanguageTextById(mNarrativPoi.getDescriptionTextId()));

        // Whether a localized video exists decides the preview. With a video, its path is kept and
        // the thumbnail is loaded; without one, the play icon is hidden.
        Binary binary = NarrativHandler.getLocalizedVideoBinaryByNarrativPoiId(mNarrativPoi.getId());
        if (binary != null) { // We have a video
            this.path = ContentHandler.getBinaryPathById(getActivity(), binary.getId());
            setupVideoPreview();
        } else {
            onVideoNotAvailable();
        }

        CustomTypefaces.setTypeFace(mTvTitle, R.string.font_title);
        CustomTypefaces.setTypeFace(mTvDescription, R.string.font_description);

        int bgImage = mNarrativPoi.getBackgroundImageId();
        // Ids of 0 or below mean no background image, and the layout's own background is left as
        // it is.
        if (bgImage > 0) {
            ContentHandler.setImageBlur(getActivity(), bgImageView, bgImage);
        }

        // Buttons are appended to the container without removing any existing children.
        createOptions();
    }

    protected void setupVideoPreview() {
        // The preview needs its own thumbnail binary. A video without a thumbnail takes the
        // unavailable path and hides the play icon, even though path was already set. The progress
        // bar stays visible in that case.
        Binary thumbnail = BinaryHandler.getBinaryById(mNarrativPoi.getVideoThumbnailImageId());
        if (thumbnail != null) {

            // This local path shadows the field, so the field keeps the video path for
            // onPlayClick.
            String path = ContentHandler.getBinaryPathById(getActivity(), thumbnail.getId());
            Picasso.get()
                    .load(path)
                    .into(mVideoPreview);

            // The preview is shown and faded in at once, while Picasso loads the image in the
            // background.
            mVideoPreview.setVisibility(View.VISIBLE);
            mVideoPreview.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            mThumbProgress.setVisibility(View.GONE);
        } else {
            onVideoNotAvailable();
        }
    }

    protected void onVideoNotAvailable() {
        Timber.d("onVideoNotAvailable");
        // Only the play icon is hidden; the preview and progress bar keep their current
        // visibility.
        mPlay.setVisibility(View.GONE);

    }

    protected void onPlayClick(View v) {
        Timber.d("onPlayClick");
        if (this.path != null) {
            Intent intent = new Intent(getActivity(), VideoActivity.class);
            // The video path is handed to VideoActivity under the extra key "path".
            intent.putExtra("path", this.path);
            startActivity(intent);
        }
    }

    protected void createOptions() {
        Timber.d("createOptions");

        List<NarrativPoiChoise> choises = NarrativHandler.getNarrativPoiChoiseByNarrativPoiId(mNarrativPoi.getId());

        // With no choices, a single close button is added with a null tag. onClick then returns a
        // result without a choice id. This button gets no layout params, so it uses the
        // container's defaults.
        if (choises.size() == 0) { // NarrativPoi has no choises, show 'close' option
            final Button button = new Button(new ContextThemeWrapper(getActivity(), R.style.square_green_button), null, 0);
            button.setTag(null);
            button.setText(R.string.narrativ_close);
            button.setOnClickListener(this);
            mButtonsContainer.addView(button);
        } else {
            // Setup options
            for (NarrativPoiChoise choise : choises) {
                final Button button = new Button(new ContextThemeWrapper(getActivity(), R.style.square_green_button), null, 0);

                // The tag carries the choice object itself, which onClick reads back and casts.
                button.setTag(choise);
                button.setText(ContentHandler.getLanguageTextById(choise.getChoiseTextId()));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels: full width, with 10 px below each choice button.
                params.setMargins(0, 0, 0, 10);
                button.setLayoutParams(params);

                button.setOnClickListener(this);
                mButtonsContainer.addView(button);
            }
        }

        mButtonsContainer.requestLayout();
    }

    public NarrativPoi getNarrativPoi() {
        Timber.d("getNarrativPoi");
        return mNarrativPoi;
    }

    /**
     * Must be called before onActivityCreated the first time the fragment is shown.
     */
    public void setNarrativPoi(NarrativPoi mNarrativPoi) {
        Timber.d("setNarrativPoi");
        this.mNarrativPoi = mNarrativPoi;
    }

    @Override
    public void onClick(View v) {
        Timber.d("onClick");

        Intent result = new Intent();

        // A null tag means the close button was pressed.
        if (v.getTag() != null) {
            NarrativPoiChoise choise = (NarrativPoiChoise) v.getTag();
            // The id is added only when both the choice id and its target point id are positive.
            // For example, a choice with id 5 and target 0 returns no extra, the same as close.
            if (choise.getId() > 0 && choise.getChoiseNarrativPoiId() > 0) {
                result.putExtra("narrativ_poi_choice_id", choise.getId());
            }
        }

        // The result is always RESULT_OK. The caller tells close from a choice by whether
        // "narrativ_poi_choice_id" is present.
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }
}
