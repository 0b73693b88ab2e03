/*
 * A fragment that displays three strings: a header, a subheader and body content. They are taken
 * from its arguments Bundle under the keys "header", "subheader" and "content". onCreate copies
 * them into fields, and onCreateView, which runs after it, inflates the layout and puts each
 * string into its TextView.
 */
package dk.oblarel.dnature2.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.oblarel.dnature2.R;

public class InformationFragmentContent extends Fragment {

    private TextView tvHeader, tvSubHeader, tvContent;

    private String header, subheader, content;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read before onCreateView sets the texts. The arguments must be set before the fragment
        // is attached, or getArguments() returns null here. A missing key reads as null.
        this.header = getArguments().getString("header");
        this.subheader = getArguments().getString("subheader");
        this.content = getArguments().getString("content");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_information_content, container, false);

        tvHeader = (TextView) v.findViewById(R.id.tvInfoHeader);
        tvSubHeader = (TextView) v.findViewById(R.id.tvInfoSubheader);
        tvContent = (TextView) v.findViewById(R.id.tvInfoContent);

        // A null string from a missing argument key shows as empty text.
        tvHeader.setText(this.header);
        tvSubHeader.setText(this.subheader);
        tvContent.setText(this.content);

        return v;
    }
}
