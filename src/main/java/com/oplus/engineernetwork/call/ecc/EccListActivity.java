/*
 * Lists the emergency-call numbers handed in as a PhoneNumberList and lets the user edit, add,
 * delete or reset them, then returns the changed list to the caller. Editing and adding open
 * EccSettingActivity for a result on a copied entry, and onActivityResult merges the returned
 * entry back into cacheList. cacheList, dataChanged and changedEntry are shared by the click
 * handlers, the menu and the result handler. The inner adapter draws straight from cacheList, so
 * each change is followed by notifyDataSetChanged. Save and back both return the whole list in the
 * extras under "CacheCustomList".
 */
package com.oplus.engineernetwork.call.ecc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import app.radio.info.EccEntry;
import app.radio.info.PhoneNumberList;

public class EccListActivity extends Activity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Ids start at Menu.FIRST and count up, giving three distinct consecutive ids that
     * onOptionsItemSelected and onPrepareOptionsMenu both look up.
     */
    private static final int MENU_ADD_ECC = Menu.FIRST;
    private static final int MENU_SAVE_ECC = MENU_ADD_ECC + 1;
    private static final int MENU_RESET_ECC = MENU_SAVE_ECC + 1;

    private ListView listView;
    private EccListAdapter adapter;
    /**
     * Working copy of the list received as the "ecclist" extra. Edits, adds, deletes and resets
     * change it in place, and the adapter reads it on every call.
     */
    private PhoneNumberList cacheList;

    private int phoneId;
    private EccTestManager phoneConfig;
    private AlertDialog dialog = null;
    private int eccType;
    /**
     * Set once an edit, add or delete is actually applied. It gates save and reset and decides
     * whether back returns the list. Nothing here clears it again.
     */
    private boolean dataChanged = false;
    /**
     * Copy of the entry sent to EccSettingActivity. A returned entry equal to it counts as no
     * change.
     */
    private EccEntry changedEntry;

    private void trace(String msg) {
        // Debug tracing is disabled.
    }

    private void logError(String msg) {
        Log.e("EccListActivity", msg);
    }

    private void logInfo(String msg) {
        Log.i("EccListActivity", msg);
    }

    /**
     * Merges an entry returned from EccSettingActivity. It is handled only when eccType is 5, the
     * default read in onCreate, and when data is present; the settings screen's cancel sets no
     * result, so it sends no data. An edit replaces the row at the returned position if that index
     * is in range, and an add appends. Example: tapping row 2, changing the number and saving
     * returns position 2 with ismodified true, so entry 2 is replaced and dataChanged becomes
     * true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logInfo("onActivityResult= " + (data == null));
        if (5 != eccType || data == null) {
            return;
        }

        boolean isDataChanged = data.getBooleanExtra("isDataChanged", false);
        boolean isModified = data.getBooleanExtra("ismodified", true);
        int position = data.getIntExtra("position", -1);
        EccEntry result = data.getParcelableExtra("eccEntry");

        logInfo("alex onActivityResult dataChanged=" + isDataChanged + ", result=" + result + ""
                + ", isModified:" + isModified + ", position:" + position);

        // A result equal to the snapshot taken before launch means nothing differs, so both the
        // list and the flag stay untouched.
        if (isDataChanged && result != null && !result.equals(changedEntry)) {
            dataChanged = true;
            if (isModified) {
                if (position >= 0 && position<cacheList.getEntries().size()) {
                    cacheList.getEntries().set(position, result);
                }
            } else {
                cacheList.addEntry(result);
            }
            changedEntry = null;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * When something changed, the whole working list goes into the result extras, and this must
     * happen before super.onBackPressed finishes the activity. Both this path and the save menu
     * use RESULT_CANCELED as the code, so the list travels only in the extras.
     */
    @Override
    public void onBackPressed() {
        if (dataChanged) {
            trace("onBackPressed");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("CacheCustomList", cacheList);
            bundle.putBoolean("isDataChanged", dataChanged);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_CANCELED, intent);
        }

        super.onBackPressed();
    }

    /**
     * Reads the title, phone id, eccType and list from the launching intent. With no extras it
     * returns before the list view and adapter are set up.
     */
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_ecc_list);
        Intent intent = getIntent();
        if (intent != null) {

            dataChanged = false;
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                logError("bundle == null");
                return;
            }
            setTitle(bundle.getString("new_title",
                    getResources().getString(R.string.custom_xml_ecc)));
            phoneId = bundle.getInt("phoneId", 0);
            // Kept for the reset menu, which reloads the list for eccType from it.
            phoneConfig = EccTestManager.getInstance(phoneId);

            eccType = intent.getIntExtra("eccType", 5);
            cacheList = bundle.getParcelable("ecclist");

            listView = (ListView) findViewById(R.id.ecc_list);
            adapter = new EccListAdapter(getBaseContext());
            listView.setAdapter(adapter);

            // Item click and long click are wired only for a writable list, so a read-only list
            // can be viewed but not edited or deleted from.
            if (cacheList != null&&cacheList.isWritable()) {
                listView.setOnItemClickListener(this);
                listView.setOnItemLongClickListener(this);
            }
        }

        logInfo("onCreate");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // All three items are always added; onPrepareOptionsMenu enables them only for a writable
        // list.
        menu.add(0, MENU_ADD_ECC, 0, getBaseContext().getResources().getString(R.string.menu_add));
        menu.add(0, MENU_SAVE_ECC, 0, getBaseContext().getResources().getString(R.string.menu_save));
        menu.add(0, MENU_RESET_ECC, 0, getBaseContext().getResources().getString(R.string.menu_reset));
        return true;
    }

    /**
     * Opens EccSettingActivity on a copy of the tapped entry, so edits there leave cacheList alone
     * until onActivityResult applies them. ismodified true together with position makes the result
     * replace this row. Request code 2 is not checked on return.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.oplus.engineernetwork",
                "com.oplus.engineernetwork.call.ecc.EccSettingActivity"));
        changedEntry = new EccEntry(cacheList.getEntries().get(position));
        trace("onItemClick position=" + position + ", sChangedEccEntry=" + changedEntry);

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("eccType", eccType);
        bundle.putInt("phoneId", phoneId);
        bundle.putBoolean("iswritable", cacheList.isWritable());
        bundle.putBoolean("ismodified", true);
        bundle.putParcelable("eccEntry", changedEntry);
        intent.putExtras(bundle);

        startActivityForResult(intent, 2);
    }

    /**
     * Asks for confirmation before deleting. When OK is pressed, the captured position is checked
     * against the current entry count first, so an index past the end is never removed. Returning
     * true consumes the long press, so onItemClick does not also fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getBaseContext().getResources().getString(R.string.delete_item_title));
        builder.setMessage(getBaseContext().getResources().getString(R.string.delete_item_message));
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cacheList != null && cacheList.getEntryCount() > position) {
                    trace("onItemLongClick position=" + position + ", "
                            + cacheList.getEntries().get(position));
                    cacheList.removeEntry(position);
                    dataChanged = true;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog field is cleared both here and by the dismiss listener, so
                        // while it is non-null it refers to a dialog that is showing.
                        if (EccListActivity.this.dialog != null) {
                            EccListActivity.this.dialog.dismiss();
                            EccListActivity.this.dialog = null;
                        }
                    }
                });
        dialog = builder.create();
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EccListActivity.this.dialog = null;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_ADD_ECC:
            trace("MENU_ADD_ECC");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.oplus.engineernetwork",
                    "com.oplus.engineernetwork.call.ecc.EccSettingActivity"));
            // Blank entry for this phone. ismodified false and no position extra make the result
            // be appended instead of replacing a row. Request code 1.
            changedEntry = new EccEntry(phoneId);

            Bundle bundle = new Bundle();
            bundle.putInt("eccType", eccType);
            bundle.putInt("phoneId", phoneId);
            bundle.putBoolean("iswritable", cacheList.isWritable());
            bundle.putBoolean("ismodified", false);
            bundle.putParcelable("eccEntry", changedEntry);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
            break;
        case MENU_SAVE_ECC:
            // With no change, save does nothing and the screen stays open. Otherwise it returns
            // the list the same way back does and closes.
            if (dataChanged) {
                trace("MENU_SAVE_ECC");
                intent = new Intent();
                bundle = new Bundle();
                bundle.putParcelable("CacheCustomList", cacheList);
                bundle.putBoolean("isDataChanged", dataChanged);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
            break;
        case MENU_RESET_ECC:
            // Reset discards the working list and reloads it from EccTestManager for this eccType.
            // dataChanged stays true, so a later save or back still returns the reloaded list.
            if (dataChanged) {
                trace("MENU_RESET_ECC");
                cacheList.clearEntries();
                changedEntry = null;
                cacheList.copyFrom(phoneConfig.getEccListByType(eccType));
                adapter.notifyDataSetChanged();
                Toast.makeText(getBaseContext(), "reset sucess", Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Add, save and reset are enabled together, and only when a list exists and is writable.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem addItem = menu.findItem(MENU_ADD_ECC);
        MenuItem saveItem = menu.findItem(MENU_SAVE_ECC);
        MenuItem resetItem = menu.findItem(MENU_RESET_ECC);

        boolean writable = false;
        if (cacheList != null && cacheList.isWritable()) {
            writable = true;
        }

        addItem.setEnabled(writable);
        saveItem.setEnabled(writable);
        resetItem.setEnabled(writable);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Has no data of its own: count and items are read from cacheList on each call, so cacheList
     * must be non-null. notifyDataSetChanged after each change to cacheList is enough to redraw
     * the rows.
     */
    public class EccListAdapter extends BaseAdapter {
        private Context context;

        public EccListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return cacheList.getEntries().size();
        }

        @Override
        public Object getItem(int position) {
            return cacheList.getEntries().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids shift after a delete.
            return position;
        }

        /**
         * A new TextView is built for every row and convertView is ignored. The number is on the
         * first line and the details on the second.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EccEntry entry = (EccEntry) getItem(position);
            TextView txtView = new TextView(context);
            txtView.setText(entry.getNumber() + "\n" + entry.getDetails());
            txtView.setTextColor(Color.WHITE);
            txtView.setTextSize(20);
            return txtView;
        }
    }
}
