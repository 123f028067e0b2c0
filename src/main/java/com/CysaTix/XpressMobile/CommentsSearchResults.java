/*
 * Holds one comment search result as a plain bean of twenty strings whose names match the columns
 * of Comments_tbl: outlet, location, date and time, five question ID and value pairs, contact
 * details, a call-me flag and the comment text. Every field starts as an empty string, so a getter
 * returns null only after its setter was given null, and no getter or setter checks or converts
 * its value.
 */
package com.CysaTix.XpressMobile;

public class CommentsSearchResults {

    /**
     * In the database classes the constant Rec_ID names the _id column, which DatabaseAdapter
     * numbers locally, while Col_Rec_ID is a separate column filled from the server's Col_Rec_ID
     * element; keep these two IDs apart when mapping a row into this object.
     */
    private String Rec_ID							       		= "";
    private String Col_Rec_ID							    	= "";
    private String Col_OutLet_ID								= "";
    private String Col_Location								    = "";
    private String Col_Date								    	= "";
    private String Col_Time								    	= "";

    /**
     * The question slots are fixed pairs: each Qn_ID goes with the Qn_Value of the same n, and
     * there is no slot beyond Q5, matching the Q1 to Q5 columns of Comments_tbl and the Q1 to Q5
     * tags read by GetComments.
     */
    private String Col_Q1_ID								    = "";
    private String Col_Q1_Value								    = "";
    private String Col_Q2_ID								    = "";
    private String Col_Q2_Value								    = "";
    private String Col_Q3_ID								    = "";
    private String Col_Q3_Value								    = "";
    private String Col_Q4_ID								    = "";
    private String Col_Q4_Value								    = "";
    private String Col_Q5_ID								    = "";
    private String Col_Q5_Value								    = "";

    private String Col_Mobile_No								= "";
    private String Contact_Name							    	= "";
    /**
     * Like every other field, the call-me flag is held as text rather than a boolean, so any test
     * on it must be a string comparison.
     */
    private String Col_Call_Me                                  = "";
    private String Col_Comment								    = "";


    /**
     * The no-argument constructor leaves every field at its empty-string default.
     */
    public CommentsSearchResults() {}

   /**
    * Only the two record-ID getters are public. The other accessors are package-private, so they
    * are usable only inside com.CysaTix.XpressMobile.
    */
   public String getRec_ID() { return Rec_ID; }
    void setRec_ID(String Rec_ID) { this.Rec_ID = Rec_ID; }
   public String getCol_Rec_ID() { return Col_Rec_ID; }
    void setCol_Rec_ID(String Col_Rec_ID) { this.Col_Rec_ID = Col_Rec_ID; }
   String getCol_OutLet_ID() { return Col_OutLet_ID; }
    void setCol_OutLet_ID(String Col_OutLet_ID) { this.Col_OutLet_ID = Col_OutLet_ID; }
   String getCol_Location() { return Col_Location; }
    void setCol_Location(String Col_Location) { this.Col_Location = Col_Location; }
   String getCol_Date() { return Col_Date; }
    void setCol_Date(String Col_Date) { this.Col_Date = Col_Date; }
   String getCol_Time() { return Col_Time; }
    void setCol_Time(String Col_Time) { this.Col_Time = Col_Time; }
   String getCol_Q1_ID() { return Col_Q1_ID; }
    void setCol_Q1_ID(String Col_Q1_ID) { this.Col_Q1_ID = Col_Q1_ID; }
   String getCol_Q1_Value() { return Col_Q1_Value; }
    void setCol_Q1_Value(String Col_Q1_Value) { this.Col_Q1_Value = Col_Q1_Value; }
   String getCol_Q2_ID() { return Col_Q2_ID; }
    void setCol_Q2_ID(String Col_Q2_ID) { this.Col_Q2_ID = Col_Q2_ID; }
   String getCol_Q2_Value() { return Col_Q2_Value; }
    void setCol_Q2_Value(String Col_Q2_Value) { this.Col_Q2_Value = Col_Q2_Value; }
   String getCol_Q3_ID() { return Col_Q3_ID; }
    void setCol_Q3_ID(String Col_Q3_ID) { this.Col_Q3_ID = Col_Q3_ID; }
   String getCol_Q3_Value() { return Col_Q3_Value; }
    void setCol_Q3_Value(String Col_Q3_Value) { this.Col_Q3_Value = Col_Q3_Value; }
   String getCol_Q4_ID() { return Col_Q4_ID; }
    void setCol_Q4_ID(String Col_Q4_ID) { this.Col_Q4_ID = Col_Q4_ID; }
   String getCol_Q4_Value() { return Col_Q4_Value; }
    void setCol_Q4_Value(String Col_Q4_Value) { this.Col_Q4_Value = Col_Q4_Value; }
   String getCol_Q5_ID() { return Col_Q5_ID; }
    void setCol_Q5_ID(String Col_Q5_ID) { this.Col_Q5_ID = Col_Q5_ID; }
   String getCol_Q5_Value() { return Col_Q5_Value; }
    void setCol_Q5_Value(String Col_Q5_Value) { this.Col_Q5_Value = Col_Q5_Value; }
   String getCol_Mobile_No() { return Col_Mobile_No; }
    void setCol_Mobile_No(String Col_Mobile_No) { this.Col_Mobile_No = Col_Mobile_No; }
   String getContact_Name() { return Contact_Name; }
   void setContact_Name(String Contact_Name) { this.Contact_Name = Contact_Name; }
   String getCol_Call_Me() { return Col_Call_Me; }
    void setCol_Call_Me(String Col_Call_Me) { this.Col_Call_Me = Col_Call_Me; }
   String getCol_Comment() { return Col_Comment; }
    void setCol_Comment(String Col_Comment) { this.Col_Comment = Col_Comment; }

}
