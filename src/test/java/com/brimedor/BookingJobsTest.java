/*
 * Robolectric UI tests, built on AppTest's helpers and its test server, drive the event detail,
 * ticket list, booking, payment and my-tickets screens as a user would. They check what each
 * screen shows and what the server has recorded. Most tests reach a screen through a chain of
 * private helpers: detail, then tickets, then booking, then pay. Each step waits for its server
 * answer before the next step uses that screen. Payment outcomes come from the static
 * CustomBrowser.answer, which payUAnswersPaid or a test sets and the @After method resets. Tests
 * named refused call server.refuse for one action, then check that the progress dialog closes and
 * how many calls the server counted.
 */
package com.brimedor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimedor.utils.ApiConstant;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.payu.custombrowser.CustomBrowser;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookingJobsTest extends AppTest {

    @After
    public void payUAnswersUnpaidAgain() {
        // CustomBrowser.answer is static, so it is put back to UNPAID after each test; otherwise a
        // paid or custom answer set by one test would reach the next.
        CustomBrowser.answer = CustomBrowser.UNPAID;
    }

    // ---- event detail

    @Test
    public void eventDetailFromAFeaturedCard() {
        HomeActivity home = start(HomeActivity.class);
        // The card's title appears only after home's lists have loaded, so the tap waits until
        // find can see it.
        pumpUntil(() -> find(home, "Monsoon Music Festival") != null);
        tap(home, "Monsoon Music Festival");
        EventDetailActivity detail = next(EventDetailActivity.class);
        // The detail screen fills its fields from the server's answer, so the test waits on the
        // venue line before it reads the other texts.
        pumpUntil(() -> text(detail, R.id.tv_venue_location).equals("Shaniwar Wada Grounds, Shaniwar Peth, Pune"));
        assertEquals("Monsoon Music Festival", text(detail, R.id.text_title));
        // tv_event_title joins the title and the date range with a newline.
        assertEquals("Monsoon Music Festival\nMar 12 - Mar 14", text(detail, R.id.tv_event_title));
        assertEquals("9876543210", text(detail, R.id.tv_venue_phone));
        assertEquals("Three evenings of live bands, folk and fusion music under the open sky.", text(detail, R.id.tv_description).trim());
        assertEquals("Food court, craft stalls and a late-night jam session.", text(detail, R.id.tv_attraction).trim());
        assertEquals("Entry for ticket holders only. No outside food.", text(detail, R.id.tv_tnc).trim());
        // This description is short, so its See More button stays GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_see_more_description).getVisibility());
        // The image arrives after the text, so the test pumps until the bitmap is 320 wide instead
        // of asserting at once.
        pumpUntil(() -> bitmapWidth(detail.findViewById(R.id.iv_event_img)) == 320);
        // The map camera targets the venue's coordinates, compared with a tolerance of 1e-9.
        assertEquals(18.5195, detail.map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(73.8553, detail.map.getCameraPosition().target.longitude, 1e-9);

        // the sections open one at a time
        click(detail, R.id.relative_attraction);
        // Each click starts an expand or collapse animation; settle runs the looper for 400 ms so
        // isExpanded reports where the animation ended.
        settle();
        assertTrue(expanded(detail, R.id.expand_attraction));
        click(detail, R.id.relative_tnc);
        settle();
        assertTrue(expanded(detail, R.id.expand_tnc));
        assertFalse(expanded(detail, R.id.expand_attraction));
        // A second click on the section that is open closes it, leaving no section open.
        click(detail, R.id.relative_tnc);
        settle();
        assertFalse(expanded(detail, R.id.expand_tnc));

        // the gallery sheet, and an image tapped there shown full size
        click(detail, R.id.fab_gallery);
        settle();
        // The gallery button brings the sheet up collapsed, not fully expanded.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, detail.bottomSheetBehavior.getState());
        RecyclerView gallery = detail.findViewById(R.id.bottom_recycler);
        pumpUntil(() -> gallery.getChildCount() == 2);
        // Adapter position 1 is the second of two images, so the full-size screen counts it
        // one-based as "2 / 2" and receives g2.png as its img_url extra.
        assertTrue(gallery.findViewHolderForAdapterPosition(1).itemView.performClick());
        EventGalleryViewActivity full = next(EventGalleryViewActivity.class);
        assertEquals("2 / 2", text(full, R.id.tv_position));
        assertEquals(server.baseUrl() + "/web/uploads/eventGallery/g2.png", full.getIntent().getStringExtra("img_url"));
        pumpUntil(() -> bitmapWidth(full.findViewById(R.id.img_full)) == 320);
        // iv_close belongs to the detail screen, not the full-size one; pressing it hides the
        // sheet.
        click(detail, R.id.iv_close);
        settle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, detail.bottomSheetBehavior.getState());
    }

    @Test
    public void longTextsFoldBehindSeeMoreAndAnUnknownEventShowsTheServersMessage() throws Exception {
        // Fifty NUL characters, each replaced by the 13-character "Lots to see. ", give a
        // 650-character text that is folded behind See More.
        String longText = new String(new char[50]).replace("\0", "Lots to see. ");
        // createevent sends only the fields this test needs; the test then opens the new event as
        // id 1000, the id it expects the server to give it.
        api("ActionToCall", "createevent", "data", new JSONObject().put("user_id", "1").put("title", "Long Fair")
                .put("description", longText).put("terms_conditions", longText).put("latitude", "18.5").put("longitude", "73.8").toString());
        EventDetailActivity detail = detail("1000", "Long Fair");
        // Each pair is a body text and its toggle button, so description and terms are checked the
        // same way.
        for (int[] ids : new int[][]{{R.id.tv_description, R.id.btn_see_more_description}, {R.id.tv_tnc, R.id.btn_see_more_tc}}) {
            TextView body = detail.findViewById(ids[0]);
            // Folded, the body is limited to 8 lines; unfolded, it is Integer.MAX_VALUE, meaning
            // no limit, and the label flips from See More to See Less and back.
            assertEquals(8, body.getMaxLines());
            click(detail, ids[1]);
            assertEquals("See Less", text(detail, ids[1]));
            assertEquals(Integer.MAX_VALUE, body.getMaxLines());
            click(detail, ids[1]);
            assertEquals("See More", text(detail, ids[1]));
            assertEquals(8, body.getMaxLines());
        }

        // Id 999 matches no event, so the screen shows the server's "Event not found" as a toast.
        start(EventDetailActivity.class, new Intent(app, EventDetailActivity.class).putExtra("eventId", "999"));
        pumpUntil(() -> "Event not found".equals(toast()));
    }

    @Test
    public void galleryScreenShowsItsGalleryExtraAsAGrid() {
        // Three image URLs under the server's eventGallery path go in as the "gallery" string-list
        // extra.
        ArrayList<String> images = new ArrayList<>();
        for (String name : new String[]{"g1.png", "g2.png", "g3.png"}) {
            images.add(server.baseUrl() + "/web/uploads/eventGallery/" + name);
        }
        EventGallaryActivity grid = start(EventGallaryActivity.class,
                new Intent(app, EventGallaryActivity.class).putStringArrayListExtra("gallery", images));
        RecyclerView recycler = grid.findViewById(R.id.bottom_recycler);
        // The grid lays the three images out in two staggered columns.
        assertEquals(2, ((StaggeredGridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(3, recycler.getAdapter().getItemCount());
        // The test waits until the third cell is laid out and its image has decoded at 320 px.
        pumpUntil(() -> recycler.getChildCount() == 3
                && bitmapWidth((ImageView) recycler.getChildAt(2).findViewById(R.id.item_gallery_img)) == 320);
    }

    @Test
    public void refusedEventDetailsCloseTheProgress() {
        // With geteventdetails refused, the progress dialog must still close, and a count of 1
        // shows that the screen did not ask again.
        server.refuse("geteventdetails");
        EventDetailActivity detail = start(EventDetailActivity.class, new Intent(app, EventDetailActivity.class).putExtra("eventId", "101"));
        pumpUntil(() -> !detail.dialog.isShowing());
        assertEquals(1, server.calls("geteventdetails"));
    }

    // ---- an event's tickets

    @Test
    public void ticketsOfAnEventOpenTheBookingScreen() {
        TicketListActivity list = tickets("101", "Monsoon Music Festival");
        View gold = row(list, "Gold Pass");
        // The price is printed with two decimals after "Price: ".
        assertEquals("Price: 500.00", text(gold, R.id.text_ticket_Price));
        assertEquals("Validity date: 2036-03-12 to 2036-03-14", text(gold, R.id.text_ticket_date));
        assertEquals("Ticket Available: 50", text(gold, R.id.text_ticket_available));
        assertEquals("Front enclosure with seating.", text(gold, R.id.text_ticket_detail).trim());
        View silver = row(list, "Silver Pass");
        // For Silver Pass, both the availability line and the details line are GONE rather than
        // shown blank.
        assertEquals(View.GONE, silver.findViewById(R.id.text_ticket_available).getVisibility());
        assertEquals(View.GONE, silver.findViewById(R.id.text_ticket_detail).getVisibility());
        // Book Now passes the row's ticket to BookTicketActivity; the type label is awaited before
        // the price is read.
        assertTrue(gold.findViewById(R.id.btn_book_now).performClick());
        BookTicketActivity book = next(BookTicketActivity.class);
        pumpUntil(() -> text(book, R.id.text_ticket_type).equals("Gold Pass"));
        assertEquals("500.00 INR", text(book, R.id.text_rupees));
    }

    @Test
    public void freeSoldOutAndMissingTicketsAreShownSo() throws Exception {
        api("ActionToCall", "createevent", "data", new JSONObject().put("user_id", "1").put("title", "Bare Event").toString());
        // Booking 5 of ticket 204 on the server first leaves Front Row at "Ticket Available: 0",
        // and the row's Book Now is disabled.
        bookOnServer("204", "5");
        View frontRow = row(tickets("103", "Stand-up Comedy Night"), "Front Row");
        assertEquals("Ticket Available: 0", text(frontRow, R.id.text_ticket_available));
        assertFalse(frontRow.findViewById(R.id.btn_book_now).isEnabled());

        // Runner Entry's price reads "Free" instead of a number.
        assertEquals("Price: Free", text(row(tickets("102", "City Half Marathon"), "Runner Entry"), R.id.text_ticket_Price));

        // Bare Event, created without tickets, is expected under id 1000; an empty ticket list
        // hides the recycler and shows the no-data panel.
        TicketListActivity none = tickets("1000", "Bare Event");
        pumpUntil(() -> none.findViewById(R.id.linear_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.recyclerview).getVisibility());
    }

    @Test
    public void refusedTicketListClosesTheProgress() {
        // The tickets helper already waits for the progress dialog to close, so this test only
        // checks that a single call was made.
        server.refuse("geteventtickets");
        tickets("101", "Monsoon Music Festival");
        assertEquals(1, server.calls("geteventtickets"));
    }

    // ---- book a free ticket

    @Test
    public void userBooksAFreeTicketAndLandsInMyTickets() {
        // Once logged in, the first member form is filled from the customer's account.
        logIn("customer@example.com", "customer123", false);
        BookTicketActivity book = booking("102", "City Half Marathon", "Runner Entry");
        // A free ticket shows "Free" and labels the button Book Now instead of Pay Now.
        assertEquals("Free", text(book, R.id.text_rupees));
        assertEquals("Book Now", text(book, R.id.btn_pay_now));
        View member = member(book, 0);
        assertEquals("Member 1 (Primary Email)", text(member, R.id.member_number));
        assertEquals("Rahul Sharma", text(member, R.id.edt_name).trim());
        assertEquals("customer@example.com", text(member, R.id.edt_email));
        assertEquals("9123456780", text(member, R.id.edt_phone));
        // The ticket's extra fields are built into dynamic_layout; here child 0 is a spinner whose
        // first item, "T-shirt", is a placeholder.
        Spinner tshirt = (Spinner) ((ViewGroup) member.findViewById(R.id.dynamic_layout)).getChildAt(0);
        assertEquals(Arrays.asList("T-shirt", "S", "M", "L"), items(tshirt));

        // Position 0 is the placeholder, so the first submit is refused; selecting position 2
        // ("M") completes the form.
        click(book, R.id.btn_pay_now);
        assertEquals("Please fill all required fields", toast());
        tshirt.setSelection(2);
        click(book, R.id.btn_pay_now);
        pumpUntil(() -> congratulation() != null);
        // btn_done marks the success dialog; pressing it finishes the booking screen and, for a
        // logged-in user, opens MyTicketActivity.
        assertTrue(congratulation().findViewById(R.id.btn_done).performClick());
        assertTrue(book.isFinishing());
        MyTicketActivity mine = next(MyTicketActivity.class);
        pumpUntil(() -> row(mine, "City Half Marathon") != null);
        View booking = row(mine, "City Half Marathon");
        // The booking row counts one ticket and marks the payment as "Free Ticket".
        assertEquals("No. of Ticket : 1", text(booking, R.id.tv_no_of_ticket));
        assertEquals("Payment : Free Ticket", text(booking, R.id.tv_paid_status));
    }

    @Test
    public void guestFillsEveryAttendeeFormOfATeamTicket() throws Exception {
        BookTicketActivity book = booking("104", "Startup Product Workshop", "Team Entry");
        LinearLayout members = book.findViewById(R.id.member_detail_layout);
        // Team Entry allows two members per ticket, so one ticket gives two forms; one increment
        // makes it 4 forms, and a decrement brings it back to 2.
        assertEquals("2 (per ticket)", text(book, R.id.text_member_allowed));
        assertEquals(2, members.getChildCount());
        click(book, R.id.text_increment);
        assertEquals(4, members.getChildCount());
        assertEquals("Member 4", text(member(book, 3), R.id.member_number));
        click(book, R.id.text_decrement);
        assertEquals(2, members.getChildCount());

        View first = member(book, 0);
        // Each step is the field to type, its value, the field whose error is read, and that
        // error; each step fixes the previous step's field so that validation moves on to the next
        // check.
        String[][] steps = {{"name", "", "name", "Please enter name"}, {"name", "Asha Rao", "phone", "Please enter phone"},
                {"phone", "12", "phone", "Please enter valid phone"}, {"phone", "98220", "email", "Please enter email"},
                {"email", "asha@", "email", "Please enter valid email"}};
        // "12" is refused as a phone number while "98220" passes, and "asha@" fails the email
        // check.
        for (String[] step : steps) {
            type(first, step[0], step[1]);
            click(book, R.id.btn_pay_now);
            // getError returns a CharSequence, so String.valueOf turns it into a String (or
            // "null") for the comparison.
            assertEquals(step[3], String.valueOf(field(first, step[2]).getError()));
        }
        type(first, "email", "asha@example.com");
        ViewGroup dynamic = first.findViewById(R.id.dynamic_layout);
        // Child 0 is an optional text field and child 1 a required spinner; submitting before the
        // spinner is chosen gives a toast, not a field error.
        assertEquals("Company (Optional)", ((EditText) dynamic.getChildAt(0)).getHint().toString());
        click(book, R.id.btn_pay_now);
        assertEquals("Please fill all required fields", toast());
        ((Spinner) dynamic.getChildAt(1)).setSelection(3);
        View second = member(book, 1);
        type(second, "name", "Vik Rao");
        type(second, "phone", "98221");
        type(second, "email", "vik@example.com");
        ((Spinner) ((ViewGroup) second.findViewById(R.id.dynamic_layout)).getChildAt(1)).setSelection(1);
        click(book, R.id.btn_pay_now);
        pumpUntil(() -> congratulation() != null);
        assertTrue(congratulation().findViewById(R.id.btn_done).performClick());
        assertTrue(book.isFinishing());
        // After Done, no screen is started for a guest, unlike the logged-in flow, which lands in
        // My Tickets.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The server records the first attendee's name and one ticket for event 104, even though
        // two member forms were sent.
        JSONObject participant = api("ActionToCall", "getEventParticipant", "event_id", "104").getJSONArray("info").getJSONObject(0);
        assertEquals("Asha Rao", participant.getString("name"));
        assertEquals("1", participant.getString("no_of_ticket"));
    }

    @Test
    public void refusedTicketDetailsAndBookingCloseTheProgressAndBookOnce() {
        // The free booking is filled in completely, so it passes the screen's own checks; only
        // then is bookEventTickets refused.
        BookTicketActivity free = booking("102", "City Half Marathon", "Runner Entry");
        View member = member(free, 0);
        type(member, "name", "Asha Rao");
        type(member, "phone", "98220");
        type(member, "email", "asha@example.com");
        ((Spinner) ((ViewGroup) member.findViewById(R.id.dynamic_layout)).getChildAt(0)).setSelection(1);
        server.refuse("bookEventTickets");
        click(free, R.id.btn_pay_now);
        pumpUntil(() -> !((BaseActivity) free).dialog.isShowing());
        // One call and no success dialog: a refused booking is neither repeated nor shown as done.
        assertEquals(1, server.calls("bookEventTickets"));
        assertNull(congratulation());

        server.refuse("getEventTicketDetails");
        assertTrue(row(tickets("102", "City Half Marathon"), "Runner Entry").findViewById(R.id.btn_book_now).performClick());
        BookTicketActivity book = next(BookTicketActivity.class);
        pumpUntil(() -> !((BaseActivity) book).dialog.isShowing());
        // Two calls: the successful fetch made by the first booking() and the refused one made by
        // this second booking screen.
        assertEquals(2, server.calls("getEventTicketDetails"));
    }

    // ---- book a paid ticket

    @Test
    public void paidBookingWithAPromoCodeGoesToPaymentWhichAnswersUnpaid() throws Exception {
        logIn("customer@example.com", "customer123", false);
        BookTicketActivity book = booking("101", "Monsoon Music Festival", "Gold Pass");
        assertEquals("Pay Now", text(book, R.id.btn_pay_now));
        // Gold Pass costs 500.00: the tax of 90.00 is 18% of that, and the total 590.00 is their
        // sum.
        assertEquals("90.00 INR", text(book, R.id.text_total_tax_value));
        assertEquals("590.00 INR", text(book, R.id.text_total_rupee));
        // Quantity 2 doubles everything: a 1000.00 base, 180.00 tax and an 1180.00 total.
        click(book, R.id.text_increment);
        assertEquals("2", text(book, R.id.text_total));
        assertEquals("180.00 INR", text(book, R.id.text_total_tax_value));
        assertEquals("1180.00", text(book, R.id.text_total_rupee));

        click(book, R.id.txt_have_promo);
        assertEquals(View.VISIBLE, book.findViewById(R.id.liner_promo).getVisibility());
        // Apply with an empty field is rejected on the screen with a toast; "NOPE" is sent to the
        // server and comes back as "Invalid promo code".
        click(book, R.id.btn_apply);
        assertEquals("Please Enter Promo Code", toast());
        type(book, R.id.edt_promo_code, "NOPE");
        click(book, R.id.btn_apply);
        pumpUntil(() -> "Invalid promo code".equals(toast()));
        type(book, R.id.edt_promo_code, "SAVE10");
        click(book, R.id.btn_apply);
        // With SAVE10 applied, the figures fit a taxed base of 980.00: 18% of 980.00 is 176.40,
        // and 980.00 + 176.40 = 1156.40.
        pumpUntil(() -> text(book, R.id.txt_have_promo).equals("Promo code applied!"));
        assertEquals("176.40 INR", text(book, R.id.text_total_tax_value));
        assertEquals("1156.40", text(book, R.id.text_total_rupee));

        // The discounted total is what the payment page receives as its "amount" extra.
        Intent payment = pay(book);
        assertEquals("1156.40", payment.getStringExtra("amount"));
        // With the UNPAID answer the screen toasts "Failed", and the server keeps the booking
        // unpaid and pending at the discounted price.
        pumpUntil(() -> "Failed".equals(toast()));
        JSONObject booking = api("ActionToCall", "mybooktickets", "userid", "2").getJSONArray("info").getJSONObject(0);
        assertEquals("0", booking.getString("is_paid"));
        assertEquals("1156.40", booking.getString("total_price"));
        assertEquals("pending", booking.getString("payu_status"));
    }

    @Test
    public void paymentAnsweredPaidMarksTheBookingPaid() {
        // The paid answer is set before pay() starts the payment page.
        payUAnswersPaid();
        logIn("customer@example.com", "customer123", false);
        BookTicketActivity book = booking("103", "Stand-up Comedy Night", "Front Row");
        pay(book);
        pumpUntil(() -> congratulation() != null);
        assertTrue(congratulation().findViewById(R.id.btn_done).performClick());
        MyTicketActivity mine = next(MyTicketActivity.class);
        pumpUntil(() -> row(mine, "Stand-up Comedy Night") != null);
        // For one paid Front Row ticket, My Tickets shows 352.82 and "Paid".
        assertEquals("Ticket Price : 352.82/-", text(row(mine, "Stand-up Comedy Night"), R.id.tv_amount));
        assertEquals("Payment : Paid", text(row(mine, "Stand-up Comedy Night"), R.id.tv_paid_status));
    }

    @Test
    public void quantityStopsAtTheSeatsLeftAndAFullTicketShowsTheServersMessage() throws Exception {
        logIn("customer@example.com", "customer123", false);
        BookTicketActivity paid = booking("103", "Stand-up Comedy Night", "Front Row");
        // The test clicks six times but the quantity stops at 5, the same count the sold-out test
        // books to empty Front Row; 5 × 352.82 = 1764.10.
        for (int i = 0; i < 6; i++) {
            click(paid, R.id.text_increment);
        }
        assertEquals("5", text(paid, R.id.text_total));
        assertEquals("1764.10", text(paid, R.id.text_total_rupee));
        // Booking one seat on the server in the meantime leaves 4, so submitting 5 is answered
        // with the server's "only 4 left" message.
        bookOnServer("204", "1");
        click(paid, R.id.btn_pay_now);
        pumpUntil(() -> "Not enough seats: only 4 left".equals(toast()));

        BookTicketActivity free = booking("102", "City Half Marathon", "Runner Entry");
        ((Spinner) ((ViewGroup) member(free, 0).findViewById(R.id.dynamic_layout)).getChildAt(0)).setSelection(1);
        // With 200 Runner Entry seats booked elsewhere, the free booking is answered "Sold out".
        bookOnServer("203", "200");
        click(free, R.id.btn_pay_now);
        pumpUntil(() -> "Sold out".equals(toast()));
    }

    @Test
    public void refusedPromoAndPaymentUpdateCloseTheProgressAndAFailedUpdateIsNoSuccess() {
        logIn("customer@example.com", "customer123", false);
        BookTicketActivity book = booking("101", "Monsoon Music Festival", "Gold Pass");
        server.refuse("applyTicketPromoCode");
        click(book, R.id.txt_have_promo);
        type(book, R.id.edt_promo_code, "SAVE10");
        click(book, R.id.btn_apply);
        // The refused promo call must still close the progress dialog, and the count shows it was
        // made once.
        pumpUntil(() -> !((BaseActivity) book).dialog.isShowing());
        assertEquals(1, server.calls("applyTicketPromoCode"));

        // updateTicketPayment is refused while the payment answers paid, so no success dialog may
        // appear.
        server.refuse("updateTicketPayment");
        payUAnswersPaid();
        pay(book);
        pumpUntil(() -> !((BaseActivity) book).dialog.isShowing());
        assertEquals(1, server.calls("updateTicketPayment"));
        assertNull(congratulation());

        // a payment answer that cannot be read: the server answers the update with a failure
        CustomBrowser.answer = (activity, config, callback) -> callback.onPaymentSuccess("Payment done", "Payment done");
        // This answer is plain text rather than the JSON that payUAnswersPaid builds; the toast
        // shows the server's reply and no success dialog follows.
        pay(book);
        pumpUntil(() -> "Unknown action".equals(toast()));
        assertNull(congratulation());
    }

    // ---- my tickets

    @Test
    public void myTicketsOpenTheBookingsTicketPdf() throws Exception {
        // Ticket 201 is booked twice on the server before login; at 590.00 each that gives the
        // 1180.00 shown on the row.
        bookOnServer("201", "2");
        HomeActivity home = logIn("customer@example.com", "customer123", false);
        click(home, R.id.nav_my_tickets);
        MyTicketActivity mine = next(MyTicketActivity.class);
        assertEquals("MY TICKETS", text(mine, R.id.text_title));
        pumpUntil(() -> row(mine, "Monsoon Music Festival") != null);
        View booking = row(mine, "Monsoon Music Festival");
        // The event date is checked only for its yyyy-MM-dd HH:mm shape, not for a value.
        assertTrue(text(booking, R.id.tv_event_date).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        assertEquals("No. of Ticket : 2", text(booking, R.id.tv_no_of_ticket));
        assertEquals("Ticket Price : 1180.00/-", text(booking, R.id.tv_amount));
        assertEquals("Payment : Pending", text(booking, R.id.tv_paid_status));

        assertTrue(booking.performClick());
        TicketDetailActivity ticket = next(TicketDetailActivity.class);
        assertEquals("Monsoon Music Festival", text(ticket, R.id.text_title));
        assertEquals("Booking ID : 1000", text(ticket, R.id.tv_booking_id));
        // Opening the ticket asks for WRITE_EXTERNAL_STORAGE; the test grants it and replays the
        // answer with request code 1003 so the download starts.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(ticket).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ticket.onRequestPermissionsResult(1003, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // ticket.did is the download id the screen got from DownloadManager, and the shadow
        // returns the request queued under that id.
        DownloadManager.Request request = shadowOf(downloads).getRequest(ticket.did);
        String pdf = shadowOf(request).getUri().toString();
        assertEquals(server.baseUrl() + "/web/tickets/1000.pdf", pdf);
        // The PDF is fetched straight from the test server, checked as application/pdf, and parsed
        // with PDFBox to read its text.
        HttpURLConnection connection = (HttpURLConnection) new URL(pdf).openConnection();
        assertEquals("application/pdf", connection.getContentType());
        try (InputStream in = connection.getInputStream(); PDDocument doc = Loader.loadPDF(in.readAllBytes())) {
            String content = new PDFTextStripper().getText(doc);
            // assertTrue uses the whole extracted text as its failure message, so a missing line
            // is easy to spot.
            assertTrue(content, content.contains("Ticket #1000") && content.contains("Event: Monsoon Music Festival")
                    && content.contains("Quantity: 2") && content.contains("Status: Payment pending"));
        }
        // Marking the request successful and broadcasting ACTION_DOWNLOAD_COMPLETE with the same
        // id is what lets the screen show "Ticket downloaded".
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, ticket.did));
        pumpUntil(() -> text(ticket, R.id.tv_ticket_status).equals("Ticket downloaded"));
    }

    @Test
    public void myTicketsWithoutBookingsShowsTheEmptyState() {
        HomeActivity home = logIn("customer@example.com", "customer123", false);
        click(home, R.id.nav_my_tickets);
        MyTicketActivity mine = next(MyTicketActivity.class);
        // This user has no bookings, so the recycler is hidden and the no-data panel shows.
        pumpUntil(() -> mine.findViewById(R.id.recycler_my_ticket).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.linear_no_data).getVisibility());
    }

    @Test
    public void refusedMyTicketsCloseTheProgress() {
        server.refuse("mybooktickets");
        // The screen is started without logging in; only the progress dialog and the call count
        // are checked.
        MyTicketActivity mine = start(MyTicketActivity.class);
        pumpUntil(() -> !mine.dialog.isShowing());
        assertEquals(1, server.calls("mybooktickets"));
    }

    // ---- helpers

    /** Opens an event's detail as its card does, once the server's answer is on screen. */
    private EventDetailActivity detail(String eventId, String title) {
        // TITLE and EVENTDATE are static, so both are set before the screen starts, with the date
        // left blank.
        ApiConstant.TITLE = title;
        ApiConstant.EVENTDATE = "";
        EventDetailActivity detail = start(EventDetailActivity.class, new Intent(app, EventDetailActivity.class).putExtra("eventId", eventId));
        // The helper returns once the screen's eventId field holds the requested id.
        pumpUntil(() -> eventId.equals(detail.eventId));
        return detail;
    }

    private TicketListActivity tickets(String eventId, String title) {
        click(detail(eventId, title), R.id.btn_ticket_detail);
        TicketListActivity list = next(TicketListActivity.class);
        // The helper returns only after the list's progress dialog closes, so callers can read the
        // rows at once.
        pumpUntil(() -> !list.dialog.isShowing());
        return list;
    }

    private BookTicketActivity booking(String eventId, String title, String ticket) {
        TicketListActivity list = tickets(eventId, title);
        // row finds the ticket by its name; performClick returns false when Book Now has no click
        // listener, which fails the assertion.
        assertTrue(row(list, ticket).findViewById(R.id.btn_book_now).performClick());
        BookTicketActivity book = next(BookTicketActivity.class);
        // The helper waits for the ticket type label, which is filled from the ticket details
        // answer.
        pumpUntil(() -> text(book, R.id.text_ticket_type).equals(ticket));
        return book;
    }

    /** Pays on the PayU page the booking screen opens, and hands its answer back. */
    private Intent pay(BookTicketActivity book) {
        // Robolectric only records a started activity, so the helper takes the recorded intent and
        // starts the payment page itself.
        click(book, R.id.btn_pay_now);
        pumpUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent payment = shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentIntegrationActivity.class.getName(), payment.getComponent().getClassName());
        PaymentIntegrationActivity page = start(PaymentIntegrationActivity.class, payment);
        // Once the page is finishing, its result code and result intent are handed back to the
        // booking screen, as onActivityResult would receive them.
        pumpUntil(page::isFinishing);
        shadowOf(book).receiveResult(payment, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return payment;
    }

    /** Makes the PayU stand-in answer that the order was paid. */
    private static void payUAnswersPaid() {
        CustomBrowser.answer = (activity, config, callback) -> {
            // The order intent supplies amount, productinfo, name and email, so the success JSON
            // echoes what the booking screen sent.
            Intent order = activity.getIntent();
            try {
                String json = new JSONObject().put("status", "success").put("id", "403993715521").put("key", config.getMerchantKey())
                        .put("txnid", config.getTransactionID()).put("amount", order.getStringExtra("amount"))
                        .put("productinfo", order.getStringExtra("productinfo")).put("firstname", order.getStringExtra("name"))
                        .put("email", order.getStringExtra("email")).toString();
                // Both callback arguments receive the same JSON text.
                callback.onPaymentSuccess(json, json);
            } catch (Exception e) {
                // JSONObject.put declares a checked JSONException; it is wrapped in an unchecked
                // exception so a failure ends the test.
                throw new IllegalStateException(e);
            }
        };
    }

    /** A booking made straight on the server, by someone else or earlier. */
    private void bookOnServer(String ticketId, String qty) throws Exception {
        // The helper books as user 2 with the customer account's details and fails unless the
        // server answers with status true.
        assertTrue(api("ActionToCall", "bookEventTickets", "ticketid", ticketId, "qty", qty, "user_id", "2",
                "name", "Rahul Sharma", "email", "customer@example.com", "phone", "9123456780").getBoolean("status"));
    }

    /** Lets animations (sections, bottom sheet) run to their end. */
    private static void settle() {
        // The main looper runs 400 ms of simulated time, not a wall-clock wait.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static Dialog congratulation() {
        // Only the latest dialog is examined; it counts as the success dialog only while it is
        // showing and contains btn_done, and otherwise the method returns null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_done) != null ? dialog : null;
    }

    private static View member(BookTicketActivity book, int index) {
        // Member forms are the children of member_detail_layout in order, so index 0 is Member 1.
        return ((ViewGroup) book.findViewById(R.id.member_detail_layout)).getChildAt(index);
    }

    private static EditText field(View member, String name) {
        // "name" and "phone" map to their own fields; any other name, "email" included, maps to
        // the email field.
        return member.findViewById(name.equals("name") ? R.id.edt_name : name.equals("phone") ? R.id.edt_phone : R.id.edt_email);
    }

    private static void type(View member, String name, String text) {
        field(member, name).setText(text);
    }

    private static ArrayList<String> items(Spinner spinner) {
        ArrayList<String> items = new ArrayList<>();
        // Every adapter item is turned into text, including the placeholder at position 0.
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return items;
    }

    private static boolean expanded(Activity activity, int id) {
        return ((ExpandableRelativeLayout) activity.findViewById(id)).isExpanded();
    }

    /** The row of a list on screen that shows this text, or null. */
    private static View row(Activity activity, String text) {
        // The search covers the whole window, starting from the decor view.
        return row(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text as a user does: the click lands on the nearest view that handles it. */
    private static void tap(Activity activity, String text) {
        View view = find(activity, text);
        // The loop climbs from the view showing the text to the first ancestor with a click
        // listener; if find returns null, or no ancestor has a listener, the walk throws instead
        // of failing an assertion.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
    }

    private static View find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }
}
