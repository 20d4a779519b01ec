/*
 * Engineer-mode screen that reads an operator mark list once, keeps it as a string and offers it
 * two ways. onCreate wires both buttons to this activity, then fetches the raw bytes through
 * OplusTelephonyReflect.readEngineerData and stores the decoded string in
 * mSingleOperatorMarkListStr. onClick either shows that cached string in the text view or writes
 * it to a fixed file under the log directory. Nothing rereads the data later, so every click works
 * on the value loaded at creation.
 */
package com.oplus.engineernetwork.sim.singlesim;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineernetwork.R;

import app.engineer.telephony.OplusTelephonyReflect;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SingleSimTest extends Activity implements android.view.View.OnClickListener {
    private Button showButton;
    private Button exportButton;
    private TextView resultText;
    /**
     * Null until onCreate runs, and stays null when the engineer data read returns nothing; both
     * button actions read this cached value.
     */
    private String mSingleOperatorMarkListStr=null;

    public String readOperatorMarkList(){
        byte[]singleSimData=null;
        singleSimData = OplusTelephonyReflect.readEngineerData(1000110);
        if(singleSimData==null){
            Log.i("SingleSimTest","single sim data is null");
            return null;
        }
        // Decodes with the platform default charset and keeps the bytes as they are, with no
        // trimming of trailing padding.
        return new String(singleSimData);
    }


    public void writeToFile(String operatorListStr){
        File exportFile = new File("/sdcard/Android/data/com.oplus.logkit/files/Log/single_sim_array.txt");

        BufferedWriter buf=null;
        // A null list returns before the file is touched, so any earlier export stays in place.
        if(operatorListStr==null){
            return;
        }
        try {
            // Deleting first makes each export replace the whole file instead of appending; if the
            // parent directory is missing, createNewFile throws and the IOException is only
            // printed.
            if (exportFile.exists()) {
                exportFile.delete();
            }
            exportFile.createNewFile();
            buf =new BufferedWriter(new FileWriter(exportFile));
            buf.write(operatorListStr);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Closing flushes the buffered text to the file, so it runs in finally even when write
            // fails.
            if(buf!=null){
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.buttonShow:
                // A null string shows as empty text.
                resultText.setText(mSingleOperatorMarkListStr);
                break;
            case R.id.buttonExport:
                writeToFile(mSingleOperatorMarkListStr);
                // This message is shown even when writeToFile returned early on null or hit an
                // IOException.
                resultText.setText("Please check operator mark list in /sdcard/Android/data/com.oplus.logkit/files/Log/single_sim_array.txt");
                break;
            default:
                break;
        }


    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init UI
        setContentView(R.layout.layout_single_sim_test);
        showButton = (Button) findViewById(R.id.buttonShow);
        exportButton = (Button) findViewById(R.id.buttonExport);
        resultText = (TextView) findViewById(R.id.textViewExport);
        resultText.setBackgroundColor(Color.WHITE);
        resultText.setTextColor(Color.BLACK);
        showButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // The list is read only here, so Show and Export later use this cached value.
        mSingleOperatorMarkListStr = readOperatorMarkList();
        Log.i("SingleSimTest","mSingleOperatorMarkListStr = "+mSingleOperatorMarkListStr);
    }
}
