/*
 * Keeps a velocity tracker slot, initially null, along with the minimum and maximum fling
 * velocities. Both velocities are read from the context's ViewConfiguration at construction,
 * scaled for screen density in pixels per second.
 */
package app.ui.touch;

import android.content.Context;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class FlingVelocityHelper
{
  public VelocityTracker velocityTracker = null;
  public int maxFlingVelocity;
  public int minFlingVelocity;
  
  public FlingVelocityHelper(final Context context)
  {
    maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    
    minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
  }
}
