package com.tordetix.stub;

import static com.tordetix.stub.StubServer.fail;
import static com.tordetix.stub.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the backend's lesson part: lesson detail and search, the carousel, watch counts,
 * comments and replies, reports, suggestions, favourites, test scores and hospitals. Lessons,
 * materials, questions, experts, hospitals and the carousel's lesson ids come from
 * server-data.json; every lesson sent carries the asking user's score and its comment, favourite
 * and watch counts.
 */
class LessonRoutes {

    /** A comment or reply; ids are the server's own sequence. */
    static class Comment {
        long id;
        long lessonId;
        long commentIdType;
        String content;
        String time;
        boolean deleted;
        long read;
        StubServer.Account author;
        Comment orig;
    }

    private final StubServer server;
    final List<Comment> comments = new ArrayList<>();
    final JsonArray accusations = new JsonArray();
    final JsonArray suggestions = new JsonArray();
    private long nextCommentId = 1001;

    LessonRoutes(StubServer server) {
        this.server = server;
        server.route("/zsmm/lesson/detail", this::detail);
        server.route("/zsmm/lesson/query", this::query);
        server.route("/zsmm/lesson/marquee", this::marquee);
        server.route("/zsmm/lesson/addWatchCount", this::addWatchCount);
        server.route("/zsmm/lesson/queryInHospital", this::queryInHospital);
        server.route("/zsmm/lesson/modifyExamScore", this::modifyExamScore);
        server.route("/zsmm/hospital/detail", this::hospital);
        server.route("/zsmm/comment/queryForLesson", this::queryComments);
        server.route("/zsmm/comment/add", this::addComment);
        server.route("/zsmm/comment/delete", this::deleteComment);
        server.route("/zsmm/accusation/add", this::addAccusation);
        server.route("/zsmm/suggestion/add", this::addSuggestion);
        server.route("/zsmm/favor/check", this::checkFavor);
        server.route("/zsmm/favor/add", this::addFavor);
        server.route("/zsmm/favor/cancel", this::cancelFavor);
    }

    private List<JsonObject> all(String list) {
        List<JsonObject> items = new ArrayList<>();
        server.data.getAsJsonArray(list).forEach(item -> items.add(item.getAsJsonObject()));
        return items;
    }

    JsonObject lesson(String id) {
        return server.findById("lessons", id);
    }

    private static long id(JsonObject item) {
        return item.get("id").getAsLong();
    }

    /** The lesson as sent: its material, expert name, the user's score and its counts. */
    JsonObject lessonJson(JsonObject lesson, StubServer.Account account) {
        long id = id(lesson);
        JsonObject json = lesson.deepCopy();
        json.add("material", server.findById("materials", lesson.get("materialId").getAsString()));
        JsonObject expert = server.findById("experts", lesson.get("expertId").getAsString());
        json.addProperty("expertName", expert == null ? "" : expert.get("name").getAsString());
        json.addProperty("score", account.scores.getOrDefault(id, 0L));
        json.addProperty("commentCount", comments.stream().filter(c -> c.lessonId == id && !c.deleted).count());
        json.addProperty("favorCount", server.accounts.values().stream().filter(a -> a.favors.contains(id)).count());
        return json;
    }

    private JsonObject detail(StubServer.Account account, Map<String, String> p) {
        JsonObject lesson = lesson(p.get("lessonId"));
        if (lesson == null) {
            return fail("没有这节课");
        }
        JsonObject json = lessonJson(lesson, account);
        JsonArray questions = new JsonArray();
        all("questions").stream().filter(q -> q.get("lessonId").getAsLong() == id(lesson)).forEach(questions::add);
        json.add("qstList", questions);
        return ok(json);
    }

    /** Whether the comma list holds the value. */
    private static boolean listed(JsonElement list, String value) {
        return list != null && !list.isJsonNull() && Arrays.asList(list.getAsString().split(",")).contains(value);
    }

    /**
     * Lessons whose name or introduction holds text, with the tags given, of the ownerTypes in
     * category; sortCondition 1 by watch count, 2 newest first, else in id order.
     */
    private JsonObject query(StubServer.Account account, Map<String, String> p) {
        String text = p.get("text");
        String category = p.get("category");
        List<JsonObject> found = all("lessons").stream()
                .filter(l -> text == null || l.get("name").getAsString().contains(text)
                        || l.get("introduction").getAsString().contains(text))
                .filter(l -> !p.containsKey("firstTag") || listed(l.get("firstTag"), p.get("firstTag")))
                .filter(l -> !p.containsKey("secondTag") || listed(l.get("secondTag"), p.get("secondTag")))
                .filter(l -> category == null || Arrays.asList(category.split(",")).contains(l.get("ownerType").getAsString()))
                .collect(Collectors.toList());
        String sort = p.getOrDefault("sortCondition", "0");
        if (sort.equals("1")) {
            found.sort(Comparator.comparingLong((JsonObject l) -> l.get("watchCount").getAsLong()).reversed());
        } else if (sort.equals("2")) {
            found.sort(Comparator.comparing((JsonObject l) -> l.get("createdTime").getAsString()).reversed());
        }
        found.replaceAll(l -> lessonJson(l, account));
        return StubServer.page(found, p);
    }

    /** The carousel's lessons: those the data file lists under marquee, in its order. */
    private JsonObject marquee(StubServer.Account account, Map<String, String> p) {
        JsonArray data = new JsonArray();
        server.data.getAsJsonArray("marquee").forEach(id -> data.add(lessonJson(lesson(id.getAsString()), account)));
        return ok(data);
    }

    private JsonObject addWatchCount(StubServer.Account account, Map<String, String> p) {
        JsonObject lesson = lesson(p.get("lessonId"));
        if (lesson == null) {
            return fail("没有这节课");
        }
        lesson.addProperty("watchCount", lesson.get("watchCount").getAsLong() + 1);
        return ok();
    }

    private List<JsonObject> hospitalLessons(long hospitalId, StubServer.Account account) {
        return all("lessons").stream()
                .filter(l -> l.get("ownerType").getAsLong() == 1 && l.get("ownerId").getAsLong() == hospitalId)
                .map(l -> lessonJson(l, account)).collect(Collectors.toList());
    }

    private JsonObject queryInHospital(StubServer.Account account, Map<String, String> p) {
        JsonObject hospital = server.findById("hospitals", p.get("hospitalId"));
        if (hospital == null) {
            return fail("没有这家医院");
        }
        JsonArray data = new JsonArray();
        hospitalLessons(id(hospital), account).forEach(data::add);
        return ok(data);
    }

    /** The hospital with its lessons (extLessonList). */
    private JsonObject hospital(StubServer.Account account, Map<String, String> p) {
        JsonObject hospital = server.findById("hospitals", p.get("hospitalId"));
        if (hospital == null) {
            return fail("没有这家医院");
        }
        JsonObject json = hospital.deepCopy();
        JsonArray lessons = new JsonArray();
        hospitalLessons(id(hospital), account).forEach(lessons::add);
        json.add("extLessonList", lessons);
        return ok(json);
    }

    private JsonObject modifyExamScore(StubServer.Account account, Map<String, String> p) {
        JsonObject lesson = lesson(p.get("lessonId"));
        if (lesson == null) {
            return fail("没有这节课");
        }
        account.scores.put(id(lesson), Long.parseLong(p.get("score")));
        return ok();
    }

    Comment comment(String id) {
        return comments.stream().filter(c -> String.valueOf(c.id).equals(id) && !c.deleted).findFirst().orElse(null);
    }

    /** A comment as sent: its author's profile and, for a reply, the comment it answers. */
    JsonObject commentJson(Comment c, boolean withOrig) {
        JsonObject json = new JsonObject();
        json.addProperty("id", c.id);
        json.addProperty("lessonId", c.lessonId);
        json.addProperty("commentIdType", c.commentIdType);
        json.addProperty("content", c.content);
        json.addProperty("time", c.time);
        json.addProperty("delected", c.deleted);
        json.addProperty("read", c.read);
        json.add("user", c.author.user);
        if (withOrig && c.orig != null) {
            json.add("origComment", commentJson(c.orig, false));
        }
        return json;
    }

    /** The lesson's comments and replies, newest first, deleted ones left out. */
    private JsonObject queryComments(StubServer.Account account, Map<String, String> p) {
        long lessonId = Long.parseLong(p.get("lessonId"));
        List<JsonObject> found = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if (c.lessonId == lessonId && !c.deleted) {
                found.add(commentJson(c, true));
            }
        }
        return StubServer.page(found, p);
    }

    /**
     * commentIdType 1: a comment on lesson commentId (taking part in a playground lesson is one
     * too); 2: a reply to comment commentId.
     */
    private JsonObject addComment(StubServer.Account account, Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return fail("评论内容不能为空");
        }
        Comment c = new Comment();
        c.commentIdType = Long.parseLong(p.get("commentIdType"));
        if (c.commentIdType == 2) {
            c.orig = comment(p.get("commentId"));
            if (c.orig == null) {
                return fail("这条评论已不存在");
            }
            c.lessonId = c.orig.lessonId;
        } else {
            JsonObject lesson = lesson(p.get("commentId"));
            if (lesson == null) {
                return fail("没有这节课");
            }
            c.lessonId = id(lesson);
        }
        c.id = nextCommentId++;
        c.content = content;
        c.time = StubServer.now();
        c.author = account;
        comments.add(c);
        return ok(commentJson(c, true));
    }

    private JsonObject deleteComment(StubServer.Account account, Map<String, String> p) {
        Comment c = comment(p.get("commentId"));
        if (c == null) {
            return fail("这条评论已不存在");
        }
        if (c.author != account) {
            return fail("只能删除自己的评论");
        }
        c.deleted = true;
        return ok();
    }

    /** A report on comment accuId (accuIdType 2) or lesson accuId (1). */
    private JsonObject addAccusation(StubServer.Account account, Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return fail("请填写举报原因");
        }
        String accuId = p.get("accuId");
        if ("2".equals(p.get("accuIdType")) ? comment(accuId) == null : lesson(accuId) == null) {
            return fail("举报的内容不存在");
        }
        JsonObject accusation = new JsonObject();
        accusation.addProperty("regId", account.user.get("regId").getAsString());
        accusation.addProperty("accuId", Long.parseLong(accuId));
        accusation.addProperty("accuIdType", p.get("accuIdType"));
        accusation.addProperty("content", content);
        accusation.addProperty("time", StubServer.now());
        accusations.add(accusation);
        return ok();
    }

    private JsonObject addSuggestion(StubServer.Account account, Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return fail("请填写内容");
        }
        JsonObject suggestion = new JsonObject();
        suggestion.addProperty("regId", account.user.get("regId").getAsString());
        suggestion.addProperty("content", content);
        suggestion.addProperty("time", StubServer.now());
        suggestions.add(suggestion);
        return ok();
    }

    private JsonObject checkFavor(StubServer.Account account, Map<String, String> p) {
        JsonObject answer = ok();
        answer.addProperty("favor", account.favors.contains(Long.parseLong(p.get("lessonId"))));
        return answer;
    }

    private JsonObject addFavor(StubServer.Account account, Map<String, String> p) {
        JsonObject lesson = lesson(p.get("lessonId"));
        if (lesson == null) {
            return fail("没有这节课");
        }
        return account.favors.add(id(lesson)) ? ok() : fail("已经收藏过了");
    }

    private JsonObject cancelFavor(StubServer.Account account, Map<String, String> p) {
        return account.favors.remove(Long.parseLong(p.get("lessonId"))) ? ok() : fail("还没有收藏这节课");
    }
}
