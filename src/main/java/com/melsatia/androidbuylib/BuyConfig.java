/*
 * Holds the app-wide build and feature flags in one shared object. The three market flags are kept
 * exclusive: setting one true clears the other two, while setting one false changes only that
 * flag. Per-index user flags live in an array that is created on the first setUser call.
 */
package com.melsatia.androidbuylib;

import android.content.Context;

public final class BuyConfig
{
	protected boolean m_bDebug = false;
	protected boolean m_bHasAd = true; // default
	protected boolean m_bHasAndroidMarket = true; // default
	protected boolean m_bHasSamsungMarket = false; // default
	protected boolean m_bHasAmazonMarket = false; // default
	protected boolean m_bHasEMailSupport = true; // default
	protected Context m_context = null;
	private boolean[] m_bUserArray;

	public BuyConfig()
	{
	}

	public boolean hasAd()
	{
		final JBuyApplication buyApplication = JBuyApplication.getInstance();
		// Reports no ads until JBuyApplication.onCreate has stored the instance, even when the
		// flag is true.
		return m_bHasAd && (buyApplication != null);
	}

	public void setHasAd(final boolean hasAd)
	{
		m_bHasAd = hasAd;
	}

	public void setHasAndroidMarket(final boolean hasAndroidMarket)
	{
		m_bHasAndroidMarket = hasAndroidMarket;
		if (hasAndroidMarket == true)
		{
			m_bHasSamsungMarket = false;
			m_bHasAmazonMarket = false;
		}
	}

	public boolean getHasAndroidMarket()
	{
		return m_bHasAndroidMarket;
	}

	public void setHasSamsungMarket(final boolean hasSamsungMarket)
	{
		m_bHasSamsungMarket = hasSamsungMarket;
		if (hasSamsungMarket == true)
		{
			m_bHasAndroidMarket = false;
			m_bHasAmazonMarket = false;
		}
	}

	public boolean getHasSamsungMarket()
	{
		return m_bHasSamsungMarket;
	}

	public void setHasAmazonMarket(final boolean hasAmazonMarket)
	{
		m_bHasAmazonMarket = hasAmazonMarket;
		if (hasAmazonMarket == true)
		{
			m_bHasAndroidMarket = false;
			m_bHasSamsungMarket = false;
		}
	}

	public boolean getHasAmazonMarket()
	{
		return m_bHasAmazonMarket;
	}

	public void setHasEMailSupport(final boolean hasEMailSupport)
	{
		m_bHasEMailSupport = hasEMailSupport;
	}

	public boolean getHasEMailSupport()
	{
		return m_bHasEMailSupport;
	}

	public void setDebug(final boolean debug)
	{
		m_bDebug = debug;
	}

	public boolean isDebug()
	{
		return m_bDebug;
	}

	/**
	 * An unset array or an index out of range both yield false.
	 */
	public boolean getUser(final int userIndex)
	{
		boolean user = false;
		if (m_bUserArray != null)
			if ((userIndex >= 0) && (userIndex < m_bUserArray.length))
				user = m_bUserArray[userIndex];
		return user;
	}

	public void setUser(final int userIndex, final boolean user)
	{
		// The size is fixed on the first call: setUser(5, ...) creates 6 slots, after which
		// setUser(7, ...) is silently ignored. A negative first index creates 3 slots and writes
		// nothing.
		if (m_bUserArray == null)
			m_bUserArray = new boolean[Math.max(userIndex + 1, 3)];
		if ((userIndex >= 0) && (userIndex < m_bUserArray.length))
			m_bUserArray[userIndex] = user;
	}
}
