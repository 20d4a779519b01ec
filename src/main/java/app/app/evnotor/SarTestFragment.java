/*
 * Drives an engineering SAR test screen. Radio groups choose a primary antenna position, an NR
 * antenna, a simulated proximity or earpiece state and a simulated Wi-Fi band. Each choice either
 * sends AT commands to the modem of every phone slot or broadcasts an ENG_SAR_STATUS extra on one
 * shared intent. onAttach stores the context, and onCreateView builds the telephony helper and
 * reads feature and SIM state before initViews wires the listeners, so those fields must be set
 * first. Without a SIM no listener is wired and onDestroy skips its reset; otherwise onDestroy
 * restores default antenna settings and broadcasts EXIT.
 */
package app.evnotor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.rf.sartest.upgrade.SimulateSarSensorMTK;

import garlatix.GarlaTixConfig;
import app.engineer.telephony.OplusTelephonyManager2;
import util.FeatureFlags;
import util.SystemPropertyUtil;

/**
 * @Function: SAR test, set antpos using AT command, send fake proximity
 * and wifi test state by broadcast
 */
public class SarTestFragment extends Fragment {
    private static final String TAG = "SarTestForMTK";

    private CheckBox proximityCheck;

    private RadioGroup antposRadioGroup;

    private RadioGroup wifiRadioGroup;

    private Button jumpToSensor;

    private TextView fakeProxiHint;

    private RadioGroup fakeProxiRadioGroup;

    private RadioButton fakeNear;

    private RadioButton fakeFar;

    private RadioGroup nrAntposRadioGroup;

    private WifiManager wifiManager;

    /**
     * Single intent shared by initViews, every listener and onDestroy. Each sender overwrites its
     * ENG_SAR_STATUS extra before broadcasting, so a broadcast that sets no extra carries the last
     * value put. It is created only by initViews, so it stays null when no SIM was found.
     */
    private Intent intentStatus;

    /**
     * Power argument passed to setAntennaTx on non-5G projects. The defaults 0 and 1 are kept
     * unless loadAntMapping finds the project in ANT_STATE_MAPPING_TAB.
     */
    private int antUp = 0;

    private int antDown = 1;

    private Context mContext;
    /**
     * Set in onCreateView and used by sendAtCommands, so AT commands can only go out after the
     * view has been created.
     */
    private OplusTelephonyManager2 mTelephonyManager;

    /**
     * Read once in the constructor; loadAntMapping and GarlaTixConfig.loadProductConfig both key
     * on it.
     */
    private String project;

    /**
     * True selects the table-driven commands in AntPosCheckedListener and onDestroy, false selects
     * the fixed setAntennaTx commands; false also hides the NR group.
     */
    private boolean is5g = false;
    private boolean simulationFeature;
    /**
     * Decides in onCreateView whether initViews runs and in onDestroy whether the reset runs,
     * keeping both in step.
     */
    private boolean hasTestSim;

    /**
     * @name: ANT_STATE_MAPPING_TAB
     * @Function: product, antup, antdown
     * @Note: define ant up and ant down for more product, others set default:antup 0, down 1
     */
    private static final String[][] ANT_STATE_MAPPING_TAB = {
            {"DD161","0","3" },
            {"DD163","0","3" },
            {"DD167","0","3" },
            {"DD178","0","3" },
    };

    public SarTestFragment() {
        project = SystemPropertyUtil.getProjectName();
    }

    /**
     * Matches project case-insensitively against column 0; for example project "dd163" gives antUp
     * 0 and antDown 3. There is no break, so a later matching row would win. A cell that fails to
     * parse is only logged, leaving whatever was assigned before the failure.
     */
    private void loadAntMapping(){
        // load ant pos mapping based on product
        for (int i=0; i<ANT_STATE_MAPPING_TAB.length; i++ ) {
            if (ANT_STATE_MAPPING_TAB[i][0].equalsIgnoreCase(project)){
                try {
                    antUp = Integer.parseInt(ANT_STATE_MAPPING_TAB[i][1]);
                    antDown = Integer.parseInt(ANT_STATE_MAPPING_TAB[i][2]);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "match ANT_STATE_MAPPING_TAB exception");
                }
            }
        }
    }

    private void initViews(View root) {
        loadAntMapping();
        // is5g must be known here, before the NR group's visibility is decided below.
        is5g = GarlaTixConfig.loadProductConfig(project);

        proximityCheck = (CheckBox) root.findViewById(R.id.EnableProximity);
        proximityCheck.setVisibility(View.GONE);

        intentStatus = new Intent("oplus.intent.action.SAR_UPDATE_BY_ENG");
        antposRadioGroup = (RadioGroup) root.findViewById(R.id.radioGroupAntpos);
        RadioButton antUpButton = (RadioButton) root.findViewById(R.id.ant_up);
        RadioButton antDownButton = (RadioButton) root
                .findViewById(R.id.ant_down);
        antposRadioGroup.setOnCheckedChangeListener(new AntPosCheckedListener());

        nrAntposRadioGroup = (RadioGroup) root.findViewById(R.id.NrradioGroupAntpos);
        RadioButton NradioButton0 = (RadioButton) root.findViewById(R.id.nr_ant_0);
        RadioButton NradioButton1 = (RadioButton) root.findViewById(R.id.nr_ant_1);
        RadioButton NradioButton2 = (RadioButton) root.findViewById(R.id.nr_ant_2);
        RadioButton NradioButton3 = (RadioButton) root.findViewById(R.id.nr_ant_3);
        nrAntposRadioGroup.setOnCheckedChangeListener(new NrAntCheckedListener());
        if (!is5g)
            nrAntposRadioGroup.setVisibility(View.GONE);


        fakeProxiHint = (TextView) root.findViewById(R.id.fake_proxi_hint);
        fakeProxiRadioGroup = (RadioGroup) root.findViewById(R.id.radioGroupFakeProxi);
        fakeProxiRadioGroup.setOnCheckedChangeListener(new FakeProxiCheckedListener());
        fakeNear = (RadioButton) root.findViewById(R.id.fake_near);
        fakeFar = (RadioButton) root.findViewById(R.id.fake_far);
        // Only the labels change; the listener still broadcasts FAKE_NEAR and FAKE_FAR.
        if (FeatureFlags.hasFakeEarpieceFeature(mContext)) {
            fakeProxiHint.setText(getResources().getString(R.string.mtk_sartest_fake_earpiece_hint));
            fakeNear.setText(getResources().getString(R.string.mtk_sartest_fake_earpiece_on));
            fakeFar.setText(getResources().getString(R.string.mtk_sartest_fake_earpiece_off));
        }

        // Wlan Sar Enable
        TextView fakeWifiHint = (TextView) root.findViewById(R.id.fake_wifi_hint);
        wifiRadioGroup = (RadioGroup) root.findViewById(R.id.radioGroupFakeWifi);
        wifiRadioGroup.setOnCheckedChangeListener(new WifiStateCheckedListener());
        jumpToSensor = (Button) root.findViewById(R.id.jump_to_sar_sensor_mtk);
        jumpToSensor.setOnClickListener(new JumpToSensorClickListener());
        // simulationFeature was read in onCreateView before initViews, so this check sees its real
        // value.
        if(!simulationFeature) {
            jumpToSensor.setVisibility(View.GONE);
        }

        RadioButton wifiOnlyButton = (RadioButton) root.findViewById(R.id.cellular_only);
        RadioButton wifi_2p4gButton = (RadioButton) root.findViewById(R.id.wifi_2p4g);
        RadioButton wifi_5gButton = (RadioButton) root.findViewById(R.id.wifi_5g);
        RadioButton wifi24g_5gButton = (RadioButton) root.findViewById(R.id.wifi_2p4g_5g);


        // Held for WifiStateCheckedListener, which turns real Wi-Fi off on each simulated
        // selection.
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        // Announces entry to the test. With a permission argument, sendBroadcast delivers only to
        // receivers that hold com.oplus.permission.safe.PHONE; onDestroy sends the matching EXIT.
        intentStatus.putExtra("ENG_SAR_STATUS", "ENTER");
        mContext.sendBroadcast(intentStatus, "com.oplus.permission.safe.PHONE");
    }

    /**
     * Sends the same command array once per slot reported by getPhoneCount, packing it as "count"
     * plus "string0".."stringN-1" for request 1001. A two-entry array on a dual-slot phone gives
     * two requests, each with count 2; with zero slots nothing is sent. cmd needs at least one
     * entry because cmd[0] is logged.
     */
    private void sendAtCommands(String[] cmd, int rid){
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int slot = tm.getPhoneCount();
        for (int i = 0; i < slot; ++i) {
            Log.e(TAG, "invokeATCmd.." + cmd[0]);
            // A fresh Bundle per slot holds the strings themselves, so callers may rewrite their
            // array entries once this call returns.
            Bundle params = new Bundle();
            params.putInt("count", cmd.length);
            for (int j = 0; j < cmd.length; ++j) {
                params.putString("string" + j, cmd[j]);
            }
            mTelephonyManager.requestForTelephonyEvent(i, 1001, params);
        }
    }

    /**
     * @name: setAntennaTx
     * @function: set AT+ETXANT
     * @param position, first AT+ETXANT argument
     * @param power, transmit power
     * @note: Use AT+ETXANT command, sends one command for each of the types 1, 2 and 3
     */
    private void setAntennaTx(int position, int power) {
        // With position 1 and power 0 the three commands are AT+ETXANT=1,1,0,,0,
        // AT+ETXANT=1,2,0,,0 and AT+ETXANT=1,3,0,,0. Each goes to every slot, so a dual-slot phone
        // gets six requests.
        String[] cmd_lte = new String[] {
                "AT+ETXANT="+position+","+1+","+power+",,0",
                "+ETXANT:"
        };
        String[] cmd_gsm = new String[] {
                "AT+ETXANT="+position+","+2+","+power+",,0",
                "+ETXANT:"
        };
        String[] cmd_wcdma = new String[] {
                "AT+ETXANT="+position+","+3+","+power+",,0",
                "+ETXANT:"
        };
        sendAtCommands(cmd_lte, -1);
        sendAtCommands(cmd_gsm, -1);
        sendAtCommands(cmd_wcdma, -1);
    }

    /**
     * @name: applyAntennaTable
     * @function: set AT+ETXANT
     * @param antposTab, per row: columns 0 and 1, ant up state, ant down state
     * @param power, first AT+ETXANT argument
     * @param position, 1: ant up state, 2: ant down state, 3: disable
     * @note: Use AT+ETXANT command, one command per table row
     */
    private void applyAntennaTable(String[][] antposTab, int power, int position) {
        // Rows need at least four numeric columns. Integer.valueOf throws NumberFormatException on
        // a non-numeric cell, which is not caught here, and it normalises values, so "07" is sent
        // as 7.
        int tab_ant_state = -1;
        // One array is reused for every row and only entry 0 is rewritten; this works because
        // sendAtCommands copies the strings into a new Bundle on each call.
        String[] cmd_combo = new String[] {
                "",
                "+ETXANT:"
        };
        for (int i = 0; i < antposTab.length; i++) {
            // Example: row {"5","7","9","11"} with power 4 and position 1 gives
            // AT+ETXANT=4,5,9,7,0. Position 2 or 3 reads column 3 instead and gives
            // AT+ETXANT=4,5,11,7,0.
            if (1 == position) {
                Log.d(TAG, "Ant UP SET Begin");
                tab_ant_state = Integer.valueOf(antposTab[i][2]);
                cmd_combo[0] = "AT+ETXANT="+power+","+Integer.valueOf(antposTab[i][0])+","
                        +tab_ant_state+","+Integer.valueOf(antposTab[i][1])+",0";
            }else if (2 == position) {
                Log.d(TAG, "Ant DOWN SET Begin");
                tab_ant_state = Integer.valueOf(antposTab[i][3]);
                cmd_combo[0] = "AT+ETXANT="+power+","+Integer.valueOf(antposTab[i][0])+","
                        +tab_ant_state+","+Integer.valueOf(antposTab[i][1])+",0";
            }else if (3 == position) {
                // Positions 2 and 3 build the same command; position 3 is passed from onDestroy
                // with power 3.
                Log.d(TAG, "Disable Ant SET Begin");
                // set all value to ant down
                tab_ant_state = Integer.valueOf(antposTab[i][3]);
                cmd_combo[0] = "AT+ETXANT="+power+","+Integer.valueOf(antposTab[i][0])+","
                        +tab_ant_state+","+Integer.valueOf(antposTab[i][1])+",0";
            }
            // Sent inside the loop, so each row becomes one command per slot.
            sendAtCommands(cmd_combo, -1);
        }
        Log.d(TAG, "SET ANT OVER");
    }

    /**
     * @name: applyNrTable
     * @function: set AT+EGMC
     * @param nrTab, per row: index in column 0, then ant and power columns
     * @param position, 1-4 select the ant columns, 5 sends mode 3
     * @note: Use AT+EGMC command, one command per table row
     */
    private void applyNrTable(String[][] nrTab, int position) {
        // Rows need nine numeric columns, 0 through 8. Position k from 1 to 4 reads columns k and
        // k+4, and column 0 always ends the command.
        String[] cmd_nr = new String[] {
                "",
                "+EGMC:"
        };
        for (int i =0; i < nrTab.length; i++) {
            // Example: row {"2","10","11","12","13","20","21","22","23"} with position 3 gives
            // AT+EGMC=1,"NrForceTxRx",4,12,22,2.
            if (1 == position){
                cmd_nr[0] = "AT+EGMC=1,\"NrForceTxRx\",4,"+Integer.valueOf(nrTab[i][1])+","
                        +Integer.valueOf(nrTab[i][5])+","
                        +Integer.valueOf(nrTab[i][0]);
            }else if (2 == position){
                cmd_nr[0] = "AT+EGMC=1,\"NrForceTxRx\",4,"+Integer.valueOf(nrTab[i][2])+","
                        +Integer.valueOf(nrTab[i][6])+","
                        +Integer.valueOf(nrTab[i][0]);
            }else if (3 == position){
                cmd_nr[0] = "AT+EGMC=1,\"NrForceTxRx\",4,"+Integer.valueOf(nrTab[i][3])+","
                        +Integer.valueOf(nrTab[i][7])+","
                        +Integer.valueOf(nrTab[i][0]);
            }else if (4 == position){
                cmd_nr[0] = "AT+EGMC=1,\"NrForceTxRx\",4,"+Integer.valueOf(nrTab[i][4])+","
                        +Integer.valueOf(nrTab[i][8])+","
                        +Integer.valueOf(nrTab[i][0]);
            }else if (5 == position){
                // Position 5 switches the mode to 3, reads column 1 and sends a fixed 1 where the
                // other positions send their second table value.
                cmd_nr[0] = "AT+EGMC=1,\"NrForceTxRx\",3,"+Integer.valueOf(nrTab[i][1])+","
                        +1+","
                        +Integer.valueOf(nrTab[i][0]);
            }
            sendAtCommands(cmd_nr, -1);
        }
        Log.d(TAG, "SET NR ANT OVER");
    }

    /**
     * @name: sendNrForceTxRx
     * @function: set AT+EGMC
     * @param position, mode argument of NrForceTxRx
     * @param power, value argument of NrForceTxRx
     */
    private void sendNrForceTxRx(int position, int power){
        // Argument order differs from applyNrTable: mode, then power, then a fixed 1 and 0. So
        // sendNrForceTxRx(0, 0) sends AT+EGMC=1,"NrForceTxRx",0,0,1,0.
        String[] cmd_nr = new String[] {
                "AT+EGMC=1,\"NrForceTxRx\","+position+","+power+","+1+",0",
                "+EGMC:"
        };
        sendAtCommands(cmd_nr, -1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Without a SIM initViews never ran, so intentStatus is null and no antenna state was
        // changed; returning here skips both the reset and the EXIT broadcast.
        if (!hasTestSim){
            return;
        }
        // Clears the "1" or "2" stored by AntPosCheckedListener.
        SystemPropertyUtil.setAntPosState("");
        if (is5g){
            // If other finish() come from out of sar, still all ant/gears default
            sendNrForceTxRx(0,0);
            // The 5G reset first sends NR mode 0, then rewrites every primary table row from
            // column 3 with power 3, the same column the up button uses.
            String[][] antTable = GarlaTixConfig.selectedPrimary;
            if (antTable != null) {
                applyAntennaTable(antTable, 3, 3);
            }else {
               Log.d(TAG, "Please set for other project");
            }
        }else {
            // Non-5G reset: with antUp 0 this sends AT+ETXANT=0,1,0,,0 and the matching commands
            // for types 2 and 3.
            setAntennaTx(0, antUp);
        }

        // Sent last, so receivers see EXIT only after the reset commands were issued.
        intentStatus.putExtra("ENG_SAR_STATUS", "EXIT");
        mContext.sendBroadcast(intentStatus, "com.oplus.permission.safe.PHONE");
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Stored before onCreateView, which needs it for the telephony helper, the toast, the
        // dialog and initViews.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.activity_oplus_sar_test_mtk, container, false);
        Log.d(TAG, "onCreate");
        // Must be set before any listener fires, since every AT command goes through it.
        mTelephonyManager = OplusTelephonyManager2.getInstance(mContext);

        // Read before initViews, which hides the jump button when the feature is absent.
        simulationFeature = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.radio.sar.sensor.simulation.support");
        Log.d(TAG, "oplus.software.radio.sar.sensor.simulation.support" +" = " +simulationFeature);

       // This value gates initViews here and the reset in onDestroy.
       hasTestSim = SystemPropertyUtil.isSimPresent();
       if (!hasTestSim){
            Toast.makeText(mContext.getApplicationContext(),
                    "Please insert test sim!",
                    Toast.LENGTH_SHORT).show();
        }else {
            // A stored reboot flag of "1" only adds a notice dialog; the test setup below still
            // runs.
            if (SystemPropertyUtil.getRebootFlag().equals("1")) {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.sar_test_notice)
                        .setMessage(R.string.sar_test_reboot)
                        .setPositiveButton(R.string.sar_test_ok, null).show();
            }
            initViews(view);
        }

        // Returned even without a SIM, in which case no listeners are attached.
        return view;
    }

    private class JumpToSensorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View arg) {
            // Only the jump button has this listener, so the default branch does nothing.
            switch (arg.getId()) {
                case R.id.jump_to_sar_sensor_mtk:
                    Intent intent = new Intent();
                    intent.setClass(mContext, SimulateSarSensorMTK.class);
                    startActivityForResult(intent, 0);
                    break;
                default:
                    break;
            }
        }
    }

    private class FakeProxiCheckedListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            Log.d(TAG, "FakeProxi onCheckedChanged");
            // Any id other than near or far, such as the -1 a RadioGroup reports when its check is
            // cleared, sends NULL.
            switch (arg1) {
                case R.id.fake_near:
                    Log.d(TAG, "FakeProxi onCheckedChanged, fake receiver on");
                    intentStatus.putExtra("ENG_SAR_STATUS", "FAKE_NEAR");
                    break;
                case R.id.fake_far:
                    Log.d(TAG, "FakeProxi onCheckedChanged, fake receiver off");
                    intentStatus.putExtra("ENG_SAR_STATUS", "FAKE_FAR");
                    break;
                default:
                    intentStatus.putExtra("ENG_SAR_STATUS", "NULL");
                    break;
            }
            mContext.sendBroadcast(intentStatus, "com.oplus.permission.safe.PHONE");
        }
    }

    private class WifiStateCheckedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            Log.d(TAG, "Wifi onCheckedChanged");
            // Real Wi-Fi is switched off on every selection, before the simulated band is
            // broadcast.
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
                Log.d(TAG, "Sar test need turn off real wifi");
            }

            switch (arg1) {
                case R.id.cellular_only:
                    Log.d(TAG, "Wifi onCheckedChanged, setWifiState cellular only");
                    intentStatus.putExtra("ENG_SAR_STATUS", "CELLULAR_ONLY");
                    break;
                case R.id.wifi_2p4g:
                    Log.d(TAG, "Wifi onCheckedChanged, setWifiState 2.4G");
                    intentStatus.putExtra("ENG_SAR_STATUS", "CELLULAR_WIFI_2p4G");
                    break;
                case R.id.wifi_5g:
                    Log.d(TAG, "Wifi onCheckedChanged, setWifiState 5G");
                    intentStatus.putExtra("ENG_SAR_STATUS", "CELLULAR_WIFI_5G");
                    break;
                case R.id.wifi_2p4g_5g:
                    Log.d(TAG, "Wifi onCheckedChanged, setWifiState 2.4&5G");
                    intentStatus.putExtra("ENG_SAR_STATUS", "CELLULAR_WIFI_2p4G_5G");
                    break;
                default:
                    intentStatus.putExtra("ENG_SAR_STATUS", "NULL");
                    break;
            }

            mContext.sendBroadcast(intentStatus, "com.oplus.permission.safe.PHONE");
        }
    }

    private class NrAntCheckedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            Log.d(TAG, "Nr Ant onCheckedChanged");
            switch (arg1) {
                // Buttons nr_ant_0 to nr_ant_3 map to table positions 1 to 4, so each one selects
                // a pair of columns in applyNrTable. A null secondary table only logs.
                case R.id.nr_ant_0: {
                    Log.d(TAG, "Nr Ant onCheckedChanged, setAntPos Ant0 --3" + " project = " + project);
                    String[][] nrTable = GarlaTixConfig.selectedSecondary;
                    if (nrTable != null) {
                        applyNrTable(nrTable, 1);
                    }else {
                       Log.d(TAG, "Add Nr Ant up1 for project = " + project);
                    }
                    // Add for other project
                    break;
                }
                case R.id.nr_ant_1: {
                    Log.d(TAG, "Nr Ant onCheckedChanged, setAntPos Ant1 --12");
                    String[][] nrTable = GarlaTixConfig.selectedSecondary;
                    if (nrTable != null) {
                        applyNrTable(nrTable, 2);
                    }else {
                       Log.d(TAG, "Add Nr Ant down1 for project = " + project);
                    }
                    // Add for other project
                    break;
                }
                case R.id.nr_ant_2: {
                    Log.d(TAG, "Nr Ant onCheckedChanged, setAntPos Ant2 --2");
                    String[][] nrTable = GarlaTixConfig.selectedSecondary;
                    if (nrTable != null) {
                        applyNrTable(nrTable, 3);
                    }else {
                       Log.d(TAG, "Add Nr Ant up2 for project = " + project);
                    }
                    // Add for other project
                    break;
                }
                case R.id.nr_ant_3: {
                    Log.d(TAG, "Nr Ant onCheckedChanged, setAntPos Ant3 --10");
                    String[][] nrTable = GarlaTixConfig.selectedSecondary;
                    if (nrTable != null) {
                        applyNrTable(nrTable, 4);
                    }else {
                       Log.d(TAG, "Add Nr Ant down2 for project = " + project);
                    }
                    // Add for other project
                    break;
                }
                default:
                    Log.e(TAG,"nr error id!!!");
                    break;
            }
            // This listener sets no ENG_SAR_STATUS, so the broadcast repeats whatever extra was
            // last put on intentStatus.
            mContext.sendBroadcast(intentStatus, "com.oplus.permission.safe.PHONE");
        }
    }

    private class AntPosCheckedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            Log.d(TAG, "Ant onCheckedChanged");
            switch (arg1) {
                // For non-5G, down sends setAntennaTx(1, antUp); for project DD161 that is
                // AT+ETXANT=1,1,0,,0 plus types 2 and 3. For 5G it applies table position 1,
                // reading column 2, with power 4.
                case R.id.ant_down: {
                    Log.d(TAG, "Ant onCheckedChanged, setAntPos down");
                    if (!is5g){
                        setAntennaTx(1, antUp);
                    }else {
                        String[][] antTable = GarlaTixConfig.selectedPrimary;
                        if (antTable != null) {
                            applyAntennaTable(antTable, 4, 1);
                        }else {
                           Log.d(TAG, "Add here for other 5G project down");
                        }
                    }
                    // Stored as "2" for down and "1" for up, and cleared by onDestroy. It is
                    // written even when the 5G table is null and no command was sent.
                    SystemPropertyUtil.setAntPosState("2");
                    break;
                }
                case R.id.ant_up: {
                    Log.d(TAG, "Ant onCheckedChanged, setAntPos up");
                    if (!is5g){
                        // Up sends antDown as the power value; for DD161 that is 3, giving
                        // AT+ETXANT=1,1,3,,0 plus types 2 and 3.
                        setAntennaTx(1, antDown);
                    }else {
                        String[][] antTable = GarlaTixConfig.selectedPrimary;
                        if (antTable != null) {
                            applyAntennaTable(antTable, 4, 2);
                        }else {
                           Log.d(TAG, "Add here for other 5G project up");
                        }
                    }
                    SystemPropertyUtil.setAntPosState("1");
                    break;
                }

                default:
                    Log.e(TAG,"error id!!!");
                    break;
            }
            // Like the NR listener, this sets no extra, so it rebroadcasts the last ENG_SAR_STATUS
            // value.
            mContext.sendBroadcast(intentStatus, "com.oplus.permission.safe.PHONE");
        }
    }

}
