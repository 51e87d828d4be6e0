/*
 * Base activity that shows either a Google AdView, its own image ad or no ad at all in one ad
 * area. initBuildCfg copies the build flags from resources into the shared BuyConfig. init reads
 * hasAd from that config, so flags set by initBuildCfg only take effect if it runs first. init
 * then looks up the views, attaches a load listener and requests the first ad. The listener and
 * switchAdOff set m_adState, and every change goes through setAdState, which first corrects the
 * state with checkAdState and then sets the visibility of the container and both ad views.
 */
package com.melsatia.androidbuylib;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdActivity extends Activity
{
	/**
	 * none hides the whole container, google shows only the AdView, and my shows only the own
	 * ImageView.
	 */
	private enum AdState
	{
		none,
		google,
		my
	}

	protected JBuyApplication m_app = null;
	protected int m_adLayoutID = 0;
	protected AdView m_ctrl_adview = null;
	protected ImageView m_ctrl_myadview = null;

	/**
	 * Only the AdView listener sets this, so it records whether the last Google load succeeded.
	 */
	private boolean m_bAdIsReady = false;
	private AddRotateHelper m_adRotate = null;
	AdState m_adState = AdState.my;

	protected void initBuildCfg()
	{
		final boolean bHasAndroidMarket = this.getResources().getBoolean(
				R.bool.buildcfg_has_androidmarket);
		final boolean bHasSamsungMarket = this.getResources().getBoolean(
				R.bool.buildcfg_has_samsungmarket);
		final boolean bHasAmazonMarket = this.getResources().getBoolean(
				R.bool.buildcfg_has_amazonmarket);
		final boolean bHasAd = this.getResources().getBoolean(
				R.bool.buildcfg_has_ad);

		// Each market setter clears the other markets when given true, so in this order the last
		// true flag wins: Amazon beats Samsung, which beats Android.
		JBuyApplication.getConfig().setHasAndroidMarket(bHasAndroidMarket);
		JBuyApplication.getConfig().setHasSamsungMarket(bHasSamsungMarket);
		JBuyApplication.getConfig().setHasAmazonMarket(bHasAmazonMarket);
		JBuyApplication.getConfig().setHasAd(bHasAd);
	}

	/**
	 * Every user action calls this; with ads on, each const_admob_rotate_modulo-th call asks the
	 * AdView for a fresh ad.
	 */
	public void loadAd()
	{
		if (JBuyApplication.getConfig().hasAd() && m_ctrl_adview != null)
		{
			// Created once per activity, so the rotation count carries across all loadAd calls.
			if (m_adRotate == null)
				m_adRotate = new AddRotateHelper(getResources().getInteger(R.integer.const_admob_rotate_modulo));
			if (m_adRotate.mustRotateAdd())
				m_ctrl_adview.loadAd(new AdRequest.Builder().build());
		}
	}

	/**
	 * checkAdState never moves none to another state, but a later load callback sets google or my
	 * directly and makes the ad visible again.
	 */
	public void switchAdOff()
	{
		m_adState = AdState.none;
		setAdState();
	}

	/**
	 * An id of 0 or less means that view is not used; the field stays null and every later step
	 * skips it.
	 */
	protected void init(final int idAdView, final int idMyAdView,
			final int adLayoutID)
	{
		m_adLayoutID = adLayoutID;

		m_ctrl_adview = idAdView > 0 ? (AdView) findViewById(idAdView) : null;
		m_ctrl_myadview = idMyAdView > 0 ? (ImageView) findViewById(idMyAdView)
				: null;

		if (JBuyApplication.getConfig().hasAd() == false)
			m_adState = AdState.none;
		else
		{
			m_adState = AdState.my;
			if (m_ctrl_adview != null)
			{
				m_ctrl_adview.setAdListener(new AdListener()
				{
					@Override
					public void onAdLoaded()
					{
						m_bAdIsReady = true;
						m_adState = AdState.google;
						setAdState();
					}

					@Override
					public void onAdFailedToLoad(final int errorCode)
					{
						// A failed load falls back to the own image ad.
						m_bAdIsReady = false;
						m_adState = AdState.my;
						setAdState();
					}
				});

				// This first request does not go through the rotation counter.
				m_ctrl_adview.loadAd(new AdRequest.Builder().build());
			}
		}
		// Until a load callback arrives, this shows the own ad, or nothing when ads are off.
		setAdState();
	}

	@Override
	protected void onDestroy()
	{
		// The AdView follows the activity lifecycle and is destroyed before the superclass
		// teardown.
		if (m_ctrl_adview != null)
			m_ctrl_adview.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		if (m_ctrl_adview != null)
			m_ctrl_adview.pause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		if (m_ctrl_adview != null)
			m_ctrl_adview.resume();
		super.onResume();
	}

	/**
	 * This rewrites the state before it is displayed. The config switch overrides everything. A
	 * Google state without a loaded ad drops to the own ad. The own ad state moves to Google only
	 * once a Google ad has loaded.
	 */
	private void checkAdState()
	{
		if (JBuyApplication.getConfig().hasAd() == false)
			m_adState = AdState.none;
		else
		{
			switch (m_adState)
			{
			case google:
				if (m_bAdIsReady == false)
					m_adState = AdState.my;
				break;
			case my:
				if (m_bAdIsReady)
					m_adState = AdState.google;
				break;
			default:
				break;
			}
		}
	}

	private void setAdState()
	{
		checkAdState();

		// The container is visible for google and my and hidden for none, and the two ad views are
		// never visible together.
		switch (m_adState)
		{
		case google:
			if (m_adLayoutID > 0)
			{
				View adContainer = findViewById(m_adLayoutID);
				if (adContainer != null)
					adContainer.setVisibility(View.VISIBLE);
			}
			if (m_ctrl_adview != null)
				m_ctrl_adview.setVisibility(View.VISIBLE);
			if (m_ctrl_myadview != null)
				m_ctrl_myadview.setVisibility(View.GONE);
			break;
		case my:
			if (m_adLayoutID > 0)
			{
				View adContainer = findViewById(m_adLayoutID);
				if (adContainer != null)
					adContainer.setVisibility(View.VISIBLE);
			}
			if (m_ctrl_adview != null)
				m_ctrl_adview.setVisibility(View.GONE);
			if (m_ctrl_myadview != null)
				m_ctrl_myadview.setVisibility(View.VISIBLE);
			break;
		case none:
			if (m_adLayoutID > 0)
			{
				View adContainer = findViewById(m_adLayoutID);
				if (adContainer != null)
					adContainer.setVisibility(View.GONE);
			}
			if (m_ctrl_adview != null)
				m_ctrl_adview.setVisibility(View.GONE);
			if (m_ctrl_myadview != null)
				m_ctrl_myadview.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
