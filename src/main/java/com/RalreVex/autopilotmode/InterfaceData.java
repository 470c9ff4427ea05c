/*
 * Keeps the status, signal and network lines for the UI as static state that any class can set and
 * read. When the stored status reports an enabled state, the getters override the stored text.
 */
package com.RalreVex.autopilotmode;

public class InterfaceData {
		private static String statusText = "Status: Service Off";
		private static String signalText = "Signal: Stopped";
		private static String networkText = "Network: Stopped";
		private static boolean userAirplane = false;
		private static boolean onCall = false;
	
	public static void setStatus(String status){
		statusText = status;
	}
	
	public static void setSignal(String signal){
		signalText = signal;
	}
	public static void setNetwork(String network){
		networkText = network;
	}
	
	public static void setUserAirplane(boolean user){
		userAirplane = user;
	}
	
	public static void setCall(boolean call){
		onCall = call;
	}
	
	/**
	 * User-enabled airplane mode takes precedence over an active call, which in turn takes
	 * precedence over the stored status.
	 */
	public static String getStatus(){
		if(userAirplane)
			return "Status: User Enabled Airplane";
		if(onCall)
			return "Status: On Call";
		return statusText;
	}
	
	public static String getSignal(){
		// Checks the raw statusText rather than getStatus, so the userAirplane and onCall flags do
		// not affect this result.
		if(statusText.contains(" Enabled"))
			return "Signal: Airplane Enabled";
		return signalText;
	}
	
	public static String getNetwork(){
		if(statusText.contains(" Enabled"))
			return "Network: Airplane Enabled";
		return networkText;
	}
	
}
