/*
 * All state is built once, in the constructor, from the seed and today's date. Sessions are
 * numbered from 1001 for each centre, day and slot, with class and instructor rotating by slot and
 * day. Workshops are numbered from 301, with each centre's first starting three days before today,
 * and memberships and packages are made per centre. The handlers then read and change those maps
 * in place, one call at a time under BackendStub's lock, so a booking lowers freeSlots, or raises
 * a workshop's registered or waitlist count, until it is cancelled. Registrations take ids from
 * 9001 and invoices from INV-1 upward.
 */
package com.cytevik.stub;

import com.cytevik.stub.BackendStub.Request;
import com.cytevik.stub.BackendStub.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * The fitness area of the backend stand-in (FitnessApiService): class schedules, bookings and check-ins, workshops,
 * memberships, packages and invoices, generated from seed/fitness.json around today's date and changed by the calls.
 * Booking a session names no user: it acts for the seed's member. A call whose user id is empty or missing has no
 * registrations, and its workshop booking is refused.
 */
final class FitnessApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final JsonObject seed = BackendStub.seed("fitness");
    private final String member = seed.get("memberId").getAsString();
    private final Map<String, String> centres = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> instructors = byId("instructors"), classes = byId("classes"),
            categories = byId("categories"), locations = byId("locations"), tracks = byId("tracks");
    private final Map<Integer, JsonObject> sessions = new LinkedHashMap<>(), registrations = new LinkedHashMap<>();
    private final List<JsonObject> workshops = new ArrayList<>(), memberships = new ArrayList<>(), packages = new ArrayList<>();
    private final Map<String, JsonObject> invoices = new LinkedHashMap<>();
    private int nextRegistration = 9001, nextInvoice = 1;

    static void register(BackendStub stub) {
        FitnessApi a = new FitnessApi();
        String v = "/fitness/v1/";
        stub.route("GET", v + "center", r -> a.centres.containsKey(r.param("center_id"))
                ? json("id", r.param("center_id"), "name", a.centres.get(r.param("center_id")))
                : Response.status(404, BackendStub.error("no centre")));
        stub.route("GET", v + "schedules", a::schedules);
        stub.route("GET", v + "schedules/single", a::singleSession);
        stub.route("POST", v + "sessions/(\\d+)/book", a::bookSession);
        stub.route("POST", v + "registrations/(\\d+)/cancel", a::cancelSession);
        stub.route("GET", v + "registrations", a::userClasses);
        stub.route("POST", v + "checkins", r -> a.checkIn(r, false));
        stub.route("POST", v + "checkins/undo", r -> a.checkIn(r, true));
        stub.route("GET", v + "workshops", a::workshops);
        stub.route("GET", v + "workshops/filters", a::workshopFilters);
        stub.route("POST", v + "workshops/(\\d+)/book", a::bookWorkshop);
        stub.route("POST", v + "workshops/registrations/(\\d+)/cancel", a::cancelWorkshop);
        stub.route("GET", v + "memberships", r -> a.centrePage(r, a.memberships, "memberships"));
        stub.route("GET", v + "packages", r -> a.centrePage(r, a.packages, "packages"));
        stub.route("POST", v + "invoices/memberships", a::membershipInvoice);
        stub.route("POST", v + "invoices/packages", a::packageInvoice);
        stub.route("GET", v + "invoices/([^/]+)", r -> a.invoices.containsKey(r.path.group(1))
                ? Response.json(a.invoices.get(r.path.group(1))) : Response.status(404, BackendStub.error("no invoice")));
        stub.route("PUT", v + "invoices/([^/]+)", a::closeInvoice);
    }

    private FitnessApi() {
        seed.getAsJsonArray("centers").forEach(c -> centres.put(s(c, "id"), s(c, "name")));
        LocalDate today = LocalDate.now();
        JsonObject sch = seed.getAsJsonObject("schedule");
        List<JsonObject> cls = new ArrayList<>(classes.values()), ins = new ArrayList<>(instructors.values()),
                locs = new ArrayList<>(locations.values());
        int id = 1000, capacity = i(sch, "capacity");
        for (Map.Entry<String, JsonElement> c : sch.getAsJsonObject("sessionsPerDay").entrySet()) {
            for (int d = i(sch, "firstDay"); d < i(sch, "firstDay") + i(sch, "days"); d++) {
                LocalDateTime first = today.plusDays(d).atTime(LocalTime.parse(s(sch, "firstStart")));
                for (int slot = 0; slot < c.getValue().getAsInt(); slot++) {
                    JsonObject k = cls.get(Math.floorMod(slot + d, cls.size()));
                    sessions.put(++id, obj("id", id, "classId", k.get("id"), "className", k.get("name"),
                            "startTime", TIME.format(first.plusMinutes((long) slot * i(sch, "gapMinutes"))),
                            "duration", k.get("duration"), "instructor", ins.get(Math.floorMod(slot + 2 * d, ins.size())),
                            "isSubInstructor", id % 11 == 0, "centerId", c.getKey(), "categoryId", k.get("categoryId"),
                            "locationId", locs.get(slot % locs.size()).get("id"), "capacity", capacity,
                            "freeSlots", id % i(sch, "fullEvery") == 0 ? 0 : capacity - id % 5));
                }
            }
        }
        JsonArray templates = seed.getAsJsonArray("workshops");
        int wid = 300;
        for (Map.Entry<String, JsonElement> c : seed.getAsJsonObject("workshopsPerCenter").entrySet()) {
            for (int n = 1; n <= c.getValue().getAsInt(); n++) {
                JsonObject t = templates.get((n - 1) % templates.size()).getAsJsonObject();
                JsonArray tags = t.getAsJsonArray("instructors"), names = new JsonArray(), events = new JsonArray();
                LocalDate day = today.plusDays(n - 4);
                wid++;
                for (int e = 0; e < i(t, "events"); e++) {
                    events.add(obj("id", wid * 10 + e, "info", obj("title", s(t, "name") + " - part " + (e + 1),
                            "startTime", TIME.format(day.plusDays(e).atTime(18, 0)), "description", e == 0 ? t.get("description") : null),
                            "time", "18:00", "location", locs.get(e % locs.size()), "session", obj("instructor", obj("id", tags.get(e % tags.size())))));
                }
                tags.forEach(tag -> names.add(instructors.get(tag.getAsInt()).get("name")));
                workshops.add(obj("id", wid, "name", s(t, "name") + (n > templates.size() ? " " + n : ""),
                        "description", t.get("description"), "centerId", c.getKey(), "trackId", t.get("trackId"),
                        "categoryId", t.get("categoryId"), "startTime", TIME.format(day.atTime(18, 0)),
                        "endTime", TIME.format(day.plusDays(i(t, "events") - 1).atTime(19, 30)), "tags", tags,
                        "instructorNames", names, "events", events, "capacityTotal", t.get("capacity"),
                        "registeredCount", 0, "waitlistCount", 0));
            }
        }
        JsonObject promo = seed.getAsJsonObject("promo");
        templates = seed.getAsJsonArray("memberships");
        for (Map.Entry<String, JsonElement> c : seed.getAsJsonObject("membershipsPerCenter").entrySet()) {
            for (int n = 1; n <= c.getValue().getAsInt(); n++) {
                JsonObject t = templates.get((n - 1) % templates.size()).getAsJsonObject();
                boolean recurring = t.get("recurring").getAsBoolean();
                JsonObject m = obj("id", "M" + c.getKey() + "-" + n, "code", String.format("MEM%s%03d", c.getKey(), n),
                        "name", s(t, "name") + " #" + n, "duration", t.get("duration"), "price", price(t), "isRecurring", recurring,
                        "description", s(t, "name") + " at " + centres.get(c.getKey()), "category", categories.get(i(t, "categoryId")),
                        "expiry", recurring ? null : t.get("duration"), "isPromoEligible", n == 3, "centerId", c.getKey(),
                        "isActive", n % i(seed, "inactiveEvery") != 0);
                if (n == 3) {
                    m.add("discountCode", promo.get("code"));
                    m.add("discountName", promo.get("name"));
                    m.add("discount", promo.get("discount"));
                }
                memberships.add(m);
            }
        }
        templates = seed.getAsJsonArray("packages");
        for (String c : centres.keySet()) {
            for (int n = 1; n <= i(seed, "packagesPerCenter"); n++) {
                JsonObject t = templates.get((n - 1) % templates.size()).getAsJsonObject();
                packages.add(obj("id", "P" + c + "-" + n, "name", s(t, "name") + " #" + n, "duration", t.get("duration"),
                        "price", price(t), "isRecurring", false, "description", s(t, "name") + " at " + centres.get(c),
                        "centerId", c, "isActive", n % i(seed, "packagesInactiveEvery") != 0));
            }
        }
    }

    /** The centre's sessions starting in [start_date, end_date), one page of them. */
    private Response schedules(Request r) {
        LocalDateTime from = at(r.param("start_date")), to = at(r.param("end_date"));
        List<JsonObject> found = sessions.values().stream().filter(x -> inCentre(r, x) && within(at(s(x, "startTime")), from, to))
                .collect(Collectors.toList());
        return Response.json(schedulePage(found, r.intParam("page_no", 1), r.intParam("page_size", 100)));
    }

    private Response singleSession(Request r) {
        List<JsonObject> found = sessions.values().stream().filter(x -> inCentre(r, x)
                && Arrays.asList(null, s(x, "id")).contains(r.param("session_id"))
                && Arrays.asList(null, s(x, "classId")).contains(r.param("class_id"))).collect(Collectors.toList());
        return Response.json(schedulePage(found, 1, Math.max(found.size(), 1)));
    }

    /** A page of sessions with the classes, instructors, categories, days and locations of that page's sessions. */
    private JsonObject schedulePage(List<JsonObject> all, int pageNo, int pageSize) {
        List<JsonObject> page = page(all, pageNo, pageSize);
        Map<Integer, JsonObject> entries = new LinkedHashMap<>(), ins = new LinkedHashMap<>(), cats = new LinkedHashMap<>(),
                locs = new LinkedHashMap<>();
        Map<String, Integer> days = new TreeMap<>();
        for (JsonObject x : page) {
            entries.put(i(x, "classId"), classes.get(i(x, "classId")));
            ins.put(i(x.getAsJsonObject("instructor"), "id"), x.getAsJsonObject("instructor"));
            cats.put(i(x, "categoryId"), categories.get(i(x, "categoryId")));
            locs.put(i(x, "locationId"), locations.get(i(x, "locationId")));
            days.merge(s(x, "startTime").substring(0, 10), 1, Integer::sum);
        }
        JsonArray dayList = new JsonArray();
        days.forEach((day, count) -> dayList.add(obj("day", day, "count", count)));
        return obj("sessions", page, "entries", entries.values(), "instructors", ins.values(), "categories", cats.values(),
                "days", dayList, "locations", locs.values(), "pageInfo", pageInfo(pageNo, pageSize, all.size()));
    }

    /** Books a seat for the seed's member; refused when the session is full or already booked. */
    private Response bookSession(Request r) {
        int id = Integer.parseInt(r.path.group(1));
        JsonObject x = sessions.get(id);
        String refusal = x == null ? "Session not found" : i(x, "freeSlots") <= 0 ? "No free slot"
                : registrations.values().stream().anyMatch(g -> member.equals(s(g, "memberId")) && String.valueOf(id)
                .equals(s(g, "sessionId"))) ? "Already booked" : null;
        if (refusal != null) {
            return json("success", false, "registrationId", -1, "sessionId", id, "message", refusal,
                    "error", err(x == null ? 404 : 409, refusal), "sessionResponse", x);
        }
        x.addProperty("freeSlots", i(x, "freeSlots") - 1);
        JsonObject g = addRegistration(obj("type", 1, "sessionId", id, "centerId", x.get("centerId"), "name", x.get("className"),
                "startTime", x.get("startTime"), "duration", x.get("duration"), "instructor", x.get("instructor"), "count", 1,
                "status", "Booked", "checkedIn", false), member);
        return json("success", true, "registrationId", g.get("id"), "sessionId", id, "message", "Booked", "error", null,
                "sessionResponse", x);
    }

    private Response cancelSession(Request r) {
        JsonObject g = registrations.get(Integer.parseInt(r.path.group(1)));
        if (g == null || i(g, "type") != 1) {
            return json("success", false, "error", err(404, "Booking not found"), "session", null);
        }
        registrations.remove(i(g, "id"));
        JsonObject x = sessions.get(i(g, "sessionId"));
        x.addProperty("freeSlots", i(x, "freeSlots") + 1);
        return json("success", true, "error", null, "session", x);
    }

    /** The user's registrations in the window; filter_type 1 keeps the upcoming ones, 2 the past ones. */
    private Response userClasses(Request r) {
        String user = r.param("user_id");
        LocalDateTime now = LocalDateTime.now();
        int filter = r.intParam("filter_type", 0);
        List<JsonObject> found = registrations.values().stream().filter(g -> s(g, "memberId").equals(user) && inCentre(r, g)
                && within(at(s(g, "startTime")), at(r.param("start_date")), at(r.param("end_date")))
                && !(filter == 1 && at(s(g, "startTime")).isBefore(now)) && !(filter == 2 && !at(s(g, "startTime")).isBefore(now)))
                .sorted(Comparator.comparing(g -> s(g, "startTime"))).collect(Collectors.toList());
        if ("true".equals(r.param("sort_desc"))) {
            Collections.reverse(found);
        }
        return json("classes", found, "pageInfo", pageInfo(1, found.size(), found.size()));
    }

    private Response checkIn(Request r, boolean undo) {
        JsonObject g = registrations.get(r.intParam("registration_id", -1));
        if (g == null || g.get("checkedIn").getAsBoolean() != undo) {
            return json("success", false, "checkInRef", null, "errorInfo", g == null ? err(404, "Booking not found")
                    : err(409, undo ? "Not checked in" : "Already checked in"));
        }
        g.addProperty("checkedIn", !undo);
        g.addProperty("checkInRef", undo ? null : "CI-" + i(g, "id"));
        return json("success", true, "checkInRef", g.get("checkInRef"), "errorInfo", null);
    }

    /** Workshops by centre (or the chosen centres' ids), tracks and categories, not yet ended; one page. */
    private Response workshops(Request r) {
        String user = r.param("guest_id"), workshopId = r.param("workshop_id");
        Set<String> centreIds = csv(r.param("center_ids")), trackIds = csv(r.param("track_ids")), categoryIds = csv(r.param("category_ids"));
        List<JsonObject> found = workshops.stream().filter(w -> (centreIds.isEmpty() ? inCentre(r, w)
                : centreIds.contains(s(w, "centerId")))
                && upcoming(r, w) && (workshopId == null || workshopId.equals(s(w, "id")))
                && (trackIds.isEmpty() || trackIds.contains(s(w, "trackId")))
                && (categoryIds.isEmpty() || categoryIds.contains(s(w, "categoryId"))))
                .map(w -> workshopView(w, user)).collect(Collectors.toList());
        int pageNo = r.intParam("page_no", 1), pageSize = r.intParam("page_size", 20);
        List<JsonObject> page = page(found, pageNo, pageSize);
        Map<Integer, JsonObject> ins = new LinkedHashMap<>();
        page.forEach(w -> w.getAsJsonArray("tags").forEach(tag -> ins.put(tag.getAsInt(), instructors.get(tag.getAsInt()))));
        return json("workshops", page, "instructors", ins.values(), "pageInfo", pageInfo(pageNo, pageSize, found.size()));
    }

    /** The centres, tracks (0 = all) and categories of the workshops not yet ended. */
    private Response workshopFilters(Request r) {
        Map<String, JsonObject> centreOptions = new TreeMap<>(), trackOptions = new TreeMap<>(), categoryOptions = new TreeMap<>();
        trackOptions.put("0", obj("id", 0, "name", "All tracks", "selected", false));
        workshops.stream().filter(w -> upcoming(r, w)).forEach(w -> {
            centreOptions.put(s(w, "centerId"), obj("id", i(w, "centerId"), "name", centres.get(s(w, "centerId")), "selected", false));
            trackOptions.put(s(w, "trackId"), obj("id", w.get("trackId"), "name", tracks.get(i(w, "trackId")).get("name"), "selected", false));
            categoryOptions.put(s(w, "categoryId"), obj("id", w.get("categoryId"), "name",
                    categories.get(i(w, "categoryId")).get("name"), "selected", false));
        });
        return json("centers", centreOptions.values(), "tracks", trackOptions.values(), "categories", categoryOptions.values());
    }

    /** Registers the guest: a seat while one is free, else a place on the waitlist; refused without a guest. */
    private Response bookWorkshop(Request r) {
        String user = s(r.body, "guest_id");
        JsonObject w = workshops.stream().filter(x -> s(x, "id").equals(r.path.group(1))).findFirst().orElse(null);
        if (user == null || user.isEmpty()) {
            return json("errorInfo", err(400, "No guest"), "workshopInfo", w == null ? null : workshopView(w, null));
        }
        if (w == null || workshopRegistration(i(w, "id"), user) != null) {
            return json("errorInfo", w == null ? err(404, "Workshop not found") : err(409, "Already registered"),
                    "workshopInfo", w == null ? null : workshopView(w, user));
        }
        boolean seat = i(w, "registeredCount") < i(w, "capacityTotal");
        String counter = seat ? "registeredCount" : "waitlistCount";
        w.addProperty(counter, i(w, counter) + 1);
        addRegistration(obj("type", 2, "workshopId", w.get("id"), "centerId", w.get("centerId"), "name", w.get("name"),
                "startTime", w.get("startTime"), "count", 1, "status", seat ? "Registered" : "Waitlisted", "checkedIn", false), user);
        return json("errorInfo", null, "workshopInfo", workshopView(w, user));
    }

    /** Cancels a workshop registration, found by its id. */
    private Response cancelWorkshop(Request r) {
        JsonObject g = registrations.get(Integer.parseInt(r.path.group(1)));
        if (g == null || i(g, "type") != 2) {
            return json("errorInfo", err(404, "Registration not found"), "workshopInfo", null);
        }
        registrations.remove(i(g, "id"));
        JsonObject w = workshops.stream().filter(x -> x.get("id").equals(g.get("workshopId"))).findFirst().get();
        String counter = "Registered".equals(s(g, "status")) ? "registeredCount" : "waitlistCount";
        w.addProperty(counter, i(w, counter) - 1);
        return json("errorInfo", null, "workshopInfo", workshopView(w, s(g, "memberId")));
    }

    /** The workshop as the user sees it: free slots, the user's seats and registration (1 registered, 2 waitlisted),
     * available until it starts. */
    private JsonObject workshopView(JsonObject w, String user) {
        JsonObject g = workshopRegistration(i(w, "id"), user), view = w.deepCopy();
        int free = Math.max(0, i(w, "capacityTotal") - i(w, "registeredCount"));
        view.add("capacity", obj("total", w.get("capacityTotal"), "slots", free, "count", g == null ? 0 : g.get("count"),
                "cancelable", g != null));
        view.add("capacityLabel", g == null ? null : g.get("status"));
        view.addProperty("available", LocalDateTime.now().isBefore(at(s(w, "startTime"))));
        view.addProperty("statusCode", free > 0 ? 1 : 2);
        view.addProperty("registrationStatus", g == null ? null : "Registered".equals(s(g, "status")) ? 1 : 2);
        view.add("registrationId", g == null ? null : g.get("id"));
        view.addProperty("labelText", free > 0 ? null : "Full");
        return view;
    }

    private JsonObject workshopRegistration(int workshopId, String user) {
        return registrations.values().stream().filter(g -> i(g, "type") == 2 && i(g, "workshopId") == workshopId
                && s(g, "memberId").equals(user)).findFirst().orElse(null);
    }

    /** The centre's memberships or packages, active or not, one page of them. */
    private Response centrePage(Request r, List<JsonObject> items, String key) {
        List<JsonObject> found = items.stream().filter(x -> inCentre(r, x)).collect(Collectors.toList());
        int pageNo = r.intParam("page_no", 1), pageSize = r.intParam("page_size", 100);
        return json(key, page(found, pageNo, pageSize), "pageInfo", pageInfo(pageNo, pageSize, found.size()));
    }

    private Response membershipInvoice(Request r) {
        JsonObject m = active(memberships, s(r.body, "membership_ids"));
        if (m == null) {
            return json("invoiceId", null, "message", "Membership not available", "statusCode", 404);
        }
        return json("invoiceId", newInvoice(m, r, "center_id", "user_id").get("id"), "message", "Invoice created", "statusCode", 200);
    }

    private Response packageInvoice(Request r) {
        JsonObject p = active(packages, s(r.body, "packageIds"));
        if (p == null) {
            return json("error", obj("message", "Package not available", "statusCode", 404), "invoice", null);
        }
        JsonObject invoice = newInvoice(p, r, "CenterId", "userId");
        return json("error", null, "invoice", obj("id", invoice.get("id"), "invoiceNumber", invoice.get("invoiceNumber"),
                "price", obj("total", invoice.get("total"), "discount", invoice.get("discount"), "final", invoice.get("finalAmount"))));
    }

    /** An open invoice for the item, priced from it less its promo discount. */
    private JsonObject newInvoice(JsonObject item, Request r, String centreKey, String userKey) {
        double total = item.getAsJsonObject("price").get("amount").getAsDouble();
        double discount = item.has("discount") ? item.get("discount").getAsDouble() : 0;
        JsonObject invoice = obj("id", "INV-" + nextInvoice, "invoiceNumber", String.format("2026-%05d", nextInvoice++),
                "total", total, "discount", discount, "finalAmount", Math.max(0, total - discount), "isClosed", false,
                "item", item.get("id"), "centerId", s(r.body, centreKey), "userId", s(r.body, userKey));
        invoices.put(s(invoice, "id"), invoice);
        return invoice;
    }

    private Response closeInvoice(Request r) {
        JsonObject invoice = invoices.get(r.path.group(1));
        if (invoice == null) {
            return json("success", false, "error", err(404, "Invoice not found"));
        }
        invoice.add("isClosed", r.body.getAsJsonObject().get("is_invoice_closed"));
        invoice.add("status", r.body.getAsJsonObject().get("status"));
        return json("success", true, "error", null);
    }

    private JsonObject addRegistration(JsonObject g, String user) {
        g.addProperty("id", nextRegistration++);
        g.addProperty("memberId", user);
        registrations.put(i(g, "id"), g);
        return g;
    }

    private static boolean inCentre(Request r, JsonObject item) {
        String centre = r.param("center_id");
        return centre == null || centre.isEmpty() || centre.equals(s(item, "centerId"));
    }

    private static boolean within(LocalDateTime t, LocalDateTime from, LocalDateTime to) {
        return (from == null || !t.isBefore(from)) && (to == null || t.isBefore(to));
    }

    private static boolean upcoming(Request r, JsonObject workshop) {
        return !"upcoming".equals(r.param("status")) || within(at(s(workshop, "endTime")), at(r.param("current_date")), null);
    }

    private static JsonObject active(List<JsonObject> items, String id) {
        return items.stream().filter(x -> s(x, "id").equals(id) && x.get("isActive").getAsBoolean()).findFirst().orElse(null);
    }

    private static JsonObject price(JsonObject template) {
        double amount = template.get("price").getAsDouble();
        return obj("amount", amount, "display", amount == 0 ? "Free" : String.format(Locale.ROOT, "$%.2f", amount));
    }

    private static JsonObject pageInfo(int pageNo, int pageSize, int total) {
        return obj("pageNumber", pageNo, "pageSize", pageSize, "totalCount", total);
    }

    private static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    private static LocalDateTime at(String value) {
        return value == null || value.isEmpty() ? null
                : value.length() == 10 ? LocalDate.parse(value).atStartOfDay() : LocalDateTime.parse(value);
    }

    private static Set<String> csv(String value) {
        return Arrays.stream(value == null ? new String[0] : value.split(",")).map(String::trim).filter(x -> !x.isEmpty())
                .collect(Collectors.toSet());
    }

    private Map<Integer, JsonObject> byId(String key) {
        Map<Integer, JsonObject> items = new LinkedHashMap<>();
        seed.getAsJsonArray(key).forEach(x -> items.put(i(x, "id"), x.getAsJsonObject()));
        return items;
    }

    private static JsonObject err(int code, String message) {
        return obj("code", code, "message", message);
    }

    private static Response json(Object... keysAndValues) {
        return Response.json(obj(keysAndValues));
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < keysAndValues.length; k += 2) {
            Object value = keysAndValues[k + 1];
            o.add((String) keysAndValues[k], value instanceof JsonElement ? (JsonElement) value : BackendStub.GSON.toJsonTree(value));
        }
        return o;
    }

    private static String s(JsonElement o, String key) {
        JsonElement e = o.isJsonObject() ? o.getAsJsonObject().get(key) : null;
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int i(JsonElement o, String key) {
        return o.getAsJsonObject().get(key).getAsInt();
    }
}
