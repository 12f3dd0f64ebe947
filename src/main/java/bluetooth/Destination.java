/*
 * Holds one slot entry: its number and its target text and, for enhanced slots, a mode letter with
 * two extra texts. It is Serializable so it can be written through Java serialization. The
 * two-argument constructor and set leave action and the alt texts untouched, so these stay null on
 * an object built that way.
 */
package bluetooth;

import android.util.Log;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One slot of a sign: its destination text, display mode (action), alternate texts and formatting
 * flags. Serializable so it can be passed as an intent extra.
 */
public class Destination implements Serializable {
	/**
	 * Fixed version id; if the fields change but this stays the same, objects serialized before
	 * the change may fail to read back.
	 */
	private static final long serialVersionUID = 1L;
	int slot;
	String target;
	
	/* For enhanced slots */
	String action;
	/**
	 * altTextA is the second text line and altTextB the third; the list row shows the second only
	 * in mode A and the third only in mode S.
	 */
	String altTextA;
	String altTextB;

	String targetBusNumber;
	String altTextBusNumber;

	boolean targetBold;
	boolean targetSmallFont;

	boolean altTextABold;
	boolean altTextBBold;
	boolean altTextSmallFont;

	boolean newSign;

	/**
	 * Used when only a slot and its text are known. action and the alternate texts stay null.
	 */
	public Destination(int slot, String target) {
		Log.d("MBS", "New Destination created: " + slot + ", [" + target + "]");
		this.slot = slot;
		this.target = target;
	}
	
	public Destination(int slot, String target, String action, String altTextA, String altTextB) {
		Log.d("MBS", "New Destination created: " + slot + ", [" + target + "], [" + action + "], [" + altTextA + "], [" + altTextB + "]");
		this.slot = slot;
		this.target = target;
		this.action = action;
		this.altTextA = altTextA;
		this.altTextB = altTextB;
	}

	public Destination(int slot, String target, String action, String altTextA,
			String altTextB, boolean targetBold, boolean altTextABold,
			boolean altTextBBold) {
		super();
		this.slot = slot;
		this.target = target;
		this.action = action;
		this.altTextA = altTextA;
		this.altTextB = altTextB;
		this.targetBold = targetBold;
		this.altTextABold = altTextABold;
		this.altTextBBold = altTextBBold;
		this.newSign = false;
	}
	

	/**
	 * Parses marked-up text from a new-type sign. target and altTextA must be non-empty, because
	 * charAt(0) is read from each. A leading '<' sets bold and removes every '<'. '$' marks a
	 * leading bus number. '§' sets small font, and when it is absent, '%' is stripped instead.
	 */
	public Destination(int slot, String action, String target, String altTextA) {
		super();
		this.slot = slot;
		this.action = action;

		char targetBoldChar = target.charAt(0);
		char altTextABoldChar = altTextA.charAt(0);

		if (targetBoldChar == '<') {
			setTargetBold(true);
			target = target.replace("<", "");
		}

		if (altTextABoldChar == '<') {
			setAltTextABold(true);
			altTextA = altTextA.replace("<", "");
		}

		String targetBusNumber = "";
		String altTextBusNumber = "";

		int dollarIndex = target.indexOf("$");

		if (dollarIndex != -1) {
			target = target.replace("$", "");

			// Takes the shortest prefix that is followed by a non-digit. For "12 Centre" this
			// yields "12", and the text left is " Centre".
			Pattern p = Pattern.compile(".+?(?=\\D)");
			Matcher m = p.matcher(target);
			if (m.find()) {
				targetBusNumber = m.group(0);
				target = target.substring(m.end());
			}
		}

		setTargetBusNumber(targetBusNumber);

		int smallFontIndex = target.indexOf("§");
		target = target.replace("§", "");

		// Small font is set first and cleared only when no '§' was found.
		setTargetSmallFont(true);
		if (smallFontIndex == -1) {
			target = target.replace("%", "");
			setTargetSmallFont(false);
		}

		this.target = target;

		dollarIndex = altTextA.indexOf("$");

		if (dollarIndex != -1) {
			altTextA = altTextA.replace("$", "");

			Pattern p = Pattern.compile(".+?(?=\\D)");
			Matcher m = p.matcher(altTextA);

			if (m.find()) {
				altTextBusNumber = m.group(0);
				altTextA = altTextA.substring(m.end());
			}
		}

		setAltTextBusNumber(altTextBusNumber);

		smallFontIndex = altTextA.indexOf("§");
		altTextA = altTextA.replace("§", "");

		setAltTextASmallFont(true);
		if (smallFontIndex == -1) {
			smallFontIndex = altTextA.indexOf("%");
			altTextA = altTextA.replace("%", "");
			setAltTextASmallFont(false);
		}

		this.altTextA = altTextA;

		// Only this constructor marks the destination as coming from a new-type sign.
		newSign = true;

		Log.d("MBS", "NEW DESTINATION: " + slot + ", " + action + ", " + target + ", " + altTextA);
	}
	
	/**
	 * Unlike the five-argument overload, this keeps the current action and alt texts.
	 */
	public void set(int slot, String target) {
		this.slot = slot;
		this.target = target;
	}
	
	public void set(int slot, String target, String action, String altTextA, String altTextB) {
		this.slot = slot;
		this.target = target;
		this.action = action;
		this.altTextA = altTextA;
		this.altTextB = altTextB;
	}
	
	public void setSlot(int slot) {
		this.slot = slot;
	}

	public void setTarget(String target) {
		this.target = target;
	}
	
	public void setAction(String action) {
		this.action = action;
	}	
	
	public void setAltTextA(String altTextA) {
		this.altTextA = altTextA;
	}
	
	public void setAltTextB(String altTextB) {
		this.altTextB = altTextB;
	}

	public int getSlot() {
		return slot;
	}

	public String getTarget() {
		return target;
	}
	
	public String getAction() {
		return action;
	}

	public String getAltTextA() {
		return altTextA != null ? altTextA : "";
	}

	public String getAltTextB() {
		return altTextB != null ? altTextB : "";
	}

	public boolean isTargetBold() {
		return targetBold;
	}

	public void setTargetBold(boolean targetBold) {
		this.targetBold = targetBold;
	}

	public boolean isAltTextABold() {
		return altTextABold;
	}

	public void setAltTextABold(boolean altTextABold) {
		this.altTextABold = altTextABold;
	}

	public boolean isAltTextBBold() {
		return altTextBBold;
	}

	public void setAltTextBBold(boolean altTextBBold) {
		this.altTextBBold = altTextBBold;
	}

	public boolean isTargetSmallFont() {
		return targetSmallFont;
	}

	public void setTargetSmallFont(boolean targetSmallFont) {
		this.targetSmallFont = targetSmallFont;
	}

	public boolean isAltTextASmallFont() {
		return altTextSmallFont;
	}

	public void setAltTextASmallFont(boolean altTextSmallFont) {
		this.altTextSmallFont = altTextSmallFont;
	}

	public boolean isNewSign() {
		return newSign;
	}

	public void setNewSign(boolean newSign) {
		this.newSign = newSign;
	}

	public void setTargetBusNumber(String targetBusNumber) {
		this.targetBusNumber = targetBusNumber;
	}

	public String getTargetBusNumber() {
		return targetBusNumber;
	}

	public void setAltTextBusNumber(String altTextBusNumber) {
		this.altTextBusNumber = altTextBusNumber;
	}

	public String getAltTextBusNumber() {
		return altTextBusNumber;
	}

	public boolean getTargetSmallFont() {
		return targetSmallFont;
	}

	public boolean getAltTextSmallFont() {
		return altTextSmallFont;
	}

	/**
	 * Pads single-digit slots to two characters, e.g. 5 gives "05" and 12 gives "12", matching the
	 * slot field of the command built in EditDestinationDialog.
	 */
	public String getFormatedSlot() {
		if (slot < 10) { 
			return "0" + slot;
		} else {
			return String.valueOf(slot);
		}
	}

	public boolean checkIfValid() {
		if (Pattern.compile("[^( |\\s|A-Z|a-z|0-9|ä|ö|å|Ä|Ö|Å|ü|Ü|\\.|\\-|\\+|\\(|\\))]").matcher(target).find()
				|| Pattern.compile("[^( |\\s|A-Z|a-z|0-9|ä|ö|å|Ä|Ö|Å|ü|Ü|\\.|\\-|\\+|\\(|\\))]").matcher(altTextA).find()) {
			return true;
		} else
			return false;
	}

}
