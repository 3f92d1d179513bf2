package com.pelbelia.server;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server: the Common.* methods.
 */
final class CommonApi {

    private CommonApi() {
    }

    @SuppressWarnings("unchecked")
    static void register(StandInServer s) {
        s.on("Common.getConfig", req -> StandInServer.info(s.data.get("config")));

        s.on("Common.getOfflineVersion", req -> {
            String version = (String) s.data.get("h5_version");
            boolean newer = StandInServer.compareVersions(version, req.p("h5_version")) > 0;
            return StandInServer.info(Map.of("version", version, "downloadNewUrl", newer ? s.url() + "/h5/webapp.zip" : ""));
        });

        s.on("Common.getBalance", req -> {
            Map<String, Object> u = req.login();
            Map<String, Object> info = new LinkedHashMap<>((Map<String, Object>) s.data.get("config"));
            info.put("coin", u.get("coin"));
            return StandInServer.info(info);
        });

        s.on("Common.setCash", req -> {
            Map<String, Object> u = req.login();
            BigDecimal money;
            try {
                money = new BigDecimal(req.p("money"));
            } catch (NumberFormatException e) {
                throw new StandInServer.Fail(1001, "请输入正确的金额");
            }
            BigDecimal coin = new BigDecimal(String.valueOf(u.get("coin")));
            if (money.signum() <= 0) throw new StandInServer.Fail(1001, "请输入正确的金额");
            if (money.compareTo(coin) > 0) throw new StandInServer.Fail(1002, "余额不足");
            u.put("coin", coin.subtract(money).setScale(2).toPlainString());
            return new StandInServer.Msg("提现申请已提交", StandInServer.info());
        });

        s.on("Common.login_switch", req -> {
            Map<String, Object> u = req.login();
            List<Object> accounts = (List<Object>) u.getOrDefault("accounts", List.of());
            if (!accounts.contains(req.p("account"))) throw new StandInServer.Fail(1001, "该账号未关联");
            for (Map<String, Object> other : s.list("users")) {
                if (req.p("account").equals(other.get("user_login"))) {
                    return StandInServer.info(s.loginInfo(other, false));
                }
            }
            throw new StandInServer.Fail(1001, "该账号未关联");
        });

        s.on("Common.getSmsCode", req -> {
            if (!req.p("mobile").matches("1\\d{10}")) throw new StandInServer.Fail(1001, "请输入正确的手机号");
            s.checkCaptcha(req.p("captcha_id"), req.p("captcha"));
            s.smsCodes.put(req.p("mobile"), String.format("%06d", new java.util.Random().nextInt(1000000)));
            return new StandInServer.Msg("验证码已发送", StandInServer.info());
        });

        s.on("Common.checkIdRoom", req -> {
            for (Map<String, Object> live : s.list("lives")) {
                if (req.p("liveuid").equals(live.get("uid")) && ((Number) live.get("islive")).intValue() == 1) {
                    return StandInServer.info(LiveApi.room(s, live));
                }
            }
            throw new StandInServer.Fail(1001, "直播已结束");
        });
    }
}
