/*
 * Drives the event-creation wizard in Robolectric, from the home drawer through the four steps and
 * the ticket forms to submission, and checks the result on screen and through the server's HTTP
 * API. The full-flow test follows one event from start to finish, and the other tests open a
 * single step directly to walk its validation messages in order. The tests share static state that
 * each one sets before use: DeviceGeocoder.answer feeds the map and place lookups, Gallery.path
 * feeds gallery picks, and the ApiConstant arrays hold the tickets collected so far. Every date is
 * derived from the field day, so relative checks give the same result on any run.
 */
package com.brimedor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimedor.fragment.HomeFragment;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;
import com.brimedor.utils.WorkaroundMapFragment;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An event manager creates an event through the four-step wizard and its tickets. */
@Config(shadows = DeviceGeocoder.class)
public class CreateEventJobsTest extends AppTest {

    /**
     * Forty days ahead, so every date the tests derive stays after today. The earliest is the
     * selling-from date in fillTicket, day.minusDays(20), which is today plus 20.
     */
    private final LocalDate day = LocalDate.now().plusDays(40);

    /**
     * Walks the whole wizard as a manager, adds two tickets, submits, then finds the event in My
     * Events and reads its draft, tickets and gallery back from the server.
     */
    @Test
    public void managerCreatesAPaidEventWithTwoTicketsFromTheDrawer() throws Exception {
        HomeActivity home = home();
        click(home, R.id.nav_create_event);
        CreateEventActivityOne one = next(CreateEventActivityOne.class);
        // Location permissions are granted on the application shadow before step two is reached,
        // so its map screen finds them already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // step 1: leaving the title saves the draft, then categories, cover from the camera, 3 gallery images less one
        type(one, R.id.edt_eventname, "Riverside Jazz Night");
        // Moving the focus off the title is what sends the first draft save. The eventId that save
        // stores in preferences is the key for every later draft(eventId) query in this test.
        leave(one, R.id.edt_eventname, R.id.multi_spinner);
        pumpUntil(() -> !pref("eventId").isEmpty());
        String eventId = pref("eventId");
        chooseCategories(one, 0, 3);
        // Category positions 0 and 3 in the dialog are expected to arrive in the draft as ids "1"
        // and "4". String.valueOf of the JSONArray gives its compact JSON text, so the comparison
        // is against ["1","4"] as a string.
        pumpUntil(() -> "[\"1\",\"4\"]".equals(String.valueOf(draft(eventId).optJSONArray("category"))));
        click(one, R.id.iv_add_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_take_new_photo).performClick();
        // The system's answer to the permission request is delivered by hand with both permissions
        // granted. Only after that does the activity start the capture intent that the next line
        // takes from the shadow.
        one.onRequestPermissionsResult(98, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(one).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera reply carries its picture as the "data" extra, here a solid red 64x48 bitmap.
        // Receiving it is what makes the cover area visible.
        shadowOf(one).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(Color.RED)));
        assertEquals(View.VISIBLE, one.findViewById(R.id.relative_cover).getVisibility());
        pickGallery(one, Color.GREEN, Color.BLUE, Color.YELLOW);
        RecyclerView tiles = (RecyclerView) one.findViewById(R.id.staggerd_recycler);
        // Three images were picked. Deleting the tile at adapter position 1 (the blue one) leaves
        // 3 - 1 = 2, which is also the gallery count the server reports at the end.
        row(tiles, 1).findViewById(R.id.item_delete).performClick();
        assertEquals(2, tiles.getAdapter().getItemCount());
        click(one, R.id.ll_upload);
        // Upload sends the cover and the two remaining gallery images. The test waits for the
        // success toast before pressing next.
        pumpUntil(() -> "Images uploaded".equals(toast()));
        click(one, R.id.btn_next);
        pumpUntil(() -> app.getString(R.string.draft_message).equals(toast()));

        // step 2: dragging the map fills the venue from the geocoder, then a landmark picked from the place suggestions
        CreateEventActivityTwo two = next(CreateEventActivityTwo.class);
        // Step two opens with a dialog over the map, and its done button must be pressed before
        // the map or the fields can be used.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_done).performClick();
        GoogleMap map = map(two);
        // Set before the camera move, because the move makes the activity look up the centre
        // through the geocoder, and that lookup returns this address.
        DeviceGeocoder.answer = address("FC Road, Shivajinagar, Pune", "Pune", "Maharashtra", "411004", 18.5236, 73.8478);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(18.5236, 73.8478), 16f));
        // Idling the main looper runs the camera-change callbacks, which fill the venue, zip and
        // coordinate fields. The latitude shows as the plain decimal text "18.5236".
        shadowOf(getMainLooper()).idle();
        assertEquals("FC Road, Shivajinagar, Pune", text(two, R.id.edt_venue_address));
        assertEquals("411004", text(two, R.id.edt_zip));
        assertEquals("18.5236", text(two, R.id.edt_latitute));
        // Replaced before the place pick, so the lookup of the chosen suggestion returns the
        // second address. The venue and longitude checks below then show that the pick overwrote
        // what the map move filled in.
        DeviceGeocoder.answer = address("Shaniwar Wada Grounds, Shaniwar Peth, Pune", "Pune", "Maharashtra", "411030", 18.5195, 73.8553);
        pickPlace(two, "Shaniwar", "Near Shaniwar Wada, Pune, Maharashtra, India");
        // The landmark keeps only the text of the suggestion up to its first comma: "Near Shaniwar
        // Wada, Pune, Maharashtra, India" becomes "Near Shaniwar Wada".
        assertEquals("Near Shaniwar Wada", text(two, R.id.edt_landmark));
        assertEquals("Shaniwar Wada Grounds, Shaniwar Peth, Pune", text(two, R.id.edt_venue_address));
        assertEquals("73.8553", text(two, R.id.edt_longitute));
        click(two, R.id.btn_next);
        // Next on step two saves the draft, and its city is the locality of the geocoded address.
        pumpUntil(() -> "Pune".equals(draft(eventId).optString("city")));

        // step 3: the dates from the picker, the contact details
        CreateEventActivityThird three = next(CreateEventActivityThird.class);
        pickDate(three, R.id.edt_from_date, day);
        pickDate(three, R.id.edt_to_date, day.plusDays(1));
        // Step three shows a date in ISO form, as LocalDate.toString writes it, with hyphens. The
        // ticket form below shows the same dates with slashes instead.
        assertEquals(day.plusDays(1).toString(), text(three, R.id.edt_to_date));
        type(three, R.id.edt_phone, "9876501234");
        type(three, R.id.edt_email, "jazz@example.com");
        type(three, R.id.edt_website, "http://example.com/jazz");
        type(three, R.id.edt_event_des, "An evening of jazz by the river.");
        type(three, R.id.edt_participent, "Food trucks");
        click(three, R.id.btn_next);
        // The email typed on step three reaching the stored draft shows that step three's next
        // sent its save.
        pumpUntil(() -> "jazz@example.com".equals(draft(eventId).optString("email")));

        // step 4: terms, links, Paid, the preview
        CreateEventActivityFourth four = next(CreateEventActivityFourth.class);
        type(four, R.id.edt_terms, "No refunds.");
        leave(four, R.id.edt_terms, R.id.edt_youtube);
        pumpUntil(() -> "No refunds.".equals(draft(eventId).optString("terms_conditions")));
        type(four, R.id.edt_youtube, "https://youtube.com/riversidejazz");
        // Choosing Paid matters twice: the draft's is_paid becomes "1", and the ticket form that
        // follows shows price, tax and currency.
        four.findViewById(R.id.radioPaid).performClick();
        click(four, R.id.btn_preview);
        EventDetailActivity preview = next(EventDetailActivity.class);
        shadowOf(getMainLooper()).idle();
        assertEquals("Riverside Jazz Night", text(preview, R.id.text_title));
        assertEquals("Shaniwar Wada Grounds, Shaniwar Peth, Pune", text(preview, R.id.tv_venue_location));
        // The preview is an EventDetailActivity showing the draft, with its ticket-detail button
        // hidden. Finishing it returns to step four, where next is pressed again.
        assertEquals(View.GONE, preview.findViewById(R.id.btn_ticket_detail).getVisibility());
        preview.finish();
        click(four, R.id.btn_next);
        pumpUntil(() -> "1".equals(draft(eventId).optString("is_paid")));

        // the tickets: a limited paid one, then (btn_add) an unlimited one, then submit
        AddTicketInfoActivity gold = next(AddTicketInfoActivity.class);
        // The currency spinner fills only when the currency request returns, so the test waits for
        // its three entries before selecting position 1 in fillTicket.
        pumpUntil(() -> ((Spinner) gold.findViewById(R.id.sp_currency)).getCount() == 3);
        fillTicket(gold, "Gold Circle", "800", 1);
        // Seat type 1 needs a seat count, typed here as 40. The Standing ticket uses seat type 2,
        // which leaves the field INVISIBLE (checked below), and the server later reports its seats
        // as empty.
        type(gold, R.id.edt_availble_seat, "40");
        click(gold, R.id.edt_fields);
        Dialog fields = ShadowDialog.getLatestDialog();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) fields.findViewById(R.id.recyclerview);
        // Ticking the first checkbox in the additional-fields dialog and pressing continue writes
        // the chosen field name, "Company", into edt_fields.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chk_field).performClick();
        fields.findViewById(R.id.btn_continue).performClick();
        assertEquals("Company", text(gold, R.id.edt_fields));
        // btn_add stores this ticket in the collected list and opens a new, empty form for the
        // next one.
        click(gold, R.id.btn_add);
        AddTicketInfoActivity standing = next(AddTicketInfoActivity.class);
        pumpUntil(() -> ((Spinner) standing.findViewById(R.id.sp_currency)).getCount() == 3);
        fillTicket(standing, "Standing", "300", 2);
        assertEquals(View.INVISIBLE, standing.findViewById(R.id.edt_availble_seat).getVisibility());
        click(standing, R.id.btn_submit);
        // Submitting runs requests before the confirmation appears. The wait is for a showing
        // dialog that has a done button, so a progress dialog shown in the meantime does not end
        // the wait early.
        pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_done) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Event submitted successfully.", ((TextView) done.findViewById(R.id.txt_common)).getText().toString());
        done.findViewById(R.id.txt_done).performClick();
        // The done button of the confirmation leads back to the home screen.
        HomeActivity back = next(HomeActivity.class);

        // the event is in My Events, with its two tickets
        click(back, R.id.nav_my_events);
        MyEventActivity mine = next(MyEventActivity.class);
        RecyclerView events = (RecyclerView) mine.findViewById(R.id.recycler_my_event);
        // The manager's list holds six events once loaded, and the new one is expected at the last
        // position, 5.
        pumpUntil(() -> events.getAdapter() != null && events.getAdapter().getItemCount() == 6);
        shadowOf(getMainLooper()).idle();
        View row = row(events, 5);
        assertTrue(texts(row).contains("Riverside Jazz Night"));
        row.findViewById(R.id.item_show_ticket).performClick();
        EventTicketListActivity tickets = next(EventTicketListActivity.class);
        pumpUntil(() -> screen(tickets).contains("Standing"));
        assertTrue(screen(tickets).contains("Gold Circle"));
        // The ticket list shows the price 800 with two decimals and a "/-" suffix.
        assertTrue(screen(tickets).contains("800.00/-"));
        // Tickets come back in the order they were added, so index 0 is Gold Circle with its 40
        // seats, and index 1 is Standing, whose seat count is an empty string.
        JSONArray seats = api("ActionToCall", "geteventtickets", "event", eventId, "is_eventmanager", "1").getJSONArray("info");
        assertEquals("40", seats.getJSONObject(0).getString("availableseats"));
        assertEquals("", seats.getJSONObject(1).getString("availableseats"));

        // Submission leaves no draft for user 1 on the server.
        assertEquals("No drafts", api("ActionToCall", "getUserDraftEvent", "userid", "1").getString("msg"));
        JSONObject detail = api("ActionToCall", "geteventdetails", "event", eventId).getJSONObject("info");
        assertEquals(2, detail.getJSONArray("gallery").length());
        for (int i = 0; i < 2; i++) {
            // Each stored gallery URL must answer 200, which shows both uploads are reachable
            // files and not just recorded names.
            assertEquals(200, ((HttpURLConnection) new URL(detail.getJSONArray("gallery").getString(i)).openConnection()).getResponseCode());
        }
    }

    /**
     * Presses next on step one with one thing missing each time, and checks that the checks come
     * in the order title, category, cover, gallery selection, gallery upload.
     */
    @Test
    public void stepOneChecksTitleCategoryCoverAndGalleryInTurn() {
        HomeActivity home = home();
        click(home, R.id.nav_create_event);
        CreateEventActivityOne one = next(CreateEventActivityOne.class);
        click(one, R.id.btn_next);
        assertEquals("Please enter event name first", toast());
        // An empty title gives both a toast and an error on the text-input layout. Typing a title
        // clears the error at once, without another press of next.
        assertEquals(app.getString(R.string.event_title_error), error(one, R.id.text_input_eventname));
        type(one, R.id.edt_eventname, "Riverside Jazz Night");
        assertEquals(null, error(one, R.id.text_input_eventname));
        click(one, R.id.btn_next);
        assertEquals("Please select event category", toast());
        chooseCategories(one, 1);
        click(one, R.id.btn_next);
        assertEquals("Please select event cover banner", toast());
        click(one, R.id.ll_upload);
        // Upload with nothing chosen names the first missing item, the cover.
        assertEquals("Please select cover image", toast());

        // the cover from the gallery: the storage permission asked and granted, then the picked image
        Gallery.path = image(Color.MAGENTA);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        click(one, R.id.iv_add_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_new_photo_from_gallery).performClick();
        // Only storage permission is granted here. After it the activity starts an ACTION_PICK
        // intent instead of the camera.
        one.onRequestPermissionsResult(99, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(one).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned URI ends in /7, but the provider ignores the id and resolves it to the
        // magenta file.
        shadowOf(one).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7")));
        assertEquals(View.VISIBLE, one.findViewById(R.id.relative_cover).getVisibility());

        click(one, R.id.btn_next);
        assertEquals("Please select event gallery images", toast());
        click(one, R.id.ll_upload);
        assertEquals("Please select event images", toast());
        pickGallery(one, Color.CYAN);
        assertEquals(View.GONE, one.findViewById(R.id.tv_no_image).getVisibility());
        click(one, R.id.btn_next);
        // With a cover and one picked image, next still refuses until the images have been
        // uploaded.
        assertEquals("Please upload event gallery images", toast());
        click(one, R.id.cover_delete);
        // Deleting the cover shows the add area again, and next falls back to the cover message.
        assertEquals(View.VISIBLE, one.findViewById(R.id.linear_add_more).getVisibility());
        click(one, R.id.btn_next);
        assertEquals("Please select event cover banner", toast());
    }

    @Test
    public void stepTwoChecksTheEightVenueFieldsInOrder() {
        // Opened directly with the "add" extra, as step one would open it, so no draft from an
        // earlier step is needed.
        CreateEventActivityTwo two = start(CreateEventActivityTwo.class, step(CreateEventActivityTwo.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_done).performClick();
        click(two, R.id.btn_next);
        // The landmark check comes first and is reported as a toast, not as a field error.
        assertEquals("Please enter event landmark location", toast());
        type(two, R.id.edt_landmark, "Riverside");
        // Each row holds an edit text id, its text-input layout id and the expected error string.
        // Latitude and longitude share lat_error.
        int[][] fields = {{R.id.edt_city, R.id.text_input_city, R.string.city_error},
                {R.id.edt_state, R.id.text_input_state, R.string.state_error},
                {R.id.edt_country, R.id.text_input_country, R.string.country_error},
                {R.id.edt_zip, R.id.text_input_zip, R.string.zip_error},
                {R.id.edt_latitute, R.id.text_input_latitute, R.string.lat_error},
                {R.id.edt_longitute, R.id.text_input_longitute, R.string.lat_error},
                {R.id.edt_venue_address, R.id.text_input_vaddress, R.string.address_error}};
        // Each press of next reports only the first empty field left in the table's order. Typing
        // "7" into it clears that error, so the next pass reaches the following row.
        for (int[] f : fields) {
            click(two, R.id.btn_next);
            assertEquals(app.getString(f[2]), error(two, f[1]));
            type(two, f[0], "7");
            assertEquals(null, error(two, f[1]));
        }
        type(two, R.id.edt_city, " ");
        // A lone space counts as empty, and the error comes back as soon as it is typed.
        assertEquals(app.getString(R.string.city_error), error(two, R.id.text_input_city));
        type(two, R.id.edt_city, "Pune");
        click(two, R.id.btn_next);
        next(CreateEventActivityThird.class);
    }

    @Test
    public void stepThreeKeepsTheDatesInOrderAndChecksTheContactDetails() {
        CreateEventActivityThird three = start(CreateEventActivityThird.class, step(CreateEventActivityThird.class));
        click(three, R.id.btn_next);
        assertEquals("Please select event from date", toast());
        // The to-date picker refuses to open before a from date is set.
        click(three, R.id.edt_to_date);
        assertEquals("Please select event from date first", toast());
        // pickDate returns the date the picker opened at. The from picker starts at today.
        assertEquals(LocalDate.now(), pickDate(three, R.id.edt_from_date, day));
        click(three, R.id.btn_next);
        assertEquals("Please select event to date", toast());
        // The to picker starts at the chosen from date, day, not at today.
        assertEquals(day, pickDate(three, R.id.edt_to_date, day.plusDays(2)));
        // a from date after the to date clears the to date, whose picker then starts at the new from date
        pickDate(three, R.id.edt_from_date, day.plusDays(5));
        assertEquals("To Date", text(three, R.id.edt_to_date));
        assertEquals(day.plusDays(5), pickDate(three, R.id.edt_to_date, day.plusDays(6)));
        assertEquals(day.plusDays(6).toString(), text(three, R.id.edt_to_date));

        click(three, R.id.btn_next);
        assertEquals(app.getString(R.string.mobile_error), error(three, R.id.text_input_phone));
        type(three, R.id.edt_phone, "12");
        // Two digits is a phone number too short, and it gets a different message from an empty
        // field.
        assertEquals(app.getString(R.string.mobile_valid_error), error(three, R.id.text_input_phone));
        type(three, R.id.edt_phone, "9876501234");
        click(three, R.id.btn_next);
        assertEquals(app.getString(R.string.email_error), error(three, R.id.text_input_email));
        type(three, R.id.edt_email, "jazz@");
        click(three, R.id.btn_next);
        assertEquals(app.getString(R.string.email_vslid_error), error(three, R.id.text_input_email));
        type(three, R.id.edt_email, "jazz@example.com");
        click(three, R.id.btn_next);
        assertEquals(app.getString(R.string.website_error), error(three, R.id.text_input_website));
        type(three, R.id.edt_website, "not a site");
        assertEquals(app.getString(R.string.website_url_error), error(three, R.id.text_input_website));
        // A website without a scheme, "example.com/jazz", is accepted, while "not a site" is not.
        type(three, R.id.edt_website, "example.com/jazz");
        click(three, R.id.btn_next);
        assertEquals(app.getString(R.string.event_des_error), error(three, R.id.text_input_event_des));
        type(three, R.id.edt_event_des, "Jazz by the river.");
        click(three, R.id.btn_next);
        assertEquals(app.getString(R.string.event_participent_error), error(three, R.id.text_input_participent));
        type(three, R.id.edt_participent, "Food trucks");
        click(three, R.id.btn_next);
        next(CreateEventActivityFourth.class);
    }

    @Test
    public void stepFourNeedsTermsAndValidLinksAndAFreeEventGetsFreeTickets() {
        // Step four opened directly with the add extra, like the other single-step tests.
        CreateEventActivityFourth four = start(CreateEventActivityFourth.class, step(CreateEventActivityFourth.class));
        click(four, R.id.btn_next);
        assertEquals(app.getString(R.string.terms_error), error(four, R.id.text_input_terms));
        type(four, R.id.edt_terms, "No refunds.");
        int[][] links = {{R.id.edt_video, R.id.text_input_video, R.string.video_url_error},
                {R.id.edt_fb, R.id.text_input_fb, R.string.fb_url_error},
                {R.id.edt_gplus, R.id.text_input_gplus, R.string.gplus_url_error},
                {R.id.edt_twitter, R.id.text_input_twitter, R.string.twitter_url_error},
                {R.id.edt_linkedin, R.id.text_input_linkedin, R.string.linkedin_url_error},
                {R.id.edt_pintrest, R.id.text_input_pintrest, R.string.pinterest_url_error},
                {R.id.edt_youtube, R.id.text_input_youtube, R.string.youtube_url_error}};
        // Each link gets bad text and is then corrected to a valid URL. The correction lets the
        // next press of next reach the following link's check.
        for (int[] f : links) {
            type(four, f[0], "not a link");
            click(four, R.id.btn_next);
            assertEquals(app.getString(f[2]), error(four, f[1]));
            type(four, f[0], "https://example.com/jazz");
        }
        four.findViewById(R.id.radioFree).performClick();
        click(four, R.id.btn_next);
        // A Free event also goes on to the ticket form. There an alert shows the draft-complete
        // message once the form has loaded.
        AddTicketInfoActivity free = next(AddTicketInfoActivity.class);
        pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.draft_complete_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Ticket Type (Free)", text(free, R.id.tv_ticket_type));
        // For a free ticket the add button and the price, tax and currency rows are all GONE.
        for (int id : new int[]{R.id.btn_add, R.id.linear_price, R.id.linear_tax, R.id.linear_currency}) {
            assertEquals(View.GONE, free.findViewById(id).getVisibility());
        }
        click(free, R.id.btn_submit);
        // Submit still checks the first ticket field, the name.
        assertEquals(app.getString(R.string.ticket_name_error), error(free, R.id.til_ticket_name));
    }

    @Test
    public void backFromATicketFormDropsTheTicketItReturnsTo() {
        // Extras for a Paid event being added, with an empty event id.
        Intent intent = new Intent(app, AddTicketInfoActivity.class).putExtra("type", "Paid").putExtra("eId", "").putExtra("action", "add");
        AddTicketInfoActivity first = start(AddTicketInfoActivity.class, intent);
        pumpUntil(() -> ((Spinner) first.findViewById(R.id.sp_currency)).getCount() == 3);
        fillTicket(first, "Gold Circle", "800", 1);
        type(first, R.id.edt_availble_seat, "40");
        click(first, R.id.btn_add);
        AddTicketInfoActivity second = next(AddTicketInfoActivity.class);
        pumpUntil(() -> ((Spinner) second.findViewById(R.id.sp_currency)).getCount() == 3);
        fillTicket(second, "Standing", "300", 2);
        click(second, R.id.btn_add);
        // Back from the third, empty form returns to the second.
        next(AddTicketInfoActivity.class).onBackPressed();
        // back on the second form: the first ticket alone stays collected, each value in its place
        assertEquals("[\"Gold Circle\"]", ApiConstant.jsonName.toString());
        assertEquals("[\"0\"]", ApiConstant.jsonSeat.toString());
        assertEquals("[\"40\"]", ApiConstant.jsonAvailbleSeat.toString());
        assertEquals("[\"800\"]", ApiConstant.jsonPrice.toString());
    }

    /**
     * The server refuses draft saves, file upload and the currency list, and each refused request
     * must be sent exactly once.
     */
    @Test
    public void draftSavesUploadAndCurrenciesTheServerRefusesFailOnce() {
        // The refusals are set before any screen opens, so every call of these actions in this
        // test fails.
        for (String action : new String[]{"createDaftEvent", "uploadEventFiles", "getCurrency"}) server.refuse(action);
        HomeActivity home = home();
        click(home, R.id.nav_create_event);
        CreateEventActivityOne one = next(CreateEventActivityOne.class);
        type(one, R.id.edt_eventname, "Riverside Jazz Night");
        leaveSavesOnce(one, R.id.edt_eventname, R.id.multi_spinner);
        click(one, R.id.iv_add_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_take_new_photo).performClick();
        one.onRequestPermissionsResult(98, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(one).receiveResult(shadowOf(one).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", bitmap(Color.RED)));
        pickGallery(one, Color.GREEN);
        click(one, R.id.ll_upload);
        // The progress dialog shows while the refused upload runs and hides once it fails, after
        // exactly one call.
        assertTrue(progress(one).isShowing());
        pumpUntil(() -> !progress(one).isShowing());
        assertEquals(1, server.calls("uploadEventFiles"));

        // steps 2 to 4: leaving a field saves a draft, sent once each
        CreateEventActivityTwo two = start(CreateEventActivityTwo.class, step(CreateEventActivityTwo.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_done).performClick();
        // Each step's draft save is checked on a step opened directly, moving the focus between
        // two of its fields.
        leaveSavesOnce(two, R.id.edt_city, R.id.edt_state);
        leaveSavesOnce(start(CreateEventActivityThird.class, step(CreateEventActivityThird.class)), R.id.edt_phone, R.id.edt_email);
        leaveSavesOnce(start(CreateEventActivityFourth.class, step(CreateEventActivityFourth.class)), R.id.edt_terms, R.id.edt_youtube);

        AddTicketInfoActivity t = start(AddTicketInfoActivity.class, new Intent(app, AddTicketInfoActivity.class)
                .putExtra("type", "Paid").putExtra("eId", "").putExtra("action", "add"));
        // The ticket form requests currencies when it opens. After the refusal the progress dialog
        // closes and the call count stays at 1.
        pumpUntil(() -> !progress(t).isShowing());
        assertEquals(1, server.calls("getCurrency"));
    }

    @Test
    public void ticketFormChecksEachFieldInTurnAndThePickerRanges() {
        // Submit with no collected ticket must give "Please add data first". Earlier tests in the
        // same run can leave entries in this static array, so it is emptied first.
        ApiConstant.jsonName = new JSONArray(); // no ticket collected yet, as in a new session
        AddTicketInfoActivity t = start(AddTicketInfoActivity.class, new Intent(app, AddTicketInfoActivity.class)
                .putExtra("type", "Paid").putExtra("eId", "").putExtra("action", "add"));
        pumpUntil(() -> ((Spinner) t.findViewById(R.id.sp_currency)).getCount() == 3);
        click(t, R.id.btn_submit);
        assertEquals("Please add data first", toast());
        click(t, R.id.btn_add);
        assertEquals(app.getString(R.string.ticket_name_error), error(t, R.id.til_ticket_name));
        type(t, R.id.edt_ticket_name, "Gold Circle");
        click(t, R.id.btn_add);
        // Without a validity from date, both the validity-to and the selling-from pickers refuse
        // to open.
        assertEquals(app.getString(R.string.ticket_validity_error), error(t, R.id.til_ticket_validity_from));
        click(t, R.id.edt_ticket_validity_to);
        assertEquals("Please select ticket validity from date first.", toast());
        click(t, R.id.edt_selling_from);
        assertEquals("Please select ticket validity first", toast());
        pickDate(t, R.id.edt_ticket_validity_from, day);
        click(t, R.id.btn_add);
        assertEquals(app.getString(R.string.ticket_validity_error), error(t, R.id.til_ticket_validity_to));
        // The validity-to picker starts at the from date.
        assertEquals(day, pickDate(t, R.id.edt_ticket_validity_to, day.plusDays(1)));
        // A new from date after the to date is refused with a toast, and the field keeps day,
        // written yyyy/MM/dd.
        pickDate(t, R.id.edt_ticket_validity_from, day.plusDays(3));
        assertEquals("Validity To date should be after From date", toast());
        assertEquals(day.toString().replace('-', '/'), text(t, R.id.edt_ticket_validity_from));
        click(t, R.id.btn_add);
        assertEquals(app.getString(R.string.ticket_selling_error), error(t, R.id.til_selling_from));
        click(t, R.id.edt_selling_to);
        assertEquals("Please select ticket selling from date first.", toast());
        // Validity runs from day to day.plusDays(1), so selling from day.plusDays(2) is refused
        // and day.minusDays(5) is accepted.
        pickDate(t, R.id.edt_selling_from, day.plusDays(2));
        assertEquals("Selling date is not allowed after ticket validity date", toast());
        pickDate(t, R.id.edt_selling_from, day.minusDays(5));
        click(t, R.id.btn_add);
        assertEquals(app.getString(R.string.ticket_selling_error), error(t, R.id.til_selling_to));
        pickDate(t, R.id.edt_selling_to, day);
        // a second To date is checked against the From date shown
        pickDate(t, R.id.edt_selling_to, day.minusDays(2));
        assertEquals(day.minusDays(2).toString().replace('-', '/'), text(t, R.id.edt_selling_to));
        click(t, R.id.btn_add);
        assertEquals(app.getString(R.string.ticket_timing_error), error(t, R.id.til_timing_from));
        pickTime(t, R.id.edt_timing_from, 18, 0);
        // 17:30 is before 18:00, so the end time is refused with a toast and the to field stays
        // empty, as the next error shows.
        pickTime(t, R.id.edt_timing_to, 17, 30);
        assertEquals("Event end time should be greater than event start time", toast());
        click(t, R.id.btn_add);
        assertEquals(app.getString(R.string.ticket_timing_error), error(t, R.id.til_timing_to));
        pickTime(t, R.id.edt_timing_to, 22, 30);
        // Times are shown in 12-hour form with AM/PM: 18:00 becomes "6:00 PM".
        assertEquals("6:00 PM - 10:30 PM", text(t, R.id.edt_timing_from) + " - " + text(t, R.id.edt_timing_to));
        // a device language with other AM/PM markers takes the end time as well
        Locale device = Locale.getDefault();
        // Under the Korean locale, 23:00 must still be taken and shown as "11:00 PM". The finally
        // block restores the default locale so later tests are unaffected.
        Locale.setDefault(Locale.KOREA);
        try {
            pickTime(t, R.id.edt_timing_to, 23, 0);
        } finally {
            Locale.setDefault(device);
        }
        assertEquals("11:00 PM", text(t, R.id.edt_timing_to));

        click(t, R.id.btn_add);
        assertEquals("Please select currency", toast());
        select(t, R.id.sp_currency, 2);
        click(t, R.id.btn_add);
        // The price and tax errors are plain strings, not resources.
        assertEquals("Please enter price", error(t, R.id.til_price));
        type(t, R.id.edt_price, "20");
        click(t, R.id.btn_add);
        assertEquals("Please enter tax", error(t, R.id.til_tax));
        type(t, R.id.edt_tax, "5");
        click(t, R.id.btn_add);
        assertEquals(app.getString(R.string.ticket_no_member_error), error(t, R.id.til_nom));
        type(t, R.id.edt_nom, "0");
        click(t, R.id.btn_add);
        // A member count of 0 gets a different error from an empty field.
        assertEquals(app.getString(R.string.ticket_member_error), error(t, R.id.til_nom));
        type(t, R.id.edt_nom, "2");
        click(t, R.id.btn_add);
        assertEquals("Please set multi member", toast());
        select(t, R.id.sp_multi_member, 1);
        click(t, R.id.btn_add);
        assertEquals("Please select seat type", toast());
        select(t, R.id.sptickect, 1);
        click(t, R.id.btn_add);
        // Seat type 1 needs a seat count, and its absence is reported as a toast using the
        // ticket_seat_error string.
        assertEquals(app.getString(R.string.ticket_seat_error), toast());
        type(t, R.id.edt_availble_seat, "10");
        click(t, R.id.btn_add);
        assertEquals("Please select additional info", toast());
        select(t, R.id.sp_additional_info, 1);
        // Additional-info option 1 shows the extra-info row.
        assertEquals(View.VISIBLE, t.findViewById(R.id.linear_add_info).getVisibility());
        click(t, R.id.btn_add);
        AddTicketInfoActivity another = next(AddTicketInfoActivity.class);
        // The form opened by btn_add starts empty. Back then closes it.
        assertEquals("", text(another, R.id.edt_ticket_name));
        another.onBackPressed();
    }

    // ---- helpers

    /** The device's media store: the one image a gallery pick returns. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself. Tests set the path before a
         * gallery pick runs.
         */
        static String path;

        /**
         * Ignores the URI, projection, selection and order. Every query returns one row with a
         * single DATA column holding path.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Reports PNG for every URI, matching the files image writes.
         */
        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A wizard step opened as the step before it opens it when creating a new event. */
    private Intent step(Class<?> screen) {
        return new Intent(app, screen).putExtra("event_type", "add");
    }

    private HomeActivity home() {
        // Logs in as a manager with the true flag, then waits until the static category list
        // HomeFragment.multiSpinner_createEvent is non-null and non-empty before returning.
        HomeActivity home = logIn("manager@example.com", "manager123", true);
        pumpUntil(() -> HomeFragment.multiSpinner_createEvent != null && HomeFragment.multiSpinner_createEvent.size() > 0);
        return home;
    }

    /** Leaves a field for another (a draft save the server refuses) and checks the save was sent once. */
    private void leaveSavesOnce(Activity a, int from, int to) {
        // The first 300 ms pump lets any save already in flight be counted. Only the save caused
        // by the focus move then falls inside the 500 ms window.
        assertTrue(a.findViewById(from).requestFocus());
        pump(300);
        int saves = server.calls("createDaftEvent");
        assertTrue(a.findViewById(to).requestFocus());
        pump(500);
        // Exactly one more createDaftEvent call is expected. More than one, or none, fails here.
        assertEquals(saves + 1, server.calls("createDaftEvent"));
    }

    /** The progress dialog BaseActivity shows while a request runs. */
    private static Dialog progress(BaseActivity screen) {
        // Reads the dialog field of BaseActivity directly, which works because the test shares the
        // app's package.
        return screen.dialog;
    }

    private String pref(String key) {
        // Returns the string stored under key in the app preferences.
        return AppPreferences.getAppPreferences(app).getStringValue(key);
    }

    /** Moves the focus from one field to another, as a tap on the next field does. */
    private static void leave(Activity a, int from, int to) {
        // Both requestFocus calls must succeed, since the focus change from the first field is
        // what the screen reacts to.
        assertTrue(a.findViewById(from).requestFocus());
        assertTrue(a.findViewById(to).requestFocus());
    }

    private void chooseCategories(CreateEventActivityOne one, int... positions) {
        click(one, R.id.multi_spinner);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int p : positions) {
            // The item id passed equals the position, and clicking a row toggles that category in
            // the multi-choice dialog.
            dialog.getListView().performItemClick(null, p, p);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button applies the choice. Idling runs the work it posts, such as the draft
        // save.
        shadowOf(getMainLooper()).idle();
    }

    private void pickGallery(CreateEventActivityOne one, int... colors) {
        click(one, R.id.ll_add);
        Intent album = shadowOf(one).getNextStartedActivityForResult().intent;
        // The album picker is asked for at most 5 images.
        assertEquals(5, album.getIntExtra("limit", 0));
        ArrayList<Image> images = new ArrayList<>();
        for (int c : colors) {
            images.add(new Image(image(c)));
        }
        // Each picked image is a real PNG written by image, returned under the "images" extra as a
        // parcelable list.
        shadowOf(one).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
    }

    /** A picture on the device's storage. */
    private String image(int color) {
        // The file is named after the color in hex, so Color.RED (0xFFFF0000) gives
        // "imgffff0000.png", and a second call with the same color writes over the same file.
        File f = new File(app.getCacheDir(), "img" + Integer.toHexString(color) + ".png");
        try (OutputStream out = new FileOutputStream(f)) {
            bitmap(color).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Wrapped unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
        return f.getAbsolutePath();
    }

    private static Bitmap bitmap(int color) {
        // Every test picture is 64x48 ARGB_8888, filled with one color.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static Address address(String line, String city, String state, String zip, double lat, double lng) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, line);
        a.setLocality(city);
        a.setAdminArea(state);
        a.setCountryName("India");
        a.setPostalCode(zip);
        a.setLatitude(lat);
        a.setLongitude(lng);
        return a;
    }

    private GoogleMap map(CreateEventActivityTwo two) {
        // Three seconds of main-looper time let the map fragment finish setting up before the map
        // is requested.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        GoogleMap[] map = new GoogleMap[1];
        ((WorkaroundMapFragment) two.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The idle delivers the getMapAsync callback. Without it map[0] would still be null.
        shadowOf(getMainLooper()).idle();
        return map[0];
    }

    /** Types into the landmark field and picks a suggestion the places service offered. */
    private void pickPlace(CreateEventActivityTwo two, String typed, String suggestion) {
        AutoCompleteTextView landmark = (AutoCompleteTextView) two.findViewById(R.id.edt_landmark);
        landmark.requestFocus();
        type(two, R.id.edt_landmark, typed);
        // Suggestions arrive from the places request, so the test waits until the adapter has at
        // least one.
        pumpUntil(() -> landmark.getAdapter() != null && landmark.getAdapter().getCount() > 0);
        int position = -1;
        for (int i = 0; i < landmark.getAdapter().getCount(); i++) {
            // The loop does not stop at a match, so with duplicates the last matching position is
            // used.
            if (landmark.getAdapter().getItem(i).equals(suggestion)) position = i;
        }
        assertTrue("suggested: " + suggestion, position >= 0);
        landmark.showDropDown();
        shadowOf(getMainLooper()).idle();
        // The dropdown must be showing before its popup can take the click. The idle after the
        // click runs the place lookup that fills the fields.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
        shadowOf(getMainLooper()).idle();
    }

    /** A ticket with all its fields: valid and on sale from the event day on, 6 to 11 PM, in rupees. */
    private void fillTicket(AddTicketInfoActivity t, String name, String price, int seatType) {
        // Validity runs from day to day.plusDays(1), selling from day.minusDays(20) to day, and
        // timing from 18:00 to 23:00. These values pass every range check exercised in
        // ticketFormChecksEachFieldInTurnAndThePickerRanges.
        type(t, R.id.edt_ticket_name, name);
        pickDate(t, R.id.edt_ticket_validity_from, day);
        pickDate(t, R.id.edt_ticket_validity_to, day.plusDays(1));
        pickDate(t, R.id.edt_selling_from, day.minusDays(20));
        pickDate(t, R.id.edt_selling_to, day);
        pickTime(t, R.id.edt_timing_from, 18, 0);
        pickTime(t, R.id.edt_timing_to, 23, 0);
        // Spinner positions are fixed: currency 1, multi-member 2, additional info 2 and status 1.
        // Only the seat type varies by caller.
        select(t, R.id.sp_currency, 1);
        type(t, R.id.edt_price, price);
        type(t, R.id.edt_tax, "18");
        type(t, R.id.edt_nom, "1");
        select(t, R.id.sp_multi_member, 2);
        select(t, R.id.sptickect, seatType);
        select(t, R.id.sp_additional_info, 2);
        select(t, R.id.spstatus, 1);
    }

    private static List<String> screen(Activity a) {
        // Collects the text of every view under the window's decor view.
        return texts(a.getWindow().getDecorView());
    }

    /** The draft as the server keeps it, through its own HTTP API. */
    private JSONObject draft(String eventId) {
        // Queries user 1's draft by event id and returns its "info" object, or null when the reply
        // has none.
        return api("ActionToCall", "userdrafteventdetails", "userid", "1", "event", eventId).optJSONObject("info");
    }
}
