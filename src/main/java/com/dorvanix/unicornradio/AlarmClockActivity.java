/*
 * Runs a screen with two timers, each behind a switch: a "sleep" countdown set in minutes and a
 * "wakeup" alarm at a picked date and time. Turning a switch on fades in its controls. Saving
 * schedules a one-shot RTC_WAKEUP broadcast through AlarmManager to SleepReciever or AlarmReciever
 * with request code 1, stores the target time and inputs in this activity's private
 * SharedPreferences, and sets the shared "AlarmKey" flag in Alarm. Turning a switch off fades the
 * controls out, cancels the matching broadcast and clears the stored time. onCreate wires the
 * views once through initViews; onResume resets both switches and, when the flag is set, replays
 * clicks to reopen the panels with stored values.
 */
package com.dorvanix.unicornradio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorvanix.unicornradio.assets.AlarmReciever;
import com.dorvanix.unicornradio.assets.AlertDialogManager;
import com.dorvanix.unicornradio.assets.SleepReciever;
import com.dorvanix.unicornradio.dataclass.Alarm;
import com.dorvanix.unicornradio.dataclass.Desing;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * The activity is its own OnValueChangeListener, registered on the year and month pickers so the
 * day picker's range follows them.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AlarmClockActivity extends Activity implements OnValueChangeListener {

	// Variables
	LinearLayout alarmLinearLayout;
	/**
	 * View references are filled by initViews; they stay null until onCreate has run it, so the
	 * listeners and onResume depend on that order.
	 */
	TextView selectTextView;
	TextView sleepTextView;
	TextView sleepInTextView;
	TextView wakeupTextView;
	TextView minutesTextView;
	Button sleepSaveButton;
	Button wakeupSaveButton;
	Switch sleepToggleButton;
	Switch wakeupToggleButton;
	LinearLayout sleepLinearLayout;
	LinearLayout wakeupLinearLayout;
	LinearLayout sleeperLinearLayout;
	Button incrementButton;
	Button decrementButton;
	EditText minutesEditText;
	/**
	 * Wakeup date and time pickers; the month picker holds 1 to 12, not Calendar's 0-based month
	 * index, and is converted when the time is built.
	 */
	NumberPicker wakeDayPicker;
	NumberPicker wakeYearPicker;
	NumberPicker wakeMonthPicker;
	NumberPicker wakeHourPicker;
	NumberPicker wakeMinutePicker;

	// Switch listener
	private OnClickListener sleepSwitchListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// CompoundButton toggles its state before onClick fires, so checked here means the
			// user has just turned sleep mode on.
			if (sleepToggleButton.isChecked()) {
				// One fade_in animation is started on every sleep control, and visibility is
				// switched in onAnimationStart so controls that were GONE or INVISIBLE appear as
				// the fade begins.
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
				sleepSaveButton.startAnimation(animation);
				sleepInTextView.startAnimation(animation);
				decrementButton.startAnimation(animation);
				incrementButton.startAnimation(animation);
				minutesEditText.startAnimation(animation);
				minutesTextView.startAnimation(animation);
				sleeperLinearLayout.startAnimation(animation);
				
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						 sleepSaveButton.setVisibility(View.VISIBLE);
						 sleepInTextView.setVisibility(View.VISIBLE);
						 decrementButton.setVisibility(View.VISIBLE);
						 incrementButton.setVisibility(View.VISIBLE);
						 minutesEditText.setVisibility(View.VISIBLE);
						 minutesTextView.setVisibility(View.VISIBLE);
						 sleeperLinearLayout.setVisibility(View.VISIBLE);
					}
		
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
		
					@Override
					public void onAnimationEnd(Animation arg0) {
					}
				});
			} else {
				// Turning sleep off plays fade_out on the same seven views and hides them only
				// when it ends.
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
				sleepSaveButton.startAnimation(animation);
				sleepInTextView.startAnimation(animation);
				decrementButton.startAnimation(animation);
				incrementButton.startAnimation(animation);
				minutesEditText.startAnimation(animation);
				minutesTextView.startAnimation(animation);
				sleeperLinearLayout.startAnimation(animation);
				
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationEnd(Animation arg0) {
						 // The save button becomes INVISIBLE and keeps its layout space, while the
						 // other controls become GONE and collapse.
						 sleepSaveButton.setVisibility(View.INVISIBLE);
						 sleepInTextView.setVisibility(View.GONE);
						 decrementButton.setVisibility(View.GONE);
						 incrementButton.setVisibility(View.GONE);
						 minutesEditText.setVisibility(View.GONE);
						 minutesTextView.setVisibility(View.GONE);
						 sleeperLinearLayout.setVisibility(View.GONE);
					}
				});
				// The preferences file is named after this class's simple name and is shared by
				// all four click listeners and onResume.
				SharedPreferences sharedPreferences = getSharedPreferences(AlarmClockActivity.class.getSimpleName(), Context.MODE_PRIVATE);
				// Cancelling only finds the pending broadcast if this PendingIntent matches the
				// one built in sleepSaveListener: same SleepReciever component and request code 1.
				if (Alarm.isAlarmOn("AlarmKey")) {
					AlarmManager alarmManager = (AlarmManager) AlarmClockActivity.this.getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(PendingIntent.getBroadcast(
							AlarmClockActivity.this, 1, new Intent(AlarmClockActivity.this, SleepReciever.class),
							PendingIntent.FLAG_UPDATE_CURRENT));
				}
				// A positive sleepLong means a sleep timer was saved; the broadcast is cancelled,
				// the time and switch flag are zeroed, the shared flag is cleared and a dialog
				// confirms it. With nothing stored, no dialog is shown.
				if (sharedPreferences.getLong("sleepLong", 0) > 0) {
					AlarmManager alarmManager = (AlarmManager) AlarmClockActivity.this.getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(PendingIntent.getBroadcast(
							AlarmClockActivity.this, 1, new Intent(AlarmClockActivity.this, SleepReciever.class),
							PendingIntent.FLAG_UPDATE_CURRENT));
					Editor editor = sharedPreferences.edit();
					editor.putLong("sleepLong", 0);
					editor.putBoolean("sleepSwitch", false);
					editor.commit();
					Alarm.setAlarmOn("AlarmKey", false);
					
					AlertDialogManager alertDialogManager = new AlertDialogManager();
					alertDialogManager.showAlertDialog(AlarmClockActivity.this,
							getString(R.string.Alarm), getString(R.string.sleep_canceled), null);
				}
			}
		}
	};
	private OnClickListener wakeupSwitchListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same flow as the sleep switch, applied to the five date and time pickers and the
			// wakeup save button.
			if (wakeupToggleButton.isChecked()) {
				Animation animation = AnimationUtils.loadAnimation(AlarmClockActivity.this, R.anim.fade_in);
				wakeDayPicker.startAnimation(animation);
				wakeMonthPicker.startAnimation(animation);
				wakeYearPicker.startAnimation(animation);
				wakeHourPicker.startAnimation(animation);
				wakeMinutePicker.startAnimation(animation);
				wakeupSaveButton.startAnimation(animation);
				
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						wakeDayPicker.setVisibility(View.VISIBLE);
						wakeMonthPicker.setVisibility(View.VISIBLE);
						wakeYearPicker.setVisibility(View.VISIBLE);
						wakeHourPicker.setVisibility(View.VISIBLE);
						wakeMinutePicker.setVisibility(View.VISIBLE);
						wakeupSaveButton.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationEnd(Animation arg0) {
					}
				});
				if( sleepToggleButton.isChecked()){
				}
			} else {
				// Turning wakeup off fades the pickers out; they become GONE at the end, and the
				// save button becomes INVISIBLE.
				Animation animation = AnimationUtils.loadAnimation(AlarmClockActivity.this, R.anim.fade_out);
				wakeDayPicker.startAnimation(animation);
				wakeMonthPicker.startAnimation(animation);
				wakeYearPicker.startAnimation(animation);
				wakeHourPicker.startAnimation(animation);
				wakeMinutePicker.startAnimation(animation);
				wakeupSaveButton.startAnimation(animation);
				
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					@Override
					public void onAnimationEnd(Animation arg0) {
						wakeDayPicker.setVisibility(View.GONE);
						wakeMonthPicker.setVisibility(View.GONE);
						wakeYearPicker.setVisibility(View.GONE);
						wakeHourPicker.setVisibility(View.GONE);
						wakeMinutePicker.setVisibility(View.GONE);
						wakeupSaveButton.setVisibility(View.INVISIBLE);
					}
				});
				SharedPreferences sharedPreferences = getSharedPreferences(AlarmClockActivity.class.getSimpleName(), Context.MODE_PRIVATE);
				// The PendingIntent targets AlarmReciever with request code 1 so it matches the
				// one built by wakeupSaveListener.
				if (Alarm.isAlarmOn("AlarmKey")) {
					AlarmManager alarmManager = (AlarmManager) AlarmClockActivity.this.getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(PendingIntent.getBroadcast(
							AlarmClockActivity.this, 1, new Intent(AlarmClockActivity.this, AlarmReciever.class),
							PendingIntent.FLAG_UPDATE_CURRENT));
				}
				// A positive wakeupLong marks a saved alarm; it is cancelled, its stored time and
				// switch flag are reset, the shared flag is cleared and a dialog is shown.
				if (sharedPreferences.getLong("wakeupLong", 0) > 0) {
					AlarmManager alarmManager = (AlarmManager) AlarmClockActivity.this.getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(PendingIntent.getBroadcast(
							AlarmClockActivity.this, 1, new Intent(AlarmClockActivity.this, AlarmReciever.class),
							PendingIntent.FLAG_UPDATE_CURRENT));
					
					Editor editor = sharedPreferences.edit();
					editor.putLong("wakeupLong", 0);
					editor.putBoolean("wakeupSwitch", false);
					editor.commit();
					Alarm.setAlarmOn("AlarmKey", false);
					
					AlertDialogManager alertDialogManager = new AlertDialogManager();
					alertDialogManager.showAlertDialog(AlarmClockActivity.this,
							getString(R.string.Alarm), getString(R.string.alarm_canceled), null);
				}
			}
		}
	};
	private OnClickListener sleepSaveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Empty or non-numeric text counts as 0 minutes, which is refused below.
			int minutes = 0;
			try {
				minutes = Integer.parseInt(minutesEditText.getText().toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Minutes become milliseconds added to now; for example 5 minutes gives now + 300000.
			long when =System.currentTimeMillis() + minutes * 60 * 1000;
			// A count of 0 or less never lands after the second clock read, so the timer is
			// refused with a dialog; for example, 0 minutes gives a time equal to the first read.
			if (when <= System.currentTimeMillis()) {
				AlertDialogManager alertDialogManager = new AlertDialogManager();
				alertDialogManager.showAlertDialog(AlarmClockActivity.this,
						getString(R.string.Alarm), getString(R.string.cant_sleep), null);
			} else {
				Intent intentAlarm = new Intent(AlarmClockActivity.this, SleepReciever.class);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// AlarmManager.set with an equal PendingIntent replaces any earlier alarm, so
				// saving again moves the timer rather than adding a second one.
				alarmManager.set(AlarmManager.RTC_WAKEUP, when, PendingIntent.getBroadcast(
						AlarmClockActivity.this, 1, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
				SharedPreferences sharedPreferences = getSharedPreferences(AlarmClockActivity.class.getSimpleName(), Context.MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();
				// sleepLong marks an active timer for the switch listener, and sleepMinute keeps
				// the raw field text so onResume can refill the field.
				editor.putLong("sleepLong", when);
				editor.putBoolean("sleepSwitch", true);
				editor.putString("sleepMinute", minutesEditText.getText().toString());
				editor.commit();
				// The shared flag is what onResume checks to reopen the panels.
				Alarm.setAlarmOn("AlarmKey", true);

				AlertDialogManager alertDialogManager = new AlertDialogManager();
				// The dialog title comes from entry 13 of the nav_drawer_items array instead of
				// the Alarm string used elsewhere.
				alertDialogManager.showAlertDialog(AlarmClockActivity.this,
						getResources().getStringArray(R.array.nav_drawer_items)[13], getString(R.string.sleep_set),
						null);
			}
		}
	};
	private OnClickListener wakeupSaveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The Calendar starts at now, then every field down to seconds is overwritten;
			// milliseconds keep the current value. The month picker is 1-based, so March (3)
			// becomes Calendar index 2.
			Calendar c = Calendar.getInstance();
			c.set(wakeYearPicker.getValue(), wakeMonthPicker.getValue() - 1, wakeDayPicker.getValue(), wakeHourPicker.getValue(), wakeMinutePicker.getValue(), 0);
			long when = c.getTimeInMillis();
			// A chosen moment that is not after now is refused with a dialog and nothing is
			// scheduled.
			if (when <= System.currentTimeMillis()) {
				AlertDialogManager alertDialogManager = new AlertDialogManager();
				alertDialogManager.showAlertDialog(AlarmClockActivity.this,
						getString(R.string.Alarm), getString(R.string.cant_alarm), null);
			} else {
				Intent intentAlarm = new Intent(AlarmClockActivity.this, AlarmReciever.class);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// As with the sleep timer, an equal PendingIntent replaces any earlier wakeup
				// broadcast.
				alarmManager.set(AlarmManager.RTC_WAKEUP, when, PendingIntent.getBroadcast(
						AlarmClockActivity.this, 1, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
				SharedPreferences sharedPreferences = getSharedPreferences(AlarmClockActivity.class.getSimpleName(), Context.MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();
				editor.putLong("wakeupLong", when);
				editor.putBoolean("wakeupSwitch", true);
				// Each picker value is stored separately so onResume can restore the pickers
				// through initDatePicker.
				editor.putInt("wakeHour", wakeHourPicker.getValue());
				editor.putInt("wakeMinute", wakeMinutePicker.getValue());
				editor.putInt("wakeDay", wakeDayPicker.getValue());
				editor.putInt("wakeMonth", wakeMonthPicker.getValue());
				editor.putInt("wakeYear", wakeYearPicker.getValue());
				editor.commit();
				Alarm.setAlarmOn("AlarmKey", true);
	
				AlertDialogManager alertDialogManager = new AlertDialogManager();
				alertDialogManager.showAlertDialog(AlarmClockActivity.this, getString(R.string.Alarm),
						getString(R.string.alarm_set), null);
			}
		}
	};
	private OnClickListener incrementDecrementListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The increment and decrement buttons share this listener; the direction comes from
			// the clicked view's id.
			boolean isIncremnt = v.getId() == R.id.incrementButton ? true : false;
			int minutes = 0;
			// Text that does not parse counts as 0.
			try {
				minutes = Integer.parseInt(minutesEditText.getText().toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Steps keep the value between 0 and 120: increment stops at 120 and decrement stops
			// at 0. Text already outside the range, such as 150, is unchanged by increment, while
			// decrement gives 149.
			if (isIncremnt && minutes < 120) {
				minutes++;
			} else if (!isIncremnt && minutes > 0) {
				minutes--;
			}
			// Writing the value back also replaces unparseable text with a number.
			minutesEditText.setText(String.valueOf(minutes));
		}
	};
	private android.widget.TextView.OnEditorActionListener minutesEditTextListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's Done action is handled; other editor actions pass through
			// untouched.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				Log.d("AlarmClock", "Edit Text Finish");
				String minutesText = minutesEditText.getText().toString();
				int minutes = 0;
				try {
					minutes = Integer.parseInt(minutesText);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An entry outside 0 to 120 is replaced by 120 whichever side it misses, so -5
				// also becomes 120 and shows a toast; text that fails to parse becomes 0 without a
				// toast.
				if (minutes > 120 || minutes < 0) {
					String message = getString(R.string.text_minutes_between);
					Toast.makeText(AlarmClockActivity.this, message, Toast.LENGTH_LONG).show();
					minutes = 120;
				}
				minutesEditText.setText("" + minutes);
			}
			// Returning false leaves the action unconsumed, so the default handling of the editor
			// action still runs.
			return false;
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// The items are addressed by position in R.menu.main, so only the fourth is shown; the
		// menu must have at least four items.
		menu.getItem(0).setVisible(false);
		menu.getItem(1).setVisible(false);
		menu.getItem(2).setVisible(false);
		menu.getItem(3).setVisible(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initViews must run after setContentView, because findViewById searches the inflated
		// layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_clock_layout);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Labels are reapplied on each resume.
		initTextViews();
		// Both switches are forced off first so the performClick calls below turn them on and run
		// their listeners' fade-in branch.
		sleepToggleButton.setChecked(false);
		wakeupToggleButton.setChecked(false);
		sleepSaveButton.setVisibility(View.INVISIBLE);
		wakeupSaveButton.setVisibility(View.INVISIBLE);
		SharedPreferences sharedPreferences = getSharedPreferences(AlarmClockActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		
		if (Alarm.isAlarmOn("AlarmKey")) {
			wakeupToggleButton.setChecked(false);
			// performClick checks the unchecked switch and runs wakeupSwitchListener, which shows
			// the pickers before they are filled from stored values.
			wakeupToggleButton.performClick();
			// The defaults apply when no wakeup was ever saved; NumberPicker keeps values within
			// its minimum and maximum, so a year below the current year is held at the picker's
			// range.
			initDatePicker(wakeYearPicker, wakeMonthPicker, wakeDayPicker, wakeHourPicker, wakeMinutePicker,
					sharedPreferences.getInt("wakeYear", 2014), sharedPreferences.getInt("wakeMonth", 1),
					sharedPreferences.getInt("wakeDay", 1), sharedPreferences.getInt("wakeHour", 1), 
					sharedPreferences.getInt("wakeMinute", 1));
		}
		if (Alarm.isAlarmOn("AlarmKey")) {
			sleepToggleButton.setChecked(false);
			// The same replayed click opens the sleep panel, and the stored minute text (default
			// "0") is put back in the field.
			sleepToggleButton.performClick();
			minutesEditText.setText(sharedPreferences.getString("sleepMinute", "0"));
		}
	}
	/**
	 * Initailize all buttons and add listener.
	 */
	@SuppressWarnings("deprecation")
	public void initViews() {
		// Finds every view, applies the theme colours, sets up the pickers and attaches all
		// listeners.
		alarmLinearLayout = (LinearLayout) findViewById(R.id.alarmClockLinearLayout);
		sleepLinearLayout = (LinearLayout) findViewById(R.id.sleepLinearLayout);
		wakeupLinearLayout = (LinearLayout) findViewById(R.id.wakeupLinearLayout);
		selectTextView = (TextView) findViewById(R.id.selectTypeTextView);
		sleepTextView = (TextView) findViewById(R.id.sleepTextView);
		wakeupTextView = (TextView) findViewById(R.id.wakeupTextView);
		sleepSaveButton = (Button) findViewById(R.id.sleepSaveButton);
		wakeupSaveButton = (Button) findViewById(R.id.wakeupSaveButton);
		sleepToggleButton = (Switch) findViewById(R.id.sleepSwitch);
		wakeupToggleButton = (Switch) findViewById(R.id.wakeupSwitch);
		sleeperLinearLayout = (LinearLayout) findViewById(R.id.sleeperLinarLayout);
		sleepInTextView = (TextView) findViewById(R.id.sleepInTextView);
		decrementButton = (Button) findViewById(R.id.decrementButton);
		incrementButton = (Button) findViewById(R.id.incrementButton);
		minutesEditText = (EditText) findViewById(R.id.minutesEditText);
		minutesTextView = (TextView) findViewById(R.id.minutesTextView);
		wakeDayPicker = (NumberPicker) findViewById(R.id.wakeDayPicker);
		wakeMonthPicker = (NumberPicker) findViewById(R.id.wakeMonthePicker);
		wakeYearPicker = (NumberPicker) findViewById(R.id.wakeYearPicker);
		wakeHourPicker = (NumberPicker) findViewById(R.id.wakeHourPicker);
		wakeMinutePicker = (NumberPicker) findViewById(R.id.wakeMinutePicker);
		// setBackground exists only from API 16, so older versions use the deprecated
		// setBackgroundDrawable with the same gradient.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			sleepLinearLayout.setBackgroundDrawable(Desing.getTapGradient(Desing.getDesingColor("menu_color"),
					Desing.isLightMode()));
			wakeupLinearLayout.setBackgroundDrawable(Desing.getTapGradient(Desing.getDesingColor("menu_color"),
					Desing.isLightMode()));
		} else {
			sleepLinearLayout.setBackground(Desing.getTapGradient(Desing.getDesingColor("menu_color"),
					Desing.isLightMode()));
			wakeupLinearLayout.setBackground(Desing.getTapGradient(Desing.getDesingColor("menu_color"),
					Desing.isLightMode()));
		}
		// Light mode uses dark text and light button borders; the other branch mirrors it with
		// light text for the dark theme.
		if (Desing.isLightMode()) {
			selectTextView.setTextColor(Color.DKGRAY);
			sleepTextView.setTextColor(Color.BLACK);
			sleepSaveButton.setTextColor(Color.DKGRAY);
			wakeupTextView.setTextColor(Color.BLACK);
			wakeupSaveButton.setTextColor(Color.DKGRAY);
			// setDatePicker sets the picker ranges and starts them at the current date and time,
			// which onResume may then overwrite with stored values.
			setDatePicker(wakeYearPicker, wakeMonthPicker, wakeDayPicker, wakeHourPicker, wakeMinutePicker, Color.BLACK);
			sleepInTextView.setTextColor(Color.BLACK);
			incrementButton.setBackgroundResource(R.drawable.button_border_light);
			incrementButton.setTextColor(Color.parseColor("#555555"));
			decrementButton.setBackgroundResource(R.drawable.button_border_light);
			decrementButton.setTextColor(Color.parseColor("#555555"));
			minutesEditText.setTextColor(Color.WHITE);
			minutesEditText.setBackgroundResource(R.drawable.round_textfield_light);
			minutesTextView.setTextColor(Color.BLACK);
		} else {
			selectTextView.setTextColor(Color.LTGRAY);
			sleepTextView.setTextColor(Color.WHITE);
			sleepSaveButton.setTextColor(Color.LTGRAY);
			wakeupTextView.setTextColor(Color.WHITE);
			wakeupSaveButton.setTextColor(Color.LTGRAY);
			// The dark theme gives the pickers white text.
			setDatePicker(wakeYearPicker, wakeMonthPicker, wakeDayPicker, wakeHourPicker, wakeMinutePicker, Color.WHITE);
			sleepInTextView.setTextColor(Color.WHITE);
			incrementButton.setBackgroundResource(R.drawable.button_border_dark);
			incrementButton.setTextColor(Color.parseColor("#AAAAAA"));
			decrementButton.setBackgroundResource(R.drawable.button_border_dark);
			decrementButton.setTextColor(Color.parseColor("#AAAAAA"));
			minutesEditText.setTextColor(Color.BLACK);
			minutesEditText.setBackgroundResource(R.drawable.round_textfield_dark);
			minutesTextView.setTextColor(Color.WHITE);
		}
		// The page background colour comes from the design settings as a colour string that
		// Color.parseColor must accept.
		alarmLinearLayout.setBackgroundColor(Color.parseColor(Desing.getDesingColor("background_color")));
		sleepToggleButton.setOnClickListener(sleepSwitchListener);
		wakeupToggleButton.setOnClickListener(wakeupSwitchListener);
		sleepSaveButton.setOnClickListener(sleepSaveListener);
		wakeupSaveButton.setOnClickListener(wakeupSaveListener);
		incrementButton.setOnClickListener(incrementDecrementListener);
		decrementButton.setOnClickListener(incrementDecrementListener);
		minutesEditText.setOnEditorActionListener(minutesEditTextListener);
		// Only year and month are listened to, because only they change how many days the day
		// picker allows.
		wakeYearPicker.setOnValueChangedListener(this);
		wakeMonthPicker.setOnValueChangedListener(this);
	}
	/**
	 * All text views initialized
	 */
	public void initTextViews() {
		// Sets the three labels from string resources; onResume calls this each time the screen
		// returns.
		selectTextView.setText(getString(R.string.select_type));
		sleepTextView.setText(getString(R.string.sleep_set));
		wakeupTextView.setText(getString(R.string.alarm_set));
	}

	@SuppressWarnings("deprecation")
	private void setDatePicker(NumberPicker year, NumberPicker month, NumberPicker day,
			NumberPicker houre, NumberPicker minute, int colorId) {
		// Years run from the current year to 100 years ahead.
		year.setMinValue(Calendar.getInstance().get(Calendar.YEAR));
		year.setMaxValue(Calendar.getInstance().get(Calendar.YEAR) + 100);
		setNumberPickerTextColor(year, colorId);
		month.setMinValue(1);
		month.setMaxValue(12);
		setNumberPickerTextColor(month, colorId);
		day.setMinValue(1);
		setNumberPickerTextColor(day, colorId);
		// Hour runs 0 to 23 and minute 0 to 59, both starting at the current time.
		houre.setMinValue(0);
		houre.setMaxValue(23);
		houre.setValue(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		setNumberPickerTextColor(houre, colorId);
		minute.setMinValue(0);
		minute.setMaxValue(59);
		minute.setValue(Calendar.getInstance().get(Calendar.MINUTE));
		setNumberPickerTextColor(minute, colorId);
		// The day's maximum is set from the current year and month by setDayPicker before today's
		// day is assigned, so a value such as 31 fits the range.
		month.setValue(Calendar.getInstance().get(Calendar.MONTH) + 1);
		setDayPicker(day, year.getValue(), month.getValue());
		day.setValue(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		// Wrapping is turned off so scrolling stops at the ends instead of jumping, for example
		// from December back to January.
		year.setWrapSelectorWheel(false);
		month.setWrapSelectorWheel(false);
		day.setWrapSelectorWheel(false);
		houre.setWrapSelectorWheel(false);
		minute.setWrapSelectorWheel(false);
		// Blocking descendant focus keeps each picker's inner text field from taking focus, so
		// values are not edited as typed text.
		year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		month.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		day.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		houre.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		minute.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}
	/**
	 * Corect day in day picker how month
	 * @param day
	 * @param year
	 * @param month
	 */
	public void setDayPicker(NumberPicker day, int year, int month) {
		// The month is 1-based. Months 1, 3, 5, 7, 8, 10 and 12 get 31 days, months 4, 6, 9 and 11
		// get 30, and February gets 29 when the year divides by 4 (2024 gives 29, 2023 gives 28).
		// A month outside 1 to 12 leaves the maximum unchanged.
		day.setMinValue(1);
		switch (month) {
			case 1: //januar
			case 3: //mart
			case 5: //maj
			case 7: //jul
			case 8: //avgust
			case 10://oktobar
			case 12://decembar
				day.setMaxValue(31);
			break;
			case 4: //april
			case 6: //juni
			case 9: //sebtember
			case 11://novrmber
				day.setMaxValue(30);
			break;
			case 2: //februar
				if (year % 4 == 0) {
					day.setMaxValue(29);
				} else {
					day.setMaxValue(28);
				}
		}
		// Wrapping is turned off again because this method is also reached from onValueChange and
		// initDatePicker.
		day.setWrapSelectorWheel(false);
	}

	/**
	 * Sets the text color for the <code>NumberPicker</code>.
	 * 
	 * @param numberPicker
	 *            The NumberPicker.
	 * @param color
	 *            The new text color.
	 * 
	 * @return Always false.
	 */
	public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
		// For each EditText child, which shows the picker's current value, the private
		// mSelectorWheelPaint field is read by reflection and its Paint and the child's text are
		// given the colour before a redraw. Reflection failures are logged as warnings and the
		// loop continues; the result is always false.
		final int count = numberPicker.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = numberPicker.getChildAt(i);
			if (child instanceof EditText) {
				try {
					Field selectorWheelPaintField = numberPicker.getClass()
							.getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
					((EditText) child).setTextColor(color);
					numberPicker.invalidate();
				} catch (NoSuchFieldException e) {
					Log.w("setNumberPickerTextColo", e);
				} catch (IllegalAccessException e) {
					Log.w("setNumberPickerTextColo", e);
				} catch (IllegalArgumentException e) {
					Log.w("setNumberPickerTextColo", e);
				}
			}
		}
		return false;
	}

	/**
	 * Sets the text color for the <code>DatePicker</code>.
	 * 
	 * @param numberPicker
	 *            The DatePicker.
	 * @param color
	 *            The new text color.
	 * 
	 * @return Always false.
	 */
	public static boolean setNumberPickerTextColor(DatePicker numberPicker, int color) {
		// Same approach for a DatePicker: the field is looked up by the same name on the
		// DatePicker's own class, and any lookup or access failure is logged and skipped.
		final int count = numberPicker.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = numberPicker.getChildAt(i);
			if (child instanceof EditText) {
				try {
					Field selectorWheelPaintField = numberPicker.getClass()
							.getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
					((EditText) child).setTextColor(color);
					numberPicker.invalidate();
				} catch (NoSuchFieldException e) {
					Log.w("setNumberPickerTextColo", e);
				} catch (IllegalAccessException e) {
					Log.w("setNumberPickerTextColo", e);
				} catch (IllegalArgumentException e) {
					Log.w("setNumberPickerTextColo", e);
				}
			}
		}
		return false;
	}
	/**
	 * Sets the text color for the <code>TimePicker</code>.
	 * 
	 * @param numberPicker
	 *            The TimePicker.
	 * @param color
	 *            The new text color.
	 * 
	 * @return Always false.
	 */
	public static boolean setNumberPickerTextColor(TimePicker numberPicker, int color) {
		// Same approach for a TimePicker, looking up the field on the TimePicker's own class, with
		// failures logged and skipped.
		final int count = numberPicker.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = numberPicker.getChildAt(i);
			if (child instanceof EditText) {
				try {
					Field selectorWheelPaintField = numberPicker.getClass()
							.getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
					((EditText) child).setTextColor(color);
					numberPicker.invalidate();
				} catch (NoSuchFieldException e) {
					Log.w("setNumberPickerTextColo", e);
				} catch (IllegalAccessException e) {
					Log.w("setNumberPickerTextColo", e);
				} catch (IllegalArgumentException e) {
					Log.w("setNumberPickerTextColo", e);
				}
			}
		}
		return false;
	}
	/**
	 * Day picker onVChange 
	 * Called upon a change of the current value.
	 * @param picker — The NumberPicker associated with this listener.
	 * @param oldVal — The previous value.
	 * @param newVal — The new value.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// A change to year or month recomputes the day range; for example, moving the month from 1
		// to 4 lowers the maximum from 31 to 30, and NumberPicker pulls a selected 31 down to 30.
		if (picker == wakeMonthPicker || picker == wakeYearPicker) {
			setDayPicker(wakeDayPicker, wakeYearPicker.getValue(), wakeMonthPicker.getValue());
		}
	}
	/**
	 * On resume init Date picker how user last select
	 * @param year Year picker
	 * @param month Month picker
	 * @param day Day picker
	 * @param houre Houre picker
	 * @param minute Minute picker
	 * @param mYear Year int
	 * @param mMonth Month int
	 * @param mDay Day int
	 * @param mHour Houre int
	 * @param mMinute Minute int
	 */
	public void initDatePicker(NumberPicker year, NumberPicker month, NumberPicker day,
			NumberPicker houre, NumberPicker minute, int mYear, int mMonth, int mDay, int mHour, int mMinute) {
		// Year and month are set first, then the day range is computed from the stored year and
		// month, and the stored day is set last so it falls inside that range.
		year.setValue(mYear);
		month.setValue(mMonth);
		houre.setValue(mHour);
		minute.setValue(mMinute);
		setDayPicker(day, mYear, mMonth);
		day.setValue(mDay);
	}
}
