// Stands in for the app's server: every ActionToCall, answered from an in-memory state that starts
// from stubserver/seed.json.
package com.brimedor.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Every request enters through call, which picks a handler by ActionToCall; handlers read and
 * change the in-memory maps and answer through ok, fail or list, so each reply carries "status"
 * and "msg" and usually "info". Every non-private method except the constructor is synchronized on
 * this instance, and the private methods are reached only from those, so state is changed by one
 * thread at a time.
 */
final class Api {
    /**
     * Output keys of participants, each read with getString from row's output plus "paid_price"; a
     * key added here that row does not produce makes getString throw JSONException.
     */
    static final String[] PARTICIPANT_KEYS = {"id", "event_name", "email", "ticket_name", "no_of_ticket", "show_start",
            "show_end", "name", "paid_price", "phone", "is_paid", "orderid", "payu_status"};
    /**
     * Event fields copied from a request by saveDraft and createEvent and echoed by editDetails;
     * "is_paid" is copied raw and read through paid, which maps anything but "1" to "0".
     */
    private static final String[] EVENT_KEYS = {"title", "landmark", "city", "state", "country", "latitude", "longitude",
            "address", "zipcode", "start_date", "end_date", "phone", "email", "website", "description", "attraction",
            "terms_conditions", "video", "facebook", "googleplus", "twitter", "linkedin", "pinterest", "youtube", "is_paid"};
    /**
     * Order matters to profile: a customer's percentage counts only the first five keys (fname to
     * landmark) plus the photo, a manager's all nine plus the photo.
     */
    private static final String[] PROFILE_KEYS = {"fname", "lname", "email", "mobile", "landmark", "compname", "compcity",
            "compregion", "compaddress"};
    /**
     * Names of the extra hashes sent as "allhash" by book; each is sha512 of key|name|txnid|salt.
     */
    private static final String[] HASHES = {"payment_hash", "get_merchant_ibibo_codes_hash", "vas_for_mobile_sdk_hash",
            "payment_related_details_for_mobile_sdk_hash", "verify_payment_hash", "send_sms_hash", "emi_hash",
            "get_user_cards_hash", "save_user_card_hash", "delete_user_card_hash", "edit_user_card_hash"};
    /**
     * Wording for check's missing-field message; a key not listed here is shown as the raw key.
     */
    private static final Map<String, String> LABELS = Map.ofEntries(Map.entry("fname", "first name"),
            Map.entry("email", "e-mail"), Map.entry("mobile", "mobile number"), Map.entry("phone", "phone number"),
            Map.entry("password", "password"), Map.entry("compname", "company name"), Map.entry("name", "name"),
            Map.entry("query", "message"), Map.entry("company_name", "company name"),
            Map.entry("event_name", "event name"), Map.entry("doe", "event date"),
            Map.entry("event_description", "event description"));
    /**
     * Cover and gallery images are stored as bare file names and turned into URLs under this path;
     * AVATAR and NO_IMAGE are the fallbacks url uses when a user photo or an image is empty.
     */
    private static final String GALLERY = "/web/uploads/eventGallery/";
    private static final String AVATAR = "/web/uploads/profile/photo.png";
    private static final String NO_IMAGE = "/web/uploads/config/item_default.jpg";

    /**
     * Prefix that url puts before relative paths; it also starts the gallery, payment-return and
     * ticket PDF URLs.
     */
    private final String base;
    /**
     * Kept whole because sliders, categories, cities, currencies, fields, pages, promocodes and
     * company details are read from it on each call; only users, events and tickets are copied out
     * into maps.
     */
    private final JSONObject seed;
    /**
     * Keyed by id string; LinkedHashMap keeps insertion order, which is the order listings walk
     * before any sorting or reversing.
     */
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> events = new LinkedHashMap<>();
    private final Map<String, JSONObject> tickets = new LinkedHashMap<>();
    private final Map<String, JSONObject> bookings = new LinkedHashMap<>();
    /**
     * A copy of each accepted contact or sponsorship form.
     */
    private final List<Map<String, String>> messages = new ArrayList<>();
    /**
     * User id to "deviceType:token"; a later saveFcmId for the same user replaces it.
     */
    private final Map<String, String> pushTokens = new HashMap<>();
    /**
     * Uploaded images keyed by URL path; file looks here before the classpath resources.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * One counter for new users, events, tickets, bookings and image names, so generated ids never
     * repeat within this instance; the first is "1000".
     */
    private int nextId = 1000;

    /**
     * Loads seed.json from the classpath: every seeded event becomes live, and active unless its
     * own "is_active" says otherwise. A missing resource leaves in null so readAllBytes throws;
     * that and any malformed seed end in IllegalStateException.
     */
    Api(String base) {
        this.base = base;
        try (InputStream in = Api.class.getResourceAsStream("/stubserver/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (JSONObject u : objects(seed.getJSONArray("users"))) users.put(u.getString("id"), u);
            for (JSONObject e : objects(seed.getJSONArray("events"))) {
                events.put(e.getString("id"), e.put("stage", "live").put("is_active", e.optString("is_active", "1")));
                // remove takes the ticket array off the event so stored events never carry it; an
                // event without one yields null, which objects reads as an empty list.
                for (JSONObject t : objects((JSONArray) e.remove("tickets"))) {
                    // Ticket validity copies the event's dates; sale runs from a fixed day to the
                    // event's start, with a fixed time slot.
                    tickets.put(t.getString("id"), t.put("event_id", e.getString("id"))
                            .put("datefrom", e.getString("start_date")).put("dateto", e.getString("end_date"))
                            .put("sellfromdate", "2026-12-01").put("selltillfdate", e.getString("start_date"))
                            .put("timevalue", "6:00 PM - 10:00 PM"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubserver/seed.json", e);
        }
    }

    /**
     * Requests are flat string maps; a missing ActionToCall reads as "" through s and falls to
     * "Unknown action".
     */
    synchronized JSONObject call(Map<String, String> p) throws Exception {
        switch (s(p, "ActionToCall")) {
            case "signup": return signup(p);
            case "loginTo": return login(p);
            case "fblogin": return fblogin(p);
            case "forgotPassword": return forgotPassword(p);
            case "saveFcmId": return saveFcmId(p);
            case "userdetails": return userdetails(p);
            case "updateprofile": return updateprofile(p);
            case "getEventUserInfo": return eventUserInfo(p);
            case "getsliders": return sliders();
            case "getlocation": return locations();
            // Blank category and city match every live event; see inCategory and inCity.
            case "getevents": return list(live(e -> inCategory(e, s(p, "cat")) && inCity(e, s(p, "location"))), "No events found");
            case "geteventsfilter": return eventsFilter(p);
            case "searchresult": return search(p);
            // Dates are yyyy-MM-dd strings, so string order is date order and today's events
            // count; an event without a valid start reads "0000-00-00" and is never upcoming.
            case "getupcomingevents": return list(live(e -> date(e.optString("start_date")).compareTo(LocalDate.now().toString()) >= 0
                    && inCity(e, s(p, "location"))), "No upcoming events");
            case "getfeaturedevents": return list(live(e -> e.optString("featured").equals("1") && inCity(e, s(p, "location"))),
                    "No featured events");
            case "geteventdetails": return eventDetails(p);
            case "geteventtickets": return eventTickets(p);
            case "getEventTicketDetails": return ticketDetails(p);
            case "applyTicketPromoCode": return applyPromo(p);
            case "bookEventTickets": return book(p);
            case "updateTicketPayment": return updatePayment(p);
            case "mybooktickets": return myTickets(p);
            // An unknown event gives a failure with an empty "info" array, so participants' null
            // never reaches list.
            case "getEventParticipant": return events.containsKey(s(p, "event_id"))
                    ? list(participants(s(p, "event_id")), "No participants yet") : list(new JSONArray(), "Event not found");
            case "getpageinfo": return pageInfo(p);
            case "contactInfo": return ok("").put("info", seed.getJSONObject("company"));
            case "contactusto": return store(p, "Thank you for contacting us. We will get back to you soon.",
                    "name", "email", "phone", "query");
            case "sponsorshipsave": return store(p, "Your sponsorship request has been sent. We will contact you soon.",
                    "name", "email", "phone", "company_name", "event_name", "doe", "event_description");
            case "getCurrency": return ok("").put("info", new JSONObject().put("currency", seed.getJSONArray("currencies"))
                    .put("fields", seed.getJSONArray("fields")));
            case "uploadEventFiles": return upload(p);
            case "createDaftEvent": return saveDraft(p);
            case "createevent": return createEvent(p);
            case "createticket": return createTicket(p);
            case "deleteEvent": return deleteEvent(p);
            // Only submitted events of that user; drafts come from the next action, each listed as
            // id, title and cover.
            case "getUserEvent": return list(mine(s(p, "userid"), "live", this::myEvent), "No events yet");
            case "getUserDraftEvent": return list(mine(s(p, "userid"), "draft", e -> new JSONObject().put("id", e.getString("id"))
                    .put("title", e.optString("title")).put("cover", cover(e))), "No drafts");
            // Both actions share editDetails, which serves drafts and submitted events alike as
            // long as the user owns them.
            case "usereventdetails":
            case "userdrafteventdetails": return editDetails(p);
            default: return fail("Unknown action");
        }
    }

    // ---- accounts

    private JSONObject signup(Map<String, String> p) throws Exception {
        // Any value but "1" signs up a customer; managers must also give a company name.
        boolean manager = s(p, "iseventposter").equals("1");
        String error = check(p, manager ? new String[]{"fname", "email", "mobile", "compname", "password"}
                : new String[]{"fname", "email", "mobile", "password"});
        if (error != null) return fail(error);
        // Compared after trimming, as login does: "  abc12 " has five characters and fails.
        if (s(p, "password").trim().length() < 6) return fail("The password must have at least 6 characters");
        // Checked only when the request sends "confrim_password".
        if (p.containsKey("confrim_password") && !s(p, "confrim_password").trim().equals(s(p, "password").trim())) {
            return fail("The passwords do not match");
        }
        // userByEmail compares trimmed and case-insensitive, so an e-mail differing only in case
        // clashes.
        if (userByEmail(s(p, "email")) != null) return fail("This e-mail is already registered");
        // The new user is already in users; signup returns no info, so the client must log in
        // next.
        JSONObject u = newUser(manager ? "1" : "0").put("password", s(p, "password").trim());
        // Missing profile keys are stored as "".
        for (String k : PROFILE_KEYS) u.put(k, s(p, k).trim());
        return ok("Your account has been created. Please log in with your e-mail and password.");
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        // The e-mail arrives as "username".
        JSONObject u = userByEmail(s(p, "username"));
        if (u == null) return fail("No account found with this e-mail");
        // Accounts made by fblogin have no password and cannot log in here.
        if (u.optString("password").isEmpty()) return fail("This account signs in with Facebook or Google");
        if (!u.getString("password").equals(s(p, "password").trim())) return fail("Wrong password");
        // Role must match exactly; users made here hold "0" or "1", so a request without
        // "iseventposter" is refused for them.
        if (!u.getString("iseventposter").equals(s(p, "iseventposter"))) {
            return fail("This e-mail belongs to " + (u.getString("iseventposter").equals("1") ? "an event manager" : "a customer")
                    + " account: choose that role to log in");
        }
        return ok("Login successful").put("info", userInfo(u));
    }

    private JSONObject fblogin(Map<String, String> p) throws Exception {
        String role = s(p, "iseventposter").equals("1") ? "1" : "0";
        // Social key such as "google:42"; with no id it still forms ("google:") but is never
        // searched.
        String social = s(p, "type") + ":" + s(p, "id");
        JSONObject u = userByEmail(s(p, "email"));
        // E-mail wins; the social key is tried only when no e-mail matched and an id was sent, and
        // the first matching user is kept.
        for (JSONObject x : users.values()) if (u == null && !s(p, "id").isEmpty() && x.optString("social").equals(social)) u = x;
        // A found user of the other role is refused rather than given a second account.
        if (u != null && !u.getString("iseventposter").equals(role)) {
            return fail("This e-mail is already associated with an account of the other role");
        }
        if (u == null) {
            // New accounts get the social key and photo; an existing account is returned
            // unchanged.
            u = newUser(role).put("social", social).put("photo", s(p, "photo"));
            for (String k : PROFILE_KEYS) u.put(k, s(p, k).trim());
        }
        return ok("").put("info", userInfo(u));
    }

    private JSONObject forgotPassword(Map<String, String> p) throws Exception {
        String email = s(p, "email").trim();
        if (email.isEmpty()) return fail("Please enter your e-mail");
        if (userByEmail(email) == null) return fail("No account found with this e-mail");
        // No mail is sent; only the account's existence is checked.
        return ok("A password reset link has been sent to " + email);
    }

    private JSONObject saveFcmId(Map<String, String> p) throws Exception {
        // The string "null" counts as missing, like "".
        if (s(p, "fcm_id").isEmpty() || s(p, "fcm_id").equals("null")) return fail("Missing fcm_id");
        // Each user keeps one token; a request without user_id stores it under "".
        pushTokens.put(s(p, "user_id"), s(p, "device_type") + ":" + s(p, "fcm_id"));
        return ok("Token saved");
    }

    /**
     * Null for a user with no saved token.
     */
    synchronized String pushToken(String userId) {
        return pushTokens.get(userId);
    }

    private JSONObject userdetails(Map<String, String> p) throws Exception {
        JSONObject u = users.get(s(p, "userid"));
        return u == null ? fail("User not found") : ok("").put("info", profile(u));
    }

    private JSONObject updateprofile(Map<String, String> p) throws Exception {
        JSONObject u = users.get(s(p, "user_id"));
        if (u == null) return fail("User not found");
        // check also tests the e-mail's shape.
        String error = check(p, "fname", "email");
        if (error != null) return fail(error);
        JSONObject other = userByEmail(s(p, "email"));
        // Identity comparison, so keeping one's own e-mail is allowed.
        if (other != null && other != u) return fail("This e-mail is already registered");
        if (!s(p, "photo").isEmpty()) {
            // decode gives null for invalid or empty base64.
            byte[] img = decode(s(p, "photo"));
            if (img == null) return fail("Could not read the photo");
            // Example: user 1001, next id 1005 and PNG bytes give
            // "/web/uploads/profile/u1001_1005.png".
            String path = "/web/uploads/profile/u" + u.getString("id") + "_" + id() + ext(img);
            files.put(path, img);
            u.put("photo", path);
        }
        // Unlike signup, only keys present in the request change, so a partial update keeps the
        // rest.
        for (String k : PROFILE_KEYS) if (p.containsKey(k)) u.put(k, s(p, k).trim());
        return ok("Profile updated").put("info", profile(u));
    }

    private JSONObject eventUserInfo(Map<String, String> p) throws Exception {
        JSONObject u = users.get(s(p, "user_id"));
        if (u == null) return fail("Log in to have your details filled in");
        JSONObject info = new JSONObject();
        // Fields for prefilling a booking form.
        for (String k : new String[]{"fname", "lname", "mobile", "email", "compname"}) info.put(k, u.optString(k));
        return ok("").put("info", info);
    }

    /**
     * Added to users at once; callers put the rest onto the same object.
     */
    private JSONObject newUser(String role) throws Exception {
        JSONObject u = new JSONObject().put("id", id()).put("iseventposter", role).put("photo", "");
        users.put(u.getString("id"), u);
        return u;
    }

    private JSONObject userByEmail(String email) {
        for (JSONObject u : users.values()) {
            // A blank e-mail never matches, so users without e-mail are not found this way.
            if (!email.trim().isEmpty() && u.optString("email").equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    private JSONObject userInfo(JSONObject u) throws Exception {
        JSONObject info = new JSONObject().put("id", u.getString("id")).put("iseventposter", u.getString("iseventposter"))
                .put("photo", url(u.optString("photo"), AVATAR));
        for (String k : new String[]{"fname", "lname", "email", "mobile"}) info.put(k, u.optString(k));
        return info;
    }

    private JSONObject profile(JSONObject u) throws Exception {
        JSONObject info = new JSONObject().put("photo", url(u.optString("photo"), AVATAR));
        // Example: a customer with a photo and fname, email and mobile set has count 6 and filled
        // 4, so 4*100/6 = 66.7 rounds to "67"; a manager with all nine keys and a photo reaches
        // 10/10, "100".
        int count = u.getString("iseventposter").equals("1") ? PROFILE_KEYS.length + 1 : 6;
        int filled = u.optString("photo").isEmpty() ? 0 : 1;
        for (int i = 0; i < PROFILE_KEYS.length; i++) {
            String v = u.optString(PROFILE_KEYS[i]);
            info.put(PROFILE_KEYS[i], v);
            if (i < count - 1 && !v.isEmpty()) filled++;
        }
        return info.put("percentage", String.valueOf(Math.round(filled * 100.0 / count)));
    }

    // ---- browsing

    private JSONObject sliders() throws Exception {
        JSONArray slides = new JSONArray();
        for (JSONObject s : objects(seed.getJSONArray("sliders"))) {
            // Seed slides mapped to the client's fields; title, link and start are sent blank.
            slides.put(new JSONObject().put("slider_image", url(s.getString("image"), NO_IMAGE))
                    .put("event_id", s.getString("event_id")).put("show_desc", "").put("slider_title", "")
                    .put("slider_link", "").put("slider_desc", s.getString("desc")).put("slider_start", ""));
        }
        JSONArray cats = new JSONArray();
        for (JSONObject c : objects(seed.getJSONArray("categories"))) {
            // One image serves as both thumbnail and icon.
            String icon = url(c.getString("icon"), NO_IMAGE);
            cats.put(new JSONObject().put("id", c.getString("id")).put("menu_title", c.getString("menu_title"))
                    .put("thumb", icon).put("icon", icon).put("is_data", "true"));
        }
        return ok("").put("info", new JSONObject().put("sliders", slides).put("categories", cats));
    }

    private JSONObject locations() throws Exception {
        Map<String, String> cities = new LinkedHashMap<>();
        // Seed cities come first; keys are lowercase so case variants collapse, and a live event
        // adds only a city not yet present, keeping the first spelling.
        for (JSONObject c : objects(seed.getJSONArray("cities"))) cities.put(c.getString("city").toLowerCase(Locale.ROOT), c.getString("city"));
        for (JSONObject e : events.values()) {
            String city = e.optString("city").trim();
            if (isLive(e) && !city.isEmpty()) cities.putIfAbsent(city.toLowerCase(Locale.ROOT), city);
        }
        JSONArray info = new JSONArray();
        for (String c : cities.values()) info.put(new JSONObject().put("city", c));
        // With no seed cities and no live event naming a city, the call fails.
        return info.length() == 0 ? fail("No cities yet") : ok("").put("info", info);
    }

    private JSONObject eventsFilter(Map<String, String> p) throws Exception {
        // A range "A - B" gives from A and to B, and an event passes when it starts no later than
        // B and ends no earlier than A; a missing range splits to [""], so both bounds are blank
        // and no date test applies.
        String[] range = s(p, "date_range").split(" - ");
        String from = day(range[0]);
        String to = day(range.length > 1 ? range[1] : "");
        // This action reads the city from "location_filter", not "location".
        return list(live(e -> inCategory(e, s(p, "cat")) && inCity(e, s(p, "location_filter"))
                && (to.isEmpty() || date(e.optString("start_date")).compareTo(to) <= 0)
                && (from.isEmpty() || endDate(e).compareTo(from) >= 0)), "No events match the filter");
    }

    private JSONObject search(Map<String, String> p) throws Exception {
        // Plain case-insensitive substring; only the title is searched.
        String word = s(p, "search_keyword").trim().toLowerCase(Locale.ROOT);
        if (word.isEmpty()) return fail("Please enter a keyword");
        return list(live(e -> e.optString("title").toLowerCase(Locale.ROOT).contains(word) && inCity(e, s(p, "location"))),
                "No events found for \"" + s(p, "search_keyword").trim() + "\"");
    }

    private JSONObject eventDetails(Map<String, String> p) throws Exception {
        JSONObject e = events.get(s(p, "event"));
        if (e == null) return fail("Event not found");
        JSONArray gallery = new JSONArray();
        // Gallery entries are bare file names, prefixed here with base and GALLERY.
        for (String g : strings(e.optJSONArray("gallery"))) gallery.put(base + GALLERY + g);
        // Without an address the venue shows landmark and city, with blanks dropped by join.
        String address = e.optString("address").isEmpty() ? join(e.optString("landmark"), e.optString("city")) : e.optString("address");
        JSONObject venue = new JSONObject().put("id", e.getString("id")).put("is_paid", paid(e)).put("title", e.optString("title"))
                .put("cover", cover(e)).put("address", address);
        for (String k : new String[]{"phone", "email", "website", "latitude", "longitude"}) venue.put(k, e.optString(k));
        return ok("").put("info", new JSONObject().put("gallery", gallery).put("venue", venue)
                .put("description", e.optString("description")).put("attractions", e.optString("attraction"))
                .put("terms_conditions", e.optString("terms_conditions")));
    }

    private JSONObject pageInfo(Map<String, String> p) throws Exception {
        String content = seed.getJSONObject("pages").optString(s(p, "page"));
        if (content.isEmpty()) return fail("Page not found");
        StringBuilder sb = new StringBuilder();
        for (byte b : content.getBytes(StandardCharsets.UTF_8)) {
            // Bytes are signed, so b < 0 selects every byte of a non-ASCII character; those, '%'
            // and '#' become %XX and other ASCII passes. Example: "é" (C3 A9) becomes "%C3%A9" and
            // "50%" becomes "50%25".
            if (b < 0 || b == '%' || b == '#') sb.append(String.format("%%%02X", b & 0xff));
            else sb.append((char) b);
        }
        return ok("").put("info", new JSONObject().put("content", sb.toString()));
    }

    private JSONObject store(Map<String, String> p, String thanks, String... required) throws Exception {
        String error = check(p, required);
        if (error != null) return fail(error);
        // A copy of the request, so later changes to p do not reach it.
        messages.add(new HashMap<>(p));
        return ok(thanks);
    }

    // ---- tickets and bookings

    private JSONObject eventTickets(Map<String, String> p) throws Exception {
        JSONObject e = events.get(s(p, "event"));
        if (e == null) return fail("Event not found");
        // Managers see inactive tickets too; others only those with active "1".
        boolean manager = s(p, "is_eventmanager").equals("1");
        JSONArray info = new JSONArray();
        for (JSONObject t : tickets.values()) {
            // Skips another event's ticket, or an inactive one when the caller is not a manager.
            if (!t.getString("event_id").equals(e.getString("id")) || !manager && !t.getString("active").equals("1")) continue;
            info.put(new JSONObject().put("id", t.getString("id")).put("name", t.getString("name"))
                    .put("date", t.getString("datefrom") + " to " + t.getString("dateto")).put("price", t.getString("price"))
                    .put("availableseats", t.getString("availableseats")).put("addinfo_show", t.getString("addinfoshow"))
                    .put("addinfo", t.getString("addinfo")).put("active", t.getString("active")));
        }
        return list(info, "No tickets available");
    }

    private JSONObject ticketDetails(Map<String, String> p) throws Exception {
        JSONObject t = tickets.get(s(p, "ticketId"));
        JSONObject e = t == null ? null : events.get(t.getString("event_id"));
        if (e == null) return fail("Ticket not found");
        JSONArray currencies = seed.getJSONArray("currencies");
        // Defaults when the ticket's currency id is not in the seed list; "currency" is the
        // 1-based position in that list, so the third entry gives "3", and a repeated id keeps the
        // last.
        String code = "INR", position = "1";
        for (int i = 0; i < currencies.length(); i++) {
            if (currencies.getJSONObject(i).getString("id").equals(t.getString("currency"))) {
                code = currencies.getJSONObject(i).getString("code");
                position = String.valueOf(i + 1);
            }
        }
        JSONArray fields = new JSONArray();
        // "fields" is a comma list of field ids; each trimmed id pulls matching seed fields in
        // list order, and unknown ids add nothing.
        for (String id : t.getString("fields").split(",")) {
            for (JSONObject f : objects(seed.getJSONArray("fields"))) if (f.getString("id").equals(id.trim())) fields.put(f);
        }
        JSONObject info = new JSONObject().put("name", t.getString("name")).put("is_paid", paid(e)).put("price", t.getString("price"))
                .put("code", code).put("is_multipulInfo", t.getString("multiinfo")).put("addinfo_show", t.getString("addinfoshow"))
                .put("currency", position).put("fields", fields);
        for (String k : new String[]{"tax", "datefrom", "dateto", "sellfromdate", "selltillfdate", "timevalue", "noofmembers",
                "seats", "availableseats", "active", "addinfo", "tnc"}) {
            info.put(k, t.getString(k));
        }
        return ok("").put("info", info);
    }

    private JSONObject applyPromo(Map<String, String> p) throws Exception {
        JSONObject t = tickets.get(s(p, "tId"));
        if (t == null) return fail("Ticket not found");
        JSONObject promo = promo(s(p, "promocode"));
        if (promo == null) return fail("Invalid promo code");
        // A non-numeric qty reads 0 and fails.
        int qty = integer(s(p, "qty"), 0);
        if (qty < 1) return fail("Please choose at least one ticket");
        double price = number(t.getString("price"));
        // Flat discount per ticket, capped at the price. Example: price 500, discount 100, qty 2,
        // tax 18 give subtotal 800.00 and total 944.00; a discount of 600 caps at 500 and makes
        // the subtotal 0.00.
        double discount = Math.min(price, number(promo.getString("discount")));
        double subtotal = qty * (price - discount);
        return ok("Promo code applied").put("info", new JSONObject().put("promocodeId", promo.getString("id"))
                .put("promocode", promo.getString("promocode")).put("discount", money(discount))
                .put("newpriceformated", money(subtotal))
                .put("totalAmount", money(subtotal * (1 + number(t.getString("tax")) / 100))));
    }

    private JSONObject book(Map<String, String> p) throws Exception {
        JSONObject t = tickets.get(s(p, "ticketid"));
        JSONObject e = t == null ? null : events.get(t.getString("event_id"));
        // Failures here use bookingFail, which also returns the message in an "info" array.
        if (e == null) return bookingFail("Ticket not found");
        int qty = integer(s(p, "qty"), 0);
        if (qty < 1) return bookingFail("Please choose at least one ticket");
        if (!t.getString("active").equals("1")) return bookingFail("This ticket is not on sale");
        String error = check(p, "name", "email");
        if (error != null) return bookingFail(error);
        double discount = 0;
        // A blank code means no discount; a code that matches nothing fails the booking instead of
        // being skipped.
        if (!s(p, "promocode").trim().isEmpty()) {
            JSONObject promo = promo(s(p, "promocode"));
            if (promo == null) return bookingFail("Invalid promo code");
            discount = number(promo.getString("discount"));
        }
        // seats "1" means unlimited; otherwise a blank or non-numeric count reads -1 and is not
        // checked. Seats are taken here, before any payment: 3 left and qty 5 fails with "only 3
        // left", 0 left gives "Sold out", 5 left and qty 2 leave "3".
        int seats = integer(t.getString("availableseats"), -1);
        if (!t.getString("seats").equals("1") && seats >= 0) {
            if (seats < qty) return bookingFail(seats == 0 ? "Sold out" : "Not enough seats: only " + seats + " left");
            t.put("availableseats", String.valueOf(seats - qty));
        }
        double price = number(t.getString("price"));
        // Same price rule as applyPromo: discount capped per ticket, then tax as a percentage.
        double amount = qty * (price - Math.min(price, discount)) * (1 + number(t.getString("tax")) / 100);
        String id = id();
        JSONObject b = new JSONObject().put("id", id).put("user_id", s(p, "user_id")).put("event_id", e.getString("id"))
                .put("ticket_id", t.getString("id")).put("event_name", e.optString("title")).put("ticket_name", t.getString("name"))
                .put("cover", e.optString("cover")).put("name", s(p, "name")).put("email", s(p, "email")).put("phone", s(p, "phone"))
                .put("wholedata", s(p, "wholedata")).put("qty", String.valueOf(qty)).put("promocode", s(p, "promocode").trim())
                .put("show_start", date(e.optString("start_date"))).put("show_end", endDate(e))
                .put("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))).put("paid", "0");
        // Both branches below set amount, orderid and payu_status, which row reads with getString.
        bookings.put(id, b);
        // Below 0.005 counts as free: no payment data is returned and "paid" stays "0".
        if (amount < 0.005) {
            b.put("amount", "0").put("orderid", "FREE-" + id).put("payu_status", "free");
            return ok("Ticket booked");
        }
        // Example: booking 1003 gives "TXN1003" followed by the current milliseconds.
        String txnid = "TXN" + id + System.currentTimeMillis();
        b.put("amount", money(amount)).put("orderid", "").put("txnid", txnid).put("payu_status", "pending");
        String key = "stubKey", salt = "stubSalt", product = e.optString("title") + " - " + t.getString("name");
        JSONObject all = new JSONObject();
        // Each hash name is signed as sha512(key|name|txnid|salt).
        for (String h : HASHES) all.put(h, sha512(key + "|" + h + "|" + txnid + "|" + salt));
        return ok("successful").put("info", new JSONObject().put("id", id).put("txnid", txnid).put("key", key)
                .put("saltKey", salt).put("name", s(p, "name")).put("email", s(p, "email")).put("phone", s(p, "phone"))
                .put("amount", money(amount)).put("productinfo", product).put("surl", base + "/web/payment/success")
                .put("furl", base + "/web/payment/failure")
                .put("hash", sha512(String.join("|", key, txnid, money(amount), product, s(p, "name"), s(p, "email"),
                        "", "", "", "", "", "", "", "", "", "", salt)))
                .put("allhash", all.toString()));
    }

    private JSONObject updatePayment(Map<String, String> p) throws Exception {
        for (JSONObject b : bookings.values()) {
            // A blank txnid never matches; every booking with that txnid takes the status as sent.
            if (!s(p, "txnid").isEmpty() && b.optString("txnid").equals(s(p, "txnid"))) {
                b.put("payu_status", s(p, "status")).put("mihpayid", s(p, "mihpayid"));
                // Only "success", in any case, marks the booking paid and makes the txnid its
                // order id.
                if (s(p, "status").equalsIgnoreCase("success")) b.put("paid", "1").put("orderid", b.getString("txnid"));
            }
        }
        // Succeeds even when no booking matched.
        return ok("");
    }

    private JSONObject myTickets(Map<String, String> p) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        // Inserting at 0 reverses booking order, so the newest comes first; a blank userid lists
        // nothing.
        for (JSONObject b : bookings.values()) if (!s(p, "userid").isEmpty() && b.getString("user_id").equals(s(p, "userid"))) rows.add(0, row(b));
        return list(new JSONArray(rows), "No tickets booked yet");
    }

    private JSONObject row(JSONObject b) throws Exception {
        // cover is a bare file name, so GALLERY is added, and an empty one gives NO_IMAGE;
        // getString throws on a missing key, so every field read here must be set by book.
        JSONObject r = new JSONObject().put("id", b.getString("id")).put("event_name", b.getString("event_name"))
                .put("ticket_name", b.getString("ticket_name")).put("purchase_date", b.getString("date"))
                .put("no_of_ticket", b.getString("qty")).put("total_price", b.getString("amount"))
                .put("cover", url(b.getString("cover").isEmpty() ? "" : GALLERY + b.getString("cover"), NO_IMAGE))
                .put("pdf_url", base + "/web/tickets/" + b.getString("id") + ".pdf").put("is_paid", b.getString("paid"));
        for (String k : new String[]{"name", "email", "phone", "show_start", "show_end", "orderid", "payu_status"}) r.put(k, b.getString(k));
        return r;
    }

    /**
     * Null for an unknown event; every booking of the event is listed, paid or not, with
     * "paid_price" taken from the stored amount.
     */
    synchronized JSONArray participants(String eventId) throws Exception {
        if (!events.containsKey(eventId)) return null;
        JSONArray rows = new JSONArray();
        for (JSONObject b : bookings.values()) {
            if (!b.getString("event_id").equals(eventId)) continue;
            JSONObject r = row(b).put("paid_price", b.getString("amount"));
            JSONObject out = new JSONObject();
            for (String k : PARTICIPANT_KEYS) out.put(k, r.getString(k));
            rows.put(out);
        }
        return rows;
    }

    /**
     * Null for an unknown booking.
     */
    synchronized JSONObject ticket(String bookingId) throws Exception {
        JSONObject b = bookings.get(bookingId);
        return b == null ? null : row(b);
    }

    private JSONObject promo(String code) throws Exception {
        for (JSONObject pc : objects(seed.getJSONArray("promocodes"))) {
            // Codes match trimmed and case-insensitive; a blank code matches nothing.
            if (!code.trim().isEmpty() && pc.getString("promocode").equalsIgnoreCase(code.trim())) return pc;
        }
        return null;
    }

    /**
     * Same "status" and "msg" as fail, plus the message as a one-item "info" array.
     */
    private static JSONObject bookingFail(String msg) throws Exception {
        return fail(msg).put("info", new JSONArray().put(msg));
    }

    // ---- creating events

    private JSONObject upload(Map<String, String> p) throws Exception {
        JSONObject data;
        try {
            // "data" must hold JSON such as {"cover": base64, "gallery": [base64, ...]}; missing
            // or unreadable JSON fails.
            data = new JSONObject(s(p, "data"));
        } catch (Exception e) {
            return fail("No images received");
        }
        String cover = "";
        if (!data.optString("cover").isEmpty()) {
            cover = saveImage(data.getString("cover"), "c_");
            if (cover == null) return fail("Could not read the cover image");
        }
        JSONArray gallery = new JSONArray();
        // One unreadable image fails the call, but images saved before it stay in files.
        for (String g : strings(data.optJSONArray("gallery"))) {
            String name = saveImage(g, "g_");
            if (name == null) return fail("Could not read a gallery image");
            gallery.put(name);
        }
        if (cover.isEmpty() && gallery.length() == 0) return fail("No images received");
        // Returns the saved file names, not URLs.
        return ok("Images uploaded").put("info", new JSONObject().put("cover", cover).put("gallery", gallery));
    }

    private String saveImage(String base64, String prefix) {
        byte[] img = decode(base64);
        if (img == null) return null;
        // Example: prefix "g_", next id 1007 and JPEG bytes give "g_1007.jpg", stored at GALLERY
        // plus that name.
        String name = prefix + id() + ext(img);
        files.put(GALLERY + name, img);
        return name;
    }

    private JSONObject saveDraft(Map<String, String> p) throws Exception {
        JSONObject e = events.get(s(p, "eventId"));
        boolean edit = s(p, "eventType").equals("edit");
        // A new draft is made when the id is unknown, the event belongs to another user, or it is
        // already submitted and eventType is not "edit"; so the id of a live event without "edit"
        // starts a fresh draft.
        if (e == null || !e.optString("user_id").equals(s(p, "user_id")) || !edit && isSubmitted(e)) {
            e = newEvent(s(p, "user_id"));
        }
        // Only keys present change, so a draft can be saved piece by piece.
        for (String k : EVENT_KEYS) if (p.containsKey(k)) e.put(k, s(p, k));
        // Normalizes the raw copy above: "Paid" or "1" gives "1", anything else "0".
        if (p.containsKey("is_paid")) e.put("is_paid", s(p, "is_paid").equalsIgnoreCase("Paid") || s(p, "is_paid").equals("1") ? "1" : "0");
        // category and gallery arrive as JSON text; unreadable text gives null, which setFiles
        // treats as empty and leaves the stored lists unchanged.
        setFiles(e, s(p, "cover"), array(s(p, "category")), array(s(p, "gallery")));
        return ok("Draft saved").put("info", new JSONObject().put("eventId", e.getString("id")));
    }

    private JSONObject createEvent(Map<String, String> p) throws Exception {
        JSONObject data;
        try {
            data = new JSONObject(s(p, "data"));
        } catch (Exception ex) {
            return fail("The event data could not be read");
        }
        if (data.optString("title").trim().isEmpty()) return fail("Please enter the event title");
        // The event id comes from inside "data", unlike saveDraft's "eventId" parameter.
        JSONObject e = events.get(data.optString("eventId"));
        // Submitting a draft is not an update; only an event already live counts as one.
        boolean update = e != null && isSubmitted(e);
        if (e == null) e = newEvent(data.optString("user_id"));
        for (String k : EVENT_KEYS) if (data.has(k)) e.put(k, data.optString(k));
        setFiles(e, data.optString("cover"), data.optJSONArray("category"), data.optJSONArray("gallery"));
        // Tickets come as parallel arrays in data, one index per ticket (ticket_name[i], price[i]
        // and so on); each submission adds new tickets and leaves existing ones as they are.
        JSONArray names = data.optJSONArray("ticket_name");
        for (int i = 0; names != null && i < names.length(); i++) {
            final int k = i;
            JSONArray status = data.optJSONArray("status");
            // When "status" is missing or empty, every ticket takes data's "is_active"; otherwise
            // status[i].
            fillTicket(newTicket(e), key -> key.equals("status") && (status == null || status.length() == 0)
                    ? data.optString("is_active") : opt(data.optJSONArray(key), k), paid(e).equals("1"));
        }
        // New events and submitted drafts go live and active; an update keeps its stage and active
        // flag.
        if (!update) e.put("stage", "live").put("is_active", "1");
        return ok(update ? "Event updated successfully" : "Event submitted successfully");
    }

    private JSONObject createTicket(Map<String, String> p) throws Exception {
        JSONObject e = events.get(s(p, "event"));
        if (e == null) return fail("Event not found");
        if (s(p, "ticket_name").trim().isEmpty()) return fail("Please enter the ticket name");
        // A blank tid creates a ticket; a given one must exist and belong to this event.
        JSONObject t = s(p, "tid").isEmpty() ? newTicket(e) : tickets.get(s(p, "tid"));
        if (t == null || !t.getString("event_id").equals(e.getString("id"))) return fail("Ticket not found");
        // Field values come straight from the request by name.
        fillTicket(t, k -> s(p, k), paid(e).equals("1"));
        return ok("Ticket saved");
    }

    private JSONObject deleteEvent(Map<String, String> p) throws Exception {
        if (events.remove(s(p, "event_id")) == null) return fail("Event not found");
        // Tickets of the event go with it; bookings stay.
        tickets.values().removeIf(t -> t.optString("event_id").equals(s(p, "event_id")));
        return ok("Event deleted");
    }

    private JSONObject editDetails(Map<String, String> p) throws Exception {
        JSONObject e = events.get(s(p, "event"));
        // Only the owner may fetch it; for anyone else the event reads as not found.
        if (e == null || !e.optString("user_id").equals(s(p, "userid"))) return fail("Event not found");
        // An empty cover stays "" here instead of falling back to NO_IMAGE; images are bare file
        // names.
        JSONObject info = new JSONObject().put("cover", e.optString("cover").isEmpty() ? "" : cover(e))
                .put("images", e.optJSONArray("gallery") == null ? new JSONArray() : e.getJSONArray("gallery"))
                .put("category", e.optJSONArray("category") == null ? new JSONArray() : e.getJSONArray("category"));
        for (String k : EVENT_KEYS) info.put(k, e.optString(k));
        // A missing or malformed date is sent as "0000-00-00".
        info.put("start_date", day(e.optString("start_date")).isEmpty() ? "0000-00-00" : e.getString("start_date"));
        info.put("end_date", day(e.optString("end_date")).isEmpty() ? "0000-00-00" : e.getString("end_date"));
        return ok("").put("info", info.put("is_paid", paid(e)));
    }

    private JSONObject myEvent(JSONObject e) throws Exception {
        return new JSONObject().put("id", e.getString("id")).put("title", e.optString("title")).put("cover", cover(e))
                .put("is_active", e.optString("is_active")).put("is_paid", paid(e))
                .put("start", e.optString("start_date")).put("end", e.optString("end_date"));
    }

    private JSONObject newEvent(String userId) throws Exception {
        // Starts as an inactive, unpaid draft with empty category, gallery and cover, and is
        // stored at once.
        JSONObject e = new JSONObject().put("id", id()).put("user_id", userId).put("stage", "draft").put("is_active", "0")
                .put("is_paid", "0").put("category", new JSONArray()).put("gallery", new JSONArray()).put("cover", "");
        events.put(e.getString("id"), e);
        return e;
    }

    private void setFiles(JSONObject e, String cover, JSONArray category, JSONArray gallery) throws Exception {
        // Keeps only the text after the last '/', so a URL ending ".../eventGallery/c_1003.jpg"
        // and the bare "c_1003.jpg" store the same; a blank cover leaves the old one.
        if (!cover.trim().isEmpty()) e.put("cover", cover.substring(cover.lastIndexOf('/') + 1));
        // Blank or missing lists leave the existing ones.
        if (!strings(category).isEmpty()) e.put("category", new JSONArray(strings(category)));
        if (!strings(gallery).isEmpty()) e.put("gallery", new JSONArray(strings(gallery)));
        // Dates are normalized on every save, so yyyy/MM/dd HH:mm becomes yyyy-MM-dd and an
        // invalid one becomes "".
        e.put("start_date", day(e.optString("start_date"))).put("end_date", day(e.optString("end_date")));
    }

    private JSONObject newTicket(JSONObject e) throws Exception {
        // Holds only its id and event until fillTicket sets the rest; eventTickets and
        // ticketDetails read those fields with getString and need them.
        JSONObject t = new JSONObject().put("id", id()).put("event_id", e.getString("id"));
        tickets.put(t.getString("id"), t);
        return t;
    }

    /**
     * f returns each field by name and must never give null, since values are split and compared;
     * s, opt and optString give "" for missing ones.
     */
    private static void fillTicket(JSONObject t, Function<String, String> f, boolean paid) throws Exception {
        // Ranges arrive as "from - to"; a single date sets both ends.
        String[] valid = f.apply("datefrom").split(" - ");
        String[] sell = f.apply("sellfromdate").split(" - ");
        // seats "1" means unlimited and blanks availableseats, which book then skips.
        boolean unlimited = f.apply("seats").equals("1");
        // A non-numeric member count reads 1 and the stored value is at least 1; available seats
        // are stored as at least 0.
        int members = integer(f.apply("noofmembers").trim(), 1);
        // For a free event price is "0.00", tax "" and currency "1"; a paid event without a
        // currency also gets "1".
        t.put("name", f.apply("ticket_name").trim()).put("datefrom", day(valid[0])).put("dateto", day(valid[valid.length - 1]))
                .put("sellfromdate", day(sell[0])).put("selltillfdate", day(sell[sell.length - 1]))
                .put("timevalue", f.apply("timevalue")).put("seats", unlimited ? "1" : "0")
                .put("availableseats", unlimited ? "" : String.valueOf(Math.max(0, integer(f.apply("availableseats").trim(), 0))))
                .put("noofmembers", String.valueOf(Math.max(1, members))).put("multiinfo", f.apply("multiinfo").equals("1") ? "1" : "0")
                .put("addinfoshow", f.apply("addinfoshow").equals("1") ? "1" : "0").put("addinfo", f.apply("addinfo"))
                .put("tnc", f.apply("tnc")).put("fields", f.apply("fields")).put("active", f.apply("status").equals("1") ? "1" : "0")
                .put("price", paid ? money(number(f.apply("price"))) : "0.00").put("tax", paid ? f.apply("tax").trim() : "")
                .put("currency", paid && !f.apply("currency").isEmpty() ? f.apply("currency") : "1");
    }

    // ---- files and places

    synchronized byte[] file(String path) throws Exception {
        // Only paths under /web/ without ".." that end in a file name with an extension pass;
        // anything else gives null.
        if (!path.startsWith("/web/") || path.contains("..") || !path.matches(".*/[^/]+\\.[A-Za-z0-9]+")) return null;
        // The "/web/Demo/uploads/" form maps to the same files as "/web/uploads/".
        path = path.replaceFirst("^/web/Demo/uploads/", "/web/uploads/");
        if (files.containsKey(path)) return files.get(path);
        // Falls back to resources under /stubserver; null when neither has the path.
        try (InputStream in = Api.class.getResourceAsStream("/stubserver" + path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    synchronized JSONArray places(String input) throws Exception {
        Set<String> known = new LinkedHashSet<>();
        // Candidates are seed "city, state, country" strings plus, for every stored event, drafts
        // included, its address and landmark lines.
        for (JSONObject c : objects(seed.getJSONArray("cities"))) {
            known.add(join(c.getString("city"), c.getString("state"), c.getString("country")));
        }
        for (JSONObject e : events.values()) {
            String city = e.optString("city"), state = e.optString("state"), country = e.optString("country");
            String address = e.optString("address");
            for (String part : new String[]{city, state, country}) {
                // Appends each of city, state and country missing from the address; an empty part
                // is contained in any string, so it is skipped. Example: address "X" with C, S, N
                // becomes "X, C, S, N".
                if (!address.isEmpty() && !address.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT))) address = join(address, part);
            }
            if (!address.isEmpty()) known.add(address);
            if (!e.optString("landmark").isEmpty()) known.add(join(e.optString("landmark"), city, state, country));
        }
        JSONArray out = new JSONArray();
        String q = input.trim().toLowerCase(Locale.ROOT);
        // Case-insensitive substring; a blank query returns nothing, and the set has already
        // dropped exact duplicates.
        for (String k : known) if (!q.isEmpty() && k.toLowerCase(Locale.ROOT).contains(q)) out.put(new JSONObject().put("description", k));
        return out;
    }

    // ---- helpers

    private JSONArray live(Predicate<JSONObject> filter) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Drafts and inactive events are never listed.
        for (JSONObject e : events.values()) if (isLive(e) && filter.test(e)) found.add(e);
        // Sorted by start date string; events without one sort first as "0000-00-00", and the
        // stable sort keeps insertion order for equal dates.
        found.sort((a, b) -> date(a.optString("start_date")).compareTo(date(b.optString("start_date"))));
        JSONArray out = new JSONArray();
        for (JSONObject e : found) {
            out.put(new JSONObject().put("id", e.getString("id")).put("title", e.optString("title"))
                    .put("start", date(e.optString("start_date"))).put("end", endDate(e)).put("city", e.optString("city"))
                    .put("cover", cover(e)).put("image", cover(e)));
        }
        return out;
    }

    /**
     * A row builder that may throw checked exceptions, which java.util.function.Function cannot.
     */
    private interface Row {
        JSONObject of(JSONObject e) throws Exception;
    }

    private JSONArray mine(String userId, String stage, Row row) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject e : events.values()) {
            // A blank user id lists nothing.
            if (!userId.isEmpty() && e.optString("user_id").equals(userId) && e.getString("stage").equals(stage)) out.put(row.of(e));
        }
        return out;
    }

    private boolean inCategory(JSONObject e, String cat) {
        for (JSONObject c : objects(seed.optJSONArray("categories"))) {
            // A seed category titled "All" matches every event when chosen.
            if (c.optString("id").equals(cat) && c.optString("menu_title").equals("All")) return true;
        }
        // A blank category matches everything; otherwise the event's trimmed category ids must
        // contain it.
        return cat.isEmpty() || strings(e.optJSONArray("category")).contains(cat);
    }

    private static boolean inCity(JSONObject e, String city) {
        // A blank city matches all; otherwise trimmed and case-insensitive.
        return city.trim().isEmpty() || e.optString("city").trim().equalsIgnoreCase(city.trim());
    }

    private static boolean isLive(JSONObject e) {
        // Submitted means stage "live"; a deactivated event stays submitted but drops out of
        // public lists.
        return isSubmitted(e) && e.optString("is_active").equals("1");
    }

    private static boolean isSubmitted(JSONObject e) {
        return e.optString("stage").equals("live");
    }

    private static String paid(JSONObject e) {
        // Anything but "1", including a missing value, reads as unpaid.
        return e.optString("is_paid").equals("1") ? "1" : "0";
    }

    private String cover(JSONObject e) {
        return url(e.optString("cover").isEmpty() ? "" : GALLERY + e.optString("cover"), NO_IMAGE);
    }

    private String url(String path, String fallback) {
        if (path.isEmpty()) path = fallback;
        // Anything starting with "http" is kept as is; other paths gain base.
        return path.startsWith("http") ? path : base + path;
    }

    private static String day(String text) {
        String d = text.trim().replace('/', '-');
        // Accepts yyyy-MM-dd or yyyy/MM/dd followed by anything and keeps the first ten characters
        // with dashes; only the digit shape is checked, and a year of "0000" reads as no date.
        return d.matches("\\d{4}-\\d{2}-\\d{2}.*") && !d.startsWith("0000") ? d.substring(0, 10) : "";
    }

    private static String date(String text) {
        // The placeholder sorts before every real date.
        return day(text).isEmpty() ? "0000-00-00" : day(text);
    }

    private static String endDate(JSONObject e) {
        String end = day(e.optString("end_date"));
        // An event without an end date ends on its start date.
        return end.isEmpty() ? date(e.optString("start_date")) : end;
    }

    private static String check(Map<String, String> p, String... required) {
        // All required fields are checked for blanks before any e-mail shape, so a missing field
        // is reported first, in the order given.
        for (String k : required) {
            if (s(p, k).trim().isEmpty()) return "Please enter your " + LABELS.getOrDefault(k, k);
        }
        for (String k : required) {
            // Needs text, one "@", more text, a dot and more text, none with spaces; tested only
            // when "email" is required.
            if (k.equals("email") && !s(p, k).trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "Please enter a valid e-mail";
        }
        return null;
    }

    private static byte[] decode(String base64) {
        try {
            // The MIME decoder accepts line breaks; empty or invalid input gives null.
            byte[] b = Base64.getMimeDecoder().decode(base64);
            return b.length == 0 ? null : b;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String ext(byte[] img) {
        // Bytes 0x89 'P' start the PNG signature; everything else is named .jpg.
        return img.length > 1 && (img[0] & 0xff) == 0x89 && img[1] == 'P' ? ".png" : ".jpg";
    }

    private static String sha512(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Lowercase hex, 128 characters.
        for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private String id() {
        // Reached only inside call's lock.
        return String.valueOf(nextId++);
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        // Missing parameters read as "", so no handler sees null.
        return v == null ? "" : v;
    }

    private static String opt(JSONArray a, int i) {
        // A missing array or index gives "".
        return a == null ? "" : a.optString(i);
    }

    private static JSONArray array(String text) {
        try {
            // Unreadable text gives null rather than throwing.
            return new JSONArray(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        // Keeps trimmed, non-blank entries; null gives an empty list.
        for (int i = 0; a != null && i < a.length(); i++) if (!a.optString(i).trim().isEmpty()) out.add(a.optString(i).trim());
        return out;
    }

    private static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        // Skips entries that are not objects; null gives an empty list.
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    private static String join(String... parts) {
        List<String> out = new ArrayList<>();
        // Drops blank parts, so join("", "C") gives "C".
        for (String s : parts) if (!s.trim().isEmpty()) out.add(s.trim());
        return String.join(", ", out);
    }

    private static int integer(String text, int fallback) {
        try {
            // Trims first; a non-number gives the fallback.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            // Unparsable text counts as 0.
            return 0;
        }
    }

    private static String money(double v) {
        // Locale.US keeps a dot as separator: 944 gives "944.00".
        return String.format(Locale.US, "%.2f", v);
    }

    private static JSONObject ok(String msg) throws Exception {
        return new JSONObject().put("status", true).put("msg", msg);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("status", false).put("msg", msg);
    }

    private static JSONObject list(JSONArray info, String empty) throws Exception {
        // An empty array makes the reply a failure carrying the given message, still with the
        // empty "info".
        return (info.length() > 0 ? ok("") : fail(empty)).put("info", info);
    }
}
