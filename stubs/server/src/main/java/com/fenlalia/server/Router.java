// Stand-in for the app's backend server (the "<x>-service/api/..." HTTP services): the route table.
package com.fenlalia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Maps METHOD + path pattern ("user-service/api/sms/send/{mobile}") to a handler. */
public final class Router {

    /** A handler returns the envelope's result (JsonElement, String, Boolean, Number or null). */
    public interface Handler {
        Object handle(Request r) throws ApiException;
    }

    /** A failure reply: envelope code other than 200 with a Chinese message. */
    public static final class ApiException extends Exception {
        public final int code;

        public ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        /** The path variables when the path fits this pattern, else null. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) return null;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    if (path[i].isEmpty()) return null;
                    vars.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public Router get(String pattern, Handler h) {
        routes.add(new Route("GET", pattern, h));
        return this;
    }

    public Router post(String pattern, Handler h) {
        routes.add(new Route("POST", pattern, h));
        return this;
    }

    public Object dispatch(Request r) throws ApiException {
        String[] path = r.path.split("/");
        boolean otherMethod = false;
        for (Route route : routes) {
            Map<String, String> vars = route.match(path);
            if (vars == null) continue;
            if (!route.method.equals(r.method)) {
                otherMethod = true;
                continue;
            }
            r.vars.putAll(vars);
            return route.handler.handle(r);
        }
        if (otherMethod) throw new ApiException(405, "不支持的请求方法: " + r.method);
        throw new ApiException(404, "接口不存在: " + r.path);
    }

    /** One request: query string, JSON (or form) body, headers and the path variables. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        /** Header names in lower case. */
        public final Map<String, String> headers;
        /** The parsed body: a JSON object, a JSON array, or null when there is none. */
        public final JsonElement body;
        public final Map<String, String> vars = new HashMap<>();

        public Request(String method, String path, Map<String, String> query, Map<String, String> headers,
                       JsonElement body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String token() {
            String t = headers.get("token");
            return t == null ? "" : t.trim();
        }

        /** A parameter from the JSON body object, else from the query string; null when absent. */
        public String param(String name) {
            if (body != null && body.isJsonObject()) {
                JsonElement e = ((JsonObject) body).get(name);
                if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            if (vars.containsKey(name)) return vars.get(name);
            return query.get(name);
        }

        /** A parameter that must be there and not blank (400 otherwise). */
        public String need(String name) throws ApiException {
            String v = param(name);
            if (v == null || v.trim().isEmpty()) throw new ApiException(400, "缺少参数: " + name);
            return v.trim();
        }

        public int intParam(String name, int def) throws ApiException {
            String v = param(name);
            if (v == null || v.trim().isEmpty()) return def;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiException(400, "参数格式错误: " + name);
            }
        }

        /** A JSON array from the body (the whole body, or the named member of a body object). */
        public JsonArray array(String name) throws ApiException {
            JsonElement e = body;
            if (name != null && body != null && body.isJsonObject()) e = ((JsonObject) body).get(name);
            if (e == null || !e.isJsonArray()) throw new ApiException(400, "参数格式错误: " + (name == null ? "body" : name));
            return e.getAsJsonArray();
        }
    }
}
