/*
 * Wraps android.util.Log under one tag built from the given tag and version, writing at each level
 * only while the debug flag is on, which setDebug can change at any time.
 */
package com.k.basemanager;

import android.util.Log;

public class Logger {

  private String mTagVersion;
  private boolean mDebug = true;

  public Logger(String tag, String version, boolean debug) {
    // Trim the tag if we go above 23 characters after appending the version
    String tag_version = tag +" "+ version;
    // The tag is shortened by the excess over 23 characters: a 20-character tag plus " 1.7.2" is
    // 26, delta 3, so 17 tag characters remain.
    int delta = tag_version.length() - 23;
    if (delta > 0) {
      String tagToUse = tag.substring(0, tag.length() - delta > 0 ? tag.length() - delta : 0);
      tag_version = tagToUse +" "+ version;
    }
    mTagVersion = tag_version;
    mDebug = debug;
  }

  public void d(String message) {
    if (mDebug)
      Log.d(mTagVersion, message);
  }

  public void e(String message) {
    if (mDebug)
      Log.e(mTagVersion, message);
  }

  public boolean getDebug() {
    return mDebug;
  }

  public void i(String message) {
    if (mDebug)
      Log.i(mTagVersion, message);
  }

  public void setDebug(boolean debug) {
    mDebug = debug;
  }

  public void w(String message) {
    if (mDebug)
      Log.w(mTagVersion, message);
  }

  public void wtf(String message) {
    if (mDebug)
      Log.wtf(mTagVersion, message);
  }
}
