/*
 * Defines the on-device database at schema version 1 and its three tables. Comments_tbl has one
 * TEXT column per comment field, Branches_tbl holds a branch name and topic, and Authorities_tbl
 * holds four permission flags. SQLiteOpenHelper calls onCreate the first time the database is
 * opened and calls onUpgrade when the stored version is lower than databaseVersion.
 * DatabaseAdapter and the Get classes repeat these column names as their own constants and
 * literals, so a rename here must be matched there.
 */
package com.CysaTix.XpressMobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {


    private static final String databaseName 				    = "StationViewerDB";

    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, which drops
     * all three tables together with their data.
     */
    private static final int    databaseVersion				    = 1;
    private static final String BranchesTable_Name			    = "Branches_tbl";
    private static final String AuthoritiesTable_Name		    = "Authorities_tbl";
    private static final String CommentsTable_Name			    = "Comments_tbl";

    // Generic Fields
    private static final String Rec_ID						    = "_id";
    private static final String Branch_Name					    = "Branch_Name";

    private static final String Topic_Name						= "Topic_Name";

    // Authorities Fields
    private static final String canCall_Guest                   = "canCall_Guest";
    private static final String canSMS_Guest                    = "canSMS_Guest";
    private static final String canAdd_Contact                  = "canAdd_Contact";
    private static final String canSee_Mobile                   = "canSee_Mobile";



    // CommentsSearchResults Fields
    private static final String Col_Rec_ID			    	        = "Col_Rec_ID";
    private static final String Col_OutLet_ID		                = "Col_OutLet_ID";
    private static final String Col_Location				        = "Col_Location";
    private static final String Col_Date				 		    = "Col_Date";
    private static final String Col_Time				        	= "Col_Time";

    private static final String Col_Q1_ID						    = "Col_Q1_ID";
    private static final String Col_Q1_Value						= "Col_Q1_Value";
    private static final String Col_Q2_ID						    = "Col_Q2_ID";
    private static final String Col_Q2_Value						= "Col_Q2_Value";
    private static final String Col_Q3_ID						    = "Col_Q3_ID";
    private static final String Col_Q3_Value						= "Col_Q3_Value";
    private static final String Col_Q4_ID						    = "Col_Q4_ID";
    private static final String Col_Q4_Value						= "Col_Q4_Value";
    private static final String Col_Q5_ID						    = "Col_Q5_ID";
    private static final String Col_Q5_Value						= "Col_Q5_Value";

    private static final String Col_Mobile_No					    = "Col_Mobile_No";
    private static final String Contact_Name						= "Contact_Name";

    private static final String Col_Call_Me						    = "Col_Call_Me";
    private static final String Col_Comment						    = "Col_Comment";


    public DatabaseOpenHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * Every _id column is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and rejects a second
     * row with the same _id. All other columns are TEXT, including dates, times and numbers, so
     * any ordering on them compares strings.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {


        // for Comments_tbl
        db.execSQL("CREATE TABLE " + CommentsTable_Name + " (" +
                Rec_ID + " INTEGER PRIMARY KEY, " +
                Col_Rec_ID + " TEXT, " +
                Col_OutLet_ID + " TEXT, " +
                Col_Location + " TEXT, " +
                Col_Date + " TEXT, " +
                Col_Time + " TEXT, " +

                Col_Q1_ID + " TEXT, " +
                Col_Q1_Value + " TEXT, " +
                Col_Q2_ID + " TEXT, " +
                Col_Q2_Value + " TEXT, " +
                Col_Q3_ID + " TEXT, " +
                Col_Q3_Value + " TEXT, " +
                Col_Q4_ID + " TEXT, " +
                Col_Q4_Value + " TEXT, " +
                Col_Q5_ID + " TEXT, " +
                Col_Q5_Value + " TEXT, " +
                Col_Mobile_No + " TEXT, " +
                Contact_Name + " TEXT, " +
                Col_Call_Me + " TEXT, " +
                Col_Comment + " TEXT)");

        // for Branches_tbl
        db.execSQL("CREATE TABLE " + BranchesTable_Name + " (" +
                Rec_ID + " INTEGER PRIMARY KEY, " +
                Branch_Name + " TEXT, " +
                Topic_Name + " TEXT)");

        // for Authorities_tbl
        db.execSQL("CREATE TABLE " + AuthoritiesTable_Name + " (" +
                Rec_ID + " INTEGER PRIMARY KEY, " +
                canCall_Guest + " TEXT, " +
                canSMS_Guest + " TEXT, " +
                canAdd_Contact + " TEXT, " +
                canSee_Mobile + " TEXT)");


        // Seeds branch row _id 1 named All Outlets with no topic, so GetBranches returns All
        // Outlets even before any outlet list has been fetched. GetOutlets later clears this row
        // and inserts its own All Outlets row.
        ContentValues iv = new ContentValues();
        iv.put(Rec_ID, 1);
        iv.put(Branch_Name, "All Outlets");
        db.insert(BranchesTable_Name, null, iv);

        // Seeds the single authorities row with every permission set to False. GetAuth clears the
        // table before it writes the server's row under the same _id 1, which would otherwise
        // clash with this one.
        iv = new ContentValues();
        iv.put(Rec_ID, 1);
        iv.put(canCall_Guest, "False");
        iv.put(canSMS_Guest, "False");
        iv.put(canAdd_Contact, "False");
        iv.put(canSee_Mobile, "False");
        db.insert(AuthoritiesTable_Name, null, iv);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // Upgrading keeps no data: every table is dropped and rebuilt holding only the two seed
        // rows, so comments, branches and authorities must be downloaded again.
        db.execSQL("DROP TABLE IF EXISTS " + CommentsTable_Name);
        db.execSQL("DROP TABLE IF EXISTS " + BranchesTable_Name);
        db.execSQL("DROP TABLE IF EXISTS " + AuthoritiesTable_Name);
        onCreate(db);
    }
}
