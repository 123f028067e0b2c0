/*
 * Wraps the app's SQLite database for the three tables that DatabaseOpenHelper creates. It inserts
 * comment and branch rows under locally computed _id values, returns comments and authorities as
 * raw cursors, returns branch names and topics as lists, and empties whole tables. A caller must
 * call open or openForRead before any other method, since db stays null until then, and must call
 * close afterwards. The Get classes open a new adapter for each batch or record and close it
 * straight away.
 */
package com.CysaTix.XpressMobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAdapter {

    private static final String BranchesTable_Name				= "Branches_tbl";
    private static final String AuthoritiesTable_Name			= "Authorities_tbl";
    private static final String CommentsTable_Name				= "Comments_tbl";

    // Generic Fields
    private static final String Rec_ID						    = "_id";
    private static final String Branch_Name					    = "Branch_Name";
    private static final String Topic_Name						= "Topic_Name";

    private Context context;
    private SQLiteDatabase db;
    private DatabaseOpenHelper dbHelper;

    DatabaseAdapter(Context _context) {
        this.context = _context;
    }

    /**
     * open gives a writable handle and is required before the insert and clear methods;
     * openForRead is meant for the query methods.
     */
    DatabaseAdapter open() throws SQLException {
        dbHelper = new DatabaseOpenHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public DatabaseAdapter openForRead() throws SQLException {
        dbHelper = new DatabaseOpenHelper(context);
        db = dbHelper.getReadableDatabase();
        return this;
    }

    void close() {
        if (dbHelper!= null)
            dbHelper.close();
    }


 /**
  * Writes _id into the caller's ContentValues before inserting, so the passed object is changed.
  * SQLiteDatabase.insert returns the new row ID, or -1 if the insert fails.
  */
 long createCommentsRecord(ContentValues values) {

        values.put(Rec_ID, GetNewRecID(CommentsTable_Name));
        return db.insert(CommentsTable_Name, null, values);
    }


    long createBranchRecord(String _Branch_Name, String _Topic_Name) {

        ContentValues iv = new ContentValues();
        iv.put(Rec_ID, GetNewRecID(BranchesTable_Name));
        iv.put(Branch_Name, _Branch_Name);
        iv.put(Topic_Name, _Topic_Name);
        return db.insert(BranchesTable_Name, null, iv);
    }

    /**
     * An empty string becomes a single space and any other string comes back unchanged; null input
     * throws NullPointerException.
     */
    public String RemoveNL(String S) {
        if (S.equals(""))
            return " ";
        else
            return S;
    }


    /**
     * Reads every _id in the table, moves to the last row returned and adds one. With rows 1, 2
     * and 7 the new ID is 8, and an empty table yields 1.
     */
    int GetNewRecID (String TableName)
    {
        int NewRecID = 1;

        Cursor cursor = db.query(TableName, new String[] { Rec_ID}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            if (cursor.getCount() == 0) { // No Records yet in Table
                NewRecID = 1;
                cursor.close();
            }
            else {
                cursor.moveToLast();
                NewRecID = cursor.getInt(cursor.getColumnIndex(Rec_ID)) + 1;
                cursor.close();

            }
        }
        else { // No Records yet in Table
            NewRecID = 1;
            cursor.close();
        }

        return NewRecID;
    }


    Cursor GetComments() {
        return db.query(CommentsTable_Name, null, null, null, null, null, null);
    }


    /**
     * Column 1 is Branch_Name in the order DatabaseOpenHelper creates the table (_id, Branch_Name,
     * Topic_Name), so reordering that schema changes what this list holds.
     */
    List<String> GetBranches() {

        List<String> BranchesList = new ArrayList<>();
        Cursor cursor = db.query(BranchesTable_Name, null, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                BranchesList.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return BranchesList;
    }


    Cursor GetAuthorities() {
        return   db.query(AuthoritiesTable_Name,null, null, null, null, null, null);
    }



    /**
     * Runs the same unordered query as GetBranches but reads column 2, Topic_Name. Entry i of each
     * list therefore comes from the same row, as long as the table does not change between the two
     * calls.
     */
    List<String> GetTopics() {

        List<String> TopicsList = new ArrayList<>();

        Cursor cursor = db.query(BranchesTable_Name, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {

            do {
                TopicsList.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return TopicsList;
    }


    void ClearCommentsTable() {
        db.delete(CommentsTable_Name, null, null);
    }

    void ClearBranchesTable() {
        db.delete(BranchesTable_Name, null, null);
    }

    void ClearAuthoritiesTable() {
        db.delete(AuthoritiesTable_Name, null, null);
    }


    long InsertAuthorityRecord(ContentValues iv) {

        return db.insert(AuthoritiesTable_Name, null, iv);
    }


}
