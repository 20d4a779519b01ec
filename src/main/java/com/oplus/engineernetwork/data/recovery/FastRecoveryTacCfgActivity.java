/*
 * Edits the stored TAC list as free text. The field is filled from TacListStore.load on create and
 * whenever the get button is pressed, and the set button saves the raw text only if
 * TacListStore.parse accepts it.
 */
package com.oplus.engineernetwork.data.recovery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import fastrecovery.TacListStore;

import com.oplus.engineernetwork.R;

import java.util.ArrayList;

public class FastRecoveryTacCfgActivity extends Activity {
    private EditText tacListEditText;
    private Button setButton;
    private Button getButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_recovery_tac_cfg);
        EditText editText = (EditText) findViewById(R.id.tacListEditText);
        this.tacListEditText = editText;
        editText.setText(TacListStore.load(this));
        Button button = (Button) findViewById(R.id.tacGetButton);
        this.getButton = button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FastRecoveryTacCfgActivity.this.tacListEditText.setText(TacListStore.load(FastRecoveryTacCfgActivity.this));
            }
        });
        Button button2 = (Button) findViewById(R.id.tacSetButton);
        this.setButton = button2;
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strListString = FastRecoveryTacCfgActivity.this.tacListEditText.getText().toString();
                // parse returns null for text it rejects. The parsed list serves only as a check;
                // the original string, not the list, is what gets saved.
                ArrayList<Integer> tmp = TacListStore.parse(strListString);
                boolean result = false;
                if (tmp != null) {
                    result = TacListStore.save(FastRecoveryTacCfgActivity.this, strListString);
                }
                // One long toast covers both a rejected parse and a failed save; a successful save
                // shows nothing.
                if (tmp == null || !result) {
                    Toast.makeText(FastRecoveryTacCfgActivity.this, "save config failed!", 1).show();
                }
            }
        });
    }
}
