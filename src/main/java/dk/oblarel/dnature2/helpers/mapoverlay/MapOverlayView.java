/*
 * Shows one overlay as a row with the map's name and a checkbox, and keeps the row's checked state
 * in a MapOverlayViewModel that the dialog also reads. Checkbox changes and taps on the row
 * container both go through setIsChecked. setIsChecked writes the model and then the checkbox, so
 * the model read on OK matches what is shown.
 */
package dk.oblarel.dnature2.helpers.mapoverlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.oblarel.dnature2.R;

public class MapOverlayView
    extends LinearLayout
{
  private TextView      mTextView;
  private CheckBox      mCheckbox;
  private LinearLayout  mContainer;
  
  private MapOverlayViewModel mViewModel;
  
  public MapOverlayView(Context context, MapOverlayViewModel viewModel)
  {
    super(context);
    Init(context, viewModel);
  }
  
  private void Init(Context context, MapOverlayViewModel viewModel)
  {
    // Inflating with attachToRoot set to true adds the layout to this LinearLayout and returns
    // this, so the lookups below search the row itself.
    View rootView = LayoutInflater.from(context)
                                  .inflate(R.layout.cell_mapoverlay_extramap,
                                           this,
                                           true);
    mViewModel = viewModel;
    
    mTextView = (TextView) rootView.findViewById(R.id.cell_mapoverlay_extramap_textview);
    mTextView.setText(mViewModel.getMap().getName());
    
    mCheckbox = (CheckBox) rootView.findViewById(R.id.cell_mapoverlay_extramap_checkbox);
    mCheckbox.setChecked(mViewModel.isChecked());
    // setIsChecked sets the checkbox again with the same value; CompoundButton only notifies on a
    // change, so this does not loop.
    mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b)
      {
        setIsChecked(b);
      }
    });
    
    mContainer = (LinearLayout) rootView.findViewById(R.id.cell_mapoverlay_extramap_container);
    // Toggles from the model's state rather than the checkbox's; setIsChecked keeps the two equal,
    // so either gives the same result.
    mContainer.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        setIsChecked(!mViewModel.isChecked());
      }
    });
  }
  
  public boolean getIsChecked()
  {
    return mCheckbox != null && mCheckbox.isChecked();
  }
  
  public void setIsChecked(boolean isChecked)
  {
    if (mCheckbox == null || mViewModel == null)
    {
      return;
    }
    mViewModel.setChecked(isChecked);
    mCheckbox.setChecked(isChecked);
  }
  
  public String getText()
  {
    return mTextView == null ? "" : mTextView.getText().toString();
  }
  
  /**
   * Changes only the label; the map's name in the model stays as it is.
   */
  public void setText(String text)
  {
    if (mTextView == null)
    {
      return;
    }
    mTextView.setText(text);
  }
  
  public MapOverlayViewModel getViewModel()
  {
    return mViewModel;
  }
}
