package com.melsatia.androidlib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** class JProgressDialog, used to show a progress dialog on progress*/
public class JProgressDialog extends Dialog
{
	private static final int	MAX = 100000;
	
	private TextView            m_tag;
	private ProgressBar         m_bar;
	private ProgressBar         m_bar_indeterminate;
	private ImageView           m_icon;
    protected boolean           m_bLockOrientation = true;
	protected int               m_iconId = 0;
	/** The context given, an Activity to lock; getContext() is a theme wrapper around it. */
	private final Context       m_context;
	
	/** create an progress dialog*/
	public JProgressDialog(Context context, int iconId)
	{
		super(context);
        m_context = context;
        setContentView(R.layout.progress_dialog);
        m_iconId = iconId;
        m_tag = (TextView) findViewById(R.id.tag);
        m_bar = (ProgressBar) findViewById(R.id.prog);
        m_bar_indeterminate = (ProgressBar) findViewById(R.id.prog_indeterminate);
        m_icon = (ImageView) findViewById(R.id.icon);
        // The bar runs 0..MAX so setProgress can show a fraction with five digits of resolution.
        m_bar.setMax(MAX);
        if (m_bar_indeterminate != null)
        	m_bar_indeterminate.setVisibility(View.GONE);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setCancelable(false);
    	// setIcon needs a valid drawable id; with the default 0 the resource lookup fails.
    	setIcon(m_iconId);
    }
    
    /** The lock is set on each show and released on dismiss (onStop), so the orientation stays
     * fixed only while the dialog is shown, and a dismiss listener of the caller's stays its own. */
    @Override
    protected void onStart()
    {
    	super.onStart();
    	if (m_bLockOrientation)
    		JMsgBoxHelper.lockOrientation(m_context);
    }
    
    @Override
    protected void onStop()
    {
    	if (m_bLockOrientation)
    		JMsgBoxHelper.unlockOrientation(m_context);
    	super.onStop();
    }
    
    /** transform the progrss dialog to a wait-dialog without progress value*/
    public void setIsWaitDialog()
    {
    	// Without the indeterminate bar in the layout the call does nothing and the normal bar
    	// stays visible.
    	if (m_bar_indeterminate != null)
    	{
    		m_bar_indeterminate.setVisibility(View.VISIBLE);
    		m_bar.setVisibility(View.GONE);
    	}
    }
    
    /** set the message-text for the dialog
     * @param msg displayed text*/
    public void setMessage(String msg)
    {
        m_tag.setText(msg);
    }
    
    /** set the message-text for the dialog
     * @param id resource id*/
    public void setMessage(int id)
    {
        m_tag.setText(getContext().getString(id));
    }
    
    /** set the current progrss
     * @param prog value between [0..1]*/
    public void setProgress(float prog)
    {
        // Rounded to nearest, e.g. 0.123456 gives 12346 of 100000; values outside 0..1 are not
        // clamped here.
        m_bar.setProgress((int)(MAX * prog + 0.5));
    }
    
    /** set the icon
     * @param id resource id*/
    public void setIcon(int id)
    {
        m_icon.setImageDrawable(getContext().getResources().getDrawable(id));
    }
}
