/*
 * Shows a form for saving a new contact, with the mobile number taken from the launching intent
 * and the other details entered by the user. Each spinner listener copies its current selection
 * into a string field as soon as it changes. The confirm handler reads the text boxes, requires a
 * non-empty name and a connected network, then starts AddContact. AddContact hands every collected
 * field to RegContact.AddContact off the UI thread and closes the screen when that call returns.
 * Cancel closes the screen without saving.
 */
package com.CysaTix.XpressMobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class AddContactActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this screen and overwritten by each onCreate;
     * it holds null when the intent carries no "Contact_Mobile" extra.
     */
    private static String Contact_Mobile = "";

    /**
     * These fields are the values handed to RegContact: the spinner ones are filled by the
     * listeners below, the text ones by Confirm_Add_New_Contact, and each stays "" until then.
     */
    private String Col_Mobile = "";
    private String Col_Name = "";
    private String Col_Email = "";
    private String Col_Gender = "";
    private String Col_Lang = "";
    private String Col_DOB_Day = "";
    private String Col_DOB_Mon = "";

    private EditText edt_Contact_Mobile;
    private EditText edt_Contact_Name;
    private EditText edt_Contact_Email;
    private Spinner sp_Gender;
    private Spinner sp_Language;
    private Spinner sp_DOB_Day;
    private Spinner sp_DOB_Mon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);

        // CommentsResultsAdapter sends the row's raw mobile number under this key.
        Contact_Mobile = getIntent().getStringExtra("Contact_Mobile");

        edt_Contact_Mobile = findViewById(R.id.edt_Contact_Mobile);
        edt_Contact_Mobile.setText(Contact_Mobile);

        edt_Contact_Name = findViewById(R.id.edt_Contact_Name);
        edt_Contact_Email = findViewById(R.id.edt_Contact_Email);
        // Gender Selection.........
        sp_Gender = findViewById(R.id.sp_Gender);
        // Every spinner is filled from a string-array resource using the platform's stock spinner
        // item and dropdown layouts.
        ArrayAdapter<CharSequence> adapter_Gender = ArrayAdapter.createFromResource(this,R.array.Gender_array,android.R.layout.simple_spinner_item);
        adapter_Gender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_Gender.setAdapter(adapter_Gender);
        // Language Selection.........
        sp_Language = findViewById(R.id.sp_Language);
        ArrayAdapter<CharSequence> adapter_Lang = ArrayAdapter.createFromResource(this,R.array.Language_array,android.R.layout.simple_spinner_item);
        adapter_Lang.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_Language.setAdapter(adapter_Lang);
        // DOB Day Selection.........
        sp_DOB_Day = findViewById(R.id.sp_DOB_Day);
        ArrayAdapter<CharSequence> adapter_DOB_Day = ArrayAdapter.createFromResource(this,R.array.DOB_Day_array,android.R.layout.simple_spinner_item);
        adapter_DOB_Day.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_DOB_Day.setAdapter(adapter_DOB_Day);
        // DOB Mon Selection.........
        sp_DOB_Mon = findViewById(R.id.sp_DOB_Mon);
        ArrayAdapter<CharSequence> adapter_DOB_Mon = ArrayAdapter.createFromResource(this,R.array.DOB_Mon_array,android.R.layout.simple_spinner_item);
        adapter_DOB_Mon.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_DOB_Mon.setAdapter(adapter_DOB_Mon);

        sp_Gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the displayed text of the chosen item, not its position.
                Col_Gender = String.valueOf(sp_Gender.getSelectedItem());
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_Language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Col_Lang = String.valueOf(sp_Language.getSelectedItem());
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_DOB_Day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Col_DOB_Day = String.valueOf(sp_DOB_Day.getSelectedItem());
                // Any day entry ending in "NA" is stored as "0"; for example "NA" becomes "0"
                // while "15" stays "15".
                if (Col_DOB_Day.endsWith("NA"))
                {
                    Col_DOB_Day = "0";
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_DOB_Mon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Col_DOB_Mon = String.valueOf(sp_DOB_Mon.getSelectedItem());
                // Same rule as the day spinner: a month entry ending in "NA" is stored as "0".
                if (Col_DOB_Mon.endsWith("NA"))
                {
                    Col_DOB_Mon = "0";
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    } // onCreate

    /**
     * Takes a View so the layout can bind it as a click handler. The mobile value comes from the
     * intent extra, so the edit box's contents are not read here.
     */
    public void Confirm_Add_New_Contact(View v) {
        Col_Mobile = Contact_Mobile;
        Col_Name = edt_Contact_Name.getText().toString();
        Col_Email = edt_Contact_Email.getText().toString();
        // Only the name is required; an empty email is sent as "".
        if (Col_Name.isEmpty()) {
            ShowToast("Contact Name Is Empty!!!");
        } else {
            boolean isConnected_Internet = isNetworkAvailable();
            // When there is no connection the screen stays open with a toast and nothing is saved.
            if (isConnected_Internet) {
                // A fresh task is created on every tap because an AsyncTask instance can be
                // executed only once.
                new AddContact().execute();
            } else {
                ShowToast("No Internet Connection!");
            }
        }
    }

    public void Cancel_Add_New_Contact( View v) {
        Go_Home();
    }

    private void Go_Home() {
        AddContactActivity.this.finish();
    }

    /**
     * Returns false when there is no active network, for example in airplane mode, and true while
     * the active network is connected or still connecting.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void ShowToast(String text) {
            Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
            // Places the toast at the bottom centre, 20 pixels up from the edge.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 20);
            toast.show();
    }

    /**
     * Reads the activity's Col_ fields when doInBackground runs, so they must be filled before
     * execute() is called.
     */
    private class AddContact extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The activity itself is passed as the context for the save.
            RegContact regContact = new RegContact();
            regContact.AddContact(AddContactActivity.this,
                    Col_Mobile, Col_Name, Col_Email,
                    Col_Gender, Col_Lang, Col_DOB_Day, Col_DOB_Mon);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread once doInBackground returns; nothing is returned
            // from the save, so the screen closes without checking its outcome.
            Go_Home();
        }

    }

} // AddContactActivity
