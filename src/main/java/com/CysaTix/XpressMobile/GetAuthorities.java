/*
 * Refreshes the user's permission flags from the server. GetAuth reads the stored user ID and
 * password from the default shared preferences, empties Authorities_tbl, posts the credentials
 * through PostCall and hands the XML reply to ParseAuthorities. The parser collects the four flag
 * elements into a ContentValues and, at each closing Authorities tag, WriteAuthorities stores them
 * as row _id 1. The context field is set by GetAuth and read by WriteAuthorities, so parsing
 * relies on GetAuth having run first.
 */
package com.CysaTix.XpressMobile;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class GetAuthorities {

    private String logTag 		= "Get Authorities";

    private Context context;

    void GetAuth(Context _context) {

        context = _context;

        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        String User_ID 		= sp.getString("User_ID", "Guest");
        String User_PA 		= sp.getString("User_PA", "GUEST_PASSWORD_PLACEHOLDER");

        DatabaseAdapter myDB = new DatabaseAdapter(context);
        myDB.open();
        // The table is cleared before the network call, so if the call or the parsing fails the
        // table stays empty rather than keeping the default or earlier flags.
        myDB.ClearAuthoritiesTable();
        myDB.close();

        String url = "https://www.feedback-portal.example/services/GetUserAuthorities.asmx/GetAuthorities";

        // Building Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        // These keys carry an i prefix, unlike the keys GetComments sends, and are posted exactly
        // as written.
        params.put("iUser_ID",User_ID);
        params.put("iUser_PA",User_PA);

        PostCall postCall = new PostCall();

        // getting XML response from URL
        String result = postCall.performPostCall(url,params);

        ParseAuthorities(result);

    }



    private void ParseAuthorities(String input) {

        XmlPullParser parser;

        String tag = null;

        ContentValues cv = new ContentValues();

        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            InputStream is = new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8));
            parser.setInput(new BufferedReader(new InputStreamReader(is, "utf8"), 8192));

            int eventType = parser.getEventType();
            String text = "";

            // text keeps the last TEXT event seen, so each flag's END_TAG stores the content just
            // read. A flag element missing from the reply is simply absent from cv, which leaves
            // that column null. Any parser error, or a null reply that makes getBytes throw, is
            // caught below and only logged.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.START_TAG:
                        if (tag.equalsIgnoreCase("Authorities")) {
                            cv = new ContentValues();
                        }
                        break;

                    case XmlPullParser.END_TAG:


                        if (tag.equalsIgnoreCase("Authorities")) {
                            WriteAuthorities(cv);
                        } else if (tag.equalsIgnoreCase("canCall_Guest")) {
                            cv.put("canCall_Guest",text);
                        } else if (tag.equalsIgnoreCase("canSMS_Guest")) {
                            cv.put("canSMS_Guest",text);
                        } else if (tag.equalsIgnoreCase("canAdd_Contact")) {
                            cv.put("canAdd_Contact",text);
                        } else if (tag.equalsIgnoreCase("canSee_Mobile")) {
                            cv.put("canSee_Mobile",text);
                        }
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e(logTag, "Parsing Failed", e);
        }
    }

private void WriteAuthorities(ContentValues cv) {

    DatabaseAdapter myDB = new DatabaseAdapter(context);
    myDB.open();

    cv.put("_id", "1"); // One and only record in the table
    myDB.InsertAuthorityRecord(cv);

    myDB.close();

}



}
