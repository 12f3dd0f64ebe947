package activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import fi.weltato.mbs.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Signs;
import stubs.StandInSign;

/** Drives MainActivity as its user does, against the stand-in signs of stubs/. */
public class SignDriver {

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public SignDriver() {
        Signs.setUp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Starts MainActivity after changing the Bluetooth set-up, e.g. turning the adapter off. */
    public SignDriver(Runnable bluetooth) {
        Signs.setUp();
        bluetooth.run();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** True while a stand-in thread serves a link of the app to this sign. */
    public static boolean linked(StandInSign sign) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("stand-in sign " + sign.name)) return true;
        }
        return false;
    }

    /** The home screen's offers to save the PIN, shown so far. */
    public static List<AlertDialog> pinOffers() {
        List<AlertDialog> offers = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "Save PIN code".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                offers.add((AlertDialog) d);
            }
        }
        return offers;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run what the Bluetooth threads post until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    public Fragment fragment(String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return (f != null && f.isVisible()) ? f : null;
    }

    public View dialogView(int id) {
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return d.getDialog().findViewById(id);
    }

    public View view(int id) {
        return activity.findViewById(id);
    }

    public void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Opens the device list dialog, picks the sign's row (or none, for -1 rows) and types the PIN. */
    public void pick(StandInSign sign, String pin) {
        activity.openDeviceListDialog();
        idle();
        ListView list = (ListView) dialogView(R.id.paired_devices);
        if (sign != null) {
            int row = java.util.Arrays.asList(Signs.ALL).indexOf(sign);
            list.performItemClick(list.getChildAt(row), row, row);
        }
        ((EditText) dialogView(R.id.editTextPinCode)).setText(pin);
        dialogView(R.id.buttonPositive).performClick();
        idle();
    }

    /** Connects with the PIN and waits for the sign's home screen. */
    public Fragment connect(StandInSign sign, String pin) {
        pick(sign, pin);
        final String tag = sign.getType() == 1 ? "HomeScreenFragment" : "HomeScreenNewSignFragment";
        waitUntil(() -> fragment(tag) != null && !busy());
        return fragment(tag);
    }

    /** True while a progress dialog shows, that is while the app waits for the sign. */
    public boolean busy() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d instanceof android.app.ProgressDialog;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
