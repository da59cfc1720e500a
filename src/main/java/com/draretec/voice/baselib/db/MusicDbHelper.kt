/*
 * Stores the picked music files in one SQLite table and reads them back as MusicFile objects. save
 * rewrites the whole table in one transaction, deleteFromDatabase removes one row by media id, and
 * queryAllMusic returns the rows in insertion order. Each access builds a new OpenHelper on the
 * application context.
 */
package com.draretec.voice.baselib.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.models.MusicFile

/**
 * The room's background music list: the local files the user picked (ChatRoomMusicLocalFragment),
 * kept in the database "music.db".
 */
object MusicDbHelper {

    private const val TABLE = "music_file"

    /**
     * A getter, not a cached value: every use creates a new SQLiteOpenHelper with its own database
     * handle.
     */
    private val helper get() = OpenHelper(BaseApplication.INSTANCE)

    private class OpenHelper(context: Context) : SQLiteOpenHelper(context, "music.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // media_id is the primary key, so a list with two files sharing a media id keeps only
            // the first. save's insert returns -1 for the second, and the remaining rows still go
            // in.
            db.execSQL("CREATE TABLE $TABLE (media_id TEXT PRIMARY KEY, path TEXT, name TEXT, title TEXT, artist TEXT, size TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    /** The saved files, in the order they were saved. */
    fun queryAllMusic(): List<MusicFile> {
        val list = arrayListOf<MusicFile>()
        helper.readableDatabase.query(TABLE, arrayOf("media_id", "path", "name", "title", "artist", "size"),
            null, null, null, null, "rowid").use { cursor ->
            while (cursor.moveToNext()) {
                // Every row read back gets true as the last MusicFile argument.
                list.add(MusicFile(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), true))
            }
        }
        return list
    }

    fun deleteFromDatabase(musicFile: MusicFile) {
        // Matches by media id only; when no row matches, nothing is deleted.
        helper.writableDatabase.delete(TABLE, "media_id=?", arrayOf(musicFile.mediaId))
    }

    /** The list replaces what was saved (a file left unselected is dropped). */
    fun save(list: List<MusicFile>) {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            // Clearing first makes the table equal to the list, so an empty list leaves it empty.
            db.delete(TABLE, null, null)
            list.forEach {
                db.insert(TABLE, null, ContentValues().apply {
                    put("media_id", it.mediaId)
                    put("path", it.path)
                    put("name", it.name)
                    put("title", it.title)
                    put("artist", it.artist)
                    put("size", it.size)
                })
            }
            // Without this mark, endTransaction rolls back, so an exception partway through the
            // loop keeps the old rows.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
