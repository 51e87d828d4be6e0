/*
 * Settings screen that turns a list of other apps into store links. init removes the buy category
 * and picks one store URL template from the shared config, in the order Samsung, Amazon, Android.
 * It then wires a click listener to each app's preference, or removes the whole other-apps group
 * when no store is set. A click opens the package's store page, or shows an error dialog for that
 * store if no app can handle the link.
 */
package com.melsatia.androidbuylib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.melsatia.androidlib.BaseSettingsActivity;
import com.melsatia.androidlib.JMsgBoxHelper;

public abstract class BaseSettingsAdActivity extends BaseSettingsActivity
{
	/**
	 * Each %s is replaced by a package name to form the store link.
	 */
	protected static final String SAMSUNG_TEMPLATE = "samsungapps://ProductDetail/%s";
	protected static final String AMAZON_TEMPLATE = "amzn://apps/android?p=%s";
	protected static final String ANDROID_TEMPLATE = "market://details?id=%s";

	/**
	 * Pairs the string resource id of a preference key with the package its entry links to.
	 */
	protected static final JPackage[] PACKAGELIST = { new JPackage(
			R.string.key_otherapps_opendictionary,
			"com.melsatia.opendictionary"), new JPackage(
			R.string.key_otherapps_audioplayer, "com.melsatia.audioplayer"),
			new JPackage(R.string.key_otherapps_smartdiary,
					"com.melsatia.smartdiary"), new JPackage(
					R.string.key_otherapps_guesslogic,
					"com.melsatia.guesslogic"), new JPackage(
					R.string.key_otherapps_audiorecorder,
					"com.melsatia.audiorecorder"), new JPackage(
					R.string.key_otherapps_sudokumaster,
					"com.melsatia.sudokumaster"), new JPackage(
					R.string.key_otherapps_timecalculator,
					"com.melsatia.timecalculator"), new JPackage(
					R.string.key_otherapps_passwordsafe,
					"com.melsatia.passwordsafe") };

	protected JBuyApplication m_app = null;

	protected static class JPackage
	{
		public int m_id;
		String m_packageName;

		public JPackage(final int id, final String packageName)
		{
			m_id = id;
			m_packageName = packageName;
		}

	}

	@Override
	public boolean hasEmailSupport()
	{
		return JBuyApplication.getConfig().getHasEMailSupport();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void init()
	{
		super.init();
		m_app = JBuyApplication.getInstance();

		removePreference(R.string.key_category_buy);
		String marketTemplate = null;
		// The config setters keep at most one market true, so this chain normally has only one
		// match.
		if (JBuyApplication.getConfig().getHasSamsungMarket() == true)
			marketTemplate = SAMSUNG_TEMPLATE;
		else if (JBuyApplication.getConfig().getHasAmazonMarket() == true)
			marketTemplate = AMAZON_TEMPLATE;
		else if (JBuyApplication.getConfig().getHasAndroidMarket() == true)
			marketTemplate = ANDROID_TEMPLATE;
		if (marketTemplate != null)
		{
			for (final JPackage packageItem : PACKAGELIST)
				addMarketClick(packageItem.m_id, packageItem.m_packageName,
						marketTemplate);
		}
		else
			removePreference(R.string.key_otherapps);
	}

	protected void addMarketClick(final int prefID,
			final String packageName, final String marketTemplate)
	{
		// The running app gets no listener for its own entry.
		if (getPackageName().equals(packageName) == true)
			return;

		// Entries that are absent from the preference screen are skipped without error.
		final Preference pref = findPreference(getString(prefID));
		if (pref == null)
			return;

		final Context context = this;
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(final Preference preference)
			{
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(String.format(marketTemplate,
						packageName)));
				try
				{
					startActivity(intent);
				}
				catch (final ActivityNotFoundException anf)
				{
					// The captured template decides which store's error dialog is shown, and the
					// Android message covers any other template.
					if (marketTemplate.equals(SAMSUNG_TEMPLATE) == true)
						JMsgBoxHelper.showMsgBox(context,
								R.string.caption_error_no_market_samsung,
								R.string.error_no_market_samsung,
								android.R.drawable.ic_dialog_alert,
								android.R.string.ok, true);
					else if (marketTemplate.equals(AMAZON_TEMPLATE) == true)
						JMsgBoxHelper.showMsgBox(context,
								R.string.caption_error_no_market_amazon,
								R.string.error_no_market_amazon,
								android.R.drawable.ic_dialog_alert,
								android.R.string.ok, true);
					else
						JMsgBoxHelper.showMsgBox(context,
								R.string.caption_error_no_market_android,
								R.string.error_no_market_android,
								android.R.drawable.ic_dialog_alert,
								android.R.string.ok, true);
				}
				// Returning true reports the click as handled, even when the store could not be
				// opened.
				return true;
			}
		});
	}
}
