package app;

/**
 * Integer codes shared across the app. Values repeat between groups (4 appears as a sign type, a
 * request code and an operation), so a code has meaning only within its own group.
 */
public class AppSettings {

	/**
	 * Sign types. The "new" variants are 3 and 4.
	 */
	public static final int NEW_ONE_ROW_SIGN = 3;
	public static final int NEW_TWO_ROW_SIGN = 4;
	public static final int TWO_ROW_SIGN = 2;
	public static final int ONE_ROW_SIGN = 1;

	public static final int LOGIN_PIN = 10;

	// GET Destination from list
	public static final int REQUEST_GET_DEST_FROM_LIST = 4;

	// GET alternating and scrolling alt texts
	public static final int REQUEST_GET_ALT_TEXTS = 5;

	// SAVE - REFRESH - CHANGE DESTINATION

	public static final int WRITING_COLORS = 16;
	
	public static final int WRITING_DESTINATION = 4;
	public static final int REFRESH_SLOT = 14;
	public static final int CHANGING_DIRECTION = 1;
	
	public static final int GET_SLOT = 6;
	public static final int SET_LASTUSED = 9;
	public static final int GET_LASTUSED = 8;
	public static final int RESET_DEFAULTS = 12;
	public static final int SAVE_LASTUSED = 13;
	public static final int CHANGING_OPTION = 7;
	
	public static final int GET_SETTINGS = 11;

	public static final int UNLOCKING_PIN = 3;
	public static final int READING_CURRENT = 2;
	public static final int SAVE_DESTINATION = 5;
	public static final int ALT_TEXT = 15;
	public static final int READING_COLORS = 17;

	// BTCONNECT REQUEST
	public static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	public static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	public static final int REQUEST_ENABLE_BT = 3;
	// EXTRA SETTINGS
	public static String EXTRA_RESULT_CODE = "result_code";
	public static String EXTRA_REQUEST_CODE = "request_code";
	public static String EXTRA_DEVICE_NAME = "device_name";
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public static String EXTRA_DESTINATION = "destination_from_list";

	public static String SAVED_SLOT_AMOUNT = "saved_slot_amount";
	public static String SAVED_PIN = "saved_pin";

}
