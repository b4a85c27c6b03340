// Stand-in for Realm Java (io.realm:realm-android-library), which has no JVM build.
package io.realm;

/**
 * The accessor interface Realm generates for app.store.upload.UploadItem.
 */
public interface b0 {
    String a();

    void a(boolean needUpload);

    String b();

    void b(String uploadUrl);

    void c(String fileId);

    boolean c();

    String d();

    String e();

    void e(String filePath);

    void f(String fileName);

    void g(String remark);

    void h(String photoId);

    String j();

    String l();
}
