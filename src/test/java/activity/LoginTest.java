package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import dialog.LoginDialog;

import fi.weltato.mbs.R;

import fragment.SelectDeviceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Signs;
import stubs.StandInSign;

/** The login dialog opened from the settings screen; then a wrong PIN in it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private SignDriver app;

    /** Connects as driver, opens the login dialog from the settings screen and enters the PIN. */
    private void login(String pin) {
        app = new SignDriver();
        app.connect(Signs.OLD, StandInSign.DRIVER_PIN);
        app.click(R.id.imageViewSettings);
        enter(pin);
    }

    /** Opens the login dialog on the settings screen and enters the PIN. */
    private void enter(String pin) {
        app.click(R.id.buttonLogin);
        ((TextView) app.dialogView(R.id.editTextPinCode)).setText(pin);
        app.dialogView(R.id.buttonPositive).performClick();
        SignDriver.idle();
    }

    @Test
    public void ownerAndDriverPinsLogIn() {
        login(StandInSign.OWNER_PIN);
        String owner = app.activity.getString(R.string.owner);
        SignDriver.waitUntil(() -> owner.equals(SignDriver.toast()) && !app.busy());
        // A PIN that starts with 0 goes out as its four digits.
        enter(StandInSign.DRIVER_PIN);
        String driver = app.activity.getString(R.string.driver);
        SignDriver.waitUntil(() -> driver.equals(SignDriver.toast()) && !app.busy());
    }

    @Test
    public void wrongPinGetsTheSignsError() {
        // Not four digits: the dialog's own toast, and it stays open.
        login("12");
        assertEquals(app.activity.getString(R.string.invalid_pin), SignDriver.toast());
        assertTrue(app.activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof LoginDialog);
        // Four digits the sign refuses: its Error:4, and the app is back at device selection.
        ((TextView) app.dialogView(R.id.editTextPinCode)).setText("9999");
        app.dialogView(R.id.buttonPositive).performClick();
        String failed = app.activity.getString(R.string.pin_unlock_failed);
        SignDriver.waitUntil(() -> failed.equals(SignDriver.toast()) && app.fragment(SelectDeviceFragment.TAG) != null);
    }
}
