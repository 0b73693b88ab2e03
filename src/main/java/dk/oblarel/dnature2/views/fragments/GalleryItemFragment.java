/*
 * Renders one gallery page for a binary id passed in the arguments, choosing the view by the
 * binary's type. Audio gets an ExoPlayer player, video a thumbnail that opens VideoActivity on
 * tap, a GIF a Glide load, and any other image a zoomable view whose vibrant palette color tints
 * the caption. After any branch, an optional caption text id fills the info view, which can open a
 * dialog with the full text. The audio player is created with the view, paused in onPause and
 * released in onDestroyView.
 */
package dk.oblarel.dnature2.views.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.BinaryHandler;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.models.Binary;
import dk.oblarel.dnature2.views.activities.VideoActivity;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryItemFragment extends BaseFragment {
	/**
	 * Adds pinch zoom and pan to the still image; it is set only in the still-image branch.
	 */
	PhotoViewAttacher mAttacher;
    private SimpleExoPlayer mExoPlayer;
    private TextView mTxtShowInfo;

    /**
     * thumbId is used only by video items, and a textId of 0 or less means no caption.
     */
    public static Fragment newInstance(int binaryId, int thumbId, int textId) {
		GalleryItemFragment fragmentFirst = new GalleryItemFragment();

        Bundle args = new Bundle();
        args.putInt("ARG_BINARY_ID", binaryId);
        args.putInt("ARG_BINARY_THUMB_ID", thumbId);
        args.putInt("ARG_TEXT_ID", textId);

        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = null;

        Binary binary = BinaryHandler.getBinaryById(getArguments().getInt("ARG_BINARY_ID"));

		// The same path serves as the audio source, the video intent extra and the GIF load.
		String path = ContentHandler.getBinaryPathById(getActivity(), getArguments().getInt("ARG_BINARY_ID"));
        if(binary.isAudio()){
			root = inflater.inflate(R.layout.fragment_gallery_item_exoplayer, container, false);
			PlayerView player = root.findViewById(R.id.exoplayer);

			DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
			AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
					new AdaptiveTrackSelection.Factory(bandwidthMeter);

			DefaultTrackSelector trackSelector =
					new DefaultTrackSelector(videoTrackSelectionFactory);

			mExoPlayer = ExoPlayerFactory.newSimpleInstance(getActivity(),  trackSelector);
			player.setPlayer(mExoPlayer);
			// A timeout of 0 and no hide-on-touch keep the playback controls on screen, since
			// nothing here starts playback.
			player.setControllerShowTimeoutMs(0);
			player.setControllerHideOnTouch(false);

			DefaultDataSourceFactory dataSourceFactory =
					new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), getString(R.string.app_name)), bandwidthMeter);

			DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

			ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(path),
					dataSourceFactory, extractorsFactory, null, null);

			// prepare only loads the source; audio plays once the user presses play in the
			// controller.
			mExoPlayer.prepare(mediaSource);

        }else if (binary.isVideo()) {
            root = inflater.inflate(R.layout.fragment_gallery_item_video, container, false);


            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    // The video is not loaded on this page; only its path travels in the intent,
                    // while the page shows the separate thumbnail binary.
                    intent.putExtra("path", path);
                    startActivity(intent);
                }
            });

            ImageView imageView = (ImageView) root.findViewById(R.id.gallery_video_thumb);

            ContentHandler.setImage(getActivity(), imageView, getArguments().getInt("ARG_BINARY_THUMB_ID"));

        } else if (binary.isGif()){
            root = inflater.inflate(R.layout.fragment_gallery_item_image, container, false);

            ImageView imageView = (ImageView) root.findViewById(R.id.gallery_image_thumb);

            ProgressBar p = root.findViewById(R.id.progressBar);
            // GIFs load without a progress indicator, so the layout's progress bar is hidden.
            p.setVisibility(View.GONE);

            GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imageView);
	        Glide.with(getActivity()).load(Uri.parse(path)).into(imageViewTarget);



		}else{
            root = inflater.inflate(R.layout.fragment_gallery_item_image, container, false);

		    ImageView imageView;

            imageView = (ImageView) root.findViewById(R.id.gallery_image_thumb);

            ContentHandler.PaletteCallback paletteCallback = new ContentHandler.PaletteCallback() {
                @Override
                public void PaletteIsReady(Palette palette) {
                    // The null checks cover a missing palette, no vibrant swatch, and a palette
                    // delivered before mTxtShowInfo is looked up below; in each case the caption
                    // keeps its layout colors.
                    if(palette != null) {

                        Palette.Swatch swatch = palette.getVibrantSwatch();
                        if (mTxtShowInfo != null && swatch != null) {
                            mTxtShowInfo.setBackgroundColor(swatch.getRgb());
                            mTxtShowInfo.setTextColor(swatch.getBodyTextColor());
                        }
                    }
                }
            };


            mAttacher = new PhotoViewAttacher(imageView);

            // Hands the attacher and palette callback to ContentHandler together with a
            // placeholder drawable.
            ContentHandler.setImage(getActivity(), imageView, binary.getId(),
                    false, R.drawable.image_placeholder, mAttacher, paletteCallback);
        }

        // Hook up description
		mTxtShowInfo = root.findViewById(R.id.txtShowInfo);
		int textId = getArguments().getInt("ARG_TEXT_ID");

		// Every inflated layout must contain txtShowInfo. A text id above 0 shows the caption;
		// otherwise it is hidden.
		if (textId > 0) {
			final String galleryText = ContentHandler.getLanguageTextById(textId);
			mTxtShowInfo.setText(galleryText);
			// A boolean resource decides whether tapping the caption opens a cancelable dialog
			// with the full text and an OK button that only closes it.
			if (getResources().getBoolean(R.bool.enable_gallerytext_onclick_dialog)) {
				mTxtShowInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(true).setTitle(R.string.dnature_app_name)
								.setMessage(galleryText)
								.setPositiveButton(android.R.string.ok, null);
						builder.show();
					}
				});
			}

			mTxtShowInfo.setVisibility(View.VISIBLE);
		}else{
			mTxtShowInfo.setVisibility(View.GONE);
		}

        return root;
    }

    @Override
	public void onPause() {
		super.onPause();
		// Only audio items have a player
		if (mExoPlayer != null) {
			// Pausing keeps the prepared source and position, so coming back to the page can
			// resume playback.
			mExoPlayer.setPlayWhenReady(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The player belongs to this view; onCreateView makes a new one with the next view.
		if (mExoPlayer != null) {
			mExoPlayer.release();
			// Cleared so a later onPause skips the released player and the next view builds a
			// fresh one.
			mExoPlayer = null;
		}
	}

}
