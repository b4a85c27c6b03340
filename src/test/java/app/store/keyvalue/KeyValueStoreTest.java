/*
 * Checks the static KeyValueStore round trip: a put reports success and a later get returns the
 * value, a second put on a key overwrites the first, and a key never written yields the caller's
 * default.
 */
package app.store.keyvalue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyValueStoreTest {

    @Test
    public void storedValueIsReadBackByALaterCall() {
        assertTrue(KeyValueStore.putString("kvtest_paired_name", "打印机一号"));
        // The empty string is only the fallback; the assert shows the stored non-ASCII text comes
        // back unchanged.
        assertEquals("打印机一号", KeyValueStore.getString("kvtest_paired_name", ""));
    }

    @Test
    public void putOnAnExistingKeyReplacesItsValue() {
        KeyValueStore.putLong("kvtest_errorcount", 1L);
        KeyValueStore.putLong("kvtest_errorcount", 2L);
        assertEquals(2L, KeyValueStore.getLong("kvtest_errorcount", 0L));
    }

    @Test
    public void missingKeyGivesTheDefault() {
        assertEquals(7L, KeyValueStore.getLong("kvtest_never_written", 7L));
    }
}
