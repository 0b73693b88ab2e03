/*
 * Inflates the about layout and fills its image and three text views from an About that
 * createAbout builds from the hosting activity. The image URI is handed to the shared ImageLoader
 * instance, which loads it into the view.
 */
package dk.oblarel.toolbox.about;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import dk.oblarel.dnature2.R;
import dk.oblarel.toolbox.models.About;

import timber.log.Timber;

/**
 * About page of the app: its icon, name, version and about text, built into an {@link About}.
 */
public class AboutFragment extends Fragment {

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // The hosting activity is the context for the label, package info and string resources.
        About about = createAbout(getActivity());

        ImageLoader.getInstance().displayImage(about.getImage(), (ImageView) view.findViewById(R.id.aboutImage));
        ((TextView) view.findViewById(R.id.aboutHeader)).setText(about.getHeaderText());
        ((TextView) view.findViewById(R.id.aboutVersion)).setText(about.getVersionText());
        ((TextView) view.findViewById(R.id.aboutDescription)).setText(about.getDescriptionText());

        return view;
    }

    /**
     * The app's label as header, "Version x" from the installed package, the about text, and the
     * app icon as a "drawable://" image URI.
     */
    private static About createAbout(Context context) {
        About about = new About();
        about.setHeaderText(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            about.setVersionText(context.getString(R.string.about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup fails, setVersionText is skipped, so the version view shows whatever
            // the About holds without it.
            Timber.e(e, "Own package not found");
        }
        about.setDescriptionText(context.getString(R.string.about_text));
        about.setImage("drawable://" + context.getApplicationInfo().icon);
        return about;
    }
}
