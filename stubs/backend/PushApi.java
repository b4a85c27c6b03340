// Part of the backend stand-in (see BackendServer): push: token registration on the push API.
package backend;

class PushApi {

    static void register(BackendServer server) {
    }
}
