package com.pelbelia.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server: follows, the user home, system notices and the interaction
 * lists (new fans, likes, mentions and comments), built from what users did.
 */
final class MessageApi {

    private MessageApi() {
    }

    static boolean follows(StandInServer s, Object uid, Object touid) {
        for (Map<String, Object> f : s.list("follows")) {
            if (f.get("uid").equals(uid) && f.get("touid").equals(touid)) return true;
        }
        return false;
    }

    /** A row about a video: who did it, the video's thumb and owner, and when. */
    private static Map<String, Object> row(StandInServer s, Object uid, Map<String, Object> video, Object addtime) {
        Map<String, Object> u = s.findUser((String) uid);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", uid);
        row.put("avatar", u.get("avatar"));
        row.put("user_nicename", u.get("user_nicename"));
        row.put("video_thumb", video.get("thumb"));
        row.put("videoid", video.get("id"));
        row.put("video_uid", video.get("uid"));
        row.put("addtime", addtime);
        return row;
    }

    private static Map<String, Object> video(StandInServer s, Object id) {
        for (Map<String, Object> v : s.list("videos")) {
            if (v.get("id").equals(id)) return v;
        }
        return null;
    }

    private static List<Object> newestFirst(StandInServer s, List<Map<String, Object>> rows, int p) {
        rows.sort((a, b) -> Long.compare(Long.parseLong((String) b.get("addtime")), Long.parseLong((String) a.get("addtime"))));
        return StandInServer.page(rows, p, s.pageSize());
    }

    static void register(StandInServer s) {
        s.on("Common.setAttention", req -> {
            Map<String, Object> u = req.login();
            if (s.findUser(req.p("touid")) == null) throw new StandInServer.Fail(1001, "用户不存在");
            if (req.p("touid").equals(u.get("id"))) throw new StandInServer.Fail(1002, "不能关注自己");
            boolean followed = s.list("follows").removeIf(f -> f.get("uid").equals(u.get("id")) && f.get("touid").equals(req.p("touid")));
            if (!followed) {
                s.list("follows").add(new LinkedHashMap<>(Map.of("uid", u.get("id"), "touid", req.p("touid"), "addtime", String.valueOf(System.currentTimeMillis() / 1000))));
            }
            return StandInServer.info(Map.of("isattent", followed ? 0 : 1));
        });
        s.on("Common.getUserHome", req -> {
            Map<String, Object> u = s.findUser(req.p("touid"));
            if (u == null) throw new StandInServer.Fail(1001, "用户不存在");
            Map<String, Object> info = StandInServer.userInfo(u);
            Map<String, Object> me = req.user();
            info.put("isattention", me != null && follows(s, me.get("id"), u.get("id")) ? 1 : 0);
            return StandInServer.info(info);
        });
        s.on("Common.getSystemNotice", req -> newestFirst(s, new ArrayList<>(s.list("notices")), req.i("p", 1)));
        s.on("Main.getImMsgFansList", req -> {
            Object me = req.login().get("id");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> f : s.list("follows")) {
                if (f.get("touid").equals(me)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("uid", f.get("uid"));
                    row.put("addtime", f.get("addtime"));
                    row.put("isattention", follows(s, me, f.get("uid")) ? 1 : 0);
                    row.put("userinfo", StandInServer.userInfo(s.findUser((String) f.get("uid"))));
                    rows.add(row);
                }
            }
            return newestFirst(s, rows, req.i("p", 1));
        });
        s.on("Main.getImMsgZanList", req -> {
            Object me = req.login().get("id");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> z : s.list("zan_records")) {
                Map<String, Object> v = video(s, z.get("videoid"));
                if (v != null && me.equals(v.get("uid"))) {
                    Map<String, Object> row = row(s, z.get("uid"), v, z.get("addtime"));
                    row.put("type", 1);
                    rows.add(row);
                }
            }
            return newestFirst(s, rows, req.i("p", 1));
        });
        s.on("Main.getImMsgAtList", req -> {
            Map<String, Object> me = req.login();
            String at = "@" + me.get("user_nicename");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : s.list("comments")) {
                Map<String, Object> v = video(s, c.get("videoid"));
                if (v != null && String.valueOf(c.get("content")).contains(at)) {
                    Map<String, Object> row = row(s, c.get("uid"), v, c.get("addtime"));
                    row.put("type", 0);
                    row.put("video_title", v.get("title"));
                    rows.add(row);
                }
            }
            return newestFirst(s, rows, req.i("p", 1));
        });
        s.on("Main.getImMsgCommentList", req -> {
            Object me = req.login().get("id");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : s.list("comments")) {
                Map<String, Object> v = video(s, c.get("videoid"));
                if (v != null && me.equals(v.get("uid")) && !me.equals(c.get("uid"))) {
                    Map<String, Object> row = row(s, c.get("uid"), v, c.get("addtime"));
                    row.put("content", c.get("content"));
                    rows.add(row);
                }
            }
            return newestFirst(s, rows, req.i("p", 1));
        });
    }
}
