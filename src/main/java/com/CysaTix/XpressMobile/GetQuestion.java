/*
 * Fetches one question's details from a web service and returns them as a ContentValues. GetQ
 * reads the stored user ID and password from the default shared preferences and empties the local
 * authorities table. It then posts the user and question IDs through PostCall and hands the XML
 * reply to ParseQuestion. The parser creates a fresh ContentValues at each "response" start tag.
 * At each Code, Desc, Q_Txt_1st_Lang or Q_Txt_2nd_Lang end tag it stores the most recent text
 * event under that key.
 */
package com.CysaTix.XpressMobile;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class GetQuestion {

    private String logTag="Get Authorities";
    private Context context;
    private ContentValues callResult;


    /**
     * Blocks on network I/O, so it has to run off the main thread, as MainActivity does from
     * doInBackground. Returns the ContentValues built by ParseQuestion, or null when no "response"
     * element has been seen on this instance.
     */
    ContentValues GetQ(Context context, String Q_ID) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Without stored credentials the request is sent as the guest user.
        String UserID = pref.getString("User_ID", "Guest");
        String UserPA = pref.getString("User_PA", "GUEST_PASSWORD_PLACEHOLDER");

        DatabaseAdapter dbA = new DatabaseAdapter(context);
        dbA.open();
        // The authorities table is emptied before the request is sent, whether or not the call
        // later succeeds.
        dbA.ClearAuthoritiesTable();
        dbA.close();

        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("iUser_ID", UserID);
        postDataParams.put("iUser_PA", UserPA);
        postDataParams.put("iQ_ID", Q_ID);

        String BaseURL = "https://www.service-host.example/services/GetQuestionDetails.asmx/GetQuestionDet";

        PostCall PC = new PostCall();
        String XMLResult = PC.performPostCall(BaseURL, postDataParams);
        // ParseQuestion fills the callResult field. That field is never reset, so a reply without
        // a "response" element returns whatever an earlier call on this instance left there.
        ParseQuestion(XMLResult);
        return callResult;
    }

    private void ParseQuestion(String inputMessage) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            ByteArrayInputStream stream = new ByteArrayInputStream(inputMessage.getBytes(StandardCharsets.UTF_8));
            // The reply is encoded to UTF-8 bytes and decoded again with the same charset, so the
            // parser sees the same text that PostCall returned.
            xpp.setInput(new BufferedReader(new InputStreamReader(stream, "utf8"), 8192));
            int eventType = xpp.getEventType();
            String name;
            // Holds the last TEXT event, which can be whitespace between tags. An element with no
            // content therefore stores that leftover text: in "<Code>OK</Code>\n<Desc></Desc>",
            // Desc is stored as the newline.
            String text = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("response")) {
                            // Each "response" start tag begins an empty set, discarding keys
                            // collected from any earlier one.
                            callResult = new ContentValues();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("Code")) {
                            // On a fresh instance, a Code, Desc or question end tag that comes
                            // before any "response" tag finds callResult null. The exception this
                            // throws ends parsing in the catch below.
                            callResult.put("Code", text);
                        } else if (name.equalsIgnoreCase("Desc")) {
                            callResult.put("Desc", text);
                        } else if (name.equalsIgnoreCase("Q_Txt_1st_Lang")){
                            callResult.put("Q_Txt_1st_Lang", text);
                        } else if (name.equalsIgnoreCase("Q_Txt_2nd_Lang")){
                            callResult.put("Q_Txt_2nd_Lang", text);
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // Parsing stops at the first error, and keys stored before it remain in callResult.
            Log.e(logTag, "Parsing Failed", e);
        }
    }

}
