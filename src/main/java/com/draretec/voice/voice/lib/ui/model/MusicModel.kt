/*
 * Reads and deletes music entries off the main thread and delivers the results on the Android main
 * thread. Entries come either from the app's MusicDbHelper store or from the device's MediaStore
 * audio table. Each public method starts from Observable.just, runs its work on Schedulers.io
 * through subscribeOn, and switches back with observeOn so subscribers can update views. Nothing
 * runs until the returned Observable is subscribed.
 */
package com.draretec.voice.voice.lib.ui.model

import android.content.Context
import android.provider.MediaStore
import com.draretec.voice.baselib.db.MusicDbHelper
import com.draretec.voice.baselib.models.MusicFile
import com.draretec.voice.voice.lib.ui.contact.MusicContact
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MusicModel : MusicContact.Model {

    override fun getMusicList(): Observable<List<MusicFile>> {
        // The emitted empty string only starts the chain: map ignores it and runs the database
        // query on the io thread.
        return Observable.just("")
                .subscribeOn(Schedulers.io())
                .map {
                    MusicDbHelper.queryAllMusic()
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The MusicFile is the emitted item, so map deletes that entry on the io thread and emits Unit
     * once the delete returns. Any exception from the delete reaches the subscriber's onError.
     */
    override fun deleteMusic(musicFile: MusicFile): Observable<Unit> {
        return Observable.just(musicFile)
                .subscribeOn(Schedulers.io())
                .map { MusicDbHelper.deleteFromDatabase(it) }
                .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Has no override, so it is reached only through a MusicModel reference and not through
     * MusicContact.Model.
     */
    fun getMusicListLocal(context: Context): Observable<List<MusicFile>> {
        return Observable.just("")
                .subscribeOn(Schedulers.io())
                .map { getList(context) }
                .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Keeps only rows whose mime_type is audio/mpeg or audio/wav and orders them by title_key.
     */
    private fun getList(context: Context): List<MusicFile> {
        //查询本机媒体库
        val cursor = context.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arrayOf(
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.MIME_TYPE
                ),
                "mime_type=? or mime_type=?", arrayOf("audio/mpeg", "audio/wav"), "title_key")

        //解析返回结果,遍历Cursor
        val list = arrayListOf<MusicFile>()

        while (cursor.moveToNext()) {
            val musicFile = MusicFile().apply {
                // Column indexes follow the projection order, so 0 is _ID and 4 is DATA.
                mediaId = cursor.getString(0)

                name = cursor.getString(1)
                title = cursor.getString(2)
                artist = cursor.getString(3)
                path = cursor.getString(4)

                // The byte count is divided by 1024 twice; for example, 3145728 bytes gives 3.0,
                // which formats as "3.00 M". String.format uses the default locale, so the decimal
                // mark can vary.
                val sizeMb = String.format("%.2f M", (cursor.getInt(5) / 1024.toFloat() / 1024.toFloat()))
                size = sizeMb
            }
            list.add(musicFile)

        }
        // Closing the cursor after the loop releases it once every row has been copied into the
        // list.
        cursor.close()
        return list
    }

}
