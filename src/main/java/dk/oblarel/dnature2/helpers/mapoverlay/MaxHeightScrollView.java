/*
 * A ScrollView whose height is capped at 150 dp, converted to pixels for the current screen
 * density, while its width is measured as the parent asks.
 */
package dk.oblarel.dnature2.helpers.mapoverlay;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MaxHeightScrollView
    extends ScrollView
{
  /**
   * In dp, not pixels; convertToPixels scales it on each measure.
   */
  private static final int MAX_HEIGHT = 150;
  
  private Context mContext;
  
  public MaxHeightScrollView(Context context)
  {
    super(context);
    Init(context);
  }
  
  public MaxHeightScrollView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    Init(context);
  }
  
  public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    Init(context);
  }
  
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    Init(context);
  }
  
  private static int convertToPixels(Context context, int nDP)
  {
    final float conversionScale = context.getResources()
                                         .getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: at density
    // 2.0, 150 dp gives 300.5 and so 300 px; at 2.625 it gives 394.25 and so 394 px.
    return (int) ((nDP * conversionScale) + 0.5f);
  }
  
  private void Init(Context context)
  {
    mContext = context;
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // The largest height possible will be MAX_HEIGHT dp.
    int expandSpec = MeasureSpec.makeMeasureSpec(convertToPixels(mContext, MAX_HEIGHT), MeasureSpec.AT_MOST);
    // The parent's height spec is discarded, so even an EXACTLY spec or a larger AT_MOST limit
    // from the parent yields at most the cap, while content shorter than the cap can still measure
    // smaller.
    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
