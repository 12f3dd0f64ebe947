/*
 * Builds the settings screen from the host's SettingsListener: the versions map fills five labels,
 * and four buttons each read a field or act at once, calling one listener method only when the
 * text passes its check. onAttach binds the host first, and onCreateView reads the map and the
 * slot amount from it as soon as the view is built. A host without the interface fails attachment
 * with a ClassCastException. Input that fails a check is dropped without any message to the user.
 */
package fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import fi.weltato.mbs.R;

import java.util.Map;

/**
 * Settings screen: shows the sign's versions, sets the alternate-text period and the slot amount,
 * resets the sign to defaults and opens the login dialog. The hosting activity must implement
 * SettingsListener.
 */
public class SettingsFragment extends Fragment {
    public static String TAG = "SettingsFragment";
    /**
     * Set in onAttach and used by onCreateView and every click handler, so it must be bound before
     * the view is created.
     */
    SettingsListener mListener;

    public interface SettingsListener {
        /**
         * A raw Map read by string keys; a key the host left out gives null, which the format
         * string shows as the text "null".
         */
        public Map getVersions();
        public void changeAltTextPeriod(int n);
        public void resetDefault(int n);
        public int getMaxAmount();
        public void setMaxAmount(int max);
        public void openLoginDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (SettingsListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's name in the message, so the crash says which host lacks
            // the interface.
            throw new ClassCastException(activity.toString() + " must implement SettingsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Keys as the host fills them: fw firmware, sn serial, lv light value, av Android version,
        // alt alternate-text period.
        Map versions = mListener.getVersions();
        ((TextView) rootView.findViewById(R.id.textViewFirmware)).setText(
                getString(R.string.settings_firmware, versions.get("fw")));
        ((TextView) rootView.findViewById(R.id.textViewSerial)).setText(
                getString(R.string.settings_serial, versions.get("sn")));
        ((TextView) rootView.findViewById(R.id.textViewLightValue)).setText(
                getString(R.string.settings_light_value, versions.get("lv")));
        ((TextView) rootView.findViewById(R.id.textViewAndroidVersion)).setText(
                getString(R.string.settings_android_version, versions.get("av")));
        ((TextView) rootView.findViewById(R.id.textViewAltTextPeriod)).setText(
                getString(R.string.settings_alt_text_period, versions.get("alt")));

        // Final so the anonymous click listener below can read the field when the button is
        // pressed.
        final EditText editTextAltTextPeriod = (EditText) rootView.findViewById(R.id.editTextAltTextPeriod);
        rootView.findViewById(R.id.buttonAltTextPeriod).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: "5" sends 5; "0", "10" or an empty field match nothing, so the click
                // does nothing.
                String period = editTextAltTextPeriod.getText().toString();
                // The period goes out as one digit ("C:50nA"), so only 1 to 9 is sent.
                if (period.matches("[1-9]")) {
                    mListener.changeAltTextPeriod(Integer.parseInt(period));
                }
            }
        });

        final EditText editTextSlotAmount = (EditText) rootView.findViewById(R.id.editTextSlotAmount);
        // Prefilled with the host's current amount, so the field opens showing the value in use.
        editTextSlotAmount.setText(String.valueOf(mListener.getMaxAmount()));
        rootView.findViewById(R.id.buttonSlotAmount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: "050" matches the pattern and parses to 50, so 50 is sent; "0" and
                // "101" fail the range check and nothing is sent.
                String amount = editTextSlotAmount.getText().toString();
                // Slots are numbered with two digits (00-99), so at most 100 can be loaded.
                if (amount.matches("[0-9]{1,3}") && Integer.parseInt(amount) > 0
                        && Integer.parseInt(amount) <= 100) {
                    mListener.setMaxAmount(Integer.parseInt(amount));
                }
            }
        });

        rootView.findViewById(R.id.buttonResetDefault).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always passes 0; no field on this screen feeds into the reset.
                mListener.resetDefault(0);
            }
        });

        rootView.findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the dialog is left to the host; the fragment only asks for it.
                mListener.openLoginDialog();
            }
        });
        return rootView;
    }
}
