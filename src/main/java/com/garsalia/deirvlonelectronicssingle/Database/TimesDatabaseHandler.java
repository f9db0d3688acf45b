/*
 * Keeps schedule entries in one SQLite table of four integer columns and converts rows to and from
 * TimesContact. Each write opens a writable database, and getAllContacts copies every row into a
 * new list. SQLite assigns the id column on insert, and getAllContacts copies it into each entry
 * so that deleteContact can match the row later. A change of schema version drops the table and
 * recreates it, so stored entries are lost.
 */
package com.garsalia.deirvlonelectronicssingle.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule table. getAllContacts returns the entries in the order they were added, since the
 * callers pick rows by list position. Each call closes its connection, so a handler that the
 * caller drops leaks none.
 */
public class TimesDatabaseHandler extends SQLiteOpenHelper
{
    /**
     * Raising this makes onUpgrade run on existing installs, and onUpgrade drops every stored
     * entry.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "timesManager";
    private static final String TABLE_TIMES = "times";

    public TimesDatabaseHandler(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so an insert that leaves id out
        // gets one past the current largest id, starting at 1 in an empty table.
        db.execSQL("CREATE TABLE " + TABLE_TIMES + " (id INTEGER PRIMARY KEY, device INTEGER, start INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // No migration takes place: the old rows are discarded and onCreate builds an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIMES);
        onCreate(db);
    }

    public void addContact(TimesContact contact)
    {
        ContentValues values = new ContentValues();
        // The id is not written, so SQLite picks it, and the passed object's id field stays
        // unchanged (0 for a fresh TimesContact).
        values.put("device", contact.device);
        values.put("start", contact.start);
        values.put("time", contact.time);
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_TIMES, null, values);
        db.close();
    }

    public List<TimesContact> getAllContacts()
    {
        List<TimesContact> contacts = new ArrayList<TimesContact>();
        SQLiteDatabase db = getReadableDatabase();
        // The selected columns are in the order that the getInt indexes 0 to 3 below rely on, and
        // sorting by id gives insertion order while ids keep rising.
        Cursor cursor = db.rawQuery("SELECT id, device, start, time FROM " + TABLE_TIMES + " ORDER BY id", null);
        // The cursor starts before the first row, so an empty table gives an empty list, not null.
        while (cursor.moveToNext())
        {
            TimesContact contact = new TimesContact();
            contact.id = cursor.getInt(0);
            contact.device = cursor.getInt(1);
            contact.start = cursor.getInt(2);
            contact.time = cursor.getInt(3);
            contacts.add(contact);
        }
        cursor.close();
        db.close();
        return contacts;
    }

    public void deleteContact(TimesContact contact)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Matches on id alone. An entry that was never read back through getAllContacts has id 0
        // and matches no assigned row, and an id already deleted removes nothing.
        db.delete(TABLE_TIMES, "id = ?", new String[]{String.valueOf(contact.id)});
        db.close();
    }
}
