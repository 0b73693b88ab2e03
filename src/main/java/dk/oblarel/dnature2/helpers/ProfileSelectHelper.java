/*
 * Shows a single-choice dialog of the available profiles, each row in bold type with its icon and
 * the currently stored profile highlighted. Picking a row saves that profile's id in the
 * configuration, closes the dialog and reports the id to the callback. An optional neutral button
 * stores a flag so the chooser can be skipped later. When there are no profiles, no dialog is
 * shown.
 */
package dk.oblarel.dnature2.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dk.oblarel.dnature2.R;
import dk.oblarel.dnature2.handlers.ContentHandler;
import dk.oblarel.dnature2.handlers.ThemeHandler;
import dk.oblarel.dnature2.models.ProfileSelect;
import dk.oblarel.dnature2.util.Font;

import java.util.List;

public class ProfileSelectHelper {
	private static ProfileSelectHelper instance;

	/**
	 * Lazily creates one shared instance on first call; the class keeps no state of its own.
	 */
	public static ProfileSelectHelper getInstance() {
		if(null == instance) {
			instance = new ProfileSelectHelper();
		}
		return instance;
	}
    
    public void presentRoleChooser(final Context context, boolean showDontShowButton, final OnProfileSelectChangedListener callback){
    	// This overload always uses the "later" label for the negative button.
    	presentRoleChooser(context, false, showDontShowButton, callback);
    }

    public void presentRoleChooser(final Context context, boolean showCancelButton,boolean showDontShowButton, final OnProfileSelectChangedListener callback){
        final List<ProfileSelect> roles = ThemeHandler.getAllProfileSelect();
        // The stored profile id defaults to "0" when none is saved; it is read once, when the
        // dialog is built, and used to pick which row is highlighted.
        int profileSelectId = Integer.parseInt(Config.getConfiguration(context, "CONF_PROFILE_ID", "0"));

        if(roles != null && !roles.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
            new ContextThemeWrapper(context, R.style.AlertDialogCustom))
            .setTitle(R.string.select_profile_header)
            .setCancelable(false)
            .setSingleChoiceItems(
            new ArrayAdapter<ProfileSelect>(context, android.R.layout.simple_list_item_1, android.R.id.text1, roles) {
               // Rows come from the built-in simple list layout, so the super call returns a
               // TextView that is restyled here.
               public View getView(int position, View convertView, ViewGroup parent) {
                   ProfileSelect profileSelect = roles.get(position);
                   int iconImageId = profileSelect.getIconImageId();

                   TextView view = (TextView) super.getView(position, convertView, parent);

                   view.setTypeface(Font.LATO_BOLD.getTypeface());

                   if(profileSelectId == profileSelect.getId()) {
                       view.setBackgroundColor(context.getResources().getColor(R.color.actionbarTintColor));
                   } else {
                       view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                   }

                   //Set icon
                   Bitmap bitmap = ContentHandler.getBinaryData(context, iconImageId);

                   if(bitmap != null) {
                       int newIconSize = context.getResources().getDimensionPixelSize(R.dimen.profile_select_togglebuttonSize);
                       // The icon is scaled to a square of the configured size, which may distort
                       // non-square images.
                       bitmap = Bitmap.createScaledBitmap(bitmap, newIconSize, newIconSize, true);

                       BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                       view.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.profile_select_drawablePadding));
                       view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                   }

                   return view;
               }
           }, 0,
           new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                   int profileId = roles.get(which).getId();
                   Config.setConfiguration(context, "CONF_PROFILE_ID", "" + profileId);
                   dialog.dismiss();
                   callback.onSelected(profileId);
               }})
           .setNegativeButton(showCancelButton ? R.string.button_cancel : R.string.later_string, null);
            
           if(showDontShowButton){
        	   builder .setNeutralButton(R.string.don_t_show_again, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which)
                   {
                       // Stored as the string "true"; the dialog is not told to dismiss here.
                       Config.setConfiguration(context, "CONF_DONTSHOW_PROFILE", Boolean.toString(true));
                   }});
           }
           
            Dialog dialog = builder.show();

            // getIdentifier returns 0 when the platform has no title divider, and then
            // findViewById finds nothing, hence the null check.
            int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(context.getResources().getColor(R.color.profile_select_lightblue_fill));
            }
        }
    }

    public interface OnProfileSelectChangedListener
    {
        void onSelected(int profileId);
    }
}
