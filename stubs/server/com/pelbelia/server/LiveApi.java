package com.pelbelia.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server: the Live.* methods over the rooms of the seed data.
 */
final class LiveApi {

    private LiveApi() {
    }

    /** A room as the app reads it: the room, its anchor's name and avatar, and userinfo. */
    static Map<String, Object> room(StandInServer s, Map<String, Object> live) {
        Map<String, Object> info = new LinkedHashMap<>(live);
        Map<String, Object> anchor = s.findUser((String) live.get("uid"));
        info.put("userinfo", StandInServer.userInfo(anchor));
        info.put("avatar", anchor.get("avatar"));
        info.put("user_nicename", anchor.get("user_nicename"));
        return info;
    }

    static void register(StandInServer s) {
        s.on("Live.getLiveList", req -> {
            List<Map<String, Object>> rooms = new ArrayList<>();
            for (Map<String, Object> live : s.list("lives")) {
                if (((Number) live.get("islive")).intValue() == 1) rooms.add(room(s, live));
            }
            return StandInServer.page(rooms, req.i("p", 1), s.pageSize());
        });
    }
}
