/*
 * Gives a touched view press feedback by halving its alpha on down and restoring it on up or
 * cancel, then fires its click on up.
 */
package de.fensatra.bohoweddingcountdownwidget;

import android.view.MotionEvent;
import android.view.View;

public class ButtonEffectListener implements View.OnTouchListener
{
	private View button;
	/**
	 * Stored but never read.
	 */
	private boolean playToneOnClick = true;

	public ButtonEffectListener(View button)
	{
		this.button = button;
	}

	public ButtonEffectListener(View button, boolean playToneOnClick)
	{
		this.button = button;
		this.playToneOnClick = playToneOnClick;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			button.setAlpha(0.5f);
		} else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			button.setAlpha(1.0f);
			button.performClick();
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			button.setAlpha(1.0f);
		}

		// Consuming every event keeps the touched view's own handler out, so clicks come only from
		// performClick on up, wherever the finger lifts.
		return true;
	}
}
