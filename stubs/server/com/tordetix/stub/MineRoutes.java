package com.tordetix.stub;

import static com.tordetix.stub.StubServer.fail;
import static com.tordetix.stub.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in for the backend's parts behind the user's own screens: the lottery actions and the
 * user's lottery log, system messages (from server-data.json, newest first) with each user's read
 * marks, replies to the user's comments with their read flags, the unread counts, and the user's
 * consultations and favourite lessons, newest first.
 */
class MineRoutes {

    private final StubServer server;
    /** System message ids each account has read. */
    private final Map<StubServer.Account, Set<Long>> readMessages = new HashMap<>();

    MineRoutes(StubServer server) {
        this.server = server;
        server.route("/zsmm/lottery/actions", (a, p) -> data(server.data.getAsJsonArray("lotteryActions")));
        server.route("/zsmm/lottery/query", (a, p) -> data(a.lotteries));
        server.route("/zsmm/message/querySys", (a, p) -> StubServer.page(messages(), p));
        server.route("/zsmm/message/setSysRead", this::setSysRead);
        server.route("/zsmm/comment/queryForMe", (a, p) -> StubServer.page(replies(a).stream()
                .map(c -> server.lessons.commentJson(c, true)).collect(Collectors.toList()), p));
        server.route("/zsmm/comment/setRead", this::setCommentRead);
        server.route("/zsmm/message/count", this::count);
        server.route("/zsmm/consulation/queryAll", this::queryConsulations);
        server.route("/zsmm/favor/query", this::queryFavors);
    }

    private static JsonObject data(JsonArray data) {
        return ok(data);
    }

    private Set<Long> read(StubServer.Account account) {
        return readMessages.computeIfAbsent(account, a -> new HashSet<>());
    }

    private List<JsonObject> messages() {
        List<JsonObject> messages = new ArrayList<>();
        server.data.getAsJsonArray("sysMessages").forEach(m -> messages.add(m.getAsJsonObject()));
        return messages;
    }

    /** msgIdList: the comma-joined ids of the messages read (may be empty). */
    private JsonObject setSysRead(StubServer.Account account, Map<String, String> p) {
        for (String id : p.getOrDefault("msgIdList", "").split(",")) {
            if (!id.isEmpty()) {
                read(account).add(Long.parseLong(id));
            }
        }
        return ok();
    }

    /** Others' replies to the account's comments, newest first, deleted ones left out. */
    private List<LessonRoutes.Comment> replies(StubServer.Account account) {
        List<LessonRoutes.Comment> found = server.lessons.comments.stream()
                .filter(c -> c.orig != null && c.orig.author == account && c.author != account && !c.deleted)
                .collect(Collectors.toList());
        Collections.reverse(found);
        return found;
    }

    private JsonObject setCommentRead(StubServer.Account account, Map<String, String> p) {
        for (LessonRoutes.Comment c : replies(account)) {
            if (String.valueOf(c.id).equals(p.get("id"))) {
                c.read = 1;
                return ok();
            }
        }
        return fail("没有这条回复");
    }

    private JsonObject count(StubServer.Account account, Map<String, String> p) {
        JsonObject answer = ok();
        answer.addProperty("commentsUnreadCount", replies(account).stream().filter(c -> c.read == 0).count());
        answer.addProperty("sysMessageUnreadCount", messages().stream()
                .filter(m -> !read(account).contains(m.get("id").getAsLong())).count());
        return answer;
    }

    private JsonObject queryConsulations(StubServer.Account account, Map<String, String> p) {
        List<JsonObject> found = account.consulations.values().stream()
                .map(c -> server.consulations.consulationJson(c, 0, Integer.MAX_VALUE)).collect(Collectors.toList());
        Collections.reverse(found);
        return StubServer.page(found, p);
    }

    private JsonObject queryFavors(StubServer.Account account, Map<String, String> p) {
        List<JsonObject> found = account.favors.stream()
                .map(id -> server.lessons.lessonJson(server.lessons.lesson(String.valueOf(id)), account))
                .collect(Collectors.toList());
        Collections.reverse(found);
        return StubServer.page(found, p);
    }
}
