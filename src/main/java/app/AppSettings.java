/*
 * Holds the request codes, Bundle extra keys and numeric constants shared across the app, so that
 * senders and receivers compare the same values.
 */
package app;

/**
 * This Class is Storage for EXTRAs, request codes and Constants.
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

	/*
	 *  Request codes
	 */
	public final static int REQUEST_CONNECT_DEVICE_SECURE = 1;
    /**
     * Request codes 1 to 5 are all distinct; DeviceListDialog reports its result with
     * REQUEST_CONNECT_DEVICE_SECURE.
     */
    public final static int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    public final static int REQUEST_ENABLE_BT = 3;
    public final static int REQUEST_GET_DEST_FROM_LIST = 4;
    public final static int REQUEST_GET_ALT_TEXTS = 5;
	
    /*
     *  Send Bundle EXTRAs
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
	/**
	 * DeviceListDialog stores the chosen device's address and name under EXTRA_DEVICE_ADDRESS and
	 * this key.
	 */
	public static String EXTRA_DEVICE_NAME = "device_name";
	public static String EXTRA_RESULT_CODE = "result_code";
	public static String EXTRA_REQUEST_CODE = "request_code";
	public static String EXTRA_DESTINATION = "destination_from_list";

	public static String SAVED_SLOT_AMOUNT = "saved_slot_amount";
	public static String SAVED_PIN = "saved_pin";
	
	/*
	 * Constants
	 */
	public final static int CHANGING_DIRECTION = 1;
	/**
	 * These constants run from 1 to 17 without repeats, so each one can be told apart when
	 * compared.
	 */
	public final static int READING_CURRENT = 2;
	public final static int UNLOCKING_PIN = 3;
	public final static int WRITING_DESTINATION = 4;
	public final static int SAVE_DESTINATION = 5;
	public final static int GET_SLOT = 6;
	public final static int CHANGING_OPTION = 7;
	public final static int GET_LASTUSED = 8;
	public final static int SET_LASTUSED = 9;
	public final static int LOGIN_PIN = 10;
	
	public static final int GET_SETTINGS = 11;
	public static final int RESET_DEFAULTS = 12;
	public static final int SAVE_LASTUSED = 13;
	public static final int REFRESH_SLOT = 14;
	public static final int ALT_TEXT = 15;
	public static final int WRITING_COLORS = 16;
	public static final int READING_COLORS = 17;
}
