// Stand-in for xUtils 2 (not served), its ResponseInfo under the obfuscated name the code uses
// (c.f.a.d.d_2): field a is the result, the response body.
package c.f.a.d;

public class d_2<T> {
    public final T a;

    public d_2(T result) {
        this.a = result;
    }
}
