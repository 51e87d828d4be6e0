/*
 * Counts calls and returns true on every modulo-th call, then restarts the count; a modulo below 1
 * becomes 1, so then every call returns true.
 */
package com.melsatia.androidbuylib;

public final class AddRotateHelper
{
	private int m_addRotateCounter, m_addRotateModulo;

	public AddRotateHelper(final int addRotateModulo)
	{
		setAddRotateModulo(addRotateModulo);
	}

	public boolean mustRotateAdd()
	{
		boolean mustRotate = false;
		m_addRotateCounter++;
		// With modulo 3, calls one and two return false and call three returns true and resets the
		// count to 0.
		if (m_addRotateCounter >= m_addRotateModulo)
		{
			m_addRotateCounter = 0;
			mustRotate = true;
		}
		return mustRotate;
	}

	public final void setAddRotateModulo(final int addRotateModulo)
	{
		m_addRotateModulo = addRotateModulo > 0 ? addRotateModulo : 1;
		m_addRotateCounter = 0;
	}
}
