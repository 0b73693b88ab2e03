/*
 * Builds the detail view for one info element whose id comes from the fragment arguments. It shows
 * the element's heading, its description, and the first image linked to the element or a
 * placeholder. The description is rendered as HTML only when it looks like markup.
 */
package dk.oblarel.dnature2.views.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.InformationHandler;
import dk.oblarel.dnature2.models.InfoElement;
import dk.oblarel.dnature2.models.InfoElementImage;
import dk.oblarel.dnature2.util.HTMLHelper;

import java.util.List;

public class InformationElementDetailFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_information_element_detail,null);
        ImageView iv = (ImageView)v.findViewById(R.id.information_image);
        TextView headerTextView = (TextView)v.findViewById(R.id.information_header);
        TextView descriptionText = (TextView)v.findViewById(R.id.information_text);

        // getArguments() must be set before the view is created. A missing key makes getInt return
        // 0.
        int elementId = getArguments().getInt("ARG_INFOELEMENT_ID");
        InfoElement element = InformationHandler.getElementById(elementId);


        headerTextView.setText(ContentHandler.getLanguageTextById(element.getHeadingTextId()));

        String description = ContentHandler.getLanguageTextById(element.getDescriptionTextId());

        // Text counts as HTML only if it contains "</" or "<br>". For example, "a<br>b" is HTML,
        // while "<b>x" is shown as plain text. A null description goes to the plain branch.
        boolean isHtml = description != null && (description.contains("</") || description.contains("<br>"));

        if (isHtml) {
            descriptionText.setText(Html.fromHtml(description));

            // The touch handler is attached only for HTML text. HTMLHelper.onHtmlTouch decides
            // whether each touch is consumed.
            descriptionText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return HTMLHelper.onHtmlTouch(getActivity(), v, event);
                }
            });
        } else {
            descriptionText.setText(description);
        }

        // Only the first image is shown. With no images, id 0 is passed and the placeholder
        // drawable is the fallback.
        List<InfoElementImage> images = InformationHandler.getImagesByElementId(elementId);

        if (images != null && images.size() > 0) {
            ContentHandler.setImage(getActivity(), iv, images.get(0).getImageId(), false, R.drawable.image_placeholder, null);
        } else {
            ContentHandler.setImage(getActivity(), iv, 0, false, R.drawable.image_placeholder, null);
        }

        return v;
    }

}
