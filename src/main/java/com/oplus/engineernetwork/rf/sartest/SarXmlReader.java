/*
 * Loads the SAR test plan from an XML file chosen by a system property, into static lists that
 * every instance shares. loadRegionConfig tries a region file, then the default one. loadSarConfig
 * turns Event elements into event ids, a bit mask and SarTestEvent items. loadScenarios then turns
 * Scenario elements into SarTestItem entries and appends one extra randomly chosen PCB item. The
 * getters return the live static lists, so callers see and can change the shared state, which is
 * only complete after loadRegionConfig returned true.
 */
package com.oplus.engineernetwork.rf.sartest;

import android.os.SystemProperties;
import android.util.Log;

import radio.SarTestEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import util.SystemPropertyUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SarXmlReader {
    /**
     * Each non-OTA Event id sets its bit, e.g. ids 1 and 3 give 10.
     */
    private static int eventMask = 0;
    /**
     * These lists are static, so every reader shares them. testItems, eventIds and testSequence are
     * cleared on load; masks build up across loads.
     */
    private static ArrayList<Integer> eventIds = new ArrayList<>();
    private static ArrayList<SarTestEvent> testItems = new ArrayList<>();
    private static ArrayList<SarTestItem> testSequence = new ArrayList<>();
    private static int snsChannelMask = 0;
    /**
     * Size of testItems right after Event parsing; later additions by buildDefaultTestItems don't
     * update it.
     */
    private static int testItemCount = 0;
    /**
     * Not reset on load, so a file without a TESTCARD event leaves the value from an earlier load.
     */
    private static SarTestEvent testCardItem = null;
    public static final boolean isMtk = SystemPropertyUtil.isMtkPlatform();

    /**
     * Each Scenario's text content is its DSI value, so every Scenario needs text; an element
     * without a child node would fail at getNodeValue.
     */
    private static void loadScenarios(Element scenarioList) {
        NodeList scenarios = scenarioList.getElementsByTagName("Scenario");
        Log.d("SarXmlRead", "createTestList List length：" + scenarios.getLength());
        for (int i = 0; i < scenarios.getLength(); i++) {
            Element element = (Element) scenarios.item(i);
            String evMask = element.getAttribute("event_mask");
            String snsMask = element.getAttribute("sns_channel");
            Node firstChild = element.getFirstChild();
            String dsi = firstChild.getNodeValue();
            if (dsi != null) {
                Log.d("SarXmlRead", "loadConfig Scenario event_mask:" + evMask + "  sns_mask:" + snsMask + "  final dsi:" + dsi);
                SarTestItem item = new SarTestItem(evMask, snsMask, dsi);
                testSequence.add(item);
                mergeSnsMask(snsMask);
            }
        }
        // Random.nextInt(0) throws IllegalArgumentException, so the PCB item is only added when at
        // least one scenario exists.
        if (scenarios.getLength() == 0) return;
        SarTestItem pcbItem = pickRandomPcbItem(scenarios);
        if (pcbItem != null) {
            testSequence.add(pcbItem);
        }
    }

    /**
     * Example: event_mask "40" (bits 3 and 5) becomes 40|1 = 41, bit 2 is already clear, then OR
     * 65536 gives 65577. DSI is "255" on MTK, else "0". The scenario is picked at random, so the
     * extra item differs between loads.
     */
    private static SarTestItem pickRandomPcbItem(NodeList scenarios) {
        Random random = new Random();
        int selectedIndex = random.nextInt(scenarios.getLength());
        Log.d("SarXmlRead", "addPcbTestItem random Item:" + selectedIndex);
        Element element = (Element) scenarios.item(selectedIndex);
        String evMask = element.getAttribute("event_mask");
        String snsMask = element.getAttribute("sns_channel");
        // A missing or non-numeric event_mask throws NumberFormatException here, which callers do
        // not catch.
        int evNumber = Integer.parseInt(evMask);
        // Sets event 0, clears event 2 and marks the item with bit 16
        int finalEvMask = ((evNumber | 1) & (~(1 << 2))) | (1 << 16);
        String finalEvMaskStr = String.valueOf(finalEvMask);
        int dsiInt = 0;
        if (isMtk) {
            dsiInt = 255;
        }
        String dsiStr = String.valueOf(dsiInt);
        Log.d("SarXmlRead", "addPcbTestItem event_mask:" + finalEvMaskStr + "  sns_mask:" + snsMask + "  final dsi:" + dsiStr);
        return new SarTestItem(finalEvMaskStr, snsMask, dsiStr);
    }

    /**
     * Clears the three lists, then reads each Event's name and its text as the id. A null text
     * returns false with eventIds partly filled. NumberFormatException and NullPointerException
     * are not caught and propagate. Only the listed parser and IO exceptions return false.
     */
    private static boolean loadSarConfig(String filePath) {
        try {
            if (!testItems.isEmpty()) {
                testItems.clear();
            }
            eventIds.clear();
            testSequence.clear();
            FileInputStream fis = new FileInputStream(new File(filePath));
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.parse(fis);
            Element policys = doc.getDocumentElement();
            NodeList policyList = policys.getElementsByTagName("Event");
            Log.d("SarXmlRead", filePath);
            SarTestEvent fccEvent = null;
            for (int i = 0; i < policyList.getLength(); i++) {
                Element element = (Element) policyList.item(i);
                String eName = element.getAttribute("name");
                String eValue = element.getFirstChild().getNodeValue();
                Log.d("SarXmlRead", "loadConfig policy eName: " + eName + " eValue: " + eValue);
                if (eValue == null) return false;
                eventIds.add(Integer.valueOf(eValue));
                // OTA ids go into eventIds so buildItemList covers them, but no SarTestEvent or
                // mask bit is made for them.
                if (!eName.equals("OTA")) {
                    if (eName.equals("FCC")) {
                        Log.d("SarXmlRead", " support fcc event");
                        fccEvent = new SarTestEvent(eName, Integer.parseInt(eValue));
                        eventMask |= 1 << Integer.parseInt(eValue);
                    } else if (eName.equals("TESTCARD")) {
                        Log.d("SarXmlRead", " TestCard event add with id " + eValue);
                        testCardItem = new SarTestEvent(eName, Integer.parseInt(eValue));
                        eventMask |= 1 << Integer.parseInt(eValue);
                    } else {
                        Log.d("SarXmlRead", eName + " event add with id " + eValue);
                        SarTestEvent evItem = new SarTestEvent(eName, Integer.parseInt(eValue));
                        testItems.add(evItem);
                        eventMask |= 1 << Integer.parseInt(eValue);
                    }
                }
            }
            SarTestState state;
            // The FCC event ends inactive with state FALSE. It is appended after all other events,
            // so it is always the last entry counted in testItemCount.
            if (fccEvent != null) {
                fccEvent.setActive(true);
                state = SarTestState.TRUE;
                fccEvent.setState(state);
                state = SarTestState.FALSE;
                fccEvent.setState(state);
                fccEvent.setActive(false);
                testItems.add(fccEvent);
            }
            testItemCount = testItems.size();
            // Scenarios are read after the events, so testSequence is only filled when every Event
            // parsed.
            loadScenarios(policys);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * -1 means no channel and is skipped; otherwise masks are ORed, e.g. "3" then "4" give 7.
     */
    private static void mergeSnsMask(String snsMask) {
        int maskValue = Integer.parseInt(snsMask);
        if (maskValue == -1) return;
        snsChannelMask |= maskValue;
    }

    public ArrayList<Integer> getEventIds() {
        return eventIds;
    }

    public int getTestItemCount() {
        return testItemCount;
    }

    /**
     * Appends four fixed events (HEAD 1, WIFI2G 3, WIFI5G 2, TESTCARD 0) with state INVALID to the
     * shared list without clearing it, so each call adds another four.
     */
    public List<SarTestEvent> buildDefaultTestItems() {
        SarTestEvent head = new SarTestEvent("HEAD", 1);
        SarTestState state = SarTestState.INVALID;
        head.setState(state);
        testItems.add(head);
        SarTestEvent wifi24G = new SarTestEvent("WIFI2G", 3);
        wifi24G.setState(state);
        testItems.add(wifi24G);
        SarTestEvent wifi5G = new SarTestEvent("WIFI5G", 2);
        wifi5G.setState(state);
        testItems.add(wifi5G);
        SarTestEvent testCard = new SarTestEvent("TESTCARD", 0);
        testCard.setState(state);
        testItems.add(testCard);
        return testItems;
    }

    public List<SarTestEvent> getTestItems() {
        return testItems;
    }

    public int getSnsChannelMask() {
        return snsChannelMask;
    }

    public SarTestEvent getTestCardItem() {
        return testCardItem;
    }

    /**
     * Returns null, not an empty list, when no scenario was loaded, so callers must check.
     */
    public ArrayList<SarTestItem> getTestSequence() {
        if (testSequence.isEmpty()) {
            Log.d("SarXmlRead", "Step2 TestSequence is NULL!!!");
            return null;
        }
        return testSequence;
    }

    /**
     * The region property defaults to "CE", which skips the region file. Any other value, e.g.
     * "FCC", tries /my_product/etc/sar_config_FCC.xml first. Any false result falls back to the
     * default file, and that load clears the lists again.
     */
    public boolean loadRegionConfig() {
        String regionValue = SystemProperties.get("ro.vendor.oplus.radio.sar_regionmark", "CE");
        Log.d("SarXmlRead", "Region " + regionValue);
        String configFilePath = "";
        boolean result = false;
        if (!regionValue.equals("CE")) {
            configFilePath = "/my_product/etc/sar_config_" + regionValue + ".xml";
            result = loadSarConfig(configFilePath);
            Log.d("SarXmlRead", "[sar_test]Load Region sar_config");
        }
        if (!result) {
            configFilePath = "/my_product/etc/sar_config.xml";
            result = loadSarConfig(configFilePath);
            Log.d("SarXmlRead", "[sar_test]Load Default sar_config");
        }
        Log.d("SarXmlRead", "onLoadSarXmlConfig result " + result);
        return result;
    }
}
