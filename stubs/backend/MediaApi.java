// Part of the backend stand-in (see BackendServer): photos and voice from pages: image and voice upload and download.
package backend;

class MediaApi {

    static void register(BackendServer server) {
    }
}
