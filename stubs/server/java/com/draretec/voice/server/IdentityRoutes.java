// Local API server (stubs/server): endpoint group, registered by ApiServer.
package com.draretec.voice.server;

/** Endpoints of one group of the app's screens; see register. */
final class IdentityRoutes {

    private IdentityRoutes() {}

    static void register(ApiServer server) {
    }
}
