/*
 * Builds, in code, the form of an "Edit Schedule" dialog: a label field, a threshold SeekBar,
 * pending-time and airplane-time number fields, and two large text views for the start and end
 * times. The widgets are kept in package-visible fields so the code that creates the dialog can
 * fill them and read them back; this constructor adds no buttons. Both number fields check their
 * input when an editor action fires and write back either the number entered or a default, so a
 * value that has been committed is always within 1 to 86400 once it passes the check.
 */
package com.RalreVex.autopilotmode;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

public class UpdateDialog extends AlertDialog.Builder {
    EditText label;
    TextView startTime;
    TextView endTime;
    EditText pending;
    EditText airplane;
    SeekBar seekBar;

    public UpdateDialog(final Context activityContext) {
        super(activityContext);

        this.setTitle("Edit Schedule");
        this.setCancelable(true);

        // Wraps the whole form so it can scroll when it is taller than the dialog.
        ScrollView holdAll = new ScrollView(activityContext);
        LinearLayout layout = new LinearLayout(activityContext);
        layout.setPadding(0, 0, 0, 30);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout labelHold = new LinearLayout(activityContext);
        labelHold.setFocusable(true);
        labelHold.setFocusableInTouchMode(true); // This is needed to prevent popping up automagically
        labelHold.setPadding(50, 30, 50, 10);
        final TextView name = new TextView(activityContext);
        name.setText("Label: ");
        labelHold.addView(name);
        label = new EditText(activityContext);
        label.setFocusableInTouchMode(true);
        label.setFocusable(true);
        label.setImeOptions(EditorInfo.IME_ACTION_DONE);
        label.setMaxLines(1);
        label.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        label.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action hides the keyboard and is consumed; other actions pass on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    v.clearFocus();
                    InputMethodManager in = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }

        });
        labelHold.addView(label);
        layout.addView(labelHold);
        LinearLayout thresholdHolder = new LinearLayout(activityContext);
        thresholdHolder.setGravity(Gravity.CENTER);
        final TextView threshold = new TextView(activityContext);
        threshold.setText("Threshold: ");
        thresholdHolder.addView(threshold);
        seekBar = new SeekBar(activityContext);
        // The bar reports 0 to 30, and the label adds 1, so the threshold shown runs from 1 to 31.
        seekBar.setMax(30);
        seekBar.setPadding(50, 30, 50, 30);
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                threshold.setText("Threshold: " + (progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
        // The bar is added before its label row, so the threshold text appears below the bar.
        layout.addView(seekBar);
        layout.addView(thresholdHolder);
        LinearLayout pendingHolder = new LinearLayout(activityContext);
        pendingHolder.setPadding(40, 20, 40, 0);
        pendingHolder.setFocusable(true);
        pendingHolder.setFocusableInTouchMode(true); // This is needed to prevent popping up automagically
        TextView pendingTime = new TextView(activityContext);
        pendingTime.setText("Pending Time: ");
        pendingHolder.addView(pendingTime);
        pending = new EditText(activityContext);
        pending.setFocusableInTouchMode(true);
        pending.setFocusable(true);
        // Sets "Set" as the key's label, with Constants.ID as its action id. The listener below
        // does not check actionId, so either action commits the value.
        pending.setImeActionLabel("Set", Constants.ID);
        pending.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pending.setMaxLines(1);
        pending.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        pending.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                v.clearFocus();
                // Falls back to 15 seconds when the text does not parse (an empty field, for
                // example, makes Integer.valueOf throw) or when it is 0 or above 86400. Example:
                // "90000" shows a toast and becomes "15", while "30" is kept.
                int pendTime = 15;
                try {
                    pendTime = Integer.valueOf(v.getText().toString());
                    if (pendTime == 0 || pendTime > 86400) {
                        pendTime = 15;
                        Toast.makeText(activityContext, "Invalid Input", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activityContext, "Invalid Input", Toast.LENGTH_LONG).show();
                }

                // Writes back the value that was checked, so the field holds a valid number after
                // each commit.
                v.setText(Integer.toString(pendTime));
                // hide the soft keyboard
                InputMethodManager in = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }

        });

        pendingHolder.addView(pending);
        TextView pendSeconds = new TextView(activityContext);
        pendSeconds.setText(" seconds");
        pendingHolder.addView(pendSeconds);
        layout.addView(pendingHolder);

        LinearLayout airplaneHolder = new LinearLayout(activityContext);
        airplaneHolder.setPadding(40, 20, 40, 0);
        airplaneHolder.setFocusable(true);
        airplaneHolder.setFocusableInTouchMode(true); // This is needed to prevent popping up automagically
        TextView airplaneTime = new TextView(activityContext);
        airplaneTime.setText("Airplane Time: ");
        airplaneHolder.addView(airplaneTime);
        airplane = new EditText(activityContext);
        airplane.setFocusableInTouchMode(true);
        airplane.setFocusable(true);
        airplane.setImeActionLabel("Set", Constants.ID);
        airplane.setImeOptions(EditorInfo.IME_ACTION_DONE);
        airplane.setMaxLines(1);
        airplane.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        airplane.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                v.clearFocus();
                // Same check as the pending field, but the default is 3 and the unit shown is
                // minutes. The upper limit is still 86400.
                int airTime = 3;
                try {
                    airTime = Integer.valueOf(v.getText().toString());
                    if (airTime == 0 || airTime > 86400) {
                        airTime = 3;
                        Toast.makeText(activityContext, "Invalid Input", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activityContext, "Invalid Input", Toast.LENGTH_LONG).show();
                }

                v.setText(Integer.toString(airTime));
                // hide the soft keyboard
                InputMethodManager in = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }

        });

        airplaneHolder.addView(airplane);
        TextView airMinutes = new TextView(activityContext);
        airMinutes.setText(" minutes");
        airplaneHolder.addView(airMinutes);
        layout.addView(airplaneHolder);
        LinearLayout startTimes = new LinearLayout(activityContext);
        startTimes.setGravity(Gravity.CENTER);
        startTimes.setPadding(10, 25, 10, 10);
        TextView start = new TextView(activityContext);
        start.setText("Start Time: ");
        startTimes.addView(start);
        startTime = new TextView(activityContext);
        // These views only display times; nothing here makes them editable.
        startTime.setTextSize(30);
        startTime.setPadding(10, 10, 10, 10);
        startTimes.addView(startTime);

        LinearLayout endTimes = new LinearLayout(activityContext);
        endTimes.setGravity(Gravity.CENTER);
        TextView end = new TextView(activityContext);
        end.setText("End Time: ");
        endTimes.addView(end);
        endTime = new TextView(activityContext);
        endTime.setTextSize(30);
        endTime.setPadding(10, 10, 10, 10);
        endTimes.addView(endTime);
        // The start and end rows are added last, below the airplane-time row.
        layout.addView(startTimes);
        layout.addView(endTimes);

        holdAll.addView(layout);
        this.setView(holdAll);
    }
}
