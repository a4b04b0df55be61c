package com.cyvaren.stub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * Serves the files the data lists ("/files/{name}" paths, from stubs/server/files/) and the
 * uploads held in memory ("/files/uploads/..."), on loopback. Also answers /api/files/{name}, the
 * path a file URL of the app's fixed hosts is sent to.
 */
final class FileRoutes implements Area {

    @Override
    public void register(Router r) {
        r.open("GET /files/{name...}", this::file);
        r.open("GET /api/files/{name...}", this::file);
    }

    private Reply file(Req q) throws Exception {
        String name = q.pathParam("name");
        State.Upload upload = q.state().upload(name);
        if (upload != null) return Reply.bytes(upload.contentType, upload.data);
        Path base = q.server().dir().resolve("files").toAbsolutePath().normalize();
        Path file = base.resolve(name).normalize();
        if (!file.startsWith(base) || !Files.isRegularFile(file)) return Reply.error(404, "File not found: " + name);
        return Reply.bytes(contentType(name), Files.readAllBytes(file));
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".doc") || n.endsWith(".docx")) return "application/msword";
        return "application/octet-stream";
    }
}
