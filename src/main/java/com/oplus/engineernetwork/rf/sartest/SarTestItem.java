/*
 * Holds one test scenario from the XML: an event bit mask as a decimal string, a sensor-channel
 * string and a DSI string. buildItemList expands the mask into one SarEventState per configured
 * event id. The hasItem fields are reset and filled during that expansion and are read right after
 * by applyFlagOverrides, so they only mean something inside a buildItemList call.
 */
package com.oplus.engineernetwork.rf.sartest;

import android.util.Log;

import radio.SarEventState;

import java.util.ArrayList;

final class SarTestItem {
    private String command;
    private String dsiValue;
    private int hasItem3;
    private int hasItem5;
    private int hasItem2;
    private String snsCommand;

    /**
     * Null inputs fall back to command "0", sns "0" and DSI "255". A non-numeric evNumber throws
     * NumberFormatException. Any snsNumber containing "-1" becomes "0". Parsing and re-stringing
     * normalises the mask, e.g. "007" becomes "7".
     */
    public SarTestItem(String evNumber, String snsNumber, String dsi) {
        this.hasItem5 = 0;
        this.hasItem3 = 0;
        this.hasItem2 = 0;
        if (evNumber == null || snsNumber == null || dsi == null) {
            this.command = "0";
            this.snsCommand = "0";
            this.dsiValue = "255";
            Log.d("SarTestItem", " Error current msg is null!!");
        } else {
            int cmdInt = Integer.parseInt(evNumber);
            if (snsNumber.contains("-1")) {
                snsNumber = "0";
            }
            this.command = String.valueOf(cmdInt);
            this.snsCommand = snsNumber;
            this.dsiValue = dsi;
        }
        SarTestState tmpState = SarTestState.INITIAL;
    }

    private void log(String msg) {
        Log.d("SarTestItem", msg);
    }

    // When only event 5 is set (neither 3 nor 2), event 3 is marked as set too
    private void applyFlagOverrides(ArrayList<SarEventState> eventStates) {
        if (this.hasItem3 == 0 && this.hasItem2 == 0 && this.hasItem5 == 1) {
            for (SarEventState item : eventStates) {
                int id = item.eventId;
                if (id == 3) {
                    item.state = Boolean.TRUE;
                }
            }
        }
    }

    /**
     * Example with eventIds [3,4,5] and command 65568 (bit 16 plus bit 5): ota_flag is nonzero and
     * bit 16 is cleared. Event 3 is false, 4 stays false because the flag is set, and 5 is true.
     * Since only event 5 was set, the override then turns 3 true. With command 40 instead, event 4
     * would be forced true.
     */
    public ArrayList<SarEventState> buildItemList(ArrayList<Integer> eventIds) {
        SarEventState item;
        int flagBit;
        Log.d("SarTestItem", "getCommandList cmd: " + this.command);
        int cmdInt = Integer.parseInt(this.command);
        // Bit 16 is a flag, not an event; without it event 4 is forced on
        int ota_flag = cmdInt & 65536;
        // Clearing the flag bit keeps it from matching a configured event id of 16.
        cmdInt &= (~65536);
        ArrayList<SarEventState> eventStates = new ArrayList<SarEventState>();
        this.hasItem3 = 0;
        this.hasItem2 = 0;
        this.hasItem5 = 0;
        for (Integer id : eventIds) {
            flagBit = id;
            // Ids should lie in 0..31; Java uses only the low five bits of the shift count, so 32
            // would test bit 0.
            if ((1 << flagBit & cmdInt) != 0) {
                item = new SarEventState(flagBit, Boolean.TRUE);
                if (item.eventId == 3) {
                   this.hasItem3 = 1;
                }
                if (item.eventId == 2) {
                   this.hasItem2 = 1;
                }
                if (item.eventId == 5) {
                   this.hasItem5 = 1;
                }
            } else {
                item = new SarEventState(flagBit, Boolean.FALSE);
            }
            if (item.eventId == 4 && ota_flag == 0) {
                item.setState(Boolean.TRUE);
            }
            eventStates.add(item);
        }
        // Runs after the loop because the hasItem flags are only final once every id has been
        // checked.
        this.applyFlagOverrides(eventStates);
        for (SarEventState eventState : eventStates) {
            Log.d("SarTestItem", "item.ID " + eventState.eventId + ", item.state:" + eventState.state);
        }
        return eventStates;
    }

    /**
     * Returns "0" when the constructor got null input or a value containing "-1".
     */
    public String getSnsCommand() {
        this.log("get Sns cmd: " + this.snsCommand);
        return this.snsCommand;
    }

    public String getDsiValue() {
        return this.dsiValue;
    }
}
