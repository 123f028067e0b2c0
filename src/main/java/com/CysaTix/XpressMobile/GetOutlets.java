/*
 * Rebuilds the branch list from the server. GetOutletsIDs empties Branches_tbl, adds an All
 * Outlets row with an empty topic, posts the stored credentials through PostCall and passes the
 * XML reply to ParseBranches. Each closing Outlet element writes the latest OutLet_ID and Topic_ID
 * texts as a new branch row through WriteBranches, and DatabaseAdapter numbers these rows after
 * All Outlets.
 */
package com.CysaTix.XpressMobile;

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

class GetOutlets {

    private String logTag 		= "Get Outlets";

    private Context context;

    void GetOutletsIDs(Context _context) {

        context = _context;

        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        String User_ID 		= sp.getString("User_ID", "Guest");
        String User_PA 		= sp.getString("User_PA", "GUEST_PASSWORD_PLACEHOLDER");

        DatabaseAdapter myDB = new DatabaseAdapter(context);
        myDB.open();
        myDB.ClearBranchesTable();
        // Inserted right after clearing, so All Outlets takes _id 1 ahead of every downloaded
        // outlet.
        myDB.createBranchRecord("All Outlets", "");
        myDB.close();

        String url = "https://www.feedback-portal.example/services/GetUserOutlets.asmx/GetOutlets";

        // Building Parameters
        HashMap<String, String> params = new HashMap<>();
        params.put("iUser_ID",User_ID);
        params.put("iUser_PA",User_PA);

        PostCall postCall = new PostCall();

        // getting XML response from URL
        String result = postCall.performPostCall(url,params);

        ParseBranches(result);

    }



    private void ParseBranches(String input) {

        XmlPullParser parser;

        String tag = null;

        // These two values are not reset between Outlet elements. An Outlet missing one of its
        // child tags reuses the previous outlet's value, or this initial string if no earlier
        // outlet supplied one.
        String OutLet_ID  = "Branch XXX";
        String Topic_ID   = "Topic XXX";

        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            InputStream is = new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8));
            parser.setInput(new BufferedReader(new InputStreamReader(is, "utf8"), 8192));

            int eventType = parser.getEventType();
            String text = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:


                        if (tag.equalsIgnoreCase("Outlet")) {
                            WriteBranches(OutLet_ID, Topic_ID);
                        } else if (tag.equalsIgnoreCase("OutLet_ID")) {
                            OutLet_ID = text;
                        } else if (tag.equalsIgnoreCase("Topic_ID")) {
                            Topic_ID = text;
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

/**
 * Opens a separate adapter for each outlet. With the All Outlets row already at _id 1, the first
 * downloaded outlet gets _id 2.
 */
private void WriteBranches(String OutLet_ID, String Topic_ID) {

    DatabaseAdapter myDB = new DatabaseAdapter(context);
    myDB.open();
    myDB.createBranchRecord(OutLet_ID, Topic_ID);
    myDB.close();

}



}
