// Part of the backend stand-in (see BackendServer): live streams: index card, live list, pull data, live logs.
package backend;

class LiveApi {

    static void register(BackendServer server) {
    }
}
