// Stand-in for the platform's social server (Facebook social center and in-game image share):
// the social routes of PlatformServer, answering from what each player sent before.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SocialService {
    /** Invites needed for each invite reward; reward id i+1 needs INVITE_TARGETS[i]. */
    static final int[] INVITE_TARGETS = {1, 5, 10, 30, 50};
    /** How far a request's timestamp may be from the server's clock, in seconds. */
    static final long MAX_SKEW = 300;

    private static final class Player {
        final Set<String> invitees = new LinkedHashSet<String>();
        final Set<String> inviteRequests = new LinkedHashSet<String>();
        final Map<String, Integer> shareStatus = new HashMap<String, Integer>(); // 0 none, 1 shared, 2 claimed
        final Set<Integer> claimed = new LinkedHashSet<Integer>();
        final List<JSONObject> records = new ArrayList<JSONObject>();
        int likes, shares;

        int status(String type) {
            Integer s = shareStatus.get(type);
            return s == null ? 0 : s;
        }
    }

    private static final class Upload {
        final String achievementId, roleName;
        boolean rewarded;

        Upload(String achievementId, String roleName) {
            this.achievementId = achievementId;
            this.roleName = roleName;
        }
    }

    private final Map<String, Player> players = new HashMap<String, Player>();
    private final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private int serial;

    private SocialService() {
    }

    /** Registers the social routes; each install (each server reset) starts with no players. */
    static void install(PlatformServer s) {
        final SocialService social = new SocialService();
        s.route("common/time", req -> PlatformServer.reply(1, "ok", new JSONObject().put("timestamp", now())));
        s.route("social/basic", req -> social.basic(req));
        s.route("social/share_content", req -> social.shareContent(req));
        s.route("social/like", req -> social.like(req));
        s.route("social/invite", req -> social.invite(req));
        s.route("social/reward_list", req -> social.rewardList(req));
        s.route("social/reward", req -> social.reward(req));
        s.route("social/reward_record", req -> social.rewardRecord(req));
        s.route("social/share", req -> social.share(req));
        s.route("ingame/get_share_content", req -> social.ingameShareContent(req));
        s.route("ingame/get_share_reward", req -> social.ingameShareReward(req));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Null when the request carries a timestamp close to the server's clock, else the refusal. */
    private static String timeError(PlatformServer.Request req) throws Exception {
        try {
            if (Math.abs(Long.parseLong(req.get("timestamp")) - now()) <= MAX_SKEW) {
                return null;
            }
        } catch (NumberFormatException e) {
            // no timestamp: refused below
        }
        return PlatformServer.reply(0, "timestamp expired", null);
    }

    /** The player of the request's Facebook id, or null when the request has none. */
    private Player player(PlatformServer.Request req) {
        String fbid = req.get("fbid");
        if (fbid.isEmpty()) {
            return null;
        }
        Player p = players.get(fbid);
        if (p == null) {
            p = new Player();
            players.put(fbid, p);
        }
        return p;
    }

    private static String noPlayer() throws Exception {
        return PlatformServer.reply(0, "Facebook account is missing", null);
    }

    private String basic(PlatformServer.Request req) throws Exception {
        String error = timeError(req);
        Player p = player(req);
        if (error != null || p == null) {
            return error != null ? error : noPlayer();
        }
        StringBuilder notice = new StringBuilder("Invite rewards at");
        for (int target : INVITE_TARGETS) {
            notice.append(' ').append(target);
        }
        notice.append(" friends; one gift for each Facebook and LINE share.");
        return PlatformServer.reply(1, "ok", new JSONObject()
                .put("acceptNum", p.invitees.size())
                .put("facebookShareStatus", p.status("FACEBOOK"))
                .put("lineShareStatus", p.status("LINE"))
                .put("fansPage", "http://" + req.host + "/fans/" + req.get("gameId"))
                .put("inviteTitle", "Come and play")
                .put("inviteMessage", req.get("name") + " invites you to play")
                .put("noticeTitle", "Social center rules")
                .put("noticeMessage", notice.toString()));
    }

    private String shareContent(PlatformServer.Request req) throws Exception {
        String error = timeError(req);
        if (error != null || player(req) == null) {
            return error != null ? error : noPlayer();
        }
        String link = "http://" + req.host + "/join/" + req.get("gameId") + "?from=" + req.get("fbid");
        String text = req.get("name") + " plays " + req.get("gameId") + ", join in!";
        return PlatformServer.reply(1, "ok", new JSONObject()
                .put("FACEBOOK", new JSONObject().put("TITLE", "Join " + req.get("name")).put("DESCRIPTION", text)
                        .put("THUMB", "http://" + req.host + "/static/thumb.png").put("LINK", link))
                .put("LINE", new JSONObject().put("DESCRIPTION", text).put("LINK", link)));
    }

    private String like(PlatformServer.Request req) throws Exception {
        String error = timeError(req);
        Player p = player(req);
        if (error != null || p == null) {
            return error != null ? error : noPlayer();
        }
        p.likes++;
        return PlatformServer.reply(1, "thanks for the like", new JSONObject().put("likes", p.likes));
    }

    private String invite(PlatformServer.Request req) throws Exception {
        String error = timeError(req);
        Player p = player(req);
        if (error != null || p == null) {
            return error != null ? error : noPlayer();
        }
        String requestId = req.get("requestId");
        if (requestId.isEmpty() || req.get("invitees").isEmpty()) {
            return PlatformServer.reply(0, "no invite request", null);
        }
        if (!p.inviteRequests.add(requestId)) {
            return PlatformServer.reply(0, "invite request " + requestId + " was already recorded", null);
        }
        int before = p.invitees.size();
        for (String invitee : req.get("invitees").split(",")) {
            if (!invitee.trim().isEmpty()) {
                p.invitees.add(invitee.trim());
            }
        }
        return PlatformServer.reply(1, (p.invitees.size() - before) + " friends invited",
                new JSONObject().put("acceptNum", p.invitees.size()));
    }

    private String rewardList(PlatformServer.Request req) throws Exception {
        String error = timeError(req);
        Player p = player(req);
        if (error != null || p == null) {
            return error != null ? error : noPlayer();
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < INVITE_TARGETS.length; i++) {
            int id = i + 1, target = INVITE_TARGETS[i];
            int state = p.claimed.contains(id) ? 2 : p.invitees.size() >= target ? 1 : 0;
            list.put(new JSONObject().put("rewardId", id).put("name", "Invite " + target + " friends")
                    .put("reward", rewardText(target)).put("targetCount", target).put("state", state));
        }
        return PlatformServer.reply(1, "ok", new JSONObject().put("reward_list", list));
    }

    private static String rewardText(int target) {
        return "Gold x" + (target * 100);
    }

    private String reward(PlatformServer.Request req) throws Exception {
        String error = timeError(req);
        Player p = player(req);
        if (error != null || p == null) {
            return error != null ? error : noPlayer();
        }
        String type = req.get("rewardType");
        JSONObject record = new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                .put("gotType", type);
        if ("INVITE".equals(type)) {
            int id;
            try {
                id = Integer.parseInt(req.get("rewardId"));
            } catch (NumberFormatException e) {
                id = 0;
            }
            if (id < 1 || id > INVITE_TARGETS.length) {
                return PlatformServer.reply(0, "no such reward", null);
            }
            int target = INVITE_TARGETS[id - 1];
            if (p.claimed.contains(id)) {
                return PlatformServer.reply(0, "reward already claimed", null);
            }
            if (p.invitees.size() < target) {
                return PlatformServer.reply(0, "invite " + (target - p.invitees.size()) + " more friends first", null);
            }
            p.claimed.add(id);
            record.put("name", rewardText(target)).put("awardType", 1).put("stateDisplay", "sent to " + req.get("roleName"));
        } else if ("FACEBOOK".equals(type) || "LINE".equals(type)) {
            if (p.status(type) != 1) {
                return PlatformServer.reply(0, p.status(type) == 0 ? "share first" : "reward already claimed", null);
            }
            p.shareStatus.put(type, 2);
            String code = type.substring(0, 2) + PlatformServer.md5(req.get("fbid") + type + (++serial)).substring(0, 10).toUpperCase();
            record.put("name", type + " share gift").put("awardType", 2).put("stateDisplay", code);
        } else {
            return PlatformServer.reply(0, "no such reward type", null);
        }
        p.records.add(record);
        return PlatformServer.reply(1, "reward claimed", new JSONObject().put("rewardType", type));
    }

    private String rewardRecord(PlatformServer.Request req) throws Exception {
        String error = timeError(req);
        Player p = player(req);
        if (error != null || p == null) {
            return error != null ? error : noPlayer();
        }
        return PlatformServer.reply(1, "ok", new JSONObject().put("record_list", new JSONArray(p.records)));
    }

    private String share(PlatformServer.Request req) throws Exception {
        String error = timeError(req);
        Player p = player(req);
        if (error != null || p == null) {
            return error != null ? error : noPlayer();
        }
        String type = req.get("shareType");
        if (!"FACEBOOK".equals(type) && !"LINE".equals(type)) {
            return PlatformServer.reply(0, "no such share type", null);
        }
        // A Facebook share is known by its post; LINE gives none back.
        if ("FACEBOOK".equals(type) && req.get("postId").isEmpty()) {
            return PlatformServer.reply(0, "post id is missing", null);
        }
        p.shares++;
        if (p.status(type) == 0) {
            p.shareStatus.put(type, 1);
        }
        return PlatformServer.reply(1, "share recorded", new JSONObject().put("shareType", type).put("shares", p.shares));
    }

    private String ingameShareContent(PlatformServer.Request req) throws Exception {
        String error = timeError(req);
        if (error != null) {
            return error;
        }
        if (req.body == null || req.body.length == 0) {
            return PlatformServer.reply(0, "image is missing", null);
        }
        String token = PlatformServer.md5(req.get("loginAccount") + req.get("achievementId") + req.body.length + (++serial));
        uploads.put(token, new Upload(req.get("achievementId"), req.get("roleName")));
        String page = "http://" + req.host + "/ingame/shared/" + token;
        return PlatformServer.reply(1, "ok", new JSONObject()
                .put("TITLE", req.get("roleName") + " unlocked " + req.get("achievementId"))
                .put("LINK", page).put("THUMB", page + ".png")
                .put("DESCRIPTION", "Server " + req.get("serverId") + ", image of " + req.body.length + " bytes")
                .put("TOKEN", token));
    }

    private String ingameShareReward(PlatformServer.Request req) throws Exception {
        String error = timeError(req);
        if (error != null) {
            return error;
        }
        Upload upload = uploads.get(req.get("token"));
        if (upload == null) {
            return PlatformServer.reply(0, "unknown share token", null);
        }
        if (req.get("postId").isEmpty()) {
            return PlatformServer.reply(0, "post id is missing", null);
        }
        if (upload.rewarded) {
            return PlatformServer.reply(0, "share reward already sent", null);
        }
        upload.rewarded = true;
        return PlatformServer.reply(1, "share reward for " + upload.achievementId + " sent to " + upload.roleName, null);
    }
}
