// Part of the backend stand-in (see BackendServer): the home screen: tabs, home page sections, popups, lease check, version check, scan login.
package backend;

class HomeApi {

    static void register(BackendServer server) {
    }
}
