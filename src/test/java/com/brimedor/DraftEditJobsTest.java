/*
 * Robolectric tests that drive the four-step event wizard, the My Drafts list and the edit path
 * from My Events through the app's own screens, against the test server inherited from AppTest.
 * Each test logs in, moves from activity to activity by clicking views and typing, and checks what
 * the next screen shows, which toasts and dialogs appear, and how often the server was called. The
 * helpers saveDraftThroughTheSteps, oneDraftListed and chooseMusic create the drafts that the
 * tests later reopen or delete. ApiConstant's cell coordinates are static state that tests share,
 * so they are reset after every test.
 */
package com.brimedor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;
import com.brimedor.utils.LocationUpdateService;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * app, server and the step helpers (logIn, next, click, type, text, pumpUntil, start, toast, api,
 * pickDate, datePicker, ok, pump) are not declared here, so they come from AppTest.
 */
public class DraftEditJobsTest extends AppTest {
    /**
     * The draft's name, which every helper types; the resume test renames it in step 1 and expects
     * the same draft under its new name.
     */
    private static final String TITLE = "Rooftop Jazz Evening";
    /**
     * Computed when each test instance is built, so the dates are always 40 and 42 days after the
     * day the test runs, and the saved values match what step 3 shows.
     */
    private final LocalDate from = LocalDate.now().plusDays(40);
    private final LocalDate to = from.plusDays(2);

    /**
     * The static ApiConstant fields outlive a test instance, so emptying them keeps one test's
     * device position from leaking into later tests.
     */
    @After
    public void forgetDeviceLocation() {
        ApiConstant.CELL_LATITUDE = "";
        ApiConstant.CELL_LONGITUDE = "";
    }

    /** A draft saved by the wizard is listed in My Drafts and resumes with its values in every step. */
    @Test
    public void draftResumesWithItsValuesInEveryStep() throws Exception {
        // the device allows location and knows where it is (Mumbai)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Together with the granted permissions, a last known GPS fix gives any location lookup in
        // the wizard a position to read.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.0760);
        here.setLongitude(72.8777);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The draft is saved in this first session; only its id survives into the second login.
        HomeActivity first = logIn("manager@example.com", "manager123", true);
        String draftId = saveDraftThroughTheSteps(first);
        // back later, in a new session
        click(first, R.id.nav_logout);
        // Logging out must queue a start of LoginActivity; reading it here also takes it off the
        // queue, so later getNextStartedActivity calls see only newer intents.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        HomeActivity home = logIn("manager@example.com", "manager123", true);

        // The list only has children once the drafts request has answered and the adapter is
        // filled, so the check waits with pumpUntil instead of reading it at once.
        RecyclerView list = openDrafts(home);
        pumpUntil(() -> list.getChildCount() == 1);
        assertEquals(TITLE, text(list.getChildAt(0), R.id.item_event_name));
        assertTrue(list.getChildAt(0).findViewById(R.id.item_edit_event).performClick());

        // Tapping edit on the draft row must open step 1, which restores the saved values.
        CreateEventActivityOne one = next(CreateEventActivityOne.class);
        // the system runs the location service step 1 asks for
        Robolectric.buildService(LocationUpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The restored name arrives asynchronously, so the test waits for it rather than asserting
        // straight away.
        pumpUntil(() -> TITLE.equals(text(one, R.id.edt_eventname)));
        awaitCover(one);
        assertEquals("Music", ((Spinner) one.findViewById(R.id.multi_spinner)).getSelectedItem());
        // After the resume the gallery adapter holds exactly one item.
        assertEquals(1, ((RecyclerView) one.findViewById(R.id.staggerd_recycler)).getAdapter().getItemCount());
        // This rename reaches the same draft and is checked at the end of the test.
        type(one, R.id.edt_eventname, "Rooftop Jazz Night");
        click(one, R.id.btn_next);

        CreateEventActivityTwo two = next(CreateEventActivityTwo.class);
        // the map shows the saved venue, which stays once the map has settled
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // A one-element array is used because the lambda below may only capture effectively final
        // locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) two.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(getMainLooper()).idle();
        // Compares with a tolerance of 1e-6 degrees, since the camera target is a double.
        assertEquals(18.5362, map[0].getCameraPosition().target.latitude, 1e-6);
        // The eight venue fields, joined by texts with "|", must equal the values typed in step 2
        // of saveDraftThroughTheSteps.
        assertEquals("Koregaon Park|12 Lane 5|Pune|Maharashtra|India|411001|18.5362|73.8941", texts(two, R.id.edt_landmark,
                R.id.edt_venue_address, R.id.edt_city, R.id.edt_state, R.id.edt_country, R.id.edt_zip, R.id.edt_latitute, R.id.edt_longitute));
        click(two, R.id.btn_next);

        CreateEventActivityThird third = next(CreateEventActivityThird.class);
        // LocalDate prints as yyyy-MM-dd, so the from and to dates only match if step 3 shows them
        // in ISO form.
        assertEquals(from + "|" + to + "|9876543210|jazz@example.com|www.jazz.example.com|Live jazz on the roof|Three bands",
                texts(third, R.id.edt_from_date, R.id.edt_to_date, R.id.edt_phone, R.id.edt_email, R.id.edt_website,
                        R.id.edt_event_des, R.id.edt_participent));
        // the date picker reopens on the saved start date
        DatePicker picker = datePicker(third, R.id.edt_from_date);
        // DatePicker months count from 0, hence the +1; a start date in March reads back as month
        // 2.
        assertEquals(from, LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
        ok(third);
        click(third, R.id.btn_next);

        CreateEventActivityFourth fourth = next(CreateEventActivityFourth.class);
        // Step 4 restores the terms and social link typed before the draft was left.
        assertEquals("No refunds|www.facebook.com/jazz", texts(fourth, R.id.edt_terms, R.id.edt_fb));
        // on to the free tickets of the same draft
        click(fourth, R.id.btn_next);
        // Step 4's next goes straight to ticket entry without a completion dialog, because the
        // draft already chose Free.
        Intent tickets = shadowOf(app).getNextStartedActivity();
        assertEquals(AddTicketInfoActivity.class.getName(), tickets.getComponent().getClassName());
        // The ticket screen gets the same draft id and the Free type that saveDraftThroughTheSteps
        // chose.
        assertEquals(draftId + "|Free", tickets.getStringExtra("eId") + "|" + tickets.getStringExtra("type"));
        // still one draft, renamed
        RecyclerView again = openDrafts(home);
        // Still one row, now with the new name: resuming updated the existing draft instead of
        // creating a second one.
        pumpUntil(() -> again.getChildCount() == 1 && text(again.getChildAt(0), R.id.item_event_name).equals("Rooftop Jazz Night"));
    }

    /** Deleting a draft asks first; "No" keeps it, "Yes" removes it from the server. */
    @Test
    public void deletingADraftAsksFirstAndRemovesIt() {
        RecyclerView list = oneDraftListed();
        // Delete only opens a confirmation dialog; nothing is sent until it is answered.
        assertTrue(list.getChildAt(0).findViewById(R.id.txt_delete).performClick());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to delete the draft ", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Gives a deletion time to show if No had started one; the count must still be 1
        // afterwards.
        pump(300);
        assertEquals(1, list.getAdapter().getItemCount());

        assertTrue(list.getChildAt(0).findViewById(R.id.txt_delete).performClick());
        // The dialog is fetched again because the first one was dismissed by No.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pumpUntil(() -> list.getAdapter().getItemCount() == 0);
        // With the adapter empty, the activity's empty-state view must be visible.
        assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.tv_no_data).getVisibility());

        // the server forgot it: the list read again is empty
        MyDraftActivity again = start(MyDraftActivity.class);
        pumpUntil(() -> again.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
    }

    /** When the server refuses, the drafts list and a draft's delete end their wait; the draft stays. */
    @Test
    public void draftsListAndDeleteEndTheirWaitWhenTheServerRefuses() {
        RecyclerView list = oneDraftListed();
        // The row's context is the hosting MyDraftActivity, whose progress dialog the test
        // watches.
        MyDraftActivity drafts = (MyDraftActivity) list.getContext();
        server.refuse("deleteEvent");
        assertTrue(list.getChildAt(0).findViewById(R.id.txt_delete).performClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the refused call has been made and the progress dialog has closed, so a wait
        // that never ends would fail the test.
        pumpUntil(() -> server.calls("deleteEvent") > 0 && !drafts.dialog.isShowing());
        // Exactly one call: a refusal is not retried.
        assertEquals(1, server.calls("deleteEvent"));
        assertEquals(1, list.getAdapter().getItemCount());

        // Refusing the list request checks that a fresh drafts screen also closes its progress
        // dialog when loading fails.
        server.refuse("getUserDraftEvent");
        MyDraftActivity again = start(MyDraftActivity.class);
        pumpUntil(() -> !again.dialog.isShowing());
    }

    /** Logs in as the manager, starts a draft in the wizard and opens the drafts list that shows it. */
    private RecyclerView oneDraftListed() {
        HomeActivity home = logIn("manager@example.com", "manager123", true);
        // Waits for the drawer's categories to load before the wizard is opened.
        pumpUntil(() -> !home.navcategory.isEmpty());
        click(home, R.id.nav_create_event);
        CreateEventActivityOne one = next(CreateEventActivityOne.class);
        type(one, R.id.edt_eventname, TITLE);
        chooseMusic(one);

        // Step 1 is left open; the draft saved by chooseMusic is enough for the list to show a
        // row.
        RecyclerView list = openDrafts(home);
        pumpUntil(() -> list.getChildCount() == 1);
        return list;
    }

    /** A published event edited from My Events comes prefilled, SUBMIT saves it, the detail shows it. */
    @Test
    public void editingAPublishedEventSavesItsChanges() throws Exception {
        HomeActivity home = logIn("manager@example.com", "manager123", true);
        pumpUntil(() -> !home.navcategory.isEmpty());
        // My Events lists the published fixture event, which is edited here instead of a draft.
        click(home, R.id.nav_my_events);
        MyEventActivity events = next(MyEventActivity.class);
        RecyclerView list = events.findViewById(R.id.recycler_my_event);
        pumpUntil(() -> list.getChildCount() > 0);
        assertEquals("Monsoon Music Festival", text(list.getChildAt(0), R.id.item_event_name));
        assertTrue(list.getChildAt(0).findViewById(R.id.item_edit_event).performClick());

        CreateEventActivityOne one = next(CreateEventActivityOne.class);
        pumpUntil(() -> "Monsoon Music Festival".equals(text(one, R.id.edt_eventname)));
        awaitCover(one);
        assertEquals("Music", ((Spinner) one.findViewById(R.id.multi_spinner)).getSelectedItem());
        // The published event comes back with two gallery items.
        assertEquals(2, ((RecyclerView) one.findViewById(R.id.staggerd_recycler)).getAdapter().getItemCount());
        type(one, R.id.edt_eventname, "Monsoon Music Weekend");
        click(one, R.id.btn_next);

        CreateEventActivityTwo two = next(CreateEventActivityTwo.class);
        assertEquals("Near Shaniwar Wada|Pune|411030", texts(two, R.id.edt_landmark, R.id.edt_city, R.id.edt_zip));
        click(two, R.id.btn_next);

        CreateEventActivityThird third = next(CreateEventActivityThird.class);
        // These dates and the phone number come from the server's data for the published event,
        // not from this test.
        assertEquals("2036-03-12|2036-03-14|9876543210", texts(third, R.id.edt_from_date, R.id.edt_to_date, R.id.edt_phone));
        type(third, R.id.edt_event_des, "Two evenings of live bands.");
        click(third, R.id.btn_next);

        CreateEventActivityFourth fourth = next(CreateEventActivityFourth.class);
        // In edit mode step 4's button reads SUBMIT and the free or paid choice is hidden, because
        // the event already has tickets.
        assertEquals("SUBMIT", text(fourth, R.id.btn_next));
        assertEquals(View.GONE, fourth.findViewById(R.id.linear_radio).getVisibility());
        assertTrue(text(fourth, R.id.edt_terms).contains("No outside food"));
        click(fourth, R.id.btn_next);
        pumpUntil(() -> "Event submitted successfully".equals(toast()));
        // A successful submit returns to HomeActivity.
        next(HomeActivity.class);

        click(home, R.id.nav_my_events);
        MyEventActivity after = next(MyEventActivity.class);
        RecyclerView edited = after.findViewById(R.id.recycler_my_event);
        pumpUntil(() -> edited.getChildCount() > 0);
        // The new name in My Events shows the submit changed the published event itself.
        assertEquals("Monsoon Music Weekend", text(edited.getChildAt(0), R.id.item_event_name));
        assertTrue(edited.getChildAt(0).findViewById(R.id.card_container).performClick());
        EventDetailActivity detail = next(EventDetailActivity.class);
        pumpUntil(() -> text(detail, R.id.tv_description).equals("Two evenings of live bands."));
        assertTrue(text(detail, R.id.tv_event_title).startsWith("Monsoon Music Weekend"));
        // editing saved no draft on the way
        RecyclerView drafts = openDrafts(home);
        // An empty drafts list proves the edit created no draft along the way.
        pumpUntil(() -> drafts.getRootView().findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        // a new event started next saves its draft without the edited event's gallery
        click(home, R.id.nav_create_event);
        CreateEventActivityOne fresh = next(CreateEventActivityOne.class);
        type(fresh, R.id.edt_eventname, TITLE);
        chooseMusic(fresh);
        // chooseMusic waited for this id to be stored, so it names the new event's draft.
        String draftId = AppPreferences.getAppPreferences(app).getStringValue("eventId");
        // Asks the server directly for the new draft's details; zero images proves the edited
        // event's two gallery items were not carried into it.
        assertEquals(0, api("ActionToCall", "userdrafteventdetails", "userid", "1", "event", draftId)
                .getJSONObject("info").getJSONArray("images").length());
    }

    /** An edited event's submit that the server refuses is sent once and its progress closes. */
    @Test
    public void editedEventSubmitTheServerRefusesFailsOnce() {
        // The refusal is set before the activity starts, so the first and only submit fails.
        server.refuse("createevent");
        // Starting step 4 directly skips steps 1 to 3, so their static shared object has to be
        // seeded by hand.
        CreateEventActivityOne.mainObject = new JSONObject(); // as step 1 leaves it
        // The extras make step 4 act as an edit of event 101 that is not paid.
        CreateEventActivityFourth fourth = start(CreateEventActivityFourth.class, new Intent(app, CreateEventActivityFourth.class)
                .putExtra("event_type", "edit").putExtra("eventId", "101").putExtra("is_paid", "0"));
        type(fourth, R.id.edt_terms, "No outside food");
        click(fourth, R.id.btn_next);
        // The progress dialog must show at once, before any looper work is run.
        assertTrue(fourth.dialog.isShowing());
        pumpUntil(() -> !fourth.dialog.isShowing());
        // One call only: the failure closed the progress without resending.
        assertEquals(1, server.calls("createevent"));
    }

    /** Drives the drawer's Create Event through the four steps; each step's own saves build the draft. */
    private String saveDraftThroughTheSteps(HomeActivity home) throws Exception {
        pumpUntil(() -> !home.navcategory.isEmpty());
        click(home, R.id.nav_create_event);
        CreateEventActivityOne one = next(CreateEventActivityOne.class);
        type(one, R.id.edt_eventname, TITLE);
        chooseMusic(one);
        // The permissions are granted before the add-photo tap so the camera path can start
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(one, R.id.iv_add_more);
        // Picks the take-a-photo option in the chooser dialog that iv_add_more opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_take_new_photo).performClick();
        // Returns a camera result the way the camera returns a thumbnail: a Bitmap under the
        // "data" extra.
        shadowOf(one).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", photo(Color.RED)));
        // The picker's result carries Image entries holding the path of a real JPEG on disk.
        click(one, R.id.ll_add);
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(file(Color.BLUE)));
        shadowOf(one).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("images", images));
        click(one, R.id.ll_upload);
        // The uploaded images only belong to the draft once the upload is done, so the test waits
        // for its toast before going on.
        pumpUntil(() -> "Images uploaded".equals(toast()));
        click(one, R.id.btn_next);

        CreateEventActivityTwo two = next(CreateEventActivityTwo.class);
        type(two, R.id.edt_landmark, "Koregaon Park");
        type(two, R.id.edt_venue_address, "12 Lane 5");
        type(two, R.id.edt_city, "Pune");
        type(two, R.id.edt_state, "Maharashtra");
        type(two, R.id.edt_country, "India");
        type(two, R.id.edt_zip, "411001");
        // Entered by hand, so the venue does not depend on the geocoder or the device fix.
        type(two, R.id.edt_latitute, "18.5362");
        type(two, R.id.edt_longitute, "73.8941");
        click(two, R.id.btn_next);

        CreateEventActivityThird third = next(CreateEventActivityThird.class);
        pickDate(third, R.id.edt_from_date, from);
        pickDate(third, R.id.edt_to_date, to);
        type(third, R.id.edt_phone, "9876543210");
        type(third, R.id.edt_email, "jazz@example.com");
        type(third, R.id.edt_website, "www.jazz.example.com");
        type(third, R.id.edt_event_des, "Live jazz on the roof");
        type(third, R.id.edt_participent, "Three bands");
        click(third, R.id.btn_next);

        CreateEventActivityFourth fourth = next(CreateEventActivityFourth.class);
        type(fourth, R.id.edt_terms, "No refunds");
        type(fourth, R.id.edt_fb, "www.facebook.com/jazz");
        // Choosing Free sets the ticket type that the resume test expects on the ticket intent.
        fourth.findViewById(R.id.radioFree).performClick();
        click(fourth, R.id.btn_next);
        // The expected message is read from resources so the check follows the string as defined.
        String complete = app.getString(R.string.draft_complete_message);
        pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && complete.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Confirming the dialog must start AddTicketInfoActivity; reading it also takes that
        // intent off the queue.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AddTicketInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the user leaves the wizard for now
        for (Activity step : new Activity[]{fourth, third, two, one}) step.finish();
        // Returns the draft id stored when chooseMusic saved the draft.
        return AppPreferences.getAppPreferences(app).getStringValue("eventId");
    }

    /** The saved cover shows in step 1 even when memory is reclaimed while it loads, as on a device. */
    private void awaitCover(CreateEventActivityOne one) {
        // Requests a garbage collection on each poll, so the check passes only if the cover load
        // survives collection between polls.
        pumpUntil(() -> {
            System.gc();
            return one.findViewById(R.id.relative_cover).getVisibility() == View.VISIBLE;
        });
    }

    /** Ticks Music in the category dialog; closing it saves a draft, whose id the app keeps. */
    private void chooseMusic(CreateEventActivityOne one) {
        // Opening the spinner shows a multi-choice AlertDialog whose first item is Music.
        click(one, R.id.multi_spinner);
        AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(categories).clickOnItem(0);
        categories.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppPreferences prefs = AppPreferences.getAppPreferences(app);
        // Waits until the saved draft's id is stored in preferences, which is how callers learn
        // the draft exists.
        pumpUntil(() -> !prefs.getStringValue("eventId").isEmpty());
    }

    /**
     * Opens My Drafts from the home drawer and returns its list, which may still be empty until
     * the server answers.
     */
    private RecyclerView openDrafts(HomeActivity home) {
        click(home, R.id.nav_my_drafts);
        return next(MyDraftActivity.class).findViewById(R.id.recycler_draft);
    }

    /**
     * Joins the texts of the given views with "|" so that one assertion covers several fields;
     * city "Pune" and zip "411030" give "Pune|411030".
     */
    private static String texts(Activity activity, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() == 0 ? "" : "|").append(text(activity, id));
        return sb.toString();
    }

    /**
     * A 120 by 80 ARGB_8888 bitmap filled with one color, small enough to stand in for a camera
     * thumbnail.
     */
    private static Bitmap photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * The file name comes from the color value, so two calls with the same color overwrite the
     * same cache file.
     */
    private String file(int color) throws Exception {
        File file = new File(app.getCacheDir(), "pick" + color + ".jpg");
        // try-with-resources closes the stream, so the JPEG (quality 90) is fully written before
        // its path is returned.
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
