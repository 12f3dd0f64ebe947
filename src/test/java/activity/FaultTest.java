/*
 * Provokes faults on the old sign and two StandInSign subclasses and checks the app's reaction:
 * which error codes end the connection, the 25-second reply timeout, closing while a reply is
 * awaited, sending after the link is lost, a login at level 1 and replies split over two reads.
 * error() makes the old sign answer the next right-arrow click with an error code, and dropped()
 * is the common check for a fault that ends the connection. inPlaceOf() swaps a subclass into
 * Signs.ALL for one test and, in a finally block, restores the replaced sign and resets the new
 * one.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import fi.weltato.mbs.R;

import fragment.HomeScreenFragment;
import fragment.SelectDeviceFragment;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.Signs;
import stubs.StandInSign;

/** Faults: error replies, timeout, lost link, login level, split replies. */
@RunWith(RobolectricTestRunner.class)
public class FaultTest {

    @Test
    public void eachErrorCodeTakesItsBranch() {
        SignDriver app = new SignDriver();
        app.pick(Signs.OLD, "9999");
        // A wrong PIN is refused at login and drops back to device selection.
        dropped(app, "Unlock PIN entry failed");

        app.connect(Signs.OLD, StandInSign.OWNER_PIN);
        int toasts = ShadowToast.shownToastCount();
        // Code 1 leaves everything as it was: no new toast.
        error(app, 1);
        assertEquals(toasts, ShadowToast.shownToastCount());
        error(app, 2);
        // Code 2 shows its toast but keeps the home screen and the link.
        assertEquals("invalid command", SignDriver.toast());
        assertNotNull(app.fragment(HomeScreenFragment.TAG));
        assertTrue(SignDriver.linked(Signs.OLD));
        // Code 5 ends the connection, so the test connects again before code 9.
        error(app, 5);
        dropped(app, "Unlock PIN not given or timeout");

        app.connect(Signs.OLD, StandInSign.OWNER_PIN);
        error(app, 9);
        dropped(app, "Received error");
    }

    @Test
    public void noReplyIn25SecondsTimesOut() {
        SignDriver app = new SignDriver();
        app.connect(Signs.OLD, StandInSign.OWNER_PIN);
        Signs.OLD.setSilent(true);
        app.click(R.id.imageViewRightArrow);
        // After 24 seconds on the main looper's clock the app still waits; the 25th second fires
        // the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
        assertTrue(app.busy());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(app.busy());
        dropped(app, "Bluetooth Timeout");
    }

    /** Closing the app while a reply is awaited leaves no timeout to act on the closed screen. */
    @Test
    public void closingWhileAReplyIsAwaitedLeavesNoTimeout() {
        SignDriver app = new SignDriver();
        app.connect(Signs.OLD, StandInSign.OWNER_PIN);
        Signs.OLD.setSilent(true);
        app.click(R.id.imageViewRightArrow);
        app.controller.pause().stop().destroy();
        // The full 25 seconds pass after destroy, long enough for any timeout left behind to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertNotEquals("Bluetooth Timeout", SignDriver.toast());
    }

    @Test
    public void sendingAfterTheLinkIsLostGoesBackToDeviceSelection() {
        SignDriver app = new SignDriver();
        app.connect(Signs.OLD, StandInSign.OWNER_PIN);
        Signs.OLD.reset();
        // The test waits for the lost-link toast, so the click below runs with no link.
        SignDriver.waitUntil(() -> "Device connection was lost".equals(SignDriver.toast()));
        app.click(R.id.imageViewRightArrow);
        assertEquals("Bluetooth is not connected", SignDriver.toast());
        assertNotNull(app.fragment(SelectDeviceFragment.TAG));
        assertFalse(app.busy());
    }

    @Test
    public void loginLevelDecidesTheRoleShownOrDisconnects() {
        SignDriver app = new SignDriver();
        app.connect(Signs.OLD, StandInSign.DRIVER_PIN);
        // The driver PIN logs in and the role is shown by name.
        assertEquals("Logged in as DRIVER", ((TextView) app.view(R.id.textViewLoggedIn)).getText().toString());
        app.activity.onBackPressed();
        SignDriver.idle();

        // LevelOneSign logs the owner PIN in at level 1; the app must hang up and return to device
        // selection.
        LevelOneSign sign = new LevelOneSign();
        inPlaceOf(Signs.OLD, sign, () -> {
            app.pick(sign, StandInSign.OWNER_PIN);
            SignDriver.waitUntil(() -> sign.hungUp);
            assertNotNull(app.fragment(SelectDeviceFragment.TAG));
        });
    }

    @Test
    public void repliesSplitAcrossReadsAreJoined() {
        SignDriver app = new SignDriver();
        SplittingSign sign = new SplittingSign();
        inPlaceOf(Signs.NEW, sign, () -> {
            app.connect(sign, StandInSign.OWNER_PIN);
            // A full list of 25 and the first slot's text show every split reply was joined before
            // parsing.
            assertEquals(25, app.activity.getDestinationList().size());
            assertEquals("Harbour", ((TextView) app.view(R.id.textViewFirstPlace)).getText().toString());
        });
    }

    /** The sign answers the next command (a right arrow) with Error:code. */
    private static void error(SignDriver app, int code) {
        Signs.OLD.failNext(code);
        app.click(R.id.imageViewRightArrow);
        // Waits for the reply to be handled before the caller checks toasts or screens.
        SignDriver.waitUntil(() -> !app.busy());
    }

    /** The toast shows, the device selection is back and the link to the sign is closed. */
    private static void dropped(SignDriver app, String toast) {
        SignDriver.waitUntil(() -> toast.equals(SignDriver.toast()));
        assertNotNull(app.fragment(SelectDeviceFragment.TAG));
        SignDriver.waitUntil(() -> !SignDriver.linked(Signs.OLD));
    }

    /** Runs the test with the sign paired in the place of the stand-in with its address. */
    private static void inPlaceOf(StandInSign like, StandInSign sign, Runnable test) {
        // Finds the row holding the sign to replace; a sign not in Signs.ALL gives -1 and the
        // assignment throws.
        int row = Arrays.asList(Signs.ALL).indexOf(like);
        Signs.ALL[row] = sign;
        try {
            test.run();
        } finally {
            Signs.ALL[row] = like;
            // Runs after the row is restored, whether the test passed or threw.
            sign.reset();
        }
    }

    /** The old sign, but it logs every PIN in at level 1 and tells when the app hangs up. */
    static class LevelOneSign extends StandInSign {
        /**
         * Volatile because the test thread polls it while serve() sets it on the thread that runs
         * it.
         */
        volatile boolean hungUp;

        LevelOneSign() {
            // Same name, address, serial and firmware as the old sign, so it stands in that sign's
            // row.
            super(Signs.OLD.name, Signs.OLD.address, Signs.OLD.serial, Signs.OLD.firmware);
        }

        @Override
        public synchronized String reply(String cmd) {
            // Commands starting "C:U" get "OK:1"; every other command gets the usual reply.
            return cmd.startsWith("C:U") ? "OK:1" : super.reply(cmd);
        }

        @Override
        public void serve(InputStream in, OutputStream out, BooleanSupplier open)
                throws IOException, InterruptedException {
            super.serve(in, out, open);
            // Set only after serve() returns, that is once the link has closed.
            hungUp = true;
        }
    }

    /** The new sign, but each reply comes in two reads: its second half once the app has read the first. */
    static class SplittingSign extends StandInSign {

        SplittingSign() {
            super(Signs.NEW.name, Signs.NEW.address, Signs.NEW.serial, Signs.NEW.firmware);
        }

        @Override
        public void serve(InputStream in, OutputStream out, BooleanSupplier open)
                throws IOException, InterruptedException {
            // Wraps the output so every write of a reply is sent in two parts.
            super.serve(in, new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // ISO-8859-1 maps each byte to one char, so the half matches the logged text.
                    // Example: a 10-byte reply sends bytes 0 to 4, waits, then 5 to 9; with 11
                    // bytes the parts are 5 and 6.
                    String half = new String(b, off, len / 2, StandardCharsets.ISO_8859_1);
                    long before = reads(half);
                    out.write(b, off, len / 2);
                    out.flush();
                    // Waits for one more logged read ending in the first half; the open check ends
                    // the wait if the link closes first.
                    while (reads(half) == before && open.getAsBoolean()) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            // write() may only throw IOException, so the interrupt is passed on as
                            // InterruptedIOException.
                            throw new InterruptedIOException();
                        }
                    }
                    out.write(b, off + len / 2, len - len / 2);
                }
            }, open);
        }

        /** How many reads the app has logged that end with this. */
        private static long reads(String end) {
            // Counts log lines of tag MBS that start with the read prefix and end with the given
            // text.
            return ShadowLog.getLogsForTag("MBS").stream()
                    .filter(log -> log.msg.startsWith("-----> Reading message: ") && log.msg.endsWith(end)).count();
        }
    }
}
