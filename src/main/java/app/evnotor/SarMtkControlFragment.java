/*
 * Implements an engineering screen with two buttons that turn a SAR bypass on or off. onAttach
 * saves the context, onCreate uses it to get the telephony manager, and onCreateView inflates the
 * layout, hides the two sensor buttons and routes the two SAR buttons to onClick. Each click
 * broadcasts the same permission-guarded intent with a bypass flag. The bypass-on path also sends
 * two AT command batches through the telephony manager, and the outcome is shown as a toast.
 */
package app.evnotor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.oplus.engineernetwork.R;

import app.engineer.telephony.OplusTelephonyManager2;

public class SarMtkControlFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private Button disableButton;
    private Button enableButton;
    private Button sensorDisableButton;
    private Button sensorEnableButton;
    /**
     * Set in onCreate. When null, the bypass-on path skips the AT commands and shows the failure
     * toast.
     */
    private OplusTelephonyManager2 engineerService;

    /**
     * Re-enables both SAR buttons. It runs on resume and after every click, so they stay
     * clickable.
     */
    private void setButtonsEnabled() {
        this.disableButton.setEnabled(true);
        this.enableButton.setEnabled(true);
    }

    private void showToast(String message) {
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.context.getApplicationContext(), message, 0).show();
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        Log.e("EvnoTorFragmentForMTK", "onResume");
        super.onResume();
        setButtonsEnabled();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        // Both buttons use this action. Only the ENG_SAR_BYPASS extra differs: true for the
        // disable button, false for the enable button.
        Intent intent = new Intent("oplus.intent.action.SAR_UPDATE_BY_ENG");
        if (id == R.id.button_disable) {
            Log.e("EvnoTorFragmentForMTK", "EVENT SAR_DISABLE is on");
            intent.putExtra("ENG_SAR_BYPASS", true);
            if (getActivity() != null) {
                getActivity().sendBroadcast(intent, "com.oplus.permission.safe.PHONE");
            }
            if (this.engineerService != null) {
                // Each array ends in an empty string, so each bundle gets count 2 with keys
                // string0 and string1.
                String[] cmds = {"AT+ERFTX=1,0,0,0", ""};
                String[] cmdsc = {"AT+ERFIDX=1,-1", ""};
                Bundle datas = new Bundle();
                int cmdLens = cmds.length;
                // The bundle layout is count followed by string0 up to string(count-1).
                datas.putInt("count", cmdLens);
                for (int i = 0; i < cmdLens; i++) {
                    datas.putString("string" + i, cmds[i]);
                }
                // The two batches go out in order, first cmds and then cmdsc, with the same two
                // leading arguments. The success toast follows without checking any result.
                this.engineerService.requestForTelephonyEvent(0, 1001, datas);
                Bundle datasc = new Bundle();
                int cmdLensc = cmdsc.length;
                datasc.putInt("count", cmdLensc);
                for (int i = 0; i < cmdLensc; i++) {
                    datasc.putString("string" + i, cmdsc[i]);
                }
                this.engineerService.requestForTelephonyEvent(0, 1001, datasc);
                showToast(getText(R.string.sar_test_success).toString());
            } else {
                showToast(getText(R.string.sar_test_fail).toString());
            }
        } else if (id == R.id.button_enable) {
            Log.e("EvnoTorFragmentForMTK", "EVENT SAR_ENABLE is on");
            intent.putExtra("ENG_SAR_BYPASS", false);
            getActivity().sendBroadcast(intent, "com.oplus.permission.safe.PHONE");
            showToast(getText(R.string.sar_test_success).toString());
        }
        setButtonsEnabled();
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        // This must run before onCreate, which passes this context to getInstance.
        this.context = context;
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.engineerService = OplusTelephonyManager2.getInstance(this.context);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sar_control, container, false);
        if (view != null) {
            this.disableButton = (Button) view.findViewById(R.id.button_disable);
            this.enableButton = (Button) view.findViewById(R.id.button_enable);
            this.sensorDisableButton = (Button) view.findViewById(R.id.button_sar_sensor_disable);
            this.sensorEnableButton = (Button) view.findViewById(R.id.button_sar_sensor_enable);
            // 4 is View.INVISIBLE. The sensor buttons keep their space but get no listener, so
            // only the two SAR buttons respond.
            this.sensorDisableButton.setVisibility(4);
            this.sensorEnableButton.setVisibility(4);
            this.disableButton.setOnClickListener(this);
            this.enableButton.setOnClickListener(this);
        }
        return view;
    }
}
