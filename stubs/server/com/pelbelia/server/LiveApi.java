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

    /** The user's promotion orders of one kind ("live" or "video") and status, newest first. */
    static List<Object> hotOrders(StandInServer s, StandInServer.Req req, String kind) throws StandInServer.Fail {
        Object me = req.login().get("id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : s.list("hot_orders")) {
            if (me.equals(o.get("uid")) && kind.equals(o.get("kind")) && ((Number) o.get("status")).intValue() == req.i("type", 0)) rows.add(o);
        }
        rows.sort((a, b) -> String.valueOf(b.get("add_time")).compareTo(String.valueOf(a.get("add_time"))));
        return StandInServer.page(rows, req.i("p", 1), s.pageSize());
    }

    static void register(StandInServer s) {
        s.on("Live.getLiveUpHotOrders", req -> hotOrders(s, req, "live"));
        s.on("Main.getHotUpDetail", req -> hotOrders(s, req, "video"));
        s.on("Live.checkLive", req -> {
            Map<String, Object> u = req.login();
            if (Integer.valueOf(1).equals(u.get("ban_live") == null ? 0 : ((Number) u.get("ban_live")).intValue())) {
                throw new StandInServer.Fail(1001, "您已被禁止开播");
            }
            if (((Number) u.get("isstate")).intValue() == 1) throw new StandInServer.Fail(1002, "青少年模式下无法开播");
            return StandInServer.info();
        });
        s.on("Live.startLive", req -> {
            Map<String, Object> u = req.login();
            Map<String, Object> room = null;
            for (Map<String, Object> live : s.list("lives")) {
                if (live.get("uid").equals(u.get("id"))) room = live;
            }
            if (room == null) {
                room = new LinkedHashMap<>();
                room.put("uid", u.get("id"));
                room.put("title", u.get("user_nicename") + "的直播间");
                room.put("stream", u.get("id") + "_live");
                room.put("pull", "/files/live/1002.flv");
                room.put("thumb", u.get("avatar"));
                room.put("is_lock", 0);
                s.list("lives").add(room);
            }
            room.put("islive", 1);
            return StandInServer.info(room(s, room));
        });
        s.on("Live.stopLive", req -> {
            Map<String, Object> u = req.login();
            for (Map<String, Object> live : s.list("lives")) {
                if (live.get("uid").equals(u.get("id"))) live.put("islive", 0);
            }
            return new StandInServer.Msg("直播已结束", StandInServer.info());
        });
        s.on("Live.getLiveList", req -> {
            List<Map<String, Object>> rooms = new ArrayList<>();
            for (Map<String, Object> live : s.list("lives")) {
                if (((Number) live.get("islive")).intValue() == 1) rooms.add(room(s, live));
            }
            return StandInServer.page(rooms, req.i("p", 1), s.pageSize());
        });
    }
}
