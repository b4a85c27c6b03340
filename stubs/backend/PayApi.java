// Part of the backend stand-in (see BackendServer): payments: the dealer payment gateway's paths.
package backend;

class PayApi {

    static void register(BackendServer server) {
    }
}
