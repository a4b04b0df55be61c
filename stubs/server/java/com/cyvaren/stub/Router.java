package com.cyvaren.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Method + path routes of the stub back-end. A route is written "METHOD /path" where a segment
 * "{name}" matches one path segment and a last segment "{name...}" matches the rest of the path
 * (zero or more segments); the values reach the handler as {@code q.pathParam(name)}, URL-decoded.
 * A trailing slash is ignored. {@link #add} routes need a valid bearer token (else HTTP 401);
 * {@link #open} routes are for the calls the app makes before login, and still see the account
 * when a token is sent.
 */
public final class Router {

    /**
     * Answers one request.
     */
    public interface Handler {
        Reply handle(Req q) throws Exception;
    }

    static final class Route {
        final String method;
        final String[] segments;
        final boolean open;
        final Handler handler;
        final String spec;

        Route(String method, String[] segments, boolean open, Handler handler, String spec) {
            this.method = method;
            this.segments = segments;
            this.open = open;
            this.handler = handler;
            this.spec = spec;
        }
    }

    static final class Match {
        final Route route;
        final Map<String, String> params;

        Match(Route route, Map<String, String> params) {
            this.route = route;
            this.params = params;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /**
     * A route that needs a valid token, e.g. add("GET /api/school/profile", this::profile).
     */
    public Router add(String spec, Handler handler) {
        return register(spec, false, handler);
    }

    /**
     * A route answered without a token, e.g. open("POST /api/login", this::login).
     */
    public Router open(String spec, Handler handler) {
        return register(spec, true, handler);
    }

    private Router register(String spec, boolean open, Handler handler) {
        String[] mp = spec.trim().split("\\s+", 2);
        if (mp.length != 2) throw new IllegalArgumentException("route must be \"METHOD /path\": " + spec);
        for (Route r : routes) {
            if (r.spec.equals(mp[0].toUpperCase() + " " + mp[1])) throw new IllegalArgumentException("route registered twice: " + spec);
        }
        routes.add(new Route(mp[0].toUpperCase(), split(mp[1]), open, handler, mp[0].toUpperCase() + " " + mp[1]));
        return this;
    }

    /**
     * The first route matching method and raw path; null when none matches. Literal routes are
     * tried before routes with {params}, so "GET /api/x/new" wins over "GET /api/x/{id}".
     */
    Match match(String method, String rawPath) {
        String[] path = split(rawPath);
        Match best = null;
        int bestParams = Integer.MAX_VALUE;
        for (Route r : routes) {
            if (!r.method.equals(method)) continue;
            Map<String, String> params = matchPath(r.segments, path);
            if (params != null && params.size() < bestParams) {
                best = new Match(r, params);
                bestParams = params.size();
            }
        }
        return best;
    }

    /**
     * True when some route, of any method, has this path (for a 405 rather than a 404).
     */
    boolean pathKnown(String rawPath) {
        String[] path = split(rawPath);
        for (Route r : routes) {
            if (matchPath(r.segments, path) != null) return true;
        }
        return false;
    }

    List<String> specs() {
        List<String> out = new ArrayList<>();
        for (Route r : routes) out.add((r.open ? "open  " : "token ") + r.spec);
        return out;
    }

    private static Map<String, String> matchPath(String[] pattern, String[] path) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            String p = pattern[i];
            if (p.startsWith("{") && p.endsWith("...}")) {
                StringBuilder rest = new StringBuilder();
                for (int j = i; j < path.length; j++) {
                    if (rest.length() > 0) rest.append('/');
                    rest.append(decodeSegment(path[j]));
                }
                params.put(p.substring(1, p.length() - 4), rest.toString());
                return params;
            }
            if (i >= path.length) return null;
            if (p.startsWith("{") && p.endsWith("}")) {
                params.put(p.substring(1, p.length() - 1), decodeSegment(path[i]));
            } else if (!p.equals(path[i])) {
                return null;
            }
        }
        return pattern.length == path.length ? params : null;
    }

    /**
     * Percent-decodes a path segment; unlike a query value, a '+' stays a '+'.
     */
    private static String decodeSegment(String segment) {
        return Req.decode(segment.replace("+", "%2B"));
    }

    private static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) out.add(s);
        }
        return out.toArray(new String[0]);
    }
}
