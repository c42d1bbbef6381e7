/*
 * Looks up SharedPreferences.Editor.apply once by reflection. The field stays null when that
 * method is not found.
 */
package app.ui.touch;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class EditorApplyMethod
{
  public static final Method applyMethod;
  
  static
  {
    Method method = null;
    
    try
    {
      method = SharedPreferences.Editor.class.getMethod("apply");
    }
    catch (NoSuchMethodException e) { }
    
    applyMethod = method;
  }
}
