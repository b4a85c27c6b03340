// Part of the backend stand-in (see BackendServer): printing: the bill page a page prints.
package backend;

class PrintApi {

    static void register(BackendServer server) {
    }
}
