/*
 * checkAuth returns whether an API may run. When it refuses, it calls the callback once with
 * {"errMsg":"<name>:fail,not auth"}; when it grants, it leaves the callback uncalled. Both fields
 * are static, so setUp restores checking on with no list, and clears reply so an earlier call's
 * answer cannot satisfy a null check.
 */
package com.wellavan.dhcloud.jsbridge.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bridge's permission rule: an API passes only when config listed it, or checking is off. */
@RunWith(RobolectricTestRunner.class)
public class JsAuthTest {
    private String reply;

    @Before
    public void setUp() {
        JsAuth.enabled = true;
        JsAuth.authList = null;
        reply = null;
    }

    @Test
    public void nothingIsGrantedBeforeConfig() {
        // With checking on and no list from config, every API is refused.
        assertFalse(JsAuth.checkAuth("previewFile", data -> reply = data));
        assertEquals("{\"errMsg\":\"previewFile:fail,not auth\"}", reply);
    }

    @Test
    public void onlyNamesListedWholeAreGranted() {
        // The list mixes double- and single-quoted entries, and both kinds count.
        JsAuth.authList = "[\"uploadFile\",'openDefaultBrowser']";
        assertTrue(JsAuth.checkAuth("uploadFile", data -> reply = data));
        assertTrue(JsAuth.checkAuth("openDefaultBrowser", data -> reply = data));
        assertNull(reply);
        // "File" is a substring of "uploadFile" but not an entry, so it is refused: only whole
        // names match.
        assertFalse(JsAuth.checkAuth("File", data -> reply = data));
        assertEquals("{\"errMsg\":\"File:fail,not auth\"}", reply);
    }

    @Test
    public void checkingOffGrantsEveryApi() {
        // With checking off, even an unlisted name passes and the callback stays uncalled.
        JsAuth.enabled = false;
        assertTrue(JsAuth.checkAuth("getLocation", data -> reply = data));
        assertNull(reply);
    }
}
