package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import fi.weltato.mbs.R;

/**
 * Asks for a PIN and logs in with it through the host activity. The buttons belong to the inflated
 * layout, so an invalid PIN leaves the dialog open.
 */
public class LoginDialog extends DialogFragment {

    public interface LoginDialogListener {
        void loginWithPin(int pin);
        void toast(String message);
    }

    LoginDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (LoginDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LoginDialogListener");
        }
    }

    public static DialogFragment newInstance() {
        return new LoginDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        builder.setView(inflater.inflate(R.layout.dialog_login, null));

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after onCreateDialog, so the inflated views exist for findViewById.
        AlertDialog d = (AlertDialog) getDialog();
        Button buttonPositive = (Button) d.findViewById(R.id.buttonPositive);
        Button buttonNegative = (Button) d.findViewById(R.id.buttonNegative);

        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText pinCode = (EditText) getDialog().findViewById(R.id.editTextPinCode);
                String pin = pinCode.getText().toString();

                // Only four digits log in; anything else shows the toast and keeps the dialog open.
                if (!pin.matches("[0-9]{4}")) {
                    mListener.toast(getActivity().getString(R.string.invalid_pin));
                    return;
                }

                mListener.loginWithPin(Integer.parseInt(pin));
                dismiss();
            }
        });

        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
