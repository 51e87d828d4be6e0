/*
 * Stand-in for the ad network's listener (no registry serves the ad library): the calls that
 * AdActivity overrides, with empty bodies.
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}
}
