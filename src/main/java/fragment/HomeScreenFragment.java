/*
 * Renders the listener's selected destination and lets the user switch its display mode or step to
 * another destination; all device traffic goes through the hosting activity. Ticking a mode box
 * builds a C:4 command from the selected destination and sends it with writeToSlot. It then stores
 * the new action with setNewDestination and redraws through changeCurrentDestination. mSelected,
 * mCurrentSelected and ignoreCheckBoxChange are shared by the three checkbox callbacks and the
 * redraw code, so any code that sets boxes itself must set the flag first.
 * changeCurrentDestination is public so the activity can push a destination in, and it does
 * nothing until the view exists.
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppSettings;

import bluetooth.Destination;

import fi.weltato.mbs.R;

/**
 * Home screen showing the current destination and its display mode (D, A or S); the hosting
 * activity must implement HomeScreenListener. It also shows the login role and offers, once per
 * connection, to save the PIN for this sign.
 */
public class HomeScreenFragment extends Fragment {
	public static String TAG = "HomeScreenFragment";
	/**
	 * Set in onAttach to the hosting activity; every action on this screen goes through it.
	 */
	HomeScreenListener mListener;
	/**
	 * The destination being shown; mode changes build their command from it.
	 */
	private Destination mSelected;
	/**
	 * The box holding the current mode, used to keep that box checked and to pick which box
	 * unCheckLast toggles.
	 */
	private CheckBox mCurrentSelected;
	/**
	 * Starts true so the first checked-change event, caused by setting the box programmatically,
	 * does not send a command. changeCurrentDestination sets it again before it changes boxes in code.
	 */
	private boolean ignoreCheckBoxChange = true;

	public interface HomeScreenListener {
		public Destination getSelectedDestination();
		public void setNewDestination(Destination d);
		public void createSetDestinationFragment();
		public void getCurrentDestination();
		public void changeNextDestination(boolean isLeft);
		public void writeToSlot(String s);
		public void showSettingsButton();
		public void setPinConfirmation(boolean state);
		public boolean getPinConfirmation();
		public String getCurrentPin();
		public void saveDevicePref(String key, String pref);
		public String getDevicePref(String key);
		public int checkLogin();
		public void disconnectUser();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast is rethrown with the activity's name in the message.
			mListener = (HomeScreenListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement HomeScreenListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_home_screen, container, false);
		// Back from the back stack, the view state restore ticks the old box again; that
		// callback must not send a command either.
		ignoreCheckBoxChange = true;

		TextView loggedInText = (TextView) rootView.findViewById(R.id.textViewLoggedIn);

		// 2 shows the driver label and 3 the owner label; any other value disconnects the user and
		// shows NOT LOGGED.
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
		checkBoxDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// If this box already holds the selection and the flag is clear, any change forces
				// it back on, so tapping the current mode cannot clear it; the nested callback
				// calls setChecked(true) on an already checked box, which fires no further event.
				// Otherwise a tick sends mode D only when the flag is clear, and every pass
				// through this branch clears the flag, so one suppressed event uses it up.
				if(mCurrentSelected != null && mCurrentSelected == checkBoxDefault &&
						ignoreCheckBoxChange == false) {
					checkBoxDefault.setChecked(true);
				}else{
					if(isChecked && ignoreCheckBoxChange == false) {
						mCurrentSelected = checkBoxDefault;
						changeScrollingOption("D");
					}
					ignoreCheckBoxChange = false;
				}
			}
		});

		final CheckBox checkBoxAlternatingText = (CheckBox) rootView.findViewById(R.id.checkBoxAlternatingText);
		checkBoxAlternatingText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same rules as the default box, sending mode A.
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
		checkBoxScrolling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same rules as the default box, sending mode S.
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

		RelativeLayout containerDestionations = (RelativeLayout) rootView.findViewById(R.id.containerDestionations);
		containerDestionations.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.createSetDestinationFragment();
			}
		});

		// The left arrow passes false and the right arrow true; the listener decides which
		// destination comes next.
		rootView.findViewById(R.id.imageViewLeftArrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.changeNextDestination(false);
			}
		});
		rootView.findViewById(R.id.imageViewRightArrow).setOnClickListener(new View.OnClickListener() {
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
		// The save-PIN question appears when the confirmation flag is false and the stored PIN is
		// missing or differs from the current one, e.g. stored 1234 with current 5678 asks, while
		// stored 5678 does not.
		final String currentPin = mListener.getCurrentPin();
		String savedPin = mListener.getDevicePref(AppSettings.SAVED_PIN);
		if(!mListener.getPinConfirmation() && (savedPin == null ||
				!savedPin.equals(currentPin))) {
			//New pin?
			//Ask if in SharedPrefs is empty or its different from current
			mListener.setPinConfirmation(true);
			// The flag is set before the dialog shows, so Yes, No or a dismissal all stop the
			// question on later onStart calls while the listener keeps reporting it set.
			// currentPin is captured here, so Yes saves the PIN as it was when the dialog was
			// built.
			new AlertDialog.Builder(getActivity())
		    .setTitle(R.string.pin_code_save)
		    .setMessage(R.string.pin_save_confirm)
		    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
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

	private void unCheckAll() {
		CheckBox checkBoxDefault = (CheckBox) getView().findViewById(R.id.checkBoxDefault);
		CheckBox checkBoxAlternatingText = (CheckBox) getView().findViewById(R.id.checkBoxAlternatingText);
		CheckBox checkBoxScrolling = (CheckBox) getView().findViewById(R.id.checkBoxScrolling);
		checkBoxDefault.setChecked(false);
		checkBoxAlternatingText.setChecked(false);
		checkBoxScrolling.setChecked(false);
	}

	/**
	 * Does nothing without a selected destination. Example: slot 7, mode A, bold target Oulu,
	 * plain alt text A Turku and alt text B Pori give C:407A, then <Oulu padded to 16, Turku
	 * padded to 16, then Pori and a carriage return.
	 */
	private void changeScrollingOption(String m) {
		if (mSelected != null) {
			// Toggles whichever box mCurrentSelected names; when called from a box callback, that
			// is already the newly ticked box, whose own callback then turns it back on.
			unCheckLast();
			String slot = null;
			// A leading zero keeps slots 0 to 99 two characters wide: 7 gives 07, 12 stays 12.
			if (mSelected.getSlot() < 10)
				slot = "0" + mSelected.getSlot();
			else
				slot = mSelected.getSlot() + "";
			
			// A leading < is added to each bold field and counts toward the padding width.
			String target = ((mSelected.isTargetBold() == true) ? "<" : "")  + mSelected.getTarget();
			String altA = ((mSelected.isAltTextABold() == true) ? "<" : "")  + mSelected.getAltTextA();
			String altB = ((mSelected.isAltTextBBold() == true) ? "<" : "")  + mSelected.getAltTextB();
			
			// Target and alt text A are each padded to 16 characters; an empty or null value
			// gives 16 spaces.
			mListener.writeToSlot("C:4" + slot + m + generateEmptySpaces(target, 15)
					+ generateEmptySpaces(altA, 15) + altB + "\r");
			// Stores the new action on the destination, hands it back to the activity and redraws,
			// which moves the check mark and the second-line text to the new mode.
			mSelected.setAction(m);
			mListener.setNewDestination(mSelected);
			changeCurrentDestination(mSelected);
		}
	}

	private void unCheckLast() {
		if (mCurrentSelected != null) {
			// Toggles rather than clears, so an unchecked box becomes checked.
			mCurrentSelected.setChecked(!mCurrentSelected.isChecked());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the selection on every resume; with none, the listener is only asked to fetch
		// the current destination and nothing is drawn here.
		mSelected = mListener.getSelectedDestination();
		if (mSelected != null)
			changeCurrentDestination(mSelected);
		else
			mListener.getCurrentDestination();
		
		mListener.showSettingsButton();
	}

	public void changeCurrentDestination(Destination d) {
		// Returns quietly when there is nothing to show or the view does not exist, so the
		// activity may call this at any point in the lifecycle.
		if (d == null || getView() == null)
			return;
		TextView textViewFirstPlace = (TextView) getView().findViewById(R.id.textViewFirstPlace);
		TextView textViewB = (TextView) getView().findViewById(R.id.textViewB);
		TextView textViewSecondPlace = (TextView) getView().findViewById(R.id.textViewSecondPlace);
		TextView textViewSlotNumber = (TextView) getView().findViewById(R.id.textViewSlotNumber);
		CheckBox checkBoxDefault = (CheckBox) getView().findViewById(R.id.checkBoxDefault);
		CheckBox checkBoxAlternatingText = (CheckBox) getView().findViewById(R.id.checkBoxAlternatingText);
		CheckBox checkBoxScrolling = (CheckBox) getView().findViewById(R.id.checkBoxScrolling);

		textViewFirstPlace.setText(d.getTarget());
		// Slot 7 is shown as 7.
		textViewSlotNumber.setText(d.getSlot() + ".");
		// Clearing the boxes with the flag set keeps their callbacks from sending commands.
		ignoreCheckBoxChange = true;
		unCheckAll();
		// Again: the callback of the box unCheckAll cleared has used the flag up.
		ignoreCheckBoxChange = true;
		mSelected = d;
		
		textViewFirstPlace.setTypeface(null, (d.isTargetBold() ? Typeface.BOLD : Typeface.NORMAL));
		// Only D, A and S are drawn. Any other action leaves every box unchecked, keeps the old
		// mCurrentSelected and leaves the second line as it was. D hides the second line, A shows
		// alt text A under the label B, and S shows alt text B under the label C.
		if (d.getAction().equals("D")) {
			checkBoxDefault.setChecked(true);
			mCurrentSelected = checkBoxDefault;
			textViewB.setVisibility(View.GONE);
			textViewSecondPlace.setVisibility(View.GONE);
		}
		else if (d.getAction().equals("A")) {
			checkBoxAlternatingText.setChecked(true);
			mCurrentSelected = checkBoxAlternatingText;
			textViewSecondPlace.setText(d.getAltTextA());
			textViewSecondPlace.setTypeface(null, (d.isAltTextABold() ? Typeface.BOLD : Typeface.NORMAL));
			textViewB.setText("B");
			textViewB.setVisibility(View.VISIBLE);
			textViewSecondPlace.setVisibility(View.VISIBLE);
		}
		else if (d.getAction().equals("S")) {
			checkBoxScrolling.setChecked(true);
			mCurrentSelected = checkBoxScrolling;
			textViewSecondPlace.setText(d.getAltTextB());
			textViewSecondPlace.setTypeface(null, (d.isAltTextBBold() ? Typeface.BOLD : Typeface.NORMAL));
			textViewB.setText("C");
			textViewB.setVisibility(View.VISIBLE);
			textViewSecondPlace.setVisibility(View.VISIBLE);
		}
	}

	private String generateEmptySpaces(String txt, int count) {
		if (txt == null || txt.isEmpty() || count <= 0)
			// Null or empty input returns 16 spaces regardless of count.
			return "                "; //Generate all Empty page

		// Spaces are appended while the length is at most count, so the result is count + 1
		// characters: Oulu with count 15 grows to 16. Longer text comes back unchanged and is
		// never cut.
		while (txt.length() <= count) {
			txt += " ";
		}

		return txt;
	}

}
