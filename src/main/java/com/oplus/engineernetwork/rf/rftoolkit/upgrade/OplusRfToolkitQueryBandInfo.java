/*
 * Shows which radio bands the device reports as supported, grouped by technology. onCreate binds
 * the layout and then starts a single background task. That task reads band bitmasks through
 * RfAgingHelper.getSupportBand into fields and turns each set bit into a label such as "B3;" in a
 * per-technology StringBuffer. It then posts one Runnable to the main-thread Handler, which either
 * shows each buffer's text or hides that technology's row. The NR5G masks are read and decoded
 * only when FeatureFlags.isNrSupported() was true at creation, so otherwise both NR5G rows are
 * hidden.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import rf.aging.KeepScreenOnActivity;
import rf.aging.RfAgingHelper;

import com.oplus.engineernetwork.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.FeatureFlags;

/**
 * The activity keeps the screen on through its superclass; every field below is filled once per
 * instance, during onCreate and the one background task it starts.
 */
public class OplusRfToolkitQueryBandInfo extends KeepScreenOnActivity {
    private static final String LOG_TAG = "OplusRfToolkitQueryBandInfo";
    /**
     * Static, so a second instance's onCreate replaces the reference with a new single-thread
     * executor; each executor runs just the one task submitted to it.
     */
    private static ExecutorService executor = null;
    private RfAgingHelper helper = null;
    private TextView lteFddText = null;
    private TextView lteTddText = null;
    private TextView wcdmaText = null;
    private TextView cdmaText = null;
    private TextView tdsText = null;
    private TextView gsmText = null;
    private TextView nr5gFddText = null;
    private TextView nr5gTddText = null;
    private View lteFddBView = null;
    private View lteFddGView = null;
    private View lteTddBView = null;
    private View lteTddGView = null;
    private View wcdmaBView = null;
    private View wcdmaGView = null;
    private View cdmaBView = null;
    private View cdmaGView = null;
    private View tdsBView = null;
    private View tdsGView = null;
    private View gsmBView = null;
    private View gsmGView = null;
    private View nr5gFddBView = null;
    private View nr5gFddGView = null;
    private View nr5gTddBView = null;
    private View nr5gTddGView = null;

    /**
     * Raw bitmasks returned by getSupportBand; a zero mask means nothing is reported for that
     * group, and the append methods log that case instead of adding text.
     */
    private long gwcBands = 0;
    private long lteBands = 0;
    /**
     * Holds LTE bands from 65 upward, where bit i stands for band i + 65, continuing the 64 bits
     * of lteBands.
     */
    private long lteHighBands = 0;
    private long tdsBands = 0;

    private long nr5gBands = 0;
    private long nr5gHighBands = 0;

    /**
     * Every label is followed by this separator, so shown text ends with it, e.g. "LTE FDD :
     * B1;B3;".
     */
    private final static String bandSeparator = ";";
    /**
     * Written only on the executor thread and read on the main thread after updateBandViews posts;
     * a row is hidden when its buffer stays empty.
     */
    private StringBuffer lteFddBands = new StringBuffer("");
    private StringBuffer lteTddBands = new StringBuffer("");
    private StringBuffer tdsBandsText = new StringBuffer("");
    private StringBuffer wcdmaBandsText = new StringBuffer("");
    private StringBuffer cdmaBandsText = new StringBuffer("");
    private StringBuffer gsmBandsText = new StringBuffer("");

    private StringBuffer nr5gFddBandsText = new StringBuffer("");
    private StringBuffer nr5gTddBandsText = new StringBuffer("");

    /**
     * Captured once in onCreate before the task starts, so readBands and the NR5G decoding see the
     * same value.
     */
    private boolean nr5gSupported = false;
    /**
     * Created during construction on the main thread, so the Runnables posted to it run where
     * views may be changed.
     */
    private final Handler handler = new Handler();

    /**
     * Must run before any append method, which only read these fields; the short argument selects
     * which mask the helper returns, and each result is logged.
     */
    private void readBands() {
        gwcBands = helper.getSupportBand((short) 4);
        Log.d(LOG_TAG, "get GWCBands band" + gwcBands);

        tdsBands = helper.getSupportBand((short) 1);
        Log.d(LOG_TAG, "get TdsBands band" + tdsBands);

        lteBands = helper.getSupportBand((short) 2);
        Log.d(LOG_TAG, "get mLteBands band" + lteBands);

        lteHighBands = helper.getSupportBand((short) 5);
        Log.d(LOG_TAG, "get mLteBands high band" + lteHighBands);

        // When NR is unsupported both NR5G masks stay 0, which leaves the NR5G buffers empty.
        if (nr5gSupported) {
            nr5gBands = helper.getSupportBand((short) 6);
            Log.d(LOG_TAG, "get nr5g support band" + nr5gBands);

            nr5gHighBands = helper.getSupportBand((short) 7);
            Log.d(LOG_TAG, "get nr5g support band" + nr5gHighBands);
        }
    }

    /**
     * Inflates the layout and caches every row view; this has to finish before the posted update
     * runs, which is why onCreate calls it before starting the executor.
     */
    private void bindViews() {
        setContentView(R.layout.activity_rftool_query_band_info);
        lteFddText = (TextView) findViewById(R.id.TV_LTE);
        lteTddText = (TextView) findViewById(R.id.TV_LTE_TDD);
        wcdmaText = (TextView) findViewById(R.id.TV_WCDMA);
        cdmaText = (TextView) findViewById(R.id.TV_CDMA);
        tdsText = (TextView) findViewById(R.id.TV_TDS);
        gsmText = (TextView) findViewById(R.id.TV_GSM);
        nr5gFddText = (TextView) findViewById(R.id.TV_NR5G);
        nr5gTddText = (TextView) findViewById(R.id.TV_NR5G_TDD);

        lteFddBView = (View) findViewById(R.id.V_LTE_B);
        lteFddGView = (View) findViewById(R.id.V_LTE_G);
        lteTddBView = (View) findViewById(R.id.V_LTE_TDD_B);
        lteTddGView = (View) findViewById(R.id.V_LTE_TDD_G);

        wcdmaBView = (View) findViewById(R.id.V_WCDMA_B);
        wcdmaGView = (View) findViewById(R.id.V_WCDMA_G);
        cdmaBView = (View) findViewById(R.id.V_CDMA_B);
        cdmaGView = (View) findViewById(R.id.V_CDMA_G);
        tdsBView = (View) findViewById(R.id.V_TDS_B);
        tdsGView = (View) findViewById(R.id.V_TDS_G);
        gsmBView = (View) findViewById(R.id.V_GSM_B);
        gsmGView = (View) findViewById(R.id.V_GSM_G);

        nr5gFddBView = (View) findViewById(R.id.V_NR5G_B);
        nr5gFddGView = (View) findViewById(R.id.V_NR5G_G);
        nr5gTddBView = (View) findViewById(R.id.V_NR5G_TDD_B);
        nr5gTddGView = (View) findViewById(R.id.V_NR5G_TDD_B);
    }

    /**
     * Each GSM band has one fixed bit in the shared gwcBands mask; for example, bits 19 and 7
     * (0x80000 and 0x80) give "GSM850;GSM1800;".
     */
    private void appendGsmBands() {
        if (gwcBands > 0) {
            if ((gwcBands & 0x80000L) > 0) {
                gsmBandsText.append("GSM").append(850).append(bandSeparator);
            }

            if ((gwcBands & 0x100L) > 0) {
                gsmBandsText.append("GSM").append(900).append(bandSeparator);
            }

            if ((gwcBands & 0x80L) > 0) {
                gsmBandsText.append("GSM").append(1800).append(bandSeparator);
            }

            if ((gwcBands & 0x200000L) > 0) {
                gsmBandsText.append("GSM").append(1900).append(bandSeparator);
            }
        } else {
            Log.e(LOG_TAG, "GSM Bands is empty");
        }
    }

    /**
     * Bit i stands for LTE band i + 1, checked from bit 0 upward, so labels come out in ascending
     * band order.
     */
    private void appendLteBands() {
        for (int i=0; i<64; i++) {
            // Example: bit 2 gives bandValue 3, "B3;" goes into the FDD buffer; bit 40 gives 41,
            // "B41;" goes into the TDD buffer.
            if ((lteBands & (1L << i)) > 0) {
                int bandValue = i + 1;
                // bands 33 to 48 are TDD, the rest FDD
                if (33<=bandValue && bandValue<=48) {
                    lteTddBands.append("B").append(bandValue).append(bandSeparator);
                } else {
                    lteFddBands.append("B").append(bandValue).append(bandSeparator);
                }
            }
        }
        Log.e(LOG_TAG, "sLteTddbands =" + lteTddBands);
        Log.e(LOG_TAG, "sLteFddbands =" + lteFddBands);
    }

    /**
     * Only bits 0 to 21 are checked, and every match goes into the FDD buffer; bit 0 gives "B65;"
     * and bit 21 gives "B86;".
     */
    private void appendLteHighBands() {
        // the high mask starts at band 65
        for (int i=0; i<22; i++) {
            if ((lteHighBands & (1L << i)) > 0) {
                lteFddBands.append("B")
                        .append(i + 64 + 1)
                        .append(bandSeparator);
            }
        }
    }

    /**
     * Bit i stands for NR band i + 1; band values below 34 go to the FDD text, the rest to TDD, so
     * bit 0 gives "N1;" (FDD) and bit 40 gives "N41;" (TDD).
     */
    private void appendNr5gBands() {
        for (int i=0; i<64; i++) {
            if ((nr5gBands & (1L << i)) > 0) {
                int bandValue = i + 1;
                if (bandValue < 34) {
                    nr5gFddBandsText.append("N").append(bandValue).append(bandSeparator);
                } else {
                    nr5gTddBandsText.append("N").append(bandValue).append(bandSeparator);
                }
            }
        }
        Log.e(LOG_TAG, "sNr5gFddbands =" + nr5gFddBandsText);
        Log.e(LOG_TAG, "sNr5gTddbands =" + nr5gTddBandsText);
    }

    /**
     * Like the LTE high mask, bit i stands for band i + 65, but every match here goes to the TDD
     * text; bit 12 gives "N77;".
     */
    private void appendNr5gHighBands() {
        // the high mask starts at band 65
        for (int i=0; i<22; i++) {
            if ((nr5gHighBands & (1L << i)) > 0) {
                nr5gTddBandsText.append("N")
                        .append(i + 64 + 1)
                        .append(bandSeparator);
            }
        }
    }

    /**
     * Only bit 1 of gwcBands is checked, and a match gives "BC0;"; with no other guard, a zero
     * mask falls through to the empty log.
     */
    private void appendCdmaBands() {
        if ((gwcBands & 2L) > 0) {
            cdmaBandsText.append("BC")
                    .append(0)
                    .append(bandSeparator);
        } else {
            Log.e(LOG_TAG, "CDMA Bands is empty");
        }
    }

    /**
     * Two fixed bits of the TDS mask are checked: bit 0 gives "B34;" and bit 5 (0x20) gives
     * "B39;".
     */
    private void appendTdsBands() {
        if (tdsBands > 0) {
            if ((tdsBands & 1L) > 0) {
                tdsBandsText.append("B").append(34).append(bandSeparator);
            }

            if ((tdsBands & 0x20L) > 0) {
                tdsBandsText.append("B").append(39).append(bandSeparator);
            }
        } else {
            Log.e(LOG_TAG, "TDS-CDMA Bands is empty");
        }
    }

    /**
     * WCDMA bands share gwcBands with GSM and CDMA: bits 22 to 27 give B1 to B6, so 0x400000 |
     * 0x1000000 gives "B1;B3;".
     */
    private void appendWcdmaBands() {
        if (gwcBands > 0) {
            if ((gwcBands & 0x400000L) > 0) {
                wcdmaBandsText.append("B").append(1).append(bandSeparator);
            }

            if ((gwcBands & 0x800000L) > 0) {
                wcdmaBandsText.append("B").append(2).append(bandSeparator);
            }

            if ((gwcBands & 0x1000000L) > 0) {
                wcdmaBandsText.append("B").append(3).append(bandSeparator);
            }

            if ((gwcBands & 0x2000000L) > 0) {
                wcdmaBandsText.append("B").append(4).append(bandSeparator);
            }

            if ((gwcBands & 0x4000000L) > 0) {
                wcdmaBandsText.append("B").append(5).append(bandSeparator);
            }

            if ((gwcBands & 0x8000000L) > 0) {
                wcdmaBandsText.append("B").append(6).append(bandSeparator);
            }

            // The band numbering jumps here: bits 48 to 50 give B7 to B9, and bit 60 below gives
            // B19.
            if ((gwcBands & 0x1000000000000L) > 0) {
                wcdmaBandsText.append("B").append(7).append(bandSeparator);
            }

            if ((gwcBands & 0x2000000000000L) > 0) {
                wcdmaBandsText.append("B").append(8).append(bandSeparator);
            }

            if ((gwcBands & 0x4000000000000L) > 0) {
                wcdmaBandsText.append("B").append(9).append(bandSeparator);
            }

            if ((gwcBands & 0x1000000000000000L) > 0) {
                wcdmaBandsText.append("B").append(19).append(bandSeparator);
            }
        } else {
            Log.e(LOG_TAG, "WCDMA Bands is empty");
        }
    }

    /**
     * Posted because it runs on the executor thread; inside the Runnable each technology row
     * follows one pattern, show the text if its buffer is non-empty or else hide the text and its
     * two companion views.
     */
    private void updateBandViews() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A StringBuffer is appended directly, so the shown text is the prefix followed by
                // the buffer's content at the time the Runnable runs.
                if (lteFddBands.length()>0) {
                    lteFddText.setText("LTE FDD : " + lteFddBands);
                } else {
                    // GONE rather than INVISIBLE, so an absent technology takes no space and the
                    // remaining rows close up.
                    lteFddText.setVisibility(View.GONE);
                    lteFddBView.setVisibility(View.GONE);
                    lteFddGView.setVisibility(View.GONE);
                }

                if (lteTddBands.length()>0) {
                    lteTddText.setText("LTE TDD : " + lteTddBands);
                } else {
                    lteTddText.setVisibility(View.GONE);
                    lteTddBView.setVisibility(View.GONE);
                    lteTddGView.setVisibility(View.GONE);
                }

                if (wcdmaBandsText.length()>0) {
                    wcdmaText.setText("WCDMA : " + wcdmaBandsText);
                } else {
                    wcdmaText.setVisibility(View.GONE);
                    wcdmaBView.setVisibility(View.GONE);
                    wcdmaGView.setVisibility(View.GONE);
                }

                if (gsmBandsText.length()>0) {
                    gsmText.setText("GSM : " + gsmBandsText);
                } else {
                    gsmText.setVisibility(View.GONE);
                    gsmBView.setVisibility(View.GONE);
                    gsmGView.setVisibility(View.GONE);
                }

                if (tdsBandsText.length()>0) {
                    tdsText.setText("TDS : " + tdsBandsText);
                } else {
                    tdsText.setVisibility(View.GONE);
                    tdsBView.setVisibility(View.GONE);
                    tdsGView.setVisibility(View.GONE);
                }

                if (cdmaBandsText.length()>0) {
                    cdmaText.setText("CDMA : " + cdmaBandsText);
                } else {
                    cdmaText.setVisibility(View.GONE);
                    cdmaBView.setVisibility(View.GONE);
                    cdmaGView.setVisibility(View.GONE);
                }

                if (nr5gFddBandsText.length()>0) {
                    nr5gFddText.setText("NR5G FDD : " + nr5gFddBandsText);
                } else {
                    nr5gFddText.setVisibility(View.GONE);
                    nr5gFddBView.setVisibility(View.GONE);
                    nr5gFddGView.setVisibility(View.GONE);
                }

                if (nr5gTddBandsText.length()>0) {
                    nr5gTddText.setText("NR5G TDD : " + nr5gTddBandsText);
                } else {
                    nr5gTddText.setVisibility(View.GONE);
                    nr5gTddBView.setVisibility(View.GONE);
                    nr5gTddGView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper has to be obtained before the task starts, because readBands dereferences it
        // on the executor thread.
        helper = RfAgingHelper.getInstance(this);
        nr5gSupported = FeatureFlags.isNrSupported();

        bindViews();
        // The band queries run off the main thread; the task's order matters, reading the masks,
        // then decoding them, then posting the view update.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Reads all masks first, because each append method only decodes the fields that
                // readBands filled.
                readBands();
                appendLteBands();
                appendLteHighBands();
                appendGsmBands();
                appendTdsBands();
                appendWcdmaBands();
                appendCdmaBands();
                // Uses the same flag as readBands, so the NR5G buffers are filled only when the
                // masks were actually queried.
                if (nr5gSupported) {
                    appendNr5gBands();
                    appendNr5gHighBands();
                }
                // Called last so the posted Runnable sees every buffer already filled.
                updateBandViews();
            }
        });
    }

    /**
     * Only logs; the executor is not touched here, so a task still in progress can post its update
     * after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(LOG_TAG, "onDestroy.");
    }

    /**
     * Only delegates to the superclass; bands are not reread on resume, because the query runs
     * once per instance in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
