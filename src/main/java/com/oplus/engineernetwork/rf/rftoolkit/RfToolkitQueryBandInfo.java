/*
 * Requests band bitmasks for several radio technologies through an FtmManager client and shows the
 * decoded band lists on screen. onCreate sends the requests from a single-thread executor. Each
 * request carries a Message whose what code tells the handler which mask the reply holds. The
 * handler stores each successful mask in a field and calls the matching append method, which turns
 * set bits into band labels in per-technology StringBuffers. When the last expected reply arrives
 * (1007 without NR support, 1009 with it), showResult posts a UI update that labels the non-empty
 * buffers and hides the rows of empty ones.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineernetwork.R;

import app.veldazo.FtmManager;
import util.FeatureFlags;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RfToolkitQueryBandInfo extends Activity {

    /**
     * Read once when the class loads. It decides both whether the two NR requests are sent and
     * which reply triggers showResult.
     */
    private static final boolean support5G = FeatureFlags.isNrSupported();

    /**
     * Static, so each onCreate replaces it with a new single-thread executor; it only runs
     * sendBandInfoRequests.
     */
    private static ExecutorService executor = null;

    /**
     * One text row per technology, which showResult either fills with the band list or hides.
     */
    private TextView cdmaText;
    private TextView gsmText;
    private TextView lteText;
    private TextView lteTddText;
    private TextView tdsText;
    private TextView wcdmaText;
    private TextView nr5gText;
    private TextView nr5gTddText;

    /**
     * Paired views per technology that showResult hides together with the matching text row when
     * that technology has no bands.
     */
    private View cdmaBView;
    private View cdmaGView;
    private View gsmBView;
    private View gsmGView;
    private View lteBView;
    private View lteGView;
    private View lteTddBView;
    private View lteTddGView;
    private View tdsBView;
    private View tdsGView;
    private View wcdmaBView;
    private View wcdmaGView;
    private View nr5gBView;
    private View nr5gGView;
    private View nr5gTddBView;
    private View nr5gTddGView;

    private FtmManager ftmClient;

    /**
     * Raw masks from the replies, left at 0 until a reply with result 0 arrives. gwcdmaBands feeds
     * the GSM, WCDMA and CDMA decoders together.
     */
    private long gwcdmaBands = 0;
    private long lteBands = 0;
    private long lteHighBands = 0;
    private long tdsBands = 0;
    private long nr5gBands = 0;
    private long nr5gHighBands = 0;

    /**
     * Decoded labels such as "B1;B3;". They are only appended to, never cleared, so handling the
     * same reply twice lists its bands twice.
     */
    private StringBuffer lteFddBuffer = new StringBuffer();
    private StringBuffer lteTddBuffer = new StringBuffer();
    private StringBuffer tdsBuffer = new StringBuffer();
    private StringBuffer wcdmaBuffer = new StringBuffer();
    private StringBuffer cdmaBuffer = new StringBuffer();
    private StringBuffer gsmBuffer = new StringBuffer();
    private StringBuffer nr5gFddBuffer = new StringBuffer();
    private StringBuffer nr5gTddBuffer = new StringBuffer();

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity; showResult posts to it as well. Replies are told apart by the what
     * codes set in sendBandInfoRequests.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logDebug("handleMessage what:" + msg.what);
            switch (msg.what) {
                // Reply to a mode request: only a result of 0 goes on to startAging. That call is
                // given a message from this same handler, so its result comes back here as 1001.
                case 1000:
                    int retCode1000 = msg.getData().getInt("result");
                    logDebug("handleMessage set ftm mode result:" + retCode1000);
                    if (retCode1000 != 0) {
                        return;
                    }
                    ftmClient.startAging(handler.obtainMessage(1001));
                    return;
                // Only logged; no field or view changes.
                case 1001:
                    Bundle bundle = msg.getData();
                    int retCode1001 = bundle.getInt("result");
                    logDebug("handleMessage set rf path result:" + retCode1001);
                    return;
                // Every data case follows one pattern: a "result" of 0 means the "keyLong" entry
                // holds the band mask. Any other result leaves the field at 0 and its buffer
                // untouched.
                case 1003:
                    Bundle bundle2 = msg.getData();
                    int retCode = bundle2.getInt("result");
                    logDebug("handleMessage get cdma result:" + retCode);
                    if (retCode == 0) {
                        // One mask serves three decoders, each testing its own bits.
                        gwcdmaBands = bundle2.getLong("keyLong");
                        logDebug("handleMessage mGWCBands:" + gwcdmaBands);
                        appendGsmBands();
                        appendWcdmaBands();
                        appendCdmaBands();
                    }
                    return;
                case 1005:
                    Bundle bundle3 = msg.getData();
                    int ret5 = bundle3.getInt("result");
                    logDebug("handleMessage result:" + ret5);
                    if (ret5 == 0) {
                        tdsBands = bundle3.getLong("keyLong");
                        logDebug("handleMessage mTdsBands:" + tdsBands);
                        appendTdsBands();
                    }
                    return;
                case 1006:
                    Bundle bundle4 = msg.getData();
                    int ret6 = bundle4.getInt("result");
                    logDebug("handleMessage result:" + ret6);
                    if (ret6 == 0) {
                        lteBands = bundle4.getLong("keyLong");
                        logDebug("handleMessage mLteBands:" + lteBands);
                        appendLteBands();
                    }
                    return;
                case 1007:
                    Bundle bundle5 = msg.getData();
                    int ret7 = bundle5.getInt("result");
                    logDebug("handleMessage result:" + ret7);
                    if (ret7 == 0) {
                        lteHighBands = bundle5.getLong("keyLong");
                        logDebug("handleMessage mLteHighBands:" + lteHighBands);
                        appendLteHighBands();
                    }
                    // With 5G support the result is shown once the NR5G high bands arrive
                    if (support5G) {
                        return;
                    }
                    // Without NR support this is the last request sent, so the display is built
                    // here from whatever the buffers hold from replies handled before this one.
                    showResult();
                    return;
                case 1008:
                    Bundle bundle6 = msg.getData();
                    int ret8 = bundle6.getInt("result");
                    logDebug("handleMessage result:" + ret8);
                    if (ret8 == 0) {
                        nr5gBands = bundle6.getLong("keyLong");
                        logDebug("handleMessage mNr5gBands:" + nr5gBands);
                        appendNr5gBands();
                    }
                    return;
                case 1009:
                    Bundle bundle7 = msg.getData();
                    int ret9 = bundle7.getInt("result");
                    logDebug("handleMessage result:" + ret9);
                    if (ret9 == 0) {
                        nr5gHighBands = bundle7.getLong("keyLong");
                        logDebug("handleMessage mNr5gHighBands:" + nr5gHighBands);
                        appendNr5gHighBands();
                    }
                    // With NR support this reply triggers showResult instead of 1007. A non-zero
                    // result still builds the screen, just without NR high bands.
                    if (support5G) {
                        showResult();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rftool_query_band_info);
        ftmClient = FtmManager.getInstance(this);
        initViews();
        // sendBandInfoRequests runs off the main thread; its results come back only through the
        // handler messages.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendBandInfoRequests();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logDebug("onDestroy.");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends up to six requests in a fixed order, pairing each setMode argument with a reply code:
     * 4→1003, 1→1005, 2→1006, 5→1007, and with NR support 6→1008, 7→1009.
     */
    private void sendBandInfoRequests() {
        Message messageCdma = this.handler.obtainMessage(1003);
        this.ftmClient.setMode(4, messageCdma);

        Message messageTds = this.handler.obtainMessage(1005);
        this.ftmClient.setMode(1, messageTds);

        Message messageLte = this.handler.obtainMessage(1006);
        this.ftmClient.setMode(2, messageLte);

        Message messageHigh = this.handler.obtainMessage(1007);
        this.ftmClient.setMode(5, messageHigh);

        logDebug("getBandInfo mSupport5G:" + support5G);
        // The NR requests are sent last, so by send order 1009 is the final reply expected.
        if (support5G) {
            Message messageNr5g = this.handler.obtainMessage(1008);
            this.ftmClient.setMode(6, messageNr5g);
            Message messageNr5gHigh = this.handler.obtainMessage(1009);
            this.ftmClient.setMode(7, messageNr5gHigh);
        }
    }

    /**
     * Runs before the executor starts, which matters because the runnable posted by showResult
     * dereferences every one of these views.
     */
    private void initViews() {
        this.lteText = (TextView) findViewById(R.id.TV_LTE);
        this.lteTddText = (TextView) findViewById(R.id.TV_LTE_TDD);
        this.wcdmaText = (TextView) findViewById(R.id.TV_WCDMA);
        this.cdmaText = (TextView) findViewById(R.id.TV_CDMA);
        this.tdsText = (TextView) findViewById(R.id.TV_TDS);
        this.gsmText = (TextView) findViewById(R.id.TV_GSM);
        this.nr5gText = (TextView) findViewById(R.id.TV_NR5G);
        this.nr5gTddText = (TextView) findViewById(R.id.TV_NR5G_TDD);

        this.lteBView = findViewById(R.id.V_LTE_B);
        this.lteGView = findViewById(R.id.V_LTE_G);
        this.lteTddBView = findViewById(R.id.V_LTE_TDD_B);
        this.lteTddGView = findViewById(R.id.V_LTE_TDD_G);
        this.wcdmaBView = findViewById(R.id.V_WCDMA_B);
        this.wcdmaGView = findViewById(R.id.V_WCDMA_G);
        this.cdmaBView = findViewById(R.id.V_CDMA_B);
        this.cdmaGView = findViewById(R.id.V_CDMA_G);
        this.tdsBView = findViewById(R.id.V_TDS_B);
        this.tdsGView = findViewById(R.id.V_TDS_G);
        this.gsmBView = findViewById(R.id.V_GSM_B);
        this.gsmGView = findViewById(R.id.V_GSM_G);
        this.nr5gBView = findViewById(R.id.V_NR5G_B);
        this.nr5gGView = findViewById(R.id.V_NR5G_G);
        this.nr5gTddBView = findViewById(R.id.V_NR5G_TDD_B);
        this.nr5gTddGView = findViewById(R.id.V_NR5G_TDD_G);
    }

    /**
     * All output goes under one fixed tag.
     */
    private static void logDebug(String msg) {
        Log.d("RfToolkitQueryBandInfo", msg);
    }

    /**
     * Append the CDMA band info
     */
    private void appendCdmaBands() {
        // Only bit 1 (mask 2) is checked, giving BC0. Unlike the GSM and WCDMA decoders, there is
        // no early return for a zero or negative mask.
        if ((gwcdmaBands & 2L) > 0) {
            cdmaBuffer.append("BC").append(0).append(";");
        } else {
            logDebug("CDMA Bands is empty");
        }
    }

    /**
     * Append the GSM band info
     */
    private void appendGsmBands() {
        // A zero mask, or a negative one (top bit set), is logged as empty and adds nothing.
        if (gwcdmaBands <= 0) {
            logDebug("GSM Bands is empty");
            return;
        }

        // Bit 19 gives GSM850, bit 8 GSM900, bit 7 GSM1800 and bit 21 GSM1900. For example, a mask
        // of 0x180 yields "GSM900;GSM1800;" because the checks run in this order.
        if ((gwcdmaBands & 0x80000L) > 0) {
            gsmBuffer.append("GSM").append(850).append(";");
        }

        if ((gwcdmaBands & 0x100L) > 0) {
            gsmBuffer.append("GSM").append(900).append(";");
        }

        if ((gwcdmaBands & 0x80L) > 0) {
            gsmBuffer.append("GSM").append(1800).append(";");
        }

        if ((gwcdmaBands & 0x200000L) > 0) {
            gsmBuffer.append("GSM").append(1900).append(";");
        }
    }

    /**
     * Append the lte band info
     */
    private void appendLteBands() {
        // Bit i means band i+1. Bands 33 to 48 go to the TDD list and the rest to FDD; for
        // example, 0x1 | (1L << 37) gives "B1;" in FDD and "B38;" in TDD.
        for (int i = 0; i < 64; i++) {
            if ((lteBands & (1L << i)) > 0) {
                int band = i + 1;
                if (33 <= band && band <= 48) {
                    lteTddBuffer.append("B").append(band).append(";");
                } else {
                    lteFddBuffer.append("B").append(band).append(";");
                }
            }
        }
        logDebug("sLteTddbands =" + lteTddBuffer + ",sLteFddbands =" + lteFddBuffer);
    }

    /**
     * Append the lte high band info
     */
    private void appendLteHighBands() {
        // Continues the numbering past the first mask: bit i means band i+65, so bits 0 to 21
        // cover B65 to B86, all treated as FDD. Bit 1 gives B66.
        for (int i = 0; i < 22; i++) {
            if ((lteHighBands & (1L << i)) > 0) {
                lteFddBuffer.append("B").append(i + 64 + 1).append(";");
            }
        }
    }

    /**
     * Append the NR5G band info
     */
    private void appendNr5gBands() {
        // Same bit-to-band rule as LTE, but with a different split: bands up to 33 go to FDD and
        // 34 and above to TDD. Bit 40 gives N41 in the TDD list.
        for (int i = 0; i < 64; i++) {
            if ((nr5gBands & (1L << i)) > 0) {
                int band = i + 1;
                if (band < 34) {
                    nr5gFddBuffer.append("N").append(band).append(";");
                } else {
                    nr5gTddBuffer.append("N").append(band).append(";");
                }
            }
        }
        logDebug("sNr5gFddbands =" + nr5gFddBuffer + ",sNr5gTddbands =" + nr5gTddBuffer);
    }

    /**
     * Append the NR5G high band info
     */
    private void appendNr5gHighBands() {
        // Bits 0 to 21 map to N65 to N86, all appended to the TDD list after whatever
        // appendNr5gBands has already added there.
        for (int i = 0; i < 22; i++) {
            if ((nr5gHighBands & (1L << i)) > 0) {
                nr5gTddBuffer.append("N").append(i + 64 + 1).append(";");
            }
        }
    }

    /**
     * Append the TDS CDMA band info
     */
    private void appendTdsBands() {
        // Same early return as GSM for a zero or negative mask. Bit 0 gives B34 and bit 5 (mask
        // 0x20) gives B39.
        if (tdsBands <= 0) {
            logDebug("TDS-CDMA Bands is empty");
            return;
        }

        if ((tdsBands & 1L) > 0) {
            tdsBuffer.append("B").append(34).append(";");
        }

        if ((tdsBands & 0x20L) > 0) {
            tdsBuffer.append("B").append(39).append(";");
        }
    }

    /**
     * Append the WCDMA band info
     */
    private void appendWcdmaBands() {
        // Bits 22 to 27 give B1 to B6, bits 48 to 50 give B7 to B9, and bit 60 gives B19. For
        // example, 0x400000 is bit 22, so the buffer gets "B1;".
        if (gwcdmaBands <= 0) {
            logDebug("WCDMA Bands is empty");
            return;
        }

        if ((gwcdmaBands & 0x400000L) > 0) {
            wcdmaBuffer.append("B").append(1).append(";");
        }

        if ((gwcdmaBands & 0x800000L) > 0) {
            wcdmaBuffer.append("B").append(2).append(";");
        }

        if ((gwcdmaBands & 0x1000000L) > 0) {
            wcdmaBuffer.append("B").append(3).append(";");
        }

        if ((gwcdmaBands & 0x2000000L) > 0) {
            wcdmaBuffer.append("B").append(4).append(";");
        }

        if ((gwcdmaBands & 0x4000000L) > 0) {
            wcdmaBuffer.append("B").append(5).append(";");
        }

        if ((gwcdmaBands & 0x8000000L) > 0) {
            wcdmaBuffer.append("B").append(6).append(";");
        }

        if ((gwcdmaBands & 0x1000000000000L) > 0) {
            wcdmaBuffer.append("B").append(7).append(";");
        }

        if ((gwcdmaBands & 0x2000000000000L) > 0) {
            wcdmaBuffer.append("B").append(8).append(";");
        }

        if ((gwcdmaBands & 0x4000000000000L) > 0) {
            wcdmaBuffer.append("B").append(9).append(";");
        }

        if ((gwcdmaBands & 0x1000000000000000L) > 0) {
            wcdmaBuffer.append("B").append(19).append(";");
        }
    }

    /**
     * Posting through the handler runs the view updates on its looper thread wherever showResult
     * is called from. Each technology is handled on its own: a non-empty buffer becomes the row
     * text with a label prefix, while an empty one hides the text and both paired views with GONE
     * so the row takes no space.
     */
    private void showResult() {
        logDebug("showResult");

        this.handler.post(new Runnable() {
            @Override
            public void run() {

                if (lteFddBuffer.length() > 0) {
                    lteText.setText("LTE FDD : " + lteFddBuffer);
                } else {
                    lteText.setVisibility(View.GONE);
                    lteBView.setVisibility(View.GONE);
                    lteGView.setVisibility(View.GONE);
                }

                if (lteTddBuffer.length() > 0) {
                    lteTddText.setText("LTE TDD : " + lteTddBuffer);
                } else {
                    lteTddText.setVisibility(View.GONE);
                    lteTddBView.setVisibility(View.GONE);
                    lteTddGView.setVisibility(View.GONE);
                }

                if (wcdmaBuffer.length() > 0) {
                    wcdmaText.setText("WCDMA : " + wcdmaBuffer);
                } else {
                    wcdmaText.setVisibility(View.GONE);
                    wcdmaBView.setVisibility(View.GONE);
                    wcdmaGView.setVisibility(View.GONE);
                }

                if (gsmBuffer.length() > 0) {
                    gsmText.setText("GSM : " + gsmBuffer);
                } else {
                    gsmText.setVisibility(View.GONE);
                    gsmBView.setVisibility(View.GONE);
                    gsmGView.setVisibility(View.GONE);
                }

                if (tdsBuffer.length() > 0) {
                    tdsText.setText("TDS : " + tdsBuffer);
                } else {
                    tdsText.setVisibility(View.GONE);
                    tdsBView.setVisibility(View.GONE);
                    tdsGView.setVisibility(View.GONE);
                }

                if (cdmaBuffer.length() > 0) {
                    cdmaText.setText("CDMA : " + cdmaBuffer);
                } else {
                    cdmaText.setVisibility(View.GONE);
                    cdmaBView.setVisibility(View.GONE);
                    cdmaGView.setVisibility(View.GONE);
                }

                if (nr5gFddBuffer.length() > 0) {
                    nr5gText.setText("NR5G FDD : " + nr5gFddBuffer);
                } else {
                    nr5gText.setVisibility(View.GONE);
                    nr5gBView.setVisibility(View.GONE);
                    nr5gGView.setVisibility(View.GONE);
                }

                if (nr5gTddBuffer.length() > 0) {
                    nr5gTddText.setText("NR5G TDD : " + nr5gTddBuffer);
                } else {
                    nr5gTddText.setVisibility(View.GONE);
                    nr5gTddBView.setVisibility(View.GONE);
                    nr5gTddGView.setVisibility(View.GONE);
                }
            }
        });
    }
}
