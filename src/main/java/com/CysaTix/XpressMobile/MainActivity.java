/*
 * Main screen that loads lookup data, lists comments and shows question text, using background
 * tasks for every network call. On start it reads settings and, when online, runs GetBranchesNames
 * to refresh outlets, authorities and token registration. After that task it fills the branch
 * spinner, subscribes to messaging topics and loads the permission flags from the local database.
 * The two spinners set the branch and date-range fields that GetLatestComments sends; the
 * resulting database rows are then shown by ExtractSuggestions. ShowQuestion fetches one question
 * through GetQuestion and shows it as a toast, and the settings screen is reached only through the
 * password dialog. All three tasks share the pd field, each replacing it in onPreExecute and
 * dismissing it when done.
 */
package com.CysaTix.XpressMobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult for the settings screen and matched again in
     * onActivityResult.
     */
    final static int SettingActivity_REQUEST = 1001;

    /**
     * Stays at this default until LoadSettings runs, at start and after the settings screen
     * returns with changes.
     */
    private String MasterPassword = "1111";
    /**
     * Read by the password dialog's OK handler; only the value 1 opens the settings screen.
     */
    private Integer CheckPasswordChoice = 0;
    /**
     * Holds the selected spinner label, or "-1" when the "All Outlets" entry is chosen.
     */
    private String Lookup_Branch = " All Outlets";
    /**
     * Both dates use the dd/MM/yyyy pattern and are overwritten by PrepareDates whenever the
     * time-frame spinner reports a selection.
     */
    private String Lookup_Beg_Date = "01/01/2016";
    private String Lookup_End_Date = "31/12/2017";
    /**
     * "1" for a filtered fetch, "0" for unfiltered, set by the choice dialog just before
     * GetLatestComments runs.
     */
    private String Lookup_Filtered = "0";
    /**
     * Set on the UI thread by ShowQuestion before the task starts, and read by GetQuestionDetails
     * on its background thread.
     */
    private String Q_ID;
    private ProgressDialog pd;
    private Spinner sp_Branch, sp_TimeFrame;
    /**
     * Written by GetQuestionDetails in the background and read in its onPostExecute.
     */
    private ContentValues callResult;
    /**
     * Replaced from the authorities table by GetAuthorities; until then the list adapter gets
     * these defaults, with contacts allowed and calls and SMS not.
     */
    private boolean canSee_Mobile = false, canCall_Guest = false, canSMS_Guest = false, canAdd_Contact = true, ReceiveNotifications = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // With readAgain false, the defaults from the preferences XML are written only once, so
        // they exist before LoadSettings reads them.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        LoadSettings();

        DatabaseAdapter dbA = new DatabaseAdapter(getApplicationContext());
        dbA.open();
        dbA.close();

        // Runs before sp_Branch is assigned below; this is harmless because
        // LoadBranchesSpinnerData looks the spinner up again itself.
        UpdateBranchesList();
        Log.i("Created Again","I was Created Again");

        sp_TimeFrame = findViewById(R.id.sp_TimeFrame);
        ArrayAdapter<CharSequence> adapterTime = ArrayAdapter.createFromResource(this, R.array.TimeFrame_array, android.R.layout.simple_spinner_item);
        adapterTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_TimeFrame.setAdapter(adapterTime);

        // A Spinner also reports its initial selection, so PrepareDates runs with position 0 once
        // the screen is laid out.
        sp_TimeFrame.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PrepareDates(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_Branch = findViewById(R.id.sp_Branch);
        sp_Branch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Lookup_Branch = String.valueOf(sp_Branch.getSelectedItem());
                // endsWith also matches labels that carry a leading space, such as the field
                // default " All Outlets".
                if (Lookup_Branch.endsWith("All Outlets")){
                    Lookup_Branch = "-1";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Get token
        String token = FirebaseInstanceId.getInstance().getToken();

        // Log the token
        Log.i("FMC", "Refreshed token: " + token);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Must be set before the dialog appears, because the OK handler checks it.
            CheckPasswordChoice = 1;
            CheckPassword();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SettingActivity_REQUEST) {

            if (resultCode == RESULT_OK) {
                Log.i("From Settings","Result is OK");

                // Settings are reloaded only when the settings screen reports a change. Reloading
                // also reruns the network refresh through UpdateBranchesList.
                if(data.getBooleanExtra("SettingsChanged", false)){

                    LoadSettings();
                    UpdateBranchesList();
                }
            }
            else {
                Log.i("From Settings","Result is NOT OK");
            }
        }
    }

    /**
     * The View parameter lets this serve as a click handler; offline, it shows a toast instead of
     * the filter dialog.
     */
    public void GetData(View view){
        if (isNetworkAvailable()){
            ChooseFilterDialoge();
        }
        else{
            ShowToast(getResources().getString(R.string.msg_NoInternet));
        }
    }

    /**
     * Boolean.valueOf is true only for the text "true" in any case, so null or other values give
     * false. With several rows, the last row's values are the ones kept.
     */
    private void GetAuthorities(){
        DatabaseAdapter dbA = new DatabaseAdapter(this);
        dbA.open();
        Cursor allrecords = dbA.GetAuthorities();
        if (allrecords.moveToFirst() || allrecords.getCount() > 0){
            do
            {
                canCall_Guest = Boolean.valueOf(allrecords.getString(allrecords.getColumnIndex("canCall_Guest")));
                canSMS_Guest = Boolean.valueOf(allrecords.getString(allrecords.getColumnIndex("canSMS_Guest")));
                canAdd_Contact = Boolean.valueOf(allrecords.getString(allrecords.getColumnIndex("canAdd_Contact")));
                canSee_Mobile = Boolean.valueOf(allrecords.getString(allrecords.getColumnIndex("canSee_Mobile")));
            } while (allrecords.moveToNext());
        }
        allrecords.close();
        dbA.close();
    }

    /**
     * When offline, the spinner and permission flags keep their current values.
     */
    private void UpdateBranchesList(){
        if (isNetworkAvailable()){
            GetBranchesNames getBNs = new GetBranchesNames();
            getBNs.execute();
        }
        else{
            ShowToast("No Internet Connection!");
        }
    }

    /**
     * Maps the time-frame position to a date range: 0 today, 1 yesterday, 2 the last seven days
     * including today, 3 this month, 4 last month, and any other value today.
     */
    public void PrepareDates(int Option) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        Date today = new Date();

        String TodayString = dateFormat.format(today);

        switch (Option) {
            case 0:
                Lookup_Beg_Date = dateFormat.format(today);
                Lookup_End_Date = Lookup_Beg_Date;
                break;
            case 1:
                try {
                    // Formatting today and parsing it back drops the time of day, so the calendar
                    // starts at midnight.
                    calendar.setTime(dateFormat.parse(TodayString));
                } catch (ParseException e) {
                    Log.e("Parsing Date", e.toString());
                }
                calendar.add(Calendar.DATE, -1);
                Lookup_End_Date = dateFormat.format(calendar.getTime());
                Lookup_Beg_Date = Lookup_End_Date;
                break;
            case 2:
                try {
                    calendar.setTime(dateFormat.parse(TodayString));
                } catch (ParseException e) {
                    Log.e("Parsing Date", e.toString());
                }
                Lookup_End_Date = dateFormat.format(calendar.getTime());
                // Going back six days from today makes seven days in all. For 15/03/2017 this
                // gives 09/03/2017 to 15/03/2017.
                calendar.add(Calendar.DATE, -6);
                Lookup_Beg_Date = dateFormat.format(calendar.getTime());
                break;
            case 3:
                try {
                    calendar.setTime(dateFormat.parse(TodayString));
                } catch (ParseException e) {
                    Log.e("Parsing Date", e.toString());
                }
                calendar.set(Calendar.DAY_OF_MONTH,1);
                Lookup_Beg_Date = dateFormat.format(calendar.getTime());
                // getActualMaximum gives the month's real length. For 15/03/2017 the range is
                // 01/03/2017 to 31/03/2017.
                calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Lookup_End_Date = dateFormat.format(calendar.getTime());
                break;
            case 4:
                try {
                    calendar.setTime(dateFormat.parse(TodayString));
                } catch (ParseException e) {
                    Log.e("Parsing Date", e.toString());
                }
                // Setting the 1st before going back a month keeps the start on the 1st. For
                // 15/03/2017, 01/03 becomes 01/02/2017, and February's maximum makes the end
                // 28/02/2017.
                calendar.set(Calendar.DAY_OF_MONTH,1);
                calendar.add(Calendar.MONTH, -1);
                Lookup_Beg_Date = dateFormat.format(calendar.getTime());
                calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Lookup_End_Date = dateFormat.format(calendar.getTime());
                break;
            default:
                Lookup_Beg_Date = dateFormat.format(today);
                Lookup_End_Date = Lookup_Beg_Date;
                break;
        }

    }

    /**
     * Runs the outlet, authorities and token helpers one after another off the main thread.
     * onPostExecute then reads back from the database on the UI thread.
     */
    private class GetBranchesNames extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pd = new ProgressDialog(MainActivity.this);
            pd.setTitle(getResources().getString(R.string.msg_Loading));
            pd.setMessage(getResources().getString(R.string.msg_WaitBranchesLoading));
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            GetOutlets getOutlets = new GetOutlets();
            getOutlets.GetOutletsIDs(MainActivity.this);

            GetAuthorities GetAuthoritiesInfo = new GetAuthorities();
            GetAuthoritiesInfo.GetAuth(MainActivity.this);

            RegToken registerToken = new RegToken();
            registerToken.regTheToken(MainActivity.this);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            LoadBranchesSpinnerData();
            SubscribeToTopics();
            // Runs after the helpers have finished, so the flags come from whatever the
            // authorities table holds at that point.
            GetAuthorities();
            if (pd != null) {
                pd.dismiss();
            }
        }
    }

    private class GetLatestComments extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pd = new ProgressDialog(MainActivity.this);
            pd.setTitle(getResources().getString(R.string.msg_Loading));
            pd.setMessage(getResources().getString(R.string.msg_WaitSuggestionsLoading));
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            GetComments getComments = new GetComments();
            // The lookup fields are read on the background thread when the task runs, so they hold
            // the values chosen before execute.
            getComments.GetCommentsValues(MainActivity.this, Lookup_Branch, Lookup_Beg_Date, Lookup_End_Date, Lookup_Filtered);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ExtractSuggestions();
            if (pd != null) {
                pd.dismiss();
            }
        }
    }

    private class GetQuestionDetails extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pd = new ProgressDialog(MainActivity.this);
            pd.setTitle(getResources().getString(R.string.msg_Loading));
            pd.setMessage(getResources().getString(R.string.msg_WaitQuestionLoading));
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            GetQuestion getQ = new GetQuestion();
            callResult = getQ.GetQ(MainActivity.this, Q_ID);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd != null) {
                pd.dismiss();
            }
            // Null when GetQ saw no "response" element, which is reported as a missing connection.
            if (callResult == null) {
                ShowToast(getResources().getString(R.string.msg_NoInternet));
                return;
            }
            String callR = callResult.getAsString("Code");
            // On an "OK" code the question's first-language text is shown; otherwise the server's
            // description is shown.
            if (callR.equalsIgnoreCase("OK")){
                ShowToast(callResult.getAsString("Q_Txt_1st_Lang"));
            }
            else{
                ShowToast(callResult.getAsString("Desc"));
            }
        }
    }

    /**
     * Builds list items from the cached comments and hides mobile numbers unless canSee_Mobile is
     * set. An empty result empties the list.
     */
    public void ExtractSuggestions() {

        ArrayList<CommentsSearchResults> ListComments = new ArrayList<>();

        //get comments from database
        DatabaseAdapter dbA = new DatabaseAdapter(getApplicationContext());
        dbA.open();
        Cursor allrecords = dbA.GetComments();
        if (allrecords.moveToFirst()) {
            do {
                CommentsSearchResults results = new CommentsSearchResults();
                results.setRec_ID(allrecords.getString(allrecords.getColumnIndex("_id")));
                results.setCol_Rec_ID(allrecords.getString(allrecords.getColumnIndex("Col_Rec_ID")));
                results.setCol_OutLet_ID(allrecords.getString(allrecords.getColumnIndex("Col_OutLet_ID")));
                // The " / " and " - " separators are stored in the values themselves, not added by
                // the adapter.
                results.setCol_Location(" / " + allrecords.getString(allrecords.getColumnIndex("Col_Location")));
                results.setCol_Date(allrecords.getString(allrecords.getColumnIndex("Col_Date")));
                results.setCol_Time(" - " + allrecords.getString(allrecords.getColumnIndex("Col_Time")));

                if (canSee_Mobile) {
                    results.setCol_Mobile_No(allrecords.getString(allrecords.getColumnIndex("Col_Mobile_No")));
                } else {
                    // Without the canSee_Mobile permission every row shows a fixed mask instead of
                    // the number.
                    results.setCol_Mobile_No("**** ****");
                }

                results.setContact_Name(allrecords.getString(allrecords.getColumnIndex("Contact_Name")));
                results.setCol_Comment(allrecords.getString(allrecords.getColumnIndex("Col_Comment")));
                results.setCol_Q1_ID(allrecords.getString(allrecords.getColumnIndex("Col_Q1_ID")));
                results.setCol_Q1_Value(allrecords.getString(allrecords.getColumnIndex("Col_Q1_Value")));
                results.setCol_Q2_ID(allrecords.getString(allrecords.getColumnIndex("Col_Q2_ID")));
                results.setCol_Q2_Value(allrecords.getString(allrecords.getColumnIndex("Col_Q2_Value")));
                results.setCol_Q3_ID(allrecords.getString(allrecords.getColumnIndex("Col_Q3_ID")));
                results.setCol_Q3_Value(allrecords.getString(allrecords.getColumnIndex("Col_Q3_Value")));
                results.setCol_Q4_ID(allrecords.getString(allrecords.getColumnIndex("Col_Q4_ID")));
                results.setCol_Q4_Value(allrecords.getString(allrecords.getColumnIndex("Col_Q4_Value")));
                results.setCol_Q5_ID(allrecords.getString(allrecords.getColumnIndex("Col_Q5_ID")));
                results.setCol_Q5_Value(allrecords.getString(allrecords.getColumnIndex("Col_Q5_Value")));
                results.setCol_Call_Me(allrecords.getString(allrecords.getColumnIndex("Col_Call_Me")));

                ListComments.add(results);
            } while (allrecords.moveToNext());

        }

        ListView ls_s = findViewById(R.id.ls_Suggestions);
        if (!ListComments.isEmpty()) {
            // The call, SMS and add-contact flags are passed in so the adapter can offer those
            // actions per row.
            CommentsResultsAdapter commentsResultsAdapter = new CommentsResultsAdapter(MainActivity.this, ListComments, canCall_Guest, canSMS_Guest,canAdd_Contact);
            ls_s.setAdapter(commentsResultsAdapter);
        }
        else {
            // Clearing the adapter removes rows left from an earlier fetch.
            ls_s.setAdapter(null);
        }
        allrecords.close();
        dbA.close();
    }

    // Read the branches from the database
    private void LoadBranchesSpinnerData() {

        DatabaseAdapter dbA = new DatabaseAdapter(getApplicationContext());
        dbA.open();
        // Labels are used in the order the database returns them; the selection listener maps the
        // "All Outlets" entry to "-1".
        List<String> labels = dbA.GetBranches();
        dbA.close();

        // Creating adapter for spinner
        sp_Branch = findViewById(R.id.sp_Branch);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_spinner_item, labels);

        // Drop down layout style
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        sp_Branch.setAdapter(adapter);
    }

    protected void LoadSettings() {

        //Read the user's settings
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The fallback matches the field's initial value, so the default-password hint in
        // CheckPassword still appears when nothing has been saved.
        MasterPassword = pref.getString("Master_Password", "1111");
        ReceiveNotifications = pref.getBoolean("ReceiveNotifications", false);

    }

    /**
     * The two buttons start the same task and differ only in Lookup_Filtered; dismissing the
     * dialog fetches nothing.
     */
    private void ChooseFilterDialoge(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Get Comments");

        alertDialogBuilder.setPositiveButton("Filtered",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Lookup_Filtered = "1";
                        GetLatestComments getLCs = new GetLatestComments();
                        getLCs.execute();
                    }
                });

        alertDialogBuilder.setNegativeButton("Unfiltered",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Lookup_Filtered = "0";
                        GetLatestComments getLCs = new GetLatestComments();
                        getLCs.execute();
                    }
                });

        alertDialogBuilder.show();
    }

    public void CheckPassword(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.PassDialog_Title);
        builder.setMessage(R.string.PassDialog_Msg);
        builder.setIcon(R.drawable.password48);
        // While the password is still the built-in default, the dialog shows a different message.
        if(MasterPassword.equals("1111")){
            builder.setMessage(R.string.PassDialog_Msg1111);
        }

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);

        builder.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The typed text is trimmed before comparison, so surrounding spaces are ignored.
                // A wrong entry just closes the dialog.
                if(MasterPassword.equals(input.getText().toString().trim()))
                {
                    if (CheckPasswordChoice == 1) {
                        Intent startSettingsActivity = new Intent(MainActivity.this, SetPreferenceActivity.class);
                        startActivityForResult(startSettingsActivity, SettingActivity_REQUEST);
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.btn_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    void ShowQuestion(String Question_ID){
        // Q_ID is set before execute, so the background thread sees the requested ID.
        callResult = new ContentValues();
        Q_ID = Question_ID;
        GetQuestionDetails GetQueD = new GetQuestionDetails();
        GetQueD.execute();
    }

    private void SubscribeToTopics(){
        DatabaseAdapter dbA = new DatabaseAdapter(getApplicationContext());
        dbA.open();
        List<String> TopicsList = dbA.GetTopics();
        dbA.close();
        // Starts at index 1, so the first topic is never subscribed. For the list [A, B, C] only B
        // and C are subscribed, and a list of zero or one topic subscribes nothing.
        for (int i = 1; i < TopicsList.size(); i++) {
            FirebaseMessaging.getInstance().subscribeToTopic(TopicsList.get(i));
            Log.i("Topic", "Subscribed to topic: " + TopicsList.get(i));
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Also true while a connection is still being set up, not only once it is established.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void ShowToast (String text) {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
        // A long toast centred on screen and shifted 20 pixels down.
        toast.setGravity(Gravity.CENTER, 0, 20);
        toast.show();
    }
}
