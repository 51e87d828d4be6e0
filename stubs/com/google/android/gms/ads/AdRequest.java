/*
 * Stand-in for the ad network's request (no registry serves the ad library): a request holds
 * nothing, it is made with AdRequest.Builder().build().
 */
package com.google.android.gms.ads;

public final class AdRequest
{
	/** The answer when the network has no ad to give. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest()
	{
	}

	public static final class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
