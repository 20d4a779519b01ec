/*
 * Shows a device's antenna state and the Tx/Rx readings of each SIM's radio on screen, and can
 * mirror them to a floating frame run by a bound service. Polling runs as separate chains of
 * main-looper messages. Each chain sends one request through QuavofenSettingsHelper, and the
 * reply, arriving through onQuavofenState or onTxRxInfo, is stored in fields and queues the next
 * request one second later while polling is on. A runnable redraws the views from those fields
 * every second, and while the frame is shown updateUi also sends the same text to the service. The
 * toggle and the two context menus send enable and fixed-antenna commands whose replies come back
 * as handler messages.
 */
package quavofen.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.rf.antennatest.QUAVOFENSettingsService;

import app.radio.info.QuavofenStateInfo;
import app.radio.info.TxRxInfo;
import radio.util.NetworkType;
import util.FeatureFlags;
import util.SystemPropertyUtil;

public class QuavofenSettingsFragment extends Fragment implements AntennaInfoListener {

    private static final String LOG_TAG = "QUAVOFENSettingsFragment";

    /**
     * Read once when the class loads; false hides every 5G view in onActivityCreated and keeps the
     * 5G polling chains from starting.
     */
    private static final boolean supportNr5g = FeatureFlags.isNrSupported();
    /**
     * 1 while the toggle is on and 0 while off; both places that set it also set forceAntFlag,
     * which is true exactly when this is 0.
     */
    private int quavofenEnableState = 1;
    /**
     * Multi-SIM configuration read once at class load; isDualSimMode tests it to decide whether
     * the sub 1 chains run.
     */
    private static final String dualSimMode = SystemPropertyUtil.getMultiSimConfig();
    /**
     * Boolean sent with the enable command: true when the toggle is off, false when it is on.
     */
    private boolean forceAntFlag = false;
    /**
     * Becomes true only after a show message reached the service. While true, onPause and onStop
     * leave polling running and updateUi forwards its text to the frame.
     */
    private boolean frameShown = false;
    /**
     * Gates every rescheduling step in the reply callbacks, so late replies after a stop queue
     * nothing. volatile, so a write on the main thread is seen by whatever thread the callbacks
     * run on.
     */
    private volatile boolean polling = false;
    /**
     * Network types of sub 0 from getNetworkTypes(0): entry 0 is requested with tag 2 and entry 1
     * with tag 0, and -1 marks an entry as absent. The handler reads two entries, so it relies on
     * the array holding at least two.
     */
    private int[] radioTypeSim1;
    private int[] radioTypeSim2;
    /**
     * Scratch sum filled by appendTxRxInfo to decide whether any NR reading was nonzero; it is
     * reset on every call.
     */
    private int totalRsrp = 0;
    /**
     * Last NR text for sub 0 (nrInfo) and sub 1 (nrInfo1), kept so updateUi can forward it to the
     * floating frame.
     */
    private String nrInfo;
    private String nrInfo1;
    /**
     * One describeAntenna line per entry of the last state reply, forwarded to the frame under the
     * key ant.
     */
    private String garlaTix;
    /**
     * Output of appendTxRxInfo; update5gSignal reads it right after the call and updateUi clears
     * it.
     */
    private String txRxInfoText = "";
    /**
     * Never reassigned in this class, so every request that passes subId targets sub 0.
     */
    private int subId = 0;
    /**
     * Handler message codes: 2000 to 2006 drive the polling chains and the 5G redraw, and 2007 to
     * 2009 carry command replies back from the helper.
     */
    private static final int EVENT_UPDATE_SIM1_INFO = 2001;
    private static final int EVENT_UPDATE_SIM2_INFO = 2002;
    private static final int EVENT_SET_QUAVOFEN_STATE_DONE = 2007;
    private static final int EVENT_SET_QUAVOFEN_ENABLE_DISABLE_DONE = 2008;
    private static final int EVENT_GET_QUAVOFEN_ENABLE_DISABLE_DONE = 2009;
    private static final int EVENT_UPDATE_5G1_INFO = 2003;
    private static final int EVENT_UPDATE_5G2_INFO = 2004;
    private static final int EVENT_UPDATE_5G1_SIGNAL = 2005;
    private static final int EVENT_UPDATE_5G2_SIGNAL = 2006;
    private static final int EVENT_UPDATE_STATE_TRIGGER = 2000;
    private Button showFrameButton;
    private Button closeFrameButton;
    private Button fix234gButton;
    private Button fix5gButton;
    private ToggleButton enableToggle;
    /**
     * Set when the service connects and cleared on disconnect; frame messages are dropped while it
     * is null.
     */
    private Messenger serviceMessenger;
    private QuavofenSettingsHelper quavofenManager;
    private Context context;
    private TextView quavofenStateText;
    private TextView quavofenState5g1Text;
    private TextView quavofenState2Text;
    private TextView quavofenState5g2Text;
    private TextView rfInfoText;
    private TextView rfInfo1Text;
    private TextView nr5g1Text;
    private TextView nr5g2Text;

    /**
     * Sub 0 reply slots, one per display label in displayQuavofenState: Rat1 is 1x, Rat2 EVOD,
     * Rat3 GSM1, Rat4 UMTS1, Rat5 LTE1 and Rat6 TDS1. A null slot prints nothing.
     */
    private TxRxInfo txRxSim1Rat1 = null;

    private TxRxInfo txRxSim1Rat2 = null;

    private TxRxInfo txRxSim1Rat3 = null;

    private TxRxInfo txRxSim1Rat4 = null;

    private TxRxInfo txRxSim1Rat5 = null;

    private TxRxInfo txRxSim1Rat6 = null;

    /**
     * NR readings for sub 0, set by the tag 4 reply and cleared by each sub 0 primary reply.
     */
    private TxRxInfo txRxNr5g1 = null;

    /**
     * Sub 1 slots with the same label mapping as the sub 0 slots, shown in the second radio text
     * view.
     */
    private TxRxInfo txRxSim2Rat1 = null;

    private TxRxInfo txRxSim2Rat2 = null;

    private TxRxInfo txRxSim2Rat3 = null;

    private TxRxInfo txRxSim2Rat4 = null;

    private TxRxInfo txRxSim2Rat5 = null;

    private TxRxInfo txRxSim2Rat6 = null;

    private TxRxInfo txRxNr5g2 = null;

    /**
     * Antenna state text, index 0 for sub value 1 and index 1 for sub value 2; the 5G array takes
     * the entries whose rat is 6 and the other array takes the rest.
     */
    private String[] quavofenStates = {"", ""};
    private String[] quavofenStates5g = {"", ""};

    /**
     * Refills the four state strings from a state reply of i entries, so all three arrays must
     * hold at least i items. Every slot is cleared first, so a sub that no longer appears shows
     * empty. Example: rat {6, 4}, sub {1, 1}, i 2 fills quavofenStates5g[0] from entry 0 and
     * quavofenStates[0] from entry 1. A later entry for the same slot overwrites an earlier one,
     * and sub values other than 1 and 2 are only logged.
     */
    private void dealWithQuavofenState(int[] iArr, int[] iArr2, int[] iArr3, int i) {
        if (iArr == null || iArr2 == null || iArr3 == null) {
            logDebug("dealwithQuavoFenState rat,sub or position is null!");
            return;
        }
        quavofenStates[0] = "";
        quavofenStates5g[0] = "";
        quavofenStates[1] = "";
        quavofenStates5g[1] = "";
        for (int i2 = 0; i2 < i; i2++) {
            if (iArr2[i2] == 1 && iArr[i2] == 6) {
                quavofenStates5g[0] = quavofenManager.describeAntenna(iArr[i2], iArr2[i2], iArr3[i2]);
            } else if (iArr2[i2] == 1 && iArr[i2] != 6) {
                quavofenStates[0] = quavofenManager.describeAntenna(iArr[i2], iArr2[i2], iArr3[i2]);
            } else if (iArr2[i2] == 2 && iArr[i2] == 6) {
                quavofenStates5g[1] = quavofenManager.describeAntenna(iArr[i2], iArr2[i2], iArr3[i2]);
            } else if (iArr2[i2] == 2 && iArr[i2] != 6) {
                quavofenStates[1] = quavofenManager.describeAntenna(iArr[i2], iArr2[i2], iArr3[i2]);
            }
            logDebug("rat[" + i2 + "]=" + iArr[i2] + " sub[" + i2 + "]=" + iArr2[i2] + " position[" + i2 + "]=" + iArr3[i2] + " length:" + i);
        }
        logDebug("dealwithQuavoFenState mQUAVOFENState[0]:" + this.quavofenStates[0] + ",mQUAVOFENState[1]:" + this.quavofenStates[1] + ",mQUAVOFENState5G[0]:" + this.quavofenStates5g[0] + ",mQUAVOFENState5G[1]:" + this.quavofenStates5g[1]);
        // Redraws at once instead of waiting up to a second for the next runnable tick.
        displayQuavofenState();
    }

    /**
     * Builds the sub 0 and sub 1 radio text from the cached slots and hands both strings to
     * updateUi. A slot that is null, or whose rx0 state is not 1, adds nothing, so only the types
     * last reported appear.
     */
    private void displayQuavofenState() {
        logDebug("displayQUAVOFENState");
        String buildCdmaRxText = buildCdmaRxText(this.txRxSim1Rat1, "1x :\n");
        String buildCdmaRxText2 = buildCdmaRxText(this.txRxSim1Rat2, "EVOD :\n");
        String buildCdmaRxText3 = buildCdmaRxText(this.txRxSim1Rat3, "GSM1 :\n");
        String buildUmtsRxText = buildUmtsRxText(this.txRxSim1Rat4, "UMTS1 :\n");
        String buildTdsRxText = buildTdsRxText(this.txRxSim1Rat6, "TDS1 :\n");
        String buildLteRxText = buildLteRxText(this.txRxSim1Rat5, "LTE1 :\n");
        String buildCdmaRxText4 = buildCdmaRxText(this.txRxSim2Rat1, "1X2 :\n");
        String buildCdmaRxText5 = buildCdmaRxText(this.txRxSim2Rat2, "EVDO2 :\n");
        String buildCdmaRxText6 = buildCdmaRxText(this.txRxSim2Rat3, "GSM2 :\n");
        String buildUmtsRxText2 = buildUmtsRxText(this.txRxSim2Rat4, "UMTS2 :\n");
        // Sub 1 blocks are collected in the same label order as sub 0: 1x, EVDO, GSM, UMTS, TDS,
        // LTE.
        StringBuilder sb = new StringBuilder();
        sb.append(buildCdmaRxText4);
        sb.append(buildCdmaRxText5);
        sb.append(buildCdmaRxText6);
        sb.append(buildUmtsRxText2);
        sb.append(buildTdsRxText(this.txRxSim2Rat6, "TDS2 :\n"));
        sb.append(buildLteRxText(this.txRxSim2Rat5, "LTE2 :\n"));
        // The first argument fills rf_info and the second fills rf_info_1.
        updateUi(buildCdmaRxText + buildCdmaRxText2 + buildCdmaRxText3 + buildUmtsRxText + buildTdsRxText + buildLteRxText, sb.toString());
    }

    /**
     * Formats one block with Tx power plus PRX and DRX Rx power; it also serves the GSM labels.
     * Nothing is printed, not even the label, unless rx0 state is 1. Tx power shows only when both
     * Tx state checks return 1, and a missing value leaves its label with no number.
     */
    private String buildCdmaRxText(TxRxInfo txRxInfo, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        if (txRxInfo != null) {
            if (txRxInfo.getRx0State() == 1) {
                sb.append(str);
                if (txRxInfo.getTxState() == 1 && txRxInfo.getTx().getState() == 1) {
                    sb.append("Tx power: ");
                    // The reading is divided by 10 for one decimal place: 235 prints 23.5dbm.
                    double k = txRxInfo.getTx().getPower();
                    sb.append(k / 10.0d);
                    sb.append("dbm");
                    sb.append("\n");
                } else {
                    sb.append("Tx power: ");
                    sb.append("\n");
                }
                // Readings below -2559 print as a blank label. Rx power gets a literal minus sign
                // before the divided value, so a reading of 853 prints -85.3dbm.
                if (txRxInfo.getRx0State() == 1 && txRxInfo.getRx0().getRxPower() >= -2559) {
                    sb.append("PRX");
                    sb.append(" -> Rx power: ");
                    sb.append("-");
                    double l = txRxInfo.getRx0().getRxPower();
                    sb.append(l / 10.0d);
                    sb.append("dbm");
                    sb.append("\n");
                } else {
                    sb.append("PRX");
                    sb.append(" -> Rx power: ");
                    sb.append("\n");
                }
                // DRX uses rx1 and its own state flag, with the same -2559 floor and minus sign.
                if (txRxInfo.getRx1State() == 1 && txRxInfo.getRx1().getRxPower() >= -2559) {
                    sb.append("DRX");
                    sb.append(" -> Rx power: ");
                    sb.append("-");
                    double l2 = txRxInfo.getRx1().getRxPower();
                    sb.append(l2 / 10.0d);
                    sb.append("dbm");
                    sb.append("\n");
                } else {
                    sb.append("DRX");
                    sb.append(" -> Rx power: ");
                    sb.append("\n");
                    sb.append("\n");
                }
            }
            return sb.toString();
        }
        return sb.toString();
    }

    /**
     * LTE block: Tx power and the RSRP of four receive paths, RX0 to RX3, each gated by its own
     * state flag and the -2559 floor. The block appears only when rx0 state is 1.
     */
    private String buildLteRxText(TxRxInfo txRxInfo, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        if (txRxInfo != null) {
            if (txRxInfo.getRx0State() == 1) {
                sb.append(str);
                if (txRxInfo.getTxState() == 1 && txRxInfo.getTx().getState() == 1) {
                    sb.append("Tx power: ");
                    double k = txRxInfo.getTx().getPower();
                    sb.append(k / 10.0d);
                    sb.append("dbm");
                    sb.append("\n");
                } else {
                    sb.append("Tx power: ");
                    sb.append("\n");
                }
                if (txRxInfo.getRx0State() == 1 && txRxInfo.getRx0().getRsrp() >= -2559) {
                    sb.append("RX0");
                    sb.append(" -> RSRP : ");
                    // RSRP keeps its own sign and is divided by 10: -1052 prints -105.2dbm.
                    double k2 = txRxInfo.getRx0().getRsrp();
                    sb.append(k2 / 10.0d);
                    sb.append("dbm");
                    sb.append("\n");
                } else {
                    sb.append("RX0");
                    sb.append(" -> RSRP : ");
                    sb.append("\n");
                }
                if (txRxInfo.getRx1State() == 1 && txRxInfo.getRx1().getRsrp() >= -2559) {
                    sb.append("RX1");
                    sb.append(" -> RSRP : ");
                    double k3 = txRxInfo.getRx1().getRsrp();
                    sb.append(k3 / 10.0d);
                    sb.append("dbm");
                    sb.append("\n");
                } else {
                    sb.append("RX1");
                    sb.append(" -> RSRP : ");
                    sb.append("\n");
                }
                // When rx2 state is not 1, or the reading is below -2559, only the label line is
                // printed.
                if (txRxInfo.getRx2State() == 1 && txRxInfo.getRx2().getRsrp() >= -2559) {
                    sb.append("RX2");
                    sb.append(" -> RSRP : ");
                    double k4 = txRxInfo.getRx2().getRsrp();
                    sb.append(k4 / 10.0d);
                    sb.append("dbm");
                    sb.append("\n");
                } else {
                    sb.append("RX2");
                    sb.append(" -> RSRP : ");
                    sb.append("\n");
                }
                if (txRxInfo.getRx3State() == 1 && txRxInfo.getRx3().getRsrp() >= -2559) {
                    sb.append("RX3");
                    sb.append(" -> RSRP : ");
                    double k5 = txRxInfo.getRx3().getRsrp();
                    sb.append(k5 / 10.0d);
                    sb.append("dbm");
                    sb.append("\n");
                } else {
                    sb.append("RX3");
                    sb.append(" -> RSRP : ");
                    sb.append("\n");
                    sb.append("\n");
                }
            }
            return sb.toString();
        }
        return sb.toString();
    }

    /**
     * TDS block: PRX and DRX RSCP only, with no Tx line. The reading is appended as read after a
     * literal minus sign, with no division, so 95 prints -95dbm.
     */
    private String buildTdsRxText(TxRxInfo txRxInfo, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        if (txRxInfo != null) {
            if (txRxInfo.getRx0State() == 1) {
                sb.append(str);
                if (txRxInfo.getRx0State() == 1 && txRxInfo.getRx0().getRscp() >= -2559) {
                    sb.append("PRX");
                    sb.append(" -> RSCP : ");
                    sb.append("-");
                    sb.append(txRxInfo.getRx0().getRscp());
                    sb.append("dbm");
                    sb.append("\n");
                } else {
                    sb.append("PRX");
                    sb.append(" -> RSCP : ");
                    sb.append("\n");
                }
                if (txRxInfo.getRx1State() == 1 && txRxInfo.getRx1().getRscp() >= -2559) {
                    sb.append("DRX");
                    sb.append(" -> RSCP : ");
                    sb.append("-");
                    sb.append(txRxInfo.getRx1().getRscp());
                    sb.append("dbm");
                    sb.append("\n");
                } else {
                    sb.append("DRX");
                    sb.append(" -> RSCP : ");
                    sb.append("\n");
                    sb.append("\n");
                }
            }
            return sb.toString();
        }
        return sb.toString();
    }

    /**
     * UMTS block: Tx power as read, then PRX and DRX RSCP divided by 10. Example: Tx 12 prints
     * 12dbm and RSCP -873 prints -87.3dbm.
     */
    private String buildUmtsRxText(TxRxInfo txRxInfo, String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("");
        if (txRxInfo != null) {
            if (txRxInfo.getRx0State() == 1) {
                sb.append(str);
                if (txRxInfo.getTxState() == 1 && txRxInfo.getTx().getState() == 1) {
                    sb.append("Tx power: ");
                    sb.append(txRxInfo.getTx().getPower());
                    sb.append("dbm");
                    sb.append("\n");
                } else {
                    sb.append("Tx power: ");
                    sb.append("\n");
                }
                if (txRxInfo.getRx0State() == 1 && txRxInfo.getRx0().getRscp() >= -2559) {
                    sb.append("PRX");
                    sb.append(" -> RSCP: ");
                    double j = txRxInfo.getRx0().getRscp();
                    sb.append(j / 10.0d);
                    sb.append("dbm");
                    sb.append("\n");
                } else {
                    sb.append("PRX");
                    sb.append(" -> RSCP: ");
                    sb.append("\n");
                }
                if (txRxInfo.getRx1State() == 1 && txRxInfo.getRx1().getRscp() >= -2559) {
                    sb.append("DRX");
                    sb.append(" -> RSCP: ");
                    double j2 = txRxInfo.getRx1().getRscp();
                    sb.append(j2 / 10.0d);
                    sb.append("dbm");
                    sb.append("\n");
                } else {
                    sb.append("DRX");
                    sb.append(" -> RSCP: ");
                    sb.append("\n");
                    sb.append("\n");
                }
            }
            return sb.toString();
        }
        return sb.toString();
    }

    /**
     * Formats an NR block into txRxInfoText instead of returning it, and sums the Tx power and the
     * four RSRP readings into totalRsrp. Unlike the other builders it checks no rx state flags, so
     * a non-null slot always prints all four RX lines.
     */
    private void appendTxRxInfo(TxRxInfo txRxInfo, String str) {
        StringBuilder sb = new StringBuilder();
        totalRsrp = 0;
        if (txRxInfo != null) {
            sb.append(str);
            if (txRxInfo.getTx().getState() == 1) {
                sb.append("Tx power: ");
                double k = txRxInfo.getTx().getPower();
                sb.append(k / 10.0d);
                sb.append("dbm");
                sb.append("\n");
            } else {
                sb.append("Tx power: ");
                sb.append("\n");
            }
            // Tx power is added to the sum even when the Tx state is not 1.
            totalRsrp += txRxInfo.getTx().getPower();
            int k2 = txRxInfo.getRx0().getRsrp();
            sb.append("RX0");
            // Readings below -2559 print a blank RSRP but still count in the sum.
            if (k2 >= -2559) {
                sb.append(" -> RSRP : ");
                double k3 = txRxInfo.getRx0().getRsrp();
                sb.append(k3 / 10.0d);
                sb.append("dbm");
                sb.append("\n");
            } else {
                sb.append(" -> RSRP : ");
                sb.append("\n");
            }
            totalRsrp += txRxInfo.getRx0().getRsrp();
            int k4 = txRxInfo.getRx1().getRsrp();
            sb.append("RX1");
            if (k4 >= -2559) {
                sb.append(" -> RSRP : ");
                double k5 = txRxInfo.getRx1().getRsrp();
                sb.append(k5 / 10.0d);
                sb.append("dbm");
                sb.append("\n");
            } else {
                sb.append(" -> RSRP : ");
                sb.append("\n");
            }
            totalRsrp += txRxInfo.getRx1().getRsrp();
            int k6 = txRxInfo.getRx2().getRsrp();
            sb.append("RX2");
            if (k6 >= -2559) {
                sb.append(" -> RSRP : ");
                double k7 = txRxInfo.getRx2().getRsrp();
                sb.append(k7 / 10.0d);
                sb.append("dbm");
                sb.append("\n");
            } else {
                sb.append(" -> RSRP : ");
                sb.append("\n");
            }
            totalRsrp += txRxInfo.getRx2().getRsrp();
            int k8 = txRxInfo.getRx3().getRsrp();
            sb.append("RX3");
            if (k8 >= -2559) {
                sb.append(" -> RSRP : ");
                double k9 = txRxInfo.getRx3().getRsrp();
                sb.append(k9 / 10.0d);
                sb.append("dbm");
                sb.append("\n");
            } else {
                sb.append(" -> RSRP : ");
                sb.append("\n");
            }
            totalRsrp += txRxInfo.getRx3().getRsrp();
        } else {
            logDebug("txRxInfo == NULL");
        }
        // A zero sum blanks the whole block, label included. A null slot always gives zero, and so
        // do readings that add up to zero, such as Tx 100 with RSRP -100, 0, 0, 0.
        if (totalRsrp != 0) {
            this.txRxInfoText = sb.toString();
            Log.d(LOG_TAG, this.txRxInfoText);
            return;
        }
        this.txRxInfoText = "";
    }

    /**
     * Sets the four state views and both radio views; callers run on the main thread. While the
     * frame is shown, the same text plus garlaTix and the last NR strings go to the service in one
     * message with code 1002. With no connected service the message is dropped and nothing is
     * logged.
     */
    private void updateUi(String str, String str2) {
        logDebug("updateUI rfInfoMsg:" + str + ",rfInfoMsg1:" + str2);
        quavofenStateText.setText(quavofenStates[0]);
        quavofenState2Text.setText(quavofenStates[1]);
        quavofenState5g1Text.setText(quavofenStates5g[0]);
        quavofenState5g2Text.setText(quavofenStates5g[1]);
        rfInfoText.setText(str);
        rfInfo1Text.setText(str2);
        // Clears the scratch output of appendTxRxInfo; the NR views keep their text, because
        // update5gSignal has already copied it into the views and into nrInfo and nrInfo1.
        this.txRxInfoText = "";
        if (frameShown) {
            Message obtain = Message.obtain(null, 1002);
            Bundle bundle = new Bundle();
            bundle.putString("ant", garlaTix);
            bundle.putString("rf_if", str);
            bundle.putString("rf_if_1", str2);
            bundle.putString("NrInfo", nrInfo);
            bundle.putString("NrInfo_1", nrInfo1);
            obtain.setData(bundle);
            try {
                if (serviceMessenger != null) {
                    serviceMessenger.send(obtain);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void logDebug(String str) {
        Log.d(LOG_TAG, str);
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. serviceMessenger stays null until
     * onServiceConnected runs, so frame clicks before then do nothing.
     */
    private void initService() {
        logDebug("initService");
        context.bindService(new Intent(context, QUAVOFENSettingsService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Wraps the service binder in a Messenger, the only channel this class uses to talk to the
     * frame.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            serviceMessenger = new Messenger(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceMessenger = null;
        }
    };

    /**
     * Sends code 1000 and marks the frame shown only if the send went out. With no messenger, or
     * on RemoteException, frameShown keeps its old value.
     */
    private void showFloatFrame() {
        Message obtain = Message.obtain(null, 1000);
        try {
            if (serviceMessenger != null) {
                serviceMessenger.send(obtain);
                frameShown = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        logDebug("showFloatFrame");
    }

    /**
     * Sends code 1001 and clears frameShown only on success. onDestroy also calls this, before
     * unbinding.
     */
    private void removeFloatFrame() {
        Message obtain = Message.obtain(null, 1001);
        try {
            if (serviceMessenger != null) {
                serviceMessenger.send(obtain);
                frameShown = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        logDebug("removeFloatFrame");
    }

    /**
     * Runs on the main looper, so every branch may touch views. Both the polling messages and the
     * command replies from the helper arrive here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            boolean z;
            super.handleMessage(message);
            logDebug("handleMessage what:" + message.what);
            switch (message.what) {
                // This asks for the antenna state once. The repeat is scheduled from onQuavofenState
                // after each reply, so a missing reply ends the cycle.
                case EVENT_UPDATE_STATE_TRIGGER:
                    QuavofenSettingsFragment.this.quavofenManager.requestQuavofenState(subId, 0);
                    return;
                case EVENT_UPDATE_SIM1_INFO:
                    // The types are fetched again on every pass, so a change of network shows up
                    // on the next one-second poll.
                    radioTypeSim1 = QuavofenSettingsFragment.this.quavofenManager.getNetworkTypes(0);
                    logDebug("mHandler mRadioTypeSim1[0]=" + QuavofenSettingsFragment.this.radioTypeSim1[0] + " mRadioTypeSim1[1]=" + QuavofenSettingsFragment.this.radioTypeSim1[1]);
                    // No type yet: retry in 1000 ms without sending a request. Otherwise the chain
                    // continues from setSim1TxRxInfo once the tag 2 reply arrives.
                    if (QuavofenSettingsFragment.this.radioTypeSim1[0] == -1) {
                        QuavofenSettingsFragment.this.handler.sendEmptyMessageDelayed(EVENT_UPDATE_SIM1_INFO, 1000);
                        return;
                    }
                    // Primary type with tag 2. The secondary is requested with tag 0 only if it is
                    // present and different, so two equal types are asked for once.
                    QuavofenSettingsFragment.this.quavofenManager.requestTxRxInfo(subId, QuavofenSettingsFragment.this.radioTypeSim1[0], 2);
                    if (!(QuavofenSettingsFragment.this.radioTypeSim1[1] == -1 || QuavofenSettingsFragment.this.radioTypeSim1[1] == QuavofenSettingsFragment.this.radioTypeSim1[0])) {
                        QuavofenSettingsFragment.this.quavofenManager.requestTxRxInfo(QuavofenSettingsFragment.this.subId, QuavofenSettingsFragment.this.radioTypeSim1[1], 0);
                        return;
                    }
                    return;
                case EVENT_UPDATE_SIM2_INFO:
                    radioTypeSim2 = QuavofenSettingsFragment.this.quavofenManager.getNetworkTypes(1);
                    logDebug("mHandler mRadioTypeSim2[0]=" + radioTypeSim2[0] + " mRadioTypeSim2[1]=" + radioTypeSim2[1]);
                    if (radioTypeSim2[0] == -1) {
                        QuavofenSettingsFragment.this.handler.sendEmptyMessageDelayed(EVENT_UPDATE_SIM2_INFO, 1000);
                        return;
                    }
                    // Same as the sub 0 case, with tags 3 and 1 and the sub fixed at 1.
                    QuavofenSettingsFragment.this.quavofenManager.requestTxRxInfo(1, QuavofenSettingsFragment.this.radioTypeSim2[0], 3);
                    if (!(radioTypeSim2[1] == -1 || radioTypeSim2[1] == radioTypeSim2[0])) {
                        QuavofenSettingsFragment.this.quavofenManager.requestTxRxInfo(1, QuavofenSettingsFragment.this.radioTypeSim2[1], 1);
                        return;
                    }
                    return;
                case EVENT_UPDATE_5G1_INFO:
                    logDebug("get sub0 nr5g tx rx info");
                    // NR request with tag 4; the reply fills txRxNr5g1 and posts
                    // EVENT_UPDATE_5G1_SIGNAL, which formats it and schedules the next request.
                    QuavofenSettingsFragment.this.quavofenManager.requestTxRxInfo(0, NetworkType.SUB6.code, 4);
                    return;
                case EVENT_UPDATE_5G2_INFO:
                    logDebug("get sub1 nr5g tx rx info");
                    QuavofenSettingsFragment.this.quavofenManager.requestTxRxInfo(1, NetworkType.SUB6.code, 5);
                    return;
                case EVENT_UPDATE_5G1_SIGNAL:
                    QuavofenSettingsFragment.this.update5gSignal(0);
                    return;
                case EVENT_UPDATE_5G2_SIGNAL:
                    QuavofenSettingsFragment.this.update5gSignal(1);
                    return;
                case EVENT_SET_QUAVOFEN_STATE_DONE:
                    Bundle data = message.getData();
                    if (data == null) {
                        return;
                    }
                    // After a fixed-antenna command succeeds, the enable state is read again so
                    // the toggle matches it; a nonzero result is only logged.
                    if (data.getInt("result") == 0) {
                        QuavofenSettingsFragment.this.quavofenManager.requestWithMessage(subId, 0, QuavofenSettingsFragment.this.handler.obtainMessage(EVENT_GET_QUAVOFEN_ENABLE_DISABLE_DONE));
                        return;
                    } else {
                        logDebug("EVENT_SET_QUAVOFEN_STATE_DONE callback error!");
                        return;
                    }
                case EVENT_SET_QUAVOFEN_ENABLE_DISABLE_DONE:
                    Bundle data2 = message.getData();
                    if (data2 == null) {
                        return;
                    }
                    if (data2.getInt("result") == 0) {
                        logDebug("EVENT_SET_QUAVOFEN_ENABLE_DISABLE_DONE callback success");
                        return;
                    } else {
                        logDebug("EVENT_SET_QUAVOFEN_ENABLE_DISABLE_DONE callback error!");
                        return;
                    }
                case EVENT_GET_QUAVOFEN_ENABLE_DISABLE_DONE:
                    Bundle data3 = message.getData();
                    if (data3 == null) {
                        logDebug("handleMessage bundle is null!");
                        return;
                    } else if (data3.getInt("result") == 0) {
                        // keyInt 0 leaves the toggle off and sets forceAntFlag. Any other value,
                        // for example 1, checks the toggle and clears the flag.
                        quavofenEnableState = data3.getInt("keyInt");
                        if (quavofenEnableState == 0) {
                            forceAntFlag = true;
                            z = false;
                        } else {
                            forceAntFlag = false;
                            z = true;
                        }
                        enableToggle.setChecked(z);
                        logDebug("handle EVENT_GET_QUAVOFEN_ENABLE_DISABLE_DONE, mForceAntFlag = " + forceAntFlag + " check = " + z);
                        return;
                    } else {
                        logDebug("EVENT_GET_QUAVOFEN_ENABLE_DISABLE_DONE callback error!");
                        return;
                    }
                default:
                    return;
            }
        }
    };

    /**
     * Starts every chain once, all 100 ms from now: the redraw runnable, the state trigger and the
     * sub 0 type poll. The 5G chains need supportNr5g and the sub 1 chains need a dual-SIM mode,
     * so dual-SIM without NR starts only the sub 1 type poll. After that, each chain keeps itself
     * going through its reply callback.
     */
    private void startGetQuavofenState() {
        // Set before anything is queued, so the first replies are allowed to reschedule.
        polling = true;
        this.handler.postDelayed(this.pollRunnable, 100);
        this.handler.sendEmptyMessageDelayed(EVENT_UPDATE_STATE_TRIGGER, 100);
        this.handler.sendEmptyMessageDelayed(EVENT_UPDATE_SIM1_INFO, 100);
        if (supportNr5g) {
            this.handler.sendEmptyMessageDelayed(EVENT_UPDATE_5G1_INFO, 100);
        }
        if (isDualSimMode() && supportNr5g) {
            this.handler.sendEmptyMessageDelayed(EVENT_UPDATE_SIM2_INFO, 100);
            this.handler.sendEmptyMessageDelayed(EVENT_UPDATE_5G2_INFO, 100);
        } else if (isDualSimMode()) {
            this.handler.sendEmptyMessageDelayed(EVENT_UPDATE_SIM2_INFO, 100);
        }
        logDebug("startGetQUAVOFENState");
    }

    /**
     * Cancels the pending redraw and data polls, and keeps late replies from queueing new ones, so
     * that no callbacks run while stopped.
     */
    private void stopGetQuavofenState() {
        polling = false;
        this.handler.removeCallbacks(this.pollRunnable);
        this.handler.removeMessages(EVENT_UPDATE_STATE_TRIGGER);
        this.handler.removeMessages(EVENT_UPDATE_SIM1_INFO);
        if (supportNr5g) {
            this.handler.removeMessages(EVENT_UPDATE_5G1_INFO);
        }
        // Sub 1 messages are removed in dual-SIM mode whether or not NR is supported; removing a
        // code that is not queued has no effect.
        if (isDualSimMode()) {
            this.handler.removeMessages(EVENT_UPDATE_SIM2_INFO);
            this.handler.removeMessages(EVENT_UPDATE_5G2_INFO);
        }
        logDebug("stopGetQUAVOFENState");
    }

    /**
     * This reposts itself every 1000 ms until stopGetQuavofenState removes it.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Redraws from the cached fields only; the requests themselves are driven by the
            // message chains.
            QuavofenSettingsFragment.this.displayQuavofenState();
            QuavofenSettingsFragment.this.handler.postDelayed(this, 1000);
        }
    };

    /**
     * The show and close buttons only send frame messages; polling is started and stopped by the
     * lifecycle methods.
     */
    private View.OnClickListener showFrameListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            QuavofenSettingsFragment.this.showFloatFrame();
        }
    };

    private View.OnClickListener closeFrameListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            QuavofenSettingsFragment.this.removeFloatFrame();
        }
    };

    /**
     * Routes a Tx/Rx reply by its type value. These values match the tags the handler passes to
     * requestTxRxInfo: 2 and 0 for the sub 0 primary and secondary, 3 and 1 for sub 1, and 4 and 5
     * for NR on sub 0 and sub 1. Other types are ignored.
     */
    @Override
    public void onTxRxInfo(int type, TxRxInfo txRxInfo) {
        logDebug("updateRadioTxRxInfo type:" + type);
        switch (type) {
            case 0:
                // A secondary reply is kept only when the secondary type is 1 or 6, going into
                // Rat1 or Rat2; other types are dropped.
                switch (radioTypeSim1[1]) {
                    case 1:
                        txRxSim1Rat1 = txRxInfo;
                        break;
                    case 6:
                        txRxSim1Rat2 = txRxInfo;
                        break;
                }
                return;
            case 2:
                setSim1TxRxInfo(txRxInfo);
                return;
            case 3:
                setSim2TxRxInfo(txRxInfo);
                return;
            case 1:
                switch (radioTypeSim2[1]) {
                    case 1:
                        txRxSim2Rat1 = txRxInfo;
                        break;
                    case 6:
                        txRxSim2Rat2 = txRxInfo;
                        break;
                }
                return;
            case 4:
                // NR replies are formatted later through the handler, so the view update runs on
                // the main thread.
                txRxNr5g1 = txRxInfo;
                handler.sendEmptyMessage(EVENT_UPDATE_5G1_SIGNAL);
                return;
            case 5:
                txRxNr5g2 = txRxInfo;
                handler.sendEmptyMessage(EVENT_UPDATE_5G2_SIGNAL);
                return;
            default:
                return;
        }
    }

    /**
     * Stores the sub 0 primary reply in the slot chosen by radioTypeSim1[0] and clears the other
     * five, so the display shows only the current type. Example: type 4 fills txRxSim1Rat5, which
     * prints under the LTE1 label; a type outside the cases, such as 5, clears all six.
     */
    private void setSim1TxRxInfo(TxRxInfo txRxInfo) {
        logDebug("mRadioTypeSim1[0]: " + radioTypeSim1[0] + ",oplusTxRxInfo:" + txRxInfo);
        switch (radioTypeSim1[0]) {
            case 0:
                txRxSim1Rat3 = txRxInfo;
                txRxSim1Rat4 = null;
                txRxSim1Rat1 = null;
                txRxSim1Rat2 = null;
                txRxSim1Rat6 = null;
                txRxSim1Rat5 = null;
                break;
            case 1:
                txRxSim1Rat1 = txRxInfo;
                txRxSim1Rat3 = null;
                txRxSim1Rat4 = null;
                txRxSim1Rat2 = null;
                txRxSim1Rat6 = null;
                txRxSim1Rat5 = null;
                break;
            case 2:
                txRxSim1Rat4 = txRxInfo;
                txRxSim1Rat3 = null;
                txRxSim1Rat1 = null;
                txRxSim1Rat2 = null;
                txRxSim1Rat6 = null;
                txRxSim1Rat5 = null;
                break;
            case 3:
                txRxSim1Rat6 = txRxInfo;
                txRxSim1Rat3 = null;
                txRxSim1Rat4 = null;
                txRxSim1Rat1 = null;
                txRxSim1Rat2 = null;
                txRxSim1Rat5 = null;
                break;
            case 4:
                txRxSim1Rat5 = txRxInfo;
                txRxSim1Rat3 = null;
                txRxSim1Rat4 = null;
                txRxSim1Rat1 = null;
                txRxSim1Rat2 = null;
                txRxSim1Rat6 = null;
                break;
            case 6:
                txRxSim1Rat2 = txRxInfo;
                txRxSim1Rat3 = null;
                txRxSim1Rat4 = null;
                txRxSim1Rat1 = null;
                txRxSim1Rat6 = null;
                txRxSim1Rat5 = null;
                break;
            default:
                txRxSim1Rat5 = null;
                txRxSim1Rat3 = null;
                txRxSim1Rat4 = null;
                txRxSim1Rat1 = null;
                txRxSim1Rat2 = null;
                txRxSim1Rat6 = null;
                break;
        }
        // Drops the previous NR reading for sub 0.
        txRxNr5g1 = null;
        // The next poll is queued only while polling and when none is pending, so that replies
        // arriving together or after a stop never start parallel polling chains.
        if (polling && !handler.hasMessages(EVENT_UPDATE_SIM1_INFO)) {
            handler.sendEmptyMessageDelayed(EVENT_UPDATE_SIM1_INFO, 1000);
        }
    }

    /**
     * Sub 1 version of setSim1TxRxInfo: it uses radioTypeSim2[0] and the sub 1 slots, then
     * reschedules the sub 1 type poll under the same polling check.
     */
    private void setSim2TxRxInfo(TxRxInfo txRxInfo) {
        logDebug("mRadioTypeSim2[0]: " + radioTypeSim2[0] + ",oplusTxRxInfo:" + txRxInfo);
        switch (radioTypeSim2[0]) {
            case 0:
                txRxSim2Rat3 = txRxInfo;
                txRxSim2Rat4 = null;
                txRxSim2Rat1 = null;
                txRxSim2Rat2 = null;
                txRxSim2Rat6 = null;
                txRxSim2Rat5 = null;
                break;
            case 1:
                txRxSim2Rat1 = txRxInfo;
                txRxSim2Rat3 = null;
                txRxSim2Rat4 = null;
                txRxSim2Rat2 = null;
                txRxSim2Rat6 = null;
                txRxSim2Rat5 = null;
                break;
            case 2:
                txRxSim2Rat4 = txRxInfo;
                txRxSim2Rat3 = null;
                txRxSim2Rat1 = null;
                txRxSim2Rat2 = null;
                txRxSim2Rat6 = null;
                txRxSim2Rat5 = null;
                break;
            case 3:
                txRxSim2Rat6 = txRxInfo;
                txRxSim2Rat3 = null;
                txRxSim2Rat4 = null;
                txRxSim2Rat1 = null;
                txRxSim2Rat2 = null;
                txRxSim2Rat5 = null;
                break;
            case 4:
                txRxSim2Rat5 = txRxInfo;
                txRxSim2Rat3 = null;
                txRxSim2Rat4 = null;
                txRxSim2Rat1 = null;
                txRxSim2Rat2 = null;
                txRxSim2Rat6 = null;
                break;
            case 6:
                txRxSim2Rat2 = txRxInfo;
                txRxSim2Rat3 = null;
                txRxSim2Rat4 = null;
                txRxSim2Rat1 = null;
                txRxSim2Rat6 = null;
                txRxSim2Rat5 = null;
                break;
            default:
                txRxSim2Rat5 = null;
                txRxSim2Rat3 = null;
                txRxSim2Rat4 = null;
                txRxSim2Rat1 = null;
                txRxSim2Rat2 = null;
                txRxSim2Rat6 = null;
                break;
        }
        txRxNr5g2 = null;
        if (polling && !handler.hasMessages(EVENT_UPDATE_SIM2_INFO)) {
            handler.sendEmptyMessageDelayed(EVENT_UPDATE_SIM2_INFO, 1000);
        }
    }

    /**
     * Runs after onCreateView, so all view fields are set. The helper is created here with this
     * fragment as its listener, before any code that calls it; onResume, which starts polling,
     * comes later.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.quavofenManager = new QuavofenSettingsHelper(context, this);
        this.enableToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuavofenSettingsFragment quavofenSettingsFragment = QuavofenSettingsFragment.this;
                // A checked toggle means state 1 and forceAntFlag false; unchecked means 0 and
                // true. The boolean sent is forceAntFlag, and the reply comes back as
                // EVENT_SET_QUAVOFEN_ENABLE_DISABLE_DONE.
                int i = 1;
                if (!quavofenSettingsFragment.enableToggle.isChecked()) {
                    i = 0;
                }
                quavofenSettingsFragment.quavofenEnableState = i;
                if (QuavofenSettingsFragment.this.quavofenEnableState == 1) {
                    QuavofenSettingsFragment.this.forceAntFlag = false;
                } else {
                    QuavofenSettingsFragment.this.forceAntFlag = true;
                }
                QuavofenSettingsFragment.this.quavofenManager.sendBooleanRequest(QuavofenSettingsFragment.this.subId, 0, QuavofenSettingsFragment.this.forceAntFlag, QuavofenSettingsFragment.this.handler.obtainMessage(EVENT_SET_QUAVOFEN_ENABLE_DISABLE_DONE));
            }
        });
        // A long press on either fix button opens the menu built in onCreateContextMenu.
        registerForContextMenu(this.fix234gButton);
        registerForContextMenu(this.fix5gButton);
        this.quavofenStateText.setText("");
        this.quavofenState5g1Text.setText("");
        this.quavofenState2Text.setText("");
        this.quavofenState5g2Text.setText("");
        logDebug("SUPPORT NR5G " + supportNr5g);
        // 8 is View.GONE, so the 5G views take no space when NR is not supported.
        if (!supportNr5g) {
            this.quavofenState5g1Text.setVisibility(8);
            this.quavofenState5g2Text.setVisibility(8);
            this.nr5g1Text.setVisibility(8);
            this.nr5g2Text.setVisibility(8);
            this.fix5gButton.setVisibility(8);
        }
        initService();
        // Asks for the current enable state, so the toggle starts in the position the helper
        // reports.
        this.quavofenManager.requestWithMessage(subId, 0, handler.obtainMessage(EVENT_GET_QUAVOFEN_ENABLE_DISABLE_DONE));
        // Set to true here and back to false in onDestroy.
        SystemPropertyUtil.setQuavofenSettingsRunning("true");
    }

    /**
     * Only inflates the layout, finds the views and hooks up the frame buttons; listeners that
     * need the helper are attached later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.activity_quavofen_settings, viewGroup, false);
        this.showFrameButton = (Button) inflate.findViewById(R.id.quavofen_show_frame);
        this.closeFrameButton = (Button) inflate.findViewById(R.id.quavofen_close_frame);
        this.showFrameButton.setOnClickListener(this.showFrameListener);
        this.closeFrameButton.setOnClickListener(this.closeFrameListener);
        this.enableToggle = (ToggleButton) inflate.findViewById(R.id.quavofen_enable_disable);
        this.fix234gButton = (Button) inflate.findViewById(R.id.quavofen_fix_234G);
        this.fix5gButton = (Button) inflate.findViewById(R.id.quavofen_fix_5G);
        this.quavofenStateText = (TextView) inflate.findViewById(R.id.quavofen_state);
        this.quavofenState5g1Text = (TextView) inflate.findViewById(R.id.quavofen_state_5g1);
        this.quavofenState2Text = (TextView) inflate.findViewById(R.id.quavofen_state2);
        this.quavofenState5g2Text = (TextView) inflate.findViewById(R.id.quavofen_state_5g2);
        this.rfInfoText = (TextView) inflate.findViewById(R.id.rf_info);
        this.rfInfo1Text = (TextView) inflate.findViewById(R.id.rf_info_1);
        this.nr5g1Text = (TextView) inflate.findViewById(R.id.rf_info_5g);
        this.nr5g2Text = (TextView) inflate.findViewById(R.id.rf_info_5g1);
        return inflate;
    }

    @Override
    public void onAttach(Context context2) {
        super.onAttach(context2);
        this.context = context2;
    }

    /**
     * Items 1 to 4 send the value id minus 1 with network 0, and items 5 to 8 send id minus 5 with
     * NetworkType.SUB6.code. Example: item 7 sends 2 on SUB6. Each reply arrives as
     * EVENT_SET_QUAVOFEN_STATE_DONE, and the super result is returned for every item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1:
                Toast.makeText(context, "Antenna UP", Toast.LENGTH_SHORT).show();
                this.quavofenManager.sendIntRequest(subId, 0, 0, handler.obtainMessage(EVENT_SET_QUAVOFEN_STATE_DONE));
                break;
            case 2:
                Toast.makeText(context, "Antenna DOWN", Toast.LENGTH_SHORT).show();
                this.quavofenManager.sendIntRequest(subId, 0, 1, handler.obtainMessage(EVENT_SET_QUAVOFEN_STATE_DONE));
                break;
            case 3:
                Toast.makeText(context, "FIX PRX MIMO", Toast.LENGTH_SHORT).show();
                this.quavofenManager.sendIntRequest(subId, 0, 2, handler.obtainMessage(EVENT_SET_QUAVOFEN_STATE_DONE));
                break;
            case 4:
                Toast.makeText(context, "FIX DRX MIMO", Toast.LENGTH_SHORT).show();
                this.quavofenManager.sendIntRequest(subId, 0, 3, handler.obtainMessage(EVENT_SET_QUAVOFEN_STATE_DONE));
                break;
            case 5:
                Toast.makeText(context, "5G Antenna UP", Toast.LENGTH_SHORT).show();
                this.quavofenManager.sendIntRequest(subId, NetworkType.SUB6.code, 0, handler.obtainMessage(EVENT_SET_QUAVOFEN_STATE_DONE));
                break;
            case 6:
                Toast.makeText(context, "5G Antenna DOWN", Toast.LENGTH_SHORT).show();
                this.quavofenManager.sendIntRequest(subId, NetworkType.SUB6.code, 1, handler.obtainMessage(EVENT_SET_QUAVOFEN_STATE_DONE));
                break;
            case 7:
                Toast.makeText(context, "5G FIX PRX MIMO", Toast.LENGTH_SHORT).show();
                this.quavofenManager.sendIntRequest(subId, NetworkType.SUB6.code, 2, handler.obtainMessage(EVENT_SET_QUAVOFEN_STATE_DONE));
                break;
            case 8:
                Toast.makeText(context, "5G FIX DRX MIMO", Toast.LENGTH_SHORT).show();
                this.quavofenManager.sendIntRequest(subId, NetworkType.SUB6.code, 3, handler.obtainMessage(EVENT_SET_QUAVOFEN_STATE_DONE));
                break;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Handles a state reply: rebuilds garlaTix with one line per entry, updates the four state
     * slots and redraws, then queues the next trigger in 1000 ms if polling is on and none is
     * pending. A null reply returns before that rescheduling step.
     */
    @Override
    public void onQuavofenState(QuavofenStateInfo quavofenStateInfo) {
        if (quavofenStateInfo != null) {
            // Cleared before appending, so lines from an older reply do not pile up.
            this.garlaTix = "";
            for (int i = 0; i < quavofenStateInfo.length; i++) {
                this.garlaTix += this.quavofenManager.describeAntenna(quavofenStateInfo.rat[i], quavofenStateInfo.sub[i], quavofenStateInfo.position[i]) + "\n";
            }
            logDebug("updateQuavofenStates mFloatGarlaTix:" + this.garlaTix + ",length:" + quavofenStateInfo.length);
            dealWithQuavofenState(quavofenStateInfo.rat, quavofenStateInfo.sub, quavofenStateInfo.position, quavofenStateInfo.length);
            if (polling && !handler.hasMessages(EVENT_UPDATE_STATE_TRIGGER)) {
                handler.sendEmptyMessageDelayed(EVENT_UPDATE_STATE_TRIGGER, 1000);
            }
        }
    }

    /**
     * The item ids added here must match the cases in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        if (view.getId() == R.id.quavofen_fix_234G) {
            contextMenu.setHeaderTitle("FIX Antenna setting");
            contextMenu.add(1, 1, 1, "Antenna UP");
            contextMenu.add(1, 2, 1, "Antenna DOWN");
            contextMenu.add(1, 3, 1, "FIX PRX MIMO");
            contextMenu.add(1, 4, 1, "FIX DRX MIMO");
        } else if (view.getId() == R.id.quavofen_fix_5G) {
            contextMenu.setHeaderTitle("5G FIX Antenna setting");
            contextMenu.add(1, 5, 1, "5G Antenna UP");
            contextMenu.add(1, 6, 1, "5G Antenna DOWN");
            contextMenu.add(1, 7, 1, "5G FIX PRX MIMO");
            contextMenu.add(1, 8, 1, "5G FIX DRX MIMO");
        }
    }

    /**
     * True only for the strings dsds, dsda and tsts; null or any other value counts as single SIM.
     */
    private boolean isDualSimMode() {
        if (dualSimMode == null || (!dualSimMode.equals("dsds") && !dualSimMode.equals("dsda") && !dualSimMode.equals("tsts"))) {
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        logDebug("onCreate");
    }

    /**
     * Polling starts here only when the frame is hidden; if the frame is shown, pausing never
     * stopped it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!frameShown) {
            startGetQuavofenState();
        }
        logDebug("onResume");
    }

    /**
     * Stops polling and closes the frame whatever frameShown is, then unbinds. The context from
     * onAttach is still needed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        logDebug("onDestroy");
        stopGetQuavofenState();
        removeFloatFrame();
        context.unbindService(serviceConnection);
        SystemPropertyUtil.setQuavofenSettingsRunning("false");
    }

    /**
     * While the frame is shown, polling keeps running in the background, so the frame keeps
     * getting updates through updateUi.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!frameShown) {
            stopGetQuavofenState();
        }
        logDebug("onPause");
    }

    /**
     * Same check as onPause. Stopping twice is harmless, because stopping only clears the flag and
     * removes queued work.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!frameShown) {
            stopGetQuavofenState();
        }
        logDebug("onStop");
    }

    /**
     * Only sub 0 and sub 1 are handled, and any other value is ignored. Each call displays the
     * last NR info, stores it for the floating frame, and queues the next request while polling if
     * none is pending.
     */
    private void update5gSignal(int i) {
        logDebug("set5GSignal subID = " + i);
        if (i != 0) {
            if (i == 1) {
                // txRxInfoText is read right after appendTxRxInfo fills it, so the two calls must
                // stay together.
                appendTxRxInfo(txRxNr5g2, "NR5G2 :\n");
                nr5g2Text.setText(txRxInfoText);
                nrInfo1 = txRxInfoText;
                if (polling && !handler.hasMessages(EVENT_UPDATE_5G2_INFO)) {
                    handler.sendEmptyMessageDelayed(EVENT_UPDATE_5G2_INFO, 1000);
                }
            }
        } else {
            appendTxRxInfo(txRxNr5g1, "NR5G1 :\n");
            nr5g1Text.setText(txRxInfoText);
            nrInfo = txRxInfoText;
            if (polling && !handler.hasMessages(EVENT_UPDATE_5G1_INFO)) {
                handler.sendEmptyMessageDelayed(EVENT_UPDATE_5G1_INFO, 1000);
            }
        }
    }
}
