// Stand-in for xUtils 2 (not served), its HttpException under the obfuscated name the code uses
// (c.f.a.c.b_2): a request that failed, by an I/O error or by a non-2xx status.
package c.f.a.c;

public class b_2 extends Exception {
    public b_2(int statusCode, String reason) {
        super(statusCode + " " + reason);
    }

    public b_2(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
