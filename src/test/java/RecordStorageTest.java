/*
 * Exercises RecordStorage on the memory record stores that MidletRunner chooses.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class RecordStorageTest {

    @Test
    public void recordsAreCreatedWrittenReadAndCleared() throws Exception {
        Phone.start();
        RecordStorage storage = new RecordStorage();
        // open returns false for a store that has not been created.
        assertFalse("not created yet", storage.open("scores"));
        storage.create("scores");
        storage.writeRecord(3, new byte[]{7, 8});
        assertArrayEquals(new byte[]{7, 8}, storage.readRecord(3));
        // Writing record 3 leaves record 2 empty, and it reads as null.
        assertNull("added empty", storage.readRecord(2));
        assertNull("past the last record", storage.readRecord(4));
        storage.writeRecord(2, new byte[]{5});
        storage.clearRecord(3);
        assertNull(storage.readRecord(3));
        storage.close();
        // Reopening after close finds the store and its data.
        assertTrue(storage.open("scores"));
        assertArrayEquals(new byte[]{5}, storage.readRecord(2));
    }
}
