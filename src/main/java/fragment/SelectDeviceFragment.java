package fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fi.weltato.mbs.R;

/**
 * First screen: a button that opens the device list dialog. The hosting activity must implement
 * SelectDeviceListener.
 */
public class SelectDeviceFragment extends Fragment {
    public static String TAG = "SelectDeviceFragment";
    SelectDeviceListener mListener;

    public interface SelectDeviceListener {
        public void openDeviceListDialog();
        public void hideSettingsButton();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (SelectDeviceListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SelectDeviceListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_select_device, container, false);

        rootView.findViewById(R.id.buttonSelectDevice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openDeviceListDialog();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing can be set before a sign is connected, so the settings icon is hidden here.
        mListener.hideSettingsButton();
    }
}
