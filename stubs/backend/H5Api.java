// Part of the backend stand-in (see BackendServer): web pages in the app: bridge signature check, files served and uploads stored.
package backend;

class H5Api {

    static void register(BackendServer server) {
    }
}
