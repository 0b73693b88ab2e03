/*
 * Builds one page of an intro sequence from an IntroElement. newInstance copies the element's
 * heading, description, icon and background ids and a last-page flag into the argument bundle, and
 * onCreateView reads them back to fill the inflated layout. Texts are looked up by id through
 * ContentHandler, and each image loads only when its id is nonzero. A description that looks like
 * HTML is rendered as HTML with a touch handler, and the last page alone shows a button that
 * finishes the host activity.
 */
package dk.oblarel.dnature2.views.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.db.models.IntroElement;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.util.HTMLHelper;

public class IntroFragment extends BaseFragment {

    /**
     * Only int ids and the flag go into the bundle, so the fragment can be rebuilt from its
     * arguments; the keys ending in PATH hold ids, not paths.
     */
    public static Fragment newInstance(IntroElement aIntroElement, boolean aIsLastItem) {
        Fragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_HEADING", aIntroElement.getHeadingTextId());
        args.putInt("ARG_DESCRIPTION_TEXTID", aIntroElement.getDescriptionTextId());
        args.putInt("ARG_IMAGE_ICON_PATH", aIntroElement.getIconImageId());
        args.putInt("ARG_BACKGROUND_IMAGE_PATH", aIntroElement.getBackgroundImageId());
        args.putBoolean("ARG_ISLASTITEM", aIsLastItem);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        final TextView headingTextView = (TextView) view.findViewById(R.id.introHeadingTextView);
        final TextView descriptionTextView = (TextView) view.findViewById(R.id.introDescriptionTextView);
        ImageView bgImage = (ImageView) view.findViewById(R.id.introBgImage);
        ImageView iconImage = (ImageView) view.findViewById(R.id.introIconImage);
        Button startAppButton = (Button) view.findViewById(R.id.introStartAppButton);

        Bundle args = getArguments();
        // Without arguments, for example when the fragment was not made through newInstance, the
        // layout is returned unfilled.
        if (args != null) {
            int headingId = args.getInt("ARG_HEADING");
            int descriptionId = args.getInt("ARG_DESCRIPTION_TEXTID");
            int iconImageId = args.getInt("ARG_IMAGE_ICON_PATH");
            int bgImageId = args.getInt("ARG_BACKGROUND_IMAGE_PATH");
            boolean isLastItem = args.getBoolean("ARG_ISLASTITEM");

            // A zero id means no background, and the view keeps what the layout gives it.
            if (bgImageId != 0) {
                // Reset the imageView bitmap before loading the new image
                bgImage.setImageBitmap(null);
                ContentHandler.setImage(getActivity(),bgImage, bgImageId);
            }
            if (iconImageId != 0) {
                iconImage.setVisibility(View.VISIBLE);
                // Reset the imageView bitmap before loading the new image
                iconImage.setImageBitmap(null);
                // The icon is loaded through ImageLoader from a path that ContentHandler resolves,
                // while the background goes through ContentHandler.setImage.
                ImageLoader.getInstance().displayImage(ContentHandler.getBinaryPathById(getActivity(), iconImageId), iconImage);
            } else {
                // GONE rather than INVISIBLE, so a page without an icon gives up the icon's space.
                iconImage.setVisibility(View.GONE);
            }

            // Get language text
            String heading = ContentHandler.getLanguageTextById(headingId);
            String description = ContentHandler.getLanguageTextById(descriptionId);

            headingTextView.setText(heading);

            boolean aContainsHtml = false;

            // Any text with a closing tag "</" or a literal "<br>" counts as HTML; "a<br/>b" has
            // neither and stays plain text, and a null description falls to the plain branch.
            if(description != null && ( (description.contains("</")) || description.contains("<br>"))) {
                aContainsHtml = true;
            }

            if(aContainsHtml) {
                descriptionTextView.setText(Html.fromHtml(description));
                descriptionTextView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The return value of HTMLHelper.onHtmlTouch decides whether the touch is
                        // consumed.
                        return HTMLHelper.onHtmlTouch(IntroFragment.this.getActivity(), v, event);
                    }
                });

            } else {
                descriptionTextView.setText(description);
            }

            // On other pages the button keeps the visibility set in the layout.
            if (isLastItem) {
                startAppButton.setVisibility(View.VISIBLE);
                startAppButton.setTextColor(Color.WHITE);

                startAppButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Activity currentActivity = IntroFragment.this.getActivity();
                        // Finishing the host activity is how the intro ends.
                        currentActivity.finish();
                    }
                });
            }
        }

        return view;

    }

}
