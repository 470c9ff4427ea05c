/*
 * Waits on a background thread for the root check, then on the UI thread picks one of three
 * screens: an exit-only dialog when root is refused, an explanation when the device has no root,
 * or the full control screen. The control screen starts AirplaneService and ties the switch,
 * threshold bar and two minute fields to shared preferences and to START, STOP and SIGNAL_CHANGED
 * broadcasts. The widgets, context and preferences are kept in static fields so that the static
 * methods below can refresh the screen from outside this object. Those methods do nothing until
 * the constructor has set sPrefs.
 */
package com.RalreVex.autopilotmode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

/**
 * Constructing one starts the thread at once. It records the activity context that every static
 * method later uses.
 */
public class MainUI extends Thread {
	public ScrollView main;
	public AdView adView;
	/**
	 * Static widget references are assigned only in the root-granted branch of run, so they stay
	 * null on the other two screens.
	 */
	private static TextView status, signal, service;
	public static Switch toggle;
	public static SeekBar threshold;
	public static EditText pendingTime, airplaneTime;
	public static View progress;
	static Context activityContext;
	static SharedPreferences sPrefs;
	/**
	 * Shared between startProgress's worker thread and cancelProgress: the loop runs while
	 * currentTime is below targetTime.
	 */
	static long currentTime = 0;
	static long targetTime = 0;
	int type;
	
	public MainUI(Context context){
		activityContext = context;
		sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		start();
	}
	public void run(){
		// Spins until RootCheck's thread writes a result. The field is volatile, so the write made
		// on that thread is seen here.
		while(RootCheck.result == -1){} //Wait for result
		type = RootCheck.result;
		final Activity activity =  ((Activity) activityContext);
		// Every view change must run on the UI thread, and this method is running on its own
		// thread.
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(type == RootCheck.ACCESS_BLOCKED){
					AlertDialog.Builder request = new AlertDialog.Builder(activityContext);
					request.setCancelable(false);
					request.setTitle("Closing Now");
					request.setMessage("Root access has been denied, please grant root access");
					request.setNeutralButton(
						"Exit", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Because the dialog cannot be cancelled, this button is the only
								// way out, and it closes the activity.
								activity.finish();
							}
						});
					AlertDialog dialog = request.create();
					dialog.show();
				}else if(type == RootCheck.ACCESS_NONE){
					TextView info = (TextView) activity.findViewById(R.id.loadingText);
					info.setTextSize(15);
					info.setGravity(Gravity.CENTER);
					info.setText("This device is running " + RootCheck.getVersionName() + ". As of Android 4.2 +, Google has removed the ability for a 3rd party app to toggle airplane mode unless the device is rooted. " +
							"By rooting a device, you have the option to allow 3rd party apps administrative privileges.");
				}else if(type == RootCheck.ACCESS_GIVEN){
					
					// The layout swap must come before the findViewById calls below, because those
					// ids exist only in activity_main.
					activity.setContentView(R.layout.activity_main);
					activityContext.startService(new Intent(activityContext, AirplaneService.class));
					//Banner
					adView = new AdView(activityContext);
				    adView.setAdSize(AdSize.BANNER);
				    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				    AdRequest adRequest = new AdRequest.Builder().build();
				    adView.loadAd(adRequest);
					
					main = (ScrollView) activity.findViewById(R.id.scrollView1);
					toggle = ((Switch)activity.findViewById(R.id.toggle));
					status = ((TextView)activity.findViewById(R.id.status));
					signal = ((TextView)activity.findViewById(R.id.signal));
					service = ((TextView)activity.findViewById(R.id.service));
					
					progress = activity.findViewById(R.id.progress);
					
					threshold = ((SeekBar)activity.findViewById(R.id.threshold));
					pendingTime = ((EditText)activity.findViewById(R.id.pendingTime));
					airplaneTime = ((EditText)activity.findViewById(R.id.airplaneTime));
					
					// The switch is set before its listener is attached, so showing the current
					// service state sends no broadcast.
					toggle.setChecked(AirplaneService.isEnabled());
					
					//Listener to toggle
					toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							activityContext.sendBroadcast(new Intent((!isChecked) ? "com.RalreVex.AutoPilotMode.STOP": "com.RalreVex.AutoPilotMode.START"));
						}
					});
					
					//Listener to threshold
					threshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
						// The bar is 0-based and the threshold is 1-based. For example, progress 2
						// shows "Threshold: 3".
						public void onProgressChanged(final SeekBar seekBar, int progress,
								boolean fromUser) {
							activity.runOnUiThread(new Runnable(){
								public void run() {
									//Set the text
									TextView tValue = (TextView) activity.findViewById(R.id.tValue);
									tValue.setText("Threshold: " + (seekBar.getProgress()+1));
								}
							});
						}
						public void onStartTrackingTouch(SeekBar seekBar) {}
						// The value is saved only when the drag ends, not on every step. Progress
						// 2 is stored as 3, and the broadcast tells receivers to re-evaluate
						// against it.
						public void onStopTrackingTouch(SeekBar seekBar) {
							//Save to prefs
							sPrefs.edit().putInt("threshold", seekBar.getProgress()+1).commit();
							activityContext.sendBroadcast(new Intent("com.RalreVex.AutoPilotMode.SIGNAL_CHANGED"));
						}
					});
					
					// "-1" in useSchedule means no schedule is active and the plain preferences
					// apply. Any other value n selects the stored string under "Schedule" + n,
					// which ScheduleItem parses, with the given fallback if it is missing.
					String thisSchedule = sPrefs.getString("useSchedule", "-1");
					if (thisSchedule.equals("-1")) {
						threshold.setProgress(sPrefs.getInt("threshold", NetworkStateListener.DEFAULT_THRESHOLD)-1);
					} else {
						ScheduleItem data = ScheduleItem.valueOf(sPrefs.getString("Schedule" + sPrefs.getString("useSchedule", "-1"),
								"nameHolder,3,15,3,startHolder,endHolder,enabledHolder"));
						threshold.setProgress(data.threshold);
					}
					
					//Listener to pendingTime
					pendingTime.setOnEditorActionListener(new TextView.OnEditorActionListener(){
						// On a parse failure, minutes keeps its default of 15. A value of 0 or
						// above 86400 (1440*60) is also reset to 15 with a toast. Negative numbers
						// pass unchanged. For example, "abc" or "0" both become 15, while "30" is
						// kept.
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							//Get the user's time value
							int minutes = 15;
							try{
								minutes = Integer.valueOf(v.getText().toString());
								if((minutes == 0)||(minutes > 1440*60)){
									minutes = 15;
									Toast.makeText(activityContext, "Invalid Input", Toast.LENGTH_LONG).show();
								}
							}catch(Exception e){
								Toast.makeText(activityContext, "Invalid Input", Toast.LENGTH_LONG).show();
							}
							//Update feedback
							pendingTime.setText(Integer.toString(minutes));
							sPrefs.edit().putInt("pendingTime", minutes).commit();
							// The click goes to main's click listener, which clears focus and
							// hides the keyboard. Returning false lets the default editor action
							// run as well.
							main.performClick();
							return false;
						}
					});
					
					if (thisSchedule.equals("-1")) {
						pendingTime.setText(sPrefs.getInt("pendingTime", 15)+"");
					} else {
						ScheduleItem data = ScheduleItem.valueOf(sPrefs.getString("Schedule" + sPrefs.getString("useSchedule", "-1"),
								"nameHolder,3,15,3,startHolder,endHolder,enabledHolder"));
						pendingTime.setText(data.pendingTime+"");
					}
					
					//Listener to airplaneTime
					airplaneTime.setOnEditorActionListener(new TextView.OnEditorActionListener(){
						
						// Same rules as pendingTime, but with a default of 3. For example, ""
						// becomes 3 and "100000" becomes 3, since it is above 86400.
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							//Get the user's time value
							int minutes = 3;
							try{
								minutes = Integer.valueOf(v.getText().toString());
								if((minutes == 0)||(minutes > 1440*60)){
									minutes = 3;
									Toast.makeText(activityContext, "Invalid Input", Toast.LENGTH_LONG).show();
								}
							}catch(Exception e){
								Toast.makeText(activityContext, "Invalid Input", Toast.LENGTH_LONG).show();
							}
							//Update feedback
							airplaneTime.setText(Integer.toString(minutes));
							sPrefs.edit().putInt("airplaneTime", minutes).commit();
							main.performClick();
							return false;
						}
					});
					
					if (thisSchedule.equals("-1")) {
						airplaneTime.setText(sPrefs.getInt("airplaneTime", 3)+"");
					} else {
						ScheduleItem data = ScheduleItem.valueOf(sPrefs.getString("Schedule" + sPrefs.getString("useSchedule", "-1"),
								"nameHolder,3,15,3,startHolder,endHolder,enabledHolder"));
						airplaneTime.setText(data.airplaneTime+"");
					}
					
					//Empty click
					main.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(pendingTime.hasFocus()){
								pendingTime.clearFocus();
							}
							if(airplaneTime.hasFocus()){
								airplaneTime.clearFocus();
							}
							InputMethodManager in = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							return false;
						}
					});
					
					main.setOnClickListener(new View.OnClickListener(){
						
						@Override
						public void onClick(View v) {
							if(pendingTime.hasFocus()){
								pendingTime.clearFocus();
							}
							if(airplaneTime.hasFocus()){
								airplaneTime.clearFocus();
							}
							InputMethodManager in = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
					});
					
					// The ad container gets the same focus-clearing touch and click handling as
					// the scroll view, so tapping the banner area also closes the keyboard.
					LinearLayout layout = (LinearLayout) activity.findViewById(R.id.ad);
					layout.setOnTouchListener(new View.OnTouchListener(){
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(pendingTime.hasFocus()){
								pendingTime.clearFocus();
							}
							if(airplaneTime.hasFocus()){
								airplaneTime.clearFocus();
							}
							InputMethodManager in = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							return false;
						}
					});
					
					layout.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							if(pendingTime.hasFocus()){
								pendingTime.clearFocus();
							}
							if(airplaneTime.hasFocus()){
								airplaneTime.clearFocus();
							}
							InputMethodManager in = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);						
						}
						
					});
					
					// The banner is added only after the listeners are in place, and it is loaded
					// into the container from the layout.
					layout.addView(adView);
					
					// Fills in the settings and the status lines at once, without waiting for the
					// next broadcast.
					MainUI.updateUI();
					MainUI.updateText(InterfaceData.getStatus(), InterfaceData.getSignal(), InterfaceData.getNetwork());
				}
			}
		});
	}
	
	/**
	 * Sets the switch to the service's state without echoing a broadcast.
	 */
	public static void setToggle(boolean serviceOn){
		if(sPrefs != null){
			// Detaching the listener first stops setChecked from firing START or STOP back at the
			// service. The listener is then attached again with the same behaviour.
			toggle.setOnCheckedChangeListener(null);
			toggle.setChecked(serviceOn);
			toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					activityContext.sendBroadcast(new Intent((!isChecked) ? "com.RalreVex.AutoPilotMode.STOP" : "com.RalreVex.AutoPilotMode.START"));
				}
			});
			toggle.invalidate();
		}
	}

	/**
	 * The three lines come from the caller.
	 */
	public static void updateText(String statusText, String signalText, String serviceText){
		if(sPrefs != null){
			
			int scheduleNum = Integer.valueOf(sPrefs.getString("useSchedule", "-1"));
			// With a schedule active, its 0-based index is shown 1-based. For example, useSchedule
			// "0" with status "Pending" gives "Schedule 1 - Pending". Without a schedule the
			// status shows unchanged.
			status.setText((!(scheduleNum + "").equals("-1")) ? "Schedule " + (scheduleNum+1) + " - " + statusText : statusText);
			signal.setText(signalText);
			service.setText(serviceText);

		}
	}

	/**
	 * Reloads the three settings from the active source. In the scheduled case it also disables
	 * them, so edits can only go through the plain preferences.
	 */
	public static void updateUI(){
		if(sPrefs != null){
			String thisSchedule = sPrefs.getString("useSchedule", "-1");	
			if (thisSchedule.equals("-1")) {
				threshold.setProgress(sPrefs.getInt("threshold", NetworkStateListener.DEFAULT_THRESHOLD)-1);
				threshold.setEnabled(true);
				threshold.invalidate();
				pendingTime.setText(sPrefs.getInt("pendingTime", 15)+"");
				pendingTime.setEnabled(true);
				pendingTime.invalidate();
				airplaneTime.setText(sPrefs.getInt("airplaneTime", 3)+"");
				airplaneTime.setEnabled(true);
				airplaneTime.invalidate();
			} else {
				ScheduleItem data = ScheduleItem.valueOf(sPrefs.getString("Schedule" + sPrefs.getString("useSchedule", "-1"),
						"nameHolder,3,15,3,startHolder,endHolder,enabledHolder"));
				// Schedule thresholds are stored 1-based, so 1 is subtracted to get the bar
				// position. A stored 3 puts the bar at progress 2.
				threshold.setProgress(data.threshold-1);
				threshold.setEnabled(false);
				threshold.invalidate();
				pendingTime.setText(data.pendingTime+"");
				pendingTime.setEnabled(false);
				pendingTime.invalidate();
				airplaneTime.setText(data.airplaneTime+"");
				airplaneTime.setEnabled(false);
				airplaneTime.invalidate();
			}
		}
	}
	
	/**
	 * Grows the progress view's layout weight from 0 to 1 over time milliseconds. The reset to 0
	 * is posted to the UI thread, and a worker thread then updates the weight.
	 */
	public static void startProgress(final long time){
		if(activityContext != null){
			Activity activity =  ((Activity) activityContext);
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(progress != null){
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1, 0);
						progress.setLayoutParams(params);
						progress.invalidate();
					}
				}
			});
		}
		// Writing these resets any earlier run, so the loop of an older worker thread ends or
		// keeps going against the new target.
		currentTime = 0;
		targetTime = time;
		new Thread(new Runnable(){
			@Override
			public void run() {
				long startTime = Calendar.getInstance().getTimeInMillis();
				while(currentTime < targetTime){
					try{
						// The step is about 1/500 of the duration. For example, 60000 ms sleeps
						// 120 ms per step. Below 500 ms the step is 0, and updates run as fast as
						// the loop.
						Thread.sleep(time/500);
					}catch(Exception e){}
					// Elapsed time is measured from the wall clock instead of summing sleeps, so
					// late wakeups do not skew the bar.
					currentTime = Calendar.getInstance().getTimeInMillis() - startTime;
					if(activityContext != null){
						Activity activity =  ((Activity) activityContext);
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(progress != null){
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 1, (currentTime*1.0f)/(targetTime*1.0f));
									progress.setLayoutParams(params);
									progress.invalidate();
								}
							}
						});
					}
				}
			}
		}).start();
	}
	
	/**
	 * Setting both to 1 makes currentTime < targetTime false, so the running worker leaves its
	 * loop at the next check. The bar keeps its last weight.
	 */
	public static void cancelProgress(){
		currentTime = 1;
		targetTime = 1;
	}
}
