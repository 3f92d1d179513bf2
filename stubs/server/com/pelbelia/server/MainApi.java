package com.pelbelia.server;

/**
 * Part of the stand-in server: the Main.* methods.
 */
final class MainApi {

    private MainApi() {
    }

    static void register(StandInServer s) {
        s.on("Main.getCityList", req -> StandInServer.info(java.util.Map.of("city", s.list("cities"))));
    }
}
