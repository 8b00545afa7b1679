/*
 * Gathers the app's logging helpers. Five level methods forward to android.util.Log under the tag
 * "Log" only while the static isLog switch is true. Two helpers show Toasts, and debug dumps a
 * string to a timestamped file.
 */
package com.jalmeren.volute.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logs
{
  /**
   * Off by default, so e, v, d, i and w print nothing until a caller sets it.
   */
  public static boolean isLog = false;
  
  public static void e(String content)
  {
    if(isLog)Log.e("Log", content);
  }
  
  public static void v(String content)
  {
    if(isLog)Log.v("Log", content);
  }
  
  public static void d(String content)
  {
    if(isLog)Log.d("Log", content);
  }
  
  public static void i(String content)
  {
    if(isLog)Log.i("Log", content);
  }
  
  public static void w(String content)
  {
    if(isLog)Log.w("Log", content);
  }

  /**
   * amount is passed straight through as the Toast duration.
   */
  public static void Toast(Context context,CharSequence content,int amount){
	  Toast.makeText(context, content, amount).show();
  }
  
  public static void ToastCenter(Context context,String content,int time)
  {
	  Toast toast = Toast.makeText(context, content, time);
	  // Centres the toast with zero x and y offsets.
	  toast.setGravity(Gravity.CENTER, 0, 0);
	  toast.show();
  }
  /**
   * Writes str, encoded with the platform default charset, to a new file. For className Main the
   * name looks like date-Main-<formatted time>-<millis>.log; the millisecond suffix keeps files
   * written within the same second apart. Any exception is printed and ignored.
   */
  public static void debug(Context ctx, String className, String str)
  {
    try
    {
      long currentTime = System.currentTimeMillis();
      String time = formatter.format(new Date());
      String path = "date-" + className + "-" + time + "-" + currentTime + ".log";
      String cacheDir = "";
      
      // Uses external storage when its state is mounted, otherwise the app's private cache
      // directory. Either way a debug/date subfolder is used, created with its parents on first
      // use.
      if (Environment.getExternalStorageState().equals("mounted")) {
          cacheDir = Environment.getExternalStorageDirectory() + "/debug/date/";
      } else {
          cacheDir = ctx.getCacheDir().getAbsolutePath() + "/debug/date/";
      }
      File files = new File(cacheDir);
      if(!files.exists())files.mkdirs();
      cacheDir = cacheDir + path;
      FileOutputStream localFileOutputStream = new FileOutputStream(cacheDir);
      localFileOutputStream.write(str.getBytes());
      localFileOutputStream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  
  private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
}
