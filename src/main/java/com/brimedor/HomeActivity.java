/*
 * Main screen with a navigation drawer and three content fragments. The drawer's entries follow
 * login state, read from AppPreferences, and are refreshed on every resume, so signing in or out
 * on another screen shows on return. A tap on an entry closes the drawer and opens a screen.
 * Several entries first put the screen's title in the static ApiConstant.TITLE, which the opened
 * screen reads. Logout clears the stored user fields and returns to LoginActivity.
 */
package com.brimedor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimedor.adapter.NavigationAdapter;
import com.brimedor.fragment.ComingSoonFragment;
import com.brimedor.fragment.FeaturedEventFragment;
import com.brimedor.fragment.HomeFragment;
import com.brimedor.utils.ApiConstant;
import com.brimedor.utils.AppPreferences;
import com.brimedor.utils.PicassoTrustAll;
import com.brimedor.vo.CategoryVo;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
    public static JSONObject homeObject;
    public ArrayList<CategoryVo> navcategory = new ArrayList<>();
    /**
     * The adapter wraps navcategory itself, so changes to that list appear after the adapter is
     * notified.
     */
    public NavigationAdapter navAdapter = new NavigationAdapter(navcategory, this, true);
    private DrawerLayout drawerLayout;
    /**
     * Entries shown only to a signed-in user. nav_login is handled separately as their opposite.
     */
    private static final int[] USER_ENTRIES = {R.id.nav_profile, R.id.nav_my_events, R.id.nav_my_drafts,
            R.id.nav_create_event, R.id.nav_my_tickets, R.id.nav_logout};
    /**
     * Every drawer entry that routes through onClick. Each id here must have a matching case in
     * the switch below to do anything.
     */
    private static final int[] ENTRIES = {R.id.nav_profile, R.id.nav_my_events, R.id.nav_my_drafts,
            R.id.nav_create_event, R.id.nav_my_tickets, R.id.nav_tour, R.id.nav_experience, R.id.nav_sponsorship,
            R.id.nav_contact, R.id.nav_about, R.id.nav_terms, R.id.nav_privacy, R.id.nav_login, R.id.nav_logout};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState lines the hamburger icon up with the drawer's current open or closed state.
        toggle.syncState();

        RecyclerView navRecycler = (RecyclerView) findViewById(R.id.nav_recycler);
        navRecycler.setLayoutManager(new LinearLayoutManager(this));
        navRecycler.setNestedScrollingEnabled(false);
        navRecycler.setAdapter(navAdapter);

        // Fragments are added only on a fresh start. After recreation the fragment manager
        // restores them, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_container, new HomeFragment())
                    .add(R.id.featured_container, new FeaturedEventFragment())
                    .add(R.id.coming_container, new ComingSoonFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume rather than onCreate so changes to the stored user made on other
        // screens show when the user returns.
        setDrawerEntries();
    }

    private void setDrawerEntries() {
        AppPreferences prefs = AppPreferences.getAppPreferences(this);
        // Signed in here means a non-empty stored USERID. LOGIN_STATUS is not consulted.
        boolean user = !prefs.getStringValue("USERID").isEmpty();
        for (int id : ENTRIES) {
            findViewById(id).setOnClickListener(this);
        }
        for (int id : USER_ENTRIES) {
            findViewById(id).setVisibility(user ? View.VISIBLE : View.GONE);
        }
        findViewById(R.id.nav_login).setVisibility(user ? View.GONE : View.VISIBLE);
        // Example: first name " Ann " and an empty last name give "Ann". If both are empty, a
        // signed-in user sees the stored email, and a guest always sees "Guest".
        String name = (prefs.getStringValue("USERFIRSTNAME").trim() + " " + prefs.getStringValue("USERLASTNAME").trim()).trim();
        ((TextView) findViewById(R.id.nav_user_name)).setText(!user ? "Guest" : name.isEmpty() ? prefs.getStringValue("USEREMAIL") : name);
        // The image loads only when one is stored. Otherwise the view keeps its layout image.
        if (!prefs.getStringValue("USERIMAGE").isEmpty()) {
            PicassoTrustAll.getInstance(this).load(prefs.getStringValue("USERIMAGE")).placeholder(R.drawable.app_logo)
                    .error(R.drawable.app_logo).into((ImageView) findViewById(R.id.nav_user_img));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The drawer closes for every tap, including ids with no case below.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (v.getId()) {
            case R.id.nav_profile:
                open(MyProfileActivity.class, "MY PROFILE");
                break;
            case R.id.nav_my_events:
                open(MyEventActivity.class, "MY EVENTS");
                break;
            case R.id.nav_my_drafts:
                startActivity(new Intent(this, MyDraftActivity.class));
                break;
            case R.id.nav_create_event:
                // Clearing eventId makes the create flow start a new event, and the "add" extra
                // names that mode.
                AppPreferences.getAppPreferences(this).putStringValue("eventId", "");
                startActivity(new Intent(this, CreateEventActivityOne.class).putExtra("event_type", "add"));
                break;
            case R.id.nav_my_tickets:
                open(MyTicketActivity.class, "MY TICKETS");
                break;
            case R.id.nav_tour:
                open(TourActivity.class, "TOUR");
                break;
            case R.id.nav_experience:
                open(ExperienceActivity.class, "EXPERIENCE");
                break;
            case R.id.nav_sponsorship:
                startActivity(new Intent(this, SponsorshipActivity.class));
                break;
            case R.id.nav_contact:
                startActivity(new Intent(this, ContactInfoActivity.class));
                break;
            case R.id.nav_about:
                // The page id passed to CommonPageActivity selects which text page loads, and the
                // title travels through ApiConstant.TITLE.
                openPage("ABOUT US", "1");
                break;
            case R.id.nav_terms:
                openPage("TERMS & CONDITIONS", "2");
                break;
            case R.id.nav_privacy:
                openPage("PRIVACY POLICY", "3");
                break;
            case R.id.nav_login:
                startActivity(new Intent(this, LoginActivity.class));
                // Finishing here keeps Back on the login screen from returning to this one.
                finish();
                break;
            case R.id.nav_logout:
                logout();
                break;
        }
    }

    private void open(Class<?> screen, String title) {
        // The title goes through the shared static ApiConstant.TITLE instead of an intent extra,
        // so it holds the last value set.
        ApiConstant.TITLE = title;
        startActivity(new Intent(this, screen));
    }

    private void openPage(String title, String pageId) {
        ApiConstant.TITLE = title;
        startActivity(new Intent(this, CommonPageActivity.class).putExtra("pageId", pageId));
    }

    private void logout() {
        AppPreferences prefs = AppPreferences.getAppPreferences(this);
        prefs.putBooleanValue("LOGIN_STATUS", false);
        prefs.putBooleanValue("IS_SOCIAL_Login", false);
        // Each listed key is set to an empty string, which setDrawerEntries then reads as signed
        // out.
        for (String key : new String[]{"USERID", "UERTYPE", "USERIMAGE", "USERFIRSTNAME", "USERLASTNAME", "USEREMAIL", "USERPHONE", "eventId"}) {
            prefs.putStringValue(key, "");
        }
        // LoginActivity.flag is reset to 0 before the login screen starts, and finishing removes
        // this screen from the back stack.
        LoginActivity.flag = 0;
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
