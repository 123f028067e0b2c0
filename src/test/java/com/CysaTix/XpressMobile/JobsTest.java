/*
 * Drives MainActivity end to end under Robolectric. Each test seeds the default shared preferences
 * with a user, or clears them, then builds the activity and idles the main looper so the start-up
 * replies arrive. Small helpers then work the screen: they click views by their visible text, pick
 * spinner positions and build list rows straight from the adapter. get() chains the Get button
 * with one button of the dialog it opens, and column() reads one TextView from every row, so most
 * checks compare plain lists of strings.
 */
package com.CysaTix.XpressMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of shared/JOBS.md, run from MainActivity against the web-service replacement
 * (stubs/server/data.txt), then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Runs before every test so that async tasks started anywhere run on the calling thread. Their
     * results still post to the main looper, which is why every helper that acts on the screen
     * calls idle() afterwards.
     */
    @Before
    public void runTasksAsStarted() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * As Guest, the branch spinner lists "All Outlets" ahead of the user's one outlet. Under their
     * tags, the log shows the token reply as code then text, and the topic subscription.
     */
    @Test
    public void startUpLoadsOutletsRightsAndRegistersToken() {
        MainActivity main = start(null, null);
        assertEquals(Arrays.asList("All Outlets", "Downtown"), items(main.findViewById(R.id.sp_Branch)));
        assertTrue(logged("Reg Token", "0, Token registered"));
        assertTrue(logged("Topic", "Subscribed to topic: outlet_downtown"));
    }

    /**
     * With no network, start-up stops at a toast and never sets a spinner adapter. Get then raises
     * the msg_NoInternet toast instead of opening the query dialog.
     */
    @Test
    public void offlineStartAndGetOnlyShowAToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the activity is made to see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = start(null, null);
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
        assertNull(((Spinner) main.findViewById(R.id.sp_Branch)).getAdapter());
        // The reset makes the next check read only the toast that Get raises, not the one left
        // from start-up.
        ShadowToast.reset();
        click(main, "Get");
        assertEquals(main.getString(R.string.msg_NoInternet), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void getShowsTheCommentsOfTheChosenOutletAndTimeFrame() {
        MainActivity main = start("manager", "Mgr-2468");
        // This adapter is kept so the test can check later that a new query builds a fresh adapter
        // rather than refilling this one.
        ListAdapter today = get(main, AlertDialog.BUTTON_NEGATIVE).getAdapter();
        // Unfiltered includes the comment with no text, shown as a single blank. Filtered drops
        // it, leaving two of the three.
        assertEquals(Arrays.asList("Clean tables", " ", "Quick & friendly service"), column(main.findViewById(R.id.ls_Suggestions), R.id.tv_Suggestion));
        assertEquals(Arrays.asList("Clean tables", "Quick & friendly service"), column(get(main, AlertDialog.BUTTON_POSITIVE), R.id.tv_Suggestion));
        // In the manager's spinner, position 2 is Airport (All Outlets, Downtown, Airport, Mall).
        // Time-frame 1 is yesterday, which matches the date checked below.
        select(main.findViewById(R.id.sp_Branch), 2);
        select(main.findViewById(R.id.sp_TimeFrame), 1);
        ListView list = get(main, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Airport"), column(list, R.id.tv_Branch));
        assertEquals(Arrays.asList(" / Gate A"), column(list, R.id.tv_Location));
        // dd/MM/yyyy is also the form PrepareDates writes into the lookup dates.
        assertEquals(Arrays.asList(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))), column(list, R.id.tv_Date));
        // An earlier adapter keeps its own rows, and a query with no rows empties the list.
        assertEquals(3, today.getCount());
        // Position 3 is Mall, queried with the yesterday frame still selected.
        select(main.findViewById(R.id.sp_Branch), 3);
        assertEquals(0, get(main, AlertDialog.BUTTON_NEGATIVE).getCount());
    }

    /**
     * The manager sees names or numbers in the phone column. The phone text is black on row 0 and
     * red on row 2. Row 1 hides its Q4 and Q5 icons, while row 0 shows Q5.
     */
    @Test
    public void rowRulesForContactColourAndUnaskedQuestions() {
        ListView list = get(start("manager", "Mgr-2468"), AlertDialog.BUTTON_NEGATIVE);
        // A number with a registered contact shows that contact's name; any other number is shown
        // as it is.
        assertEquals(Arrays.asList("Sara Ahmed", "0559876543", "0501234567"), column(list, R.id.tv_Phone));
        View known = row(list, 0), unasked = row(list, 1), callMe = row(list, 2);
        assertEquals(Color.BLACK, ((TextView) known.findViewById(R.id.tv_Phone)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) callMe.findViewById(R.id.tv_Phone)).getCurrentTextColor());
        assertEquals(View.VISIBLE, known.findViewById(R.id.img_Q5).getVisibility());
        assertEquals(View.GONE, unasked.findViewById(R.id.img_Q4).getVisibility());
        assertEquals(View.GONE, unasked.findViewById(R.id.img_Q5).getVisibility());
        // The Guest may not see numbers.
        assertEquals(Arrays.asList("**** ****"), column(get(start(null, null), AlertDialog.BUTTON_NEGATIVE), R.id.tv_Phone));
    }

    @Test
    public void answerIconShowsItsQuestion() {
        MainActivity main = start("manager", "Mgr-2468");
        row(get(main, AlertDialog.BUTTON_NEGATIVE), 0).findViewById(R.id.img_Q1).performClick();
        idle();
        assertEquals("How satisfied are you with our service?", ShadowToast.getTextOfLatestToast());
        // ShowQuestion is called directly with an id that matches no question, so the service's
        // description becomes the toast.
        main.ShowQuestion("999");
        idle();
        assertEquals("No question with id 999", ShadowToast.getTextOfLatestToast());
        // No reply, as when the connection is lost.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        try {
            main.ShowQuestion("101");
            idle();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals(main.getString(R.string.msg_NoInternet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactDialogFollowsTheRights() {
        // The supervisor may call and add, not send SMS.
        row(get(start("supervisor", "Sup-1357"), AlertDialog.BUTTON_NEGATIVE), 0).findViewById(R.id.tv_Phone).performClick();
        // The latest dialog is the contact dialog that the phone tap opened. Each of its buttons
        // is enabled or disabled from the user's rights.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.btn_Call).isEnabled());
        assertFalse(dialog.findViewById(R.id.btn_SMS).isEnabled());
        assertTrue(dialog.findViewById(R.id.btn_AddToContact).isEnabled());

        MainActivity main = start("manager", "Mgr-2468");
        ListView list = get(main, AlertDialog.BUTTON_NEGATIVE);
        // Call starts ACTION_DIAL with a tel: URI, so the dialer opens without placing a call. SMS
        // uses ACTION_SENDTO with smsto:, and Add opens AddContactActivity with the number in the
        // Contact_Mobile extra.
        Intent call = contactAction(main, list, 2, R.id.btn_Call);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0501234567", call.getDataString());
        Intent sms = contactAction(main, list, 2, R.id.btn_SMS);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0501234567", sms.getDataString());
        Intent add = contactAction(main, list, 2, R.id.btn_AddToContact);
        assertEquals(AddContactActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("0501234567", add.getStringExtra("Contact_Mobile"));
    }

    @Test
    public void addedContactIsRegisteredAndNamedInTheList() {
        MainActivity main = start("manager", "Mgr-2468");
        // The yesterday frame is chosen so that row 0 carries the number checked in the add form
        // below.
        select(main.findViewById(R.id.sp_TimeFrame), 1);
        Intent add = contactAction(main, get(main, AlertDialog.BUTTON_NEGATIVE), 0, R.id.btn_AddToContact);

        // A first AddContactActivity, built from the same intent, checks that Cancel only finishes
        // it.
        Activity cancelled = Robolectric.buildActivity(AddContactActivity.class, add).setup().get();
        click(cancelled, "Cancel");
        assertTrue(cancelled.isFinishing());

        AddContactActivity contact = Robolectric.buildActivity(AddContactActivity.class, add).setup().get();
        assertEquals("0547778888", ((EditText) contact.findViewById(R.id.edt_Contact_Mobile)).getText().toString());
        click(contact, "Confirm");
        // An empty name is refused with a toast and the activity stays open.
        assertEquals("Contact Name Is Empty!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(contact.isFinishing());
        ((EditText) contact.findViewById(R.id.edt_Contact_Name)).setText("Omar Khalid");
        click(contact, "Confirm");
        assertTrue(contact.isFinishing());

        // A fresh query shows the confirmed name in place of the number in row 0, so the
        // registration is seen by later queries.
        assertEquals("Omar Khalid", column(get(main, AlertDialog.BUTTON_NEGATIVE), R.id.tv_Phone).get(0));
    }

    /**
     * With no stored master password, 0000 is refused and the dialog message changes to
     * PassDialog_Msg1111, while 1111 opens SetPreferenceActivity.
     */
    @Test
    public void settingsBehindTheMasterPasswordReloadForTheNewUser() {
        MainActivity main = start(null, null);
        assertNull(enterMasterPassword(main, "0000"));
        assertEquals(main.getString(R.string.PassDialog_Msg1111), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Intent settings = enterMasterPassword(main, "1111");
        assertEquals(SetPreferenceActivity.class.getName(), settings.getComponent().getClassName());

        SetPreferenceActivity prefs = Robolectric.buildActivity(SetPreferenceActivity.class, settings).setup().get();
        // SetPreferenceActivity places the fragment in android.R.id.content, which is where it is
        // looked up.
        PrefsFragment fragment = (PrefsFragment) prefs.getFragmentManager().findFragmentById(android.R.id.content);
        ((EditTextPreference) fragment.findPreference("User_ID")).setText("manager");
        ((EditTextPreference) fragment.findPreference("User_PA")).setText("Mgr-2468");
        // The back press is what sets the activity result carrying SettingsChanged=true.
        prefs.onBackPressed();
        Intent result = shadowOf(prefs).getResultIntent();
        assertTrue(result.getBooleanExtra("SettingsChanged", false));

        // Passing the result to MainActivity makes it reload outlets and rights for the new user.
        // idle() lets those replies land before the spinner is read.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, result);
        idle();
        assertEquals(Arrays.asList("All Outlets", "Downtown", "Airport", "Mall"), items(main.findViewById(R.id.sp_Branch)));
        // The manager's rights: numbers are shown.
        assertEquals("0501234567", column(get(main, AlertDialog.BUTTON_NEGATIVE), R.id.tv_Phone).get(2));
    }

    /**
     * A stored Master_Password replaces 1111: 1111 is then refused with PassDialog_Msg, and only
     * 4321 opens settings.
     */
    @Test
    public void storedMasterPasswordIsAskedForAtStart() {
        prefs().edit().putString("Master_Password", "4321").commit();
        MainActivity main = start(null, null);
        assertNull(enterMasterPassword(main, "1111"));
        assertEquals(main.getString(R.string.PassDialog_Msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(SetPreferenceActivity.class.getName(), enterMasterPassword(main, "4321").getComponent().getClassName());
    }

    /**
     * Options 0 to 5 give today, yesterday, the seven days ending today, this calendar month, the
     * previous calendar month, and today again. For example, on 15 March option 2 gives 09/03 to
     * 15/03, and option 4 gives 01/02 to 28/02, or 29/02 in a leap year.
     */
    @Test
    public void prepareDatesForEachTimeFrame() throws Exception {
        MainActivity main = start(null, null);
        // The first of the previous month is reached from the first of this month. Stepping back
        // from a 31st could otherwise clamp to a day that isn't the start of the month.
        LocalDate today = LocalDate.now(), lastMonth = today.withDayOfMonth(1).minusMonths(1);
        LocalDate[][] expected = {
                {today, today},
                {today.minusDays(1), today.minusDays(1)},
                {today.minusDays(6), today},
                {today.withDayOfMonth(1), today.withDayOfMonth(today.lengthOfMonth())},
                {lastMonth, lastMonth.withDayOfMonth(lastMonth.lengthOfMonth())},
                {today, today}};
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        for (int option = 0; option < expected.length; option++) {
            main.PrepareDates(option);
            // The dates are read back as strings from MainActivity's private fields.
            assertEquals("begin of " + option, expected[option][0].format(format), field(main, "Lookup_Beg_Date"));
            assertEquals("end of " + option, expected[option][1].format(format), field(main, "Lookup_End_Date"));
        }
    }

    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app as that user (the code's own Guest default for null) and lets start-up finish. */
    private static MainActivity start(String user, String password) {
        // commit() writes at once, so the activity built below reads the new values when it is
        // created.
        if (user == null) {
            prefs().edit().remove("User_ID").remove("User_PA").commit();
        } else {
            prefs().edit().putString("User_ID", user).putString("User_PA", password).commit();
        }
        // setup() runs create, start and resume, which issues the start-up requests before idle()
        // lets their results arrive.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * It clicks the first view showing that text. If no view shows it, get(0) throws, so a renamed
     * button fails the test here.
     */
    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return items;
    }

    /** Get, then Filtered (positive) or Unfiltered (negative): the list it fills. */
    private static ListView get(MainActivity main, int button) {
        click(main, "Get");
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        // The same ListView comes back each time; only its adapter changes from query to query.
        return main.findViewById(R.id.ls_Suggestions);
    }

    /**
     * The row is built with no recycled view, so it reflects the adapter's data now, not what the
     * screen last drew.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The count comes from the adapter, so rows that are off screen are included too.
     */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps a row's contact, then a button of the contact dialog: the activity it starts. */
    private static Intent contactAction(MainActivity main, ListView list, int position, int button) {
        row(list, position).findViewById(R.id.tv_Phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call returns only what
        // this tap started, or null.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Settings from the menu, then the password: the activity it opens, or null. */
    private static Intent enterMasterPassword(MainActivity main, String password) {
        // The settings item opens an AlertDialog whose view is the password EditText.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The whole message must match exactly, and only entries logged under the given tag are
     * checked.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }

    /**
     * Reads a private String field by reflection; if the field is renamed, getDeclaredField throws
     * NoSuchFieldException.
     */
    private static String field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(owner);
    }
}
