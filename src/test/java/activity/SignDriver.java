package activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import fi.weltato.mbs.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.Signs;
import stubs.StandInSign;

/** Drives MainActivity as its user does, against the stand-in signs of stubs/. */
public class SignDriver {

    public final MainActivity activity;

    public SignDriver() {
        Signs.setUp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run what the Bluetooth threads post until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = SystemClock.uptimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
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
