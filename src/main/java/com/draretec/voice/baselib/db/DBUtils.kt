/*
 * Reads district and province data from the greenDAO district table, and manages a prebuilt
 * database file shipped in the app's assets. Queries go through the application's shared session
 * and yield null when it is absent. The asset copy only happens while no file exists at the
 * database path, so anything that creates that database first prevents the copy.
 */
package com.draretec.voice.baselib.db

import android.content.Context
import android.database.Cursor
import com.draretec.voice.baselib.BaseApplication
import com.draretec.voice.baselib.db.gen.DistrictDao
import com.draretec.voice.baselib.models.District
import java.io.File
import java.io.FileOutputStream

object DBUtils {

    fun getDistricts(): List<District>? =
        BaseApplication.daoSession?.districtDao?.queryBuilder()?.list()


    fun getProvinceNameList(): List<String>? {
        val districtDao = BaseApplication.daoSession?.districtDao
        var cursor: Cursor? = null
        // Gives distinct province names in province-id order; the name is the cursor's first
        // column.
        val sql =
            "SELECT DISTINCT ${DistrictDao.Properties.ProvinceName.columnName} " +
                    "FROM district ORDER BY ${DistrictDao.Properties.ProvinceId.columnName} ASC "
        val provinceNameList = arrayListOf<String>()

        try {
            cursor = districtDao?.database?.rawQuery(sql, arrayOf())
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    provinceNameList.add(cursor.getString(0))
                } while (cursor.moveToNext())
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws; with no DAO the
            // result is an empty list, not null.
            cursor?.close()
        }
        return provinceNameList
    }

    fun getDistrictsByProvinceName(provinceName: String): List<District>? =
        BaseApplication.daoSession?.districtDao?.queryBuilder()
            ?.where(DistrictDao.Properties.ProvinceName.eq(provinceName))?.list()

    fun getDistrictById(id: Int): District? =
        BaseApplication.daoSession?.districtDao?.queryBuilder()
            ?.where(DistrictDao.Properties.Id.eq(id))?.unique()

    fun getDistrictsByProvinceId(provinceId:Int = -1): List<District>? =
        BaseApplication.daoSession?.districtDao?.queryBuilder()
            ?.where(DistrictDao.Properties.ProvinceId.eq(provinceId))?.list()

    fun copyFlutterDB(context: Context, dbName: String?) {
        val dbFile = context.getDatabasePath(dbName)
        if (!dbFile.exists()) {
            if (!dbFile.parentFile.exists()) {
                dbFile.parentFile.mkdirs()
            }
            try {
                // Copies the asset of the same name in 1024-byte chunks; read returns -1 at the
                // end of the stream, which ends the loop.
                val open = context.assets.open(dbName)
                val fos = FileOutputStream(dbFile)

                val buf = ByteArray(1024)
                var len = open.read(buf)
                while (len > 0) {
                    fos.write(buf, 0, len)
                    len = open.read(buf)
                }
                open.close()
                fos.flush()
                fos.close()
            } catch (e: Exception) {
                e.printStackTrace()
                // Removing the partial file means the next call finds no file and tries the copy
                // again.
                dbFile.delete()
            }
        }
    }

    fun getFlutterDBFile(context: Context?, dbName: String): File? {
        val dbFile = context?.getDatabasePath(dbName)
        if (dbFile != null && dbFile.exists()) {
            return dbFile
        }
        return null
    }

    fun getDBPath(context: Context?): String? {
        val databaseList = context?.databaseList()
        databaseList?.let {
            if (it.isNotEmpty()) {
                // Uses the first listed database only to find its parent directory; returns null
                // when the context is null or no database exists.
                val file = context?.getDatabasePath(databaseList[0])
                return file?.parent
            }
        }
        return null
    }
}
