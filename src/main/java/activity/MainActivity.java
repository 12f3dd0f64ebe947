package activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import app.AppSettings;

import bluetooth.Destination;
import bluetooth.MBSBluetoothService;

import dialog.DeviceListDialog;
import dialog.EditDestinationDialog;
import dialog.LoginDialog;

import fi.weltato.mbs.R;

import fragment.HomeScreenFragment;
import fragment.SelectDeviceFragment;
import fragment.SetDestinationFragment;
import fragment.SettingsFragment;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements SelectDeviceFragment.SelectDeviceListener,
        DeviceListDialog.DeviceListDialogListener, HomeScreenFragment.HomeScreenListener,
        SetDestinationFragment.SetDestinationListener, EditDestinationDialog.EditDestinationDialogListener,
        SettingsFragment.SettingsListener, LoginDialog.LoginDialogListener {

    private ProgressDialog mProgressDialog;
    boolean again = false;

    private StringBuffer mOutStringBuffer;
    private String mConnectedDeviceName = null;
    private ArrayList<Destination> mDestinationList;
    private Destination mCurrentDestination = null;

    // special characters and the characters they are replaced with
    private char[] replaceChars = {'[', '/', ']', '^', '{', '|', '}', '~'};
    private char[] specialChars = {'Ä', 'Ö', 'Ü', 'Å', 'ä', 'ö', 'ü', 'å'};

    private BluetoothAdapter mBluetoothAdapter = null;
    private MBSBluetoothService mMBSService = null;

    private String totalMessage = "";

    int index = 0;
    private int mCurrentCommand;
    private boolean mUnlockPin = false;
    private int mMaxSize = 96;
    private String mPin;
    private String mLastCommand;
    private int mLastUsed;
    private Destination mPrev;
    private String mLastMsg;
    private Handler mTimeOutHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPrev = new Destination(0, "", "", "", "");

        CheckBox dayLight = (CheckBox) findViewById(R.id.checkBoxDayLight);
        dayLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
                }
                if (!isChecked) {
                    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
                }
            }
        });

        ImageView imageViewSettings = (ImageView) findViewById(R.id.imageViewSettings);
        imageViewSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSettingsFragment();
            }
        });

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // finish() does not stop the rest of onCreate, so the code below still runs with a null
        // adapter.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
        }

        // state 3 = connected
        if (mMBSService != null && mMBSService.getState() == 3) {
            createHomeScreenFragment();
            return;
        }

        mDestinationList = new ArrayList<Destination>();
        createSelectDeviceFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMBSService != null) mMBSService.stop();
    }

    @Override
    public void onStart() {
        super.onStart();

        // If BT is not on, request that it be enabled.
        // setupComms() will then be called during onResult
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 3 is the one onResult handles for the Bluetooth-enable reply.
            startActivityForResult(enableIntent, 3);
            // Otherwise, setup the session
        } else if (mMBSService == null) {
            setupComms();
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        Context context = getApplicationContext();
        switch (requestCode) {
            case 1:
                // A device to connect securely was selected
                if (resultCode == -1) {
                    connectDevice(data, true);
                }
                break;
            case 2:
                // A device to connect insecurely was selected
                if (resultCode == -1) {
                    connectDevice(data, false);
                }
                break;
            case 3:
                // When the request to enable Bluetooth returns
                if (resultCode == -1) {
                    // Bluetooth is now enabled, so set up the session
                    setupComms();
                } else {
                    // user did not enable Bluetooth or an error occurred
                    Log.d("MBS", "BT not enabled");
                    Toast.makeText(context, "Bluetooth not enabled", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                }
        }
    }

    /**
     * Establish connection with other device
     *
     * @param data   A {@link Bundle} with {@link AppSettings#EXTRA_DEVICE_ADDRESS} extra.
     * @param secure Socket Security type - Secure (true) , Insecure (false)
     */
    private void connectDevice(Bundle data, boolean secure) {
        // Get the device MAC address
        String address = data.getString(AppSettings.EXTRA_DEVICE_ADDRESS);
        mConnectedDeviceName = data.getString(AppSettings.EXTRA_DEVICE_NAME);
        mPin = data.getString("pin");
        // Get the BluetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device != null) {
            // Attempt to connect to the device
            mMBSService.connect(device, secure);
            mProgressDialog = ProgressDialog.show(this, "Loading data...", "Please, wait...", true, false);
        } else toast("Bluetooth device not found.");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set up the communication service method.
     */
    private void setupComms() {
        mMBSService = new MBSBluetoothService(this, mHandler);

        // Initialize the buffer for outgoing messages
        mOutStringBuffer = new StringBuffer("");
    }

    // The Handler that gets information back from the MBSBluetoothService
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // state change
                    switch (msg.arg1) {
                        case 3: // connected
                            // Slot loading starts automatically only when a 4-character PIN was
                            // given with the device selection.
                            if (mPin != null && !mPin.isEmpty() && mPin.length() == 4) getSlot(index);
                            break;
                    }
                    break;

                case 3: // write
                    byte[] writeBuf = (byte[]) msg.obj;
                    String writeMessage = new String(writeBuf);
                    Log.d("MBS", "-----> Writing message: " + writeMessage);
                    break;

                case 2: // read
                    byte[] readBuf = (byte[]) msg.obj;
                    String readMessage = "";
                    readMessage = new String(readBuf, 0, msg.arg1, Charset.forName("ISO-8859-1"));

                    Log.d("MBS", "-----> Reading message: " + readMessage);

                    // Replies can arrive split across several reads, so the chunks are joined here
                    // and only handled once a carriage return has arrived.
                    totalMessage = totalMessage + readMessage;
                    if (totalMessage.contains("\r")) {
                        if (totalMessage.startsWith("Error")) {
                            int parseCode = parseIntFromMessage();
                            switch (parseCode) {
                                case 1:
                                    toast(":not seen in command");
                                    break;
                                case 2:
                                    toast("invalid command");
                                    break;
                                case 4:
                                    toast("Unlock PIN entry failed");
                                    // A failed PIN disconnects only while an automatic unlock is
                                    // in progress. A failed manual login leaves the connection
                                    // open.
                                    if (mUnlockPin && mMBSService != null) mMBSService.stop();
                                    break;
                                case 5:
                                    toast("Unlock PIN not given or timeout");
                                    break;
                                default:
                                    toast("Received error");
                                    break;
                            }
                            dismissDialog();
                            return;
                        } else if (!totalMessage.startsWith("OK")) {
                            totalMessage = "";
                            sendMessageFromHandler(mLastMsg);
                            return;
                        }

                        // After a successful PIN unlock, the command that was held back is sent
                        // now, and the unlock flag is cleared so it is not sent twice.
                        if (mUnlockPin) {
                            sendMessageFromHandler(mLastCommand);
                            mLastCommand = "";
                            mUnlockPin = false;
                        }

                        switch (mCurrentCommand) {
                            case 1:
                                changeCurrentDestination();
                                dismissDialog();
                                break;
                            case 2:
                                int slotIndex = parseIntFromMessage();
                                // The slot number from the reply is only used if it indexes the
                                // loaded list. Otherwise the current destination is asked for
                                // again.
                                if (slotIndex > -1 && slotIndex < mDestinationList.size()) {
                                    mCurrentDestination = mDestinationList.get(slotIndex);
                                    changeCurrentDestination();
                                    dismissDialog();
                                    break;
                                } else {
                                    totalMessage = "";
                                    getCurrentDestination();
                                    break;
                                }
                            case 4:
                                totalMessage = "";
                                saveWrite();
                                break;
                            case 5:
                                dismissDialog();
                                break;
                            case 6:
                                totalMessage = totalMessage.replace("OK:", "");

                                // This cuts two characters after "OK:" is removed, and the next
                                // two characters are read as the length in hex. For "OK:xx1A..."
                                // the "xx" is cut and "1A" gives a length of 26.
                                totalMessage = totalMessage.substring(2);

                                String lengthHex = totalMessage.substring(0, 2);
                                int length = 0;
                                if (tryParseHex(lengthHex)) {
                                    length = Integer.parseInt(lengthHex, 16);
                                }

                                // The length counts the payload without the trailing carriage
                                // return, so a good slot reply has exactly length + 1 characters
                                // left.
                                totalMessage = totalMessage.substring(2);

                                // A missing, unparsable or mismatched length causes the same slot
                                // to be asked for again without unlocking.
                                if (length == 0 || totalMessage.length() != length + 1) {

                                    Log.d("MBS", "LENGTHI EI OLLU KOHILAA: " + length + " TOTALMSG: " + totalMessage.length());
                                    totalMessage = "";
                                    getSlotWithoutUnlock(index);
                                } else {

                                    String action = "";
                                    String target = "";
                                    String alt1 = "";
                                    String alt2 = "";
                                    Destination dest;

                                    try {
                                        action = totalMessage.substring(0, 1);
                                        // The layout is fixed: 1 character of action, 15 of
                                        // target, 16 of first alt text and the rest for the second
                                        // alt text. A reply shorter than 32 characters throws here
                                        // and is caught below.
                                        target = totalMessage.substring(1, 16);
                                        alt1 = totalMessage.substring(16, 32);
                                        alt2 = totalMessage.substring(32);

                                        if (checkIfValidAction(action)) {
                                            dest = new Destination(index, target.trim(), action, alt1.trim(), alt2.trim());

                                            // A slot is compared with the one stored before it. If
                                            // it is identical, the slot is not added and the index
                                            // does not move, so the next request asks for the same
                                            // slot again.
                                            if (index > 0)
                                                mPrev = mDestinationList.get(index - 1);
                                            // For index 0 the comparison is against the empty
                                            // Destination made in onCreate.
                                            if (!dest.getAction().equals(mPrev.getAction()) || !dest.getTarget().equals(mPrev.getTarget()) || !dest.getAltTextA().equals(mPrev.getAltTextA()) || !dest.getAltTextB().equals(mPrev.getAltTextB())) {
                                                mDestinationList.add(dest);
                                                index++;
                                            }

                                            totalMessage = "";

                                            // Slots are fetched one by one until the list holds
                                            // mMaxSize (96) entries. Then the last-used slot is
                                            // asked for, the home screen opens and index is set to
                                            // -1.
                                            if (mDestinationList.size() != mMaxSize && index > 0) {
                                                getSlotWithoutUnlock(index);
                                            } else {
                                                totalMessage = "";
                                                getLastUsed();
                                                createHomeScreenFragment();
                                                index = -1;
                                            }
                                        } else {
                                            totalMessage = "";
                                            getSlotWithoutUnlock(index);
                                        }
                                    } catch (java.lang.StringIndexOutOfBoundsException e) {
                                        action = "D";
                                        target = "";
                                        alt1 = "";
                                        alt2 = "";
                                    }
                                }
                                break;
                            case 7:
                                totalMessage = "";
                                saveWrite();
                                break;
                            case 8:
                                mLastUsed = parseIntFromMessage();
                                dismissDialog();
                                break;
                            case 9:
                                String message = "C:2";
                                // Slot numbers are sent as two digits followed by a carriage
                                // return. For example, slot 7 becomes "C:207\r" and slot 12
                                // becomes "C:212\r".
                                message += mCurrentDestination.getSlot() < 10 ? "0" + mCurrentDestination.getSlot() + "\r" : mCurrentDestination.getSlot() + "\r";
                                changeToDestination(message);
                                break;
                            case 10:
                                int pincode = parseIntFromMessage();
                                if (pincode == 1) toast("Logged in");
                                else if (pincode == 2) toast("Logged in as DRIVER");
                                else if (pincode == 3) toast("Logged in as OWNER");
                                else {
                                    sendMessageFromHandler(mLastMsg);
                                    break;
                                }

                                dismissDialog();
                                break;
                        }
                    }
                    break;

                case 4: // device name
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    toast("Connected to " + mConnectedDeviceName);
                    break;

                case 5: // toast
                    Log.d("", "Dismissing dialog");
                    // The toast case assumes a progress dialog has already been shown.
                    if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                    Context context = getApplicationContext();
                    toast(msg.getData().getString("toast"));
                    break;
            }
        }
    };

    private void getSlot(int index) {
        mUnlockPin = true;
        mCurrentCommand = 6;
        // The slot read is stored in mLastCommand and only sent after the unlock command "C:U" +
        // PIN gets an OK reply.
        mLastCommand = "C:Z" + (index < 10 ? "0" + index : index) + "\r";
        sendMessage("C:U" + mPin + "\r");
    }

    private void getSlotWithoutUnlock(int index) {
        mCurrentCommand = 6;
        sendMessage("C:Z" + (index < 10 ? "0" + index : index) + "\r");
    }

    public void unlockPIN(String msg) {
        mUnlockPin = true;
        mLastCommand = msg;
        sendMessage("C:U" + mPin + "\r");
    }

    @Override
    public void loginWithPin(int pin) {
        mCurrentCommand = 10;
        sendMessage("C:U" + pin + "\r");
    }

    @Override
    public void getCurrentDestination() {
        mCurrentCommand = 2;
        sendMessage("C:2\r");
    }

    @Override
    public void writeToSlot(String msg) {
        mUnlockPin = false;
        mCurrentCommand = 4;
        msg = replaceSpecialChars(msg);
        mLastCommand = msg;
        sendMessage(msg);
    }

    public void saveWrite() {
        mCurrentCommand = 5;
        sendMessage("C:6S\r");
    }

    @Override
    public void setDestinationLastUsed() {
        mCurrentCommand = 9;
        int slot = mCurrentDestination.getSlot();
        // The current and last-used slots swap places. mLastUsed must index mDestinationList, or
        // get() throws.
        mCurrentDestination = mDestinationList.get(mLastUsed);
        mLastUsed = slot;
        String currentslot = (slot < 10) ? "0" + slot + "\r" : slot + "\r";
        sendMessage("C:L" + currentslot);
    }

    public void getLastUsed() {
        mCurrentCommand = 8;
        sendMessage("C:L\r");
    }

    @Override
    public void changeNextDestination(boolean direction) {
        // The slot number is used as the list index, so this relies on slots matching their list
        // positions. Stepping past either end wraps around.
        int currentIndex = mCurrentDestination.getSlot();
        if (direction) {
            currentIndex++;
            if (currentIndex >= mDestinationList.size()) currentIndex = 0;
        } else if (!direction) {
            currentIndex--;
            if (currentIndex < 0) currentIndex = mDestinationList.size() - 1;
        }

        mCurrentCommand = 1;
        mCurrentDestination = mDestinationList.get(currentIndex);
        String index = (currentIndex < 10) ? "0" + currentIndex + "\r" : currentIndex + "\r";
        sendMessage("C:2" + index);
    }

    @Override
    public void changeToDestination(String msg) {
        mCurrentCommand = 1;
        sendMessage(msg);
    }

    //return number from message if present
    private int parseIntFromMessage() {
        // All non-digits are removed before parsing. "Error:04" gives 4, "OK:12" gives 12, and a
        // reply with no digits or too many digits gives -1.
        if (tryParseInt(totalMessage.replaceAll("[\\D]", "")))
            return Integer.parseInt(totalMessage.replaceAll("[\\D]", ""));
        else return -1;
    }

    public void sendMessageFromFragment(String message) {
        sendMessage(message);
    }

    private void sendMessageFromHandler(String message) {
        sendMessage(message);
    }

    public void sendMessageWithDelay(final String message) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendMessage(message);
            }
        }, 200);
    }

    public void sendMessage(String message) {
        mLastMsg = message;
        // mProgressDialog must already exist here, which connectDevice ensures. Sending before
        // connecting would throw a NullPointerException.
        if (!mProgressDialog.isShowing())
            mProgressDialog = ProgressDialog.show(this, "Loading data...", "Please, wait...", true, false);
        // cancel the timeout of the previous message
        if (mTimeOutHandler != null) mTimeOutHandler.removeCallbacksAndMessages(null);
        mTimeOutHandler = new Handler();
        mTimeOutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast("Bluetooth Timeout");
                mProgressDialog.dismiss();
            }
        }, 30 * 1000);
        Context context = getApplicationContext();
        // Check that we're actually connected before trying anything (state 3 = connected)
        if (mMBSService.getState() != 3) {
            Log.d("MBS", "BLUETOOTH IS NOT CONNECTED");
            Toast.makeText(context, "Bluetooth is not connected", Toast.LENGTH_SHORT).show();
            dismissDialog();
            createSelectDeviceFragment();
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the MBSBluetoothService to write
            byte[] send = message.getBytes();
            // The bytes use the platform default charset, while replies are decoded as ISO-8859-1.
            // replaceSpecialChars removes the umlauts beforehand, so the text sent is plain ASCII.
            mMBSService.write(send);

            // This only resizes the buffer and does not store the message.
            mOutStringBuffer.setLength(message.length());
        }
    }

    public void createSelectDeviceFragment() {
        // Create new instance of SelectDeviceFragment
        Fragment fragment1 = SelectDeviceFragment.instantiate(MainActivity.this, SelectDeviceFragment.class.getName());
        openFragment(fragment1, false, SelectDeviceFragment.TAG);
    }

    public void createHomeScreenFragment() {
        // Create new instance of HomeScreenFragment
        Fragment fragment1 = HomeScreenFragment.instantiate(MainActivity.this, HomeScreenFragment.class.getName());
        openFragment(fragment1, false, HomeScreenFragment.TAG);
    }

    @Override
    public void createSetDestinationFragment() {
        // Create new instance of setDestinationFragment
        Fragment fragment1 = SetDestinationFragment.instantiate(MainActivity.this, SetDestinationFragment.class.getName());
        openFragment(fragment1, true, SetDestinationFragment.TAG);
    }

    public void createSettingsFragment() {
        // Create new instance of SettingsFragment
        Fragment fragment1 = SettingsFragment.instantiate(MainActivity.this, SettingsFragment.class.getName());
        openFragment(fragment1, true, SettingsFragment.TAG);
    }

    @Override
    public void openDeviceListDialog() {
        // create new instance of dialog and show it
        DialogFragment dfr = DeviceListDialog.newInstance();
        openDialog(dfr);
    }

    @Override
    public void openEditDestinationDialog(int index) {
        // create new instance of dialog and show it
        DialogFragment dfr = EditDestinationDialog.newInstance(index);
        openDialog(dfr);
    }

    @Override
    public void openLoginDialog() {
        // create new instance of dialog and show it
        DialogFragment dfr = LoginDialog.newInstance();
        openDialog(dfr);
    }

    /**
     * @param fragment Fragment to open
     * @param add      boolean to decide, whether to add fragment to backStack
     */
    public void openFragment(Fragment fragment, boolean add, String tag) {
        // initialise and open FragmentManager and FragmentTransaction
        FragmentManager frm = getSupportFragmentManager();
        FragmentTransaction ft = frm.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        // replace current fragment (id = R.id.fragment_content) with new one and add tag.
        ft.replace(R.id.fragment_content, fragment, tag);
        // add transaction to back stack
        if (add) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    public void openDialog(DialogFragment dfr) {

        // Assigns new transaction to get Fragment manager
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // calls for previous dialog fragment
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");

        // if exists remove
        if (prev != null) {
            ft.remove(prev);
        }

        // add to backStack
        ft.addToBackStack(null);

        // show dialog
        dfr.show(ft, "dialog");
    }

    @Override
    public ArrayList<Destination> getDestinationList() {
        // get stored destinations
        return (mDestinationList != null) ? mDestinationList : new ArrayList<Destination>();
    }

    @Override
    public Destination getSelectedDestination() {
        return mCurrentDestination;
    }

    /**
     * Checks whether the action contains one of the letters A, D or S.
     *
     * @param letter Action String
     * @return boolean whether one of these three is in the action
     */
    private boolean checkIfValidAction(String letter) {
        // The check passes when any of A, D or S appears anywhere in the string. Because the
        // action is one character, in practice it must be exactly one of those letters.
        if (!letter.contains("A") && !letter.contains("D") && !letter.contains("S")) {
            return false;
        } else return true;
    }

    /**
     * Dismiss ProgressDialog by calling dismiss(). Also clears received data.
     */
    private void dismissDialog() {
        Log.d("", "Dismissing dialog");
        if (mTimeOutHandler != null) mTimeOutHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
        // Clearing the buffer here means the next reply is read from scratch.
        totalMessage = "";
    }

    /**
     * Calls function from HomeScreenFragment with available reference.
     */
    private void changeCurrentDestination() {
        HomeScreenFragment fragment1 = (HomeScreenFragment) getSupportFragmentManager().findFragmentByTag(HomeScreenFragment.TAG);
        if (fragment1 != null) fragment1.changeCurrentDestination(mCurrentDestination);
    }

    /**
     * Calls function from SetDestinationFragment with available reference.
     */
    @Override
    public void refreshDestinationList() {
        SetDestinationFragment fragment1 = (SetDestinationFragment) getSupportFragmentManager().findFragmentByTag(SetDestinationFragment.TAG);
        if (fragment1 != null) fragment1.refreshList();
    }

    @Override
    public void setSelectedDestination(Destination d) {
        mCurrentDestination = d;
    }

    @Override
    public void setNewDestination(Destination d) {
        // d.getSlot() must be a valid index into the loaded list, or set() throws.
        mDestinationList.set(d.getSlot(), d);
        mCurrentDestination = d;
    }

    /**
     * @param value String to be tested.
     * @return Return if String can be parsed to int or not.
     */
    private boolean tryParseInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    private boolean tryParseHex(String value) {
        try {
            Integer.parseInt(value, 16);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    @Override
    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces special characters with their substitute characters.
     *
     * @param msg String to be parsed.
     * @return String that is parsed.
     */
    private String replaceSpecialChars(String msg) {
        // The two arrays are matched by position, so they must keep the same length and order. For
        // example, 'Ä' becomes '[' and 'å' becomes '~'.
        for (int i = 0; i < specialChars.length; i++) {
            msg = msg.replace(specialChars[i], replaceChars[i]);
        }
        return msg;
    }
}
