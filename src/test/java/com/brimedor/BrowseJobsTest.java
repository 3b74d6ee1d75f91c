/*
 * Robolectric UI tests on AppTest's helpers drive the app's browsing screens against the test
 * server. They check what each screen lists, which screen a tap starts and what ends up in
 * AppPreferences. Most tests begin at homeIn, which stores the city before HomeActivity starts.
 * From there they go through the drawer, the category popup, search, a category's events with its
 * filter panel and city dialog, or the drawer's other pages. Started screens are read back with
 * opened or next, lists through texts, row and titles, and dialogs through ShadowDialog. Refusal
 * tests call server.refuse and wait for the progress to close, and some also count the calls.
 */
package com.brimedor;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.brimedor.fragment.CategoryFragment;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, search, a category's events, Tour and Experience, CMS pages, Contact us, Sponsorship. */
public class BrowseJobsTest extends AppTest {

    @Test
    public void homeShowsSliderCategoriesFeaturedAndComingSoonOfTheStoredCity() {
        HomeActivity home = homeIn("Pune");
        ViewPager slider = home.findViewById(R.id.pager_slider);
        RecyclerView featured = home.findViewById(R.id.recycler_feature);
        RecyclerView coming = home.findViewById(R.id.recycler_coming);
        // The lists fill in from separate server answers, so the test waits until the coming-soon
        // list, the featured list and the slider all have text.
        pumpUntil(() -> texts(coming).contains("Startup Product Workshop") && texts(featured).size() > 0
                && texts(slider).size() > 0);

        // Two slider pages come with one dot per page.
        assertEquals(2, slider.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.viewPagerCountDots)).getChildCount());
        // The strip shows five categories, and the drawer lists the same five with "All" last.
        assertEquals(5, ((RecyclerView) home.findViewById(R.id.recycler_category)).getAdapter().getItemCount());
        assertTrue(texts(slider).contains("Monsoon Music Festival, Pune: 12-14 March 2036"));
        assertTrue(texts(home.findViewById(R.id.recycler_category)).containsAll(Arrays.asList("Music", "Sports", "Comedy")));
        assertEquals(Arrays.asList("Music", "Sports", "Workshop", "Comedy", "All"), texts(drawer(home)));
        // texts flattens each card into its title, date range and city, so two coming-soon cards
        // give six strings.
        assertEquals(Arrays.asList("Monsoon Music Festival", "Mar 12 - Mar 14", "Pune"), texts(featured));
        assertEquals(Arrays.asList("Monsoon Music Festival", "Mar 12 - Mar 14", "Pune",
                "Startup Product Workshop", "Sep 20 - Sep 21", "Pune"), texts(coming));
        // While featured events exist, the featured no-data panel stays GONE.
        assertEquals(View.GONE, home.findViewById(R.id.featured_container).findViewById(R.id.linear_no_data).getVisibility());
    }

    @Test
    public void aTapOnACardTheCategoryStripThePopupOrTheDrawerOpensItsScreen() {
        HomeActivity home = homeIn("Pune");
        RecyclerView coming = home.findViewById(R.id.recycler_coming);
        RecyclerView strip = home.findViewById(R.id.recycler_category);
        pumpUntil(() -> texts(coming).contains("Startup Product Workshop") && texts(strip).contains("Music"));

        // A card's click listener sits on linear_container, not on the row itself.
        assertTrue(row(coming, "Startup Product Workshop").findViewById(R.id.linear_container).performClick());
        assertEquals("104", opened(EventDetailActivity.class).getStringExtra("eventId"));

        assertTrue(row(strip, "Sports").findViewById(R.id.iv_category_img).performClick());
        // Sports opens EventActivity with categoryId 2 and leaves ApiConstant.TITLE as the name in
        // upper case.
        assertEquals("2", opened(EventActivity.class).getStringExtra("categoryId"));
        assertEquals("SPORTS", ApiConstant.TITLE);

        click(home, R.id.linear_show_popup);
        // getLatestPopupWindow returns the popup that the linear_show_popup click opened.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView popupList = popup.getContentView().findViewById(R.id.category_recycler_popup);
        pumpUntil(() -> texts(popupList).contains("All"));
        // Picking a row dismisses the popup as well as starting the category's screen.
        assertTrue(row(popupList, "Comedy").performClick());
        assertFalse(popup.isShowing());
        assertEquals("4", opened(EventActivity.class).getStringExtra("categoryId"));

        // The drawer's All entry is category 5, titled ALL.
        assertTrue(row(drawer(home), "All").performClick());
        assertEquals("5", opened(EventActivity.class).getStringExtra("categoryId"));
        assertEquals("ALL", ApiConstant.TITLE);
    }

    @Test
    public void withoutEventsHomeShowsItsNoDataPanelAndTourTheServersMessage() {
        // Deleting the four event ids used across these tests leaves the city with no events.
        for (String id : new String[]{"101", "102", "103", "104"}) {
            api("ActionToCall", "deleteEvent", "event_id", id);
        }
        HomeActivity home = homeIn("Pune");
        View noFeatured = home.findViewById(R.id.featured_container).findViewById(R.id.linear_no_data);
        // With no events, featured shows its no-data panel and the whole coming-soon block is
        // hidden.
        pumpUntil(() -> noFeatured.getVisibility() == View.VISIBLE
                && home.findViewById(R.id.ll_coming_soon_main).getVisibility() == View.GONE);
        assertEquals(View.GONE, home.findViewById(R.id.recycler_feature).getVisibility());

        click(home, R.id.nav_tour);
        next(TourActivity.class);
        // Tour, with nothing to list, shows the server's message as a toast.
        pumpUntil(() -> "No upcoming events".equals(toast()));
    }

    @Test
    public void searchByKeywordFromHomeListsMatchesAndOpensOne() {
        HomeActivity home = homeIn("Pune");
        // The spaces around the keyword are trimmed, since the result title reads "festival";
        // IME_ACTION_SEARCH on the field starts the search without the button.
        type(home, R.id.edt_search, " festival ");
        ((EditText) home.findViewById(R.id.edt_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchEventResultActivity result = next(SearchEventResultActivity.class);
        RecyclerView list = result.findViewById(R.id.recyclerview);
        pumpUntil(() -> texts(list).size() > 0);

        assertEquals("festival", text(result, R.id.text_title));
        assertEquals(Arrays.asList("Monsoon Music Festival", "Mar 12 - Mar 14", "Pune"), texts(list));
        assertTrue(row(list, "Monsoon Music Festival").findViewById(R.id.linear_container).performClick());
        assertEquals("101", opened(EventDetailActivity.class).getStringExtra("eventId"));
    }

    @Test
    public void searchNeedsAKeywordAndShowsTheServersMessageWhenNothingMatches() {
        HomeActivity home = homeIn("Pune");
        // A keyword of spaces only is rejected with a toast, and no screen is started.
        type(home, R.id.edt_search, "  ");
        click(home, R.id.img_search);
        assertEquals("Please enter event name", toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        type(home, R.id.edt_search, "comedy");
        click(home, R.id.img_search);
        SearchEventResultActivity result = next(SearchEventResultActivity.class);
        // Nothing matches "comedy" in this search, so the server's message is toasted and the
        // no-data panel shows.
        pumpUntil(() -> "No events found for \"comedy\"".equals(toast()));
        assertEquals(View.VISIBLE, result.findViewById(R.id.linear_no_data).getVisibility());
    }

    @Test
    public void aCategorysEventsFilteredByDateRangeAndCity() {
        EventActivity events = allEventsIn("Pune");
        RecyclerView list = events.findViewById(R.id.recycler_common);
        // Before any filter, All in Pune lists two events.
        assertEquals(Arrays.asList("Monsoon Music Festival", "Startup Product Workshop"), titles(list));

        // openFilter returns the city spinner once the spinner has an adapter.
        Spinner city = openFilter(events);
        pickDate(events, R.id.edt_date_range_from, LocalDate.of(2036, 1, 1));
        pickDate(events, R.id.edt_date_range_to, LocalDate.of(2036, 3, 31));
        // Dates in the filter panel are shown as yyyy/MM/dd.
        assertEquals("2036/01/01", text(events, R.id.edt_date_range_from));
        assertEquals("2036/03/31", text(events, R.id.edt_date_range_to));
        // idle lets the spinner's new selection be delivered before the search runs.
        city.setSelection(1);
        idle();
        click(events, R.id.btn_search);
        assertEquals(View.GONE, events.findViewById(R.id.layout_filter).getVisibility());
        // January to March 2036 in the chosen city leaves only City Half Marathon, and the panel
        // closes on search.
        pumpUntil(() -> titles(list).equals(Arrays.asList("City Half Marathon")));
    }

    @Test
    public void theFilterPanelChecksItsDatesAndShowsNoDataWhenNothingMatches() {
        EventActivity events = allEventsIn("Pune");
        openFilter(events);
        // The panel checks in order: the from-date is required, the to-date cannot be opened
        // before a from-date is set, and then the to-date is required.
        click(events, R.id.btn_search);
        assertEquals("Please select event from date", toast());
        click(events, R.id.edt_date_range_to);
        assertEquals("Please select event from date first", toast());
        pickDate(events, R.id.edt_date_range_from, LocalDate.of(2036, 4, 1));
        click(events, R.id.btn_search);
        assertEquals("Please select event to date", toast());
        pickDate(events, R.id.edt_date_range_to, LocalDate.of(2036, 4, 30));
        click(events, R.id.btn_search);
        // April 2036 holds no events, so the adapter is empty and the no-data panel shows.
        pumpUntil(() -> events.findViewById(R.id.linear_no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) events.findViewById(R.id.recycler_common)).getAdapter().getItemCount());

        // The floating button reopens the panel; closing the panel brings the button back.
        click(events, R.id.fab_filter);
        pumpUntil(() -> events.findViewById(R.id.layout_filter).getVisibility() == View.VISIBLE);
        click(events, R.id.iv_close_dialog);
        assertEquals(View.GONE, events.findViewById(R.id.layout_filter).getVisibility());
        assertEquals(View.VISIBLE, events.findViewById(R.id.fab_filter).getVisibility());
    }

    @Test
    public void theCityChosenFromTheMenuIsKeptAndTheListReloads() {
        EventActivity events = allEventsIn("Pune");
        RecyclerView list = events.findViewById(R.id.recycler_common);
        // The toolbar menu's nav_my_influ item opens the city dialog, which is found by its
        // spinner_country.
        shadowOf(events).clickMenuItem(R.id.nav_my_influ);
        Dialog dialog = shownDialogWith(R.id.spinner_country);
        Spinner cities = dialog.findViewById(R.id.spinner_country);
        // The dialog preselects the stored city, Pune.
        pumpUntil(() -> cities.getAdapter() != null && "Pune".equals(cities.getSelectedItem()));
        cities.setSelection(1);
        idle();
        assertTrue(dialog.findViewById(R.id.btn_done).performClick());
        assertFalse(dialog.isShowing());
        // Done stores the choice under "location", and the list reloads for Mumbai.
        assertEquals("Mumbai", AppPreferences.getAppPreferences(app).getStringValue("location"));
        pumpUntil(() -> titles(list).equals(Arrays.asList("City Half Marathon")));

        shadowOf(events).clickMenuItem(R.id.nav_my_influ);
        // On reopening, Mumbai is selected; the check reads the spinner kept from the first
        // opening.
        assertEquals("Mumbai", cities.getSelectedItem());
    }

    @Test
    public void tourAndExperienceGridsOpenFromTheDrawerUnderTheirTitles() {
        HomeActivity home = homeIn("Pune");
        // Each entry holds the drawer item, the expected title and the screen class.
        Object[][] entries = {{R.id.nav_tour, "TOUR", TourActivity.class}, {R.id.nav_experience, "EXPERIENCE", ExperienceActivity.class}};
        for (Object[] entry : entries) {
            click(home, (Integer) entry[0]);
            // next() without a class returns whatever screen was started, so the class is checked
            // afterwards.
            BaseActivity grid = (BaseActivity) next();
            assertEquals(entry[2], grid.getClass());
            assertEquals(entry[1], text(grid, R.id.text_title));
            RecyclerView list = grid.findViewById(R.id.recycler_common);
            pumpUntil(() -> titles(list).contains("Startup Product Workshop"));
            assertTrue(titles(list).containsAll(Arrays.asList("Monsoon Music Festival", "Stand-up Comedy Night")));
            // A row's texts include its date range and city; "Jun 05 - Jun 05" is a one-day event.
            assertTrue(texts(row(list, "Stand-up Comedy Night")).containsAll(Arrays.asList("Jun 05 - Jun 05", "Delhi")));
            assertTrue(row(list, "Stand-up Comedy Night").findViewById(R.id.linear_container).performClick());
            assertEquals("103", opened(EventDetailActivity.class).getStringExtra("eventId"));
            // The toolbar's home item finishes the grid screen before the loop moves on to the
            // next entry.
            shadowOf(grid).clickMenuItem(android.R.id.home);
            assertTrue(grid.isFinishing());
        }
    }

    @Test
    public void homeClosesItsProgressWhenTheServerRefusesItsLists() {
        // All three home list actions are refused; progressShown then reports whether any dialog
        // is still showing.
        for (String action : new String[]{"getsliders", "getfeaturedevents", "getupcomingevents"}) {
            server.refuse(action);
        }
        homeIn("Pune");
        pumpUntil(() -> !progressShown());
    }

    @Test
    public void searchClosesItsProgressWhenTheServerRefuses() {
        server.refuse("searchresult");
        // The results screen is started directly with area, keyword and location extras.
        SearchEventResultActivity result = start(SearchEventResultActivity.class, new Intent(app, SearchEventResultActivity.class)
                .putExtra("search_area", "all").putExtra("search_keyword", "festival").putExtra("location", "Pune"));
        pumpUntil(() -> !result.dialog.isShowing());
    }

    @Test
    public void whenTheServerRefusesACategorysEventsAndCitiesTheProgressAndTheFilterPanelClose() {
        // With both events and cities refused, the progress dialog closes and the filter panel
        // still opens and closes, bringing the floating button back.
        server.refuse("getevents");
        server.refuse("getlocation");
        EventActivity events = start(EventActivity.class, new Intent(app, EventActivity.class).putExtra("categoryId", "5"));
        pumpUntil(() -> !((BaseActivity) events).dialog.isShowing());
        click(events, R.id.fab_filter);
        pumpUntil(() -> !((BaseActivity) events).dialog.isShowing());
        click(events, R.id.iv_close_dialog);
        assertEquals(View.GONE, events.findViewById(R.id.layout_filter).getVisibility());
        assertEquals(View.VISIBLE, events.findViewById(R.id.fab_filter).getVisibility());
    }

    @Test
    public void tourAndExperienceCloseTheirProgressWhenTheServerRefuses() {
        server.refuse("getupcomingevents");
        for (Class<? extends BaseActivity> screen : Arrays.asList(TourActivity.class, ExperienceActivity.class)) {
            BaseActivity grid = start(screen);
            pumpUntil(() -> !grid.dialog.isShowing());
        }
    }

    @Test
    public void theCategoryPopupOpensWithOneTapAfterAnOutsideTouchAndOnANewHome() {
        HomeActivity home = homeIn("Pune");
        pumpUntil(() -> texts(home.findViewById(R.id.recycler_category)).contains("Music"));
        click(home, R.id.linear_show_popup);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // An ACTION_OUTSIDE touch on the popup's root dismisses it, and a single later tap on
        // linear_show_popup must show it again.
        popup.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertFalse(popup.isShowing());
        click(home, R.id.linear_show_popup);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());

        // A new home builds its own popup window, different from the first one and shown at the
        // first tap.
        HomeActivity again = homeIn("Pune");
        click(again, R.id.linear_show_popup);
        assertTrue(shadowOf(app).getLatestPopupWindow() != popup && shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void theCategoryFragmentListsTheHomeCategories() throws Exception {
        // The categories array from getsliders' info is placed under "info" in
        // HomeActivity.homeObject as the fragment's input.
        JSONArray categories = api("ActionToCall", "getsliders", "location", "pune").getJSONObject("info").getJSONArray("categories");
        HomeActivity.homeObject = new JSONObject().put("status", "true").put("info", categories);
        try {
            HomeActivity home = homeIn("Pune");
            CategoryFragment fragment = new CategoryFragment();
            // commitNow adds the fragment synchronously, so getView can be used on the next line.
            home.getSupportFragmentManager().beginTransaction().add(R.id.home_container, fragment).commitNow();
            RecyclerView list = fragment.getView().findViewById(R.id.recycler_category);
            pumpUntil(() -> texts(list).contains("Music"));
            assertEquals(5, list.getAdapter().getItemCount());
        } finally {
            // homeObject is static, so it is cleared in finally and cannot reach other tests.
            HomeActivity.homeObject = null;
        }
    }

    @Test
    public void aCityChosenAfterAFilterSearchReloadsTheListByThatCity() {
        EventActivity events = allEventsIn("Pune");
        RecyclerView list = events.findViewById(R.id.recycler_common);
        Spinner city = openFilter(events);
        pickDate(events, R.id.edt_date_range_from, LocalDate.of(2036, 1, 1));
        pickDate(events, R.id.edt_date_range_to, LocalDate.of(2036, 12, 31));
        city.setSelection(1);
        idle();
        click(events, R.id.btn_search);
        // Filtering for 2036 in Mumbai leaves City Half Marathon alone.
        pumpUntil(() -> titles(list).equals(Arrays.asList("City Half Marathon")));

        shadowOf(events).clickMenuItem(R.id.nav_my_influ);
        Dialog dialog = shownDialogWith(R.id.spinner_country);
        Spinner cities = dialog.findViewById(R.id.spinner_country);
        // getPosition finds Delhi by name rather than by a fixed index; after Done the list
        // reloads for Delhi in place of the filter's city.
        cities.setSelection(((ArrayAdapter<String>) cities.getAdapter()).getPosition("Delhi"));
        idle();
        assertTrue(dialog.findViewById(R.id.btn_done).performClick());
        pumpUntil(() -> titles(list).equals(Arrays.asList("Stand-up Comedy Night")));
    }

    @Test
    public void cmsPagesFromTheDrawerShowTheirHtml() {
        HomeActivity home = homeIn("Pune");
        // Each page holds the drawer item, the title, and an HTML fragment expected in the
        // WebView's data, with & written as &amp;.
        Object[][] pages = {{R.id.nav_about, "ABOUT US", "<h2>About Us</h2>"},
                {R.id.nav_terms, "TERMS & CONDITIONS", "<h2>Terms &amp; Conditions</h2>"},
                {R.id.nav_privacy, "PRIVACY POLICY", "<h2>Privacy Policy</h2>"}};
        for (Object[] page : pages) {
            click(home, (Integer) page[0]);
            CommonPageActivity screen = next(CommonPageActivity.class);
            assertEquals(page[1], text(screen, R.id.text_title));
            WebView web = screen.findViewById(R.id.tv_common_text);
            // The shadow WebView records the last loadData call, and the test waits until one has
            // happened.
            pumpUntil(() -> shadowOf(web).getLastLoadData() != null);
            assertTrue(shadowOf(web).getLastLoadData().data.contains((String) page[2]));
        }
    }

    @Test
    public void contactUsShowsTheCompanyOnTheMapAndSendsAQuery() {
        HomeActivity home = homeIn("Pune");
        click(home, R.id.nav_contact);
        ContactInfoActivity contact = next(ContactInfoActivity.class);
        // The company name appearing shows that the contact answer has been applied.
        pumpUntil(() -> text(contact, R.id.tv_contact).equals("Event Hub Services Pvt. Ltd."));
        assertEquals("4th Floor, Lotus Plaza, FC Road, Pune 411004, India", text(contact, R.id.tv_address));
        assertEquals("support@example.com", text(contact, R.id.tv_mail));
        // idle runs pending work before the map camera is read; it targets 18.5236, 73.8478 and a
        // marker has been placed.
        idle();
        assertEquals(18.5236, contact.googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(73.8478, contact.googleMap.getCameraPosition().target.longitude, 1e-9);
        assertNotNull(contact.marker);

        click(contact, R.id.relative_query);
        assertEquals(View.VISIBLE, contact.findViewById(R.id.contact_query).getVisibility());
        type(contact, R.id.edt_name, "Asha Rao");
        type(contact, R.id.edt_email, "asha@example.com");
        type(contact, R.id.edt_phone, "9000011111");
        type(contact, R.id.edt_messgae, "Do you list events in Goa?");
        click(contact, R.id.btn_submit);
        // After a query is sent, the name and message fields are cleared.
        pumpUntil(() -> "Thank you for contacting us. We will get back to you soon.".equals(toast()));
        assertEquals("", text(contact, R.id.edt_name));
        assertEquals("", text(contact, R.id.edt_messgae));
    }

    @Test
    public void contactPanelsOpenAndCloseAndBackClosesAnOpenPanelFirst() {
        ContactInfoActivity contact = start(ContactInfoActivity.class);
        // The checks below read these three views as a triple: info panel, query panel, shade.
        View info = contact.findViewById(R.id.contact_info), query = contact.findViewById(R.id.contact_query);
        View shade = contact.findViewById(R.id.rel_transparent);
        click(contact, R.id.relative_contactinfo);
        // Opening info shows it with the shade; opening query switches panels; tapping the open
        // query again closes everything.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE), visibility(info, query, shade));
        click(contact, R.id.relative_query);
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE), visibility(info, query, shade));
        click(contact, R.id.relative_query);
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE), visibility(info, query, shade));
        click(contact, R.id.relative_contactinfo);
        // iv_close closes the open panel together with its shade.
        click(contact, R.id.iv_close);
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE), visibility(info, query, shade));

        click(contact, R.id.relative_query);
        // Back with a panel open only closes the panel, and a second back finishes the screen.
        contact.onBackPressed();
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE), visibility(info, query, shade));
        assertFalse(contact.isFinishing());
        contact.onBackPressed();
        assertTrue(contact.isFinishing());
    }

    @Test
    public void theContactFormChecksEachFieldBeforeSending() {
        ContactInfoActivity contact = start(ContactInfoActivity.class);
        click(contact, R.id.relative_query);
        click(contact, R.id.btn_submit);
        // The first submit flags the empty name; after that, each error is read straight after
        // typing, without another submit.
        assertEquals("Please enter your name", error(contact, R.id.text_input_name));
        type(contact, R.id.edt_name, "Asha 2");
        // A digit in the name is refused.
        assertEquals("invalid user name", error(contact, R.id.text_input_name));
        type(contact, R.id.edt_name, "Asha Rao");
        type(contact, R.id.edt_email, "asha@example");
        assertEquals("Please enter a valid email", error(contact, R.id.text_input_email));
        type(contact, R.id.edt_email, "asha@example.com");
        type(contact, R.id.edt_phone, "123");
        assertEquals("Please enter a valid phone number", error(contact, R.id.text_input_phone));
        type(contact, R.id.edt_phone, "9000011111");
        type(contact, R.id.edt_messgae, "Hello Goa");
        click(contact, R.id.btn_submit);
        // "Hello Goa" is 9 characters, one short of the 10 the message needs, so the submit is
        // refused with a toast.
        assertEquals("Please enter min. 10 characters in your message.", toast());
    }

    @Test
    public void sponsorshipIsPrefilledForAUserAndSentWithAnEventDate() {
        // The manager account fills in company, name, mobile and email.
        HomeActivity home = logIn("manager@example.com", "manager123", true);
        click(home, R.id.nav_sponsorship);
        SponsorshipActivity form = next(SponsorshipActivity.class);
        pumpUntil(() -> text(form, R.id.edt_company_name).equals("Kulkarni Live Events"));
        assertEquals("Meera Kulkarni", text(form, R.id.edt_name));
        assertEquals("9876543210", text(form, R.id.edt_mobile));
        assertEquals("manager@example.com", text(form, R.id.edt_email));

        type(form, R.id.edt_name_event, "Jazz by the Lake");
        pickDate(form, R.id.edt_date_event, LocalDate.of(2036, 5, 9));
        // The sponsorship date is shown as yyyy-MM-dd, unlike the filter's yyyy/MM/dd.
        assertEquals("2036-05-09", text(form, R.id.edt_date_event));
        type(form, R.id.edt_event_brief, "An evening of jazz for 500 guests.");
        click(form, R.id.btn_submit);
        pumpUntil(() -> "Your sponsorship request has been sent. We will contact you soon.".equals(toast()));
    }

    @Test
    public void sponsorshipChecksItsFieldsTakesNoPastDateAndShowsTheServersMessage() {
        HomeActivity home = homeIn("Pune");
        click(home, R.id.nav_sponsorship);
        SponsorshipActivity form = next(SponsorshipActivity.class);
        // Without a login the form is left blank, and a toast says why.
        pumpUntil(() -> "Log in to have your details filled in".equals(toast()));
        assertEquals("", text(form, R.id.edt_name));
        // Each row holds the layout whose error is read, that error, the field typed next and its
        // value; the contact layout appears twice, first for the empty phone and then for "12".
        Object[][] fields = {{R.id.text_input_name, "Please enter your first name", R.id.edt_name, "Asha Rao"},
                {R.id.text_input_contact, "Please enter your phone number", R.id.edt_mobile, "12"},
                {R.id.text_input_contact, "Please enter a valid phone number", R.id.edt_mobile, "9000011111"},
                {R.id.text_input_companyName, "Please enter the company name", R.id.edt_company_name, "Rao Foods"},
                {R.id.text_input_nameEvent, "Please enter the event name", R.id.edt_name_event, "Food Fest"}};
        for (Object[] f : fields) {
            click(form, R.id.btn_submit);
            assertEquals(f[1], error(form, (Integer) f[0]));
            type(form, (Integer) f[2], (String) f[3]);
        }
        click(form, R.id.btn_submit);
        // The date is checked only after all the text fields above pass.
        assertEquals("Please enter the event date", error(form, R.id.text_input_dateEvent));
        DatePicker picker = datePicker(form, R.id.edt_date_event);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = day.format(new Date());
        // The picker's minimum date is today, so no past day can be picked, and the picker opens
        // on today.
        assertEquals(today, day.format(new Date(picker.getMinDate())));
        assertEquals(today, String.format(Locale.US, "%d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
        // ok accepts the picker as it stands, on today.
        ok(form);
        assertEquals(today, text(form, R.id.edt_date_event));
        click(form, R.id.btn_submit);
        assertEquals("Please enter the description", error(form, R.id.text_input_eventBrief));
        type(form, R.id.edt_event_brief, "A weekend food fair.");
        click(form, R.id.btn_submit);
        // With every field filled but the e-mail, the submit ends with the toast "Please enter
        // your e-mail".
        pumpUntil(() -> "Please enter your e-mail".equals(toast()));
    }

    @Test
    public void aCmsPageEndsItsWaitWhenTheServerRefuses() {
        server.refuse("getpageinfo");
        CommonPageActivity page = start(CommonPageActivity.class, new Intent(app, CommonPageActivity.class).putExtra("pageId", "1"));
        pumpUntil(() -> !page.dialog.isShowing());
    }

    @Test
    public void contactUsEndsItsWaitWhenTheServerRefuses() {
        // Both contact actions are refused: the info load and then the query send must each close
        // the dialog, and the send is made once.
        server.refuse("contactInfo");
        server.refuse("contactusto");
        ContactInfoActivity contact = start(ContactInfoActivity.class);
        pumpUntil(() -> !contact.dialog.isShowing());
        click(contact, R.id.relative_query);
        type(contact, R.id.edt_name, "Asha Rao");
        type(contact, R.id.edt_email, "asha@example.com");
        type(contact, R.id.edt_phone, "9000011111");
        type(contact, R.id.edt_messgae, "Do you list events in Goa?");
        click(contact, R.id.btn_submit);
        pumpUntil(() -> !contact.dialog.isShowing());
        assertEquals(1, server.calls("contactusto"));
    }

    @Test
    public void sponsorshipEndsItsWaitWhenTheServerRefuses() {
        // Both sponsorship actions are refused: the prefill load and the save must each close the
        // dialog, and the filled form is sent once.
        server.refuse("getEventUserInfo");
        server.refuse("sponsorshipsave");
        SponsorshipActivity form = start(SponsorshipActivity.class);
        pumpUntil(() -> !form.dialog.isShowing());
        type(form, R.id.edt_name, "Asha Rao");
        type(form, R.id.edt_mobile, "9000011111");
        type(form, R.id.edt_company_name, "Rao Foods");
        type(form, R.id.edt_name_event, "Food Fest");
        pickDate(form, R.id.edt_date_event, LocalDate.of(2036, 5, 9));
        type(form, R.id.edt_event_brief, "A weekend food fair.");
        click(form, R.id.btn_submit);
        pumpUntil(() -> !form.dialog.isShowing());
        assertEquals(1, server.calls("sponsorshipsave"));
    }

    // ---- helpers

    private HomeActivity homeIn(String city) {
        // The city is written to preferences before start, so home starts with it already stored.
        AppPreferences.getAppPreferences(app).putStringValue("location", city);
        return start(HomeActivity.class);
    }

    /** Opens the drawer and returns its category list. */
    private RecyclerView drawer(HomeActivity home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer opens without animation, then the looper is idled so the list is laid out
        // before it is read.
        idle();
        return home.findViewById(R.id.nav_recycler);
    }

    /** Home in the city, then the drawer's "All" category. */
    private EventActivity allEventsIn(String city) {
        HomeActivity home = homeIn(city);
        // The test waits for the drawer's categories, reopening the drawer on each check, then
        // taps All.
        pumpUntil(() -> !texts(drawer(home)).isEmpty());
        assertTrue(row(drawer(home), "All").performClick());
        EventActivity events = next(EventActivity.class);
        // All opens the category screen titled ALL, which the helper returns once its list has
        // rows.
        assertEquals("ALL", text(events, R.id.text_title));
        RecyclerView list = events.findViewById(R.id.recycler_common);
        pumpUntil(() -> titles(list).size() > 0);
        return events;
    }

    /** Opens the filter panel and waits for its city list. */
    private Spinner openFilter(EventActivity events) {
        click(events, R.id.fab_filter);
        assertEquals(View.VISIBLE, events.findViewById(R.id.layout_filter).getVisibility());
        Spinner city = events.findViewById(R.id.spLocation);
        // The spinner having an adapter marks the city list as loaded; idle then lets the panel
        // settle.
        pumpUntil(() -> city.getAdapter() != null);
        idle();
        return city;
    }

    /** Lets the screen lay out and run its animations and posted work (no wall-clock wait). */
    private static void idle() {
        // The main looper runs 200 ms of simulated time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static Dialog shownDialogWith(int id) {
        // Returns the first recorded dialog that is still showing and contains the view id; if
        // none does, it throws AssertionError.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
        throw new AssertionError("no dialog shown");
    }

    private static boolean progressShown() {
        // True while any dialog recorded by ShadowDialog is still showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return true;
        return false;
    }

    private static List<Integer> visibility(View... views) {
        List<Integer> out = new ArrayList<>();
        for (View v : views) out.add(v.getVisibility());
        return out;
    }

    private Intent opened(Class<?> screen) {
        // Takes the recorded start and asserts it is the given screen; if nothing was started,
        // intent is null and the call throws NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The first text of each row, for lists of event cards. */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Reads text 0 of each laid-out child only; a child without text makes get(0) throw.
        for (int i = 0; i < list.getChildCount(); i++) out.add(texts(list.getChildAt(i)).get(0));
        return out;
    }
}
