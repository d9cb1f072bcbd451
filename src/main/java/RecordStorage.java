/*
 * Wraps one RMS record store that is opened or created by name, then written and read by record
 * number. writeRecord pads the store with empty records so that number n exists, and every failure
 * is printed and swallowed rather than thrown.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStorage{

    private RecordStore store = null;

    public final boolean open(String filename){

        try{
            // Passing false makes openRecordStore fail when the store does not exist, which is
            // reported here as false.
            store = RecordStore.openRecordStore(filename, false);
            return true;
        }catch (Exception e){
            System.out.println(e.toString());
            return false;
        }
    }

    public final void create(String filename){

        try{
            store = RecordStore.openRecordStore(filename, true);
            return;
        }catch (Exception e){
            System.out.println(e.toString());
            return;
        }
    }

    public final void close(){

        try{
            if (store != null){
                store.closeRecordStore();
                store = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final static byte[] emptyRecord = new byte[0];

    public final void writeRecord(int n, byte[] b){

        try{
            if (store.getNumRecords() == 0){
                store.addRecord(emptyRecord, 0, emptyRecord.length);
            }

            // Record numbers are treated as running from 1 to the record count, so the store is
            // padded with empty records up to n. For example, on an empty store n = 3 adds records
            // 1, 2 and 3, then overwrites record 3.
            if (n > store.getNumRecords()){
                while (n > store.getNumRecords()){
                    store.addRecord(emptyRecord, 0, emptyRecord.length);
                }
                store.setRecord(n, b, 0, b.length);
            }else{
                store.setRecord(n, b, 0, b.length);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final byte[] readRecord(int n){

        try{
            // A number above the record count gives null, and so does any failure.
            if (n <= store.getNumRecords()){
                return store.getRecord(n);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public final void clearRecord(int n){
        writeRecord(n, emptyRecord);
    }

}
