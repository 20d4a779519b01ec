/*
 * Runs a two-step SAR self-test through a radio controller whose requests answer asynchronously
 * through one Handler. Step one keeps querying every configured event and sensor channel, and it
 * moves down the list as the current event turns true; a timer marks that event timed out after
 * about six minutes. Step two replays configured cases: it sets a queue of events one reply at a
 * time, sets a sensor channel, flips the AP event and back, then checks the reported DSI against
 * the expected value. Results collect in report lines rendered to an image. A system property set
 * when step two starts blocks every later button.
 */
package com.oplus.engineernetwork.rf.sartest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import sar.RadioSarController;
import h3.ReportLine;
import h3.ReportRenderer;
import h3.SarEventAdapter;
import radio.SarEventState;
import radio.SarTestEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import util.SystemPropertyUtil;

/**
 * Acts as the click listener for its own three buttons; onClick dispatches by view id.
 */
public class SarEventCheckActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "SarEventCheckActivity";

    // Message codes; codes 0-15 carry the id of the SAR event that was set,
    // 2000-2020 carry the index of a queried event offset by EVENT_STATE_QUERY_BASE.
    private static final int EVENT_STATE_QUERY_BASE = 2000;
    /**
     * Reply code for the sensor-data query, whose payload is one bitmask covering every sensor
     * channel, decoded by updateSensorStates.
     */
    private static final int GET_SAR_SNS_DATA = 2100;
    private static final int SAR_EVENT_DELAY = 3001;
    private static final int SAR_EVENT_TIMER_START = 3002;
    private static final int SAR_EVENT_TIMER_STOP = 3003;
    private static final int SAR_EVENT_CHECK_START = 3004;
    private static final int EVENT_SET_SAR_SENSOR_DONE = 3005;
    /**
     * Reply code for the DSI query that ends each step-two case.
     */
    private static final int Sar_seq2_get_dsi = 3006;
    private static final int EVENT_TIMER_DELAY = 3007;
    private static final int EVENT_SET_SAR_FUNC_DONE = 3008;
    private static final int EVENT_SET_SAR_SENSOR_CONNECT_DONE = 3009;
    private static final int EVENT_DISCONNECT_SET_SAR_SENSOR = 3010;
    private static final int EVENT_SET_SAR_SENSOR_DONE_STEP2_START = 3011;
    /**
     * Reply to writing the opposite of the recorded AP state; its handler writes the recorded
     * state back, and the reply to that, coded SAR_EVENT_ACTIVATE_AP, triggers the DSI query.
     */
    private static final int SAR_EVENT_TOGGLE_AP = 6000;
    private static final int SAR_EVENT_ACTIVATE_AP = 6001;

    /**
     * Read once per process; when true and no config file loads, step one gets a single
     * placeholder event instead of the defaults.
     */
    private static final boolean notSupported = SystemPropertyUtil.isNotSupportedDevice();
    /**
     * Set in initRadio when the debug system property equals "1"; it gates logDebug output only.
     */
    private boolean debugEnabled = false;
    private RadioSarController radioManager;
    private TextView dsiStateView;
    private TextView testResultView;
    private ListView eventListView;
    private Button step1Button;
    private Button step2Button;
    private Button retestButton;

    private SarEventAdapter adapter;

    /**
     * Index into events of the event step one is waiting on; nextEventLoop advances it, and the
     * timer task and markCurrentEventDone read it.
     */
    private int currentIndex = 0;
    /**
     * Number of queries sent but not yet answered, changed under lock. A new polling round starts
     * only after it returns to zero, so each round's codes restart at EVENT_STATE_QUERY_BASE. The
     * offset in each code therefore equals the event's position in the list.
     */
    private int pendingQueries = 0;
    /**
     * Index into step2Cases of the case under test; startStep2Test and setStep2Result reset it to
     * 0.
     */
    private int step2Index = 0;
    /**
     * Channel number passed to the DSI query after the AP event is written back.
     */
    private int apChannel = 0;
    /**
     * Set by finishStep1; after that, nextEventLoop keeps polling every second without advancing
     * and markCurrentEventDone does nothing.
     */
    private boolean step1Done = false;
    /**
     * Stops startStep1Test from scheduling a second timer task while step one runs; resetStep1Ui
     * clears it.
     */
    private boolean step1Started = false;
    /**
     * Once setStep2Result sets this, the retest dialog only reports that testing has finished.
     */
    private boolean step2Done = false;
    /**
     * Limits initRadio's controller setup and first query round to a single run.
     */
    private boolean radioReady = false;
    /**
     * Lets step two start without the code dialog; set by finishStep1 or by a correct entry,
     * cleared by resetStep1Ui.
     */
    private boolean step2Passed = false;

    /**
     * startEventTimer creates both, and stopEventTimer cancels and nulls them. A cancelled
     * TimerTask cannot be scheduled again, so the pair is rebuilt for each event.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * Step-one list in display order: configured events, then one entry per sensor-channel mask
     * bit, then the test-card item. Sensor entries must follow the getTestItemCount configured
     * ones for updateSensorStates to index them.
     */
    private List<SarTestEvent> events;
    /**
     * Cases of the step-two sequence; null when the configuration defines none.
     */
    private ArrayList<SarTestItem> step2Cases = null;
    /**
     * Event and state pairs still to be set for the current step-two case. The head is the pair
     * whose reply is awaited, and each successful reply removes it.
     */
    private ArrayList<SarEventState> eventQueue;
    private SarTestItem step2Plan;
    /**
     * Report text for the current step-two case. appendReportLog builds it from event names and
     * sensor channels, moves it into reportLines when the DSI is logged, then resets it to this
     * prefix.
     */
    private String logPrefix = "AP_Event: ";
    private SarXmlReader sarConfig = new SarXmlReader();
    /**
     * Guards pendingQueries between queryEventStates and refreshAfterResponse; being reentrant, it
     * does not block when the same thread locks it again.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Id and last state of event id 1 taken from the step-two queue; once the sensor channel is
     * set, this event is flipped and restored before the DSI is read. They stay false and 0 until
     * a queue head with id 1 is set successfully.
     */
    private boolean apState = false;
    private int apEvent = 0;
    private ArrayList<ReportLine> reportLines = new ArrayList<>();

    private SarTestState toEventState(boolean state) {
        return state ? SarTestState.TRUE : SarTestState.FALSE;
    }

    private void logDebug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Linear search by id; returns null for an empty list or an unknown id, and every caller
     * checks for null.
     */
    private SarTestEvent findEventById(int eventId) {
        logDebug("findEventInstanceById: " + eventId);
        if (events.size() == 0) {
            return null;
        }
        for (SarTestEvent event : events) {
            if (event.getId() == eventId) {
                return event;
            }
        }
        return null;
    }

    /**
     * Created with the no-argument constructor, so messages are handled on the thread that builds
     * the activity, the main thread. Every radio reply and delayed step arrives here and is
     * dispatched by what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logDebug("handleMessage what:" + msg.what);
            switch (msg.what) {
                // Reply to setting a step-two event: the code is the event id given to
                // obtainMessage, and the head of eventQueue is the pair it answers. A non-zero
                // result ends step two as failed.
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    int ret = data.getInt("result");
                    if (ret != 0) {
                      logInfo("Set Sar Event: " + msg.what + "Failed!");
                      setStep2Result(false);
                      return;
                    }
                    // Event id 1 is remembered as the AP event so it can be flipped after the
                    // sensor channel is set.
                    if (eventQueue.get(0).eventId == 1){
                        apEvent = eventQueue.get(0).eventId;
                        apState = eventQueue.get(0).state;
                    }
                    SarTestEvent event = findEventById(eventQueue.get(0).eventId);
                    // Only events being set to true are named in the report line.
                    if (event != null && eventQueue.get(0).state)  {
                        appendReportLog("EVENT", eventQueue.get(0).eventId);
                    }
                    // The answered head is dropped before the next send, so set requests go out
                    // one at a time; an emptied queue moves on to the sensor channel.
                    eventQueue.remove(0);
                    if (eventQueue.isEmpty()) {
                        applySnsChannel();
                        break;
                    }
                    SarTestEvent nextEvent = findEventById(eventQueue.get(0).eventId);
                    if (nextEvent != null)  {
                        // The list entry is updated before its request goes out, so the shown
                        // state matches what is being set.
                        nextEvent.updateState(toEventState(eventQueue.get(0).state));
                    }
                    Message setMsg = handler.obtainMessage(eventQueue.get(0).eventId);
                    radioManager.setSarEvent(eventQueue.get(0).eventId, eventQueue.get(0).state, setMsg);
                    logDebug("Send Event: " + eventQueue.get(0).eventId + ",State:" + eventQueue.get(0).state + "!");
                    break;
                }
                // Starts case step2Index: builds its event queue from the configured ids and sends
                // only the first event, leaving the rest to the per-event replies above.
                case SAR_EVENT_CHECK_START: {
                    String info = "handleMessage seq2 test start:";
                    logInfo(info);
                    step2Plan = step2Cases.get(step2Index);
                    eventQueue = step2Plan.buildItemList(sarConfig.getEventIds());
                    SarTestEvent event = findEventById(eventQueue.get(0).eventId);
                    if (event != null) {
                        event.updateState(toEventState(eventQueue.get(0).state));
                    }
                    Message eventMsg = handler.obtainMessage(eventQueue.get(0).eventId);
                    radioManager.setSarEvent(eventQueue.get(0).eventId, eventQueue.get(0).state, eventMsg);
                    refreshEventList();
                    break;
                }
                // Begins a new step-one polling round over every event.
                case SAR_EVENT_DELAY: {
                    queryEventStates(events);
                    logDebug("handleMessage sar_event Delay");
                    break;
                }
                case 2000:
                case 2001:
                case 2002:
                case 2003:
                case 2004:
                case 2005:
                case 2006:
                case 2007:
                case 2008:
                case 2009:
                case 2010:
                case 2011:
                case 2012:
                case 2013:
                case 2014:
                case 2015:
                case 2016:
                case 2017:
                case 2018:
                case 2019:
                case 2020:
                // State or sensor-data reply. A failed result is logged but still processed and
                // still counted off pendingQueries, so the round can still end.
                case GET_SAR_SNS_DATA: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    int ret = data.getInt("result");
                    if (ret != 0) {
                        logInfo(" EVENT_ID:" + msg.what + " response result is Failed!");
                    }
                    handleEventResponse(data, msg.what);
                    refreshAfterResponse();
                    break;
                }
                // Last reply of a step-two case: shows the DSI, compares it with the case's
                // expected value and closes the report line. Example: with "5" expected, a reply
                // of 5 moves on to the next case or finishes, while a reply of 3 fails step two.
                case Sar_seq2_get_dsi: {
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    int ret = data.getInt("result");
                    if (ret != 0) {
                        logInfo("Get sar dsi test fail!");
                        setStep2Result(false);
                        break;
                    }
                    int dsi = data.getInt("keyInt");
                    dsiStateView.setText("" + dsi);
                    // The expected DSI is stored as text and parsed as a decimal integer.
                    int expDsi = Integer.parseInt(step2Plan.getDsiValue());
                    checkStep2Dsi(dsi, expDsi);
                    appendReportLog("DSI", expDsi);
                    break;
                }
                case SAR_EVENT_TIMER_START: {
                    startEventTimer();
                    logInfo("handleMessage SAR_EVENT_TIMER_START");
                    break;
                }
                case SAR_EVENT_TIMER_STOP: {
                    stopEventTimer();
                    logInfo("handleMessage SAR_EVENT_TIMER_STOP");
                    break;
                }
                // Channel set: writes the opposite of the recorded AP state. The reply writes the
                // recorded state back, and the reply to that requests the DSI.
                case EVENT_SET_SAR_SENSOR_DONE: {
                    logDebug("Set Sar Sensor channel done!");
                    radioManager.setSarEvent(apEvent, !apState, handler.obtainMessage(SAR_EVENT_TOGGLE_AP));
                    break;
                }
                case SAR_EVENT_TOGGLE_AP: {
                    radioManager.setSarEvent(apEvent, apState, handler.obtainMessage(SAR_EVENT_ACTIVATE_AP));
                    break;
                }
                case SAR_EVENT_ACTIVATE_AP: {
                    logInfo("set AP Event : " + apEvent);
                    radioManager.queryDsiValue(apChannel, handler.obtainMessage(Sar_seq2_get_dsi));
                    break;
                }case EVENT_DISCONNECT_SET_SAR_SENSOR: {
                    logInfo("EVENT_SET_SAR_SENSOR_DISCONNECT_DONE");
                    radioManager.setSnsChannel(-1, 0, handler.obtainMessage(EVENT_SET_SAR_SENSOR_DONE_STEP2_START));
                    break;
                }
                case EVENT_SET_SAR_SENSOR_DONE_STEP2_START: {
                    logInfo("EVENT_SET_SAR_SENSOR_DONE_STEP2_START");
                    handler.sendEmptyMessageDelayed(SAR_EVENT_CHECK_START, 1000);
                    break;
                }
                // These replies are only logged; no step waits on them.
                case EVENT_SET_SAR_FUNC_DONE: {
                    logInfo("EVENT_SET_SAR_FUNC_DONE");
                    break;
                }
                case EVENT_SET_SAR_SENSOR_CONNECT_DONE: {
                    logInfo("EVENT_SET_SAR_SENSOR_CONNECT_DONE");
                    break;
                }
                case EVENT_TIMER_DELAY: {
                    logInfo("handleMessage void EVENT_TIMER_DELAY");
                    break;
                }
                default:
                    break;
            }
        }};

    /**
     * Appends a dated footer to the list passed in, which is reportLines at every call site. It
     * then renders the lines to a bitmap and writes PNG data to a fixed path, replacing any
     * earlier file. Write errors are only logged.
     */
    private void saveReportImage(ArrayList<ReportLine> lines) {
        String time;
        // The pattern stops at the hour, so reports from the same hour carry the same stamp.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时", Locale.getDefault());
        time = sDateFormat.format(new java.util.Date(System.currentTimeMillis()));
        lines.add(new ReportLine("\n"));
        lines.add(new ReportLine("Test Date:" + time, 100, Color.LTGRAY, 11));
        lines.add(new ReportLine("\n"));
        lines.add(new ReportLine("\n"));
        Bitmap bitmap = ReportRenderer.render(this, lines);
        String pngName = "/sdcard/DCIM/Sar_Test_Report.jpg";
        File file = new File(pngName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fou = new FileOutputStream(file);
            // Flushes only when compression succeeds; the stream is closed in both cases unless an
            // exception is thrown first.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, fou)) {
                fou.flush();
            }
            fou.close();
        } catch (FileNotFoundException e) {
            logInfo("FileNotFoundException");
        } catch (IOException e) {
            logInfo("IOException");
        }
    }

    /**
     * Checks by reflection that the platform radio class exists and has getSarEvent(int, Message);
     * any failure returns false. Every test action calls this first, so on devices without it the
     * buttons do nothing.
     */
    private boolean checkRadioManager() {
        boolean isSupport;
        try {
            Class cls = Class.forName("com.oplus.telephony.RadioManager");
            Log.d(TAG, "cls = " + cls);
            cls.getMethod("getSarEvent", int.class, Message.class);
            isSupport = true;
        } catch (ClassNotFoundException ex) {
            isSupport = false;
            logInfo("RadioManager load not found!!!");
        } catch (NoSuchMethodException e) {
            isSupport = false;
            logInfo("getSarEvent not support!!!");
        } catch (Exception e) {
            isSupport = false;
            Log.w(TAG, "Error loading RadioManager " + e);
        }
        return  isSupport;
    }

    /**
     * One-time setup once the radio check passes: reads the debug property, creates the
     * controller, loads events and the list adapter, and connects the sensor when any channel is
     * configured. It then sends the first query round, which starts step-one polling. If the check
     * fails, radioManager and events stay null.
     */
    private void initRadio() {
        if (!checkRadioManager()) {
            return;
        }
        String propertyStr = SystemPropertyUtil.get("sys.oplus.radio.sar_auto_test_debug", "0");
        debugEnabled = propertyStr.equals("1");

        if (!radioReady) {
            radioManager = new RadioSarController();
            loadTestEvents();
            adapter = new SarEventAdapter(events, this);
            int mask = sarConfig.getSnsChannelMask();
            // A zero mask means no sensor channels are tested, so no connect request is sent.
            if (mask != 0)  {
                radioManager.connect(0, handler.obtainMessage(EVENT_SET_SAR_SENSOR_CONNECT_DONE));
            }
            radioReady = true;
            queryEventStates(events);
        }
    }

    private void bindViews() {
        setContentView(R.layout.activity_sar_self_test);
        step1Button = (Button) findViewById(R.id.step1_start_test);
        step1Button.setOnClickListener(this);
        step1Button.setEnabled(true);
        step2Button = (Button) findViewById(R.id.step2_start_test);
        step2Button.setOnClickListener(this);
        step2Button.setEnabled(true);
        retestButton = (Button) findViewById(R.id.sar_retest);
        retestButton.setOnClickListener(this);
        retestButton.setEnabled(true);
        dsiStateView = (TextView)findViewById(R.id.dsi_state);
        dsiStateView = (TextView)findViewById(R.id.dsi_state);
        testResultView = (TextView)findViewById(R.id.test_result);
        eventListView = (ListView) findViewById(R.id.sar_event_item_lv);
        dsiStateView.setText(Integer.toString(0));
    }

    /**
     * Restores step-one state for a fresh run: stops the timer, rewinds to the first event, clears
     * both pass flags and restarts the report with the project-name header. Event states
     * themselves are reset by resetStep1Test.
     */
    private void resetStep1Ui() {
        String info = SystemPropertyUtil.get("ro.boot.prjname", "");
        stopEventTimer();
        step1Started = false;
        currentIndex = 0;
        step1Done = false;
        step2Passed = false;
        step1Button.setText("STEP1 START");
        step1Button.setTextColor(Color.WHITE);
        reportLines.clear();
        reportLines.add(new ReportLine("\n"));
        reportLines.add(new ReportLine("\n"));
        reportLines.add(new ReportLine(info + " Sar Auto Test Report \n", 102, Color.BLACK, 10));
        reportLines.add(new ReportLine("\n"));
    }

    /**
     * Chooses the step-one event list. Without a config file it uses defaults on supported
     * devices, otherwise one placeholder with id -1 and a toast. With a config file it uses the
     * configured items, then entries for the sensor bits of the channel mask, then the test-card
     * item. The zero-mask path returns before the debug listing.
     */
    private void loadTestEvents() {
        if (!sarConfig.loadRegionConfig()) {
            logInfo("No Sar_config xml on device!!");
            if (!notSupported) {
                events = sarConfig.buildDefaultTestItems();
            } else {
               if (events == null) {
                   events = new ArrayList<SarTestEvent>();
               }
               events.add(new SarTestEvent("NULL", -1));
                Toast.makeText(this,  "Not Support current test！！", Toast.LENGTH_SHORT).show();
            }
        } else {
            events = sarConfig.getTestItems();
            int mask = sarConfig.getSnsChannelMask();
            if (mask == 0) {
                if (sarConfig.getTestCardItem()!= null) {
                    events.add(sarConfig.getTestCardItem());
                }
                return;
            }
            // Sensor entries are appended in mask-bit order, the same order updateSensorStates
            // walks the bits.
            List<SarTestEvent> snsEvent = buildEventsFromMask(mask);
            if (snsEvent.size() != 0) {
                events.addAll(snsEvent);
            }
            if (sarConfig.getTestCardItem()!= null) {
                events.add(sarConfig.getTestCardItem());
            }
       }
        for (SarTestEvent event : events) {
            logDebug("Final Test even:" + event.getName() + " with id:" + event.getId());
        }
    }

    private void logInfo(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Builds the step-two report line in pieces. EVENT adds the event name, SNS adds channel names
     * for set mask bits, and DSI appends the value, moves the line into reportLines and resets the
     * prefix. The not-supported tag is written directly. Example: two events set true, channel 3
     * and DSI 5 give one line holding both names, SARS_CH0 SARS_CH1 and "DSI: 5;".
     */
    private void appendReportLog(String tag, int data_code)  {
        if (tag.contains("EVENT")) {
            SarTestEvent event = findEventById(data_code);
            if (event == null) return;
            logPrefix = logPrefix.concat(event.getName() + " ");
        } else if (tag.contains("SNS")) {
            logPrefix = logPrefix.concat("    SAR_SNS: ");
            if ((data_code & 0x1) != 0) {
                 logPrefix = logPrefix.concat(" SARS_CH0");
            }
            if ((data_code & 0x2) != 0) {
                logPrefix = logPrefix.concat(" SARS_CH1");
            }
            if ((data_code & 0x4) != 0) {
                logPrefix = logPrefix.concat(" SARS_CH2");
            }
            if ((data_code & 0x8) != 0) {
                logPrefix = logPrefix.concat(" SARS_CH3");
            }
            // High-byte bits reuse the same four channel names as the low byte.
            if ((data_code & 0x100) != 0) {
                 logPrefix = logPrefix.concat(" SARS_CH0");
            }
            if ((data_code & 0x200) != 0) {
                logPrefix = logPrefix.concat(" SARS_CH1");
            }
            if ((data_code & 0x400) != 0) {
                logPrefix = logPrefix.concat(" SARS_CH2");
            }
            if ((data_code & 0x800) != 0) {
                logPrefix = logPrefix.concat(" SARS_CH3");
            } else {
                return;
            }
        } else if (tag.contains("DSI")) {
            logPrefix = logPrefix.concat("    DSI: " + String.valueOf(data_code) + ";");
            logInfo ("SAR_LOG: " + logPrefix);
            reportLines.add(new ReportLine("  " + logPrefix + "\n"));
            logPrefix = "AP_Event: ";
            return;
        } else if (tag.contains("Step2 Not Support")) {
            logInfo ("SAR_LOG: " + tag);
            reportLines.add(new ReportLine("  " + tag + "\n"));
            return;
        } else {
            return;
        }
    }
    /**
     * Runs once a polling round is fully answered. While the current event is still INITIAL and
     * not done, it polls again a second later. Otherwise it stops the timer and moves to the next
     * event, restarting the timer and polling, or finishes step one after the last event. After
     * step one it keeps polling every second.
     */
    private void nextEventLoop() {
        logDebug( " nextEventLoopStart Enter ");
        if (!step1Done) {
            SarTestEvent current = events.get(currentIndex);
            // An event named FCC is forced to pass without waiting for any reply.
            if (current.getName().equals("FCC")) {
                current.setRunning(false);
                current.setState(SarTestState.TRUE);
            }
            if (current.getState() == SarTestState.INITIAL && !current.isDone()) {
                handler.sendEmptyMessageDelayed(SAR_EVENT_DELAY, 1000);
                return;
            }
            stopEventTimer();
            logDebug( " Test next Event id: " + currentIndex);
            currentIndex++;
            if (currentIndex < events.size()) {
                step1Button.setText("Test：" + events.get(currentIndex).getName());
                events.get(currentIndex).setRunning(true);
                // The timer start is posted 50 ms ahead of the next round; stopEventTimer above
                // has already discarded the old task, which could not be rescheduled.
                handler.sendEmptyMessageDelayed(SAR_EVENT_TIMER_START, 50);
                handler.sendEmptyMessageDelayed(SAR_EVENT_DELAY, 1000);
            } else {
                finishStep1();
            }
        } else {
            handler.sendEmptyMessageDelayed(SAR_EVENT_DELAY, 1000);
        }
    }

 /**
  * Bits 0x1-0x8 map to SARS_CH0-3 and 0x100-0x800 to SAR_CH0-3, all with id -1; other bits are
  * ignored. Example: mask 0x103 gives SARS_CH0, SARS_CH1 and SAR_CH0. Each name contains SAR,
  * which routes it to the sensor-data query in queryEventStates.
  */
 private List<SarTestEvent> buildEventsFromMask(int mask) {
        List<SarTestEvent> events = new ArrayList<SarTestEvent>();
        if ((mask & 0x1) != 0) {
            events.add(new SarTestEvent("SARS_CH0", -1));
        }
        if ((mask & 2) != 0) {
            events.add(new SarTestEvent("SARS_CH1", -1));
        }
        if ((mask & 0x4) != 0) {
            events.add(new SarTestEvent("SARS_CH2", -1));
        }
        if ((mask & 0x8) != 0) {
            events.add(new SarTestEvent("SARS_CH3", -1));
        }
        if ((mask & 0x100) != 0) {
            events.add(new SarTestEvent("SAR_CH0", -1));
        }
        if ((mask & 0x200) != 0) {
            events.add(new SarTestEvent("SAR_CH1", -1));
        }
        if ((mask & 0x400) != 0) {
            events.add(new SarTestEvent("SAR_CH2", -1));
        }
        if ((mask & 0x800) != 0) {
            events.add(new SarTestEvent("SAR_CH3", -1));
        }
        return  events;
    }

    /**
     * Step one passes only when every entry, sensor and placeholder entries included, is TRUE; any
     * other state fails it. The image is saved here only on failure; a pass is saved together with
     * step two's result.
     */
    private void showStep1Result() {
        boolean result = true;
        for (SarTestEvent event : events) {
            if(event.getState() != SarTestState.TRUE) result = false;
        }
        if (result) {
            step1Button.setText(R.string.sar_test_success);
            step1Button.setTextColor(Color.GREEN);
            reportLines.add(new ReportLine("Step1 test Pass!"));
        } else {
            step1Button.setText(R.string.sar_test_fail);
            step1Button.setTextColor(Color.RED);
            reportLines.add(new ReportLine("Step1 test Fail!"));
            saveReportImage(reportLines);
        }
    }

    /**
     * Example: with three cases whose DSI matches, step2Index goes 0, 1, 2, 3, each next case
     * starting a second later, and the third match reports success. Any mismatch ends step two as
     * failed at once.
     */
    private void checkStep2Dsi(int dsi, int expDsi) {
        if (dsi == expDsi) {
            logInfo( "Current case:" + step2Index + ",DSI:" + dsi + ",test success!");
            step2Index++;
            if (step2Index < step2Cases.size()) {
                handler.sendEmptyMessageDelayed(SAR_EVENT_CHECK_START, 1000);
                return;
            } else {
                logInfo("Test Step2 finished！");
                setStep2Result(true);
            }
        } else {
            logInfo( "Current case:" + step2Index + ",ret DSI:" + dsi + ",expDsi:" + expDsi + ",test Step2 Fail!");
            setStep2Result(false);
        }
    }
    /**
     * Resets every event except FCC, which keeps its forced pass.
     */
    private void resetStep1Test() {
        logInfo(" resetStep1Test Enter ");
        resetStep1Ui();
        for (SarTestEvent event: events) {
            if (!event.getName().equals("FCC")) {
                event.reset();
            }
        }
        refreshEventList();
    }

    /**
     * After step two, the dialog only confirms it has finished; before that, Retest rewinds step
     * one and continue closes the dialog.
     */
    private void showRetestDialog() {
        if (!checkRadioManager()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (step2Done) {
            builder.setMessage(R.string.sar_test_finished_dialog);
            builder.setNegativeButton(R.string.sar_test_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

        } else {
            builder.setMessage("Confirm Retest Again ......");
            builder.setNegativeButton("Retest", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    resetStep1Test();
                }
            });
            builder.setNeutralButton("continue", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        builder.show();
    }

    /**
     * Sends one query per event, in list order and under lock. Names containing SAR go to the
     * sensor-data query, whose one reply covers all channels. The rest go to the state query coded
     * EVENT_STATE_QUERY_BASE plus the running counter. Example: events A, B and SARS_CH0 from a
     * zero counter send 2000, 2001 and GET_SAR_SNS_DATA, leaving the counter at 3. An exception
     * stops the loop and is only logged.
     */
    private void queryEventStates(List<SarTestEvent> list) {
        lock.lock();
        try {
            for (SarTestEvent event : list) {
                logDebug (" sendEventStateQuery eventName： " + event.getName());
                if (event.getName().contains("SAR")) {
                    radioManager.querySnsData(0, handler.obtainMessage(GET_SAR_SNS_DATA));
                } else {
                    radioManager.querySarEventState(0, event.getId(), handler.obtainMessage(EVENT_STATE_QUERY_BASE + pendingQueries));
                }
                pendingQueries++;
            }
        } catch (Exception localException) {
            logInfo("Exception");
        } finally {
            lock.unlock();
        }
    }

    /**
     * Parses the case's sensor command as a decimal integer and sets it on channel 0; the reply
     * continues with the AP event flip. A parse failure is printed and no request is sent.
     */
    private void applySnsChannel() {
        try {
            String snsString = step2Plan.getSnsCommand();
            int ch = Integer.parseInt(snsString);
            radioManager.setSnsChannel(0, ch, handler.obtainMessage(EVENT_SET_SAR_SENSOR_DONE));
            appendReportLog("SNS", ch);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends step two either way: records the verdict, saves the report image, resets the case
     * index, re-enables the buttons, reconnects the sensor and shows the finished dialog.
     * step2Done makes later retest dialogs final.
     */
    private void setStep2Result(Boolean result) {
        logInfo("setTestStep2Result: " + result);
        step2Done = true;
        if (result) {
            testResultView.setText(R.string.sar_test_success);
            reportLines.add(new ReportLine("\n"));
            reportLines.add(new ReportLine("Test Success!!", 100, Color.GREEN, 10));
            testResultView.setTextColor(Color.GREEN);
        } else {
            testResultView.setText(R.string.sar_test_fail);
            testResultView.setTextColor(Color.RED);
            reportLines.add(new ReportLine("\n"));
            reportLines.add(new ReportLine("Test Fail!!", 100, Color.RED, 10));
        }
        saveReportImage(reportLines);
        step2Index = 0;
        step2Button.setText("STEP2 START");
        step2Button.setTextColor(Color.WHITE);
        step2Button.setEnabled(true);
        step1Button.setEnabled(true);
        retestButton.setEnabled(true);
        radioManager.connect(0, handler.obtainMessage(EVENT_SET_SAR_SENSOR_CONNECT_DONE));
        showStep2FinishedDialog();
    }

    /**
     * Asks for a fixed access code before step two when step one has not passed. Back and outside
     * touches cannot cancel the dialog, and input is limited to ten characters. A match sets
     * step2Passed and starts step two directly.
     */
    private void showPasswordDialog() {
        EditText passwordInput = new EditText(this);
        passwordInput.setImportantForAutofill(8);
        passwordInput.setInputType(3);
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        new AlertDialog.Builder(this).setCancelable(false).setTitle(getResources().getString(R.string.sar_auto_check_confirm_text)).
                setIcon(android.R.drawable.ic_dialog_info).setView(passwordInput).setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                    @Override // android.content.DialogInterface.OnClickListener
                    public void onClick(DialogInterface arg0, int arg1) {
                        logInfo(" Cancel Bottom click");
                    }
                }).setPositiveButton(getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                    @Override // android.content.DialogInterface.OnClickListener
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (passwordInput.getText().toString().equals("123123")) {
                            step2Passed = true;
                            startStep2Test();
                        } else {
                            Toast.makeText(SarEventCheckActivity.this, SarEventCheckActivity.this.getResources().getString(R.string.wrong_pw), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override // android.content.DialogInterface.OnDismissListener
                    public void onDismiss(DialogInterface arg0) {
                    }
                }).show();

    }

    private void showStep2FinishedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.sar_test_finished_dialog);
        builder.setNegativeButton(R.string.sar_test_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Starts step one only once: marks the current event running and posts the timer start.
     * Polling already runs from initRadio's first round, so results arrive through nextEventLoop.
     */
    private void startStep1Test() {
        if (!checkRadioManager()) return;
        logInfo( " startStep1Test Enter ");
        if (step1Started) return;
        step1Started = true;
        step1Button.setText("Test：" + events.get(currentIndex).getName());
        events.get(currentIndex).setRunning(true);
        handler.sendEmptyMessageDelayed(SAR_EVENT_TIMER_START, 50);
    }

    /**
     * Refuses step two once the auto-test property holds any value. Otherwise step2Passed is
     * required; without it the code dialog is shown and false returned, and the dialog starts step
     * two by itself.
     */
    private boolean checkStep2Allowed() {
        if (!checkRadioManager()) { return false; }
        String autoTest = SystemPropertyUtil.get("sys.oplus.radio.sar_auto_test", "INVALID");
        if (!autoTest.equals("INVALID")) {
            showStep2FinishedDialog();
            return false;
        }
        if (!step2Passed)  {
            showPasswordDialog();
        }
        return step2Passed;
    }

    /**
     * Without a sequence, step two is reported as passed and then labelled Not Support. Otherwise
     * the auto-test property is set, which blocks all buttons from then on, and the chain starts:
     * SAR function set, sensors disconnected, and that reply clears the channel and launches the
     * first case.
     */
    private void startStep2Test() {
        step2Index = 0;
        step2Cases = sarConfig.getTestSequence();
        step2Button.setText("Testing。。。");
        step2Button.setTextColor(Color.GREEN);
        testResultView.setText("");
        step2Button.setEnabled(false);
        step1Button.setEnabled(false);
        retestButton.setEnabled(false);
        if (step2Cases == null) {
            logInfo(" startStep2Test list is Null!");
            // setStep2Result runs first, so the text set after it replaces the success label.
            setStep2Result(true);
            testResultView.setTextSize(12);
            testResultView.setText("Not Support");
            testResultView.setTextColor(Color.WHITE);
            appendReportLog("Step2 Not Support", 0);
            Toast.makeText(this, "Not support Step2 test!", 0).show();
            return;
        }
        logInfo(" startStep2Test start test items: " + step2Cases.size());
        SystemPropertyUtil.set ( "sys.oplus.radio.sar_auto_test", "1");
        radioManager.setSarFunc(0, handler.obtainMessage(EVENT_SET_SAR_FUNC_DONE));
        radioManager.disconnectSensor(0, handler.obtainMessage(EVENT_DISCONNECT_SET_SAR_SENSOR));
    }

    /**
     * Every 2000 ms from now, the task counts ticks. Past 1000*60*6/2000 = 180 ticks, about six
     * minutes, an event still INITIAL becomes TIMEOUT and stops running. The task runs on the
     * timer's own thread and reads currentIndex at each tick.
     */
    private void startEventTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                int Count = 0;
                public void run() {
                    logInfo("timer run Count: " + Count);
                    if (Count > (1000 * 60 * 6 / 2000)) {
                        logInfo("timer out Event: " + events.get(currentIndex).getName());
                        if (events.get(currentIndex).getState() == SarTestState.INITIAL) {
                            events.get(currentIndex).setState(SarTestState.TIMEOUT);
                            events.get(currentIndex).setRunning(false);
                            Count = 0;
                        }
                    }
                    Count ++;
                }
            };
        }
        if (timer != null && timerTask != null) {
            timer.schedule(timerTask, 0, 2000);
        }
    }

    /**
     * Marks step one done and shows its verdict. step2Passed is set whatever the verdict, so step
     * two can then start without the code.
     */
    private void finishStep1() {
        logInfo( " step1Finished Enter ");
        step1Done = true;
        step2Passed = true;
        stopEventTimer();
        showStep1Result();
        handler.sendEmptyMessageDelayed(SAR_EVENT_DELAY, 1000);
    }

    /**
     * Sensor replies carry an int bitmask under keyInt. State replies carry a boolean under
     * keyBoolean, and their code minus EVENT_STATE_QUERY_BASE is the list index of the queried
     * event; for example, code 2001 updates events[1].
     */
    private void handleEventResponse(Bundle bundle, int msgID) {
        if (msgID == GET_SAR_SNS_DATA) {
            int snsData = bundle.getInt("keyInt");
            logInfo(" EVENT_SAR_SNS_DATA_RESP snsData: " + snsData);
            updateSensorStates(snsData);
        } else {
            int eventID = msgID - EVENT_STATE_QUERY_BASE;
            boolean eventState = bundle.getBoolean("keyBoolean");
            logInfo(" SAR Event Update event " + events.get(eventID).getName() + " State:" + eventState +" event id: " + eventID );
            events.get(eventID).updateState(toEventState(eventState));
        }
    }

    /**
     * Synchronized so that both fields are cancelled and cleared together; does nothing when no
     * timer exists.
     */
    private void stopEventTimer() {
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }
    }

    /**
     * Runs for every state or sensor reply: counts it off, redraws the list and checks the current
     * event. The last reply of a round triggers nextEventLoop under the same lock.
     */
    private void refreshAfterResponse() {
        lock.lock();
        try {
            pendingQueries--;
            refreshEventList();
            markCurrentEventDone();
            if (pendingQueries == 0) {
            nextEventLoop();
            }
        } catch (Exception localException) {
            logInfo("Exception");
        } finally {
            lock.unlock();
        }
    }

    /**
     * During step one, a current event for which both isPending and isActive hold is promoted to
     * TRUE and stops running.
     */
    private void markCurrentEventDone() {
        if (step1Done) {
            return;
        }
        SarTestEvent current = events.get(currentIndex);
        if (current.isPending() && current.isActive()) {
            current.setState(SarTestState.TRUE);
            current.setRunning(false);
        }
    }

    /**
     * Decodes the sensor bitmask one byte at a time, low byte then high, in the order
     * buildEventsFromMask used. Entries start at position getTestItemCount, right after the
     * configured events. Example: mask 0x101 with data 0x100 sets the first sensor entry FAR and
     * the second NEAR.
     */
    private void updateSensorStates(int snsData) {
        int pos = sarConfig.getTestItemCount();
        int mask = sarConfig.getSnsChannelMask();
        for (int i = 0; i < 2; i++) {
            int tmpMask = mask >> (8 * i);
            int tmpData = snsData >> (8 * i);
            logInfo( "Current Sar sensor tmpMask: " + tmpMask + ", tmpData " + tmpData);
            for(int j = 1; j <=  0x80; j <<= 1) {
                if ((tmpMask & j) != 0) {
                    int dataBit = tmpData & j;
                    logDebug( "Current Sar sensor ch data pos: " + pos + ", sns data: " + dataBit + ", dataBit:" + j);
                    events.get(pos).updateState(dataBit != 0 ? SarTestState.NEAR: SarTestState.FAR);
                    pos++;
                }
            }
        }
        refreshEventList();
    }

    /**
     * Setting the same adapter again makes the list rebuild its rows from the current event
     * states.
     */
    private void refreshEventList() {
         eventListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        logInfo ("onClick");
        // Once the auto-test property holds any value, every button only shows the finished
        // dialog.
        String autoTest = SystemPropertyUtil.get("sys.oplus.radio.sar_auto_test", "INVALID");
        if (!autoTest.equals("INVALID")) {
            showStep2FinishedDialog();
            return;
        }
        switch(view.getId()) {
            case R.id.step1_start_test:
                startStep1Test();
                break;
            case R.id.step2_start_test:
                if (checkStep2Allowed()) {
                    startStep2Test();
                }
                break;
            case R.id.sar_retest:
                refreshEventList();
                showRetestDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: views must exist before resetStep1Ui writes to the button, and initRadio
     * builds the adapter that refreshEventList attaches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logInfo( "onCreate() SarEventCheck");
        bindViews();
        resetStep1Ui();
        initRadio();
        refreshEventList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every queued message, including delayed polls and pending step-two steps.
        handler.removeCallbacksAndMessages(null);
        currentIndex = 0;
        step1Done = false;
        logInfo( "onDestroy()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the step-one timeout timer.
        stopEventTimer();
        logInfo( "onPause()");
     }

    @Override
    protected void onResume() {
        super.onResume();
        logInfo( "onResume()");
    }
}
