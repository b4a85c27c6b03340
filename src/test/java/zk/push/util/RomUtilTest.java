/*
 * Robolectric has no getprop, so RomUtil falls back to Build.MANUFACTURER. Here "vivo" gives type
 * 3 and name "VIVO", "OPPO" gives 4, and "Xiaomi" gives -1 and "NOPUSH". setUp saves the
 * manufacturer and clears RomUtil's caches through PushSupport.rom(null); tearDown restores both,
 * since they are static and would leak into other tests. The disabled test shows the order that
 * matters: while disabled and nothing is cached the type is -1; once found, the ROM stays cached
 * even after disabling again.
 */
package zk.push.util;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.wellavan.dhcloud.module.push.PushSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * RomUtil's choice of push channel: with no ROM property (no getprop here) the manufacturer
 * decides; disabled gives none until a ROM is found, and a ROM once found stays.
 */
@RunWith(RobolectricTestRunner.class)
public class RomUtilTest {
    private String manufacturer;

    @Before
    public void setUp() {
        manufacturer = Build.MANUFACTURER;
        PushSupport.rom(null);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        PushSupport.rom(null);
    }

    @Test
    public void manufacturerDecidesWithoutRomProperties() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "vivo");
        assertEquals(3, RomUtil.getRomType());
        // The name is upper-cased from the manufacturer, "vivo" to "VIVO".
        assertEquals("VIVO", RomUtil.getRomName());
    }

    @Test
    public void unknownManufacturerGivesNoChannel() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        // The maker name alone does not select the MIUI channel.
        assertEquals(-1, RomUtil.getRomType());
        assertEquals("NOPUSH", RomUtil.getRomName());
    }

    @Test
    public void disabledGivesNoneUntilARomIsFound() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
        RomUtil.setDisabled(true);
        // Nothing is cached yet, so disabled yields -1.
        assertEquals(-1, RomUtil.getRomType());
        RomUtil.setDisabled(false);
        assertEquals(4, RomUtil.getRomType());
        RomUtil.setDisabled(true);
        // The 4 found while enabled stays cached, so disabling no longer changes the answer.
        assertEquals(4, RomUtil.getRomType());
    }
}
