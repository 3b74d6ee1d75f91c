/*
 * Drives an organiser's and a customer's screens through Robolectric against the test server
 * inherited from AppTest, covering My Events, an event's ticket list and its participants with
 * their spreadsheet export. Each test logs in, opens screens by clicking views or starting
 * activities with intent extras, then polls with pumpUntil because every list and form fills
 * asynchronously from the server. Outcomes are checked in three places: the views, toasts and
 * dialogs; the server's own answers through api calls; and, for the export, the DownloadManager
 * shadow and the downloaded workbook. server.refuse makes one named action fail, which the refusal
 * tests use to check that each screen's wait dialog still closes.
 */
package com.brimedor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My events, the organiser's tickets of an event, its participants and their export. */
public class ManageEventsJobsTest extends AppTest {

    // ---- my events

    @Test
    public void myEventsShowsTheOrganisersEventsAndOpensEditsDeletesAndRefreshes() throws Exception {
        MyEventActivity my = myEvents();
        RecyclerView list = my.findViewById(R.id.recycler_my_event);
        // Five seeded events; the tests below rely on their order: row 0 is the festival, row 3
        // the workshop and row 4 the pending rally.
        assertEquals(5, list.getAdapter().getItemCount());
        View festival = row(list, 0);
        assertEquals("Monsoon Music Festival", text(festival, R.id.item_event_name));
        assertEquals("Mar 12 - Mar 14", text(festival, R.id.item_date));
        assertEquals("Approved", text(festival, R.id.item_status));
        ImageView cover = festival.findViewById(R.id.event_image);
        // The cover image loads asynchronously, so the test polls until a decoded bitmap 320
        // pixels wide is set on the view.
        pumpUntil(() -> bitmapWidth(cover) == 320);

        // Clicking the whole row opens the event's detail screen, whose venue text arrives from
        // the server later than the title.
        assertTrue(festival.performClick());
        EventDetailActivity detail = next(EventDetailActivity.class);
        pumpUntil(() -> text(detail, R.id.tv_venue_location).startsWith("Shaniwar Wada Grounds"));
        assertEquals("Monsoon Music Festival", text(detail, R.id.text_title));

        // The edit button on the same row starts the creation form in "edit" mode; the form fills
        // its fields from the server, so the name is polled rather than read at once.
        assertTrue(festival.findViewById(R.id.item_edit_event).performClick());
        CreateEventActivityOne edit = next(CreateEventActivityOne.class);
        assertEquals("edit", edit.getIntent().getStringExtra("event_type"));
        pumpUntil(() -> text(edit, R.id.edt_eventname).equals("Monsoon Music Festival"));

        View workshop = row(list, 3);
        assertEquals("Startup Product Workshop", text(workshop, R.id.item_event_name));
        assertTrue(workshop.findViewById(R.id.btn_delete).performClick());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message ends with a space, and the assertion compares it exactly.
        assertEquals("Do you really want to delete the event ", shadowOf(confirm).getMessage().toString());
        // Only the positive button deletes; the list shrinking to 4 shows the adapter was updated
        // after the server answered.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pumpUntil(() -> list.getAdapter().getItemCount() == 4);
        // The server is asked directly, so the check does not depend on the activity's own list;
        // event 104 is the workshop, gone both from user 1's events and from the detail lookup.
        assertFalse(api("ActionToCall", "getUserEvent", "userid", "1").toString().contains("Startup Product Workshop"));
        assertEquals("Event not found", api("ActionToCall", "geteventdetails", "event", "104").getString("msg"));

        // changed elsewhere (the web panel, another device): a pull brings the list up to date
        api("ActionToCall", "deleteEvent", "event_id", "103");
        // onRefresh is called directly, as a pull-to-refresh gesture would; the reload drops event
        // 103 and leaves 3 rows, with Food Truck Rally now at index 2.
        my.onRefresh();
        pumpUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Food Truck Rally", text(row(list, 2), R.id.item_event_name));
    }

    @Test
    public void pendingEventIsMarkedAndItsActionsRefusedAndDeleteNeedsYes() throws Exception {
        MyEventActivity my = myEvents();
        RecyclerView list = my.findViewById(R.id.recycler_my_event);
        View rally = row(list, 4);
        assertEquals("Pending", text(rally, R.id.item_status));
        // A pending event hides its participants button entirely.
        assertEquals(View.GONE, rally.findViewById(R.id.item_participants_event).getVisibility());
        // The row click, the tickets button and the edit button are each tried in turn.
        for (View action : new View[]{rally, rally.findViewById(R.id.item_show_ticket), rally.findViewById(R.id.item_edit_event)}) {
            // Toasts are reset on each pass, so toast() reads only the toast raised by this click.
            ShadowToast.reset();
            assertTrue(action.performClick());
            assertEquals("Event is not approved from admin", toast());
            // A null next intent proves the refused action started no screen.
            assertNull(shadowOf(app).getNextStartedActivity());
        }

        assertTrue(rally.findViewById(R.id.btn_delete).performClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A fixed pump is used because nothing visible changes after "No"; the count staying at 5
        // and the server still listing the rally show no delete was sent.
        pump(300);
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(api("ActionToCall", "getUserEvent", "userid", "1").toString().contains("Food Truck Rally"));
    }

    @Test
    public void userWithoutEventsSeesTheNoDataPanel() {
        // Logs in as the customer, who has no events of their own.
        HomeActivity home = logIn("customer@example.com", "customer123", false);
        click(home, R.id.nav_my_events);
        MyEventActivity my = next(MyEventActivity.class);
        pumpUntil(() -> my.findViewById(R.id.linear_no_data).getVisibility() == View.VISIBLE);
        // With nothing to show, the list itself is hidden, not just left empty.
        assertEquals(View.GONE, my.findViewById(R.id.recycler_my_event).getVisibility());
    }

    @Test
    public void myEventsAndTheirDeleteEndTheirWaitWhenTheServerRefuses() {
        MyEventActivity my = myEvents();
        RecyclerView list = my.findViewById(R.id.recycler_my_event);
        // The refusal is set before the click, so the one delete request fails.
        server.refuse("deleteEvent");
        assertTrue(row(list, 3).findViewById(R.id.btn_delete).performClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the request has been sent and the activity's progress dialog is closed;
        // checking the call count first keeps the loop from stopping before the request is made.
        pumpUntil(() -> server.calls("deleteEvent") > 0 && !my.dialog.isShowing());
        // Exactly one call shows the refused delete is not retried, and the list keeps all 5 rows.
        assertEquals(1, server.calls("deleteEvent"));
        assertEquals(5, list.getAdapter().getItemCount());

        server.refuse("getUserEvent");
        // A fresh screen whose first load is refused must still close its wait dialog.
        MyEventActivity again = start(MyEventActivity.class);
        pumpUntil(() -> !again.dialog.isShowing());
    }

    // ---- the event's tickets for its organiser

    @Test
    public void organiserAddsATicketAndEditsOneFromTheEventsTicketList() throws Exception {
        RecyclerView events = myEvents().findViewById(R.id.recycler_my_event);
        assertTrue(row(events, 0).findViewById(R.id.item_show_ticket).performClick());
        // A controller is used instead of next, so the test can pause, stop and later restart the
        // list as Android would when another screen covers it.
        ActivityController<EventTicketListActivity> screen = controllerOfNext(EventTicketListActivity.class);
        EventTicketListActivity tickets = screen.get();
        RecyclerView list = tickets.findViewById(R.id.recycler_my_ticket);
        // The adapter may still be null before the first answer arrives, so it is checked before
        // counting.
        pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View gold = row(list, 0);
        assertEquals("Gold Pass", text(gold, R.id.item_ticket_title));
        // Prices are shown with two decimals and a "/-" suffix: 500 becomes "500.00/-".
        assertEquals("500.00/-", text(gold, R.id.item_ticket_price));
        assertEquals("Active", text(gold, R.id.item_ticket_status));

        click(tickets, R.id.fab_add);
        // The list is stopped while the add screen is in front; the restart below then makes it
        // reload.
        screen.pause().stop();
        AddTicketInfoActivity add = next(AddTicketInfoActivity.class);
        // The currency spinner is filled from the server; selecting position 1 before its 3
        // entries arrive would fail.
        pumpUntil(() -> ((Spinner) add.findViewById(R.id.sp_currency)).getCount() == 3);
        type(add, R.id.edt_ticket_name, "VIP Lounge");
        // Dates are relative to today, so the selling window (days 1 to 5) always ends before the
        // validity window (days 10 to 12) begins.
        LocalDate today = LocalDate.now();
        pickDate(add, R.id.edt_ticket_validity_from, today.plusDays(10));
        pickDate(add, R.id.edt_ticket_validity_to, today.plusDays(12));
        pickDate(add, R.id.edt_selling_from, today.plusDays(1));
        pickDate(add, R.id.edt_selling_to, today.plusDays(5));
        pickTime(add, R.id.edt_timing_from, 18, 0);
        pickTime(add, R.id.edt_timing_to, 22, 30);
        // Times show in 12-hour form: 18:00 is "6:00 PM".
        assertEquals("6:00 PM", text(add, R.id.edt_timing_from));
        select(add, R.id.sp_currency, 1);
        type(add, R.id.edt_price, "750");
        type(add, R.id.edt_tax, "18");
        type(add, R.id.edt_nom, "1");
        select(add, R.id.sp_multi_member, 2);
        select(add, R.id.sptickect, 1);
        type(add, R.id.edt_availble_seat, "20");
        select(add, R.id.sp_additional_info, 2);
        // Status position 1 is the choice the list later shows as "Active", and position 2, used
        // in the edit below, shows as "In-Active".
        select(add, R.id.spstatus, 1);
        click(add, R.id.btn_submit);
        // A successful save finishes the add screen, so polling isFinishing waits for the server's
        // answer.
        pumpUntil(add::isFinishing);
        assertEquals("Ticket saved", toast());

        screen.restart().resume();
        // The reload after resume shows the new ticket appended as the third row, with 750 shown
        // as "750.00/-".
        pumpUntil(() -> list.getAdapter().getItemCount() == 3);
        View vip = row(list, 2);
        assertEquals("VIP Lounge", text(vip, R.id.item_ticket_title));
        assertEquals("750.00/-", text(vip, R.id.item_ticket_price));
        assertEquals("Active", text(vip, R.id.item_ticket_status));

        assertTrue(row(list, 0).findViewById(R.id.item_ticket_edit).performClick());
        screen.pause().stop();
        AddTicketInfoActivity edit = next(AddTicketInfoActivity.class);
        // Name and currency are polled together, since the form's fields and its currency list can
        // arrive at different times.
        pumpUntil(() -> text(edit, R.id.edt_ticket_name).equals("Gold Pass")
                && ((Spinner) edit.findViewById(R.id.sp_currency)).getSelectedItemPosition() == 1);
        // The form shows the stored price without the list's "/-" suffix, and validity dates as
        // year/month/day.
        assertEquals("500.00", text(edit, R.id.edt_price));
        assertEquals("2036/03/12", text(edit, R.id.edt_ticket_validity_from));
        assertEquals("6:00 PM", text(edit, R.id.edt_timing_from));
        assertEquals("50", text(edit, R.id.edt_availble_seat));
        type(edit, R.id.edt_ticket_name, "Gold Pass Plus");
        type(edit, R.id.edt_price, "550");
        // Status position 2 turns the ticket "In-Active" in the list below.
        select(edit, R.id.spstatus, 2);
        click(edit, R.id.btn_submit);
        pumpUntil(edit::isFinishing);

        screen.restart().resume();
        pumpUntil(() -> text(row(list, 0), R.id.item_ticket_title).equals("Gold Pass Plus"));
        assertEquals("550.00/-", text(row(list, 0), R.id.item_ticket_price));
        assertEquals("In-Active", text(row(list, 0), R.id.item_ticket_status));
        // Gold Pass is ticket 201; the server itself now holds the new price, not only the list.
        assertEquals("550.00", api("ActionToCall", "getEventTicketDetails", "ticketId", "201").getJSONObject("info").getString("price"));
    }

    @Test
    public void customerSeesAnEventsTicketsWithoutTheirState() {
        logIn("customer@example.com", "customer123", false);
        // Opened directly with the event id and type extras, as a customer would reach it.
        EventTicketListActivity tickets = start(EventTicketListActivity.class, new Intent(app, EventTicketListActivity.class)
                .putExtra("eventId", "102").putExtra("type", "Free"));
        RecyclerView list = tickets.findViewById(R.id.recycler_my_ticket);
        pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Runner Entry", text(row(list, 0), R.id.item_ticket_title));
        // Customers get no status column on a ticket row.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.linear_status).getVisibility());
    }

    @Test
    public void ticketListEndsItsWaitWhenTheServerRefuses() {
        logIn("manager@example.com", "manager123", true);
        server.refuse("geteventtickets");
        EventTicketListActivity tickets = start(EventTicketListActivity.class, new Intent(app, EventTicketListActivity.class)
                .putExtra("eventId", "101").putExtra("type", "Paid"));
        // Only the wait dialog is checked: the refused load must not leave it showing.
        pumpUntil(() -> !tickets.dialog.isShowing());
    }

    // ---- participants and their export

    @Test
    public void participantsOfAnEventWithPaymentStateAndTheirSpreadsheet() throws Exception {
        // a customer books a Silver Pass through the booking screens and leaves before paying
        logIn("customer@example.com", "customer123", false);
        // Event 101 is the festival the manager's row 0 shows later.
        EventDetailActivity detail = start(EventDetailActivity.class, new Intent(app, EventDetailActivity.class).putExtra("eventId", "101"));
        pumpUntil(() -> text(detail, R.id.tv_venue_location).startsWith("Shaniwar Wada Grounds"));
        click(detail, R.id.btn_ticket_detail);
        TicketListActivity offer = next(TicketListActivity.class);
        RecyclerView offered = offer.findViewById(R.id.recyclerview);
        pumpUntil(() -> offered.getAdapter() != null && offered.getAdapter().getItemCount() == 2);
        // Row 1 of the offered tickets is the Silver Pass.
        assertTrue(row(offered, 1).findViewById(R.id.btn_book_now).performClick());
        BookTicketActivity book = next(BookTicketActivity.class);
        pumpUntil(() -> book.findViewById(R.id.btn_pay_now).getVisibility() == View.VISIBLE);
        click(book, R.id.btn_pay_now);
        // peek waits without taking the intent, so getNextStartedActivity can then take and check
        // it; the customer stops at the payment screen and never pays.
        pumpUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PaymentIntegrationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // another buyer pays for two Gold Passes
        JSONObject paid = api("ActionToCall", "bookEventTickets", "ticketid", "201", "qty", "2", "user_id", "0",
                "name", "Asha Rao", "email", "asha@example.com", "phone", "9000000001").getJSONObject("info");
        api("ActionToCall", "updateTicketPayment", "status", "success", "txnid", paid.getString("txnid"));

        RecyclerView events = myEvents().findViewById(R.id.recycler_my_event);
        assertTrue(row(events, 0).findViewById(R.id.item_participants_event).performClick());
        EventparticipantsListActivity people = next(EventparticipantsListActivity.class);
        RecyclerView list = people.findViewById(R.id.event_participants_recycler_view);
        // Two participants: Rahul's unpaid Silver Pass booking and Asha's paid one.
        pumpUntil(() -> list.getAdapter().getItemCount() == 2);
        View rahul = row(list, 0);
        // Only this name is trimmed, as the view may carry surrounding whitespace.
        assertEquals("Rahul Sharma", text(rahul, R.id.txtview_name).trim());
        assertEquals("customer@example.com", text(rahul, R.id.txtview_email));
        assertEquals("9123456780", text(rahul, R.id.txtview_phone));
        assertEquals("Silver Pass", text(rahul, R.id.txtview_ticket_name));
        assertEquals("1", text(rahul, R.id.txtview_ticket_number));
        assertEquals("295.00", text(rahul, R.id.txtview_amount));
        assertEquals("Not Paid", text(rahul, R.id.txtview_status));
        View asha = row(list, 1);
        assertEquals("Asha Rao", text(asha, R.id.txtview_name));
        assertEquals("2", text(asha, R.id.txtview_ticket_number));
        // The amount column shows 1180.00 for Asha's quantity of 2, and her status follows the
        // successful payment update.
        assertEquals("1180.00", text(asha, R.id.txtview_amount));
        assertEquals("Paid", text(asha, R.id.txtview_status));

        View export = people.findViewById(R.id.download_icon);
        // The export button is visible only when the event has participants, as the empty event at
        // the end of the next test shows.
        assertEquals(View.VISIBLE, export.getVisibility());
        assertTrue(export.performClick());
        // The first click only asks for storage permission, with request code 1003, so no download
        // has been queued yet.
        assertEquals(1003, shadowOf(people).getLastRequestedPermission().requestCode);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(0, downloads.getRequestCount());
        // The permission is granted in the shadow before the result callback runs, so a check of
        // the granted permission inside the activity passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        people.onRequestPermissionsResult(1003, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads.getRequestCount());
        // people.did holds the id the activity got back when it queued the download.
        String url = shadowOf(downloads.getRequest(people.did)).getUri().toString();
        // The file name is built from the event id: event 101 gives 101.xlsx.
        assertEquals(server.baseUrl() + "/web/Demo/xls/101.xlsx", url);
        // The workbook is fetched from the server and its parts are searched as raw text, so each
        // value must appear as written in the sheet's XML.
        String sheet = xlsxText(url);
        for (String value : new String[]{"Rahul Sharma", "customer@example.com", "Silver Pass", "295.00",
                "Asha Rao", "asha@example.com", "Gold Pass", "1180.00"}) {
            assertTrue(value, sheet.contains(value));
        }
    }

    @Test
    public void freeBookingsShowFreeTicketAndAnEventWithoutBookingsOffersNoExport() throws Exception {
        // Ticket 203 belongs to the event at row 1; booking it through the api creates the free
        // participant.
        api("ActionToCall", "bookEventTickets", "ticketid", "203", "qty", "1", "user_id", "0",
                "name", "Vikram Joshi", "email", "vikram@example.com", "phone", "9000000002");
        RecyclerView events = myEvents().findViewById(R.id.recycler_my_event);
        assertTrue(row(events, 1).findViewById(R.id.item_participants_event).performClick());
        EventparticipantsListActivity runners = next(EventparticipantsListActivity.class);
        RecyclerView list = runners.findViewById(R.id.event_participants_recycler_view);
        pumpUntil(() -> list.getAdapter().getItemCount() == 1);
        // A free booking shows "Free Ticket" instead of a paid or unpaid state.
        assertEquals("Free Ticket", text(row(list, 0), R.id.txtview_status));
        // the storage permission refused: nothing is downloaded
        assertTrue(runners.findViewById(R.id.download_icon).performClick());
        runners.onRequestPermissionsResult(1003, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // After a refused permission no download request is queued.
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        assertTrue(row(events, 2).findViewById(R.id.item_participants_event).performClick());
        EventparticipantsListActivity comedy = next(EventparticipantsListActivity.class);
        pumpUntil(() -> comedy.findViewById(R.id.linear_no_data).getVisibility() == View.VISIBLE);
        // For an event with no bookings the export icon is made invisible, not gone, so the
        // asserted value is INVISIBLE.
        assertEquals(View.INVISIBLE, comedy.findViewById(R.id.download_icon).getVisibility());
    }

    @Test
    public void participantsEndTheirWaitWhenTheServerRefuses() {
        logIn("manager@example.com", "manager123", true);
        server.refuse("getEventParticipant");
        EventparticipantsListActivity people = start(EventparticipantsListActivity.class,
                new Intent(app, EventparticipantsListActivity.class).putExtra("EVENT_ID", "101"));
        pumpUntil(() -> !people.dialog.isShowing());
    }

    // ---- helpers

    private MyEventActivity myEvents() {
        // Logs in as the manager, opens My Events from the navigation view and waits until rows
        // arrive, so callers can index rows right away.
        HomeActivity home = logIn("manager@example.com", "manager123", true);
        click(home, R.id.nav_my_events);
        MyEventActivity my = next(MyEventActivity.class);
        RecyclerView list = my.findViewById(R.id.recycler_my_event);
        pumpUntil(() -> list.getAdapter().getItemCount() > 0);
        return my;
    }

    private <T extends Activity> ActivityController<T> controllerOfNext(Class<T> cls) {
        // Takes the next started intent, checks it targets the expected class, and builds the
        // activity from that intent; setup runs it through create, start and resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The text of every part of the workbook at url (cells, shared strings). */
    private static String xlsxText(String url) throws Exception {
        // createTempFile already creates the empty file, which is why the copy below needs
        // REPLACE_EXISTING.
        File file = File.createTempFile("participants", ".xlsx");
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        StringBuilder text = new StringBuilder();
        try (ZipFile zip = new ZipFile(file)) {
            // Every entry, XML parts included, is decoded as UTF-8 and appended, so the result
            // holds cell values and shared strings together with their markup.
            for (ZipEntry entry : Collections.list(zip.entries())) {
                text.append(new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // The temporary file is deleted only after the zip is closed.
        file.delete();
        return text.toString();
    }
}
