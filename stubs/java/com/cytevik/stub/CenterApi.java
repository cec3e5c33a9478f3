/*
 * Serves each seed centre's JSON object unchanged by its id; an unknown id gives 404.
 */
package com.cytevik.stub;

import com.cytevik.stub.BackendStub.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The centre area of the backend stand-in (CenterService): a centre by id, from the centres of seed/fitness.json so
 * both areas know the same centres.
 */
final class CenterApi {

    private final Map<String, JsonObject> centres = new LinkedHashMap<>();

    static void register(BackendStub stub) {
        CenterApi a = new CenterApi();
        stub.route("GET", "/api/v1/centers/([^/]+)", r -> a.centres.containsKey(r.path.group(1))
                ? Response.json(a.centres.get(r.path.group(1))) : Response.status(404, BackendStub.error("no centre " + r.path.group(1))));
    }

    private CenterApi() {
        for (JsonElement c : BackendStub.seed("fitness").getAsJsonArray("centers")) {
            centres.put(c.getAsJsonObject().get("id").getAsString(), c.getAsJsonObject());
        }
    }
}
