/*
 * Runs the foreground service that watches signal strength through a phone state listener. When
 * signal stays low it turns airplane mode on after a delay, and it turns airplane mode off again
 * after a second delay. Almost all control flows through one permission-guarded broadcast
 * receiver. START and STOP switch the service on and off, and SIGNAL_CHANGED and SERVICE_CHANGED
 * are reduced to BELOW_SIGNAL or HAS_SIGNAL. BELOW_SIGNAL arms an alarm that sends
 * ENABLE_AIRPLANE, and the system airplane-change broadcast arms a second alarm that sends
 * DISABLE_AIRPLANE. The static enabled flag and the isPending and isAppToggled fields carry state
 * between these broadcasts, and each handled action ends by refreshing the status text, the UI and
 * the ongoing notification.
 */
package com.RalreVex.autopilotmode;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Calendar;

public class AirplaneService extends Service
{

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		// The static context is read by the receiver and by updateNotification, so it must be set
		// before anything below runs.
		serviceContext = this;
		sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		networkListener = new NetworkStateListener(serviceContext);
		// Fills the saved radio list, which a later ENABLE_AIRPLANE restores through
		// editRadio(false).
		AirplaneController.initiate();
		scheduleList = new ScheduleList(serviceContext);

		IntentFilter intents = new IntentFilter();
		intents.addAction("com.RalreVex.AutoPilotMode.AIRPLANE_DISABLING");
		intents.addAction("com.RalreVex.AutoPilotMode.AIRPLANE_ENABLING");
		intents.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intents.addAction("com.RalreVex.AutoPilotMode.ENABLE_AIRPLANE");
		intents.addAction("com.RalreVex.AutoPilotMode.DISABLE_AIRPLANE");
		intents.addAction("com.RalreVex.AutoPilotMode.TOGGLE_RECEIVER");
		intents.addAction("com.RalreVex.AutoPilotMode.SERVICE_CHANGED");
		intents.addAction("com.RalreVex.AutoPilotMode.SIGNAL_CHANGED");
		intents.addAction("com.RalreVex.AutoPilotMode.START");
		intents.addAction("com.RalreVex.AutoPilotMode.STOP");
		intents.addAction("com.RalreVex.AutoPilotMode.BELOW_SIGNAL");
		intents.addAction("com.RalreVex.AutoPilotMode.HAS_SIGNAL");
		intents.addAction("com.RalreVex.AutoPilotMode.UPDATE_TEXT");

		// Adds one START_SCHEDULE and one STOP_SCHEDULE action per stored schedule, numbered from
		// 0; with scheduleCount 2 that adds the .0 and .1 forms of each.
		for (int i = 0; i < sPrefs.getInt("scheduleCount", 0); i++)
		{
			intents.addAction("com.RalreVex.AutoPilotMode.START_SCHEDULE." + i);
			intents.addAction("com.RalreVex.AutoPilotMode.STOP_SCHEDULE." + i);
		}

		// Only senders holding the app's permission reach the receiver. The filter is fixed at
		// registration, which is why TOGGLE_RECEIVER rebuilds it with the current schedule count.
		registerReceiver(receiver, intents, "com.RalreVex.AutoPilotMode.PERMISSION", null);

		// enabled can already be true here, because BootReceiver sets it before starting the
		// service. It is cleared so that the START branch, which requires enabled to be false,
		// runs and starts listening.
		if (enabled)
		{
			// Restart service
			enabled = false;
			sendBroadcast(new Intent("com.RalreVex.AutoPilotMode.START"));
		}
		updateNotification();
	}

	/**
	 * notif is rebuilt before startForeground, which needs it. START_STICKY asks the system to
	 * recreate the service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startID)
	{
		// Create the notification for the service
		updateNotification();

		// Make this service run in the foreground, supplying the ongoing
		// notification to be shown to the user while in this state.
		startForeground(Constants.ID, notif);

		return START_STICKY;
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Builds the ongoing notification from the current status and preferences, keeps it in notif,
	 * and posts it under Constants.ID, the same id given to startForeground, so it replaces the
	 * foreground notification.
	 */
	@TargetApi(16)
	public void updateNotification()
	{
		Notification.Builder build = new Notification.Builder(serviceContext);

		// Center elements
		build.setContentTitle("Auto Pilot Mode");
		build.setContentText(InterfaceData.getStatus());
		build.setAutoCancel(false);
		build.setOngoing(true);

		// Set the icon depending on enabled state and settings
		if (sPrefs.getBoolean("numberIcon", false))
		{
			// Determine icon to use
			int icon = serviceContext.getResources().getIdentifier("i" + (NetworkStateListener.asuSignal >= 0 ? NetworkStateListener.asuSignal : 0)
					+ (networkListener.shouldPend() ? "b" : "a"), "drawable", serviceContext.getPackageName());

			// What icon to actually use
			if (enabled)
			{
				// While enabled and outside airplane mode, the signal icon is used. Its name is i,
				// then the asu level, then b when shouldPend is true or a otherwise; asu 12 while
				// pending gives i12b, and a negative asu counts as 0.
				if (AirplaneController.isAirplane(serviceContext))
					build.setSmallIcon(R.drawable.icon_on);
				else
					build.setSmallIcon(icon);
			}
			else
			{
				build.setSmallIcon(R.drawable.icon_off);
			}
		}
		else
			build.setSmallIcon((enabled ? R.drawable.icon_on : R.drawable.icon_off));

		// Add new features for notifications for jelly bean+
		if (Build.VERSION.SDK_INT >= 16)
		{
			// Add button to enable/disable
			if (!sPrefs.getBoolean("removeButtons", false))
			{
				// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code,
				// so the button always sends the action that matches the current enabled state.
				PendingIntent toggle = PendingIntent.getBroadcast(serviceContext, Constants.REQUEST_CODE,
						new Intent(enabled ? "com.RalreVex.AutoPilotMode.STOP" : "com.RalreVex.AutoPilotMode.START"), PendingIntent.FLAG_CANCEL_CURRENT);
				build.addAction((enabled ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play), (enabled ? "Stop"
						: "Start"), toggle);
			}

			// Put status in big text if enabled
			if (sPrefs.getBoolean("addInfo", false))
			{
				Notification.BigTextStyle bigStyle = new Notification.BigTextStyle(build);
				bigStyle.bigText(InterfaceData.getStatus() + "\n" + InterfaceData.getSignal() + "\n" + InterfaceData.getNetwork());
				build.setStyle(bigStyle);
			}

			// Lower the priority to hide the status bar icon
			if (sPrefs.getBoolean("hideStatus", false))
			{
				build.setPriority(Notification.PRIORITY_MIN);
			}

			// Open MainActivity when status pressed
			PendingIntent select = PendingIntent.getActivity(serviceContext, Constants.REQUEST_CODE, new Intent(serviceContext, MainActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_CANCEL_CURRENT);
			build.setContentIntent(select);

			// Build notification
			notif = build.build();
		}
		else
		{
			// Perform this action when clicked on
			PendingIntent toggle = PendingIntent.getBroadcast(serviceContext, Constants.REQUEST_CODE,
					new Intent(enabled ? "com.RalreVex.AutoPilotMode.STOP" : "com.RalreVex.AutoPilotMode.START"), PendingIntent.FLAG_CANCEL_CURRENT);
			// Before API 16 there are no action buttons, so tapping the notification itself sends
			// START or STOP.
			build.setContentIntent(toggle);

			// Build notification
			notif = build.getNotification();

			// Add features if available from lower jelly bean versions
			if (sPrefs.getBoolean("hideStatus", false))
			{
				// Hide service notification
				notif.when = -Long.MAX_VALUE;
				notif.icon = R.drawable.icon_hidden;
			}
		}

		// Launch notification
		NotificationManager nManager = (NotificationManager) serviceContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.notify(Constants.ID, notif);
	}

	/**
	 * Starting creates a fresh listener, so no earlier signal state carries over. Stopping has to
	 * pass the same instance that was registered to LISTEN_NONE, and then resets it.
	 */
	public void listenNetwork(boolean listen)
	{
		if (listen)
		{
			networkListener = new NetworkStateListener(serviceContext);
			TelephonyManager tManager = (TelephonyManager) serviceContext.getSystemService(Context.TELEPHONY_SERVICE);
			tManager.listen(networkListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CALL_STATE
					| PhoneStateListener.LISTEN_SERVICE_STATE);
		} else
		{
			TelephonyManager tManager = (TelephonyManager) serviceContext.getSystemService(Context.TELEPHONY_SERVICE);
			tManager.listen(networkListener, PhoneStateListener.LISTEN_NONE);
			networkListener.reset();
		}
	}

	/**
	 * Arms or cancels the alarm that sends ENABLE_AIRPLANE. The PendingIntent is rebuilt on each
	 * call from the same action and request code, so cancel matches the one set earlier. isPending
	 * keeps repeated BELOW_SIGNAL broadcasts from restarting the countdown.
	 */
	public void setPending(boolean pend)
	{
		AlarmManager alarm = (AlarmManager) serviceContext.getSystemService(Context.ALARM_SERVICE);
		Intent toggleAirplane = new Intent("com.RalreVex.AutoPilotMode.ENABLE_AIRPLANE");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(serviceContext, Constants.REQUEST_CODE, toggleAirplane, PendingIntent.FLAG_ONE_SHOT);

		// Setup or disabled dalay
		if (pend)
		{
			if (!isPending)
			{
				// Setup timer
				int pTime = sPrefs.getInt("pendingTime", 15);

				// Use schedule if activated
				if (!sPrefs.getString("useSchedule", "-1").equals("-1"))
				{
					// When a schedule is active, its comma-separated record supplies the delay
					// from the fifth field counted from the end. For a record a,20,5,b,c,d this
					// gives 20 seconds here, and disableStart reads 5 minutes.
					String[] data = sPrefs.getString("Schedule" + sPrefs.getString("useSchedule", "-1"),
							Constants.DEFAULT_SCHEDULE).split(",");

					pTime = Integer.valueOf(data[data.length - 5]);
				}

				// pTime is in seconds, so the default 15 gives an RTC_WAKEUP trigger 15000 ms from
				// now, and the UI progress bar gets the same span.
				long triggerTime = Calendar.getInstance().getTimeInMillis() + pTime * 1000;

				// Start or update progress bar
				MainUI.startProgress(pTime * 1000);

				// Set timer
				alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
				isPending = true;
			}
		}
		else
		{
			// Cancel operation
			MainUI.cancelProgress();
			alarm.cancel(pendingIntent);
			isPending = false;
		}
	}

	/**
	 * Arms the alarm that sends DISABLE_AIRPLANE once airplane mode has come on. The delay is in
	 * minutes, so the default 3 gives 180000 ms; an active schedule supplies it from the fourth
	 * field counted from the end. The different action keeps this PendingIntent apart from
	 * setPending's, although both use the same request code.
	 */
	public void disableStart()
	{
		AlarmManager alarm = (AlarmManager) serviceContext.getSystemService(Context.ALARM_SERVICE);
		Intent toggleAirplane = new Intent("com.RalreVex.AutoPilotMode.DISABLE_AIRPLANE");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(serviceContext, Constants.REQUEST_CODE, toggleAirplane, PendingIntent.FLAG_ONE_SHOT);

		// Setup timer
		int dTime = sPrefs.getInt("airplaneTime", 3);

		// Use schedule if activated
		if (!sPrefs.getString("useSchedule", "-1").equals("-1"))
		{
			String[] data = sPrefs.getString("Schedule" + sPrefs.getString("useSchedule", "-1"),
					Constants.DEFAULT_SCHEDULE).split(",");
			dTime = Integer.valueOf(data[data.length - 4]);
		}
		long triggerTime = Calendar.getInstance().getTimeInMillis() + dTime * 60 * 1000;

		// Start or update progress bar
		MainUI.startProgress(dTime * 60 * 1000);
		alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
	}

	/**
	 * Static so that BootReceiver can set it before the service exists, and so the receiver and
	 * the notification read one shared flag.
	 */
	public static boolean enabled = false;
	/**
	 * isAppToggled marks that this service, not the user, turned airplane mode on. isPending is
	 * true while the ENABLE_AIRPLANE alarm is armed.
	 */
	boolean isAppToggled = false, isPending = false;
	static Context serviceContext;
	private static Notification notif;
	NetworkStateListener networkListener;
	SharedPreferences sPrefs;
	static ScheduleList scheduleList;

	/**
	 * The first if-chain handles actions that are allowed while the service is stopped; any other
	 * action returns early when it is off. Actions that pass go on to the second chain, so START,
	 * the schedule actions and TOGGLE_RECEIVER also reach the shared refresh at the end.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Clears airplane mode, starts the phone state listener, and records the start time
			// for the stats.
			if (action.equals("com.RalreVex.AutoPilotMode.START") && !enabled)
			{
				enabled = true;
				MainUI.setToggle(enabled);
				InterfaceData.setStatus("Status: Starting");

				// Start the listeners
				AirplaneController.toggleAirplane(false, serviceContext);
				listenNetwork(true);
				StatsController.startTime = Calendar.getInstance();

			} else if (action.contains("com.RalreVex.AutoPilotMode.START_SCHEDULE."))
			{
				// The suffix left after removing the prefix is the schedule index, so
				// START_SCHEDULE.2 gives 2, which is stored as the active schedule.
				action = action.replace("com.RalreVex.AutoPilotMode.START_SCHEDULE.", "");
				sPrefs.edit().putString("useSchedule", action).commit();

				MainUI.updateUI();

				// Start the service for the schedule if it isn't running yet
				if (!enabled)
				{
					// wasEnabled records that the schedule started the service, so STOP_SCHEDULE
					// stops the service only in that case.
					sPrefs.edit().putBoolean("wasEnabled", true).commit();
					sendBroadcast(new Intent("com.RalreVex.AutoPilotMode.START"));
				}

				// Re-checks the signal through SIGNAL_CHANGED under the new schedule setting.
				sendBroadcast(new Intent("com.RalreVex.AutoPilotMode.SIGNAL_CHANGED"));

				scheduleList.startAlarm(Integer.valueOf(action), true, false);
			} else if (action.contains("com.RalreVex.AutoPilotMode.STOP_SCHEDULE."))
			{
				action = action.replace("com.RalreVex.AutoPilotMode.STOP_SCHEDULE.", "");
				// useSchedule -1 means no schedule, so setPending and disableStart go back to the
				// preference delays.
				sPrefs.edit().putString("useSchedule", "-1").commit();

				MainUI.updateUI();

				// Stop the service if the schedule started it
				if (sPrefs.getBoolean("wasEnabled", false))
				{
					sPrefs.edit().putBoolean("wasEnabled", false).commit();
					sendBroadcast(new Intent("com.RalreVex.AutoPilotMode.STOP"));
				}

				sendBroadcast(new Intent("com.RalreVex.AutoPilotMode.SIGNAL_CHANGED"));

				scheduleList.startAlarm(Integer.valueOf(action), false, true);
			} else if (action.equals("com.RalreVex.AutoPilotMode.TOGGLE_RECEIVER"))
			{
				// Unregister using old receiver
				unregisterReceiver(receiver);

				// Register new receiver
				IntentFilter intents = new IntentFilter();
				// Same actions as in onCreate, rebuilt with the current scheduleCount.
				intents.addAction("com.RalreVex.AutoPilotMode.AIRPLANE_DISABLING");
				intents.addAction("com.RalreVex.AutoPilotMode.AIRPLANE_ENABLING");
				intents.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				intents.addAction("com.RalreVex.AutoPilotMode.ENABLE_AIRPLANE");
				intents.addAction("com.RalreVex.AutoPilotMode.DISABLE_AIRPLANE");
				intents.addAction("com.RalreVex.AutoPilotMode.SERVICE_CHANGED");
				intents.addAction("com.RalreVex.AutoPilotMode.SIGNAL_CHANGED");
				intents.addAction("com.RalreVex.AutoPilotMode.START");
				intents.addAction("com.RalreVex.AutoPilotMode.STOP");
				intents.addAction("com.RalreVex.AutoPilotMode.BELOW_SIGNAL");
				intents.addAction("com.RalreVex.AutoPilotMode.HAS_SIGNAL");
				intents.addAction("com.RalreVex.AutoPilotMode.UPDATE_TEXT");
				intents.addAction("com.RalreVex.AutoPilotMode.TOGGLE_RECEIVER");

				for (int i = 0; i < sPrefs.getInt("scheduleCount", 0); i++)
				{
					intents.addAction("com.RalreVex.AutoPilotMode.START_SCHEDULE." + i);
					intents.addAction("com.RalreVex.AutoPilotMode.STOP_SCHEDULE." + i);
				}

				registerReceiver(receiver, intents, "com.RalreVex.AutoPilotMode.PERMISSION", null);

			} else if (!enabled)
				return;

			// STOP reverses START: it stops listening, turns airplane mode off, cancels any
			// pending alarm, and then records the end time for the stats.
			if (action.equals("com.RalreVex.AutoPilotMode.STOP") && enabled)
			{
				enabled = false;
				InterfaceData.setStatus("Status: Service Off");

				// Disable network listener
				listenNetwork(false);

				AirplaneController.toggleAirplane(false, serviceContext);

				// Disable pending timer if desired, also reset timer
				setPending(false);

				MainUI.setToggle(enabled);

				// Update stats
				StatsController.endTime = Calendar.getInstance();
				new StatsController(serviceContext).updateCounts();

			} else if (action.equals("com.RalreVex.AutoPilotMode.AIRPLANE_DISABLING"))
			{
				InterfaceData.setStatus("Status: Disabling Airplane Mode");
			} else if (action.equals("com.RalreVex.AutoPilotMode.AIRPLANE_ENABLING"))
			{
				InterfaceData.setStatus("Status: Enabling Airplane Mode");
			} else if (action.equals("com.RalreVex.AutoPilotMode.SERVICE_CHANGED"))
			{
				// Both change actions reduce to BELOW_SIGNAL or HAS_SIGNAL, depending on
				// shouldPend.
				context.sendBroadcast(new Intent(networkListener.shouldPend() ? "com.RalreVex.AutoPilotMode.BELOW_SIGNAL" : "com.RalreVex.AutoPilotMode.HAS_SIGNAL"));
			} else if (action.equals("com.RalreVex.AutoPilotMode.SIGNAL_CHANGED"))
			{
				context.sendBroadcast(new Intent(networkListener.shouldPend() ? "com.RalreVex.AutoPilotMode.BELOW_SIGNAL" : "com.RalreVex.AutoPilotMode.HAS_SIGNAL"));
			} else if (action.equals("com.RalreVex.AutoPilotMode.HAS_SIGNAL") && !AirplaneController.isAirplane(serviceContext))
			{
				// Make sure device isn't enabled before changing state
				if (!AirplaneController.isAirplane(serviceContext))
				{
					// Signal returning outside airplane mode cancels the pending countdown and its
					// progress bar.
					InterfaceData.setStatus("Status: Has Signal");
					setPending(false);
				}

				new StatsController(serviceContext).updateCounts();
				StatsController.signalTime = Calendar.getInstance();

			} else if (action.equals("com.RalreVex.AutoPilotMode.BELOW_SIGNAL") && !AirplaneController.isAirplane(serviceContext))
			{
				// Low signal outside airplane mode starts the countdown to ENABLE_AIRPLANE.
				InterfaceData.setStatus("Status: Pending Airplane Mode");
				setPending(true);

				new StatsController(serviceContext).updateCounts();
				StatsController.pendingTime = Calendar.getInstance();

			} else if (action.equals("com.RalreVex.AutoPilotMode.ENABLE_AIRPLANE") && !AirplaneController.isAirplane(serviceContext))
			{

				// Set before the toggle so that the ACTION_AIRPLANE_MODE_CHANGED that follows is
				// treated as made by the app. With editRadio on, the radio list is narrowed to
				// cell around the toggle and restored after it.
				isAppToggled = true;

				InterfaceData.setStatus("Status: Toggling Airplane Mode");

				// Disable pending status
				isPending = false;

				if (sPrefs.getBoolean("editRadio", false))
					AirplaneController.editRadio(true, serviceContext);

				AirplaneController.toggleAirplane(true, serviceContext);

				// Change back
				if (sPrefs.getBoolean("editRadio", false))
					AirplaneController.editRadio(false, serviceContext);

			} else if (action.equals(android.content.Intent.ACTION_AIRPLANE_MODE_CHANGED))
			{
				// Any airplane change ends the progress shown in the UI.
				MainUI.cancelProgress();

				if (AirplaneController.isAirplane(serviceContext))
				{
					// New airplane mode state, clear pending status
					setPending(false);

					// If user  has enabled airplane mode
					if (sPrefs.getBoolean("userAirplane", false) && !isAppToggled)
					{
						// With userAirplane on and no app toggle, the change counts as the user's,
						// so it gets no stats, no feedback and no DISABLE_AIRPLANE alarm.
						InterfaceData.setStatus("Status: User Enabled Airplane");
					}
					else
					{
						InterfaceData.setStatus("Status: Airplane Mode Enabled");

						// Update stats
						new StatsController(serviceContext).updateCounts();
						StatsController.enableTime = Calendar.getInstance();
						// apmCount grows by one for each enable the service handles.
						sPrefs.edit().putLong("apmCount", sPrefs.getLong("apmCount", 0) + 1).commit();

						// Setup stopper
						disableStart();

						// Feedback that APM was enabled
						if (sPrefs.getBoolean("vib", false))
						{
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
									if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT)
									{
										Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
										// The pattern alternates off and on durations in
										// milliseconds, and -1 plays it once; nothing vibrates in
										// silent ringer mode.
										long[] pattern = { 0, 5, 10, 20, 5, 135};
										v.vibrate(pattern, -1);
									}
								}
							}).start();
						}

						// Feedback that APM was enabled
						if (sPrefs.getBoolean("ring", false))
						{
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
										Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
										r.play();
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							}).start();
						}
					}

				}
				else if (isAppToggled)
				{

					// Feedback that APM was diabled
					if (sPrefs.getBoolean("vib", false))
					{
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
								if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT)
								{
									Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
									long[] pattern = { 0, 60, 3, 20, 3, 20, 10 };
									v.vibrate(pattern, -1);
								}
							}
						}).start();
					}

					// Feedback that APM was diabled
					if (sPrefs.getBoolean("ring", false))
					{
						new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
									Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
									r.play();
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}).start();
					}

					// Cleared after an off change, so feedback on turning off is given only when
					// the app turned airplane mode on.
					isAppToggled = false;

				}
			} else if (action.equals("com.RalreVex.AutoPilotMode.DISABLE_AIRPLANE"))
			{
				// Sent by the alarm that disableStart arms.
				AirplaneController.toggleAirplane(false, serviceContext);
			}

			// Each action that is not returned early ends here, refreshing the signal text, the UI
			// text and the notification.
			InterfaceData.setSignal(NetworkStateListener.getSignalText());

			MainUI.updateText(InterfaceData.getStatus(), InterfaceData.getSignal(), InterfaceData.getNetwork());

			updateNotification();

		}
	};}
