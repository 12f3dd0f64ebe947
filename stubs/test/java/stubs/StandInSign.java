/*
 * Device stand-in: plays one bus destination sign for the app, since no real sign exists here.
 * Plain Java. It reads the app's commands ("\r"-terminated, ISO-8859-1) from one stream and writes
 * its replies to another, answering as shared/SIGN.md says from the slot table and settings it keeps
 * in memory; nothing is canned. Its type (1 old, 2 new, 3 colour) comes from its firmware version.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInSign {

    public static final String OWNER_PIN = "1234";
    public static final String DRIVER_PIN = "0000";

    /** The first 25 slots of the default table; slot 00 is "off duty". */
    private static final String[] DESTINATIONS = {"Off duty", "Centre", "Airport", "Harbour",
            "University", "Hospital", "Market Square", "Old Town", "Railway Station", "Stadium",
            "Bus Depot", "North Park", "South Bay", "East Gate", "West End", "Museum", "Library",
            "City Hall", "Zoo", "Beach", "Ferry Terminal", "Industrial Park", "Hill Top", "Lakeside",
            "Garden Village"};
    private static final String SMALL_FONT = "\u00a7";

    public final String name;
    public final String address;
    public final String serial;
    public final String firmware;

    private final String[] slots = new String[100];
    private final String[] colors = new String[100];
    private int current, lastUsed, altTextPeriod, lightValue;
    private int errorNext;
    private boolean silent;
    private final Map<String, String> once = new HashMap<>();
    /** Bumped by reset(), which ends the connections served before it. */
    private volatile int generation;

    public StandInSign(String name, String address, String serial, String firmware) {
        this.name = name;
        this.address = address;
        this.serial = serial;
        this.firmware = firmware;
        reset();
    }

    /** 1 old matrix sign, 2 new magnetic slat sign, 3 colour sign, from the firmware version. */
    public int getType() {
        return firmware.startsWith("01") ? 1 : firmware.startsWith("02") ? 2 : 3;
    }

    /** Back to the state it ships with; connections served so far end. */
    public synchronized void reset() {
        resetTable();
        current = 3;
        lastUsed = 1;
        altTextPeriod = 3;
        lightValue = 750;
        errorNext = 0;
        silent = false;
        once.clear();
        generation++;
    }

    private void resetTable() {
        for (int n = 0; n < 100; n++) {
            slots[n] = defaultPayload(n);
            colors[n] = "" + (char) ('a' + n % 11) + (char) ('a' + (n + 5) % 11);
        }
    }

    private String defaultPayload(int n) {
        String action = (n == 0 || n >= DESTINATIONS.length) ? "D" : "" + "DAS".charAt(n % 3);
        String text = (n < DESTINATIONS.length) ? DESTINATIONS[n] : "";
        boolean bold = n % 5 == 2;
        if (getType() == 1) {
            String altA = (n > 0 && n < DESTINATIONS.length) ? "Line " + (n + 10) : "";
            String altB = (n > 0 && n < DESTINATIONS.length) ? "Welcome aboard" : "";
            return action + pad((bold ? "<" : "") + text, 16) + pad(altA, 16) + altB;
        }
        if (n == 0 || n >= DESTINATIONS.length) {
            return action + pad("%" + text, 63) + "%" + text;
        }
        String target = (n % 4 == 0)
                ? SMALL_FONT + text + "#via Centre"
                : (bold ? "<" : "") + (n % 2 == 1 ? "$" + (n + 10) : "") + "%" + text;
        return action + pad(target, 63) + "%Welcome aboard";
    }

    private static String pad(String text, int length) {
        StringBuilder b = new StringBuilder(text);
        while (b.length() < length) b.append(' ');
        return b.toString();
    }

    private static String two(int n) {
        return (n < 10 ? "0" : "") + n;
    }

    /** The sign's answer to one command (without its "\r"), or null when it stays silent. */
    public synchronized String reply(String cmd) {
        if (silent) return null;
        if (errorNext != 0) {
            String error = "Error:" + errorNext;
            errorNext = 0;
            return error;
        }
        String odd = once.remove(cmd);
        if (odd != null) return odd;
        Matcher m;
        if ((m = match(cmd, "C:U(.*)")) != null) {
            String pin = m.group(1);
            return pin.equals(OWNER_PIN) ? "OK:3" : pin.equals(DRIVER_PIN) ? "OK:2" : "Error:4";
        }
        if (cmd.equals("C:7")) return "OK:" + serial;
        if (cmd.equals("C:S")) return "OK:S:" + String.format("%05d", lightValue);
        if (cmd.equals("C:1")) return "OK:" + firmware;
        if (cmd.equals("C:5")) return "OK:0" + altTextPeriod + "A";
        if ((m = match(cmd, "C:50(\\d)A")) != null) {
            altTextPeriod = Integer.parseInt(m.group(1));
            return "OK";
        }
        if ((m = match(cmd, "C:Z(\\d\\d)")) != null) {
            String payload = slots[Integer.parseInt(m.group(1))];
            return "OK:" + m.group(1) + String.format("%02X", payload.length()) + payload;
        }
        if ((m = match(cmd, "C:4(\\d\\d)(.*)")) != null) {
            slots[Integer.parseInt(m.group(1))] = m.group(2);
            return "OK";
        }
        if (cmd.equals("C:6S")) return "OK";
        if (cmd.equals("C:2")) return "OK:" + two(current);
        if ((m = match(cmd, "C:2(\\d\\d)")) != null) {
            current = Integer.parseInt(m.group(1));
            return "OK";
        }
        if (cmd.equals("C:L")) return "OK:" + two(lastUsed);
        if ((m = match(cmd, "C:L(\\d\\d)")) != null) {
            lastUsed = Integer.parseInt(m.group(1));
            return "OK";
        }
        if ((m = match(cmd, "C:F(\\d\\d)")) != null) {
            return "OK:" + m.group(1) + colors[Integer.parseInt(m.group(1))];
        }
        if ((m = match(cmd, "C:F(\\d\\d)([a-k][a-k])")) != null) {
            colors[Integer.parseInt(m.group(1))] = m.group(2);
            return "OK";
        }
        if (match(cmd, "C:R\\d+") != null) {
            resetTable();
            return "OK";
        }
        return "Error:2";
    }

    private static Matcher match(String cmd, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(cmd);
        return m.matches() ? m : null;
    }

    /**
     * Serves one connection: polls in (never blocks on it) while open says so and this sign has
     * not been reset, and writes each reply with its "\r" to out, flushed.
     */
    public void serve(InputStream in, OutputStream out, BooleanSupplier open)
            throws IOException, InterruptedException {
        int served = generation;
        StringBuilder cmd = new StringBuilder();
        while (open.getAsBoolean() && served == generation) {
            if (in.available() == 0) {
                Thread.sleep(5);
                continue;
            }
            int c = in.read();
            if (c != '\r') {
                cmd.append((char) c);
                continue;
            }
            String reply = reply(cmd.toString());
            cmd.setLength(0);
            if (reply != null) {
                out.write((reply + "\r").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
        }
    }

    public synchronized String getPayload(int slot) {
        return slots[slot];
    }

    /** Changes a slot behind the app's back, as another user of the sign would. */
    public synchronized void setPayload(int slot, String payload) {
        slots[slot] = payload;
    }

    /** Slot colour letter and bus colour letter, e.g. "ca". */
    public synchronized String getColors(int slot) {
        return colors[slot];
    }

    public synchronized int getCurrentSlot() {
        return current;
    }

    public synchronized int getLastUsed() {
        return lastUsed;
    }

    public synchronized int getAltTextPeriod() {
        return altTextPeriod;
    }

    /** The next command gets "Error:" + code instead of its answer. */
    public synchronized void failNext(int code) {
        errorNext = code;
    }

    /** The next time cmd comes, the sign answers reply instead, as a damaged transfer would. */
    public synchronized void replyOnce(String cmd, String reply) {
        once.put(cmd, reply);
    }

    /** While silent the sign reads commands and answers none. */
    public synchronized void setSilent(boolean silent) {
        this.silent = silent;
    }
}
