package garranor;

/**
 * lockBand and garraNor take a subscription id, not a slot id.
 */
public interface GarraNorModel {
   void unlock();

   void lockBand(int subId, int band);

   void garraNor(int subId, int cellType, int arfcn, int pci, int band, int frequencyLow, int frequencyHigh, int cellBitmap);
}
