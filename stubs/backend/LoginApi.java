// Part of the backend stand-in (see BackendServer): the way in: login, SMS codes, supplier list and choice, session check, token refresh.
package backend;

class LoginApi {

    static void register(BackendServer server) {
    }
}
