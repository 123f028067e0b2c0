/*
 * Sends the device's Firebase registration token with the stored user credentials as a POST
 * through PostCall, then parses the XML reply and logs its code and description. It makes no
 * network check before the call. Parsing uses the same pull-parser loop as contact registration:
 * text is held until a Code or Desc closing tag stores it, and the closing response tag logs both.
 */
package com.CysaTix.XpressMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class RegToken {
    private String logTag = "Reg Token";

    void regTheToken(Context context){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String UserID = sharedPref.getString("User_ID", "Guest");
        // Without saved credentials, the guest defaults are sent along with the token.
        String UserPA = sharedPref.getString("User_PA", "GUEST_PASSWORD_PLACEHOLDER");

        String FullPath = "https://www.mobile-portal.example/services/RegUserToken.asmx/RegToken";

        HashMap<String,String> arguments = new HashMap<>();
        arguments.put("User_ID",UserID);
        arguments.put("User_PA", UserPA);
        // getToken returns null until Firebase has issued a token, and that null then becomes this
        // entry's value.
        arguments.put("fbmToken",FirebaseInstanceId.getInstance().getToken()); // get the firebase registration token

        String XMLPackage = new PostCall().performPostCall(FullPath, arguments);

        ParseRegToken(XMLPackage);
    }

    private void ParseRegToken(String XMLPackage){

        XmlPullParserFactory pullParserFactory;

        try {

            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();

            // A null reply makes getBytes throw, and the catch below logs the failure instead of a
            // response.
            ByteArrayInputStream in_s = new ByteArrayInputStream(XMLPackage.getBytes(StandardCharsets.UTF_8));

            parser.setInput(new BufferedReader(new InputStreamReader(in_s, "utf8"),8192));

            String myvalue = "";
            // These placeholders are logged when the reply has no Code or Desc element.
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
                        // Only the latest text event is kept, so a Code value survives until its
                        // own closing tag assigns it.
                        myvalue = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase("response")){
                            // Logs once for each closing response element; a second response
                            // element would reuse any values not overwritten since the first.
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
            Log.e(logTag, "Parsing Failed", e);
        }


    } // end method

    private void WriteResponse(String Response) {
        // Log
        Log.i(logTag, Response);

    }

}
