// Stand-in for xUtils 2 (not served), its RequestParams under the obfuscated name the code uses
// (c.f.a.d.c_2): the form fields of a request, sent as an UTF-8 url-encoded body.
package c.f.a.d;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private final List<String[]> bodyParams = new ArrayList<>();

    /** addBodyParameter */
    public void a(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** The form body: name=value pairs, url-encoded, joined by '&'. */
    public String e() {
        StringBuilder body = new StringBuilder();
        try {
            for (String[] param : bodyParams) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                        .append(param[1] == null ? "" : URLEncoder.encode(param[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
