/*
 * Holds one slot entry: its number and its target text and, for enhanced slots, a mode letter with
 * two extra texts. It is Serializable so it can be written through Java serialization. The
 * two-argument constructor and set leave action and the alt texts untouched, so these stay null on
 * an object built that way.
 */
package bluetooth;

import android.util.Log;

import java.io.Serializable;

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
		return altTextA;
	}

	public String getAltTextB() {
		return altTextB;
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

}
