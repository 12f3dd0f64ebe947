/*
 * Shows one sign slot's destination and its display mode, and lets the user switch that mode, step
 * between destinations or open the destination editor. The host activity does all storage and
 * device writes through HomeScreenNewSignListener. onAttach binds the activity, onCreateView wires
 * the three mode boxes, onStart offers to save a new PIN, and onResume fetches the destination and
 * draws it with changeCurrentDestination. Ticking a mode box builds a command in
 * changeScrollingOption, sends it with writeToSlot, stores the new action and redraws. The
 * ignoreCheckBoxChange flag, shared by the three box listeners, keeps programmatic check changes
 * from sending commands.
 */
package fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppSettings;

import bluetooth.Destination;

import fi.weltato.mbs.R;

public class HomeScreenNewSignFragment extends Fragment {
	
	/**
	 * Public and static but not final, so other code can reassign it.
	 */
	public static String TAG = "HomeScreenNewSignFragment";
	HomeScreenNewSignListener mListener;
	/**
	 * Destination on screen; changeScrollingOption edits and resends it, so no mode box sends
	 * anything until this is set.
	 */
	private Destination mSelected;
	/**
	 * Box of the active mode; its own listener re-checks it if the user tries to untick it.
	 */
	private CheckBox mCurrentSelected;
	/**
	 * While true, the next box listener call sends nothing and clears the flag; it is set before
	 * every programmatic check change.
	 */
	private boolean ignoreCheckBoxChange = true;
		
	/**
	 * Contract the host activity must implement; the fragment goes through these calls for login,
	 * PIN storage, destination lookup and device writes.
	 */
	public interface HomeScreenNewSignListener {
		public void createSetDestinationFragment();
		public void setNewDestination(Destination newDestination);
		public void changeNextDestination(boolean isForward);
		public void showSettingsButton();		
		public void getCurrentDestination();
		public void setPinConfirmation(boolean state);
		public boolean getPinConfirmation();
		public void writeToSlot(String msg);
		public String getCurrentPin();
		public void saveDevicePref(String key, String pref);
		public String getDevicePref(String key);
		public Destination getSelectedDestination();
		public int checkLogin();
		public void disconnectUser();
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	    	mListener = (HomeScreenNewSignListener) activity;
	    } catch (ClassCastException e) {
	        // A host without the interface fails at attach time with a message naming it, rather
	        // than at first use.
	        throw new ClassCastException(activity.toString()
	                + " must implement HomeScreenNewSignListener");
	    }
	}
	
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater
                .inflate(R.layout.fragment_home_screen, container, false);
        // Back from the back stack, the view state restore ticks the old box again; that
        // callback must not send a command either.
        ignoreCheckBoxChange = true;
        
        TextView loggedInText = (TextView) rootView.findViewById(R.id.textViewLoggedIn);
        
        // Only 2 and 3 are handled as logged in; any other value disconnects the user before
        // showing the not-logged text.
        int loginState = mListener.checkLogin();
        if(loginState == 2) {
        	loggedInText.setText(getActivity().getString(R.string.driver));
        }else if(loginState == 3) {
        	loggedInText.setText(getActivity().getString(R.string.owner));
        	
        }else {
        	mListener.disconnectUser();
        	loggedInText.setText("NOT LOGGED");
        }
        
        final CheckBox checkBoxDefault = (CheckBox) rootView.findViewById(R.id.checkBoxDefault);
        checkBoxDefault.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	
				// Tapping the active box would untick it, so it is re-checked. That fires this
				// listener again with isChecked true, which lands here once more but changes
				// nothing, since the box is already checked.
				if(mCurrentSelected != null && mCurrentSelected == checkBoxDefault &&
						ignoreCheckBoxChange == false) {
					checkBoxDefault.setChecked(true);
				}else{
					// Only a user tick while the flag is clear sends the mode; an untick, or any
					// call while the flag is set, sends nothing. Either way the flag is spent.
					if(isChecked && ignoreCheckBoxChange == false) {
						mCurrentSelected = checkBoxDefault;
						changeScrollingOption("D");
					}
					ignoreCheckBoxChange = false;
				}
			}        		
        });
        
        final CheckBox checkBoxAlternatingText = (CheckBox) rootView.findViewById(R.id.checkBoxAlternatingText);
        // Same rules as the default box, for mode A.
        checkBoxAlternatingText.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(mCurrentSelected != null && mCurrentSelected == checkBoxAlternatingText &&
						ignoreCheckBoxChange == false) {
					checkBoxAlternatingText.setChecked(true);
				}else{
					if(isChecked && ignoreCheckBoxChange == false) {
						mCurrentSelected = checkBoxAlternatingText;
						changeScrollingOption("A");
					}
					ignoreCheckBoxChange = false;
				}
			}
		});
        
        final CheckBox checkBoxScrolling = (CheckBox) rootView.findViewById(R.id.checkBoxScrolling);
        // Same rules as the default box, for mode S.
        checkBoxScrolling.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(mCurrentSelected != null && mCurrentSelected == checkBoxScrolling &&
						ignoreCheckBoxChange == false) {
					checkBoxScrolling.setChecked(true);
				}else{
					if(isChecked && ignoreCheckBoxChange == false) {				
						mCurrentSelected = checkBoxScrolling;
						changeScrollingOption("S");
					}
					ignoreCheckBoxChange = false;
				}
			}
		});
        
        //Listen to click
        final RelativeLayout destinationsContainer = (RelativeLayout) rootView.findViewById(R.id.containerDestionations);
        destinationsContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					mListener.createSetDestinationFragment();
			}
		});
        
        // Left arrow passes false and right arrow passes true to changeNextDestination.
        rootView.findViewById(R.id.imageViewLeftArrow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					mListener.changeNextDestination(false);				
			}
		});
        
        rootView.findViewById(R.id.imageViewRightArrow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					mListener.changeNextDestination(true);				
			}
		});
        
        return rootView;
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// Final so the yes button saves the PIN that was current when the dialog opened.
		final String currentPin = mListener.getCurrentPin();
		String savedPin = mListener.getDevicePref(AppSettings.SAVED_PIN);
		// Asks only when the host's flag is not set and the saved PIN is missing or differs;
		// equals is called on savedPin, so a null current PIN counts as different.
		if(!mListener.getPinConfirmation() && (savedPin == null ||
				!savedPin.equals(currentPin))) {
			//New pin?
			//Ask if in SharedPrefs is empty or its different from current
			mListener.setPinConfirmation(true);
			new AlertDialog.Builder(getActivity())
		    .setTitle(R.string.pin_code_save)
		    .setMessage(R.string.pin_save_confirm)
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		        	// Only yes stores the PIN; no leaves the saved value as it was.
		        	mListener.saveDevicePref(AppSettings.SAVED_PIN, currentPin);
		        	dialog.cancel();
		        }
		     })
		     .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		            dialog.cancel();
		        }
		     })
		     .setIcon(android.R.drawable.ic_dialog_info)
		     .show();
		}
	}
	
	/**
	 * Each box that was checked fires its listener when cleared, so callers set
	 * ignoreCheckBoxChange first. getView is not null-checked here, so the view must exist.
	 */
	private void unCheckAll(){
		final CheckBox checkBoxDefault = (CheckBox) getView().findViewById(R.id.checkBoxDefault);
    	final CheckBox checkBoxAlternatingText = (CheckBox) getView().findViewById(R.id.checkBoxAlternatingText);
    	final CheckBox checkBoxScrolling = (CheckBox) getView().findViewById(R.id.checkBoxScrolling);
    	
    	checkBoxDefault.setChecked(false);
    	checkBoxAlternatingText.setChecked(false);
    	checkBoxScrolling.setChecked(false);
	}
	
	/**
	 * Does nothing when mSelected is null. The command is C:4, the two-digit slot, the mode
	 * letter, the padded target field, the alternative field and a carriage return.
	 */
	private void changeScrollingOption(String type) {
		if(mSelected != null) {
			// Flips whichever box mCurrentSelected holds when called. From the box listeners, that
			// is already the newly ticked box, and while the flag is clear its listener re-checks
			// it.
			unCheckLast();
			
			String slot;
			String altA;
			// Each field is an optional < for bold, an optional $ with the bus number, then § for
			// small font or % otherwise, then the text. For example, bold, bus 5, normal font and
			// Center give <$5%Center.
			String boldMarker = (mSelected.isTargetBold() == true) ? "<" : "";
			
			String targetBusNumber = (mSelected.getTargetBusNumber().isEmpty())? "" : "$" + mSelected.getTargetBusNumber();
			String targetFont = (mSelected.getTargetSmallFont() == true)? "§" : "%";
			String target = boldMarker + targetBusNumber + targetFont + mSelected.getTarget();
			
			// Slot 7 becomes 07; slot 12 stays 12.
			if(mSelected.getSlot() < 10) {
				slot = "0" + mSelected.getSlot();
			}else{
				slot = Integer.toString(mSelected.getSlot());
			}
			
			boldMarker = (mSelected.isAltTextABold() == true) ? "<" : "";
			String altBusNumber = (mSelected.getAltTextBusNumber().isEmpty())? "" : "$" + mSelected.getAltTextBusNumber();
			String altFont = (mSelected.getAltTextSmallFont() == true)? "§" : "%";
			altA = boldMarker + altBusNumber + altFont + mSelected.getAltTextA();
			
			// Example: slot 7, mode A, target <$5%Center (10 chars) padded with 53 spaces to 63,
			// and alternative %Airport give C:407A<$5%Center, then 53 spaces, then %Airport and
			// \r.
			String cmd = "C:4" + slot + type + generateEmptySpaces(target, 62)
					+ altA + "\r";
			mListener.writeToSlot(cmd);
			// The action is stored and handed to the host before redrawing, so
			// changeCurrentDestination ticks the box for the new mode.
			mSelected.setAction(type);
			mListener.setNewDestination(mSelected);
			changeCurrentDestination(mSelected);
		}
	}
	
	private void unCheckLast() {
		//Unselect
		if(mCurrentSelected != null) {
			mCurrentSelected.setChecked(!mCurrentSelected.isChecked());		
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A destination the host already holds is drawn at once. Otherwise the host is asked for
		// the current one, and the texts stay as they are until changeCurrentDestination is
		// called.
		mSelected = mListener.getSelectedDestination();
		if(mSelected != null) {
    		changeCurrentDestination(mSelected);
    	}else {
    		mListener.getCurrentDestination();
    	}		
		
		mListener.showSettingsButton();
	}
	
	/**
	 * Redraws the texts and mode box from a destination and makes it mSelected. It returns
	 * silently for a null destination, or when the fragment has no view.
	 */
	public void changeCurrentDestination(Destination selected) {
		
		//Update check box & names
		if(selected == null || getView() == null) return;
    	final TextView txtTarget = (TextView) getView().findViewById(R.id.textViewFirstPlace);
    	final TextView txtB = (TextView) getView().findViewById(R.id.textViewB);
    	final TextView txtAltText = (TextView) getView().findViewById(R.id.textViewSecondPlace);
    	final TextView txtSlot = (TextView) getView().findViewById(R.id.textViewSlotNumber);
    	final TextView txtBusNumber = (TextView) getView().findViewById(R.id.textViewBusNumber);
    	final CheckBox checkBoxDefault = (CheckBox) getView().findViewById(R.id.checkBoxDefault);
    	final CheckBox checkBoxAlternatingText = (CheckBox) getView().findViewById(R.id.checkBoxAlternatingText);
    	final CheckBox checkBoxScrolling = (CheckBox) getView().findViewById(R.id.checkBoxScrolling);
    	
    	// A # in the text becomes a line break on screen.
    	txtTarget.setText(selected.getTarget().replace("#", "\n"));
    	txtSlot.setText(selected.getSlot() + ".");
    	// Set so that clearing the boxes sends nothing.
    	ignoreCheckBoxChange = true;
    	unCheckAll();
    	// Again: the callback of the box unCheckAll cleared has used the flag up.
    	ignoreCheckBoxChange = true;
    	mSelected = selected;
    	
    	txtTarget.setTypeface(null, (selected.isTargetBold() ? Typeface.BOLD : Typeface.NORMAL));
    	
    	txtBusNumber.setText(selected.getTargetBusNumber());
    	// Ticking the matching box fires its listener with the flag set, which sends nothing and
    	// spends the flag. An action other than D, A or S ticks no box and leaves the flag set, so
    	// the next user tick only clears it.
    	if(selected.getAction().equals("D")) {
    		checkBoxDefault.setChecked(true);
    		mCurrentSelected = checkBoxDefault;
    		// D shows only the target; A and S also show the alternative text under the B label.
    		txtB.setVisibility(View.GONE);
    		txtAltText.setVisibility(View.GONE);
    	}
    	else if(selected.getAction().equals("A")) {
    		checkBoxAlternatingText.setChecked(true);
    		mCurrentSelected = checkBoxAlternatingText;
    		txtAltText.setText(selected.getAltTextA().replace("#", "\n"));
    		txtAltText.setTypeface(null, (selected.isAltTextABold() ? Typeface.BOLD : Typeface.NORMAL));
    		txtB.setText("B");
    		txtB.setVisibility(View.VISIBLE);
    		txtAltText.setVisibility(View.VISIBLE);
    	}
    	else if(selected.getAction().equals("S")) {
    		checkBoxScrolling.setChecked(true);
    		mCurrentSelected = checkBoxScrolling;
    		txtAltText.setText(selected.getAltTextA().replace("#", "\n"));
    		txtAltText.setTypeface(null, (selected.isAltTextABold() ? Typeface.BOLD : Typeface.NORMAL));
    		txtB.setText("B");
    		txtB.setVisibility(View.VISIBLE);
    		txtAltText.setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * Right-pads alt with spaces until its length is maxSize + 1, so 62 gives 63 characters;
	 * longer text is returned unchanged. Null or empty text, or a size of zero or less, yields 16
	 * spaces. The target built in changeScrollingOption always holds a font marker, so it never
	 * takes that branch.
	 */
	private String generateEmptySpaces(String alt, int maxSize){
		if(alt == null || alt.isEmpty() || maxSize <= 0) {
			return "                "; //Generate all Empty page
		}
		
		String emptySpaces = alt;
		while(emptySpaces.length() <= maxSize){
			emptySpaces = emptySpaces + " ";
		}
		
		return emptySpaces;
	}
}
