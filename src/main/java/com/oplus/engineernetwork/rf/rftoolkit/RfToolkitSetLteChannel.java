/*
 * Shows a form of channel, band, per-technology power and resource-block values plus four
 * spinners, and hands what was entered back through setResult with result code 2. Set parses every
 * text box, reads each spinner's selected position and finishes. Back returns a fixed set of
 * defaults instead. Reset clears only the band and the two channel boxes. onCreate reads
 * ulChannel, dlChannel, band and nrBand from the starting intent into fields, but the boxes keep
 * their preset text.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

public class RfToolkitSetLteChannel extends Activity implements View.OnClickListener{

	/**
	 * These fields hold the values copied into the result intent. onCreate seeds four of them from
	 * the caller's extras, and Set overwrites all of them from the form.
	 */
	private int ulChannel ;
	private int dlChannel ;
	private int band;
	private int ltePower;
	private int wcdmaPower;
	private int gsmLbPower;
	private int gsmHbPower;
	private int cdmaPower;
	private int tdsPower;
	private int startRb;
	private int rbNumber;
	private int nrBand;

	/**
	 * Spinner positions, not item texts, so the result carries row indexes into the bandwidth,
	 * channel and NR bandwidth arrays.
	 */
	private int bandwidthPosition;
	private int channelSet;
	private int nrBandwidthPosition;

	private EditText ulChannelEdit;
    private EditText dlChannelEdit;
    private EditText bandNumberEdit;
    private EditText ltePowerEdit;
    private EditText wcdmaPowerEdit;
    private EditText gsmLbPowerEdit;
    private EditText gsmHbPowerEdit;
    private EditText cdmaPowerEdit;
    private EditText tdsPowerEdit;
    private EditText startRbEdit;
	private EditText rbNumberEdit;
	private Button setButton;
	private Button resetButton;

	private Spinner nr5gSpinner;
	private Spinner lteBandwidthSpinner;
	private Spinner lteChannelSpinner;
	private Spinner nrBandwidthSpinner;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rftool_channelselect);

		setButton = (Button)findViewById(R.id.BandSel_Btn_Set);
		resetButton = (Button)findViewById(R.id.BandSel_Btn_Reset);
		bandNumberEdit = (EditText)findViewById(R.id.band_number);
		// The preset texts match what the Back key returns: band 100, channels and powers 0, start
		// RB 24 and RB count 1.
		bandNumberEdit.setText("100");
		ulChannelEdit = (EditText)findViewById(R.id.ul_channel);
		ulChannelEdit.setText("0");
		dlChannelEdit = (EditText)findViewById(R.id.dl_channel);
		dlChannelEdit.setText("0");
		ltePowerEdit = (EditText)findViewById(R.id.lte_power);
		ltePowerEdit.setText("0");
		wcdmaPowerEdit = (EditText)findViewById(R.id.wcdma_power);
		wcdmaPowerEdit.setText("0");
		gsmLbPowerEdit = (EditText)findViewById(R.id.gsm_LB_power);
		gsmLbPowerEdit.setText("0");
		gsmHbPowerEdit = (EditText)findViewById(R.id.gsm_HB_power);
		gsmHbPowerEdit.setText("0");
		cdmaPowerEdit = (EditText)findViewById(R.id.cdma_power);
		cdmaPowerEdit.setText("0");
		tdsPowerEdit = (EditText)findViewById(R.id.tds_power);
		tdsPowerEdit.setText("0");
		startRbEdit = (EditText)findViewById(R.id.test_startrb);
		startRbEdit.setText("24");
		rbNumberEdit = (EditText)findViewById(R.id.test_rbnumber);
		rbNumberEdit.setText("1");

		// The preset positions 1, 2, 0 and 10 are the same values Back returns for nrband,
		// bandwidth, channelset and nrbandwidthposition.
		nr5gSpinner = (Spinner) findViewById(R.id.nr5g_sel);
		ArrayAdapter<CharSequence> nr5g_adapter = ArrayAdapter
				.createFromResource(RfToolkitSetLteChannel.this,
								R.array.nr5g_sel,
								android.R.layout.simple_spinner_item);
		nr5g_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		nr5gSpinner.setAdapter(nr5g_adapter);
		nr5gSpinner.setSelection(1);

		lteBandwidthSpinner = (Spinner) findViewById(R.id.lte_bandwidth_sel_spinner);
		ArrayAdapter<CharSequence> lte_bandwidth_adapter = ArrayAdapter
				.createFromResource(RfToolkitSetLteChannel.this,
								R.array.lte_bandwidth_sel,
								android.R.layout.simple_spinner_item);
		lte_bandwidth_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lteBandwidthSpinner.setAdapter(lte_bandwidth_adapter);
		lteBandwidthSpinner.setSelection(2);

		lteChannelSpinner = (Spinner) findViewById(R.id.lte_channel_sel_spinner);
		ArrayAdapter<CharSequence> lte_channel_adapter = ArrayAdapter
				.createFromResource(RfToolkitSetLteChannel.this,
								R.array.lte_channel_sel,
								android.R.layout.simple_spinner_item);
		lte_channel_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lteChannelSpinner.setAdapter(lte_channel_adapter);
		lteChannelSpinner.setSelection(0);

		nrBandwidthSpinner = (Spinner) findViewById(R.id.nr_bandwidth_sel_spinner);
		ArrayAdapter<CharSequence> nr_bandwidth_adapter = ArrayAdapter
				.createFromResource(RfToolkitSetLteChannel.this,
								R.array.nr_bandwidth_sel,
								android.R.layout.simple_spinner_item);
		nr_bandwidth_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		nrBandwidthSpinner.setAdapter(nr_bandwidth_adapter);
		// Selecting position 10 needs the NR bandwidth array to have at least eleven entries.
		nrBandwidthSpinner.setSelection(10);

		setButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		Intent intent=this.getIntent();
		try {
			ulChannel = intent.getIntExtra("ulchannel", 0);
			Log.d("SetChannel", "get mLteUlChannel"+ulChannel);
			dlChannel = intent.getIntExtra("dlchannel", 0);
			Log.d("SetChannel", "get mLteDlChannel"+dlChannel);
			// Falls back to 1000 when the extra is absent, unlike the 100 shown in the box and
			// returned by Back.
			band = intent.getIntExtra("band", 1000);
			Log.d("SetChannel", "get mBand"+band);
			nrBand = intent.getIntExtra("nrband", 0);
			Log.d("SetChannel", "get nrBand"+nrBand);
		}
		catch(Exception e){
			Log.d("SetChannel", "Extra fail.");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		// Sets a result only for Back. The key event still goes to super, so normal back handling
		// closes the activity with this result already set.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.putExtra("ulchannel", 0);
			intent.putExtra("dlchannel", 0);
			intent.putExtra("band", 100);
			intent.putExtra("ltepwr", 0);
			intent.putExtra("wcdmapwr", 0);
			intent.putExtra("gsmlbpwr", 0);
			intent.putExtra("gsmhbpwr", 0);
			intent.putExtra("cdmapwr", 0);
			intent.putExtra("tdspwr", 0);
			intent.putExtra("startrb", 24);
			intent.putExtra("rbnumber", 1);
			intent.putExtra("nrband", 1);
			intent.putExtra("bandwidth", 2);
			intent.putExtra("channelset", 0);
			intent.putExtra("nrbandwidthposition", 10);
			setResult(2,intent);
		}
		return super.onKeyDown(keyCode,event);
	}

	@Override
	public void onClick(View v){
		if(v.getId()==setButton.getId()){
		    // Only empty text is rejected here. parseInt below accepts only a decimal int, so text
		    // such as a lone minus sign, or a number past the int range, throws
		    // NumberFormatException, and nothing in this method catches it.
		    if(ulChannelEdit.getText().toString().equals("")||
		        dlChannelEdit.getText().toString().equals("")||
                bandNumberEdit.getText().toString().equals("")||
                ltePowerEdit.getText().toString().equals("")||
                wcdmaPowerEdit.getText().toString().equals("")||
                gsmLbPowerEdit.getText().toString().equals("")||
                gsmHbPowerEdit.getText().toString().equals("")||
                cdmaPowerEdit.getText().toString().equals("")||
                tdsPowerEdit.getText().toString().equals("")||
                startRbEdit.getText().toString().equals("")||
                rbNumberEdit.getText().toString().equals("")){
		        Toast.makeText(this,"Please input parameter",Toast.LENGTH_LONG).show();
		        return;
            }
            ulChannel = Integer.parseInt(ulChannelEdit.getText().toString());
			dlChannel = Integer.parseInt(dlChannelEdit.getText().toString());
			band = Integer.parseInt(bandNumberEdit.getText().toString());
			ltePower = Integer.parseInt(ltePowerEdit.getText().toString());
			wcdmaPower = Integer.parseInt(wcdmaPowerEdit.getText().toString());
			gsmLbPower = Integer.parseInt(gsmLbPowerEdit.getText().toString());
			gsmHbPower = Integer.parseInt(gsmHbPowerEdit.getText().toString());
			cdmaPower = Integer.parseInt(cdmaPowerEdit.getText().toString());
			tdsPower = Integer.parseInt(tdsPowerEdit.getText().toString());
			startRb = Integer.parseInt(startRbEdit.getText().toString());
			rbNumber = Integer.parseInt(rbNumberEdit.getText().toString());
			nrBand = nr5gSpinner.getSelectedItemPosition();
			bandwidthPosition = lteBandwidthSpinner.getSelectedItemPosition();
			channelSet = lteChannelSpinner.getSelectedItemPosition();
			nrBandwidthPosition = nrBandwidthSpinner.getSelectedItemPosition();

			Intent intent = new Intent();
			intent.putExtra("ulchannel", ulChannel);
			intent.putExtra("dlchannel", dlChannel);
			intent.putExtra("band", band);
			intent.putExtra("ltepwr", ltePower);
			intent.putExtra("wcdmapwr", wcdmaPower);
			intent.putExtra("gsmlbpwr", gsmLbPower);
			intent.putExtra("gsmhbpwr", gsmHbPower);
			intent.putExtra("cdmapwr", cdmaPower);
			intent.putExtra("tdspwr", tdsPower);
			intent.putExtra("startrb", startRb);
			intent.putExtra("rbnumber", rbNumber);
			intent.putExtra("nrband", nrBand);
			intent.putExtra("bandwidth", bandwidthPosition);
			intent.putExtra("channelset", channelSet);
			intent.putExtra("nrbandwidthposition", nrBandwidthPosition);
			// Uses the same result code 2 as the Back path; only the extra values differ between
			// the two.
			setResult(2, intent);
			finish();
		}
		else if(v.getId()==resetButton.getId()) {
			// Writes 0 to the band box, not the preset 100. Powers, RB boxes and spinners keep
			// their values, and nothing is returned until Set is pressed.
			bandNumberEdit.setText("0");
			ulChannelEdit.setText("0");
			dlChannelEdit.setText("0");
		}

	}

}
