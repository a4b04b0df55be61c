package com.cyvaren.stub;

import com.google.gson.JsonNull;

/**
 * Stands in for the realtime database's REST face over the state's "realtime" tree:
 * GET /api/realtime/{path}.json answers the node (an object of children by key, a value, or null)
 * and DELETE removes it. Writes come from the server itself ({@link State#pushRealtime}, e.g. when
 * a chat message is sent through the API). No token needed (the database's own access rules are
 * not modelled); a token is accepted.
 */
final class RealtimeRoutes implements Area {

    @Override
    public void register(Router r) {
        r.open("GET /api/realtime/{path...}", q -> Reply.json(q.state().realtimeGet(node(q))));
        r.open("DELETE /api/realtime/{path...}", q -> {
            q.state().realtimeDelete(node(q));
            return Reply.json(JsonNull.INSTANCE);
        });
    }

    /**
     * "messages/-Nx1.json" gives "messages/-Nx1"; ".json" gives the root "".
     */
    private static String node(Req q) {
        String p = q.pathParam("path");
        return p.endsWith(".json") ? p.substring(0, p.length() - 5) : p;
    }
}
