/*
 * Base preference screen that wires an optional support e-mail entry and forwards
 * shared-preference changes to an overridable hook. Subclasses supply the address, app name and
 * support flag, and must call init() after their preference screen exists, because init looks
 * preferences up by key. The listener registered in init lives in m_prefChangeNotify until
 * onDestroy unregisters it.
 */
package com.melsatia.androidlib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public abstract class BaseSettingsActivity extends PreferenceActivity
{
  /**
   * Held in a field because SharedPreferences keeps change listeners only weakly, so an
   * unreferenced anonymous listener could be collected and stop firing.
   */
  protected SharedPreferences.OnSharedPreferenceChangeListener m_prefChangeNotify = null;
  
  public abstract String getEmail();
  public abstract boolean hasEmailSupport();
  public abstract String getAppName();
  
  @Override
  public void onDestroy()
  {
    if(m_prefChangeNotify != null)
    {
      PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(m_prefChangeNotify);
      m_prefChangeNotify = null;
    }
    super.onDestroy();
  }
  
  protected void init()
  {
    Preference pref = findPreference(getString(R.string.key_support_email));
    // With no address the entry stays on screen but clicking it does nothing.
    if(pref != null && getEmail() != null)
    {
      pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
      {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
          sendEMail();
          return true;
        }
      });
    }
    
    final BaseSettingsActivity activity = this;
    // Delegates to this activity's protected onSharedPreferenceChanged, so subclasses override
    // that method instead of registering their own listener.
    PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(
    m_prefChangeNotify = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
      @Override
      public void onSharedPreferenceChanged(SharedPreferences pref, String key)
      {
        activity.onSharedPreferenceChanged(pref, key);
      }
    });
    
    if(!hasEmailSupport())
    {
      // Removes the support entry by key; keys not on the screen are ignored.
      removePreference(R.string.key_support);
    }
  }
  
  protected void removePreference(int id)
  {
    Preference pref = findPreference(getString(id));
    if(pref != null)
    {
      this.getPreferenceScreen().removePreference(pref);
    }
  }
  
  /**
   * Default does nothing; called for each changed key while the listener is registered.
   */
  protected void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {}
  
  protected void sendEMail()
  {
    // Any failure, such as an unknown package name or no app able to send, is swallowed, so a
    // click may do nothing.
    try
    {
      final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
      final String appName = getAppName();
      emailIntent.setType("plain/text");
      // Release name and SDK level become the third argument of the body format, after app name
      // and version.
      final String SDKvers = String.format(getString(R.string.support_email_osversion), Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
      final String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      
      emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getEmail() });
      emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(getString(R.string.support_email_subject), appName, versionName));
      emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getString(R.string.support_email_body), appName, versionName, SDKvers));
      startActivity(Intent.createChooser(emailIntent, null));
    }
    catch(Exception e)
    {}
  }
}
