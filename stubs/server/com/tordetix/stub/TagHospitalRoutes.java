package com.tordetix.stub;

import static com.tordetix.stub.StubServer.ok;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in for the backend's tag and hospital lists: all tags with the relations that put each
 * second tag under its first tag, and all hospitals, from server-data.json.
 */
class TagHospitalRoutes {

    private final StubServer server;

    TagHospitalRoutes(StubServer server) {
        this.server = server;
        server.route("/zsmm/tag/query", this::tags);
        server.route("/zsmm/hospital/query", this::hospitals);
    }

    private JsonObject tags(StubServer.Account account, Map<String, String> p) {
        JsonObject data = new JsonObject();
        data.add("tagList", server.data.get("tagList"));
        data.add("tagRelationList", server.data.get("tagRelationList"));
        return ok(data);
    }

    private JsonObject hospitals(StubServer.Account account, Map<String, String> p) {
        return ok(server.data.get("hospitals"));
    }
}
