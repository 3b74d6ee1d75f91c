/*
 * Drives the account screens under Robolectric against the server that AppTest provides. It covers
 * launch from the splash screen, form login, Facebook and Google sign-in, guest entry, sign up,
 * password reset, log out and the profile screen. Each test taps views, waits with pumpUntil for
 * server answers, and checks the next started screen, toasts, dialogs and the values stored in
 * AppPreferences. The refused-request tests check that the progress dialog closes, the request
 * went out once and no screen started. The geocoder is answered by the DeviceGeocoder shadow, and
 * permissions, location, camera, gallery and sign-in screens through Robolectric shadows.
 */
package com.brimedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimedor.utils.AppPreferences;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Locale;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, log in (form, Facebook, Google), guest, sign up, forgot password, log out, my profile. */
@Config(shadows = DeviceGeocoder.class)
public class AccountJobsTest extends AppTest {

    // ---- 1. launch

    @Test
    public void launchKeepsTheServedCityOfTheFixAndOpensHomeForAStoredLogin() {
        // A stored login is needed first; the launch then goes straight to Home instead of Login.
        logIn("customer@example.com", "customer123", false);
        assertEquals(HomeActivity.class, launch("Pune").getClass());
        // The city of the device fix is kept under "location" when the server offers that city.
        assertEquals("Pune", prefs().getStringValue("location"));
    }

    /**
     * Both failure paths leave "location" at "", the default AppPreferences gives for a missing
     * key, so these checks cannot tell an empty stored value from no value.
     */
    @Test
    public void launchWithACityTheServerLacksOrWithoutAFixKeepsNoCityAndOpensLogin() {
        assertEquals(LoginActivity.class, launch("Paris").getClass());
        assertEquals("", prefs().getStringValue("location"));

        // A null city also means no last known GPS fix, so the splash gives up, shows this toast
        // and still moves on to Login.
        assertEquals(LoginActivity.class, launch(null).getClass());
        assertEquals("Could not fetch your location", toast());
        assertEquals("", prefs().getStringValue("location"));
    }

    @Test
    public void launchOpensLoginWhenTheServerRefusesItsCityList() {
        // With "getlocation" refused, a fix in a city the server does serve still leads to Login
        // with no stored city.
        server.refuse("getlocation");
        assertEquals(LoginActivity.class, launch("Pune").getClass());
        assertEquals("", prefs().getStringValue("location"));
    }

    /** Starts the launcher screen with the location permission granted and, unless city is null, a GPS fix in city. */
    private Activity launch(String city) {
        // the device's geocoder: every fix lies in city
        DeviceGeocoder.answer = new Address(Locale.getDefault());
        // answer is a static field, so it stays set for later launches in the same test until
        // launch replaces it.
        DeviceGeocoder.answer.setLocality(city);
        // Both permissions are granted before the splash starts, so no permission request stands
        // between it and the fix.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = null;
        if (city != null) {
            fix = new Location(LocationManager.GPS_PROVIDER);
            // These coordinates only need to exist; the geocoder answer, not the numbers, decides
            // the city.
            fix.setLatitude(18.52);
            fix.setLongitude(73.85);
            fix.setTime(System.currentTimeMillis());
        }
        // When city is null this stores a null last fix, which is how the no-fix case is set up.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the launcher entry is the splash screen, so the test starts the same screen a
        // device launch would.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        Activity splash = start(SplashActivity.class, intent);
        if (city == null) {
            // three tries 5 s apart, then the 3 s splash
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(14));
        }
        // peek leaves the started intent queued, so next() below can still take it.
        pumpUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // the reveal has played to its end: the logo and the arrow are shown
        assertEquals(View.VISIBLE, splash.findViewById(R.id.img_logo).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.img_arrow).getVisibility());
        // Returns the screen the splash opened; callers compare its class.
        return next();
    }

    // ---- 2. log in

    @Test
    public void logInStoresTheUserOpensHomeAndSendsThePushToken() {
        // false here picks the customer role; the event manager tests pass true.
        HomeActivity home = logIn("customer@example.com", "customer123", false);
        AppPreferences prefs = prefs();
        assertTrue(prefs.getBooleanValue("LOGIN_STATUS"));
        assertFalse(prefs.getBooleanValue("IS_SOCIAL_Login"));
        // The stored values are the server's record for this account, for example user id "2" and
        // role "customer".
        assertEquals("2", prefs.getStringValue("USERID"));
        assertEquals("customer", prefs.getStringValue("UERTYPE"));
        assertEquals("customer@example.com", prefs.getStringValue("USEREMAIL"));
        assertEquals("9123456780", prefs.getStringValue("USERPHONE"));
        // The photo is stored as an absolute URL on the test server's base address.
        assertEquals(server.baseUrl() + "/web/uploads/profile/photo.png", prefs.getStringValue("USERIMAGE"));
        assertEquals("Rahul Sharma", text(home, R.id.nav_user_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_logout).getVisibility());
        // The push token is sent asynchronously, so the test waits for it; it is the Firebase
        // instance token with "android:" in front.
        pumpUntil(() -> server.pushToken("2") != null);
        assertEquals("android:" + FirebaseInstanceId.getInstance().getToken(), server.pushToken("2"));
    }

    @Test
    public void logInChecksTheFieldsAndTheRoleAndShowsTheServersMessage() {
        // Fields are filled one at a time so each tap meets the next check in order: empty e-mail,
        // e-mail format, empty password, password length, role, and finally the server.
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.email_error), error(login, R.id.text_input_email));
        type(login, R.id.edt_email, "customer.example.com");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.email_vslid_error), error(login, R.id.text_input_email));
        type(login, R.id.edt_email, "customer@example.com");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.password_error), error(login, R.id.text_input_pass));
        // "abc" has 3 characters and fails the length check, while the 14-character
        // "wrong-password" passes it and lets the role check run.
        type(login, R.id.edt_password, "abc");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.password_length_error), error(login, R.id.text_input_pass));
        type(login, R.id.edt_password, "wrong-password");
        click(login, R.id.btn_login);
        assertEquals("Please select user type", toast());
        click(login, R.id.chk_customer);
        click(login, R.id.btn_login);
        // The server's answer for a wrong password appears as a toast, and nothing is stored or
        // started.
        pumpUntil(() -> "Wrong password".equals(toast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(prefs().getBooleanValue("LOGIN_STATUS"));
    }

    @Test
    public void logInEndsItsWaitWhenTheServerRefuses() {
        // Only loginTo is refused, so the form passes its checks and the request goes out.
        server.refuse("loginTo");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_email, "customer@example.com");
        type(login, R.id.edt_password, "customer123");
        click(login, R.id.chk_customer);
        click(login, R.id.btn_login);
        // dialog is the activity's progress dialog; its closing shows the failure ended the wait.
        pumpUntil(() -> !login.dialog.isShowing());
        // Exactly one call, so the refusal is not retried.
        assertEquals(1, server.calls("loginTo"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- 3. Facebook and Google

    @Test
    public void googleSignInAsCustomerCreatesTheAccountAndOpensHome() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.chk_customer);
        click(login, R.id.tv_gplus);
        // Request code 11 matches GoogleLoginClass.RC_SIGN_IN.
        signIn(login, SignInHubActivity.class, 11, SignInHubActivity.resultIntent("g-4711", "Asha Rao", "asha@example.com",
                server.baseUrl() + "/web/uploads/profile/photo.png"));
        HomeActivity home = nextAfterServer(HomeActivity.class);
        AppPreferences prefs = prefs();
        assertTrue(prefs.getBooleanValue("LOGIN_STATUS"));
        // IS_SOCIAL_Login is true here, unlike after the form login.
        assertTrue(prefs.getBooleanValue("IS_SOCIAL_Login"));
        // "1000" is the id the test server gives the account it creates for this Google user.
        assertEquals("1000", prefs.getStringValue("USERID"));
        assertEquals("customer", prefs.getStringValue("UERTYPE"));
        assertEquals("asha@example.com", prefs.getStringValue("USEREMAIL"));
        assertEquals("Asha Rao", text(home, R.id.nav_user_name));
        // The push token is also sent under the new id.
        pumpUntil(() -> server.pushToken("1000") != null);
    }

    @Test
    public void socialSignInEndsItsWaitWhenTheServerRefuses() {
        // The Google sign-in below is refused through "fblogin", so both social logins post to
        // that one endpoint.
        server.refuse("fblogin");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.chk_customer);
        click(login, R.id.tv_gplus);
        signIn(login, SignInHubActivity.class, 11, SignInHubActivity.resultIntent("g-4711", "Asha Rao", "asha@example.com",
                server.baseUrl() + "/web/uploads/profile/photo.png"));
        // calls > 0 is checked first because the dialog may not be showing before the request
        // starts, which would end the wait too early.
        pumpUntil(() -> server.calls("fblogin") > 0 && !login.dialog.isShowing());
        assertEquals(1, server.calls("fblogin"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void facebookSignInWithTheOtherRolesEmailShowsTheDialogThenTheRightRoleOpensHome() {
        LoginActivity login = start(LoginActivity.class);
        // One account carrying the event manager's e-mail is used for both tries.
        Intent account = FacebookActivity.resultIntent("fb-99", "Meera Kulkarni", "manager@example.com",
                server.baseUrl() + "/web/uploads/profile/photo.png");
        click(login, R.id.chk_customer);
        click(login, R.id.tv_fb);
        signIn(login, FacebookActivity.class, 64206, account);
        pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Signing in as a customer with an e-mail held by an event manager account ends in this
        // alert, and no screen opens.
        assertEquals("Your email Id already associated with Event Manager account. Kindly use the different email Id.",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the dismissal posted by the button before the check.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The two role boxes exclude each other, so checking event manager clears customer.
        click(login, R.id.chk_evt_manager);
        assertFalse(((CheckBox) login.findViewById(R.id.chk_customer)).isChecked());
        click(login, R.id.tv_fb);
        signIn(login, FacebookActivity.class, 64206, account);
        // With the matching role the same account logs in as user "1" with role event_manager,
        // whose drawer shows My Events.
        HomeActivity home = nextAfterServer(HomeActivity.class);
        assertEquals("1", prefs().getStringValue("USERID"));
        assertEquals("event_manager", prefs().getStringValue("UERTYPE"));
        assertEquals("Meera Kulkarni", text(home, R.id.nav_user_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_my_events).getVisibility());
    }

    /** Answers the sign-in screen the login asked for with the account, as the device's account service does. */
    private void signIn(Activity login, Class<?> screen, int requestCode, Intent account) {
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        // The same start is also queued on the application; taking it here keeps later
        // assertNull(getNextStartedActivity()) checks from seeing it.
        shadowOf(app).getNextStartedActivity();
        // Delivers RESULT_OK with the account intent to the login's onActivityResult for that
        // request.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, account);
        // idle runs whatever the result handler posted to the main looper.
        shadowOf(getMainLooper()).idle();
    }

    // ---- 4. guest

    @Test
    public void guestOpensHomeWhoseDrawerOffersLogIn() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.fab);
        HomeActivity home = next(HomeActivity.class);
        assertEquals("Guest", text(home, R.id.nav_user_name));
        // A guest's drawer hides profile and logout and offers login, which opens Login again.
        assertEquals(View.GONE, home.findViewById(R.id.nav_profile).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.nav_logout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_login).getVisibility());
        click(home, R.id.nav_login);
        next(LoginActivity.class);
    }

    // ---- 5. sign up

    @Test
    public void signUpAsCustomerLeadsToLoginWithTheNewAccount() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_reg_now);
        SignUpActivity signUp = next(SignUpActivity.class);
        // Choosing customer hides the company field, which only event managers fill.
        click(signUp, R.id.chk_customer);
        assertEquals(View.GONE, signUp.findViewById(R.id.ll_company).getVisibility());
        fillSignUp(signUp, "asha@example.com", "asha123", "asha123");
        click(signUp, R.id.btn_registration);
        finishSignUp(signUp);
        // Logging in with the new e-mail and password shows the server kept the account.
        HomeActivity home = logIn("asha@example.com", "asha123", false);
        // The drawer name is the first and last names typed by fillSignUp, joined by a space.
        assertEquals("Asha Rao", text(home, R.id.nav_user_name));
        assertEquals("customer", prefs().getStringValue("UERTYPE"));
    }

    @Test
    public void signUpNeedsARoleACompanyForManagersMatchingPasswordsAndANewEmail() {
        SignUpActivity signUp = start(SignUpActivity.class);
        // The passwords already differ here, yet the first tap shows the role toast, so the role
        // check comes first; the company check then comes before the password match.
        fillSignUp(signUp, "manager@example.com", "secret1", "secret2");
        click(signUp, R.id.btn_registration);
        assertEquals("Please select user type", toast());
        click(signUp, R.id.chk_evt_manager);
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.ll_company).getVisibility());
        click(signUp, R.id.btn_registration);
        assertEquals(signUp.getString(R.string.company_error), error(signUp, R.id.text_input_company));
        type(signUp, R.id.edt_company, "Rao Events");
        click(signUp, R.id.btn_registration);
        assertEquals(signUp.getString(R.string.pass_not_matched), error(signUp, R.id.text_input_cpass));
        type(signUp, R.id.edt_cpassword, "secret1");
        click(signUp, R.id.btn_registration);
        // That e-mail already has an account, so the server's refusal shows as a toast.
        pumpUntil(() -> "This e-mail is already registered".equals(toast()));
        type(signUp, R.id.edt_email, "events@example.com");
        click(signUp, R.id.btn_registration);
        // A fresh e-mail passes every check and creates an event manager account.
        finishSignUp(signUp);
        // true logs in with the event manager role.
        HomeActivity home = logIn("events@example.com", "secret1", true);
        assertEquals("event_manager", prefs().getStringValue("UERTYPE"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_my_events).getVisibility());
    }

    @Test
    public void signUpEndsItsWaitWhenTheServerRefuses() {
        // With signup refused, the valid form sends one request, the dialog closes and no screen
        // starts.
        server.refuse("signup");
        SignUpActivity signUp = start(SignUpActivity.class);
        click(signUp, R.id.chk_customer);
        fillSignUp(signUp, "asha@example.com", "asha123", "asha123");
        click(signUp, R.id.btn_registration);
        pumpUntil(() -> !signUp.dialog.isShowing());
        assertEquals(1, server.calls("signup"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void fillSignUp(SignUpActivity signUp, String email, String password, String confirm) {
        // Names and mobile number are the same for every sign-up; only the e-mail and passwords
        // vary.
        type(signUp, R.id.edt_fullname, "Asha");
        type(signUp, R.id.edt_lastname, "Rao");
        type(signUp, R.id.edt_email, email);
        type(signUp, R.id.edt_mobile, "9000012345");
        type(signUp, R.id.edt_password, password);
        type(signUp, R.id.edt_cpassword, confirm);
    }

    /** Waits for the congratulation dialog, taps Done and checks it leads to Login. */
    private void finishSignUp(SignUpActivity signUp) {
        // Another dialog may be the latest one first, so the wait also requires the success
        // dialog's Done view.
        pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_done) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Congratulations!", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("Your account has been created. Please log in with your e-mail and password.",
                ((TextView) dialog.findViewById(R.id.txt_common)).getText().toString());
        // performClick returns true only when Done has a click listener.
        assertTrue(dialog.findViewById(R.id.txt_done).performClick());
        next(LoginActivity.class);
        assertTrue(signUp.isFinishing());
    }

    // ---- 6. forgot password

    @Test
    public void forgotPasswordFromLoginSendsTheResetMail() {
        // Reached from Login's forgot link; a known e-mail gets the reset mail.
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forgot);
        ForgotPasswordActivity forgot = next(ForgotPasswordActivity.class);
        type(forgot, R.id.edt_email, "customer@example.com");
        click(forgot, R.id.btn_submit);
        // The screen finishes once the server confirms, so the wait is on isFinishing.
        pumpUntil(forgot::isFinishing);
        assertEquals("A password reset link has been sent to customer@example.com", toast());
    }

    @Test
    public void forgotPasswordChecksTheEmailAndShowsTheServersMessage() {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        click(forgot, R.id.btn_submit);
        assertEquals(forgot.getString(R.string.email_error), error(forgot, R.id.text_input_email));
        // "nobody@example" contains an @ yet fails the format check, so more than the @ is
        // required.
        type(forgot, R.id.edt_email, "nobody@example");
        click(forgot, R.id.btn_submit);
        assertEquals(forgot.getString(R.string.email_vslid_error), error(forgot, R.id.text_input_email));
        type(forgot, R.id.edt_email, "nobody@example.com");
        click(forgot, R.id.btn_submit);
        // An unknown e-mail gets the server's message and the screen stays open.
        pumpUntil(() -> "No account found with this e-mail".equals(toast()));
        assertFalse(forgot.isFinishing());

        server.refuse("forgotPassword");
        click(forgot, R.id.btn_submit);
        pumpUntil(() -> !forgot.dialog.isShowing());
        // Two calls: the unknown-e-mail request above and the refused one, which adds no retry.
        assertEquals(2, server.calls("forgotPassword"));
        assertFalse(forgot.isFinishing());
    }

    // ---- 7. log out

    @Test
    public void logOutFromTheDrawerReturnsToLoginAndTheNextLaunchOpensLogin() {
        HomeActivity home = logIn("manager@example.com", "manager123", true);
        click(home, R.id.nav_logout);
        next(LoginActivity.class);
        assertTrue(home.isFinishing());
        // Log out clears the login flag and the user id, which read back as the defaults false and
        // "".
        assertFalse(prefs().getBooleanValue("LOGIN_STATUS"));
        assertEquals("", prefs().getStringValue("USERID"));
        // With no stored login, the next launch from a served city opens Login.
        assertEquals(LoginActivity.class, launch("Pune").getClass());
    }

    // ---- 8. my profile

    @Test
    public void myProfileShowsTheDetailsAndCompletion() {
        // Logs in as the event manager and waits until the server's name is shown.
        MyProfileActivity profile = openProfile("manager@example.com", "manager123", true, "Meera Kulkarni");
        assertEquals("MY PROFILE", text(profile, R.id.text_title));
        assertEquals("Profile is 90.0 % Complete", text(profile, R.id.tv_progres_count));
        // The circle view's value field is read by reflection and must match the 90 % in the text.
        assertEquals(90f, (float) ReflectionHelpers.getField(profile.findViewById(R.id.circleView), "value"), 0.01f);
        assertEquals("manager@example.com", text(profile, R.id.edt_p_email));
        assertEquals("Kulkarni Live Events", text(profile, R.id.edt_p_compname));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.edt_p_compname).getVisibility());
        // The profile opens read-only, with fields disabled and Save hidden until the edit button
        // is tapped.
        assertFalse(profile.findViewById(R.id.edt_p_username).isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.btn_save).getVisibility());
    }

    @Test
    public void myProfileEditAndSaveIsKeptByTheServer() {
        MyProfileActivity profile = openProfile("customer@example.com", "customer123", false, "Rahul Sharma");
        assertEquals(View.GONE, profile.findViewById(R.id.edt_p_compname).getVisibility());
        click(profile, R.id.fab_edit);
        // Editing enables the name fields but keeps the e-mail disabled.
        assertTrue(profile.findViewById(R.id.edt_p_username).isEnabled());
        assertFalse(profile.findViewById(R.id.edt_p_email).isEnabled());
        type(profile, R.id.edt_p_lastname, "Verma");
        type(profile, R.id.edt_p_phone, "9000000001");
        click(profile, R.id.btn_save);
        pumpUntil(() -> "Profile updated".equals(toast()));
        assertEquals("Rahul Verma", text(profile, R.id.tv_p_name));
        assertEquals("Profile is 67.0 % Complete", text(profile, R.id.tv_progres_count));
        // Saving returns the screen to read-only and shows the edit button again.
        assertFalse(profile.findViewById(R.id.edt_p_lastname).isEnabled());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.fab_edit).getVisibility());

        profile.finish();
        // A new screen reloads the details, so the changed name and phone show the server kept
        // them, not just the old screen.
        MyProfileActivity again = start(MyProfileActivity.class);
        pumpUntil(() -> text(again, R.id.tv_p_name).equals("Rahul Verma"));
        assertEquals("9000000001", text(again, R.id.edt_p_phone));
    }

    @Test
    public void myProfileEndsItsWaitWhenTheServerRefuses() {
        MyProfileActivity profile = openProfile("customer@example.com", "customer123", false, "Rahul Sharma");
        // The refusal comes after the profile has loaded, so the first details request still
        // succeeds.
        server.refuse("updateprofile");
        click(profile, R.id.fab_edit);
        click(profile, R.id.btn_save);
        pumpUntil(() -> !((BaseActivity) profile).dialog.isShowing());
        // One updateprofile call, so the refused save is not retried.
        assertEquals(1, server.calls("updateprofile"));

        // Refusing userdetails makes the reopened screen's load fail, and its dialog must still
        // close.
        server.refuse("userdetails");
        MyProfileActivity again = start(MyProfileActivity.class);
        pumpUntil(() -> !((BaseActivity) again).dialog.isShowing());
    }

    @Test
    public void myProfileSaveChecksTheNamesAndPhone() {
        MyProfileActivity profile = openProfile("customer@example.com", "customer123", false, "Rahul Sharma");
        click(profile, R.id.fab_edit);
        // A single space counts as an empty first name.
        type(profile, R.id.edt_p_username, " ");
        click(profile, R.id.btn_save);
        // The checks run first name, last name, empty phone and then phone format, and each is
        // fixed before the next tap.
        assertEquals(profile.getString(R.string.fullname_error), error(profile, R.id.til_p_username));
        type(profile, R.id.edt_p_username, "Rahul");
        type(profile, R.id.edt_p_lastname, "");
        click(profile, R.id.btn_save);
        assertEquals(profile.getString(R.string.lastname_error), error(profile, R.id.til_p_lastname));
        type(profile, R.id.edt_p_lastname, "Sharma");
        type(profile, R.id.edt_p_phone, "");
        click(profile, R.id.btn_save);
        assertEquals(profile.getString(R.string.mobile_error), error(profile, R.id.til_p_phone));
        // "123" is not empty, so it reaches and fails the phone format check.
        type(profile, R.id.edt_p_phone, "123");
        click(profile, R.id.btn_save);
        assertEquals(profile.getString(R.string.mobile_valid_error), error(profile, R.id.til_p_phone));
        // Waiting 300 ms with no toast shows none of these failed saves produced a server answer.
        pump(300);
        assertNull(toast());
    }

    @Test
    public void myProfilePhotoFromTheCameraIsUploadedOnSave() throws Exception {
        MyProfileActivity profile = openProfile("manager@example.com", "manager123", true, "Meera Kulkarni");
        click(profile, R.id.fab_edit);
        photoMenu(profile, R.id.txt_take_new_photo);
        // the camera permission dialog answered "allow"
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, shadowOf(profile).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        // 98 is the request code the test passes, and the grant results mark both permissions as
        // allowed.
        profile.onRequestPermissionsResult(98, new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        // The camera answers with a 40 x 30 bitmap in the "data" extra, the small picture a
        // capture intent returns.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        click(profile, R.id.btn_save);
        pumpUntil(() -> "Profile updated".equals(toast()));
        String photo = prefs().getStringValue("USERIMAGE");
        // The upload is stored under a new name of the form u1_<digits>.jpg on the test server.
        assertTrue(photo, photo.matches("http://127\\.0\\.0\\.1:\\d+/web/uploads/profile/u1_\\d+\\.jpg"));
        try (InputStream in = new URL(photo).openStream()) {
            byte[] jpeg = in.readAllBytes();
            // FF D8 is the JPEG start-of-image marker, so the uploaded picture was encoded as
            // JPEG.
            assertEquals(0xff, jpeg[0] & 0xff);
            assertEquals(0xd8, jpeg[1] & 0xff);
        }
    }

    @Test
    public void myProfilePhotoFromTheGalleryIsShownAndRemoveDropsIt() throws Exception {
        MyProfileActivity profile = openProfile("customer@example.com", "customer123", false, "Rahul Sharma");
        // a picture in the device's gallery
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting into MediaStore gives the picture a row whose DATA column names a file path.
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor row = app.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            file = new File(row.getString(0));
        }
        // The parent directory may not exist yet, so it is created before the PNG is written.
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        click(profile, R.id.fab_edit);
        photoMenu(profile, R.id.txt_new_photo_from_gallery);
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(2, gallery.requestCode);
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView avatar = (ImageView) profile.findViewById(R.id.imgProfile);
        // Width 24 shows the avatar was decoded from the file that the MediaStore row points to.
        assertEquals(24, bitmapWidth(avatar));

        // a gallery app that answers with its own content Uri, which has no file path
        Uri shared = Uri.parse("content://com.example.photos/beach");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // This Uri has no DATA path, so the picture can only be read as a stream from the content
        // resolver.
        shadowOf(app.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(png.toByteArray()));
        photoMenu(profile, R.id.txt_new_photo_from_gallery);
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(shared));
        // Width 32 shows the stream was decoded.
        assertEquals(32, bitmapWidth(avatar));

        photoMenu(profile, R.id.txt_remove_photo);
        assertEquals(R.drawable.item_default, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        click(profile, R.id.btn_save);
        pumpUntil(() -> "Profile updated".equals(toast()));
        // After remove and save, USERIMAGE is the same photo URL the account had at login.
        assertEquals(server.baseUrl() + "/web/uploads/profile/photo.png", prefs().getStringValue("USERIMAGE"));
    }

    /** Logs in, opens My Profile from Home's drawer and waits for the server's details. */
    private MyProfileActivity openProfile(String email, String password, boolean eventManager, String name) {
        HomeActivity home = logIn(email, password, eventManager);
        click(home, R.id.nav_profile);
        MyProfileActivity profile = next(MyProfileActivity.class);
        // Waiting for the name means the server's details have reached the screen before the test
        // goes on.
        pumpUntil(() -> text(profile, R.id.tv_p_name).equals(name));
        return profile;
    }

    /** Taps the avatar, then an entry of the photo menu it opens. */
    private static void photoMenu(MyProfileActivity profile, int entry) {
        click(profile, R.id.imgProfile);
        // The menu is the latest dialog because the avatar tap just opened it.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertTrue(menu.findViewById(entry).performClick());
        assertFalse(menu.isShowing());
    }

    private AppPreferences prefs() {
        // Returns a new wrapper over the app's preferences file each time, so every call reads the
        // current values.
        return AppPreferences.getAppPreferences(app);
    }
}
