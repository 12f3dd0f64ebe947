package activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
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
import dialog.EditDestinationColorSignDialog;
import dialog.EditDestinationDialog;
import dialog.EditDestinationNewSignDialog;
import dialog.LoginDialog;

import fi.weltato.mbs.R;

import fragment.HomeScreenFragment;
import fragment.HomeScreenNewSignFragment;
import fragment.SelectDeviceFragment;
import fragment.SetDestinationFragment;
import fragment.SettingsFragment;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FragmentActivity implements SelectDeviceFragment.SelectDeviceListener,
        DeviceListDialog.DeviceListDialogListener, HomeScreenFragment.HomeScreenListener,
        SetDestinationFragment.SetDestinationListener, EditDestinationDialog.EditDestinationDialogListener,
        SettingsFragment.SettingsListener, LoginDialog.LoginDialogListener, HomeScreenNewSignFragment.HomeScreenNewSignListener,
        EditDestinationNewSignDialog.EditDestinationDialogNewSignListener,
        EditDestinationColorSignDialog.EditDestinationColorSignDialogListener {

    /**
     * mProgressDialog is the plain spinner shown while a reply is awaited; mLoaderDialog is the
     * horizontal bar of the settings and slot-loading chain, whose progress counts loaded slots
     * out of mMaxSize.
     */
    private ProgressDialog mProgressDialog, mLoaderDialog;
    boolean again = false;

    /**
     * String buffer for outgoing messages
     */
    private StringBuffer mOutStringBuffer;
    /**
     * Currently conected device name
     */
    private String mConnectedDeviceName = null;
    /**
     * Loaded slots in slot order: entries are appended as index rises from 0, so a destination's
     * list position equals its slot number, which refreshSlot, setNewDestination and the last-used
     * lookup use as the position.
     */
    private ArrayList<Destination> mDestinationList;
    /**
     * Destination the app takes as shown on the sign; null until READING_CURRENT or a selection
     * sets it, and set back to null when the connection is closed.
     */
    private Destination mCurrentDestination = null;

    /**
     * Local Bluetooth adapter
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Member object for the sonnection services
     */
    private MBSBluetoothService mMBSService = null;

    /**
     * Receive buffer: Bluetooth reads may split a reply, so chunks are appended here until a '\r'
     * appears; most reply paths clear it, directly or through dismissDialog, before the next
     * command goes out.
     */
    private String totalMessage = "";

    /**
     * index is the next slot to request while loading, -1 once loading ends, and the slot
     * refreshSlot replaces; mIndex keeps the slot whose colour dialog waits for the READING_COLORS
     * reply.
     */
    int index = 0, mIndex = 0;
    /**
     * Set by each command method just before sending and read by the reply handler to choose the
     * case that parses the reply and sends the next step.
     */
    private int mCurrentCommand;
    /**
     * While true, the next OK reply is taken as the answer to the "C:U" unlock, after which
     * mLastCommand is sent and the flag cleared.
     */
    private boolean mUnlockPin = false;
    /**
     * Number of slots the loader reads; the default 25 is replaced on connect by the value stored
     * for the device, and it is also the fallback of getDevicePrefInt.
     */
    private int mMaxSize = 25;
    /**
     * PIN from the connect bundle, sent with every "C:U" unlock command.
     */
    private String mPin;
    /**
     * Second message of a colour change, sent as a slot write once the WRITING_COLORS reply
     * arrives.
     */
    private String mNextMsg;
    /**
     * Command held back behind a PIN unlock and sent when the unlock reply is OK.
     */
    private String mLastCommand;
    /**
     * Slot number of the last-used destination; it must be a valid position in mDestinationList
     * when setDestinationLastUsed reads it.
     */
    private int mLastUsed;
    /**
     * Previous loaded entry, compared with each new slot to drop repeated replies; it starts as
     * the all-empty placeholder built in onCreate.
     */
    private Destination mPrev;
    private String mLastMsg;
    /**
     * mHandler receives the service's events on the main thread; mTimeOutHandler runs
     * mTimeOutRunnable when a reply is overdue.
     */
    private Handler mHandler, mTimeOutHandler;
    private Handler handler = new Handler();
    /**
     * Reply timeout in milliseconds, restarted by every sendMessage.
     */
    private int mTimeOut = 25000;
    private Runnable mTimeOutRunnable;

    /**
     * Level parsed from the last successful unlock reply and returned by checkLogin.
     */
    private int mLoggedIn = 0;
    /**
     * Empty means not read yet; the GET_SETTINGS reply handler uses the first empty field to tell
     * which step of the settings sequence a reply answers.
     */
    private String mFirmWareVersion = "", mSerialNumber = "", mLightValue = "", mAltTextPeriod = "";
    /**
     * Returned by getPinConfirmation; disconnectUser resets it to false for the next connection.
     */
    private boolean askedPinSave = false;

    /**
     * Counts consecutive identical slot replies; up to four are discarded and re-requested, and
     * the fifth is kept.
     */
    private int duplicateTries = 0;
    /**
     * Kept so longToast can tell whether its previous toast is still on screen.
     */
    private Toast mToast;
    private int prog = 0;

    // 1 = Old Matrix Sign, 2 = New Magnetic Slat Sign, 3 = Color Magnetic Slat Sign
    private int signType = -1;

    /**
     * Set through changeToDestination(cmd, pop); when true the next CHANGING_DIRECTION reply pops
     * the back stack once and clears it.
     */
    public boolean mPop = false;

    /**
     * Builds the timeout action, the brightness and settings controls and the reply handler, then
     * opens device selection; the Bluetooth session itself is created later in onStart or after
     * the enable request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mTimeOutHandler = new Handler();
        // On timeout the session is closed and rebuilt, the wait dialog removed and the user sent
        // back to device selection.
        mTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, since mTimeOutHandler was created there.
                toast(getStr(R.string.bt_timeout));
                closeBluetoothConnection();
                dismissDialog();
                createSelectDeviceFragment();
            }
        };

        // Placeholder with empty fields, so the first loaded slot has something to be compared
        // with.
        mPrev = new Destination(0, "", "", "", "");

        CheckBox dayLight = (CheckBox) findViewById(R.id.checkBoxDayLight);
        dayLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Settings.System writes need the WRITE_SETTINGS permission; system brightness
                // runs from 0 to 255, so checking sets 100 and unchecking sets full 255.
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

        // getDefaultAdapter returns null on devices without Bluetooth, which is handled after the
        // handler is built.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The Handler that gets information back from the MBSBluetoothService
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what codes come from MBSBluetoothService: 1 connection state, 2 bytes read,
                // 3 bytes written, 4 device name, 5 toast text.
                switch (msg.what) {
                    case 1: // state change
                        switch (msg.arg1) {
                            case MBSBluetoothService.STATE_CONNECTED:
                                // On connect settings are loaded only when a four-char
                                // PIN was given with the device.
                                if (mPin != null && !mPin.isEmpty() && mPin.length() == 4) {
                                    // Slot count stored for this device name, or the current
                                    // mMaxSize when none is stored; the loader must be built
                                    // before getSettings because sendMessage shows it.
                                    mMaxSize = getDevicePrefInt(AppSettings.SAVED_SLOT_AMOUNT);
                                    createLoaderDialog();
                                    getSettings();
                                }
                                break;
                        }
                        break;
                    case 3: // write
                        byte[] writeBuf = (byte[]) msg.obj;
                        // Written bytes are only logged; the answer arrives later as a read.
                        String writeMessage = new String(writeBuf);
                        Log.d("MBS", "-----> Writing message: " + writeMessage);
                        break;

                    case 2: // read
                        byte[] readBuf = (byte[]) msg.obj;
                        // construct a string from the valid bytes in the buffer
                        String readMessage = new String(readBuf, 0, msg.arg1, Charset.forName("ISO-8859-1"));

                        Log.d("MBS", "-----> Reading message: " + readMessage);

                        totalMessage = totalMessage + readMessage;

                        // A reply is complete once it contains a carriage return; until then the
                        // handler only waits for more chunks.
                        if (totalMessage.contains("\r")) {

                            Log.d("MBS", "TOTAL MESSAGE: " + totalMessage);
                            // The reply has arrived, so the pending timeout is cancelled.
                            mTimeOutHandler.removeCallbacks(mTimeOutRunnable);

                            if (totalMessage.startsWith("Error")) {
                                // The error code is the reply's digits, e.g. "Error:4\r" gives 4,
                                // which shows the unlock failure and disconnects; code 1 passes
                                // silently and unknown codes also disconnect.
                                int parseCode = parseIntFromMessage();
                                switch (parseCode) {
                                    case 1:
                                        break;
                                    case 2:
                                        toast(getStr(R.string.inv_cmd));
                                        break;
                                    case 4:
                                        toast(getStr(R.string.pin_unlock_failed));
                                        disconnectUser();
                                        break;
                                    case 5:
                                        toast(getStr(R.string.pin_failure));
                                        disconnectUser();
                                        break;
                                    default:
                                        toast(getStr(R.string.error));
                                        disconnectUser();
                                        break;

                                }
                                // Every error closes the dialogs and clears the buffer.
                                dismissDialog();
                            } else if (totalMessage.startsWith("OK")) {

                                if (mUnlockPin) {
                                    // Digits of the unlock reply, e.g. "OK:2\r" gives 2, or -1
                                    // when there are none.
                                    int level = parseIntFromMessage();

                                    if (!(level == 2 && level == 3)) {
                                        // mCurrentCommand is left as it is, so the reply to the
                                        // queued mLastCommand is parsed by the case of the command
                                        // that asked for the unlock.
                                        mLoggedIn = level;
                                        totalMessage = "";
                                        sendMessageFromHandler(mLastCommand);
                                        mLastCommand = "";
                                        mUnlockPin = false;
                                    } else {
                                        sendMessageFromHandler(mLastMsg);
                                    }
                                } else {


                                    // Each case parses the reply to the command named by
                                    // mCurrentCommand and usually sends the next command of its
                                    // chain.
                                    switch (mCurrentCommand) {
                                        case AppSettings.CHANGING_DIRECTION:
                                            // mPop is cleared here, so one request pops at most
                                            // one back-stack entry.
                                            if (mPop) {
                                                getSupportFragmentManager().popBackStack();
                                                mPop = false;
                                            }
                                            // Once the sign confirms the change, the home screen
                                            // shows mCurrentDestination and the last-used slot is
                                            // written back with "C:L".
                                            changeCurrentDestination();
                                            saveLastUsed();
                                            break;
                                        case AppSettings.READING_CURRENT:

                                            // -1 when the reply has no digits, in which case the
                                            // current slot is asked for again.
                                            int slot = parseIntFromMessage();
                                            if (slot > -1) {
                                                // A slot beyond the loaded list is not shown; entry
                                                // 1 is selected instead and "C:201\r" sent, the
                                                // "C:2" change command with slot 01 in the two-digit
                                                // form changeNextDestination builds, so at least two
                                                // entries must be loaded.
                                                if (slot < mDestinationList.size()) {
                                                    mCurrentDestination = mDestinationList.get(slot);
                                                    changeCurrentDestination();
                                                    dismissDialog();
                                                } else {
                                                    totalMessage = "";
                                                    setSelectedDestination(getDestinationList().get(1));
                                                    // Handled as CHANGING_DIRECTION, so the home screen
                                                    // updates when the sign confirms.
                                                    changeToDestination("C:201\r");
                                                }
                                            } else {
                                                totalMessage = "";
                                                getCurrentDestination();
                                            }
                                            break;
                                        case AppSettings.ALT_TEXT:

                                            // An alt-text reply only closes the dialog.
                                            dismissDialog();
                                            break;
                                        case AppSettings.WRITING_DESTINATION:
                                            // A slot write is followed by the save command, whose
                                            // reply is handled by SAVE_DESTINATION.
                                            totalMessage = "";
                                            saveWrite();
                                            break;
                                        case AppSettings.GET_SLOT:

                                            // Layout after "OK:" is removed: two characters that
                                            // are dropped, two hex digits giving the payload size,
                                            // then the payload; e.g. size "50" means 80 and the
                                            // payload must then be 81 characters.
                                            totalMessage = totalMessage.replace("OK:", "");

                                            totalMessage = totalMessage.substring(2);

                                            // Too short to hold a size and payload, so the same
                                            // slot is requested again.
                                            if (totalMessage.length() < 10) {
                                                totalMessage = "";
                                                getSlotWithoutUnlock(index);
                                                break;
                                            }

                                            String tmpSize = totalMessage.substring(0, 2);
                                            int size = 0;
                                            // A size that isn't hex stays 0 and fails the check
                                            // below, which also re-requests the slot.
                                            if (tryParseHex(tmpSize)) {
                                                size = Integer.parseInt(tmpSize, 16);
                                            }

                                            totalMessage = totalMessage.substring(2);

                                            // The payload must be one character longer than the
                                            // announced size; the '\r' that ended the reply is
                                            // still in the string. Any mismatch re-requests the
                                            // same slot.
                                            if (size != 0 && totalMessage.length() == size + 1) {

                                                if (signType != 1) {

                                                    try {
                                                        Destination dest;
                                                        // New-sign layout: action at offset 0, name in
                                                        // offsets 1 to 62, description from offset 64 to the
                                                        // end; trim drops padding and the trailing '\r'. A
                                                        // payload under 64 characters throws and is caught
                                                        // below.
                                                        String action = totalMessage.substring(0, 1);
                                                        String tmpName = totalMessage.substring(1, 63);
                                                        String description = totalMessage.substring(64);

                                                        dest = new Destination(index, action, tmpName.trim(),
                                                                description.trim());

                                                        // Actions must contain A, D or S; any other reply is
                                                        // dropped and the slot asked for again.
                                                        if (checkIfValidAction(action)) {

                                                            // mPrev is refreshed only from index 1 on; at index
                                                            // 0 it keeps its earlier value, which on the first
                                                            // load is the empty placeholder.
                                                            if (index > 0) mPrev = mDestinationList.get(index - 1);

                                                            // A slot equal to the previous one in action, target
                                                            // and alt text A is dropped and the same index
                                                            // requested again, at most four times in a row; with
                                                            // duplicateTries at 4 the fifth identical reply is
                                                            // added and the counter reset.
                                                            if (!(duplicateTries > 3) &&
                                                                    dest.getAction().equals(mPrev.getAction()) &&
                                                                    dest.getTarget().equals(mPrev.getTarget()) &&
                                                                    dest.getAltTextA().equals(mPrev.getAltTextA())
                                                                    ) {
                                                                duplicateTries++;
                                                            } else {
                                                                mDestinationList.add(dest);
                                                                index++;
                                                                duplicateTries = 0;
                                                            }
                                                            totalMessage = "";
                                                            // Loading continues until the list holds mMaxSize
                                                            // entries; e.g. with 25, adding slot 24 ends it: the
                                                            // loader closes, the last-used slot is read and
                                                            // index becomes -1. "update" moves the bar to index.
                                                            if (mDestinationList.size() != mMaxSize && index > 0) {
                                                                Message msgN = new Message();
                                                                msgN.obj = "update";
                                                                mProgressBarHandler.sendMessage(msgN);

                                                                getSlotWithoutUnlock(index);
                                                            } else {
                                                                Message msgN = new Message();
                                                                msgN.obj = "dismiss";
                                                                mProgressBarHandler.sendMessage(msgN);
                                                                totalMessage = "";
                                                                getLastUsed();
                                                                index = -1;
                                                            }

                                                        } else {
                                                            Log.d("MBS", "NOT VALID");
                                                            totalMessage = "";
                                                            getSlotWithoutUnlock(index);
                                                        }
                                                    } catch (StringIndexOutOfBoundsException e) {
                                                        // A payload too short for the offsets ends here and
                                                        // the same slot is requested again.
                                                        totalMessage = "";
                                                        getSlotWithoutUnlock(index);
                                                    }

                                                } else {

                                                    Log.d("MBS", "OLD SIGN");
                                                    try {

                                                        Destination dest;
                                                        // Old-sign fields start at offsets 1, 17 and 33; a
                                                        // '<' as a field's first char sets its flag (altA,
                                                        // altB, altC in that order) and is left out, so the
                                                        // name covers 1 or 2 to 15, alt text A 17 or 18 to
                                                        // 31, alt text B 33 or 34 to the end.
                                                        boolean altA = totalMessage.substring(1, 2).equals("<");
                                                        boolean altB = totalMessage.substring(17, 18).equals("<");
                                                        boolean altC = totalMessage.substring(33, 34).equals("<");

                                                        String action = totalMessage.substring(0, 1);
                                                        String tmpName = totalMessage.substring((altA) ? 2 : 1, 16);
                                                        String alta = totalMessage.substring((altB) ? 18 : 17, 32);
                                                        String altb = totalMessage.substring((altC) ? 34 : 33);

                                                        // An invalid action, or a '<' left inside any field,
                                                        // rejects the reply and re-requests the slot.
                                                        if (!checkIfValidAction(action) || tmpName.contains("<") || alta.contains("<") || altb.contains("<")) {
                                                            totalMessage = "";
                                                            getSlotWithoutUnlock(index);
                                                            break;
                                                        }

                                                        dest = new Destination(index, tmpName.trim(),
                                                                action, alta.trim(), altb.trim(), altA, altB, altC);

                                                        if (index > 0) mPrev = mDestinationList.get(index - 1);

                                                        // Same duplicate rule as for new signs, with alt
                                                        // text B also compared.
                                                        if (!(duplicateTries > 3) &&
                                                                dest.getAction().equals(mPrev.getAction()) &&
                                                                dest.getTarget().equals(mPrev.getTarget()) &&
                                                                dest.getAltTextA().equals(mPrev.getAltTextA()) &&
                                                                dest.getAltTextB().equals(mPrev.getAltTextB())) {
                                                            duplicateTries++;
                                                        } else {
                                                            mDestinationList.add(dest);
                                                            index++;
                                                            duplicateTries = 0;
                                                        }

                                                        totalMessage = "";
                                                        // Same end-of-loading rule as for new signs.
                                                        if (mDestinationList.size() != mMaxSize && index > 0) {
                                                            Message msgN = new Message();
                                                            msgN.obj = "update";
                                                            mProgressBarHandler.sendMessage(msgN);

                                                            getSlotWithoutUnlock(index);
                                                        } else {
                                                            Message msgN = new Message();
                                                            msgN.obj = "dismiss";
                                                            mProgressBarHandler.sendMessage(msgN);
                                                            totalMessage = "";
                                                            getLastUsed();
                                                            index = -1;
                                                        }

                                                    } catch (StringIndexOutOfBoundsException e) {
                                                        totalMessage = "";
                                                        getSlotWithoutUnlock(index);
                                                    }
                                                }
                                            } else {
                                                totalMessage = "";
                                                getSlotWithoutUnlock(index);
                                            }

                                            break;
                                        case AppSettings.CHANGING_OPTION:
                                            // Option changes are saved the same way as slot
                                            // writes.
                                            totalMessage = "";
                                            saveWrite();
                                            break;
                                        case AppSettings.WRITING_COLORS:
                                            // First part of a colour change confirmed; mNextMsg
                                            // now goes out as a slot write, and the save follows
                                            // its reply.
                                            writeToSlot(mNextMsg);
                                            break;
                                        case AppSettings.READING_COLORS:
                                            // The colour reply must be exactly 8 characters; the
                                            // three from offset 5 are the colours handed to the
                                            // dialog for slot mIndex.
                                            if (totalMessage.length() != 8) {
                                                totalMessage = "";
                                                sendMessageFromHandler(mLastMsg);
                                                break;
                                            }

                                            String colors = totalMessage.substring(5);
                                            dismissDialog();
                                            openColorDialog(colors);

                                            break;
                                        // These replies only need the wait dialog closed.
                                        case AppSettings.RESET_DEFAULTS:
                                        case AppSettings.SAVE_LASTUSED:
                                            dismissDialog();
                                            break;
                                        case AppSettings.REFRESH_SLOT:


                                            // Same layout and length checks as GET_SLOT, but a bad
                                            // reply resends mLastMsg rather than a new slot
                                            // request, and a good one replaces the entry at index
                                            // in place.
                                            totalMessage = totalMessage.replace("OK:", "");
                                            totalMessage = totalMessage.substring(2);

                                            if (totalMessage.length() < 10) {
                                                totalMessage = "";
                                                sendMessageFromHandler(mLastMsg);
                                                break;
                                            }

                                            String tmpSize2 = totalMessage.substring(0, 2);
                                            int size2 = 0;
                                            if (tryParseHex(tmpSize2)) {
                                                size2 = Integer.parseInt(tmpSize2, 16);
                                            }

                                            totalMessage = totalMessage.substring(2);

                                            if (size2 != 0 && totalMessage.length() == size2 + 1) {

                                                try {
                                                    if (signType != 1) {
                                                        Destination dest;
                                                        String action = totalMessage.substring(0, 1);
                                                        String tmpName = totalMessage.substring(1, 63);
                                                        String description = totalMessage.substring(64);

                                                        dest = new Destination(index, action, tmpName.trim(),
                                                                description.trim());

                                                        if (checkIfValidAction(action)) {
                                                            // set needs index inside the list; refreshSlot has
                                                            // set it to the slot asked for.
                                                            mDestinationList.set(index, dest);
                                                            refreshDestinationList();
                                                            dismissDialog();
                                                        } else {
                                                            totalMessage = "";
                                                            sendMessageFromHandler(mLastMsg);
                                                        }
                                                    } else {

                                                        Destination dest;
                                                        boolean altA = totalMessage.substring(1, 2).equals("<");
                                                        boolean altB = totalMessage.substring(17, 18).equals("<");
                                                        boolean altC = totalMessage.substring(33, 34).equals("<");

                                                        String action = totalMessage.substring(0, 1);
                                                        String tmpName = totalMessage.substring((altA) ? 2 : 1, 16);
                                                        String alta = totalMessage.substring((altB) ? 18 : 17, 32);
                                                        String altb = totalMessage.substring((altC) ? 34 : 33);

                                                        if (checkIfValidAction(action) && !tmpName.contains("<") && !alta.contains("<") && !altb.contains("<")) {
                                                            dest = new Destination(index, tmpName.trim(),
                                                                    action, alta.trim(), altb.trim(), altA, altB, altC);

                                                            mDestinationList.set(index, dest);
                                                            refreshDestinationList();
                                                            dismissDialog();
                                                        } else {
                                                            totalMessage = "";
                                                            sendMessageFromHandler(mLastMsg);
                                                        }
                                                    }
                                                } catch (StringIndexOutOfBoundsException e) {
                                                    totalMessage = "";
                                                    sendMessageFromHandler(mLastMsg);
                                                }

                                                dismissDialog();
                                            } else {
                                                totalMessage = "";
                                                sendMessageFromHandler(mLastMsg);
                                            }

                                            break;
                                        case AppSettings.GET_LASTUSED:
                                            // The reply's digits become mLastUsed, e.g. "OK:07\r"
                                            // gives 7.
                                            mLastUsed = parseIntFromMessage();
                                            dismissDialog();
                                            SelectDeviceFragment devFrag = (SelectDeviceFragment)
                                                    getSupportFragmentManager().findFragmentByTag(SelectDeviceFragment.TAG);

                                            // The home screen opens only if device selection is
                                            // still the visible screen, as it is when this read
                                            // ends the loading chain.
                                            if (devFrag != null && devFrag.isVisible()) {
                                                createHomeScreenFragment();
                                            }

                                            break;
                                        case AppSettings.SAVE_DESTINATION:
                                            dismissDialog();
                                            break;
                                        case AppSettings.SET_LASTUSED:
                                            // The sign now stores the old slot as last used and is
                                            // told to show the new current one, e.g. slot 3 gives
                                            // "C:203\r"; with pop set, the CHANGING_DIRECTION
                                            // reply pops the back stack once and writes mLastUsed
                                            // again.
                                            String message = "C:2";
                                            message += mCurrentDestination.getSlot() < 10 ? "0" + mCurrentDestination.getSlot() + "\r" : mCurrentDestination.getSlot() + "\r";
                                            changeToDestination(message, true);
                                            break;
                                        case AppSettings.LOGIN_PIN:
                                            // Digits 1, 2 and 3 are the accepted login levels; any
                                            // other reply resends the last message.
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
                                        case AppSettings.GET_SETTINGS:

                                            try {

                                                // Settings replies come in a fixed order: serial
                                                // (12-char reply, chars 3 to 10), then after "C:S"
                                                // the light value (chars 5 to 9), after "C:1" the
                                                // firmware (8-char reply, chars 3 to 6), after "C:5"
                                                // the alt-text period (chars 3 to 5), then slot
                                                // loading.
                                                if (mSerialNumber.isEmpty()) {

                                                    if (totalMessage.length() == 12) {
                                                        mSerialNumber = totalMessage.substring(3, 11);

                                                        totalMessage = "";
                                                        sendMessageFromHandler("C:S\r");
                                                    } else {
                                                        totalMessage = "";
                                                        sendMessageFromHandler(mLastMsg);
                                                    }

                                                } else if (mLightValue.isEmpty()) {

                                                    mLightValue = totalMessage.substring(5, 10);
                                                    sendMessageFromHandler("C:1\r");

                                                    totalMessage = "";

                                                } else if (mFirmWareVersion.isEmpty()) {

                                                    if (totalMessage.length() == 8) {
                                                        mFirmWareVersion = totalMessage.substring(3, 7);

                                                        String tmpFirm = mFirmWareVersion.substring(0, 2);

                                                        Log.d("MBS", "TYYPPI: " + tmpFirm);

                                                        // The first two firmware digits set the sign type:
                                                        // "01" gives 1, "02" gives 2 and any other value 3;
                                                        // the type later picks the home screen, the edit
                                                        // dialog and the slot layout.
                                                        if (tmpFirm.equals("01")) {
                                                            signType = 1;
                                                        } else if (tmpFirm.equals("02")) {
                                                            signType = 2;
                                                        } else signType = 3;

                                                        totalMessage = "";
                                                        sendMessageFromHandler("C:5\r");
                                                    } else {
                                                        totalMessage = "";
                                                        sendMessageFromHandler(mLastMsg);
                                                    }


                                                } else if (mAltTextPeriod.isEmpty()) {

                                                    // Last settings step; slot reading then starts from
                                                    // the current index without a new unlock.
                                                    mAltTextPeriod = totalMessage.substring(3, 6);

                                                    totalMessage = "";

                                                    getSlotWithoutUnlock(index);
                                                } else {
                                                    totalMessage = "";
                                                    sendMessageFromHandler(mLastMsg);
                                                }
                                            } catch (StringIndexOutOfBoundsException e) {

                                                // A reply too short for the substrings is asked for
                                                // again.
                                                totalMessage = "";
                                                sendMessageFromHandler(mLastMsg);
                                            }

                                            break;

                                    }
                                }
                            } else {
                                // A complete reply starting with neither "Error" nor "OK" is
                                // discarded and the last message resent.
                                totalMessage = "";
                                sendMessageFromHandler(mLastMsg);
                            }
                        }
                        break;

                    case 4: // device name
                        // save the connected device's name
                        // Message type 4 carries the connected device name, which also keys the
                        // per-device preferences.
                        mConnectedDeviceName = msg.getData().getString("device_name");
                        toast(getStr(R.string.connected_to) +
                                " " + mConnectedDeviceName);
                        break;

                    case 5: // toast
                        Log.d("", "Dismissing dialog");
                        // Only the plain wait dialog is closed here; the loader is left as it is.
                        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                        toast(msg.getData().getString("toast"));
                        break;
                }
            }
        };

        // Without a Bluetooth adapter the activity closes, since every feature talks to the sign
        // over Bluetooth.
        // finish() does not stop the rest of onCreate, so the code below still runs with a null
        // adapter.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, getStr(R.string.bt_not_avail), Toast.LENGTH_LONG).show();
            finish();
        }

        if (mMBSService != null && mMBSService.getState() == MBSBluetoothService.STATE_CONNECTED) {
            createHomeScreenFragment();
            return;
        }

        // Created for the first session; closeBluetoothConnection replaces it on every disconnect.
        mDestinationList = new ArrayList<Destination>();
        createSelectDeviceFragment();
    }

    /**
     * Builds the loader without showing it; sendMessage shows it when the GET_SETTINGS unlock goes
     * out. Its maximum is mMaxSize, so it must be built after the device's slot count is loaded.
     */
    private void createLoaderDialog() {
        mLoaderDialog = new ProgressDialog(MainActivity.this);

        mLoaderDialog.setTitle(getStr(R.string.loading_Data));
        mLoaderDialog.setMessage(getStr(R.string.please_wait));
        mLoaderDialog.setMax(mMaxSize);
        mLoaderDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mLoaderDialog.setProgress(1);
        mLoaderDialog.setIndeterminate(false);
        mLoaderDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Otherwise the posted timeout would still run after the activity is gone.
        mTimeOutHandler.removeCallbacks(mTimeOutRunnable);
        if (mMBSService != null) mMBSService.stop();
    }

    @Override
    public void onBackPressed() {
        // The home screen is either fragment, depending on the sign type.
        Fragment homeFrag = getSupportFragmentManager().findFragmentByTag(HomeScreenFragment.TAG);
        if (homeFrag == null) homeFrag = getSupportFragmentManager().findFragmentByTag(HomeScreenNewSignFragment.TAG);

        if (homeFrag != null && homeFrag.isVisible()) {
            // Back on the home screen ends the session and returns to device selection instead of
            // leaving the activity.
            disconnectUser();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("MBS", "START");

        // If BT is not on, request that it be enabled.
        // setupComms() will then be called during onResult
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, AppSettings.REQUEST_ENABLE_BT);
            // Otherwise, setup the session
        } else if (mMBSService == null) {
            // The service is created once; a later onStart keeps the existing one.
            setupComms();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Extras are forwarded as a Bundle, or null when the result carries no data.
        onResult(requestCode, resultCode, data != null ? data.getExtras() : null);
    }

    /**
     * Also a listener callback, so a chosen device can arrive here directly as well as through
     * onActivityResult; the bundle carries the address, name and pin that connectDevice reads.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        Context act = getApplicationContext();
        switch (requestCode) {
            case AppSettings.REQUEST_CONNECT_DEVICE_SECURE:
                // A device to connect securely was selected
                if (resultCode == RESULT_OK) {
                    connectDevice(data, true);
                }
                break;
            case AppSettings.REQUEST_CONNECT_DEVICE_INSECURE:
                // A device to connect insecurely was selected
                if (resultCode == RESULT_OK) {
                    connectDevice(data, false);
                }
                break;
            case AppSettings.REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == RESULT_OK) {
                    // Bluetooth is now enabled, so set up the session
                    Log.d("MBS", "ENABLED");
                    setupComms();
                } else {
                    // user did not enable Bluetooth or an error occurred
                    Log.d("MBS", "BT not enabled");
                    Toast.makeText(act, getStr(R.string.bt_not_enab), Toast.LENGTH_SHORT).show();
                    // Without Bluetooth enabled the activity closes.
                    finish();
                    break;
                }
        }
    }

    /**
     * Establish connection with other device
     * data must hold the device address, name and "pin"; the PIN is later sent with unlock
     * commands.
     *
     * @param data   A {@link Bundle} with {@link AppSettings#EXTRA_DEVICE_ADDRESS} extra.
     * @param secure Socket Security type - Secure (true) , Insecure (false)
     */
    private void connectDevice(Bundle data, boolean secure) {
        // Get the device MAC address
        String address = data.getString(AppSettings.EXTRA_DEVICE_ADDRESS);
        // The name chosen here keys the per-device preferences and is replaced by the name the
        // service reports once connected.
        mConnectedDeviceName = data.getString(AppSettings.EXTRA_DEVICE_NAME);
        mPin = data.getString("pin");
        // Get the BluetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // This spinner is the mProgressDialog that sendMessage and dismissDialog later use.
        if (device != null && mMBSService != null) {
            mMBSService.connect(device, secure);
            mProgressDialog = ProgressDialog.show(this, getStr(R.string.connecting),
                    getStr(R.string.please_wait), true, false);
        } else {
            Toast.makeText(this, getStr(R.string.bt_dev_not_found), Toast.LENGTH_SHORT).show();
        }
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
        // The service reports through mHandler, so its messages are handled on the main thread.
        mMBSService = new MBSBluetoothService(this, mHandler);

        // Initialize the buffer for outgoing messages
        mOutStringBuffer = new StringBuffer("");
    }

    /**
     * Unlocks first: the "C:Z" request waits in mLastCommand until the unlock reply, and its reply
     * is parsed as GET_SLOT. Slots are padded to two digits, e.g. 7 gives "C:Z07\r" and 12 gives
     * "C:Z12\r".
     */
    private void getSlot(int index) {
        mUnlockPin = true;
        mCurrentCommand = AppSettings.GET_SLOT;
        mLastCommand = "C:Z" + (index < 10 ? "0" + index : index) + "\r";
        sendMessage("C:U" + mPin + "\r");
    }

    /**
     * Same slot request without an unlock, used by the loading loop and its retries after the
     * settings sequence has unlocked.
     */
    private void getSlotWithoutUnlock(int index) {
        mCurrentCommand = AppSettings.GET_SLOT;
        sendMessage("C:Z" + (index < 10 ? "0" + index : index) + "\r");
    }

    /**
     * mCurrentCommand is not changed here, so it must already name the command whose reply follows
     * the unlock.
     */
    public void unlockPIN(String msg) {
        mUnlockPin = true;
        mLastCommand = msg;
        sendMessage("C:U" + mPin + "\r");
    }

    @Override
    public void loginWithPin(int pin) {
        // %04d pads to four digits, e.g. 42 gives "C:U0042\r"; mUnlockPin stays as it is, so the
        // reply reaches the LOGIN_PIN case.
        mCurrentCommand = AppSettings.LOGIN_PIN;
        sendMessage("C:U" + String.format("%04d", pin) + "\r");
    }

    @Override
    public void getCurrentDestination() {
        // The reply's digits name the slot the sign is showing.
        mCurrentCommand = AppSettings.READING_CURRENT;
        sendMessage("C:2\r");
    }

    @Override
    public void writeToSlot(String msg) {
        // The write reply leads to saveWrite, whose reply then closes the dialog.
        mUnlockPin = false;
        mCurrentCommand = AppSettings.WRITING_DESTINATION;
        mLastCommand = msg;
        sendMessage(msg);
    }

    @Override
    public void changeSlotColors(String msg, String colors) {

        // Chain of three replies: WRITING_COLORS sends colors as a slot write, WRITING_DESTINATION
        // sends the save, and SAVE_DESTINATION closes the dialog.
        mUnlockPin = false;

        mCurrentCommand = AppSettings.WRITING_COLORS;
        mLastCommand = msg;

        mNextMsg = colors;

        sendMessage(msg);
    }

    public void saveWrite() {
        mCurrentCommand = AppSettings.SAVE_DESTINATION;
        sendMessage("C:6S\r");
    }

    /**
     * Writes mLastUsed to the sign as "C:L" plus a two-digit slot, e.g. 4 gives "C:L04\r".
     */
    private void saveLastUsed() {
        mCurrentCommand = AppSettings.SAVE_LASTUSED;
        String cmd = "C:L";

        if (mLastUsed < 10) {
            cmd += "0" + mLastUsed + "\r";
        } else {
            cmd += mLastUsed + "\r";
        }
        sendMessage(cmd);
    }

    @Override
    public void resetDefault(int n) {
        // n is appended without padding, e.g. 1 gives "C:R1\r".
        mCurrentCommand = AppSettings.RESET_DEFAULTS;
        String newMsg = "C:R";

        newMsg += n + "\r";
        sendMessage(newMsg);
    }

    @Override
    public void refreshSlot(int n) {
        // Sets the shared index so the REFRESH_SLOT reply knows which entry to replace; e.g. n = 3
        // sends "C:Z03\r".
        mCurrentCommand = AppSettings.REFRESH_SLOT;
        index = n;

        String newMsg = "C:Z";

        if (n < 10) {
            newMsg += "0" + n;
        } else {
            newMsg += n;
        }

        sendMessage(newMsg + "\r");
    }

    /**
     * Swaps current and last-used: the old last-used slot becomes current and the sign stores the
     * old current slot as last used; the SET_LASTUSED reply then shows the new current slot.
     */
    @Override
    public void setDestinationLastUsed() {
        mCurrentCommand = AppSettings.SET_LASTUSED;
        int slot = mCurrentDestination.getSlot();
        // mLastUsed must be a valid list position here.
        mCurrentDestination = mDestinationList.get(mLastUsed);
        mLastUsed = slot;
        String currentslot = (slot < 10) ? "0" + slot + "\r" : slot + "\r";
        sendMessage("C:L" + currentslot);
    }

    /**
     * "C:L\r" carries no slot; the reply's digits give the last-used slot.
     */
    public void getLastUsed() {
        mCurrentCommand = AppSettings.GET_LASTUSED;
        sendMessage("C:L\r");
    }

    @Override
    public void changeNextDestination(boolean direction) {
        // Steps one slot forward or back with wrap-around: with 25 entries, forward from 24 goes
        // to 0 and back from 0 goes to 24.
        int currentIndex = mCurrentDestination.getSlot();
        if (direction) {
            currentIndex++;
            if (currentIndex >= mDestinationList.size()) currentIndex = 0;
        } else if (!direction) {
            currentIndex--;
            if (currentIndex < 0) currentIndex = mDestinationList.size() - 1;
        }

        mCurrentCommand = AppSettings.CHANGING_DIRECTION;

        // Called while mCurrentDestination still holds the old slot, so mLastUsed becomes the slot
        // being left.
        setSelectedDestination(mCurrentDestination);
        mCurrentDestination = mDestinationList.get(currentIndex);
        // This local String hides the int field of the same name; it is the padded slot, e.g. 5
        // gives "C:205\r".
        String index = (currentIndex < 10) ? "0" + currentIndex + "\r" : currentIndex + "\r";
        sendMessage("C:2" + index);
    }

    /**
     * Sends a prepared change command and leaves mPop as it is.
     */
    public void changeToDestination(String msg) {
        mCurrentCommand = AppSettings.CHANGING_DIRECTION;
        sendMessage(msg);
    }

    @Override
    public void changeToDestination(String cmd, boolean pop) {
        mPop = pop;

        mCurrentCommand = AppSettings.CHANGING_DIRECTION;
        sendMessage(cmd);
    }

    /**
     * Clearing the four fields restarts the step sequence of the GET_SETTINGS reply; the PIN
     * unlock goes first and "C:7\r" follows it.
     */
    private void getSettings() {
        mSerialNumber = "";
        mFirmWareVersion = "";
        mLightValue = "";
        mAltTextPeriod = "";

        mUnlockPin = true;
        mCurrentCommand = AppSettings.GET_SETTINGS;
        // Sent only once the unlock reply is OK; the settings handler follows with "C:S", "C:1"
        // and "C:5".
        mLastCommand = "C:7\r";

        sendMessage("C:U" + mPin + "\r");
    }

    @Override
    public void changeAltTextPeriod(int n) {

        // Uses CHANGING_DIRECTION, so the reply also refreshes the home screen and writes back the
        // last-used slot. The period is stored as "0", n and "A", e.g. n = 5 stores "05A" and
        // sends "C:505A\r".
        mCurrentCommand = AppSettings.CHANGING_DIRECTION;
        String cmd = "C:5";

        mAltTextPeriod = "0" + n + "A";

        sendMessage(cmd + "0" + n + "A\r");
    }

    //return number from message if present
    private int parseIntFromMessage() {
        // Keeps only the digits of the whole reply, e.g. "OK:12\r" gives 12; digits from separate
        // parts are joined, and no digits or more than fit an int give -1.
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

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread; the message goes out after 200 ms.
     */
    public void sendMessageWithDelay(final String message) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendMessage(message);
            }
        }, 200);
    }

    /**
     * Records the message in mLastMsg so bad replies can resend it, keeps a wait dialog visible,
     * restarts the timeout, then writes the bytes; an empty message still shows the dialog and
     * starts the timeout without writing anything.
     */
    public void sendMessage(String message) {
        mLastMsg = message;
        // mProgressDialog must already exist here, which connectDevice ensures. Sending before
        // connecting would throw a NullPointerException.
        // During the settings sequence the horizontal loader replaces the plain wait dialog and
        // starts again from 0.
        if (mUnlockPin && mCurrentCommand == AppSettings.GET_SETTINGS && !mLoaderDialog.isShowing()) {
            dismissDialog();
            mLoaderDialog.setProgress(0);
            mLoaderDialog.show();
        } else if (!mProgressDialog.isShowing() && !mLoaderDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(this, getStr(R.string.connecting),
                    getStr(R.string.please_wait), true, false);
        }

        // cancel the timeout of the previous message
        mTimeOutHandler.removeCallbacks(mTimeOutRunnable);
        // Each send restarts the 25-second window; a complete reply or dismissDialog cancels it.
        mTimeOutHandler.postDelayed(mTimeOutRunnable, mTimeOut);
        Context act = getApplicationContext();
        // Check that we're actually connected before trying anything
        if (mMBSService.getState() != MBSBluetoothService.STATE_CONNECTED) {
            Log.d("MBS", "BLUETOOTH IS NOT CONNECTED");
            Toast.makeText(act, getStr(R.string.bt_not_conn), Toast.LENGTH_SHORT).show();
            dismissDialog();
            createSelectDeviceFragment();
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the MBSBluetoothService to write
            byte[] send = message.getBytes(Charset.forName("ISO-8859-1"));
            // Encoded as ISO-8859-1 like the reader, so each char is one byte on the wire; chars
            // outside that set become '?'.
            mMBSService.write(send);

            mOutStringBuffer.setLength(message.length());
        }
    }

    /**
     * The service is rebuilt right after stopping because sendMessage calls getState on it without
     * a null check; the list, index, last-used slot and current destination are reset for the next
     * device. Nothing happens while no service exists.
     */
    private void closeBluetoothConnection() {
        if (mMBSService != null) {

            mMBSService.stop();

            mMBSService = null;
            mDestinationList = new ArrayList<>();
            index = 0;
            mLastUsed = 0;
            mCurrentDestination = null;
            setupComms();

        }
    }

    @Override
    public void disconnectUser() {
        // Cleared so getPinConfirmation reports false for the next connection.
        askedPinSave = false;

        closeBluetoothConnection();

        createSelectDeviceFragment();
    }

    @Override
    public boolean getPinConfirmation() {
        return askedPinSave;
    }

    @Override
    public void setPinConfirmation(boolean confirmation) {
        askedPinSave = confirmation;
    }

    public void createSelectDeviceFragment() {
        // Create new instance of SelectDeviceFragment
        Fragment fragment = SelectDeviceFragment.instantiate(MainActivity.this, SelectDeviceFragment.class.getName());
        // Not added to the back stack, so it replaces whatever screen was showing.
        openFragment(fragment, false, SelectDeviceFragment.TAG);
    }

    public void createHomeScreenFragment() {
        if (signType != 1) {
            // Fragment.instantiate is static, so the class name alone decides the fragment: every
            // sign type other than 1 gets the new-sign home screen.
            openFragment(HomeScreenFragment.instantiate(this, HomeScreenNewSignFragment.class.getName()), false,
                    HomeScreenNewSignFragment.TAG);
        } else {
            // Create new instance of HomeScreenFragment
            Fragment fragment = HomeScreenFragment.instantiate(MainActivity.this, HomeScreenFragment.class.getName());
            openFragment(fragment, false, HomeScreenFragment.TAG);
        }
    }

    @Override
    public void createSetDestinationFragment() {
        // Create new instance of setDestinationFragment
        Fragment fragment = SetDestinationFragment.instantiate(MainActivity.this, SetDestinationFragment.class.getName());
        // Added to the back stack, so Back returns to the previous screen.
        openFragment(fragment, true, SetDestinationFragment.TAG);
    }

    public void createSettingsFragment() {
        // Create new instance of SettingsFragment
        Fragment fragment = SettingsFragment.instantiate(MainActivity.this, SettingsFragment.class.getName());
        openFragment(fragment, true, SettingsFragment.TAG);
    }

    @Override
    public void openDeviceListDialog() {
        // create new instance of dialog and show it
        DialogFragment dfr = DeviceListDialog.newInstance();
        openDialog(dfr);
    }

    @Override
    public void openEditDestinationDialog(int positionInList) {

        // Colour signs first read the slot's colours from the sign; the dialog opens from the
        // READING_COLORS reply when they arrive.
        if (signType == 3) {

            mIndex = positionInList;
            mCurrentCommand = AppSettings.READING_COLORS;
            // The slot is padded to two digits, e.g. 3 gives "C:F03\r"; mLastMsg is set here and
            // again in sendMessage.
            String cmd = "" + positionInList;
            if (positionInList < 10) cmd = "0" + positionInList;

            mLastMsg = "C:F" + cmd + "\r";

            sendMessage("C:F" + cmd + "\r");

        } else if (signType == 1) {
            // Types 1 and 2 open their edit dialogs at once with the loaded data.
            openDialog(EditDestinationDialog.newInstance(positionInList));
        } else {
            openDialog(EditDestinationNewSignDialog.newInstance(positionInList));
        }
    }

    /**
     * mIndex was set when the colour read was sent.
     */
    private void openColorDialog(String colors) {

        openDialog(EditDestinationColorSignDialog.newInstance(mIndex, colors));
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
            // Only transactions added here can be popped by Back or by the mPop handling.
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    /**
     * Removes any earlier fragment tagged "dialog" in the same transaction, so at most one such
     * dialog shows; the back-stack entry lets Back remove it.
     */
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

    /**
     * With no list a fresh empty one is returned, so changes a caller makes to it don't reach the
     * activity's state.
     */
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
        // Looks for the letters anywhere in the string; for the one-character actions parsed here
        // it amounts to equality with A, D or S.
        if (!letter.contains("A") && !letter.contains("D") && !letter.contains("S")) {
            return false;
        } else return true;
    }

    /**
     * Dismiss ProgressDialog by calling dismiss(). Also clears received data.
     */
    private void dismissDialog() {
        Log.d("", "Dismissing dialog");
        // removeCallbacksAndMessages(null) removes everything posted to the timeout handler, the
        // timeout included.
        if (mTimeOutHandler != null) mTimeOutHandler.removeCallbacksAndMessages(null);
        // Both dialogs must have been created before this runs.
        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
        if (mLoaderDialog.isShowing()) {
            mLoaderDialog.dismiss();
        }
        // The next reply starts from an empty buffer.
        totalMessage = "";
    }

    /**
     * Calls function from HomeScreenFragment with available reference.
     */
    private void changeCurrentDestination() {

        // Only the home fragment for the current sign type is updated; when it is absent nothing
        // changes.
        if (signType != 1) {
            HomeScreenNewSignFragment fragM = (HomeScreenNewSignFragment)
                    getSupportFragmentManager().findFragmentByTag(HomeScreenNewSignFragment.TAG);

            if (fragM != null) {
                fragM.changeCurrentDestination(mCurrentDestination);
            }
        } else {
            HomeScreenFragment fragment = (HomeScreenFragment) getSupportFragmentManager().findFragmentByTag(HomeScreenFragment.TAG);
            if (fragment != null) fragment.changeCurrentDestination(mCurrentDestination);
        }
    }

    /**
     * Calls function from SetDestinationFragment with available reference.
     */
    @Override
    public void refreshDestinationList() {
        SetDestinationFragment fragment = (SetDestinationFragment) getSupportFragmentManager().findFragmentByTag(SetDestinationFragment.TAG);
        if (fragment != null) fragment.refreshList();
    }

    @Override
    public void setSelectedDestination(Destination destination) {
        // E.g. with slot 4 current and slot 9 chosen, mLastUsed becomes 4; with no current
        // destination the chosen slot itself becomes last used.
        if (mCurrentDestination != null) {
            mLastUsed = mCurrentDestination.getSlot();
        } else {
            mLastUsed = destination.getSlot();
        }
        mCurrentDestination = destination;
    }

    @Override
    public void setNewDestination(Destination d) {
        // The slot number is the list position, so d.getSlot() must lie inside the list.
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

    /**
     * E.g. "1F" parses to 31, while "G1" fails.
     */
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

    @Override
    public void longToast() {
        // getView() is null for text toasts from API 30 on, so their showing state is unknown.
        if (mToast == null || mToast.getView() == null || !mToast.getView().isShown()) {
            // A new toast is built and shown only when the earlier one is not known to be on
            // screen, so repeated calls while it shows don't queue more.
            mToast = Toast.makeText(this, getStr(R.string.too_long_text), Toast.LENGTH_LONG);
            mToast.show();
        }
    }

    @Override
    public int checkLogin() {
        return mLoggedIn;
    }

    @Override
    public Map getVersions() {
        Map<String, String> map = new HashMap<>();
        map.put("fw", mFirmWareVersion);
        // Needs at least four serial characters; the settings sequence stores eight, e.g.
        // "12345678" is reported as "MBSW5678". "av" is the Android release string.
        map.put("sn", "MBSW" + mSerialNumber.substring(4));
        map.put("lv", mLightValue);
        map.put("av", Build.VERSION.RELEASE);
        map.put("alt", mAltTextPeriod);

        return map;
    }

    @Override
    public void hideSettingsButton() {
        findViewById(R.id.imageViewSettings).setVisibility(View.INVISIBLE);
    }

    @Override
    public void showSettingsButton() {
        findViewById(R.id.imageViewSettings).setVisibility(View.VISIBLE);
    }

    public String getStr(int stringID) {
        return getString(stringID);
    }

    @Override
    public String getDevicePref(String key) {
        return getDevicePref(mConnectedDeviceName, key);
    }

    public int getDevicePrefInt(String key) {
        return getDevicePrefInt(mConnectedDeviceName, key);
    }

    @Override
    public String getDevicePref(String device, String key) {
        // Keys take the form device name, "_", key; null is returned when nothing is stored.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(
                device + "_" + key, null
        );
    }

    public int getDevicePrefInt(String device, String key) {
        // Falls back to the current mMaxSize when nothing is stored.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(
                device + "_" + key, mMaxSize
        );
    }

    @Override
    public void saveDevicePref(String key, String value) {
        // commit writes synchronously before returning.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(
                mConnectedDeviceName + "_" + key, value
        ).commit();
    }

    @Override
    public int getMaxAmount() {
        return mMaxSize;
    }

    @Override
    public void setMaxAmount(int max) {
        // Kept in memory and stored under the device's key, so the next connect to that device
        // loads this count.
        mMaxSize = max;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(
                mConnectedDeviceName + "_" + AppSettings.SAVED_SLOT_AMOUNT, max
        ).commit();

    }

    @Override
    public String getCurrentPin() {
        return mPin;
    }

    /**
     * Messages carry a String: "update" sets the loader bar to index, and "dismiss" closes it.
     * Created on the main thread with the activity, so both run there.
     */
    private final Handler mProgressBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String aResponse = (String) msg.obj;

            if (aResponse.equals("update")) {
                // At this point index equals the number of slots loaded so far.
                mLoaderDialog.setProgress(index);
            }

            if (aResponse.equals("dismiss")) {
                mLoaderDialog.dismiss();
            }
        }
    };

}
