/*
 * Screen for driving SAR sensors by hand through RadioSarController: open, close, write a channel
 * mask built from twelve checkboxes, and read the mask back. Each button passes the controller a
 * Message from messageHandler with what 1000 to 1003. handleMessage reads "result" from its data
 * (0 means success) and shows a toast; for reads it also passes "keyInt" to updateChannelUi.
 * Sensor 0's six channels are bits 0 to 5 and sensor 1's are bits 8 to 13, the same layout
 * getCommand writes and updateChannelUi reads. onCreate must set the layout before initView looks
 * up the views.
 */
package com.oplus.engineernetwork.rf.sartest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import sar.RadioSarController;

public class SimulateSarSensor extends Activity implements View.OnClickListener {
   private static final String TAG = "SimulateSarSensor";
   /**
    * Created in onCreate and null before it.
    */
   private RadioSarController sensorControl = null;
   private Button openSarButton, closeSarButton, sendCmdButton, getCmdButton;
   private CheckBox sns0Channel1, sns0Channel2, sns0Channel3, sns0Channel4, sns0Channel5, sns0Channel6;
   private CheckBox sns1Channel1, sns1Channel2, sns1Channel3, sns1Channel4, sns1Channel5, sns1Channel6;
   /**
    * Last sent command per sensor as eight binary digits; the rightmost digit is channel 1.
    */
   private String sns0Command = "00000000", sns1Command = "00000000";
   /**
    * Combined mask from getCommand: sensor 1 in bits 8 to 13, sensor 0 in bits 0 to 5.
    */
   private int sensorChannel = 0;
   /**
    * Built with the no-argument constructor, so it binds to the looper of the thread that
    * constructs the activity, which lets handleMessage update views and show toasts.
    */
   private Handler messageHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         SimulateSarSensor.this.log("handleMessage what:" + msg.what);
         Bundle b;
         switch(msg.what) {
            case 1000:
               b = msg.getData();
               if(b == null) return;
               // Bundle.getInt returns 0 for a missing key, so a reply without "result" counts as
               // success.
               int r1 = b.getInt("result");
               // Duration 0 is Toast.LENGTH_SHORT.
               Toast.makeText(SimulateSarSensor.this, r1 == 0?"Open Sar Sensor success!":"Open Sar Sensor fail!", 0).show();
               break;
            case 1001:
               b = msg.getData();
               if(b == null) return;
               int r2 = b.getInt("result");
               Toast.makeText(SimulateSarSensor.this, r2 == 0?"Close Sar Sensor success!":"Close Sar Sensor fail!", 0).show();
               break;
            case 1002:
               b = msg.getData();
               if(b == null) return;
               int r3 = b.getInt("result");
               Toast.makeText(SimulateSarSensor.this, r3 == 0?"Set Sar Sensor channel success!":"Set Sar Sensor channel error!", 0).show();
               break;
            case 1003:
               b = msg.getData();
               if(b == null) return;
               int r4 = b.getInt("result");
               if(r4 == 0) {
                  // Example: keyInt 259 (0x0103) checks sensor 0 channels 1 and 2 and sensor 1
                  // channel 1, and clears all the others.
                  int n = b.getInt("keyInt");
                  SimulateSarSensor.this.updateChannelUi(n);
                  Toast.makeText(SimulateSarSensor.this, "Get Sar Sensor channel success!", 0).show();
               } else {
                  Toast.makeText(SimulateSarSensor.this, "Get Sar Sensor channel error!", 0).show();
               }
         }

      }
   };

   // Bits 0-5 map to sensor 0 channels, bits 8-13 to sensor 1 channels
   void updateChannelUi(int n) {
      Log.d("SimulateSarSensor", "processChannelUi: input snsData=" + n);
      // Integer.rotateLeft(1, k) equals 1 << k for k in 0..31, so each check tests a single bit.
      this.sns0Channel1.setChecked((n & Integer.rotateLeft(1, 0)) != 0);
      this.sns0Channel2.setChecked((n & Integer.rotateLeft(1, 1)) != 0);
      this.sns0Channel3.setChecked((n & Integer.rotateLeft(1, 2)) != 0);
      this.sns0Channel4.setChecked((n & Integer.rotateLeft(1, 3)) != 0);
      this.sns0Channel5.setChecked((n & Integer.rotateLeft(1, 4)) != 0);
      this.sns0Channel6.setChecked((n & Integer.rotateLeft(1, 5)) != 0);
      this.sns1Channel1.setChecked((n & Integer.rotateLeft(1, 8)) != 0);
      this.sns1Channel2.setChecked((n & Integer.rotateLeft(1, 9)) != 0);
      this.sns1Channel3.setChecked((n & Integer.rotateLeft(1, 10)) != 0);
      this.sns1Channel4.setChecked((n & Integer.rotateLeft(1, 11)) != 0);
      this.sns1Channel5.setChecked((n & Integer.rotateLeft(1, 12)) != 0);
      this.sns1Channel6.setChecked((n & Integer.rotateLeft(1, 13)) != 0);
   }

   @Override
   public void onClick(View v) {
      this.log("onClick");
      switch(v.getId()) {
         case R.id.get_sar_sensor_cmd:
            this.sensorControl.getSarSensorChannel(-1, this.messageHandler.obtainMessage(1003));
            return;
         case R.id.sar_sensor_close_bt:
            this.sensorControl.closeSarSensor(-1, this.messageHandler.obtainMessage(1001));
            // The buttons switch as soon as the request is sent, not when the result message
            // arrives.
            this.openSarButton.setEnabled(true);
            this.closeSarButton.setEnabled(false);
            return;
         case R.id.sar_sensor_open_bt:
            this.sensorControl.openSarSensor(-1, this.messageHandler.obtainMessage(1000));
            this.openSarButton.setEnabled(false);
            this.closeSarButton.setEnabled(true);
            return;
         case R.id.send_sar_sensor_cmd:
            // Refreshes sensorChannel from the checkboxes first, so the value sent always matches
            // what is on screen.
            this.getCommand();
            this.sensorControl.setSarSensorChannel(-1, this.sensorChannel, this.messageHandler.obtainMessage(1002));
            return;
         default:
            return;
      }
   }

   // Builds binary strings from the checkboxes; sensor 1 goes into the high byte
   private void getCommand() {
      // Example: sensor 0 channels 1 and 3 with sensor 1 channel 2 give "00000101" and "00000010",
      // so sensorChannel is 2 << 8 | 5 = 517. Index 7 is channel 1 and index 2 is channel 6;
      // indexes 0 and 1 stay '0', so each byte is at most 63.
      StringBuilder stringBuilder0 = new StringBuilder("00000000");
      StringBuilder stringBuilder1 = new StringBuilder("00000000");
      if(this.sns0Channel1.isChecked()) {
         stringBuilder0.setCharAt(7, '1');
      }

      if(this.sns0Channel2.isChecked()) {
         stringBuilder0.setCharAt(6, '1');
      }

      if(this.sns0Channel3.isChecked()) {
         stringBuilder0.setCharAt(5, '1');
      }

      if(this.sns0Channel4.isChecked()) {
         stringBuilder0.setCharAt(4, '1');
      }

      if(this.sns0Channel5.isChecked()) {
         stringBuilder0.setCharAt(3, '1');
      }

      if(this.sns0Channel6.isChecked()) {
         stringBuilder0.setCharAt(2, '1');
      }

      if(this.sns1Channel1.isChecked()) {
         stringBuilder1.setCharAt(7, '1');
      }

      if(this.sns1Channel2.isChecked()) {
         stringBuilder1.setCharAt(6, '1');
      }

      if(this.sns1Channel3.isChecked()) {
         stringBuilder1.setCharAt(5, '1');
      }

      if(this.sns1Channel4.isChecked()) {
         stringBuilder1.setCharAt(4, '1');
      }

      if(this.sns1Channel5.isChecked()) {
         stringBuilder1.setCharAt(3, '1');
      }

      if(this.sns1Channel6.isChecked()) {
         stringBuilder1.setCharAt(2, '1');
      }

      this.sns0Command = stringBuilder0.toString();
      this.sns1Command = stringBuilder1.toString();
      // Shift binds tighter than OR, so sensor 1's byte moves up 8 bits before sensor 0's byte is
      // merged in.
      this.sensorChannel = (Integer.parseInt(this.sns1Command, 2) << 8 | Integer.parseInt(this.sns0Command, 2));
      this.log("getCommand mSaeSensor0ch: " + this.sns0Command + ",mSaeSensor1ch: " + this.sns1Command + ",mSarSensorChannel:" + this.sensorChannel);
   }

   private void initView() {
      // findViewById needs the layout set in onCreate; before that it returns null.
      this.openSarButton = ((Button) this.findViewById(R.id.sar_sensor_open_bt));
      this.closeSarButton = ((Button) this.findViewById(R.id.sar_sensor_close_bt));
      this.sendCmdButton = ((Button) this.findViewById(R.id.send_sar_sensor_cmd));
      this.getCmdButton = ((Button) this.findViewById(R.id.get_sar_sensor_cmd));
      this.sns0Channel1 = ((CheckBox) this.findViewById(R.id.sar_saensor0_channel1));
      this.sns0Channel2 = ((CheckBox) this.findViewById(R.id.sar_saensor0_channel2));
      this.sns0Channel3 = ((CheckBox) this.findViewById(R.id.sar_saensor0_channel3));
      this.sns0Channel4 = ((CheckBox) this.findViewById(R.id.sar_saensor0_channel4));
      this.sns0Channel5 = ((CheckBox) this.findViewById(R.id.sar_saensor0_channel5));
      this.sns0Channel6 = ((CheckBox) this.findViewById(R.id.sar_saensor0_channel6));
      this.sns1Channel1 = ((CheckBox) this.findViewById(R.id.sar_saensor1_channel1));
      this.sns1Channel2 = ((CheckBox) this.findViewById(R.id.sar_saensor1_channel2));
      this.sns1Channel3 = ((CheckBox) this.findViewById(R.id.sar_saensor1_channel3));
      this.sns1Channel4 = ((CheckBox) this.findViewById(R.id.sar_saensor1_channel4));
      this.sns1Channel5 = ((CheckBox) this.findViewById(R.id.sar_saensor1_channel5));
      this.sns1Channel6 = ((CheckBox) this.findViewById(R.id.sar_saensor1_channel6));
      this.openSarButton.setOnClickListener(this);
      this.closeSarButton.setOnClickListener(this);
      this.sendCmdButton.setOnClickListener(this);
      this.getCmdButton.setOnClickListener(this);
   }

   private void log(String msg) {
      Log.d(TAG, msg);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.log("onCreate Enter");
      this.setContentView(R.layout.activity_simulate_sar_sensor);
      this.sensorControl = new RadioSarController();
      this.initView();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.log("onDestroy()");
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Key code 4 is KEYCODE_BACK; the result 0 is RESULT_CANCELED, and the default handling then
      // closes the activity.
      if(keyCode == 4) {
         this.setResult(0, new Intent());
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Only the action bar's up button is handled here; it finishes with RESULT_CANCELED.
      if(item.getItemId() != android.R.id.home) {
         return super.onOptionsItemSelected(item);
      }

      this.setResult(0, new Intent());
      this.finish();
      return true;
   }

   @Override
   protected void onResume() {
      super.onResume();
      this.log("onResume()");
   }
}
