/*
 * Downloads filtered comments and stores them locally. GetCommentsValues empties Comments_tbl,
 * posts the stored credentials with the branch, date range and filter arguments through PostCall,
 * then passes the XML reply to ParseSuggestions. The parser builds one ContentValues per Comment
 * element from its child tags, and WriteComments inserts each one as soon as its element closes,
 * with DatabaseAdapter assigning the local _id. DatabaseAdapter.GetComments then returns these
 * rows as a cursor.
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

class GetComments {

    /**
     * Set at the start of GetCommentsValues and reused by WriteComments for every row, so
     * ParseSuggestions must not run before it is set.
     */
    private Context context;


    void GetCommentsValues(Context _context, String Lookup_Branch, String Lookup_Beg_Date, String Lookup_End_Date, String Lookup_Filtered) {

        context = _context;

        DatabaseAdapter myDB = new DatabaseAdapter(context);
        myDB.open();
        // Old results are removed before the request is sent. A failed request, or a reply with no
        // Comment elements, therefore leaves the table empty, and old and new results are never
        // mixed.
        myDB.ClearCommentsTable();
        myDB.close();


        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        String User_ID 		= sp.getString("User_ID", "Guest");
        String User_PA 		= sp.getString("User_PA", "GUEST_PASSWORD_PLACEHOLDER");

        String url = "https://www.feedback-portal.example/services/GetExpressResults.asmx/GetRsFiltered";

        // Building Parameters
        HashMap<String, String> params = new HashMap<>();

        // Unlike GetAuthorities and GetOutlets, these keys carry no i prefix.
        params.put("User_ID",User_ID);
        params.put("User_PA",User_PA);
        params.put("Lookup_Branch",Lookup_Branch);
        params.put("Lookup_Beg_Date",Lookup_Beg_Date);
        params.put("Lookup_End_Date",Lookup_End_Date);
        params.put("Lookup_Filtered",Lookup_Filtered);

        PostCall postCall = new PostCall();

        // getting XML response from URL
        String result = postCall.performPostCall(url,params);

        ParseSuggestions(result);

    }



    private void ParseSuggestions(String input) {

        XmlPullParser parser;

        String tag = null;

        // cv is replaced at each opening Comment tag, so field values from one comment do not
        // carry into the next.
        ContentValues cv = new ContentValues();

        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            InputStream is = new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8));
            parser.setInput(new BufferedReader(new InputStreamReader(is, "utf8"), 8192));

            int eventType = parser.getEventType();
            String text = "";

            // A field is stored on its closing tag using the last TEXT event read. For example,
            // <Col_Q1_Value>4</Col_Q1_Value> puts 4 under Col_Q1_Value. Tags are matched ignoring
            // case but stored under the exact column names, so unknown tags are skipped and an
            // absent field leaves its column null.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.START_TAG:
                        if (tag.equalsIgnoreCase("Comment")) {
                            cv = new ContentValues();
                        }
                        break;

                    case XmlPullParser.END_TAG:


                        // Closing a Comment writes its row at once, so rows parsed before a later
                        // parse error stay in the table.
                        if (tag.equalsIgnoreCase("Comment")) {
                            WriteComments(cv);
                        } else if (tag.equalsIgnoreCase("Col_Rec_ID")) {
                            cv.put("Col_Rec_ID",text);
                        } else if (tag.equalsIgnoreCase("Col_OutLet_ID")) {
                            cv.put("Col_OutLet_ID",text);
                        } else if (tag.equalsIgnoreCase("Col_Location")) {
                            cv.put("Col_Location",text);
                        } else if (tag.equalsIgnoreCase("Col_Date")) {
                            cv.put("Col_Date",text);
                        } else if (tag.equalsIgnoreCase("Col_Time")) {
                            cv.put("Col_Time",text);
                        } else if (tag.equalsIgnoreCase("Col_Comment")) {
                            cv.put("Col_Comment",text);
                        } else if (tag.equalsIgnoreCase("Col_Q1_ID")) {
                            cv.put("Col_Q1_ID",text);
                        } else if (tag.equalsIgnoreCase("Col_Q1_Value")) {
                            cv.put("Col_Q1_Value",text);
                        } else if (tag.equalsIgnoreCase("Col_Q2_ID")) {
                            cv.put("Col_Q2_ID",text);
                        } else if (tag.equalsIgnoreCase("Col_Q2_Value")) {
                            cv.put("Col_Q2_Value",text);
                        } else if (tag.equalsIgnoreCase("Col_Q3_ID")) {
                            cv.put("Col_Q3_ID",text);
                        } else if (tag.equalsIgnoreCase("Col_Q3_Value")) {
                            cv.put("Col_Q3_Value",text);
                        } else if (tag.equalsIgnoreCase("Col_Q4_ID")) {
                            cv.put("Col_Q4_ID",text);
                        } else if (tag.equalsIgnoreCase("Col_Q4_Value")) {
                            cv.put("Col_Q4_Value",text);
                        } else if (tag.equalsIgnoreCase("Col_Q5_ID")) {
                            cv.put("Col_Q5_ID",text);
                        } else if (tag.equalsIgnoreCase("Col_Q5_Value")) {
                            cv.put("Col_Q5_Value",text);
                        } else if (tag.equalsIgnoreCase("Col_Mobile_No")) {
                            cv.put("Col_Mobile_No",text);
                        } else if (tag.equalsIgnoreCase("Col_Call_Me")) {
                            cv.put("Col_Call_Me",text);
                        } else if (tag.equalsIgnoreCase("Contact_Name")) {
                            cv.put("Contact_Name",text);
                        }
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any exception, including the NullPointerException from a null reply, is logged and
            // ends parsing without being rethrown, so the caller cannot tell a failure from an
            // empty result.
            Log.e("Get Comments", "Parsing Failed", e);
        }
    }


    /**
     * Opens a fresh writable adapter for each comment. createCommentsRecord adds the next _id to
     * cv, so in a cleared table the first comment gets _id 1 and the third gets _id 3.
     */
    private void WriteComments(ContentValues cv) {

        DatabaseAdapter myDB = new DatabaseAdapter(context);
        myDB.open();
        myDB.createCommentsRecord(cv);
        myDB.close();

    }




}
