/*
 * Lets the user list, add, edit and delete schedules held in the shared
 * AirplaneService.scheduleList adapter. The ListView shows that adapter directly, so every change
 * made here is a change to the shared list. Tapping a row or the add button leads to updateInfo,
 * which fills an UpdateDialog from the item, lets time pickers change start and end, and writes a
 * new ScheduleItem back on Update. The options menu builds help and statistics dialogs in code and
 * launches feedback, an interstitial ad or a donation page. onCreate must run first, because it
 * sets the static context that every dialog uses.
 */
package com.RalreVex.autopilotmode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ApplicationErrorReport;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

public class ScheduleActivity extends Activity {

    /**
     * Set in onCreate and used as the Context for every dialog, picker, toast and intent started
     * here; being static, it holds the most recently created instance.
     */
    private static Context activityContext;
    /**
     * Default shared preferences, assigned in onCreate; the statistics menu reads its own local
     * copy instead of this field.
     */
    SharedPreferences sPrefs;

    /**
     * Opens the edit dialog for the item at pos, prefilled from that item. Nothing in the list
     * changes until Update or a confirmed Delete. Every listener below captures pos, so it must
     * still point at the same item when they fire.
     */
    public void updateInfo(final int pos){
        final UpdateDialog updateDialog = new UpdateDialog(activityContext);
        updateDialog.label.setText(AirplaneService.scheduleList.getItem(pos).scheduleName);
        // The seek bar starts at 0 while thresholds start at 1, so the bar holds threshold minus
        // one; a threshold of 3 shows as progress 2, and Update adds the one back.
        updateDialog.seekBar.setProgress(AirplaneService.scheduleList.getItem(pos).threshold - 1);
        updateDialog.pending.setText("" + AirplaneService.scheduleList.getItem(pos).pendingTime);
        updateDialog.airplane.setText("" + AirplaneService.scheduleList.getItem(pos).airplaneTime);
        updateDialog.startTime.setText(AirplaneService.scheduleList.getItem(pos).startTime.toString());
        updateDialog.endTime.setText(AirplaneService.scheduleList.getItem(pos).endTime.toString());

        // Each time field opens a picker seeded with the hour and minute that CalendarTool.valueOf
        // parses from the field's current text.
        updateDialog.startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The trailing false asks for a 12-hour picker, matching the AM/PM text that
               // onTimeSet builds.
               TimePickerDialog timePickerDialog = new TimePickerDialog(activityContext,
                        new TimePickerDialog.OnTimeSetListener(){
                            @Override
                            public void onTimeSet(TimePicker view, int hour, int minute) {
                                // Converts the picker's 0-23 hour to 12-hour text: 13:05 becomes
                                // 1:05 PM, 0:30 becomes 12:30 AM through the zero check, and 12
                                // stays 12 with PM because hour>=12.
                                String h = Integer.toString(hour > 12?hour-12:hour);
                                if(hour == 00) h = "12";
                                String m = "" + minute;
                                // Pads single-digit minutes, so minute 7 prints as 07.
                                if(m.length() == 1) m = "0" + m;
                                String t = h + ":" + m + " " +
                                        (hour>=12?"PM":"AM");

                                // A start whose text equals the end field's text is rejected with
                                // a toast, and the field keeps its old value, so the picker cannot
                                // set the start equal to the end.
                                if(t.equals(updateDialog.endTime.getText())){
                                    Toast.makeText(activityContext,
                                            "Cannot be the same as End Time", Toast.LENGTH_LONG).show();
                                }else{
                                    updateDialog.startTime.setText(t);
                                }
                            }
                        }, CalendarTool.valueOf(updateDialog.startTime.getText().toString()).hour,
                        CalendarTool.valueOf(updateDialog.startTime.getText().toString()).minute,
                        false);
                timePickerDialog.show();
            }
        });
        // Mirrors the start-time handler, but checks the new time against the start field instead.
        updateDialog.endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(activityContext,
                        new TimePickerDialog.OnTimeSetListener(){
                            @Override
                            public void onTimeSet(TimePicker view, int hour, int minute) {
                                String h = Integer.toString(hour > 12?hour-12:hour);
                                if(hour == 00) h = "12";
                                String m = "" + minute;
                                if(m.length() == 1) m = "0" + m;
                                String t = h + ":" + m + " " +
                                        (hour>=12?"PM":"AM");

                                if(t.equals(updateDialog.startTime.getText())){
                                    Toast.makeText(activityContext,
                                            "Cannot be the same as Start Time", Toast.LENGTH_LONG).show();
                                }else{
                                    updateDialog.endTime.setText(t);
                                }
                            }
                        }, CalendarTool.valueOf(updateDialog.endTime.getText().toString()).hour,
                        CalendarTool.valueOf(updateDialog.endTime.getText().toString()).minute,
                        false);
                timePickerDialog.show();
            }
        });

        // Replaces the item at pos with a new one built from the dialog fields. The pending and
        // airplane fields are first checked as on their Set action, then parsed as integers, and
        // the result is always enabled.
        updateDialog.setPositiveButton("Update", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                updateDialog.pending.onEditorAction(EditorInfo.IME_ACTION_DONE);
                updateDialog.airplane.onEditorAction(EditorInfo.IME_ACTION_DONE);
                // Integer.valueOf throws NumberFormatException if either field is still empty or
                // non-numeric after the Done action. The old item is not edited in place;
                // updateData receives a fresh object.
                AirplaneService.scheduleList.updateData(pos, new ScheduleItem(updateDialog.label.getText().toString(),
                        updateDialog.seekBar.getProgress() + 1, Integer.valueOf(updateDialog.pending.getText().toString()),
                        Integer.valueOf(updateDialog.airplane.getText().toString()),
                        CalendarTool.valueOf(updateDialog.startTime.getText().toString()),
                        CalendarTool.valueOf(updateDialog.endTime.getText().toString()), true));
            }
        });
        // Delete does not remove the item at once; it opens a confirmation first, and choosing No
        // calls updateInfo(pos) again to bring the editor back.
        updateDialog.setNegativeButton("Delete", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog1, int which){
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(activityContext);
                confirmDialog.setTitle("Are you sure?");
                // Not cancelable, so back or an outside tap cannot dismiss it without a choice.
                confirmDialog.setCancelable(false);
                confirmDialog.setNegativeButton("Delete", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing the item shifts every later position down by one, and
                        // notifyDataSetChanged redraws the ListView to match.
                        AirplaneService.scheduleList.removeData(pos);
                        AirplaneService.scheduleList.notifyDataSetChanged();
                    }
                });
                confirmDialog.setPositiveButton("No", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        updateInfo(pos);
                    }
                });
                confirmDialog.show();
            }
        });
        updateDialog.create().show();
    }

    /**
     * Wires the add button so that each tap appends a default schedule and opens its editor right
     * away.
     */
    private void addButton(){
        final ImageButton add = (ImageButton) findViewById(R.id.add);
        add.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                // Start is two minutes ago and end is one minute ago, so the two times differ by a
                // minute and both already lie in the past.
                Calendar start = Calendar.getInstance();
                start.add(Calendar.MINUTE, -2);
                Calendar end = Calendar.getInstance();
                end.add(Calendar.MINUTE, -1);
                // The name is numbered from the count before adding, so with 2 schedules the new
                // one is Schedule 3. The defaults are threshold 3, pending 15, airplane 3,
                // enabled.
                AirplaneService.scheduleList.add(new ScheduleItem("Schedule " + (AirplaneService.scheduleList.getCount() + 1), 3, 15, 3,
                        new Time(start), new Time(end), true));
                // The editor opens on the last position, count minus one after the add, where the
                // new item is expected.
                updateInfo(AirplaneService.scheduleList.getCount() - 1);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        // Must be set before any listener below runs, since every dialog is built on this static
        // context.
        activityContext = this;
        sPrefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
        addButton();
        ListView list = (ListView) findViewById(R.id.list);
        // The list shows the shared adapter itself, so edits made through updateInfo appear here
        // once the adapter is notified.
        list.setAdapter(AirplaneService.scheduleList);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the tapped row's position, which is used directly as the adapter index.
                updateInfo(i);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.schedule, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id returns true; any other id falls through to the superclass.
        int id = item.getItemId();

        if (id == R.id.action_help) {
            final AlertDialog.Builder helpScreen = new AlertDialog.Builder(activityContext);
            helpScreen.setTitle("Help");

            // The help text sits in a vertical layout inside a ScrollView, so long text can scroll
            // on small screens.
            ScrollView hold = new ScrollView(activityContext);
            LinearLayout holder = new LinearLayout(activityContext);
            holder.setOrientation(LinearLayout.VERTICAL);

            TextView explain = new TextView(activityContext);
            explain.setTextSize(18);
            explain.setPadding(10, 10, 10, 10);
            explain.setPaintFlags(explain.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            explain.setText("Scheduling");
            TextView explain_e = new TextView(activityContext);
            explain_e.setPadding(20, 5, 20, 5);
            explain_e.setText("A schedule will automatically change the settings of this app at " +
                    "the desired start time and will revert back the settings once it has reached " +
                    "the end time. These schedules will not change any of the settings in the " +
                    "Settings page, only the settings on the Main page. You can have as many " +
                    "schedules as you want.");
            holder.addView(explain);
            holder.addView(explain_e);

            hold.addView(holder);
            helpScreen.setView(hold);
            helpScreen.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            helpScreen.create().show();
            return true;
        }else if(id == R.id.action_stat){
            // Builds five heading/value pairs from counters kept in default preferences under
            // apmCount, timeAirplane, timeOn, signal and pending; the time values pass through
            // StatsController.longToString.
            final StatsController statsController = new StatsController(activityContext);
            SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(activityContext);
            AlertDialog.Builder dialog = new AlertDialog.Builder(activityContext);
            dialog.setTitle("App Statistics");
            dialog.setCancelable(true);

            ScrollView hold = new ScrollView(activityContext);
            LinearLayout holder = new LinearLayout(activityContext);
            holder.setPadding(0, 10, 0, 10);
            holder.setOrientation(LinearLayout.VERTICAL);

            TextView apmCount = new TextView(activityContext);
            apmCount.setPadding(25, 15, 25, 10);
            apmCount.setTextSize(18);
            apmCount.setPaintFlags(apmCount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            apmCount.setText("Airplane Mode Count:");
            holder.addView(apmCount);
            final TextView apmCount_e = new TextView(activityContext);
            apmCount_e.setPadding(35, 0, 25, 15);
            apmCount_e.setTextSize(16);
            apmCount_e.setText("" + sPrefs.getLong("apmCount", 0));
            holder.addView(apmCount_e);
            TextView airplaneTime = new TextView(activityContext);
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
            TextView onTime = new TextView(activityContext);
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
            TextView signal = new TextView(activityContext);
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
            TextView pending = new TextView(activityContext);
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
            dialog.setView(hold);

            // Reset and Refresh get null listeners here and real ones after show(). getButton
            // returns null until the dialog is shown, and a listener set on the button view does
            // not close the dialog when clicked.
            dialog.setNeutralButton("Reset", null);
            dialog.setPositiveButton("Refresh", null);
            dialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog mDialog = dialog.create();
            mDialog.show();
            Button refreshButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statsController.updateStats(apmCount_e, airplaneTime_e,
                            onTime_e, signal_e, pending_e);
                }
            });
            // Runs Refresh once right away, so updateStats overwrites the values that were read
            // from preferences above.
            refreshButton.performClick();
            Button resetButton = mDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            // Reset clears the counters through the controller, then refreshes the same five views
            // so the dialog shows the cleared values.
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statsController.resetStats();
                    statsController.updateStats(apmCount_e, airplaneTime_e,
                            onTime_e, signal_e, pending_e);
                }
            });
            return true;
        }else if(id == R.id.action_feedback){
            // Builds a synthetic crash report so the feedback screen can be opened
            try{
                // Throwing and catching a real exception gives e a stack trace whose first frame
                // is this method, which fills the crash fields below; the message stays null
                // because none is passed.
                throw new ArithmeticException();
            }catch (Exception e) {
                final ApplicationErrorReport report = new ApplicationErrorReport();
                report.packageName = report.processName = activityContext.
                        getPackageName();
                report.time = System.currentTimeMillis();
                report.type = ApplicationErrorReport.TYPE_CRASH;
                report.systemApp = false;

                final ApplicationErrorReport.CrashInfo crash = new
                        ApplicationErrorReport.CrashInfo();
                crash.exceptionClassName = e.getClass().getSimpleName();
                crash.exceptionMessage = e.getMessage();

                final StringWriter writer = new StringWriter();
                final PrintWriter printer = new
                        PrintWriter(writer);
                e.printStackTrace(printer);
                crash.stackTrace = writer.toString();

                // Frame 0 is where the exception was thrown, inside onOptionsItemSelected.
                final StackTraceElement stack =
                        e.getStackTrace()[0];
                crash.throwClassName = stack.getClassName();
                crash.throwFileName = stack.getFileName();
                crash.throwLineNumber = stack.getLineNumber();
                crash.throwMethodName = stack.getMethodName();
                report.crashInfo = crash;

                // The intent names the feedback activity explicitly, and startActivity throws
                // ActivityNotFoundException if that component is not on the device.
                final Intent intent = new Intent(Intent.ACTION_APP_ERROR);
                intent.putExtra(Intent.EXTRA_BUG_REPORT, report);
                intent.setClassName("com.google.android.feedback",
                        "com.google.android.feedback.FeedbackActivity");
                activityContext.startActivity(intent);
                return true;
            }
        }else if(id == R.id.action_support){
            // The progress dialog stays up until onAdLoaded dismisses it and shows the
            // interstitial; a toast follows once the ad is closed.
            final ProgressDialog loading = new ProgressDialog(activityContext);
            loading.setMessage("Loading Ad");
            loading.show();
            // onOptionsItemSelected already runs on the UI thread, so this runnable runs at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    final InterstitialAd interstitial = new InterstitialAd(activityContext);
                    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitial.loadAd(adRequest);
                    interstitial.setAdListener(new AdListener(){
                        @Override
                        public void onAdLoaded() {
                            loading.dismiss();
                            interstitial.show();
                        }
                        @Override
                        public void onAdClosed(){
                            Toast.makeText(activityContext,
                                    "Thank You, for showing support", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
            return true;
        }else if(id == R.id.action_donate){
            // Opens the donation page in whichever app handles web links.
            activityContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=DONATION_ACCOUNT_ID&lc=US&item_name=AutopilotMode&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donateCC_LG%2egif%3aNonHosted")));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
