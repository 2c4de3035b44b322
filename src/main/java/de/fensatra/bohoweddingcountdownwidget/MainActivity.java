/*
 * Runs the app's main screen, where users preview widget themes, change the countdown settings and
 * share the preview. Saved settings live in the Preffy store. The settings popup writes names,
 * date, time and label into it, and a one-second timer reads the countdown and label back into the
 * screen. Theme browsing moves a ThemeManager cursor, and that cursor's theme drives the preview,
 * the apply/buy button and the share button. Purchases come back through a BillingHandler callback
 * and ThemeManager listener events. Banner and interstitial ads are set up only when premium is
 * not active at creation.
 */
package de.fensatra.bohoweddingcountdownwidget;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import de.fensatra.askforreview.ReviewPopup;
import de.fensatra.bohoweddingcountdownwidget.billing.BillingCallback;
import de.fensatra.bohoweddingcountdownwidget.billing.BillingHandler;
import de.fensatra.bohoweddingcountdownwidget.themes.BackgroundManager;
import de.fensatra.bohoweddingcountdownwidget.themes.OnThemeEnabledListener;
import de.fensatra.bohoweddingcountdownwidget.themes.Theme;
import de.fensatra.bohoweddingcountdownwidget.themes.ThemeManager;
import de.fensatra.idevemgdpr.AdServer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with its own ThemeManager in onCreate, so the OnThemeEnabled and OnPremiumEnabled
 * callbacks at the end refresh the buttons whenever a theme or premium becomes unlocked.
 */
public class MainActivity extends AppCompatActivity implements OnThemeEnabledListener {

    /**
     * Minimum gap in milliseconds between two interstitial display attempts, compared against
     * lastTimeIntersticialShown in checkAndShowIntersticial.
     */
    private static final long INTERSTICIAL_TIMEOUT = 2000;
    /**
     * Settings store shared by every handler here. It is created in onCreate before anything reads
     * it, and the timer, pickers, spinner and theme code all read and write through it.
     */
    private Preffy preffy;
    private Timer timer;
    private ThemeManager themeManager;
    private NameDisplayer nameDisplayer;
    private AdView mAdView;
    ReviewPopup popup;
    /**
     * Label choices loaded from R.array.array_name in onCreate. Spinner positions index straight
     * into it, and its last entry is the choice for which the timer shows an empty label.
     */
    String[] arrayOfWidgetText;
    private PopupWindow mPopupWindow;
    private ImageButton setThemeButton;
    ImageButton buyPrem;
    private ImageButton shareButton;
    private BillingHandler billingHandler;
    private AdServer adServer;
    private InterstitialAd mInterstitialAd;
    /**
     * Starts at 0, so the first call to checkAndShowIntersticial always passes the time-gap test.
     */
    private long lastTimeIntersticialShown = 0;

    /**
     * Shows the saved wedding date in the user's locale date format, falling back to today's day,
     * month and year for any part not yet stored. Month values are 0-based as in Calendar, so a
     * stored month of 5 formats as June.
     */
    void displayDateButton(EditText dateButton) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
        Calendar mcurrentTime = Calendar.getInstance();
        int day = mcurrentTime.get(Calendar.DATE);
        int month = mcurrentTime.get(Calendar.MONTH);
        int year = mcurrentTime.get(Calendar.YEAR);
        day = preffy.getInt(Preffy.DATE_DAY, day);
        month = preffy.getInt(Preffy.DATE_MONTH, month);
        year = preffy.getInt(Preffy.DATE_YEAR, year);
        Calendar cal = new GregorianCalendar();
        cal.set(year, month, day);
        dateButton.setText(dateFormat.format(cal.getTime()));
    }

    /**
     * Formats the saved hour and minute in the locale time format, defaulting to the current clock
     * time. Only the hour and minute of today's Date are replaced, which is enough because the
     * format prints only the time.
     */
    void displayTimeButton(EditText timeButton) {
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        hour = preffy.getInt(Preffy.TIME_HOUR, hour);
        minute = preffy.getInt(Preffy.TIME_MINUTE, minute);
        Date date = new Date();
        date.setHours(hour);
        date.setMinutes(minute);
        timeButton.setText(timeFormat.format(date));
    }

    @Override
    protected void onPause() {
        // Stops the per-second countdown updates while the screen is not visible.
        super.onPause();
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Picasso.get();
        BackgroundManager.getInstance(preffy).changeBackgroundIfNeeded((ImageView) findViewById(R.id.backgroundImageViewMain));
        // A cancelled java.util.Timer cannot take new tasks, so a fresh one is built on every
        // resume after cancelling any earlier one.
        if (timer != null) timer.cancel();
        timer = new Timer(false);
        // Starts at once and repeats every 1000 ms. The work is handed to the UI thread because
        // the TimerTask runs on the timer's own background thread and cannot touch views.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView daysText = findViewById(R.id.textViewText);
                        TextView timeText = findViewById(R.id.textView);
                        if (timeText != null) {
                            timeText.setText(UpdaterService.millisToString(DueCounter.getInstance(preffy).getDue()));
                        }
                        if (daysText != null) {
                            // If the saved label matches the last array entry (case-insensitive),
                            // the label view is blanked. Otherwise it shows the saved label, or
                            // the first array entry when nothing is saved yet.
                            if (preffy.getString(Preffy.WIDGET_TEXT, "").equalsIgnoreCase(arrayOfWidgetText[arrayOfWidgetText.length-1])) {
                                daysText.setText("");
                            } else {
                                daysText.setText(preffy.getString(Preffy.WIDGET_TEXT, getResources().getStringArray(R.array.array_name)[0]));
                            }
                        }

                        timerTicks++;
                    }
                });
            }},
         0, 1000);

        checkShowcase();
    }

    /**
     * Replaces the preview container's contents with a fresh inflation of the given theme layout,
     * so only one preview is ever shown.
     */
    private void displayPreview(int layout) {
        LinearLayout linearLayout = findViewById(R.id.widgetPreview);
        linearLayout.removeAllViews();
        Log.d("Main", "Display "+layout);
        RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(layout, null);
        linearLayout.addView(relativeLayout);
    }


    /**
     * Order matters here: the content view must exist before displayPreview looks up
     * widgetPreview, and preffy must exist before NameDisplayer and the showcase and timer code
     * use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Creates the notification channel before the widget service is started on the next line.
        createNotificationChannel();
        NewWidgetProvider.startService(this);
        preffy = new Preffy(this);

        themeManager = new ThemeManager(this);
        themeManager.addListener(this);
        nameDisplayer = new NameDisplayer(preffy);

        popup = new ReviewPopup(this, true);

        //Display the current theme
        displayPreview(themeManager.getCurrentThemeIndexedTheme().getLayout());

        timer = new Timer(false);
        // Loaded once here, before onResume's timer and the settings spinner index into it.
        arrayOfWidgetText = getResources().getStringArray(R.array.array_name);

        final ImageButton buttonLike = findViewById(R.id.btn_like);

        final ImageButton buttonSettings = findViewById(R.id.iv_settings);
        final ImageButton buttonCalendar = findViewById(R.id.iv_calendar);
        final ImageButton buttonExit = findViewById(R.id.exit_button);

        // Every button gets a ButtonEffectListener for touch feedback alongside its click handler.
        buttonExit.setOnTouchListener(new ButtonEffectListener(buttonExit));
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonCalendar.setOnTouchListener(new ButtonEffectListener(buttonCalendar));
        buttonCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An interstitial may be shown before the calendar activity opens, but only when
                // the time gap has passed and premium is off.
                checkAndShowIntersticial();
                startActivity(new Intent(MainActivity.this, TabbedActivity.class));
            }
        });

        buttonSettings.setOnTouchListener(new ButtonEffectListener(buttonSettings));
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Builds a new popup each time settings is tapped and fills every field from the
                // saved preferences. mPopupWindow is overwritten, so the close and save handlers
                // act on the newest popup.
                checkAndShowIntersticial();

                // INFLATE LAYOUT
                final View customView = getLayoutInflater().inflate(R.layout.popup, null);

                // INSTANTIATE POPUP WINDOW
                mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(550));

                // Elevation exists only from API 21 on, so older devices get a flat popup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mPopupWindow.setElevation(5.0f);
                }

                ImageButton buttonClose = customView.findViewById(R.id.btn_popup_close);

                buttonClose.setOnTouchListener(new ButtonEffectListener(buttonClose));
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAndShowIntersticial();
                        //Dismiss the popup window
                        mPopupWindow.dismiss();
                        // Closing the popup, like saving, offers the notification permission
                        // dialog, which appears only when it is actually needed.
                        showDialogForNotificationPermission();
                    }
                });

                Spinner spinner = customView.findViewById(R.id.spinner_popup_widget_text);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(MainActivity.this, R.array.array_name, R.layout.spinner_textview);
                adapter.setDropDownViewResource(R.layout.spinner_textview);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                        // The spinner position maps one-to-one onto arrayOfWidgetText because both
                        // come from R.array.array_name, so the chosen text is saved at once,
                        // without waiting for Save.
                        String widgetTextBelow = arrayOfWidgetText[i];
                        preffy.put(Preffy.WIDGET_TEXT, widgetTextBelow);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

                // Select the saved widget text
                String[] arrayOfStrings = MainActivity.this.getResources().getStringArray(R.array.array_name);
                // Restores the saved label by finding the first case-insensitive match in the
                // array. If nothing matches, the spinner stays on its default first item.
                String savedText = preffy.getString(Preffy.WIDGET_TEXT, arrayOfStrings[0]);
                for (int index = 0; index < getResources().getStringArray(R.array.array_name).length; index++) {
                    if (getResources().getStringArray(R.array.array_name)[index].equalsIgnoreCase(savedText)) {
                        spinner.setSelection(index);
                        break;
                    }
                }

                final EditText edtGroom = customView.findViewById(R.id.edt_groom);
                final EditText edtBride = customView.findViewById(R.id.edt_bride);

                // Names default to empty strings when none are stored yet.
                edtGroom.setText(MainActivity.this.preffy.getString(Preffy.GROOM, ""));
                edtBride.setText(MainActivity.this.preffy.getString(Preffy.BRIDE, ""));

                final TextView buttonSave = customView.findViewById(R.id.btn_popup_save);

                buttonSave.setOnTouchListener(new ButtonEffectListener(buttonSave));
                buttonSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Things to do for saving the values
                        preffy.put(Preffy.GROOM, edtGroom.getText().toString());
                        // Only the names are written on Save. Date, time and label are already
                        // stored by their own pickers and the spinner. The main screen's name text
                        // is refreshed right after.
                        preffy.put(Preffy.BRIDE, edtBride.getText().toString());
                        ((TextView)findViewById(R.id.groomBrideName)).setText(nameDisplayer.getNameString());

                        //Dismiss the popup window
                        mPopupWindow.dismiss();

                        // The interstitial attempt comes after the popup is dismissed, so the ad
                        // is not layered over the open popup.
                        checkAndShowIntersticial();

                        showDialogForNotificationPermission();
                    }

                });


                final EditText dateButton = customView.findViewById(R.id.et_popup_date);
                // The date field and the calendar icon beside it both open the same date picker.
                displayDateButton(dateButton);
                customView.findViewById(R.id.iv_calendar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateButtonPressed(dateButton);
                    }
                });


                dateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateButtonPressed(dateButton);

                    }
                });

                final EditText timeButton = customView.findViewById(R.id.et_popup_time);
                // The time field and its clock icon both open the same time picker.
                displayTimeButton(timeButton);
                customView.findViewById(R.id.iv_time).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTimeButtonPressed(timeButton);

                    }
                });
                timeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTimeButtonPressed(timeButton);
                    }
                });


                ImageView backgroundButton = customView.findViewById(R.id.iv_change_background);

                backgroundButton.setOnTouchListener(new ButtonEffectListener(backgroundButton));
                backgroundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAndShowIntersticial();
                        startActivity(new Intent(MainActivity.this, ChangeBackgroundActivity.class));
                    }
                });

                // SHOW POPUP WINDOW
                findViewById(R.id.mainLayout).post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the main layout, so this runs after the click handler returns.
                        // setFocusable and update below are therefore already applied when the
                        // popup opens, which lets the name fields take keyboard input.
                        mPopupWindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
                    }
                });


                // If the PopupWindow should be focusable
                mPopupWindow.setFocusable(true);

                // update the popup view
                mPopupWindow.update();
            }
        });
        // The share button is enabled only when the previewed theme is unlocked or premium is
        // active.
        shareButton = findViewById(R.id.btn_share);
        setShareButtonState();
        shareButton.setOnTouchListener(new ButtonEffectListener(shareButton));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareButtonPressed();
            }
        });

        setThemeButton = findViewById(R.id.applyTheme);
        // Sets the initial enabled state: the button is off when the previewed theme is already
        // the applied one.
        setThemeButtonEnabled();

        //Set up the buttons
        findViewById(R.id.buttonNextTheme).setOnTouchListener(new ButtonEffectListener(findViewById(R.id.buttonNextTheme)));
        findViewById(R.id.buttonNextTheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances the theme cursor, then refreshes the preview and button states. The
                // apply button shows an ok icon for usable themes and a buy icon otherwise, and
                // the theme name fades over the preview.
                Theme nt = themeManager.getNextTheme();
                displayPreview(nt.getLayout());
                // Passing the concrete theme checks both that theme's own unlock and premium,
                // unlike the null calls below, which test premium alone.
                setThemeButton.setBackgroundResource(isThemeEnabledOrPremium(nt) ? R.drawable.ok_120 : R.drawable.buy_120);
                setThemeButtonEnabled();
                setShareButtonState();
                fadeThemeName(nt.getName());
            }
        });

        findViewById(R.id.buttonPrevTheme).setOnTouchListener(new ButtonEffectListener(findViewById(R.id.buttonPrevTheme)));
        findViewById(R.id.buttonPrevTheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Theme pt = themeManager.getPrevTheme();
                displayPreview(pt.getLayout());
                setThemeButton.setBackgroundResource(isThemeEnabledOrPremium(pt) ? R.drawable.ok_120 : R.drawable.buy_120);
                setThemeButtonEnabled();
                setShareButtonState();
                fadeThemeName(pt.getName());
            }
        });

        setThemeButton.setOnTouchListener(new ButtonEffectListener(setThemeButton));
        setThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCurrentThemeAsNewTheme();
            }
        });



        buttonLike.setOnTouchListener(new ButtonEffectListener(buttonLike));
        buttonLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.showPopup(findViewById(R.id.mainLayout));
            }

        });


        buyPrem = findViewById(R.id.buyPremium);
        // With a null theme this is a pure premium check. The buy-premium handler is attached only
        // when premium is off; otherwise the button is dimmed and disabled.
        if (!isThemeEnabledOrPremium(null)) {
            buyPrem.setOnTouchListener(new ButtonEffectListener(buyPrem));
            buyPrem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyPremium();
                }
            });
        } else {
            disablePremiumButton();
        }
        findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.groomBrideName)).setText(nameDisplayer.getNameString());

        // Ads are set up only if premium was off when the activity was created. mAdView, adServer
        // and mInterstitialAd stay null when premium is on.
        if (!isThemeEnabledOrPremium(null)) {
            //Activate the ads
            mAdView = findViewById(R.id.adView);
            adServer = new AdServer(this, "pub-0000000000000000", "ca-app-pub-0000000000000000~0000000000");
            adServer.showBannerAd(mAdView);
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            // Requests the first interstitial so one may already be loaded by the first button
            // tap.
            adServer.loadInterstiacialAd(mInterstitialAd);
            setupIntersticialListner();
        }

        // A purchase of the premium product ID unlocks everything. Any other product is looked up
        // as a theme SKU. When the theme is found, it is unlocked and the theme currently shown in
        // the preview is applied; unknown IDs are ignored.
        billingHandler = new BillingHandler(this, new BillingCallback() {
            @Override
            public void onProductPurchased(String productId) {
                System.out.println("Something bought");
                if (productId.equalsIgnoreCase("de.fensatra.bohoweddingcountdownwidget.premium")) {
                    // The Premium Version of the widget has been bought
                    themeManager.activatePremium();
                } else {
                    Theme theme = themeManager.getThemeBySku(productId);
                    if (theme != null) {
                        themeManager.activateTheme(theme.getName());
                        setCurrentThemeAsNewTheme();
                    }
                }
            }
        });
    }

    /**
     * Explains why notifications are wanted and requests the permission on OK. Both the dialog and
     * the request are skipped below API 33 or when the permission is already granted.
     */
    private void showDialogForNotificationPermission() {
        DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == Dialog.BUTTON_POSITIVE) {
                    // The grant is re-checked on OK because it may have changed while the dialog
                    // was open.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                            ActivityCompat.requestPermissions(MainActivity.this, permissions, 123);
                        }
                    }
                }
            }
        };


        // The permission exists from API 33 on; below it notifications need no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Only a positive button is set, so the dialog offers no explicit decline; the
            // listener acts only on BUTTON_POSITIVE.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.notification_reasoning)).setPositiveButton(getString(R.string.ok), dialogOnClickListener).show();
        }
    }

    /**
     * Only onAdClosed does any work here: it requests the next interstitial, so a fresh one is
     * ready for the next checkAndShowIntersticial.
     */
    private void setupIntersticialListner() {
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                adServer.loadInterstiacialAd(mInterstitialAd);
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the ad is clicked.
            }
        });
    }

    /**
     * Applies the theme at the ThemeManager cursor when it is unlocked, saving its name as the
     * widget theme and disabling the apply button. A locked theme starts a purchase instead.
     */
    private void setCurrentThemeAsNewTheme() {
        // Apply the theme if it is unlocked, otherwise buy it
        Theme buyIt = themeManager.getCurrentThemeIndexedTheme();

        if (this.isThemeEnabledOrPremium(buyIt)) {
            preffy.put(Preffy.WIDGET_THEME, buyIt.getName());
            setThemeButtonEnabled(false);
        } else {
            buyTheme(buyIt);
        }
    }

    public static final String CHANNEL_ID = "Wedding Countdown";
    public static final String CHANNEL_NAME = "Wedding Countdown channel";

    private static int timerTicks = 0;

    /**
     * The SHOWCASE_SHOWN flag is written before the showcase opens, so the walkthrough appears
     * only on the first resume that finds the flag unset.
     */
    private void checkShowcase() {
        if (!preffy.getBool(Preffy.SHOWCASE_SHOWN)) {
            preffy.put(Preffy.SHOWCASE_SHOWN, true);
            //Display the showcase...
            new ShowCase(this).show();
        }
    }

    /**
     * Opens a time picker preset to the saved time, or to the current time if none is stored. A
     * confirmed choice is saved and marks the date and time as set.
     */
    private void onTimeButtonPressed(final EditText timeButton) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        hour = preffy.getInt(Preffy.TIME_HOUR, hour);
        minute = preffy.getInt(Preffy.TIME_MINUTE, minute);

        // Hour and minute come back in 24-hour form because the picker is created with
        // is24HourView true, and they are stored unchanged.
        TimePickerDialog mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                preffy.put(Preffy.TIME_HOUR, selectedHour);
                preffy.put(Preffy.TIME_MINUTE, selectedMinute);

                preffy.put(Preffy.TIME_AND_DATE_SET, true);

                displayTimeButton(timeButton);
            }
        }, hour, minute, true);//Yes 24 hour time
        mTimePicker.setTitle(getString(R.string.select_time));
        mTimePicker.show();
    }

    /**
     * Opens a date picker preset to the saved date, or to today. Months are 0-based on both the
     * picker and the stored value, so no conversion is needed.
     */
    private void onDateButtonPressed(final EditText dateButton) {
        // Also supplies the fallback time below. That time is captured when the dialog opens, not
        // when the user confirms.
        final Calendar mcurrentTime = Calendar.getInstance();
        int day = mcurrentTime.get(Calendar.DATE);
        int month = mcurrentTime.get(Calendar.MONTH);
        int year = mcurrentTime.get(Calendar.YEAR);

        day = preffy.getInt(Preffy.DATE_DAY, day);
        month = preffy.getInt(Preffy.DATE_MONTH, month);
        year = preffy.getInt(Preffy.DATE_YEAR, year);

        DatePickerDialog mDatePicker = new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                preffy.put(Preffy.DATE_YEAR, selectedYear);
                preffy.put(Preffy.DATE_MONTH, selectedMonth);
                preffy.put(Preffy.DATE_DAY, selectedDay);


                // If the time was never chosen, the current hour and minute are stored, so a first
                // date choice leaves a full countdown target.
                if (!preffy.getBool(Preffy.TIME_AND_DATE_SET)) {
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);

                    preffy.put(Preffy.TIME_HOUR, hour);
                    preffy.put(Preffy.TIME_MINUTE, minute);
                }

                // Set only after both date and time keys hold values, so later date changes leave
                // the stored time alone.
                preffy.put(Preffy.TIME_AND_DATE_SET, true);

                displayDateButton(dateButton);
            }
        }, year, month, day);
        mDatePicker.show();

    }

    /**
     * Throttles interstitials. If the last show was 1500 ms ago, nothing happens. At 2500 ms a
     * loaded ad is shown and the timestamp reset. If no ad is loaded, a load is requested without
     * touching the timestamp, so the next tap retries at once.
     */
    private void checkAndShowIntersticial() {
        if (!themeManager.isPremiumEnabled()) {
            // Show intersticial after some time...
            if ((System.currentTimeMillis() - lastTimeIntersticialShown) > INTERSTICIAL_TIMEOUT) {
                // The timestamp is set only when an ad is actually shown, so the 2000 ms gap
                // counts from real displays.
                if (mInterstitialAd.isLoaded()) {
                    lastTimeIntersticialShown = System.currentTimeMillis();
                    mInterstitialAd.show();
                } else {
                    adServer.loadInterstiacialAd(mInterstitialAd);
                }
            }
        }
    }




    /**
     * Notification channels exist from API 26 on. Creating one with an existing ID does not add a
     * duplicate, so calling this on every onCreate is harmless.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // A null sound makes notifications on this channel silent.
            channel.setSound(null, null);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Shows the theme name at full opacity, then animates its alpha from 1 to 0 over 3000 ms. Any
     * exception here is swallowed, so a failed fade never interrupts theme browsing.
     */
    private void fadeThemeName(String theme) {
        try {
            findViewById(R.id.themeNameFader).setAlpha(1.0f);
            ((TextView) findViewById(R.id.themeNameFader)).setText(theme);
            ValueAnimator fader = ValueAnimator.ofFloat(1.0f, 0.0f);
            fader.setDuration(3000);
            fader.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float alpha = (Float) valueAnimator.getAnimatedValue();
                    findViewById(R.id.themeNameFader).setAlpha(alpha);
                }
            });
            fader.start();
        } catch (Exception ex) {}
    }

    /**
     * Dims the premium button to half opacity and disables it. Used when premium is already owned
     * at start or becomes active later.
     */
    private void disablePremiumButton() {
        buyPrem.setAlpha(0.5f);
        buyPrem.setEnabled(false);
    }

    /**
     * True when the given theme is unlocked or premium is active. A null theme reduces this to the
     * premium state alone.
     */
    private boolean isThemeEnabledOrPremium(Theme theme) {
        return (theme != null && theme.isEnabled()) || themeManager.isPremiumEnabled();
    }

    /**
     * Guards against starting a second premium purchase once premium is active.
     */
    private void buyPremium() {
        if (!isThemeEnabledOrPremium(null)) {
            billingHandler.buyInApp("de.fensatra.bohoweddingcountdownwidget.premium");
        }
    }

    /**
     * Themes without a SKU cannot be bought, so the request is skipped for them.
     */
    private void buyTheme(Theme theme) {
        if (theme.getSku() != null) {
            billingHandler.buyInApp(theme.getSku());
        }
    }

    /**
     * Scales dp by the screen's horizontal dpi over the 160-dpi baseline. With an xdpi of 320, 550
     * dp gives 550 * 2 = 1100 px, rounded to the nearest integer.
     */
    public int dpToPx(int dp) {
        float px = dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    /**
     * Renders the preview container into a bitmap, saves it as a JPEG in the app's external
     * pictures folder, and hands that file to the share chooser.
     */
    private void shareButtonPressed() {
        View v = findViewById(R.id.widgetPreview);
        // White is set as the cache background so transparent parts of the preview become white in
        // the JPEG, which has no alpha channel.
        v.setDrawingCacheBackgroundColor(Color.WHITE);
        v.setDrawingCacheEnabled(true);
        Bitmap b = v.getDrawingCache();



        try {
            // The current time in milliseconds makes the file name unique per share, so each share
            // writes its own file.
            String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/boho_" + System.currentTimeMillis() + ".jpg";
            File file = new File(path).getParentFile();
            boolean success = true;
            // Creates the pictures directory if it is missing. A failure is only logged, and the
            // following FileOutputStream then throws into the catch below.
            if (!file.exists()) {
                success = file.mkdirs();
                if (success) {
                    Log.d("Boho", "Dir created");
                } else {
                    Log.d("Boho", "Dir not created");
                }
            }
            FileOutputStream ostream = new FileOutputStream(path);
            // Quality 95 of 100. The share intent starts only when compression succeeds.
            if (b.compress(Bitmap.CompressFormat.JPEG, 95, ostream)) {
                Log.d("Boho", "Compressing successful");
                shareViaWhatsapp(path);
            } else {
                Log.d("Boho", "Compressing failure");
            }
            ostream.close();
            v.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an ACTION_SEND intent for the saved image and opens the system chooser. Any failure
     * is shown as a short toast with the exception message.
     */
    private void shareViaWhatsapp(String imagePath) {
        try
        {
            checkAndShowIntersticial();
            File media = new File(imagePath);
            // Takes the text after the last dot, so a name like boho_123.jpg gives jpg, which
            // MimeTypeMap maps to a JPEG MIME type.
            String extension = media.getName().substring(media.getName().lastIndexOf(".")+1);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(mimeType);
            // A FileProvider content URI under this authority lets the receiving app read the file
            // without a raw file path.
            Uri uri = FileProvider.getUriForFile(this, "de.fensatra.bohoweddingcountdownwidget.provider", media);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share using"));
        }
        catch(Exception e)
        {
            Toast.makeText(getBaseContext(),e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Enables or disables the apply button as asked, using half opacity as the disabled look.
     */
    private void setThemeButtonEnabled(boolean e) {
        setThemeButton.setEnabled(e);
        if (setThemeButton.isEnabled()) {
            setThemeButton.setAlpha(1.0f);
        } else {
            setThemeButton.setAlpha(0.5f);
        }
    }

    /**
     * Disables the apply button when the theme under the cursor is already the selected one, so
     * the current theme cannot be reapplied.
     */
    private void setThemeButtonEnabled() {
        setThemeButton.setEnabled(!themeManager.isCurrenedThemeIndexedThemeSameAsAlreadySelected());
        if (setThemeButton.isEnabled()) {
            setThemeButton.setAlpha(1.0f);
        } else {
            setThemeButton.setAlpha(0.5f);
        }
    }

    /**
     * Sharing is allowed only for a previewed theme that is unlocked or covered by premium, and
     * the button is dimmed otherwise.
     */
    private void setShareButtonState() {
        Theme selected = themeManager.getCurrentThemeIndexedTheme();
        shareButton.setEnabled(isThemeEnabledOrPremium(selected));
        if (shareButton.isEnabled()) {
            shareButton.setAlpha(1.0f);
        } else {
            shareButton.setAlpha(0.5f);
        }
    }

    /**
     * Called by ThemeManager after a theme unlock. The apply button switches to its ok icon, and
     * the enabled and share states are recomputed for the previewed theme.
     */
    @Override
    public void OnThemeEnabled(String theme) {
        setThemeButton.setBackgroundResource(R.drawable.ok_120);
        setThemeButtonEnabled();
        setShareButtonState();
    }

    /**
     * Called when premium becomes active. Along with the button refresh, the banner is hidden and
     * the premium button disabled.
     */
    @Override
    public void OnPremiumEnabled() {
        setThemeButton.setBackgroundResource(R.drawable.ok_120);
        setThemeButtonEnabled();
        setShareButtonState();
        // INVISIBLE hides the banner but keeps its space in the layout, so the rest of the screen
        // does not shift.
        findViewById(R.id.adView).setVisibility(View.INVISIBLE);
        disablePremiumButton();
    }
}
