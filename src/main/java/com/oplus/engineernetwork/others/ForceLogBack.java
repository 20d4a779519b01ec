/*
 * Lists the file names found in two log directories and, when the button is pressed, sends a
 * config update command to the activity service, then sends a log upload command 60 seconds later.
 * Both commands go through executeCommand, which passes an argument array to Debug.dumpService and
 * writes the output to a private file. The radio buttons set isBeforeStage, which picks the
 * service or provider argument set. The flag is read again when the delayed upload runs, so a
 * change during the wait affects only the upload.
 */
package com.oplus.engineernetwork.others;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ForceLogBack extends Activity implements View.OnClickListener {
    /**
     * Each array is passed unchanged to Debug.dumpService; its first item is "service" or
     * "provider", matching the stage flag in executeCommand.
     */
    private static final String[] updateServiceArgs = {"service","ReceiverService","update","config"};
    private static final String[] updateProviderArgs = {"provider","DcsContentProvider","update","config"};
    private static final String[] uploadServiceArgs = {"service","ReceiverService","upload","LogFilesData"};
    private static final String[] uploadProviderArgs = {"provider","DcsContentProvider","upload","LogFilesData"};
    private boolean changeFilePermission(String filename) {
        File f = new File(filename);
        //make the file readable by everyone
        if(f.exists()){
            // setReadable(true, false) grants read permission to all users, not only the owner; a
            // missing path returns false, which makes listLogFiles return an empty list.
            boolean result = f.setReadable(true, false);
            logMessage("changeFilePermisson result :"+result);
            return result;
        }
        logMessage("changeFilePermisson filename :"+filename+" is not exist");
        return false;
    }

    /**
     * stage true selects the service arguments and false the provider ones; update true selects
     * the config arguments and false the upload ones, so for example (true, false) uses
     * uploadServiceArgs.
     */
    private void executeCommand(Context context, boolean stage, boolean update){
        String[] args = null;

        if (update) {
            if (stage) {
                args = updateServiceArgs;
            } else {
                args = updateProviderArgs;
            }
        } else {
            if (stage) {
                args = uploadServiceArgs;
            } else {
                args = uploadProviderArgs;
            }
        }
        // The assembled string is only logged; the call below uses args directly.
        String commond = "dumpsys activity ";
        for (int i = 0 ; i < args.length; i++) {
            commond += args[i] + " ";
        }

        logMessage("executeCommond commond:"+commond);

        FileOutputStream fos = null;
        // Output goes to a file in the app's private storage under a fixed name, so each call
        // replaces the previous dump.
        File file = context.getFileStreamPath("dump_force_mdmlog_back.txt");
        try {
            fos = new FileOutputStream(file);
            boolean result = Debug.dumpService("activity", fos.getFD(), args);
            // The toast reflects dumpService's return value; when an exception is thrown, no toast
            // is shown.
            Toast toast = result?Toast.makeText(context, update ? "Update config success!" : "Upload log success!" , Toast.LENGTH_LONG)
                :Toast.makeText(context, update ? "Update config fail!" : "Upload log fail!" , Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private static void logMessage(String str){
        Log.d("ForceLogBack",str);
    }

    private Button logBackButton;

    private ListView deList;
    private ListView enList;
    private RadioButton beforeRadio;
    private RadioButton afterRadio;

    private ArrayAdapter deAdapter;
    private ArrayAdapter enAdapter;

    private List<String> deLogs = new ArrayList<>();
    private List<String> enLogs = new ArrayList<>();

    private boolean isBeforeStage = true;

    private List<String> listLogFiles(String path) {
        List<String> logs = new ArrayList<>();
        // Listing depends on first making the directory readable; if that fails, an empty list is
        // returned without trying to list.
        if (!changeFilePermission(path)) {
            return logs;
        }
        File dir = new File(path);
        if (dir.isDirectory()) {
            // listFiles returns null if the path cannot be listed even though isDirectory was
            // true, and the loop is then skipped.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    logs.add(file.getName());
                }
            }
        }
        return logs;
    }

    private void updateDeLogs() {
        deLogs = listLogFiles("/data/persist_log/DCS/de/mdmlog/");
        deAdapter.clear();
        for (int i = 0 ; i < deLogs.size(); i++) {
            deAdapter.add(deLogs.get(i));
        }
        deAdapter.notifyDataSetChanged();
        // Only the de list controls the button: with no de files the button is disabled whatever
        // the en list holds.
        if(deLogs.size() < 1) {
            Toast.makeText(this, "There is no de logs,not support force log back!!", Toast.LENGTH_LONG).show();
            logBackButton.setEnabled(false);
        } else {
            logBackButton.setEnabled(true);
        }
    }

    private void updateEnLogs() {
        enLogs = listLogFiles("/data/persist_log/DCS/en/mdmlog/");
        enAdapter.clear();
        for (int i = 0 ; i < enLogs.size(); i++) {
            enAdapter.add(enLogs.get(i));
        }
        enAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logMessage("onCreate");
        setContentView(R.layout.activity_force_log_back);

        logBackButton = (Button) findViewById(R.id.log_back);
        beforeRadio = (RadioButton) findViewById(R.id.radio_button_before);
        afterRadio = (RadioButton) findViewById(R.id.radio_button_after);
        deList = (ListView) findViewById(R.id.list_de);
        enList = (ListView) findViewById(R.id.list_en);

        logBackButton.setOnClickListener(this);
        beforeRadio.setOnClickListener(this);
        afterRadio.setOnClickListener(this);

        // The adapters and button must exist before updateDeLogs and updateEnLogs run, since both
        // clear their adapter and updateDeLogs enables or disables the button.
        deAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        deList.setAdapter(deAdapter);
        enAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        enList.setAdapter(enAdapter);


        updateDeLogs();
        updateEnLogs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here also resets the button from the de list, which can enable it while a
        // delayed upload is still pending.
        updateDeLogs();
        updateEnLogs();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logMessage("handleMessage what:"+msg.what);
            switch (msg.what) {
                // Message 1000 is the delayed upload posted by onClick; it reads isBeforeStage
                // when it is delivered, not when the button was clicked.
                case 1000:
                    logMessage("handleMessage mIsBeforeStage:"+isBeforeStage);
                    executeCommand(ForceLogBack.this, isBeforeStage, false);
                    logBackButton.setEnabled(true);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.log_back:
                logMessage("onClick mIsBeforeStage:"+isBeforeStage);
                // The config update runs at once and the upload 60000 ms later; while the button
                // is disabled in between, clicks cannot queue further uploads.
                executeCommand(this , isBeforeStage, true);
                Message msg = handler.obtainMessage(1000);
                handler.sendMessageDelayed(msg,60000);
                logBackButton.setEnabled(false);
                break;
            case R.id.radio_button_before:
                // Only the flag changes here; nothing is sent until the button is pressed.
                isBeforeStage = true;
                break;
            case R.id.radio_button_after:
                isBeforeStage = false;
                break;
            default:
                break;
        }
    }
}
