/*
 * Saved view state that carries, besides the parent state, a map from string keys to Bundles.
 * writeToParcel writes the parent state, then the entry count, the keys and the Bundles in the
 * map's index order. The parcel constructor reads them back in the same order and rebuilds the
 * map. CREATOR passes the class loader, when one is given, to the parent state's read.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;

import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    /**
     * Public and mutable; whatever entries it holds at save time are what writeToParcel writes
     * out.
     */
    public final SimpleArrayMap<String, Bundle> states;

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.states = new SimpleArrayMap<>();
    }

    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        // The count is read first because readStringArray and readTypedArray fill arrays that must
        // already have the written length.
        int size = in.readInt();
        String[] keys = new String[size];
        in.readStringArray(keys);
        Bundle[] states = new Bundle[size];
        in.readTypedArray(states, Bundle.CREATOR);

        this.states = new SimpleArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            // Keys and Bundles pair by index: keys [a, b] and Bundles [B1, B2] give a to B1 and b
            // to B2. The written keys came from a map, so they are distinct.
            this.states.put(keys[i], states[i]);
        }
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states
                + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent state goes first, matching the super(in, loader) call that begins the parcel
        // constructor.
        super.writeToParcel(dest, flags);

        int size = states.size();
        dest.writeInt(size);
        String[] keys = new String[size];
        Bundle[] states = new Bundle[size];
        for (int i = 0; i < size; i++) {
            keys[i] = this.states.keyAt(i);
            states[i] = this.states.valueAt(i);
        }
        dest.writeStringArray(keys);
        // Written after the keys, in the same index order, so each Bundle lines up with its key on
        // reading.
        dest.writeTypedArray(states, 0);
    }

    public static final Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel) {
            return new ExtendableSavedState(parcel, null);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader loader) {
            // Used when a class loader is supplied; the one-argument form above passes null
            // instead.
            return new ExtendableSavedState(parcel, loader);
        }

        @Override
        public ExtendableSavedState[] newArray(int i) {
            return new ExtendableSavedState[i];
        }
    };
}
