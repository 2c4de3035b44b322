/*
 * Decides when to ask for an app rating, and shows a centred popup whose rating bar sends high
 * ratings to the app's store page. Each construction bumps a stored counter through Preffy.
 * isTimeToShow turns true once that counter reaches three and the popup has never been shown.
 * showPopup wires the controls, then sets the asked flag and shows the window from the anchor's
 * message queue.
 */
package de.fensatra.askforreview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RatingBar;

public class ReviewPopup
{
	PopupWindow mPopupWindow;
	/**
	 * Number of constructions, as counted in Preffy, needed before isTimeToShow can return true.
	 */
	private final int SHOW_AT = 3;
	/**
	 * Inclusive minimum rating that opens the store: 4 or 4.5 stars open it, while 3.5 only
	 * dismisses the popup.
	 */
	private final int onlyAllowGreaterAs = 4;
	String appPackageName;
	Preffy preffy;
	private Activity activity;
	private boolean hideButtons = false;

	public ReviewPopup(Activity activity)
	{
		this.activity = activity;
		appPackageName = activity.getPackageName();
		// Creating the Preffy increments the stored counter, so merely constructing a ReviewPopup
		// counts toward SHOW_AT even if nothing is shown.
		preffy = new Preffy(activity, appPackageName + "_pref");
		hideButtons = false;
	}

	public ReviewPopup(Activity activity, boolean hideButtons)
	{
		this.activity = activity;
		appPackageName = activity.getPackageName();
		preffy = new Preffy(activity, appPackageName + "_pref");
		this.hideButtons = hideButtons;
	}

	public void openInStore()
	{
		try
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe)
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	public void showPopup(final View anchorView)
	{
		final View customView = activity.getLayoutInflater().inflate(R.layout.review, null);
		mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		customView.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPopupWindow.dismiss();
			}
		});

		// With hideButtons set, both buttons vanish and picking a rating on the bar acts as the
		// submit: it checks the threshold and dismisses in one step.
		if (hideButtons)
		{
			customView.findViewById(R.id.buttonRate).setVisibility(View.GONE);
			customView.findViewById(R.id.buttonClose).setVisibility(View.GONE);
			final RatingBar bar = customView.findViewById(R.id.ratingBar);
			bar.setOnRatingBarChangeListener(
					new RatingBar.OnRatingBarChangeListener()
					{

						@Override
						public void onRatingChanged(RatingBar ratingBar, float rating,
													boolean fromUser)
						{
							if (bar.getRating() >= onlyAllowGreaterAs)
							{
								openInStore();
							}
							mPopupWindow.dismiss();
						}
					});
		}


		customView.findViewById(R.id.buttonRate).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (((RatingBar) customView.findViewById(R.id.ratingBar)).getRating() >= onlyAllowGreaterAs)
				{
					openInStore();
				}
				mPopupWindow.dismiss();
			}
		});

		// The asked flag is written just before showing, so isTimeToShow stays false from then on,
		// even if the user closes the popup without rating.
		anchorView.post(new Runnable()
		{
			@Override
			public void run()
			{
				preffy.put(Preffy.ASKED_FOR_REVIEW, true);
				mPopupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
			}
		});

	}

	public boolean isTimeToShow()
	{
		// For example, on the third construction with the flag unset, the counter is 3 and 3 >= 3
		// gives true; once showPopup sets the flag, it stays false.
		return !preffy.getBool(Preffy.ASKED_FOR_REVIEW) && preffy.getInt(Preffy.REVIEW_ASK_COUNTER) >= SHOW_AT;
	}
}
