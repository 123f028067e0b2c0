/*
 * Sends one contact's details with the stored user credentials as a POST through PostCall, then
 * parses the XML reply and logs its code and description. When there is no connection it only logs
 * and sends nothing. The parser keeps the latest text and stores it when a Code or Desc tag
 * closes, then logs both when the response tag closes.
 */
package com.CysaTix.XpressMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class RegContact {

    private String logTag = "Reg Contact";
    private Context context;

    void AddContact(Context context, String mobile, String name, String email, String gender,
                    String language, String day, String month) {

        // Stored before the network check, because isNetworkAvailable reads this field rather than
        // taking a context argument.
        this.context = context;

        //First check if network is available
        if (!isNetworkAvailable()){
            Log.i(logTag, "Network is not available, please try again later");
        }
        else {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
            // When no user has been saved, the guest defaults are sent instead, so the request
            // still goes out.
            String UserID = sharedPref.getString("User_ID", "Guest");
            String UserPA = sharedPref.getString("User_PA", "GUEST_PASSWORD_PLACEHOLDER");

            String FullPath = "https://www.mobile-portal.example/services/RegViewerContact.asmx/RegContact";
            Log.i("The Full Path", FullPath);

            HashMap<String,String> arguments = new HashMap<>();
            arguments.put("User_ID",UserID);
            arguments.put("User_PA", UserPA);
            arguments.put("Contact_Name",name);
            arguments.put("Contact_Mobile",mobile);
            arguments.put("Contact_Email", email);
            arguments.put("Contact_Gender", gender);
            arguments.put("Contact_Lang", language);
            arguments.put("Contact_DOB_Day", day);
            arguments.put("Contact_DOB_Mon", month);

            String XMLPackage = new PostCall().performPostCall(FullPath, arguments);

            ParseRegContact(XMLPackage);
        }
    }

    private void ParseRegContact(String XMLPackage){

        XmlPullParserFactory pullParserFactory;

        try {

            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            // A null reply makes getBytes throw, which the catch below logs, and nothing is logged
            // as a response.
            ByteArrayInputStream in_s = new ByteArrayInputStream(XMLPackage.getBytes(StandardCharsets.UTF_8));

            parser.setInput(new BufferedReader(new InputStreamReader(in_s, "utf8"),8192));

            // These defaults are logged when the reply lacks a Code or Desc element; for example,
            // a response holding only Desc "OK" logs "iCode, OK".
            String myvalue = "";
            String iCode = "iCode";
            String iDesc = "iDesc";

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT){

                String tagName = parser.getName();
                switch(eventType){

                    case XmlPullParser.START_TAG:
                        if (tagName.equalsIgnoreCase("response")){

                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Each text event overwrites myvalue, including whitespace between tags,
                        // so each closing Code or Desc takes the text read just before it; Code
                        // "0" then Desc "Saved" logs "0, Saved".
                        myvalue = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase("response")){
                            WriteResponse(iCode + ", " + iDesc);
                        }
                        else if (tagName.equalsIgnoreCase("Code")){
                            iCode = myvalue;
                        }
                        else if (tagName.equalsIgnoreCase("Desc")){
                            iDesc = myvalue;
                        }
                        break;

                } // end switch

                eventType = parser.next();

            } // end while


        } catch (Exception e) {
            // Malformed XML or a read failure ends parsing here without rethrowing, and any
            // response already logged stays logged.
            Log.e(logTag, "Parsing Failed", e);
        }


    } // end method

    private void WriteResponse(String Response) {
        // Log
        Log.i(logTag, Response);

    }

    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager  = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

    }


} // end class
