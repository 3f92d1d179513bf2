package com.pelbelia.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Part of the stand-in server: the Main.* methods.
 */
final class MainApi {

    private MainApi() {
    }

    @SuppressWarnings("unchecked")
    static void register(StandInServer s, VideoApi video) {
        s.on("Main.search", req -> {
            if (req.p("key").trim().isEmpty()) throw new StandInServer.Fail(1001, "请输入关键词");
            if (req.i("type", 0) != 2) throw new StandInServer.Fail(1001, "不支持的搜索类型");
            List<Map<String, Object>> videos = new ArrayList<>();
            for (Map<String, Object> v : s.list("videos")) {
                if (String.valueOf(v.get("title")).contains(req.p("key").trim())) videos.add(video.video(v));
            }
            return StandInServer.page(videos, req.i("p", 1), s.pageSize());
        });

        s.on("Main.getNearbyVideoList", req -> {
            List<Map<String, Object>> videos = new ArrayList<>();
            Map<String, Object> u = req.user();
            for (Map<String, Object> v : s.list("videos")) {
                if ((req.p("city").isEmpty() || req.p("city").equals(v.get("city"))) && !video.notInterested(u, v.get("id"))) {
                    videos.add(video.video(v));
                }
            }
            double lng = req.d("lng"), lat = req.d("lat");
            if (req.p("city").isEmpty() && (lng != 0 || lat != 0)) {
                // Without a city, the videos of the city nearest the device come first.
                Map<String, Object> at = (Map<String, Object>) s.data.getOrDefault("city_locations", Map.of());
                videos.sort(java.util.Comparator.comparingDouble(v -> {
                    List<Number> c = (List<Number>) at.get(v.get("city"));
                    return c == null ? Double.MAX_VALUE : Math.hypot(c.get(0).doubleValue() - lng, c.get(1).doubleValue() - lat);
                }));
            }
            return StandInServer.page(videos, req.i("p", 1), s.pageSize());
        });

        s.on("Main.getCityList", req -> StandInServer.info(Map.of("city", s.list("cities"))));

        s.on("Main.getCodeImage", req -> {
            String id = UUID.randomUUID().toString().substring(0, 8);
            String digits = String.format("%04d", new Random().nextInt(10000));
            s.captchas.put(id, digits);
            return StandInServer.info(Map.of("id", id, "img", "data:image/png;base64," + Base64.getEncoder().encodeToString(Captcha.png(digits))));
        });

        s.on("Main.userPwdLogin", req -> {
            s.checkCaptcha(req.p("captcha_id"), req.p("captcha"));
            Map<String, Object> u = s.findUserByPhone(req.p("user_login"));
            if (u == null || !req.p("user_pass").equals(u.get("user_pass"))) throw new StandInServer.Fail(1002, "账号或密码错误");
            return StandInServer.info(s.loginInfo(u, false));
        });

        s.on("Main.userReg", req -> {
            if (req.p("user_pass").length() < 6) throw new StandInServer.Fail(1001, "密码至少6位");
            if (s.findUserByPhone(req.p("user_login")) != null) throw new StandInServer.Fail(1002, "该手机号已注册");
            s.checkSmsCode(req.p("user_login"), req.p("code"));
            s.createUser(req.p("user_login"), req.p("user_pass"));
            return new StandInServer.Msg("注册成功", StandInServer.info());
        });

        s.on("Main.getBaseInfo", req -> {
            Map<String, Object> u = req.login();
            Map<String, Object> info = StandInServer.userInfo(u);
            info.put("coin", u.get("coin"));
            return StandInServer.info(info);
        });

        s.on("Main.checkYoung", req -> StandInServer.info(Map.of("isstate", req.login().get("isstate"))));

        s.on("Main.bindMobile", req -> {
            s.checkSmsCode(req.p("mobile"), req.p("code"));
            Map<String, Object> u = s.findUserByPhone(req.p("mobile"));
            boolean isReg = u == null;
            if (isReg) u = s.createUser(req.p("mobile"), "");
            u.put("openid_" + req.p("type"), req.p("openid"));
            Map<String, Object> info = s.loginInfo(u, isReg);
            info.put("type", isReg ? "1" : "0");
            return StandInServer.info(info);
        });

        s.on("Main.loginByWx", req -> {
            String openid = s.wxCodes.remove(req.p("code"));
            if (openid == null) throw new StandInServer.Fail(1001, "微信授权已失效，请重新登录");
            for (Map<String, Object> u : s.list("users")) {
                if (openid.equals(u.get("openid_2"))) {
                    Map<String, Object> info = s.loginInfo(u, false);
                    info.put("openid", openid);
                    return StandInServer.info(info);
                }
            }
            return StandInServer.info(Map.of("openid", openid));
        });

        s.on("Main.getBelongShopInfoByMemberId", req -> {
            List<Object> shops = new ArrayList<>();
            for (Map<String, Object> shop : s.list("shops")) {
                if (req.p("member_id").equals(shop.get("member_id"))) shops.add(shop);
            }
            return shops;
        });

        s.on("Main.belongShop", req -> {
            Map<String, Object> u = req.login();
            for (Map<String, Object> shop : s.list("shops")) {
                if (req.p("code").equals(shop.get("code"))) {
                    u.put("shop", shop.get("code"));
                    return new StandInServer.Msg("归属成功", StandInServer.info());
                }
            }
            throw new StandInServer.Fail(1001, "店铺不存在");
        });
    }
}
