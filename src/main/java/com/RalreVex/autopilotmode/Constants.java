/*
 * Holds the string keys and numbers shared across the app: broadcast action names,
 * SharedPreferences keys, a default schedule record and ad unit identifiers. Each one is a
 * compile-time constant, so callers use these names instead of repeating the literals.
 */
package com.RalreVex.autopilotmode;

public class Constants {
	// Intent Constants
	public static final String BELOW_SIGNAL = "com.RalreVex.AutoPilotMode.BELOW_SIGNAL";
	public static final String HAS_SIGNAL = "com.RalreVex.AutoPilotMode.HAS_SIGNAL";
	public static final String DISABLE_AIRPLANE = "com.RalreVex.AutoPilotMode.DISABLE_AIRPLANE";
	public static final String ENABLE_AIRPLANE = "com.RalreVex.AutoPilotMode.ENABLE_AIRPLANE";
	public static final String SERVICE_CHANGED = "com.RalreVex.AutoPilotMode.SERVICE_CHANGED";
	public static final String SIGNAL_CHANGED = "com.RalreVex.AutoPilotMode.SIGNAL_CHANGED";	
	
	public static final String UNIQUE = "com.RalreVex.AutoPilotMode.";
	
	/**
	 * Built by appending to UNIQUE, so changing UNIQUE renames every action from here through
	 * START_SCHEDULE.
	 */
	public static final String AIRPLANE_OFF = UNIQUE + "AIRPLANE_DISABLING";
	public static final String AIRPLANE_ON = UNIQUE + "AIRPLANE_ENABLING";
	public static final String UPDATE_TEXT = UNIQUE + "UPDATE_TEXT";	
	public static final String START = UNIQUE + "START";	
	public static final String STOP = UNIQUE + "STOP";	
	public static final String LISTEN_SCHEDULE = UNIQUE + "TOGGLE_RECEIVER";
	/**
	 * Unlike the actions above, these two values end with a period after the name.
	 */
	public static final String STOP_SCHEDULE = UNIQUE + "STOP_SCHEDULE.";
	public static final String START_SCHEDULE = UNIQUE + "START_SCHEDULE.";
	
	// General+Scheduler Preference Constants
	public static final String SCHEDULE_COUNT = "scheduleCount";
	/**
	 * A default schedule stored as one string of seven comma-separated fields.
	 */
	public static final String DEFAULT_SCHEDULE = "nameHolder,3,15,3,startHolder,endHolder,enabledHolder";
	public static final String NOT_SCHEDULE = "-1";
	public static final String USE_SCHEDULE = "useSchedule";
	
	// Service Preference Constants
	public static final String USER_AIRPLANE = "userAirplane";	
	public static final String WAS_ENABLED = "wasEnabled";
	public static final  String CDMA_LEVEL = "getCdmaAsuLevel";
	public static final  String GSM_LEVEL = "getGsmAsuLevel";
	public static final int REQUEST_CODE = 0;
	public static final int ID = 315;

	// General Preference Constants
	public static final String THRESHOLD_PREFERENCE = "threshold";
	public static final String CELL_PREFERENCE = "editRadio";	
	public static final String AIRPLANE_PREFERENCE = "airplaneTime";
	public static final String CALL_PREFERENCE = "keepCall";
	public static final String PENDING_PREFERENCE = "pendingTime";
	public static final String CHARGE_PREFERENCE = "stopCharging";
	
	// Ad Unit IDs
	public static final String AD_UNIT_ID_BANNER = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * AD_UNIT_ID_INTER is passed to InterstitialAd.setAdUnitId by MainActivity's support menu
	 * action.
	 */
	public static final String AD_UNIT_ID_INTER = "ca-app-pub-0000000000000000/1111111111";
}
