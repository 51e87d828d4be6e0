package com.melsatia.androidlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/** class NotifySpinner, spinner that can notify also when the same item is selected again*/
public final class NotifySpinner extends Spinner 
{
	private int m_lastSelected = -1;
	
	/** notify on each selection*/
	private boolean m_bNotifyAlways = true;
	
	public NotifySpinner(Context context) 
	{
		super(context);
	}

	public NotifySpinner(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public NotifySpinner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

    /** set selection
     * @param pos index of selection*/
	@Override
	public void setSelection(int pos) 
	{
		super.setSelection(pos);
		handleNotify(pos);
	}

    /** set selection
     * @param pos index of selection
     * @param bAnimated will show a nice animation*/
	@Override
	public void setSelection(int pos, boolean bAnimated)
	{
		super.setSelection(pos, bAnimated);
		handleNotify(pos);
	}

    /** handle the notify on change, the listener is called here when the same position is selected again
     * @param pos index of selection*/
	private void handleNotify(int pos)
	{
		// Spinner itself does not report a reselection of the current item, so the listener is
		// called directly here only in that case.
		if (m_lastSelected == pos && m_bNotifyAlways)
		{
			AdapterView.OnItemSelectedListener	listener = getOnItemSelectedListener();
			if (listener != null)
				listener.onItemSelected(this, this.getSelectedView(), pos, this.getSelectedItemId());
		}
		// Updated on every call, so the first selection of a position never notifies twice.
		m_lastSelected = pos;
	}
	
    /** set is notify on each selection
     * @param bNotifyAlways yes or no*/
	public void setNotifyAlways(boolean bNotifyAlways)
	{
		m_bNotifyAlways = bNotifyAlways;
	}
	
    /** get is notify on each selection
     * @return yes or no*/
	public boolean getNotifyAlways()
	{
		return m_bNotifyAlways;
	}
}
