/*
 * Serves the form routes from seeded JSON. The constructor indexes every class and appointment
 * form by id into one map, so page and submit find a form from either source. Listings split forms
 * by formType into guest and service arrays. Submit changes the same seed objects in memory, so a
 * later page or listing shows the form as submitted, with its query parameters as the answers.
 */
package com.cytevik.stub;

import com.cytevik.stub.BackendStub.Request;
import com.cytevik.stub.BackendStub.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The forms area of the backend stand-in: guest forms of classes, an appointment's forms (guest forms apart from
 * service and tag forms), each form's page, and its submit, which marks the form submitted and keeps the answers.
 */
final class FormsApi {

    private static final int GUEST_FORM = 1;

    private final JsonObject seed = BackendStub.seed("forms");
    private final Map<String, JsonObject> forms = new HashMap<>();

    private FormsApi() {
        seed.getAsJsonArray("classGuestForms").forEach(this::index);
        seed.getAsJsonObject("appointments").entrySet().forEach(e -> e.getValue().getAsJsonArray().forEach(this::index));
    }

    private void index(JsonElement form) {
        forms.put(form.getAsJsonObject().get("id").getAsString(), form.getAsJsonObject());
    }

    static void register(BackendStub stub) {
        FormsApi api = new FormsApi();
        stub.route("GET", "/forms/classes", r -> Response.json(api.split(api.seed.getAsJsonArray("classGuestForms"), -1)));
        stub.route("GET", "/appointments/([^/]+)/forms", api::appointmentForms);
        stub.route("GET", "/forms/([^/]+)/page", api::page);
        stub.route("POST", "/forms/([^/]+)/submit", api::submit);
    }

    /** The forms of the given type (-1: all): guest forms in guestFormDetails, the others in serviceFormDetails. */
    private JsonObject split(JsonArray details, int formType) {
        JsonArray guest = new JsonArray();
        JsonArray service = new JsonArray();
        for (JsonElement detail : details) {
            int type = detail.getAsJsonObject().get("formType").getAsInt();
            if (formType == -1 || formType == type)
                (type == GUEST_FORM ? guest : service).add(detail);
        }
        JsonObject answer = new JsonObject();
        answer.add("guestFormDetails", guest);
        answer.add("serviceFormDetails", service);
        return answer;
    }

    private Response appointmentForms(Request request) {
        JsonArray details = seed.getAsJsonObject("appointments").getAsJsonArray(request.path.group(1));
        if (details == null)
            return Response.status(404, BackendStub.error("no appointment " + request.path.group(1)));
        return Response.json(split(details, request.intParam("formType", -1)));
    }

    private Response page(Request request) {
        JsonObject form = forms.get(request.path.group(1));
        if (form == null)
            return Response.status(404, BackendStub.error("no form " + request.path.group(1)));
        StringBuilder html = new StringBuilder("<html><body><h1>").append(form.get("name").getAsString()).append("</h1>");
        if (form.get("submitted").getAsBoolean()) {
            html.append("<p>Submitted: ").append(form.get("answers")).append("</p>");
        } else {
            html.append("<form method=\"post\" action=\"/forms/").append(request.path.group(1)).append("/submit\">");
            for (String name : new String[] {"appointmentId", "centerId", "ownerId"})
                html.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(request.param(name)).append("\">");
            html.append("<label>Signature <input name=\"signature\" required></label><button type=\"submit\">Submit</button></form>");
        }
        return Response.html(html.append("</body></html>").toString());
    }

    private Response submit(Request request) {
        JsonObject form = forms.get(request.path.group(1));
        if (form == null)
            return Response.status(404, BackendStub.error("no form " + request.path.group(1)));
        form.addProperty("submitted", true);
        form.addProperty("filled", true);
        form.add("answers", BackendStub.GSON.toJsonTree(request.query));
        return Response.html("<html><body><p>" + form.get("name").getAsString() + " was submitted. Thank you.</p></body></html>");
    }
}
