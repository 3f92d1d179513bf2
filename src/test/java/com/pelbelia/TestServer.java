package com.pelbelia;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.server.StandInServer;

import java.io.File;

/**
 * Starts the stand-in server on a free port and points the app at it.
 */
public final class TestServer {

    private TestServer() {
    }

    public static StandInServer start() {
        try {
            // The app's singletons outlive one test's application: each test starts from new ones.
            for (Class<?> c : new Class<?>[]{CommonAppConfig.class, com.pelbelia.common.utils.LocationUtil.class, com.pelbelia.video.utils.VideoStorge.class, com.pelbelia.common.manager.H5ResourceManager.class}) {
                java.lang.reflect.Field f = c.getDeclaredField("sInstance");
                f.setAccessible(true);
                f.set(null, null);
            }
            StandInServer server = new StandInServer(0, new File("stubs/server/data")).start();
            CommonAppConfig.HOST = server.url();
            return server;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the app in as a seeded user, as a finished login would. */
    public static void login(StandInServer server, String uid) {
        server.tokens.put(uid, "token" + uid);
        CommonAppConfig.getInstance().setLoginInfo(uid, "token" + uid, true);
    }
}
