// Stand-in for xUtils 2 (not served), its RequestCallBack under the obfuscated name the code uses
// (c.f.a.d.e.d_2): a(ResponseInfo) is onSuccess, a(HttpException, String) is onFailure.
package c.f.a.d.e;

public abstract class d_2<T> {
    public abstract void a(c.f.a.d.d_2<T> responseInfo);

    public abstract void a(c.f.a.c.b_2 error, String message);
}
