// Stand-in for xUtils 2 (not served), its HttpRequest under the obfuscated name the code uses
// (c.f.a.d.f.b_2); only its HttpMethod enum (a_2) is used.
package c.f.a.d.f;

public class b_2 {
    public enum a_2 {
        POST
    }
}
