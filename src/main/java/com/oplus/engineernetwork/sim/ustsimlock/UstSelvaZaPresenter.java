/*
 * Selects a SIM lock backend once and turns its asynchronous replies into view callbacks. The
 * constructor picks RadioSelvaZaPresenter when FeatureFlags.isRadioSelvaZaSupported() is true,
 * passing it this class's handler, and StubSelvaZaPresenter otherwise. Each request method obtains
 * a tagged message from that handler and hands it to the backend. MessageHandler later reads the
 * reply bundle and calls the matching SelvaZaView method, with category bytes rendered to text by
 * parseSelvaZaData. release stops the backend, clears queued messages and drops the view and
 * context.
 */
package com.oplus.engineernetwork.sim.ustsimlock;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oplus.telephony.RadioRsuSimlockLockStatus;

import telephony.selvaza.RadioSelvaZaPresenter;
import telephony.selvaza.SelvaZaPresenter;
import telephony.selvaza.SelvaZaView;
import telephony.selvaza.StubSelvaZaPresenter;

import util.FeatureFlags;

/**
 * Bridges SelvaZaView screens to a SelvaZaPresenter; replies come back as handler messages tagged
 * 100000 (lock status), 100001 (fuse status) or 100002 (category data).
 */
public class UstSelvaZaPresenter {
    /**
     * Used only to supply the class loader when unparcelling the lock status; cleared by release.
     */
    private Context mContext;
    private SelvaZaView mView;
    private SelvaZaPresenter mSelvaZaPresenter;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this presenter; the
     * activities do so in onCreate, so replies are handled on the main thread. As a field
     * initializer it exists before the constructor passes it to the backend.
     */
    private Handler mHandler =  new MessageHandler();

    /**
     * Order matters: parseSelvaZaData labels data with values()[type], so type byte 0 reads
     * CATEGORY_3GPP_NW, 2 reads CATEGORY_3GPP_SP and 5 reads CATEGORY_3GPP_SP_EHPLMN.
     */
    private enum SelvaZaCategory {
        CATEGORY_3GPP_NW,
        CATEGORY_3GPP_NS,
        CATEGORY_3GPP_SP,
        CATEGORY_3GPP_CP,
        CATEGORY_3GPP_SPN,
        CATEGORY_3GPP_SP_EHPLMN,
        CATEGORY_3GPP_ICCID,
        CATEGORY_3GPP_IMPI,
        CATEGORY_3GPP_NS_SP,
        CATEGORY_3GPP_SIM,
        CATEGORY_3GPP2_NW_TYPE1,
        CATEGORY_3GPP2_NW_TYPE2,
        CATEGORY_3GPP2_HRPD,
        CATEGORY_3GPP2_SP,
        CATEGORY_3GPP2_CP,
        CATEGORY_3GPP2_RUIM,
    }

    public UstSelvaZaPresenter(Context context, SelvaZaView view) {
        mSelvaZaPresenter = FeatureFlags.isRadioSelvaZaSupported() ? new RadioSelvaZaPresenter(context, mHandler) : new StubSelvaZaPresenter();
        mContext = context;
        mView = view;
    }

    public void requestSelvaZaStatus() {
        // The backend fills the message's data bundle and sends it back; the what code selects the
        // branch in MessageHandler.
        mSelvaZaPresenter.requestSimStatus(mHandler.obtainMessage(100000));

    }

    public void requestFuseStatus() {
        mSelvaZaPresenter.requestSimFuse(mHandler.obtainMessage(100001));
    }

    public void requestCategoryData() {
        mSelvaZaPresenter.requestSimCategory(mHandler.obtainMessage(100002));
    }

    public void release() {
        mSelvaZaPresenter.release();
        // Passing null removes every pending message on this handler, so no queued reply reaches
        // the view after release.
        mHandler.removeCallbacksAndMessages(null);
        mView = null;
        mContext = null;
    }

    private static void logDebug(String info) {
        Log.d("UstSelvaZaPresenter", info);
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {

            super.handleMessage(message);
            logDebug("handleMessage: " + message.what + " mHandler:" + this);
            // A reply that arrives after release finds no view and is dropped.
            if (mView == null) {
                return;
            }
            Bundle responseData = message.getData();
            if (responseData == null) {
                logDebug("handleMessage bundle null");
                return;
            }

            switch (message.what) {
                case 100000: {
                    // Stays -1 when the bundle holds no status object, which the view shows as
                    // unknown.
                    byte selvaZaStatus = -1;
                    // The parcelable is an app class, so the bundle needs the app class loader
                    // before getParcelable can rebuild it.
                    responseData.setClassLoader(mContext.getClassLoader());
                    RadioRsuSimlockLockStatus lockStatus = responseData.getParcelable("keyObject");
                    if (lockStatus != null) {
                        selvaZaStatus = lockStatus.getCategoryStatus();
                        logDebug("selvaZaStatus is " + selvaZaStatus);
                    }
                    mView.onSelvaZaStatus(selvaZaStatus);
                    break;
                }
                case 100001: {
                    byte[] simFuseInfo = responseData.getByteArray("keyByteArray");
                    // Exactly two bytes are expected; anything else returns without calling the
                    // view, so the rows keep their earlier state.
                    if (simFuseInfo == null || simFuseInfo.length != 2) {
                        logDebug("simFuseInfo is invalid.");
                        return;
                    }

                    // Byte 0 is the modem secure boot state and byte 1 the fuse state; bytes are
                    // sign-extended, so 0xFF arrives as -1.
                    mView.onSecureBootStatus(simFuseInfo[0], simFuseInfo[1]);
                    break;
                }
                case 100002: {
                    byte[] categoryData = responseData.getByteArray("keyByteArray");
                    // A missing array parses to an empty string, which still reaches the view.
                    String result = parseSelvaZaData(categoryData);
                    mView.onCategoryData(result);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Renders category bytes as text: byte 0 is the type, byte 1 the record count, then fixed-size
     * records of 7 bytes for type 0, 16 for type 2 and 23 for type 5. Bytes past count times
     * record size are ignored, and any other type yields an empty string. Digits are ASCII, so v -
     * 48 turns '3' (51) into 3.
     */
    private static String parseSelvaZaData(byte[] categoryDataArray) {
        StringBuilder categoryData = new StringBuilder();
        int num = 0;
        int index = 0;
        int categoryType = 0;
        int mncLength = 0;
        if (categoryDataArray == null || categoryDataArray.length <= 0) {
            return categoryData.toString();
        }

        categoryType = categoryDataArray[0] & 0xff;
        String i1Content = "";

        // index counts 1-based through the current record and is reset to 0 at its last byte, so
        // each branch below is chosen by position within the record.
        for (int i = 0; i < categoryDataArray.length; i++) {
            int v =(categoryDataArray[i] & 0xff);
            //NW
            if (categoryType == 0) {
                if (i == 0) {
                    // v equals the type here, so the lookup only ever uses 0, 2 or 5.
                    categoryData.append("Category type:  " + SelvaZaCategory.values()[v] +"\n");
                } else if (i == 1) {
                    num = v;
                    categoryData.append("Number of codes:  " + v + "\n");
                    categoryData.append("PLMN list:\n");
                } else {
                    // Record bytes 1 to 3 are MCC digits, and bytes 5 to 7 print only while the
                    // MNC length lasts.
                    if (i <= (1 + 7*num) ) {
                        index = index + 1;
                        if (index < 4) {
                            categoryData.append("" + (v - 48));
                        } else if (index == 4) {
                            // the 4th byte holds the number of MNC digits that follow
                            categoryData.append("-");
                            mncLength = v;
                        } else if (mncLength > 0) {
                            // Example: '3','1','0',2,'2','6',0 prints 310-, then 2 and 6 use up
                            // the length, and byte 7 only adds the newline, giving 310-26.
                            mncLength = mncLength - 1;
                            if (index == 7) {
                                categoryData.append((v - 48) + "\n");
                                index = 0;
                            } else {
                                categoryData.append("" + (v - 48));
                            }
                        } else if (index == 7) {
                            // Reached when the MNC is shorter than three digits, so the record
                            // still ends on its 7th byte.
                            categoryData.append("\n");
                            index = 0;
                        }
                    }
                }
            }
            //sp
            else if (categoryType == 2) {

                if (i == 0) {
                    categoryData.append("Category type:  " + SelvaZaCategory.values()[v] +"\n");
                } else if (i == 1) {
                    num = v;
                    categoryData.append("Number of selvaza sp codes:  " + v + "\n");
                } else {
                    // Each SP set is 16 bytes: MCC at 1 to 3, a separator at 4, MNC at 5 to 7, a
                    // GID1 label at 8 and two GID1 bytes at 9 and 10; bytes 11 to 15 are not
                    // printed and 16 closes the set.
                    if (i <= (1 + 14*num + 2*num) ) {
                        index = index + 1;
                        if (index == 1) {
                            categoryData.append("\n");
                            // Set number from position: i = 2 gives set 1, i = 18 gives set 2.
                            categoryData.append("Set # " + ((i-2)/16 + 1) + ":\n");
                            categoryData.append("PLMN: ");
                        }
                        if (index < 4 || (index > 4 && index < 7) ) {
                            categoryData.append("" + (v - 48));
                        } else if (index == 4) {
                            categoryData.append("-");
                        } else if (index == 7) {
                            // A zero third MNC byte means a two-digit MNC and prints nothing.
                            if (v != 0) {
                                categoryData.append("" + (v-48));
                            }
                            categoryData.append("\n");
                        } else if (index == 8) {
                            categoryData.append("GID1: ");
                        } else if (index == 9) {
                            if (v != 0) {
                                logDebug("index1 = " + index +
                                        "; Integer.toHexString(v).toUpperCase() = " + i1Content);
                                // The first GID1 byte is held until the second is read so the pair
                                // can be printed together or replaced by NULL; toHexString drops
                                // leading zeros, so 0x0A becomes A.
                                i1Content = Integer.toHexString(v).toUpperCase();
                            } else {
                                i1Content = "";
                                categoryData.append("00");
                            }
                        } else if (index == 10) {
                            // Example: 0x12 then 0x34 prints 1234, 0x12 then 0 prints 1200, and FF
                            // then FF prints NULL.
                            if (v == 0) {
                                categoryData.append(i1Content + "00");
                            } else if (!("FF".equals(i1Content)
                                    && "FF".equals(Integer.toHexString(v).toUpperCase()))) {
                                categoryData.append(i1Content + Integer.toHexString(v).toUpperCase());
                            } else {
                                categoryData.append("NULL");
                            }
                        } else if (index == 16) {
                            index = 0;
                        }
                    }
                }
            }
            //ehplmn
            else if (categoryType == 5) {

                if (i == 0) {
                    categoryData.append("Category type:  " + SelvaZaCategory.values()[v] +"\n");
                } else if (i == 1) {
                    num = v;
                    categoryData.append("Number of SP ehplmn codes:  " + v + "\n");
                } else {
                    // Each EHPLMN set is 23 bytes: the SP layout for bytes 1 to 8, then eight GID1
                    // bytes at 9 to 16, then an EHPLMN at 17 to 23 whose byte 20 prints a
                    // separator in place of its value.
                    if (i <= (1 + 14*num + 2*num + 7*num) ) {
                        index = index + 1;
                        if (index == 1) {
                            categoryData.append("\n");
                            // Set number from position: i = 2 gives set 1, i = 25 gives set 2.
                            categoryData.append("Set # " + ((i-2)/23 + 1) + ":\n");
                            categoryData.append("PLMN: ");
                        }

                        if (index < 4 || (index > 4 && index < 7) ) {
                            categoryData.append("" + (v - 48));
                        } else if (index == 4 || index == 20) {
                            categoryData.append("-");
                        } else if (index == 7) {
                            if (v != 0) {
                                categoryData.append("" + (v-48));
                            }
                            categoryData.append("\n");
                        } else if (index == 8) {
                            categoryData.append("GID1: ");
                        } else if (index > 8 && index < 17) {
                            if (v == 0) {
                                categoryData.append("00");
                            } else {
                                // A nonzero GID1 byte prints as unpadded hex, so 0x05 shows as 5,
                                // while zero shows as 00.
                                categoryData.append("" + Integer.toHexString(v).toUpperCase());
                            }
                        } else if (index == 17) {
                            categoryData.append("\n");
                            categoryData.append("EHPLMN: ");
                            categoryData.append("" + (v - 48));
                        } else if ((index > 17 && index < 20) || (index > 20 && index < 23)) {
                            categoryData.append("" + (v - 48));
                        } else if (index == 23) {
                            // The last EHPLMN byte is an optional third MNC digit, skipped when
                            // zero.
                            if (v != 0) {
                                categoryData.append("" + (v - 48));
                            }
                            index = 0;
                        }
                    }
                }
            }

        }
        return categoryData.toString();
    }

}
