/*
 * Registers three handlers on StubServer for the consultation paths and keeps each account's
 * conversations in its consulations map, keyed by the lesson id as a long. add checks that the
 * lesson and expert exist, builds a conversation when none is open, appends the message and stores
 * the conversation only if the message was accepted. follow only appends to a conversation already
 * stored. detail answers with a page of messages, newest first, with their contents encoded; for a
 * lesson with no conversation it builds an empty one for that answer alone.
 */
package com.tordetix.stub;

import static com.tordetix.stub.StubServer.fail;
import static com.tordetix.stub.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the backend's consultations: a user's questions to a lesson's expert, one
 * conversation a lesson, kept on the account (lessonId, expertId, cdList oldest first). Message
 * texts are sent URL-encoded, as the app decodes them.
 */
class ConsulationRoutes {

    private final StubServer server;

    ConsulationRoutes(StubServer server) {
        this.server = server;
        // Each path maps to a handler that gets the calling account and the request parameters and
        // returns the JSON answer.
        server.route("/zsmm/consulation/add", this::add);
        server.route("/zsmm/consulation/follow", this::follow);
        server.route("/zsmm/consulation/detail", this::detail);
    }

    /** Adds a text (content) or picture (url) message; fromUser "true" or absent: the user's. */
    private JsonObject addMessage(JsonObject consulation, Map<String, String> p) {
        // Missing parameters count as empty strings, so a request with neither content nor url is
        // refused.
        String content = p.getOrDefault("content", "");
        String url = p.getOrDefault("url", "");
        // Only content is trimmed for this check: spaces with no url fail, while any nonempty url
        // passes; the stored content keeps its spaces.
        if (content.trim().isEmpty() && url.isEmpty()) {
            return fail("请输入内容");
        }
        JsonObject message = new JsonObject();
        // Any fromUser other than exactly "true", such as "false" or "1", marks the message as the
        // expert's and stores 0.
        message.addProperty("fromUser", p.getOrDefault("fromUser", "true").equals("true") ? 1 : 0);
        message.addProperty("content", content);
        message.addProperty("url", url);
        message.addProperty("time", StubServer.now());
        // Appending at the end keeps cdList oldest first, which consulationJson relies on when it
        // reads backward.
        consulation.getAsJsonArray("cdList").add(message);
        return ok();
    }

    /** Opens the user's consultation on lessonId with expertId (kept if already open). */
    private JsonObject add(StubServer.Account account, Map<String, String> p) {
        JsonObject lesson = server.lessons.lesson(p.get("lessonId"));
        if (lesson == null) {
            return fail("没有这节课");
        }
        if (server.findById("experts", p.get("expertId")) == null) {
            return fail("没有这位专家");
        }
        long lessonId = lesson.get("id").getAsLong();
        JsonObject consulation = account.consulations.get(lessonId);
        // The expertId is set only when the conversation is first built; on later adds to an open
        // conversation it is checked to exist but not stored.
        if (consulation == null) {
            consulation = new JsonObject();
            consulation.addProperty("lessonId", lessonId);
            consulation.addProperty("expertId", Long.parseLong(p.get("expertId")));
            consulation.add("cdList", new JsonArray());
        }
        JsonObject answer = addMessage(consulation, p);
        // Storing only on success means a refused first message leaves no conversation behind.
        if (answer.get("success").getAsBoolean()) {
            account.consulations.put(lessonId, consulation);
        }
        return answer;
    }

    private JsonObject follow(StubServer.Account account, Map<String, String> p) {
        // Here lessonId must be numeric: it is parsed directly, without the lesson lookup add and
        // detail use.
        JsonObject consulation = account.consulations.get(Long.parseLong(p.get("lessonId")));
        return consulation == null ? fail("还没有这个咨询") : addMessage(consulation, p);
    }

    /** The consultation with its expert; cdList newest first, pageSize from startIndex. */
    JsonObject consulationJson(JsonObject consulation, int startIndex, int pageSize) {
        JsonObject expert = server.findById("experts", consulation.get("expertId").getAsString());
        JsonObject json = new JsonObject();
        json.add("lessonId", consulation.get("lessonId"));
        json.add("expertId", consulation.get("expertId"));
        json.add("expertName", expert.get("name"));
        json.add("expertImg", expert.get("img"));
        JsonArray all = consulation.getAsJsonArray("cdList");
        JsonArray page = new JsonArray();
        // Reads backward from the newest message, skipping startIndex of them. With 5 messages,
        // startIndex 1 and pageSize 2 the page holds indexes 3 then 2; a startIndex of 5 or more
        // gives an empty page.
        for (int i = all.size() - 1 - startIndex; i >= 0 && page.size() < pageSize; i--) {
            // The copy is encoded so the stored text stays plain for later pages.
            JsonObject message = all.get(i).getAsJsonObject().deepCopy();
            // URLEncoder writes a space as +, which the app's decoding turns back into a space.
            message.addProperty("content", URLEncoder.encode(message.get("content").getAsString(), StandardCharsets.UTF_8));
            page.add(message);
        }
        json.add("cdList", page);
        return json;
    }

    /** The user's conversation on lessonId (empty with the lesson's expert before the first). */
    private JsonObject detail(StubServer.Account account, Map<String, String> p) {
        JsonObject lesson = server.lessons.lesson(p.get("lessonId"));
        if (lesson == null) {
            return fail("没有这节课");
        }
        // A conversation built here with the lesson's expertId is not put in the account, so
        // detail never opens one.
        JsonObject consulation = account.consulations.get(lesson.get("id").getAsLong());
        if (consulation == null) {
            consulation = new JsonObject();
            consulation.add("lessonId", lesson.get("id"));
            consulation.add("expertId", lesson.get("expertId"));
            consulation.add("cdList", new JsonArray());
        }
        // startIndex and pageSize default to 0 and 10; Integer.parseInt throws on a value that is
        // not a number.
        return ok(consulationJson(consulation, Integer.parseInt(p.getOrDefault("startIndex", "0")),
                Integer.parseInt(p.getOrDefault("pageSize", "10"))));
    }
}
