/*
 * Lists the info elements of the category whose id comes from the fragment arguments. Each row
 * shows the element's text from ArrayAdapter and a thumbnail of its first image. A tap passes the
 * element's id to the hosting activity, which must implement the listener.
 */
package dk.oblarel.dnature2.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.InformationHandler;
import dk.oblarel.dnature2.models.InfoElement;
import dk.oblarel.dnature2.models.InfoElementImage;

import java.util.List;

public class InformationElementListFragment extends BaseListFragment {

    private InformationElementSelectedListener listener;

    private List<InfoElement> mElements;

    public interface InformationElementSelectedListener {
        public void elementSelected(int elementId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching to an activity that lacks the listener throws, so a listener is set on every
        // successful attach.
        if (activity instanceof InformationElementSelectedListener) {
            listener = (InformationElementSelectedListener) activity;
        } else {
            throw new IllegalArgumentException("activity must implement InformationElementSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments must be set before onCreate. A missing key yields category 0.
        int categoryId = args.getInt("ARG_INFO_CATEGORY_ID");

        mElements = InformationHandler.getElementsByCategoryId(categoryId);

        // information_list_item must hold a TextView with id android.R.id.text1, which
        // ArrayAdapter fills with each element's toString(), and an ImageView with id
        // infoImageView.
        setListAdapter(new ArrayAdapter<InfoElement>(getActivity(), R.layout.information_list_item, android.R.id.text1, mElements){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView handles row reuse and text binding; this override adds only the
                // image.
                View view = super.getView(position, convertView, parent);
                ImageView iv = (ImageView)view.findViewById(R.id.infoImageView);

                InfoElement element = getItem(position);
                // Images are looked up on every getView call, so each time a row is bound,
                // including during scrolling.
                List<InfoElementImage> images =  InformationHandler.getImagesByElementId(element.getId());

                if (images != null && images.size() > 0) {
                    ContentHandler.setImage(getActivity(), iv, images.get(0).getImageId(), false, R.drawable.image_placeholder, null);
                } else {
                    // Elements without images get id 0, which leaves the placeholder as the image.
                    ContentHandler.setImage(getActivity(), iv, 0, false, R.drawable.image_placeholder, null);
                }
                return view;
            }
        });
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // The element is read back from the adapter by position, so the reported id matches the
        // tapped row.
        InfoElement element = (InfoElement)getListAdapter().getItem(position);
        if (listener != null ) {
            listener.elementSelected(element.getId());
        }
    }
}
