/*
 * Keeps a weight log in one SQLite table: onCreate builds the version-8 schema directly, while
 * onUpgrade walks older databases forward one version at a time. Query methods build their SQL
 * from the companion column names, bind filter values as string arguments and return open Cursors
 * that the caller must read and close. Insert, update and delete methods open the writable
 * database, run one statement and close it. Calendar and statistics queries skip rows whose
 * day_week is 0, and the integer year_month_day column (year*10000 + month*100 + day) is the main
 * date sort key.
 */
package com.garrato.weight.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * weight.db
 */
class WeightDBHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, 8) {

    /**
     * Runs only for a brand-new database file, so it must already hold every column the upgrade
     * steps add; a new column has to be added both here and as a new upgrade step.
     */
    override fun onCreate(db: SQLiteDatabase?)
    {
        db?.execSQL(
                "create table weight ("
                        + "_id            INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "curWeight      TEXT, "
                        + "curTime        TEXT, "
                        + "content        TEXT, "
                        + "realWeight     TEXT, "
                        + "clothingWeight TEXT, "
                        + "memo           TEXT, "
                        + "rWeight        REAL, "
                        + "year           INTEGER, "
                        + "month          INTEGER, "
                        + "day            INTEGER, "
                        + "year_month_day INTEGER, "
                        + "day_week       INTEGER, "
                        + "day_year       INTEGER, "
                        + "week_year      INTEGER, "
                        + "week_month     INTEGER "
                        + ")"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int)
    {

        db?.apply {

            // Each pass applies the change from version i to i+1, so opening a version-5 file runs
            // step 5 (adds year_month_day), then step 6 (no branch, so nothing happens), then step
            // 7 (backfill).
            for(i in oldVersion until newVersion) {

                when(i) {
                    // 버전 1 -> 버전 2
                    1-> { execSQL("ALTER TABLE weight ADD realWeight TEXT")
                        execSQL("ALTER TABLE weight ADD clothingWeight TEXT") }
                    // 버전 2 -> 버전 3
                    2-> { execSQL("ALTER TABLE weight ADD rWeight REAL")
                        execSQL("ALTER TABLE weight ADD year INTEGER")
                        execSQL("ALTER TABLE weight ADD month INTEGER")
                        execSQL("ALTER TABLE weight ADD day INTEGER") }
                    // 버전 3 -> 버전 4
                    3-> { execSQL("ALTER TABLE weight ADD day_week INTEGER")
                        execSQL("ALTER TABLE weight ADD day_year INTEGER")
                        execSQL("ALTER TABLE weight ADD week_year INTEGER")
                        execSQL("ALTER TABLE weight ADD week_month INTEGER") }
                    // 버전 4 -> 버전 5
                    4-> { execSQL("ALTER TABLE weight ADD memo TEXT") }
                    // 버전 5 -> 버전 6
                    5-> { execSQL("ALTER TABLE weight ADD year_month_day INTEGER") }
                    // 버전 7 -> 버전 8
                    7-> {

                        // 열 순서: _id, year, month, day
                        val cursor = rawQuery("SELECT _id, year, month, day FROM weight where day_week!=0 and year > 2015 ORDER BY _id DESC", null)

                        // Rows with day_week 0 or a year of 2015 or earlier are not touched and
                        // keep whatever year_month_day they already had, which is null if step 5
                        // has just added the column.
                        while(cursor.moveToNext()){

                            // Column indexes follow the SELECT list; for example, year 2016, month
                            // 3, day 9 gives 2016*10000 + 3*100 + 9 = 20160309, so comparing these
                            // integers orders rows by date as long as month and day stay below
                            // 100.
                            val ymd = cursor.getInt(1) * 10000 +
                                    cursor.getInt(2) * 100 +
                                    cursor.getInt(3)
                            val id  = cursor.getInt(0)

                            execSQL("UPDATE weight SET year_month_day = ? WHERE _id = ?", arrayOf(ymd.toString(), id.toString()))
                        }

                        cursor.close()
                    }
                }
            }
        }
    }

    /**
     * weight TABLE 모든 레코드 반환 ( 리스트 출력 전체 가져오기 )
     */
    fun selectWeightAll() : Cursor {

      // db 객체를 얻어온다
      val cursor = readableDatabase.rawQuery("SELECT * FROM weight ORDER BY " + WEIGHT_YMD + " DESC, _id DESC", null)

      // Rows sort by newest date first, and several rows on the same date show the most recently
      // inserted _id first.
      return cursor
    }

    /**
     * weight TABLE year 레코드만 반환
     */
    fun selectYear() : Cursor {

        // Yields one row per stored year, highest first; rows whose year is null collapse into a
        // single null row that sorts last.
        val cursor = readableDatabase.rawQuery("SELECT distinct " + WEIGHT_YEAR + " FROM weight ORDER BY " + WEIGHT_YEAR + " DESC", null)

        return cursor
    }

    /**
     * weight TABLE 선택 레코드 반환 ( 캘린더 출력 일부분 가져오기 )
     */
    fun selectCalendar(year: Int, month: Int, week_month: Int) : Cursor {

        // The filters are bound as strings, and the INTEGER column affinity makes SQLite compare
        // them as numbers; results come back ordered by day, then by date key, then by insertion
        // order.
        val cursor = readableDatabase.rawQuery("SELECT * FROM weight where " +
                WEIGHT_DAY_WEEK + "!=0 and " +
                WEIGHT_YEAR + "=? and " + WEIGHT_MONTH + "=? and " +
                WEIGHT_WEEK_MONTH + "=? order by " + WEIGHT_DAY + " asc, " + WEIGHT_YMD + " asc, _id asc",
                arrayOf(year.toString(), month.toString(), week_month.toString()))

        return cursor
    }

    /**
     * The week_month parameter is compared against the week_year column, so it picks a week number
     * within the year; rows come back ordered by day_week.
     */
    fun selectStatisticWeek(year: Int, week_month: Int) : Cursor {

        val cursor = readableDatabase.rawQuery("SELECT * FROM weight where " +
                WEIGHT_DAY_WEEK + "!=0 and " +
                WEIGHT_YEAR + "=? and " + WEIGHT_WEEK_YEAR + "=? " +
                "order by " + WEIGHT_DAY_WEEK + " asc, " + WEIGHT_YMD + " asc, _id asc",
                arrayOf(year.toString(), week_month.toString()))

        return cursor
    }

    /**
     * Returns at most one row: the first entry on the lowest day of the month, or an empty cursor
     * if the month has no row with a non-zero day_week.
     */
    fun selectStatisticMonth1(year: Int, month: Int) : Cursor {

        val cursor = readableDatabase.rawQuery("SELECT * FROM weight where " +
                WEIGHT_DAY_WEEK + "!=0 and " +
                WEIGHT_YEAR + "=? and " + WEIGHT_MONTH + "=? " +
                "order by " + WEIGHT_DAY + " asc, " + WEIGHT_YMD + " asc, _id asc limit 1",
                arrayOf(year.toString(), month.toString()))

        return cursor
    }

    /**
     * Same filter as selectStatisticMonth1 but with day descending, so the single row comes from
     * the highest day present; within that day the lowest date key and _id still win, giving that
     * day's earliest-inserted entry.
     */
    fun selectStatisticMonth2(year: Int, month: Int) : Cursor {

        val cursor = readableDatabase.rawQuery("SELECT * FROM weight where " +
                WEIGHT_DAY_WEEK + "!=0 and " +
                WEIGHT_YEAR + "=? and " + WEIGHT_MONTH + "=? " +
                "order by " + WEIGHT_DAY + " desc, " + WEIGHT_YMD + " asc, _id asc limit 1",
                arrayOf(year.toString(), month.toString()))

        return cursor
    }

    /**
     * With the year fixed, ordering by month then day ascending yields at most one row, the year's
     * first recorded entry.
     */
    fun selectStatisticYear1(year: Int) : Cursor {

        val cursor = readableDatabase.rawQuery("SELECT * FROM weight where " +
                WEIGHT_DAY_WEEK + "!=0 and " +
                WEIGHT_YEAR + "=? " +
                "order by " + WEIGHT_YEAR + " desc, " + WEIGHT_MONTH + " asc, " + WEIGHT_DAY + " asc, " + WEIGHT_YMD + " asc, _id asc limit 1",
                arrayOf(year.toString()))

        return cursor
    }

    /**
     * Mirrors selectStatisticYear1 with month and day descending, yielding an entry from the last
     * recorded day of the year.
     */
    fun selectStatisticYear2(year: Int) : Cursor {

        val cursor = readableDatabase.rawQuery("SELECT * FROM weight where " +
                WEIGHT_DAY_WEEK + "!=0 and " +
                WEIGHT_YEAR + "=? " +
                "order by " + WEIGHT_YEAR + " desc, " + WEIGHT_MONTH + " desc, " + WEIGHT_DAY + " desc, " + WEIGHT_YMD + " asc, _id asc limit 1",
                arrayOf(year.toString()))

        return cursor
    }

    /**
     * Both bounds are inclusive date keys of the year*10000 + month*100 + day form; unlike the
     * calendar queries, this one keeps rows whose day_week is 0, and a first bound above the
     * second yields an empty cursor.
     */
    fun selectSave(yearMonthDay1: Int, yearMonthDay2: Int) : Cursor {

        val cursor = readableDatabase.rawQuery("SELECT * FROM weight where " +
                WEIGHT_YMD + " >= ? and " +
                WEIGHT_YMD + " <= ? ORDER BY " + WEIGHT_YMD + " DESC, _id DESC",
                arrayOf(yearMonthDay1.toString(), yearMonthDay2.toString()))

        return cursor
    }

    /**
     * Returns every row with exactly this date key; they all share one sort value, so their order
     * among themselves is whatever SQLite yields.
     */
    fun selectSameDate(year_month_day: Int) : Cursor {

        val cursor = readableDatabase.rawQuery("SELECT * FROM weight where " +
                WEIGHT_YMD + "=? ORDER BY " + WEIGHT_YMD + " DESC",
                arrayOf(year_month_day.toString()))
        return cursor
    }

    /**
     * weight TABLE 레코드 추가
     */
    fun insertWeight(item: WeightItem) {

        // _id is left out so AUTOINCREMENT assigns it, the content column is never written, and
        // icon is not stored.
        val values = ContentValues()
        values.put(WEIGHT_CURRENT_WEIGHT, item.curWeight)
        values.put(WEIGHT_CURRENT_TIME,   item.curTime)
        values.put(WEIGHT_REAL_WEIGHT,    item.realWeight)
        values.put(WEIGHT_CLOTHING,       item.clothingWeight)
        values.put(WEIGHT_MEMO,           item.memo)
        values.put(WEIGHT_R_WEIGHT,       item.rWeight)
        values.put(WEIGHT_YEAR,           item.year)
        values.put(WEIGHT_MONTH,          item.month)
        values.put(WEIGHT_DAY,            item.day)
        values.put(WEIGHT_YMD,            item.year_month_day)
        values.put(WEIGHT_DAY_WEEK,       item.day_week)
        values.put(WEIGHT_DAY_YEAR,       item.day_year)
        values.put(WEIGHT_WEEK_YEAR,      item.week_year)
        values.put(WEIGHT_WEEK_MONTH,     item.week_month)

        // db 객체를 얻어온다
        val db = writableDatabase

        // weight TABLE 레코드 추가
        db.insert(TABLE_WEIGHT, null, values)

        // db 객체를 닫는다
        db.close()
    }

    /**
     * weight TABLE 모든 레코드 삭제
     */
    fun deleteAllWeight() {

        // db 객체를 얻어온다
        val db = writableDatabase

        // weight TABLE 모든 레코드 삭제
        db.execSQL("delete from $TABLE_WEIGHT")

        // db 닫기
        db.close()
    }

    /**
     * weight TABLE 선택 레코드 삭제
     */
    fun deleteWeightId(id: Int) {

        // The Int is appended straight into the statement text instead of being bound; an id with
        // no matching row deletes nothing.
        val strSQL = "delete from " + TABLE_WEIGHT + " where " + WEIGHT_ID + " = " + id

        //db 객체를 얻어온다
        val db = writableDatabase

        //weight TABLE 선택 레코드 삭제
        db.execSQL(strSQL)

        //db 객체를 닫는다
        db.close()
    }

    fun deleteWeightYearMonthDay(yearMonthDay: Int) {

        // Removes every entry recorded on that date key, not just one.
        val strSQL = "delete from " + TABLE_WEIGHT + " where " + WEIGHT_YMD + " = " + yearMonthDay

        //db 객체를 얻어온다
        val db = writableDatabase

        //weight TABLE 선택 레코드 삭제
        db.execSQL(strSQL)

        //db 객체를 닫는다
        db.close()
    }

    /**
     * weight TABLE 레코드 갱신
     */
    fun updateWeight(item:WeightItem) {

        // Only the weight and memo fields change; the date columns and curTime keep their stored
        // values.
        val values = ContentValues()
        // _id is written back with the same value the where clause matches on, so the row keeps
        // its key.
        values.put(WEIGHT_ID, item._id)
        values.put(WEIGHT_CURRENT_WEIGHT, item.curWeight)
        values.put(WEIGHT_CLOTHING, item.clothingWeight)
        values.put(WEIGHT_REAL_WEIGHT, item.realWeight)
        values.put(WEIGHT_MEMO, item.memo)

        //레코드의 rWeight도 갱신
        values.put(WEIGHT_R_WEIGHT, item.rWeight)

        val db = writableDatabase

        // The default _id of -1 matches no row, so in that case update changes nothing.
        val whereClause = WEIGHT_ID + " = " + item._id
        db.update(TABLE_WEIGHT, values, whereClause, null)

        //db 객체를 닫는다
        db.close()
    }

    /**
     * These strings must match the column names created in onCreate and added in onUpgrade,
     * because every query and ContentValues key is built from them.
     */
    companion object {

        const val TABLE_WEIGHT = "weight"
        /**
         * Changing this file name would open a fresh, empty database instead of the existing one.
         */
        const val DB_NAME = "Weight.db"
        const val WEIGHT_ID              = "_id"
        const val WEIGHT_CURRENT_TIME    = "curTime"
        const val WEIGHT_CURRENT_WEIGHT  = "curWeight"
        const val WEIGHT_REAL_WEIGHT     = "realWeight"
        const val WEIGHT_CLOTHING        = "clothingWeight"
        const val WEIGHT_MEMO            = "memo"
        const val WEIGHT_R_WEIGHT        = "rWeight"
        const val WEIGHT_YEAR            = "year"
        const val WEIGHT_MONTH           = "month"
        const val WEIGHT_DAY             = "day"
        const val WEIGHT_YMD             = "year_month_day"
        const val WEIGHT_DAY_WEEK        = "day_week"
        const val WEIGHT_DAY_YEAR        = "day_year"
        const val WEIGHT_WEEK_YEAR       = "week_year"
        const val WEIGHT_WEEK_MONTH      = "week_month"
    }
}
