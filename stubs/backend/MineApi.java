// Part of the backend stand-in (see BackendServer): the mine tab: account data, check-in, phone change.
package backend;

class MineApi {

    static void register(BackendServer server) {
    }
}
