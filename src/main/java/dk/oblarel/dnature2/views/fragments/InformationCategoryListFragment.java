/*
 * Lists every info category from InformationHandler plus one extra entry for app information, and
 * passes the id of a tapped category to the hosting activity. onAttach binds the activity as the
 * listener, onCreate builds the list and adapter, and onListItemClick forwards the chosen id.
 */
package dk.oblarel.dnature2.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.InformationHandler;
import dk.oblarel.dnature2.models.InfoCategory;

import java.util.List;

public class InformationCategoryListFragment extends BaseListFragment {

    private InformationCategorySelectedListener listener;

    private List<InfoCategory> mCategories;

    public interface InformationCategorySelectedListener {
        public void categorySelected(int categoryId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement the listener; otherwise attaching fails with an
        // IllegalArgumentException.
        if (activity instanceof InformationCategorySelectedListener) {
            listener = (InformationCategorySelectedListener) activity;
        } else {
            throw new IllegalArgumentException("activity must implement InformationCategorySelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned list is changed in place just below, so it must be a mutable list.
        mCategories = InformationHandler.getAllInfoCategories();

        // The app-information category is built from an integer and a string resource and added
        // last, so it is always the final row.
        InfoCategory appInfoCat = new InfoCategory();
        appInfoCat.setId(getResources().getInteger(R.integer.appInfoCategoryId));
        appInfoCat.setNameText(getResources().getString(R.string.appInformationCategoryName));

        mCategories.add(appInfoCat);

        // simple_list_item_1 shows each category through its toString().
        setListAdapter(new ArrayAdapter<InfoCategory>(getActivity(), android.R.layout.simple_list_item_1, mCategories));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // For the final row the reported id is the appInfoCategoryId resource value, which lets
        // the listener tell it apart from real categories.
        InfoCategory category = (InfoCategory)getListAdapter().getItem(position);
        if (listener != null) {
            listener.categorySelected(category.getId());
        }
    }



}
