package com.pelbelia.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in server: the Video.* methods. Likes, collects, comments and shares are
 * kept per user and counted on the video or episode they are about ("3_" + episode id for a
 * drama episode).
 */
public final class VideoApi {

    private final StandInServer s;
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, Set<String>> collects = new HashMap<>();
    /** uid to the playlets the user collected, newest first. */
    public final Map<String, List<String>> enshrines = new HashMap<>();
    /** uid to playlet id to the episode last watched, newest first. */
    public final Map<String, LinkedHashMap<String, String>> watches = new HashMap<>();

    private VideoApi(StandInServer s) {
        this.s = s;
    }

    static VideoApi register(StandInServer s) {
        VideoApi v = new VideoApi(s);
        s.on("Video.getPlayletInfo", req -> {
            Map<String, Object> p = v.playlet(req.p("playlet_id"));
            Map<String, Object> info = new LinkedHashMap<>(p);
            info.put("playlet_id", p.get("id"));
            info.put("is_collect", v.enshrined(req.user(), req.p("playlet_id")) ? 1 : 0);
            boolean anyLocked = v.episodes(req.p("playlet_id")).stream().anyMatch(e -> Integer.valueOf(1).equals(((Number) e.get("is_lock")).intValue()));
            info.put("is_complete_works", anyLocked ? 0 : 1);
            return StandInServer.info(info);
        });
        s.on("Video.getPlayletVideoAllLists", req -> {
            v.playlet(req.p("playlet_id"));
            List<Object> out = new ArrayList<>();
            Map<String, Object> u = req.user();
            for (Map<String, Object> e : v.episodes(req.p("playlet_id"))) {
                Map<String, Object> item = new LinkedHashMap<>(e);
                String key = "3_" + e.get("id");
                item.put("islike", u != null && v.likes.getOrDefault(key, Set.of()).contains(u.get("id")) ? 1 : 0);
                item.put("is_collect", u != null && v.collects.getOrDefault(key, Set.of()).contains(u.get("id")) ? 1 : 0);
                out.add(item);
            }
            return out;
        });
        s.on("Video.addPlayletVideoWatch", req -> {
            String uid = (String) req.login().get("id");
            v.playlet(req.p("playlet_id"));
            LinkedHashMap<String, String> history = v.watches.computeIfAbsent(uid, k -> new LinkedHashMap<>());
            history.remove(req.p("playlet_id"));
            history.put(req.p("playlet_id"), req.p("video_id"));
            return StandInServer.info();
        });
        s.on("Video.addPlayletEnshrine", req -> {
            String uid = (String) req.login().get("id");
            v.playlet(req.p("playlet_id"));
            List<String> list = v.enshrines.computeIfAbsent(uid, k -> new ArrayList<>());
            list.remove(req.p("playlet_id"));
            if (req.i("type", 0) == 1) {
                list.add(0, req.p("playlet_id"));
                return new StandInServer.Msg("收藏成功", StandInServer.info());
            }
            return new StandInServer.Msg("已取消收藏", StandInServer.info());
        });
        s.on("Video.getPayInfo", req -> {
            Map<String, Object> p = v.playlet(req.p("playlet_id"));
            int locked = 0;
            for (Map<String, Object> e : v.episodes(req.p("playlet_id"))) locked += ((Number) e.get("is_lock")).intValue();
            int discount = ((Number) p.get("discount")).intValue();
            int red = ((Number) p.get("red_point")).intValue(), point = ((Number) p.get("point")).intValue();
            double balance = Double.parseDouble((String) p.get("balance"));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("red_point", red);
            info.put("point", point);
            info.put("balance", p.get("balance"));
            info.put("total_red_point", red * locked);
            info.put("total_point", point * locked);
            info.put("total_balance", String.format("%.2f", balance * locked));
            info.put("discount_total_red_point", red * locked * discount / 100.0);
            info.put("discount_total_point", point * locked * discount / 100.0);
            info.put("discount_total_balance", Math.round(balance * locked * discount) / 100.0);
            info.put("discount", discount);
            return StandInServer.info(info);
        });
        s.on("Video.setVideoLike", req -> {
            boolean on = v.toggle(v.likes, req.p("videoid"), req.login(), "like_n");
            return StandInServer.info(Map.of("islike", on ? 1 : 0, "likes", String.valueOf(v.target(req.p("videoid")).get("like_n"))));
        });
        s.on("Video.setVideoCollect", req -> {
            boolean on = v.toggle(v.collects, req.p("videoid"), req.login(), "collect_n");
            return StandInServer.info(Map.of("iscollect", on ? 1 : 0, "collects", String.valueOf(v.target(req.p("videoid")).get("collect_n"))));
        });
        s.on("Video.getComments", req -> {
            v.target(req.p("videoid"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : s.list("comments")) {
                if (req.p("videoid").equals(c.get("videoid"))) {
                    Map<String, Object> item = new LinkedHashMap<>(StandInServer.userInfo(s.findUser((String) c.get("uid"))));
                    item.put("content", c.get("content"));
                    item.put("addtime", c.get("addtime"));
                    out.add(0, item);
                }
            }
            return out;
        });
        s.on("Video.setComment", req -> {
            Map<String, Object> u = req.login();
            Map<String, Object> t = v.target(req.p("videoid"));
            if (req.p("content").trim().isEmpty()) throw new StandInServer.Fail(1001, "请输入评论内容");
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("videoid", req.p("videoid"));
            c.put("uid", u.get("id"));
            c.put("touid", req.p("touid"));
            c.put("content", req.p("content").trim());
            c.put("addtime", String.valueOf(System.currentTimeMillis() / 1000));
            s.list("comments").add(c);
            t.put("sms_n", ((Number) t.get("sms_n")).intValue() + 1);
            return new StandInServer.Msg("评论成功", StandInServer.info(Map.of("comments", String.valueOf(t.get("sms_n")))));
        });
        s.on("Video.setShare", req -> {
            Map<String, Object> t = v.target(req.p("videoid"));
            t.put("share_n", ((Number) t.get("share_n")).intValue() + 1);
            return StandInServer.info(Map.of("shares", String.valueOf(t.get("share_n"))));
        });
        s.on("Video.getPlayletListsIndex", req -> {
            List<Object> categories = new ArrayList<>();
            for (Map<String, Object> c : s.list("playlet_categories")) {
                List<Object> videos = new ArrayList<>();
                for (Map<String, Object> p : s.list("playlets")) {
                    if (c.get("id").equals(p.get("category_id"))) {
                        videos.add(Map.of("id", p.get("id"), "title", p.get("playlet_name"), "thumb", p.get("playlet_image")));
                    }
                }
                categories.add(Map.of("id", c.get("id"), "name", c.get("name"), "videoList", videos));
            }
            return StandInServer.info(Map.of("playlet", categories));
        });
        s.on("Video.getPlayletWatchLists", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            List<Map.Entry<String, String>> history = new ArrayList<>(v.watches.getOrDefault((String) req.login().get("id"), new LinkedHashMap<>()).entrySet());
            java.util.Collections.reverse(history);
            for (Map.Entry<String, String> w : history) {
                Map<String, Object> row = v.row(w.getKey());
                for (Map<String, Object> e : v.episodes(w.getKey())) {
                    if (e.get("id").equals(w.getValue())) {
                        row.put("video_name", e.get("title"));
                        row.put("video_image", e.get("thumb"));
                        row.put("video_url", e.get("url"));
                        row.put("sort", e.get("sort"));
                    }
                }
                rows.add(row);
            }
            return v.paged(rows, req.i("p", 1));
        });
        s.on("Video.getPlayletCollectLists", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            String uid = (String) req.login().get("id");
            for (String id : v.enshrines.getOrDefault(uid, List.of())) {
                Map<String, Object> row = v.row(id);
                String watched = v.watches.getOrDefault(uid, new LinkedHashMap<>()).get(id);
                row.put("sort", 1);
                for (Map<String, Object> e : v.episodes(id)) {
                    if (e.get("id").equals(watched)) row.put("sort", e.get("sort"));
                }
                rows.add(row);
            }
            return v.paged(rows, req.i("p", 1));
        });
        s.on("Video.delPlayletWatch", req -> {
            LinkedHashMap<String, String> history = v.watches.computeIfAbsent((String) req.login().get("id"), k -> new LinkedHashMap<>());
            if (req.i("type", 0) == 1) history.clear();
            else if (history.remove(req.p("playlet_id")) == null) throw new StandInServer.Fail(1001, "记录不存在");
            return new StandInServer.Msg("已删除", StandInServer.info());
        });
        s.on("Common.checkVideo", req -> {
            Map<String, Object> t = v.target(req.p("videoid"));
            int price = ((Number) t.getOrDefault("price", 0)).intValue();
            if (price > 0) throw new StandInServer.Fail(1002, "该视频需付费观看");
            return StandInServer.info(Map.of("price", price));
        });
        s.on("Video.getVideo", req -> StandInServer.info(v.video(v.target(req.p("videoid")))));
        s.on("Video.addNotInterest", req -> {
            Map<String, Object> u = req.login();
            v.target(req.p("videoid"));
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("id", String.valueOf(s.list("not_interests").size() + 1));
            record.put("uid", u.get("id"));
            record.put("videoid", req.p("videoid"));
            s.list("not_interests").add(record);
            return StandInServer.info(Map.of("data", record.get("id")));
        });
        s.on("Video.getNotInterestList", req -> StandInServer.info(s.data.get("not_interest_options")));
        s.on("Video.updateNotInterest", req -> {
            Map<String, Object> u = req.login();
            for (Map<String, Object> record : s.list("not_interests")) {
                if (record.get("id").equals(req.p("id")) && record.get("uid").equals(u.get("id"))) {
                    record.put("no_see", req.p("no_see"));
                    record.put("feedback_issue", req.p("feedback_issue"));
                    record.put("desc", req.p("desc"));
                    return new StandInServer.Msg("提交成功", StandInServer.info());
                }
            }
            throw new StandInServer.Fail(1001, "记录不存在");
        });
        s.on("Video.getReportList", req -> new ArrayList<>(s.list("report_reasons")));
        s.on("Video.videoReport", req -> {
            Map<String, Object> u = req.login();
            v.target(req.p("videoid"));
            if (req.p("reason").isEmpty()) throw new StandInServer.Fail(1001, "请选择举报原因");
            s.list("reports").add(new LinkedHashMap<>(Map.of("uid", u.get("id"), "videoid", req.p("videoid"), "reason", req.p("reason"), "content", req.p("content"))));
            return new StandInServer.Msg("举报成功", StandInServer.info());
        });
        return v;
    }

    /** A short video as the app reads it, with its author. */
    Map<String, Object> video(Map<String, Object> video) {
        Map<String, Object> out = new LinkedHashMap<>(video);
        out.put("userinfo", StandInServer.userInfo(s.findUser((String) video.get("uid"))));
        return out;
    }

    /** Whether the user marked this video not interesting. */
    boolean notInterested(Map<String, Object> u, Object videoId) {
        for (Map<String, Object> record : s.list("not_interests")) {
            if (u != null && record.get("uid").equals(u.get("id")) && record.get("videoid").equals(videoId)) return true;
        }
        return false;
    }

    /** Rows of a paged playlet list: {"playlet_info": {playlet_id, playlet_name, playlet_image, ...}}. */
    private Map<String, Object> row(String playletId) throws StandInServer.Fail {
        Map<String, Object> p = playlet(playletId);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("playlet_id", Integer.parseInt(playletId));
        row.put("playlet_name", p.get("playlet_name"));
        row.put("playlet_image", p.get("playlet_image"));
        row.put("create_time", System.currentTimeMillis() / 1000);
        return row;
    }

    private List<Object> paged(List<Map<String, Object>> rows, int p) {
        List<Object> list = new ArrayList<>();
        for (Object row : StandInServer.page(rows, p, s.pageSize())) list.add(Map.of("playlet_info", row));
        return StandInServer.info(Map.of("page_count", (rows.size() + s.pageSize() - 1) / s.pageSize(), "list", list));
    }

    Map<String, Object> playlet(String id) throws StandInServer.Fail {
        for (Map<String, Object> p : s.list("playlets")) {
            if (p.get("id").equals(id)) return p;
        }
        throw new StandInServer.Fail(1001, "短剧不存在");
    }

    List<Map<String, Object>> episodes(String playletId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : s.list("episodes")) {
            if (e.get("playlet_id").equals(playletId)) out.add(e);
        }
        out.sort((a, b) -> ((Number) a.get("sort")).intValue() - ((Number) b.get("sort")).intValue());
        return out;
    }

    boolean enshrined(Map<String, Object> u, String playletId) {
        return u != null && enshrines.getOrDefault((String) u.get("id"), List.of()).contains(playletId);
    }

    /** The episode ("3_" + id) or short video that an interaction is about. */
    Map<String, Object> target(String videoId) throws StandInServer.Fail {
        boolean episode = videoId.startsWith("3_");
        String id = episode ? videoId.substring(2) : videoId;
        for (Map<String, Object> t : s.list(episode ? "episodes" : "videos")) {
            if (id.equals(t.get("id"))) return t;
        }
        throw new StandInServer.Fail(1001, "视频不存在");
    }

    private boolean toggle(Map<String, Set<String>> store, String videoId, Map<String, Object> u, String countKey) throws StandInServer.Fail {
        Map<String, Object> t = target(videoId);
        Set<String> set = store.computeIfAbsent(videoId, k -> new HashSet<>());
        boolean on = set.add((String) u.get("id"));
        if (!on) set.remove(u.get("id"));
        t.put(countKey, ((Number) t.get(countKey)).intValue() + (on ? 1 : -1));
        if (store == likes && !videoId.startsWith("3_")) {
            s.list("zan_records").removeIf(z -> z.get("uid").equals(u.get("id")) && z.get("videoid").equals(videoId));
            if (on) {
                s.list("zan_records").add(new LinkedHashMap<>(Map.of("uid", u.get("id"), "videoid", videoId, "addtime", String.valueOf(System.currentTimeMillis() / 1000))));
            }
        }
        return on;
    }
}
