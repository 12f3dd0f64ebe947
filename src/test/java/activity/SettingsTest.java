/*
 * Connects to the new sign, opens the settings screen and checks its read-outs. It then drives the
 * alternate-text period, reset-default, slot-amount and login buttons, confirming each on the sign
 * or by reconnecting. A second test ticks the day-light box without connecting and reads the
 * system screen brightness.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import dialog.LoginDialog;

import fi.weltato.mbs.R;

import fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Signs;
import stubs.StandInSign;

/** The settings screen once connected, and the day-light box. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SignDriver app;

    private String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    @Test
    public void settingsShowAndSetTheSign() {
        StandInSign sign = Signs.NEW;
        app = new SignDriver();
        app.connect(sign, StandInSign.OWNER_PIN);
        // Saved before slot 5 is overwritten, so the reset can be checked against the original.
        String slot5 = sign.getPayload(5);
        app.click(R.id.imageViewSettings);
        assertNotNull(app.fragment(SettingsFragment.TAG));
        assertEquals("Firmware: 0207", text(R.id.textViewFirmware));
        assertEquals("Serial number: MBSW2002", text(R.id.textViewSerial));
        assertEquals("Light value: 00750", text(R.id.textViewLightValue));
        assertEquals("Android version: " + Build.VERSION.RELEASE, text(R.id.textViewAndroidVersion));
        assertEquals("Alternate text period: 03A", text(R.id.textViewAltTextPeriod));

        ((TextView) app.view(R.id.editTextAltTextPeriod)).setText("5");
        app.click(R.id.buttonAltTextPeriod);
        // The new period reaches the sign over the link, so the test polls the sign's stored
        // value.
        SignDriver.waitUntil(() -> sign.getAltTextPeriod() == 5 && !app.busy());

        // Replaces slot 5 on the sign; reset default must write the saved payload back.
        sign.setPayload(5, "D" + String.format("%-63s", "%Changed") + "%Changed");
        app.click(R.id.buttonResetDefault);
        SignDriver.waitUntil(() -> sign.getPayload(5).equals(slot5) && !app.busy());

        ((TextView) app.view(R.id.editTextSlotAmount)).setText("12");
        // No wait follows, because the amount is kept in the app rather than written to the sign.
        app.click(R.id.buttonSlotAmount);

        app.click(R.id.buttonLogin);
        assertTrue(app.activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof LoginDialog);

        // The slot amount is kept for this sign and used at the next connect.
        app = new SignDriver();
        app.connect(sign, StandInSign.OWNER_PIN);
        // The reconnect loads 12 destinations instead of the 25 the sign holds.
        assertEquals(12, app.activity.getDestinationList().size());
    }

    @Test
    public void dayLightBoxSetsScreenBrightness() throws Exception {
        // No sign is connected; the box is on the screen shown at start.
        app = new SignDriver();
        app.click(R.id.checkBoxDayLight);
        // Ticking sets brightness to 100, and unticking it again sets 255.
        assertEquals(100, Settings.System.getInt(app.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        app.click(R.id.checkBoxDayLight);
        assertEquals(255, Settings.System.getInt(app.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }
}
