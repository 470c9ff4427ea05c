/*
 * Follows the phone's signal strength, service state and call state, along with the battery's
 * charging state. It stores these, publishes display text through InterfaceData and broadcasts
 * SIGNAL_CHANGED or SERVICE_CHANGED after each change. shouldPend combines these with the
 * threshold from the plain preferences or from the active schedule. The constructor registers a
 * preference listener and a battery receiver, and reset unregisters them and restores the stopped
 * values. The signal, service state and GSM flag are static, so getSignalText can read them
 * without an instance.
 */
package com.RalreVex.autopilotmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class NetworkStateListener extends PhoneStateListener {
	static final int DEFAULT_THRESHOLD = 3;
	static final int STOPPED = -1;
	/**
	 * -1 until the first reading arrives, and again after reset. getSignalText shows this as
	 * "Stopped".
	 */
	static int asuSignal = STOPPED;
	static int serviceState = STOPPED;
	static boolean isGsm = false;
	boolean onCall = false, isCharging = false;
	Context serviceContext;
	SharedPreferences sPrefs;
	
	public NetworkStateListener(Context pContext) {
		serviceContext = pContext;
		sPrefs = PreferenceManager.getDefaultSharedPreferences(serviceContext);
		sPrefs.registerOnSharedPreferenceChangeListener(prefListener);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state right away.
		serviceContext.registerReceiver(chargingReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	//return whether the network is GSM
	public boolean isGsm() {
		return isGsm;
	}

	/**
	 * Charging counts only if the user turned on stopCharging.
	 */
	public boolean isCharging(){
		return isCharging && sPrefs.getBoolean("stopCharging", false);
	}
	
	//return onCall variable
	public boolean isCalling(){
		return onCall && sPrefs.getBoolean("keepCall", false);
	}
	//compare the asuSignal with the threshold and check service state, calls and charging
	public boolean shouldPend() {
		// The plain threshold is 1-based, with a default of 3. It is replaced by the active
		// schedule's value when useSchedule is not "-1".
		int threshold = sPrefs.getInt("threshold", DEFAULT_THRESHOLD);
		String thisSchedule = sPrefs.getString("useSchedule", "-1");
		if (!thisSchedule.equals("-1")) {
			String[] data = sPrefs.getString("Schedule" + sPrefs.getString("useSchedule", "-1"), Constants.DEFAULT_SCHEDULE).split(",");
			// The schedule string is split on commas, and the threshold is taken as the sixth
			// field counting from the end.
			threshold = Integer.valueOf(data[data.length-6]);
		}
		// Returns false when the user is on a call with keepCall set, or charging with
		// stopCharging set, or in service with either the ASU above the threshold or noService
		// set. Every other case returns true. For example, with threshold 3, in service, ASU 2
		// pends and ASU 4 does not. Out of service pends unless a call or charging applies.
		if (isCalling() || isCharging() || (serviceState != ServiceState.STATE_OUT_OF_SERVICE && (asuSignal > threshold || sPrefs.getBoolean("noService", false)))) {
			return false;
		} else {
			return true;
		}
	}

	//return text about the signal
	public static String getSignalText(){
		return (asuSignal == STOPPED) ? "Signal: Stopped" : "Signal: " + asuSignal;
	}

	//set all variables back to stop
	public void reset(){
		// This must follow the constructor exactly once, since unregisterReceiver throws for a
		// receiver that is not registered.
		sPrefs.unregisterOnSharedPreferenceChangeListener(prefListener);
		serviceContext.unregisterReceiver(chargingReceiver);
		asuSignal = STOPPED;
		serviceState = STOPPED;
		InterfaceData.setSignal(getSignalText());
		isGsm = false;
		InterfaceData.setNetwork("Network: Stopped");
		InterfaceData.setCall(false);
		isCharging = false;
	}
	
	public void onCallStateChanged(int state, String number) {
		// Ringing and off-hook both count as on a call.
		onCall = state != TelephonyManager.CALL_STATE_IDLE;

		if(isCalling()){
			InterfaceData.setCall(true);
		}else{
			InterfaceData.setCall(false);
		}
		serviceContext.sendBroadcast(new Intent("com.RalreVex.AutoPilotMode.SERVICE_CHANGED"));
	}

	public void onServiceStateChanged(ServiceState serviceStateVar) {
		serviceState = serviceStateVar.getState();
		switch(serviceState){
			case ServiceState.STATE_IN_SERVICE:
				InterfaceData.setNetwork("Network: In Service");
				break;
			case ServiceState.STATE_OUT_OF_SERVICE:
				InterfaceData.setNetwork("Network: Out Of Service");
				break;
			case ServiceState.STATE_EMERGENCY_ONLY:
				InterfaceData.setNetwork("Network: Emergencies Only");
				break;
			case ServiceState.STATE_POWER_OFF:
				InterfaceData.setNetwork("Network: Airplane Mode Enabled");
				break;
			default:
				InterfaceData.setNetwork("Network: Stopped");
		}
		serviceContext.sendBroadcast(new Intent("com.RalreVex.AutoPilotMode.SERVICE_CHANGED"));
	}

	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		isGsm = signalStrength.isGsm();
		// The ASU getter is chosen by network type and called by name through reflection. If that
		// lookup fails, the last reading stays.
		Object asu = invoke((isGsm) ? "getGsmAsuLevel" : "getCdmaAsuLevel", signalStrength);
		// The reflected getter returns an int, so the value comes back as an Integer.
		if (asu != null) asuSignal = (Integer) asu;
		InterfaceData.setSignal(getSignalText());
		serviceContext.sendBroadcast(new Intent("com.RalreVex.AutoPilotMode.SIGNAL_CHANGED"));
	}
	
	/**
	 * Calls a no-argument method by name. getDeclaredMethod searches only the receiver's own
	 * class, not its superclasses. Any failure, including a missing method, returns null.
	 */
	private Object invoke(String method,Object receiver){
		Object result = null;
		try{
			Method mMethod = receiver.getClass().getDeclaredMethod(method);
			mMethod.setAccessible(true);
			result = mMethod.invoke(receiver);
		}catch(Exception e){}
		return result;
	}
	
	BroadcastReceiver chargingReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
				// Both charging and full count as charging. A missing status extra reads as -1,
				// which counts as not charging.
				isCharging = (intent.getIntExtra("status", -1) == BatteryManager.BATTERY_STATUS_CHARGING || intent.getIntExtra("status", -1) == BatteryManager.BATTERY_STATUS_FULL);
				serviceContext.sendBroadcast(new Intent("com.RalreVex.AutoPilotMode.SERVICE_CHANGED"));
			}
		}
	};

	SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener(){
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Keys that change shouldPend's outcome trigger a signal re-check. Keys that affect
			// only display text trigger a text update. All other keys are ignored.
			if(key.equals("noService") || key.equals("stopCharging")){
				serviceContext.sendBroadcast(new Intent("com.RalreVex.AutoPilotMode.SIGNAL_CHANGED"));
			}else if(key.equals("addInfo") || key.equals("numberIcon") || key.equals("hideStatus") || key.equals("removeButtons")){
				serviceContext.sendBroadcast(new Intent("com.RalreVex.AutoPilotMode.UPDATE_TEXT"));
			}
		}
	};
}
