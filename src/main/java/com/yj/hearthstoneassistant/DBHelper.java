/*
 * Opens or creates the local SQLite file that holds chosen cards and card sets. The table
 * definitions come from the two data classes' createTableSql methods.
 */
package com.yj.hearthstoneassistant;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import data.ChosenCard;
import data.ChosenCardSet;

public class DBHelper extends SQLiteOpenHelper
{
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases that already exist.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "cardset.db";
    
    public DBHelper( Context context )
    {
        super( context, DATABASE_NAME, null, DATABASE_VERSION );
    }
    
    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {

    }

    @Override
    public void onCreate( SQLiteDatabase db )
    {
        // These run only when the database file is first created.
        db.execSQL( ChosenCard.createTableSql() );
        db.execSQL( ChosenCardSet.createTableSql() );
    }
}
