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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The fitness area of the backend stand-in (FitnessApiService): class schedules, bookings and check-ins, workshops,
 * memberships, packages and invoices. The sessions, workshops, memberships and packages are generated from the
 * templates in seed/fitness.json around today's date; bookings and invoices change that state. Calls that carry no
 * user (booking a session) act for the seed's member.
 */
final class FitnessApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final JsonObject seed = BackendStub.seed("fitness");
    private final String memberId = seed.get("memberId").getAsString();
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
        stub.route("GET", v + "center", a::center);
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
        for (JsonElement c : seed.getAsJsonArray("centers")) {
            centres.put(s(c.getAsJsonObject(), "id"), s(c.getAsJsonObject(), "name"));
        }
        LocalDate today = LocalDate.now();
        JsonObject sch = seed.getAsJsonObject("schedule");
        List<JsonObject> cls = new ArrayList<>(classes.values()), ins = new ArrayList<>(instructors.values());
        List<JsonObject> locs = new ArrayList<>(locations.values());
        int id = 1000, capacity = i(sch, "capacity"), firstDay = i(sch, "firstDay");
        for (Map.Entry<String, JsonElement> c : sch.getAsJsonObject("sessionsPerDay").entrySet()) {
            for (int d = firstDay; d < firstDay + i(sch, "days"); d++) {
                LocalDateTime first = today.plusDays(d).atTime(LocalTime.parse(s(sch, "firstStart")));
                for (int slot = 0; slot < c.getValue().getAsInt(); slot++) {
                    JsonObject k = cls.get(Math.floorMod(slot + d, cls.size()));
                    id++;
                    sessions.put(id, obj("id", id, "classId", i(k, "id"), "className", s(k, "name"),
                            "startTime", TIME.format(first.plusMinutes((long) slot * i(sch, "gapMinutes"))),
                            "duration", i(k, "duration"), "instructor", ins.get(Math.floorMod(slot + 2 * d, ins.size())),
                            "isSubInstructor", id % 11 == 0, "centerId", c.getKey(), "categoryId", i(k, "categoryId"),
                            "locationId", i(locs.get(slot % locs.size()), "id"), "capacity", capacity,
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
                    String start = TIME.format(day.plusDays(e).atTime(18, 0));
                    events.add(obj("id", wid * 10 + e, "info", obj("title", s(t, "name") + " - part " + (e + 1),
                            "startTime", start, "description", e == 0 ? s(t, "description") : null), "description", null,
                            "time", "18:00", "location", locs.get(e % locs.size()),
                            "session", obj("instructor", obj("id", tags.get(e % tags.size())))));
                }
                tags.forEach(tag -> names.add(s(instructors.get(tag.getAsInt()), "name")));
                workshops.add(obj("id", wid, "name", s(t, "name") + (n > templates.size() ? " " + n : ""),
                        "description", s(t, "description"), "centerId", c.getKey(), "trackId", i(t, "trackId"),
                        "categoryId", i(t, "categoryId"), "startTime", TIME.format(day.atTime(18, 0)),
                        "endTime", TIME.format(day.plusDays(i(t, "events") - 1).atTime(19, 30)), "tags", tags,
                        "instructorNames", names, "events", events, "capacityTotal", i(t, "capacity"),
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
                        "name", s(t, "name") + " #" + n, "duration", s(t, "duration"), "price", price(t),
                        "isAvailable", recurring, "description", s(t, "name") + " at " + centres.get(c.getKey()),
                        "category", categories.get(i(t, "categoryId")), "expiry", recurring ? null : s(t, "duration"),
                        "isPromoEligible", n == 3, "centerId", c.getKey(), "isActive", n % i(seed, "inactiveEvery") != 0);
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
                packages.add(obj("id", "P" + c + "-" + n, "code", null, "name", s(t, "name") + " #" + n,
                        "duration", s(t, "duration"), "price", price(t), "isRecurring", false,
                        "description", s(t, "name") + " at " + centres.get(c), "centerId", c,
                        "isActive", n % i(seed, "packagesInactiveEvery") != 0));
            }
        }
    }

    private Response center(Request r) {
        String id = r.param("center_id");
        return centres.containsKey(id) ? Response.json(obj("id", id, "name", centres.get(id)))
                : Response.status(404, BackendStub.error("no centre " + id));
    }

    /** The centre's sessions starting in [start_date, end_date), one page of them. */
    private Response schedules(Request r) {
        LocalDateTime from = at(r.param("start_date")), to = at(r.param("end_date"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : sessions.values()) {
            LocalDateTime t = at(s(s, "startTime"));
            if (inCentre(r, s) && (from == null || !t.isBefore(from)) && (to == null || t.isBefore(to))) {
                found.add(s);
            }
        }
        return Response.json(schedulePage(found, r.intParam("page_no", 1), r.intParam("page_size", 100)));
    }

    private Response singleSession(Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : sessions.values()) {
            if (inCentre(r, s) && Arrays.asList(null, s(s, "id")).contains(r.param("session_id"))
                    && Arrays.asList(null, s(s, "classId")).contains(r.param("class_id"))) {
                found.add(s);
            }
        }
        return Response.json(schedulePage(found, 1, Math.max(found.size(), 1)));
    }

    /** A page of sessions with the classes, instructors, categories, days and locations of that page's sessions. */
    private JsonObject schedulePage(List<JsonObject> all, int pageNo, int pageSize) {
        List<JsonObject> page = page(all, pageNo, pageSize);
        Map<Integer, JsonObject> entries = new LinkedHashMap<>(), ins = new LinkedHashMap<>(), cats = new LinkedHashMap<>(),
                locs = new LinkedHashMap<>();
        Map<String, Integer> days = new TreeMap<>();
        for (JsonObject s : page) {
            entries.put(i(s, "classId"), classes.get(i(s, "classId")));
            ins.put(i(s.getAsJsonObject("instructor"), "id"), s.getAsJsonObject("instructor"));
            cats.put(i(s, "categoryId"), categories.get(i(s, "categoryId")));
            locs.put(i(s, "locationId"), locations.get(i(s, "locationId")));
            days.merge(s(s, "startTime").substring(0, 10), 1, Integer::sum);
        }
        JsonArray dayList = new JsonArray();
        days.forEach((day, count) -> dayList.add(obj("day", day, "count", count)));
        return obj("sessions", page, "entries", entries.values(), "instructors", ins.values(), "categories", cats.values(),
                "days", dayList, "locations", locs.values(), "pageInfo", pageInfo(pageNo, pageSize, all.size()));
    }

    /** Books a seat for the seed's member: refused when the session is full or already booked. */
    private Response bookSession(Request r) {
        int id = Integer.parseInt(r.path.group(1));
        JsonObject s = sessions.get(id);
        String refusal = s == null ? "Session not found" : i(s, "freeSlots") <= 0 ? "No free slot" : null;
        for (JsonObject reg : registrations.values()) {
            refusal = refusal == null && memberId.equals(s(reg, "memberId")) && String.valueOf(id).equals(s(reg, "sessionId"))
                    ? "Already booked" : refusal;
        }
        if (refusal != null) {
            return Response.json(obj("success", false, "registrationId", -1, "sessionId", id, "message", refusal,
                    "error", obj("code", s == null ? 404 : 409, "message", refusal), "sessionResponse", s));
        }
        s.addProperty("freeSlots", i(s, "freeSlots") - 1);
        JsonObject reg = addRegistration(obj("type", 1, "sessionId", id, "centerId", s(s, "centerId"),
                "name", s(s, "className"), "startTime", s(s, "startTime"), "duration", i(s, "duration"),
                "instructor", s.get("instructor"), "count", 1, "status", "Booked", "checkedIn", false), memberId);
        return Response.json(obj("success", true, "registrationId", i(reg, "id"), "sessionId", id, "message", "Booked",
                "error", null, "sessionResponse", s));
    }

    private Response cancelSession(Request r) {
        JsonObject reg = registrations.get(Integer.parseInt(r.path.group(1)));
        if (reg == null || i(reg, "type") != 1) {
            return Response.json(obj("success", false, "error", obj("code", 404, "message", "Booking not found"), "session", null));
        }
        registrations.remove(i(reg, "id"));
        JsonObject s = sessions.get(i(reg, "sessionId"));
        s.addProperty("freeSlots", i(s, "freeSlots") + 1);
        return Response.json(obj("success", true, "error", null, "session", s));
    }

    /** The user's registrations in the window; filter_type 1 keeps the upcoming ones, 2 the past ones. */
    private Response userClasses(Request r) {
        String user = user(r.param("user_id"));
        LocalDateTime from = at(r.param("start_date")), to = at(r.param("end_date")), now = LocalDateTime.now();
        int filter = r.intParam("filter_type", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject reg : registrations.values()) {
            LocalDateTime t = at(s(reg, "startTime"));
            if (user.equals(s(reg, "memberId")) && inCentre(r, reg) && (from == null || !t.isBefore(from))
                    && (to == null || t.isBefore(to)) && !(filter == 1 && t.isBefore(now)) && !(filter == 2 && !t.isBefore(now))) {
                found.add(reg);
            }
        }
        found.sort(Comparator.comparing(reg -> s(reg, "startTime")));
        if ("true".equals(r.param("sort_desc"))) {
            Collections.reverse(found);
        }
        return Response.json(obj("classes", found, "pageInfo", pageInfo(1, found.size(), found.size())));
    }

    private Response checkIn(Request r, boolean undo) {
        JsonObject reg = registrations.get(r.intParam("registration_id", -1));
        String refusal = reg == null ? "Booking not found"
                : reg.get("checkedIn").getAsBoolean() != undo ? (undo ? "Not checked in" : "Already checked in") : null;
        if (refusal != null) {
            return Response.json(obj("success", false, "checkInRef", null,
                    "errorInfo", obj("code", reg == null ? 404 : 409, "message", refusal)));
        }
        reg.addProperty("checkedIn", !undo);
        reg.addProperty("checkInRef", undo ? null : "CI-" + i(reg, "id"));
        return Response.json(obj("success", true, "checkInRef", reg.get("checkInRef"), "errorInfo", null));
    }

    /** Workshops by centre (or the chosen centres, by name or id), tracks and categories, not yet ended; one page. */
    private Response workshops(Request r) {
        String user = user(r.param("guest_id")), workshopId = r.param("workshop_id");
        Set<String> centreChoice = csv(r.param("center_ids")), trackChoice = csv(r.param("track_ids")),
                categoryChoice = csv(r.param("category_ids"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject w : workshops) {
            boolean centre = centreChoice.isEmpty() ? inCentre(r, w)
                    : centreChoice.contains(s(w, "centerId")) || centreChoice.contains(centres.get(s(w, "centerId")));
            if (centre && upcoming(r, w) && (workshopId == null || workshopId.equals(s(w, "id")))
                    && (trackChoice.isEmpty() || trackChoice.contains(s(w, "trackId")))
                    && (categoryChoice.isEmpty() || categoryChoice.contains(s(w, "categoryId")))) {
                found.add(workshopView(w, user));
            }
        }
        int pageNo = r.intParam("page_no", 1), pageSize = r.intParam("page_size", 20);
        List<JsonObject> page = page(found, pageNo, pageSize);
        Map<Integer, JsonObject> ins = new LinkedHashMap<>();
        for (JsonObject w : page) {
            w.getAsJsonArray("tags").forEach(tag -> ins.put(tag.getAsInt(), instructors.get(tag.getAsInt())));
        }
        return Response.json(obj("workshops", page, "instructors", ins.values(), "pageInfo", pageInfo(pageNo, pageSize, found.size())));
    }

    /** The centres, tracks (0 = all) and categories of the workshops not yet ended. */
    private Response workshopFilters(Request r) {
        Map<String, JsonObject> options = new TreeMap<>();
        options.put("t0", obj("id", 0, "name", "All tracks", "selected", false));
        for (JsonObject w : workshops) {
            if (upcoming(r, w)) {
                options.put("c" + s(w, "centerId"), obj("id", i(w, "centerId"), "name", centres.get(s(w, "centerId")), "selected", false));
                options.put("t" + s(w, "trackId"), obj("id", i(w, "trackId"), "name", s(tracks.get(i(w, "trackId")), "name"), "selected", false));
                options.put("k" + s(w, "categoryId"), obj("id", i(w, "categoryId"), "name", s(categories.get(i(w, "categoryId")), "name"), "selected", false));
            }
        }
        Map<Character, List<JsonObject>> kinds = new TreeMap<>();
        options.forEach((key, option) -> kinds.computeIfAbsent(key.charAt(0), k -> new ArrayList<>()).add(option));
        return Response.json(obj("centers", kinds.get('c'), "tracks", kinds.get('t'), "categories", kinds.get('k')));
    }

    /** Registers the guest: a seat while one is free, else a place on the waitlist. */
    private Response bookWorkshop(Request r) {
        String user = user(s(r.body.getAsJsonObject(), "guest_id"));
        JsonObject w = workshop(Integer.parseInt(r.path.group(1)));
        if (w == null || workshopRegistration(i(w, "id"), user) != null) {
            return Response.json(obj("errorInfo", obj("code", w == null ? 404 : 409, "message", w == null ? "Workshop not found"
                    : "Already registered"), "workshopInfo", w == null ? null : workshopView(w, user)));
        }
        boolean seat = i(w, "registeredCount") < i(w, "capacityTotal");
        String counter = seat ? "registeredCount" : "waitlistCount";
        w.addProperty(counter, i(w, counter) + 1);
        addRegistration(obj("type", 2, "workshopId", i(w, "id"), "centerId", s(w, "centerId"), "name", s(w, "name"),
                "startTime", s(w, "startTime"), "count", 1, "status", seat ? "Registered" : "Waitlisted", "checkedIn", false), user);
        return Response.json(obj("errorInfo", null, "workshopInfo", workshopView(w, user)));
    }

    /** Cancels a workshop registration, found by its id or, failing that, as the seed member's on the workshop of that id. */
    private Response cancelWorkshop(Request r) {
        int id = Integer.parseInt(r.path.group(1));
        JsonObject reg = registrations.get(id);
        reg = reg != null && i(reg, "type") == 2 ? reg : workshopRegistration(id, memberId);
        if (reg == null) {
            return Response.json(obj("errorInfo", obj("code", 404, "message", "Registration not found"), "workshopInfo", null));
        }
        registrations.remove(i(reg, "id"));
        JsonObject w = workshop(i(reg, "workshopId"));
        String counter = "Registered".equals(s(reg, "status")) ? "registeredCount" : "waitlistCount";
        w.addProperty(counter, i(w, counter) - 1);
        return Response.json(obj("errorInfo", null, "workshopInfo", workshopView(w, s(reg, "memberId"))));
    }

    /** The workshop as the user sees it: free slots, the user's seats and registration (1 registered, 2 waitlisted). */
    private JsonObject workshopView(JsonObject w, String user) {
        JsonObject reg = workshopRegistration(i(w, "id"), user), view = w.deepCopy();
        int free = Math.max(0, i(w, "capacityTotal") - i(w, "registeredCount"));
        view.add("capacity", obj("total", i(w, "capacityTotal"), "slots", free, "count", reg == null ? 0 : i(reg, "count"),
                "cancelable", reg != null));
        view.addProperty("capacityLabel", reg == null ? null : s(reg, "status"));
        view.addProperty("available", true);
        view.addProperty("statusCode", free > 0 ? 1 : 2);
        view.addProperty("registrationStatus", reg == null ? null : "Registered".equals(s(reg, "status")) ? 1 : 2);
        view.addProperty("registrationId", reg == null ? null : i(reg, "id"));
        view.addProperty("labelText", free > 0 ? null : "Full");
        return view;
    }

    private JsonObject workshop(int id) {
        return workshops.stream().filter(w -> i(w, "id") == id).findFirst().orElse(null);
    }

    private JsonObject workshopRegistration(int workshopId, String user) {
        return registrations.values().stream().filter(reg -> i(reg, "type") == 2 && i(reg, "workshopId") == workshopId
                && user.equals(s(reg, "memberId"))).findFirst().orElse(null);
    }

    /** The centre's memberships or packages, active or not, one page of them. */
    private Response centrePage(Request r, List<JsonObject> items, String key) {
        List<JsonObject> found = new ArrayList<>();
        items.stream().filter(item -> inCentre(r, item)).forEach(found::add);
        int pageNo = r.intParam("page_no", 1), pageSize = r.intParam("page_size", 100);
        return Response.json(obj(key, page(found, pageNo, pageSize), "pageInfo", pageInfo(pageNo, pageSize, found.size())));
    }

    private Response membershipInvoice(Request r) {
        JsonObject b = r.body.getAsJsonObject(), m = active(memberships, s(b, "membership_ids"));
        if (m == null) {
            return Response.json(obj("invoiceId", null, "message", "Membership not available", "statusCode", 404));
        }
        JsonObject invoice = newInvoice(m, s(b, "center_id"), s(b, "user_id"));
        return Response.json(obj("invoiceId", s(invoice, "id"), "message", "Invoice created", "statusCode", 200));
    }

    private Response packageInvoice(Request r) {
        JsonObject b = r.body.getAsJsonObject(), p = active(packages, s(b, "packageIds"));
        if (p == null) {
            return Response.json(obj("error", obj("message", "Package not available", "statusCode", 404), "invoice", null));
        }
        JsonObject invoice = newInvoice(p, s(b, "CenterId"), s(b, "userId"));
        return Response.json(obj("error", null, "invoice", obj("id", s(invoice, "id"), "invoiceNumber", s(invoice, "invoiceNumber"),
                "price", obj("total", invoice.get("total"), "discount", invoice.get("discount"), "final", invoice.get("finalAmount")))));
    }

    /** An open invoice for the item, priced from it less its promo discount. */
    private JsonObject newInvoice(JsonObject item, String centre, String user) {
        double total = item.getAsJsonObject("price").get("amount").getAsDouble();
        double discount = item.has("discount") ? item.get("discount").getAsDouble() : 0;
        JsonObject invoice = obj("id", "INV-" + nextInvoice, "invoiceNumber", String.format("2026-%05d", nextInvoice++),
                "total", total, "discount", discount, "finalAmount", Math.max(0, total - discount), "isClosed", false,
                "item", s(item, "id"), "centerId", centre, "userId", user);
        invoices.put(s(invoice, "id"), invoice);
        return invoice;
    }

    private Response closeInvoice(Request r) {
        JsonObject invoice = invoices.get(r.path.group(1));
        if (invoice == null) {
            return Response.json(obj("success", false, "error", obj("code", 404, "message", "Invoice not found")));
        }
        invoice.add("isClosed", r.body.getAsJsonObject().get("is_invoice_closed"));
        invoice.add("status", r.body.getAsJsonObject().get("status"));
        return Response.json(obj("success", true, "error", null));
    }

    private JsonObject addRegistration(JsonObject reg, String user) {
        reg.addProperty("id", nextRegistration++);
        reg.addProperty("memberId", user);
        registrations.put(i(reg, "id"), reg);
        return reg;
    }

    private String user(String id) {
        return id == null || id.isEmpty() ? memberId : id;
    }

    private static boolean inCentre(Request r, JsonObject item) {
        String centre = r.param("center_id");
        return centre == null || centre.isEmpty() || centre.equals(s(item, "centerId"));
    }

    private static boolean upcoming(Request r, JsonObject workshop) {
        LocalDateTime now = at(r.param("current_date"));
        return !"upcoming".equals(r.param("status")) || now == null || !at(s(workshop, "endTime")).isBefore(now);
    }

    private static JsonObject active(List<JsonObject> items, String id) {
        return items.stream().filter(item -> s(item, "id").equals(id) && item.get("isActive").getAsBoolean()).findFirst().orElse(null);
    }

    private static JsonObject price(JsonObject template) {
        double amount = template.get("price").getAsDouble();
        return obj("amount", amount, "display", amount == 0 ? "Free" : String.format(Locale.US, "$%.2f", amount));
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
        Set<String> items = new HashSet<>();
        for (String item : value == null ? new String[0] : value.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    private Map<Integer, JsonObject> byId(String key) {
        Map<Integer, JsonObject> items = new LinkedHashMap<>();
        seed.getAsJsonArray(key).forEach(item -> items.put(i(item.getAsJsonObject(), "id"), item.getAsJsonObject()));
        return items;
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < keysAndValues.length; k += 2) {
            Object value = keysAndValues[k + 1];
            o.add((String) keysAndValues[k], value instanceof JsonElement ? (JsonElement) value : BackendStub.GSON.toJsonTree(value));
        }
        return o;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int i(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }
}
