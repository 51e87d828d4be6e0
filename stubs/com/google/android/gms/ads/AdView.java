/*
 * Stand-in for the ad network's banner view (no registry serves the ad library, and an ad service
 * is not rebuilt). It draws a plain placeholder banner with the word "Ad". There is no ad network
 * here: every loadAd answers later on the main looper with onAdFailedToLoad(ERROR_CODE_NO_FILL).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AdListener m_listener = null;
	private boolean m_bDestroyed = false;

	public AdView(Context context)
	{
		super(context);
	}

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdListener(AdListener listener)
	{
		m_listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!m_bDestroyed && m_listener != null)
					m_listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void destroy()
	{
		m_bDestroyed = true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.rgb(0xFF, 0xE0, 0x82));
		m_paint.setColor(Color.BLACK);
		m_paint.setTextSize(getHeight() * 0.5f);
		m_paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.68f, m_paint);
	}
}
