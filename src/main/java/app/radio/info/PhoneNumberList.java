/*
 * Stores entries together with a writable flag, a type, the raw source text and a phone id, and
 * crosses process boundaries as a Parcel. Entries come from a copied list, another instance, or
 * parseEntries, which tags each new entry with phoneId. The order of fields in writeToParcel must
 * match the Parcel constructor. equals and hashCode both leave out phoneId, and equals matches
 * entries regardless of order.
 */
package app.radio.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 *
 * A parcelable container that holds a list of EccEntry parsed from a comma-separated string.
 *
 */

public class PhoneNumberList implements Parcelable {
    private boolean writable;
    private int type;
    /**
     * The list-based constructor sets this to empty. equals calls proString.equals, so it must be
     * non-null on the receiving object.
     */
    private String proString;
    private ArrayList<EccEntry> entries;
    private int phoneId;


    public PhoneNumberList(ArrayList<EccEntry> aEntries, boolean isWritable, int type, int phoneId){
        // Copies the list so later changes to aEntries do not reach this object, though the
        // EccEntry objects themselves are shared.
        entries = new ArrayList<EccEntry>(aEntries);
        this.writable = isWritable;
        this.type = type;
        this.proString = "";
        this.phoneId = phoneId;
    }

    public PhoneNumberList(PhoneNumberList ph){
        entries = new ArrayList<EccEntry>(ph.getEntries());
        this.writable = ph.isWritable();
        this.type = ph.getType();
        this.proString = ph.getProString();
        // Read directly because the class has no getter for phoneId.
        this.phoneId = ph.phoneId;
    }
    public PhoneNumberList(String proInfo, boolean writable, int type, int phoneId){
        entries = new ArrayList<EccEntry>();
        this.writable = writable;
        this.type = type;
        this.proString = proInfo;
        this.phoneId = phoneId;
        // Runs after phoneId is assigned because parseEntries stamps each new entry with it.
        parseEntries(proInfo);
    }

    public PhoneNumberList(Parcel in){
        // Reads in exactly the order writeToParcel writes (list, boolean, int, string, int);
        // moving any read shifts every field after it.
        entries = in.readArrayList(EccEntry.class.getClassLoader());
        writable = in.readBoolean();
        type = in.readInt();
        proString = in.readString();
        phoneId = in.readInt();
    }

    public void addEntry(EccEntry entry){
        // The null check turns the call into a no-op when no list is held.
        if(entries != null) entries.add(entry);
    }

    public void setEntries(ArrayList<EccEntry> mEntries){
        this.entries = new ArrayList<EccEntry>(mEntries);
    }

    public void clearEntries(){
        if(entries != null) entries.clear();
    }
    public void copyFrom(PhoneNumberList another){
        // Clearing first also empties the old list object, which anyone still holding it from
        // getEntries will see. The field then points to a fresh copy of another's list.
        entries.clear();
        this.entries = new ArrayList<EccEntry>(another.entries);
        this.writable = another.writable;
        this.type = another.type;
        this.proString = another.getProString();
        this.phoneId = another.phoneId;
    }
    public boolean equals(Object o) {
        if(!(o instanceof PhoneNumberList))
            return false;

        PhoneNumberList ec = (PhoneNumberList)o;
        // phoneId is left out of the comparison, and hashCode leaves it out too.
        if(writable != ec.writable || type != ec.type || !proString.equals(ec.proString))
            return false;

        //Not Used phoneID, it is not compared
        boolean equal = false;
        // Sizes must match; when both lists are empty they count as equal with no scan.
        if(ec.entries == null || ec.entries.size() != entries.size())
            return false;
        else if(ec.entries.size() == 0)
            return true;
        else {
            // For each entry here, the inner loop scans ec's list for any equal entry and stops at
            // the first match. One miss ends the scan, and equal stays false.
            for (EccEntry entry : entries) {
                equal = false;
                for (EccEntry ce : ec.entries) {
                    if (entry.equals(ce)) {
                        equal = true;
                        break;
                    }
                }

                if(!equal) break;

            }
        }

        return equal;
    }

    public int hashCode(){
        // Hashes only fields that equals also compares, so objects that are equal always get equal
        // hashes.
        return Objects.hash(writable, type, proString);
    }

    public int getEntryCount(){
        if(entries != null) return entries.size();
        return 0;
    }

    public ArrayList<EccEntry> getEntries(){
        return entries;
    }

    public String[] getEntryStrings(){
        // Returns null, not an empty array, when there are no entries, so callers must check for
        // null.
        if(entries == null || entries.size() == 0)
            return null;

        String[] arrayStr = new String[entries.size()];
        int i = 0;
        for(EccEntry entry : entries)
            arrayStr[i++] = entry.getNumberString();

        return arrayStr;
    }

    public boolean isWritable(){
        return writable;
    }

    public int getType(){
        return type;
    }

    public String getProString(){
        return proString;
    }


    /**
     * Appends to the current list instead of replacing it, and null or empty text adds nothing.
     * Only the whole string is trimmed, so "112, 911" yields pieces "112" and " 911". split drops
     * trailing empty pieces, but an inner one, as in "112,,911", still becomes an entry.
     */
    public void parseEntries(String strEntries){
        ArrayList<EccEntry> cidEntries = new ArrayList<>();
        if(!TextUtils.isEmpty(strEntries)) {
            int pId = phoneId;
            strEntries = strEntries.trim();
            String[] arrayEntries = strEntries.split(",");
            if(arrayEntries != null && arrayEntries.length > 0){
                for(String one : arrayEntries){
                    EccEntry one2 = new EccEntry(pId);
                    one2.parse(one);
                    cidEntries.add(one2);
                }
            }

        }

        this.entries.addAll(cidEntries);
    }

    public void removeEntry(int index){
        // An index at or past the size is ignored, while a negative index still reaches remove and
        // throws.
        if(this.entries != null && index < this.entries.size())
        this.entries.remove(index);
    }

    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("isWritable=");
        str.append(writable);
        str.append(", type=");
        str.append(type);
        str.append(", proString=");
        str.append(proString);
        str.append(",phoneId=");
        str.append(phoneId);

        str.append(", list=");
        // Every entry is followed by ";", so a non-empty list part ends with a separator.
        for(EccEntry entry : entries){
            str.append(entry);
            str.append(";");
        }
        return str.toString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(entries);
        dest.writeBoolean(writable);
        dest.writeInt(type);
        dest.writeString(proString);
        dest.writeInt(phoneId);
    }

    /**
     * Android finds this static field by name when unparceling, and it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PhoneNumberList> CREATOR = new Parcelable.Creator<PhoneNumberList>() {
        @Override
        public PhoneNumberList createFromParcel(Parcel in) {
            return new PhoneNumberList(in);
        }

        @Override
        public PhoneNumberList[] newArray(int size) {
            return new PhoneNumberList[size];
        }
    };
}
