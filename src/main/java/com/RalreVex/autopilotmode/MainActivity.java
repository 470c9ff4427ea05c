/*
 * Hosts the main screen and its options menu. onCreate stores the activity in a static context,
 * runs the root check, then builds MainUI, and every menu action uses that static context. The
 * menu opens the settings and scheduler screens, builds statistics and help dialogs in code, sends
 * a feedback report, shows a support interstitial ad, or opens a donation page in the browser.
 */
package com.RalreVex.autopilotmode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ApplicationErrorReport;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MainActivity extends Activity {
	/**
	 * Assigned in onCreate, so it stays null until the first onCreate and keeps pointing at this
	 * activity afterwards.
	 */
	public static Context activityContext;
	static MainUI mainUI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading layout is shown first. MainUI receives the context afterwards, so
		// activityContext must be assigned before MainUI is constructed.
		setContentView(R.layout.activity_main_loading);
		activityContext = this;
		RootCheck.getRoot();
		mainUI = new MainUI(activityContext);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		// Settings and scheduler each start a separate activity with an explicit intent, and each
		// returns true to mark the item as handled.
		if (id == R.id.action_settings) {
			activityContext.startActivity(new Intent(
					activityContext, SettingActivity.class));			
			return true;
		} else if (id == R.id.action_scheduler) {
			activityContext.startActivity(new Intent(
					activityContext, ScheduleActivity.class));			
			return true;
		} else if (id == R.id.action_stat) {
			// These locals are final so the button listeners below can capture them.
			final StatsController statsController = new StatsController(activityContext);
			final SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
			AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
			builder.setTitle("App Statistics");
			builder.setCancelable(true);
			// The ScrollView wraps the vertical layout so all five label and value pairs stay
			// reachable on short screens.
			ScrollView hold = new ScrollView(activityContext);
			LinearLayout holder = new LinearLayout(activityContext);
			holder.setPadding(0, 10, 0, 10);
			holder.setOrientation(LinearLayout.VERTICAL);				
			final TextView apmCount = new TextView(activityContext);
			apmCount.setPadding(25, 15, 25, 10);
			apmCount.setTextSize(18);
			apmCount.setPaintFlags(apmCount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			apmCount.setText("Airplane Mode Count:");
			holder.addView(apmCount);
			final TextView apmCount_e = new TextView(activityContext);
			apmCount_e.setPadding(35, 0, 25, 15);
			apmCount_e.setTextSize(16);
			// The initial text comes straight from preferences under the keys apmCount,
			// timeAirplane, timeOn, signal and pending, each defaulting to 0 when unset.
			apmCount_e.setText(""+sPrefs.getLong("apmCount", 0));
			holder.addView(apmCount_e);
			final TextView airplaneTime = new TextView(activityContext);
			airplaneTime.setPadding(25, 15, 25, 10);
			airplaneTime.setTextSize(18);
			airplaneTime.setPaintFlags(airplaneTime.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			airplaneTime.setText("Airplane Mode Time:");
			holder.addView(airplaneTime);
			final TextView airplaneTime_e = new TextView(activityContext);
			airplaneTime_e.setPadding(35, 0, 25, 15);
			airplaneTime_e.setTextSize(16);
			airplaneTime_e.setText(StatsController.longToString(sPrefs.getLong("timeAirplane", 0)));
			holder.addView(airplaneTime_e);
			final TextView onTime = new TextView(activityContext);
			onTime.setPadding(25, 15, 25, 10);
			onTime.setTextSize(18);
			onTime.setPaintFlags(onTime.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			onTime.setText("Service On Time:");
			holder.addView(onTime);
			final TextView onTime_e = new TextView(activityContext);
			onTime_e.setPadding(35, 0, 25, 15);
			onTime_e.setTextSize(16);
			onTime_e.setText(StatsController.longToString(sPrefs.getLong("timeOn", 0)));
			holder.addView(onTime_e);				
			final TextView signal = new TextView(activityContext);
			signal.setPadding(25, 15, 25, 10);
			signal.setTextSize(18);
			signal.setPaintFlags(signal.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			signal.setText("Time Above Threshold:");
			holder.addView(signal);
			final TextView signal_e = new TextView(activityContext);
			signal_e.setPadding(35, 0, 25, 15);
			signal_e.setTextSize(16);
			signal_e.setText(StatsController.longToString(sPrefs.getLong("signal", 0)));
			holder.addView(signal_e);					
			final TextView pending = new TextView(activityContext);
			pending.setPadding(25, 15, 25, 10);
			pending.setTextSize(18);
			pending.setPaintFlags(pending.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			pending.setText("Time Below Threshold:");
			holder.addView(pending);
			final TextView pending_e = new TextView(activityContext);
			pending_e.setPadding(35, 0, 25, 15);
			pending_e.setTextSize(16);
			pending_e.setText(StatsController.longToString(sPrefs.getLong("pending", 0)));
			holder.addView(pending_e);
			hold.addView(holder);
			builder.setView(hold);				
			// Reset and Refresh get null listeners here and real ones after show. Clicking them
			// then runs the code below without the builder's automatic dismiss, so the dialog
			// stays open.
			builder.setNeutralButton("Reset", null);
			builder.setPositiveButton("Refresh", null);
			builder.setNegativeButton("Close", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
				}
				
			});					
			AlertDialog dialog = builder.create();
			dialog.show();	
			// getButton only returns the button once show has created the dialog's views, so this
			// must come after dialog.show().
			Button refreshButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			refreshButton.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					statsController.updateStats(apmCount_e, airplaneTime_e, onTime_e, signal_e, pending_e);					
				}		
			});
			// Triggers an immediate refresh so updateStats recomputes the figures instead of
			// leaving the raw preference values in place.
			refreshButton.performClick();
			Button resetButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			resetButton.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Clears the stored stats, then redraws the same five TextViews so the dialog
					// shows the reset at once.
					statsController.resetStats();
					statsController.updateStats(apmCount_e, airplaneTime_e, onTime_e, signal_e, pending_e);					
				}		
			});
			return true;
		} else if (id == R.id.action_help){
			AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
			builder.setTitle("Help");			
			ScrollView hold = new ScrollView(activityContext);
			LinearLayout holder = new LinearLayout(activityContext);
			holder.setOrientation(LinearLayout.VERTICAL);			
			TextView threshold = new TextView(activityContext);
			threshold.setTextSize(18);
			threshold.setPadding(10, 10, 10, 10);
			threshold.setPaintFlags(threshold.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			threshold.setText("Threshold");
			TextView threshold_e = new TextView(activityContext);
			threshold_e.setPadding(20, 5, 20, 5);
			threshold_e.setText(R.string.threshold_e);
			TextView pend = new TextView(activityContext);
			pend.setTextSize(18);
			pend.setPadding(10, 10, 10, 10);
			pend.setPaintFlags(pend.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			pend.setText("Pending Time");
			TextView pend_e = new TextView(activityContext);
			pend_e.setPadding(20, 5, 20, 5);
			pend_e.setText(R.string.pending_e);
			TextView airplane = new TextView(activityContext);
			airplane.setTextSize(18);
			airplane.setPadding(10, 10, 10, 10);
			airplane.setPaintFlags(airplane.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			airplane.setText("Airplane Time");
			TextView airplane_e = new TextView(activityContext);
			airplane_e.setPadding(20, 5, 20, 5);
			airplane_e.setText(R.string.airplane_e);
			TextView rootT = new TextView(activityContext);
			rootT.setTextSize(18);
			rootT.setPadding(10, 10, 10, 10);
			rootT.setPaintFlags(rootT.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			rootT.setText("Root Access (Required for 4.2+)");
			TextView root = new TextView(activityContext);
			root.setPadding(20, 5, 20, 5);
			root.setText(R.string.root_e);
			holder.addView(threshold);
			holder.addView(threshold_e);
			holder.addView(pend);
			holder.addView(pend_e);
			holder.addView(airplane);
			holder.addView(airplane_e);
			// The root-access section is added only when SDK_INT is 16 or higher.
			if (Build.VERSION.SDK_INT >= 16) {
				holder.addView(rootT);
				holder.addView(root);
			}
			hold.addView(holder);
			builder.setView(hold);
			builder.setNegativeButton("Close", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
				}
				
			});								
			// Builder.show creates and displays the dialog in one call, and nothing refers to the
			// dialog afterwards.
			builder.show();	
			return true;
		} else if (id == R.id.action_feedback) {
			// Attempt to call Google feedback
			try
			{
				// Throwing and catching at once yields a real exception with a stack trace to fill
				// the crash report.
				throw new ArithmeticException();
			}
			catch(Exception e)
			{			
				ApplicationErrorReport report = new ApplicationErrorReport();
				// The chained assignment sets both packageName and processName to this app's
				// package name.
				report.packageName = report.processName = activityContext.getPackageName();
				report.time = System.currentTimeMillis();
				report.type = ApplicationErrorReport.TYPE_CRASH;
				report.systemApp = false;

				ApplicationErrorReport.CrashInfo crash = new ApplicationErrorReport.CrashInfo();
				// A no-argument ArithmeticException has a null message, so exceptionMessage is
				// null here.
				crash.exceptionClassName = e.getClass().getSimpleName();
				crash.exceptionMessage = e.getMessage();

				// printStackTrace writes into the StringWriter, so the full trace ends up as a
				// string in crash.stackTrace.
				StringWriter writer = new StringWriter();
				PrintWriter printer = new PrintWriter(writer);
				e.printStackTrace(printer);

				crash.stackTrace = writer.toString();


				// Element 0 is the throw site inside this method, which supplies the class, file,
				// line and method fields.
				StackTraceElement stack = e.getStackTrace()[0];
				crash.throwClassName = stack.getClassName();
				crash.throwFileName = stack.getFileName();
				crash.throwLineNumber = stack.getLineNumber();
				crash.throwMethodName = stack.getMethodName();

				report.crashInfo = crash;

				// The report travels as the EXTRA_BUG_REPORT extra of an ACTION_APP_ERROR intent,
				// which is addressed by explicit class name to the Google feedback activity.
				Intent intent = new Intent(Intent.ACTION_APP_ERROR);
				intent.putExtra(Intent.EXTRA_BUG_REPORT, report);
				intent.setClassName("com.google.android.feedback", "com.google.android.feedback.FeedbackActivity");
				activityContext.startActivity(intent);			
				return true;
			}
		} else if (id == R.id.action_support) {
			final ProgressDialog loading = new ProgressDialog(activityContext);
			loading.setMessage("Loading Ad");
			// The progress dialog stays up until onAdLoaded dismisses it, just before the ad is
			// shown.
			loading.show();
			
			// Menu callbacks already run on the UI thread, so this Runnable executes immediately
			// instead of being queued.
			runOnUiThread(new Runnable(){

				@Override
				public void run() {					
					final InterstitialAd interstitial = new InterstitialAd(activityContext);
					interstitial.setAdUnitId(Constants.AD_UNIT_ID_INTER);
					AdRequest adRequest = new AdRequest.Builder().build();
					interstitial.loadAd(adRequest);
					// The listener is attached after loadAd is called. Its callbacks fire later,
					// once loading finishes or the ad is closed.
					interstitial.setAdListener(new AdListener(){

						public void onAdLoaded() {
							loading.dismiss();
							interstitial.show();
						}
						
						public void onAdClosed(){							
							Toast.makeText(activityContext, "Thank You, for showing support", Toast.LENGTH_LONG).show();
						}
					});
				}
			});			
			return true;
		} else if (id == R.id.action_donate) {
			// Opens the donation page in whatever app handles ACTION_VIEW for the URL, normally a
			// browser.
			activityContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=EXAMPLEID0000&lc=US&item_name=ExampleDonation&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted")));			
			return true;
		}
		// Any id not matched above goes to the default Activity handling.
		return super.onOptionsItemSelected(item);
	}
}
