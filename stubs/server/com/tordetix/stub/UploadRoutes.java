package com.tordetix.stub;

import static com.tordetix.stub.StubServer.fail;
import static com.tordetix.stub.StubServer.ok;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;

/**
 * Stand-in for the backend's picture upload: the picture comes base64 in the form field content
 * (fileType names its kind); the answer's fileName is the URL the server then serves it at.
 */
class UploadRoutes {

    private final StubServer server;

    UploadRoutes(StubServer server) {
        this.server = server;
        server.route("/zsmm/file/uploadImg", this::upload);
    }

    private JsonObject upload(StubServer.Account account, Map<String, String> p) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(p.getOrDefault("content", ""));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        String type = p.getOrDefault("fileType", "");
        if (bytes.length == 0 || !type.matches("[a-z]+")) {
            return fail("图片上传失败");
        }
        String path = "/zsmm/img/" + (server.files.size() + 1) + "." + type;
        server.files.put(path, bytes);
        JsonObject answer = ok();
        answer.addProperty("fileName", server.base + path);
        return answer;
    }
}
