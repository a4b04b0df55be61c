package com.cyvaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What the school shows to students and staff alike: its documents, its events and its photo and
 * video galleries with their files, a page at a time. Galleries are the "galleries" records and
 * the "extra_galleries" ones (a bigger photo album and the video galleries), told apart by type.
 */
final class SchoolRoutes implements Area {

    @Override
    public void register(Router r) {
        r.add("GET /api/documents", this::documents);
        r.add("GET /api/school-events", this::events);
        r.add("GET /api/gallery/image_gallery", q -> galleries(q, "image"));
        r.add("GET /api/gallery/video_gallery", q -> galleries(q, "video"));
        r.add("GET /api/gallery/files/{id}", this::galleryFiles);
    }

    /**
     * GetDocumentsResponse list: name, file_type, link and created_at of every document.
     */
    private Reply documents(Req q) {
        JsonArray out = new JsonArray();
        for (JsonObject d : q.state().records("documents")) {
            out.add(State.object("name", State.str(d, "name"), "file_type", State.str(d, "file_type"),
                    "link", State.str(d, "link"), "created_at", State.str(d, "created_at")));
        }
        return Reply.ok(out);
    }

    /**
     * GetSchoolEventResponse list, with the status worked out by the server's clock: "Done" once
     * the event has ended, else "Upcoming".
     */
    private Reply events(Req q) {
        State st = q.state();
        JsonArray out = new JsonArray();
        for (JsonObject e : st.records("events")) {
            JsonObject o = e.deepCopy();
            o.remove("id");
            o.addProperty("status", ended(e, st.nowMillis()) ? "Done" : "Upcoming");
            out.add(o);
        }
        return Reply.ok(out);
    }

    /**
     * True when event_date and end_time ("2026-11-14", "03:00 PM") lie before now; an event whose
     * end can't be read counts as ended once its day has passed.
     */
    static boolean ended(JsonObject event, long now) {
        String date = State.str(event, "event_date");
        try {
            return new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).parse(date + " " + State.str(event, "end_time")).getTime() < now;
        } catch (ParseException | NullPointerException e) {
            return date != null && date.compareTo(State.format(now, "yyyy-MM-dd")) < 0;
        }
    }

    private static List<JsonObject> allGalleries(State st) {
        List<JsonObject> all = new ArrayList<>(st.records("galleries"));
        all.addAll(st.records("extra_galleries"));
        return all;
    }

    /**
     * GetImageGalleriesResponse / GetVideoGalleriesResponse list of the galleries of one type,
     * with total_files counted from the stored files.
     */
    private Reply galleries(Req q, String type) {
        JsonArray out = new JsonArray();
        for (JsonObject g : allGalleries(q.state())) {
            if (!type.equals(State.str(g, "type"))) continue;
            JsonObject o = g.deepCopy();
            o.remove("files");
            o.addProperty("total_files", files(g).size());
            out.add(o);
        }
        return Reply.ok(out);
    }

    /**
     * GET gallery/files/{id}?page=&limit=: one page of the gallery's files (GetGalleryFilesResponse),
     * with "next" the address of the following page, or "" on the last one.
     */
    private Reply galleryFiles(Req q) {
        String id = q.pathParam("id");
        JsonObject gallery = null;
        for (JsonObject g : allGalleries(q.state())) {
            if (id.equals(State.str(g, "id"))) gallery = g;
        }
        if (gallery == null) return Reply.error(404, "Gallery not found.");
        int page = Math.max(1, q.intParam("page", 1));
        int limit = Math.max(1, q.intParam("limit", 10));
        JsonArray files = files(gallery);
        JsonArray out = new JsonArray();
        int from = (page - 1) * limit;
        for (int i = from; i < files.size() && i < from + limit; i++) out.add(files.get(i));
        String next = from + limit < files.size()
                ? q.server().baseUrl() + "gallery/files/" + id + "?page=" + (page + 1) + "&limit=" + limit : "";
        return Reply.ok(out).with("next", next);
    }

    private static JsonArray files(JsonObject gallery) {
        JsonElement f = gallery.get("files");
        return f != null && f.isJsonArray() ? f.getAsJsonArray() : new JsonArray();
    }
}
