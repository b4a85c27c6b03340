/*
 * Sends one form POST through HttpRequests to a RecordingServer that answers with two Set-Cookie
 * headers, then checks the cookie string that CommonUtil holds afterwards.
 */
package app.net.task;

import static org.junit.Assert.assertEquals;

import app.support.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CookieMergeTest {

    /**
     * Each Set-Cookie of a reply (cut at its first ';') is merged into the stored cookie: a new
     * value replaces the old one of the same name, other stored cookies stay.
     */
    @Test
    public void replyCookiesAreMergedIntoTheStoredCookie() throws Exception {
        try (RecordingServer server = new RecordingServer(200, "{}", "a=1; Path=/", "b=2; HttpOnly")) {
            // Stored beforehand: a is to be replaced by the reply, and c must survive untouched.
            CommonUtil.setCookie("a=0;c=3");

            HttpRequests.postForm(server.url() + "/any", new HashMap<String, String>(), new HashMap<String, String>());

            Map<String, String> expected = new HashMap<>();
            expected.put("a", "1");
            expected.put("b", "2");
            expected.put("c", "3");
            // Compared as maps, so the order of cookies in the merged string does not matter.
            assertEquals(expected, parse(CommonUtil.getCookie()));
        }
    }

    private static Map<String, String> parse(String cookie) {
        Map<String, String> map = new HashMap<>();
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            // A part with no '=' maps to an empty value; the split limit of 2 keeps any '=' inside
            // a value.
            map.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return map;
    }
}
