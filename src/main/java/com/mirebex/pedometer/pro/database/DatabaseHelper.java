/*
 * Stores the pedometer's data in a local SQLite database with three tables: one for the user
 * profile, one for weight entries keyed by a date in milliseconds, and one for step records. Each
 * step record holds a date, a step count, a duration, a distance, calories and a start time. One
 * process-wide instance is shared through getInstance, and each method gets its own readable or
 * writable handle from SQLiteOpenHelper instead of keeping one in a field. Reads build a model
 * object from the first matching row, or sum several rows. Writes wrap a single insert or update
 * in a transaction. saveWeight pairs a date lookup with an insert or an update, so saving the same
 * date again changes the existing row instead of adding one.
 */
package com.mirebex.pedometer.pro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mirebex.pedometer.pro.model.StepRecord;
import com.mirebex.pedometer.pro.model.UserProfile;
import com.mirebex.pedometer.pro.model.WeightRecord;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DatabaseHelper instance;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * and recreates every table, so all stored rows are lost.
     */
    private static int DATABASE_VERSION = 13;
    private static String DATABASE_NAME = "PEDOMETER_DATABASE";
    private static String TABLE_USERS = "users";
    private static String TABLE_WEIGHT = "weight";
    /**
     * The date column groups step rows into days for the per-date queries, and start_time orders
     * them for getLatestStepRecord.
     */
    private static String TABLE_STEPS = "TabSteps";

    private static String KEY_USERS_ID = "ID";
    private static String KEY_USERS_GENDER = "gender";
    private static String KEY_USERS_WEIGHT = "weight";
    private static String KEY_USERS_WEIGHT_UNIT = "weight_unit";

    private static String KEY_WEIGHT_ID = "ID";
    private static String KEY_WEIGHT_DATE = "date";
    private static String KEY_WEIGHT_VALUE = "value";

    /**
     * All three tables name their key column "ID", which the delete and update methods match with
     * the literal text "ID=".
     */
    private static String KEY_STEPS_ID = "ID";
    private static String KEY_STEPS_DATE = "date";
    private static String KEY_STEPS_STEPS = "steps";
    private static String KEY_STEPS_TIME = "time";
    private static String KEY_STEPS_DISTANCE = "distance";
    private static String KEY_STEPS_CALORIES = "calories";
    private static String KEY_STEPS_START_TIME = "start_time";

    /**
     * This holds the simple name of SQLiteOpenHelper, not of this class, so log lines appear under
     * "SQLiteOpenHelper".
     */
    private static String logTag = SQLiteOpenHelper.class.getSimpleName();

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each build a helper. The
     * application context is kept so the singleton does not hold an Activity alive. Later calls
     * ignore their context argument.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // SQLiteOpenHelper calls onConfigure each time a connection opens, before onCreate or
        // onUpgrade, so the setting applies to every connection.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The users table keeps weight as TEXT, while the weight table's value is INTEGER. Date
        // columns are INTEGER, so millisecond timestamps compare numerically in WHERE and ORDER
        // BY.
        String CREATE_TABLE_USERS = "CREATE TABLE " + TABLE_USERS + "(" + KEY_USERS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_USERS_GENDER + " TEXT," + KEY_USERS_WEIGHT + " TEXT," + KEY_USERS_WEIGHT_UNIT + " TEXT)";
        db.execSQL(CREATE_TABLE_USERS);
        String CREATE_TABLE_WEIGHT = "CREATE TABLE " + TABLE_WEIGHT + "(" + KEY_WEIGHT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_WEIGHT_DATE + " INTEGER," + KEY_WEIGHT_VALUE + " INTEGER)";
        db.execSQL(CREATE_TABLE_WEIGHT);
        String CREATE_TABLE_STEPS = "CREATE TABLE " + TABLE_STEPS + "(" + KEY_STEPS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_STEPS_DATE + " INTEGER," + KEY_STEPS_STEPS + " INTEGER," + KEY_STEPS_TIME + " INTEGER," + KEY_STEPS_DISTANCE + " REAL," + KEY_STEPS_CALORIES + " REAL," + KEY_STEPS_START_TIME + " INTEGER)";
        db.execSQL(CREATE_TABLE_STEPS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is migrated: the three tables are dropped and onCreate rebuilds them empty.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEIGHT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_STEPS);
            onCreate(db);
        }
    }

    public UserProfile getUser() {
        UserProfile profile = null;
        String USERS_SELECT_QUERY = String.format("SELECT * FROM %s", TABLE_USERS);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(USERS_SELECT_QUERY, null);
        try {
            // Only the first row is read, so with several users the one returned is whichever row
            // SQLite yields first. An empty table or a thrown exception returns null.
            if (cursor.moveToFirst()) {
                profile = new UserProfile();
                profile.id = cursor.getInt(cursor.getColumnIndex(KEY_USERS_ID));
                profile.gender = cursor.getString(cursor.getColumnIndex(KEY_USERS_GENDER));
                profile.weight = cursor.getString(cursor.getColumnIndex(KEY_USERS_WEIGHT));
                profile.weightUnit = cursor.getString(cursor.getColumnIndex(KEY_USERS_WEIGHT_UNIT));
                // Returning inside try still runs the finally block, which closes the cursor.
                return profile;
            }
        } catch (Exception e) {
            Log.d(logTag, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return profile;
    }

    /**
     * Returns the first weight row whose date exactly equals the given millis, or null.
     */
    public WeightRecord getWeightOnDate(long date) {
        WeightRecord weight = null;
        // The date must match to the millisecond, so a weight stored for another time on the same
        // day is not found.
        String WEIGHT_SELECT_QUERY = String.format("SELECT * FROM %s WHERE date = %d", TABLE_WEIGHT, date);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(WEIGHT_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                weight = new WeightRecord();
                weight.id = cursor.getInt(cursor.getColumnIndex(KEY_WEIGHT_ID));
                weight.date = cursor.getLong(cursor.getColumnIndex(KEY_WEIGHT_DATE));
                weight.value = cursor.getInt(cursor.getColumnIndex(KEY_WEIGHT_VALUE));
                return weight;
            }
        } catch (Exception e) {
            Log.d(logTag, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return weight;
    }

    /**
     * Leaves the shared database open, since other callers may be using it.
     */
    public void deleteStepRecord(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // An ID that matches no row deletes nothing and raises no error. SQL errors are logged and
        // swallowed, so callers never see a failure.
        String DELETE_QUERY = String.format("DELETE FROM  %s WHERE ID = %d", TABLE_STEPS, id);
        try {
            db.execSQL(DELETE_QUERY);
        } catch (Exception e) {
            Log.d(logTag, "Error while trying to delete record");
        }
    }

    public void saveWeight(long date, int value) {
        // The exact-date row is looked up first so that saving a date twice overwrites its value
        // instead of adding a second row. The lookup runs before the update's transaction begins.
        WeightRecord weight = getWeightOnDate(date);
        if (weight == null) {
            insertWeight(date, value);
        } else {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                String tableName = TABLE_WEIGHT;
                ContentValues values = new ContentValues();
                values.put(KEY_WEIGHT_VALUE, value);
                // The row is addressed by the ID from the lookup, and only the value column
                // changes; the stored date stays as it is.
                db.update(tableName, values, "ID=" + weight.id, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d(logTag, "Error while trying to update to database");
            } finally {
                db.endTransaction();
            }
        }

    }

    public void insertStepRecord(long date, StepRecord record) {
        // Each getWritableDatabase call returns the same open database, so begin, insert, success
        // mark and end all act on one transaction. There is no catch here, so an exception thrown
        // inside reaches the caller after endTransaction rolls back. SQLiteDatabase.insert reports
        // a failed insert by returning -1, so that case passes silently.
        getWritableDatabase().beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // The row's date comes from the separate argument, not record.date, so the caller
            // decides which day the row belongs to. record.id is not written because SQLite
            // assigns the key.
            values.put(KEY_STEPS_DATE, date);
            values.put(KEY_STEPS_STEPS, record.steps);
            values.put(KEY_STEPS_TIME, record.time);
            values.put(KEY_STEPS_DISTANCE, record.distance);
            values.put(KEY_STEPS_CALORIES, record.calories);
            values.put(KEY_STEPS_START_TIME, record.startTime);
            getWritableDatabase().insert(TABLE_STEPS, null, values);
            getWritableDatabase().setTransactionSuccessful();
        } finally {
            getWritableDatabase().endTransaction();
        }
    }

    /**
     * Always adds a new row, even when a profile already exists; updateUser changes an existing
     * row by its id.
     */
    public void insertUser(UserProfile user) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_USERS_GENDER, user.getGender());
            values.put(KEY_USERS_WEIGHT, user.getWeight());
            values.put(KEY_USERS_WEIGHT_UNIT, user.getWeightUnit());
            // Notice how we haven't specified the primary key. SQLite auto increments the primary key column.
            db.insertOrThrow(TABLE_USERS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(logTag, "Error while trying to add post to database");
        } finally {
            db.endTransaction();
        }
    }

    public long countUsers() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries counts the rows of the users table with a COUNT query.
        long count = DatabaseUtils.queryNumEntries(db, TABLE_USERS);
        db.close();
        return count;
    }

    public WeightRecord getWeightBefore(long date) {
        WeightRecord weight = null;
        // Sorting by date descending and taking the first row gives the latest entry dated at or
        // before the argument. For example, rows dated 100, 200 and 300 with an argument of 250
        // return the row dated 200. Rows with equal dates come back in SQLite's order.
        String WEIGHT_SELECT_QUERY = String.format("SELECT * FROM %s WHERE date <= %d ORDER BY %s DESC", TABLE_WEIGHT, date, KEY_WEIGHT_DATE);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(WEIGHT_SELECT_QUERY, null);
        try {
            if (cursor.moveToFirst()) {
                weight = new WeightRecord();
                weight.id = cursor.getInt(cursor.getColumnIndex(KEY_WEIGHT_ID));
                weight.date = cursor.getLong(cursor.getColumnIndex(KEY_WEIGHT_DATE));
                weight.value = cursor.getInt(cursor.getColumnIndex(KEY_WEIGHT_VALUE));
                return weight;
            }
        } catch (Exception e) {
            Log.d(logTag, "Error while trying to get posts from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return weight;
    }

    public void insertWeight(long date, int value) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_WEIGHT_DATE, date);
            values.put(KEY_WEIGHT_VALUE, value);
            // insertOrThrow throws on a constraint error, which the catch logs.
            // setTransactionSuccessful is then skipped, so endTransaction rolls the insert back.
            db.insertOrThrow(TABLE_WEIGHT, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(logTag, "Error while trying to add post to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Targets the row whose ID equals user.id. If no row matches, zero rows change and nothing is
     * reported.
     */
    public void updateUser(UserProfile user) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            String userTable = TABLE_USERS;
            ContentValues values = new ContentValues();
            values.put(KEY_USERS_GENDER, user.getGender());
            values.put(KEY_USERS_WEIGHT, user.getWeight());
            values.put(KEY_USERS_WEIGHT_UNIT, user.getWeightUnit());
            db.update(userTable, values, "ID=" + user.id, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(logTag, "Error while trying to update to database");
        } finally {
            db.endTransaction();
        }
    }

    public StepRecord getStepsOnDate(long date) {
        // Totals start from a zeroed record, so a date with no rows returns zeros instead of null.
        StepRecord record = new StepRecord();
        StepRecord entry = null;
        // Every row in this result has the same date, so ORDER BY date leaves the order of rows to
        // SQLite.
        String STEPS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE date = %d ORDER BY date DESC", TABLE_STEPS, date);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(STEPS_SELECT_QUERY, null);
        try {
            // Any exception during the loop is swallowed without a log, and the method returns the
            // totals of the rows read so far.
            if (cursor.moveToFirst()) {

                do {
                    entry = new StepRecord();
                    entry.date = cursor.getLong(cursor.getColumnIndex(KEY_STEPS_DATE));
                    entry.steps = cursor.getInt(cursor.getColumnIndex(KEY_STEPS_STEPS));
                    entry.time = cursor.getInt(cursor.getColumnIndex(KEY_STEPS_TIME));
                    entry.distance = cursor.getFloat(cursor.getColumnIndex(KEY_STEPS_DISTANCE));
                    entry.calories = cursor.getFloat(cursor.getColumnIndex(KEY_STEPS_CALORIES));
                    entry.startTime = cursor.getLong(cursor.getColumnIndex(KEY_STEPS_START_TIME));
                    // accumulate sums steps, time, distance and calories. date and startTime are
                    // overwritten on each pass, so they end up as those of the last row read. For
                    // example, rows of 300 and 500 steps give a total of 800.
                    record.accumulate(entry);
                    record.date = entry.date;
                    record.startTime = entry.startTime;

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return record;
    }

    public StepRecord getLatestStepRecord(long date) {
        StepRecord entry = new StepRecord();
        // Takes the row with the greatest start_time among rows with a positive date, so rows
        // dated 0 are left out.
        String STEPS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE date > 0 ORDER BY start_time DESC", TABLE_STEPS);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(STEPS_SELECT_QUERY, null);
        try {
            // With no rows the zeroed record is returned. The id field is never filled in here.
            if (cursor.moveToFirst()) {
                entry.date = cursor.getLong(cursor.getColumnIndex(KEY_STEPS_DATE));
                entry.steps = cursor.getInt(cursor.getColumnIndex(KEY_STEPS_STEPS));
                entry.time = cursor.getInt(cursor.getColumnIndex(KEY_STEPS_TIME));
                entry.distance = cursor.getFloat(cursor.getColumnIndex(KEY_STEPS_DISTANCE));
                entry.calories = cursor.getFloat(cursor.getColumnIndex(KEY_STEPS_CALORIES));
                entry.startTime = cursor.getLong(cursor.getColumnIndex(KEY_STEPS_START_TIME));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return entry;
    }

    public List<StepRecord> getStepRecordsOnDate(long date) {
        StepRecord record = null;
        // ID DESC lists the most recently inserted rows first, because AUTOINCREMENT ids only
        // grow.
        String STEPS_SELECT_QUERY = String.format("SELECT * FROM %s WHERE date = %d ORDER BY ID DESC", TABLE_STEPS, date);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(STEPS_SELECT_QUERY, null);
        List<StepRecord> entries = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    record = new StepRecord();
                    // Unlike getStepsOnDate, each row keeps its id here, which is the value
                    // deleteStepRecord takes.
                    record.id = cursor.getInt(cursor.getColumnIndex(KEY_STEPS_ID));
                    record.date = cursor.getLong(cursor.getColumnIndex(KEY_STEPS_DATE));
                    record.steps = cursor.getInt(cursor.getColumnIndex(KEY_STEPS_STEPS));
                    record.time = cursor.getInt(cursor.getColumnIndex(KEY_STEPS_TIME));
                    record.distance = cursor.getFloat(cursor.getColumnIndex(KEY_STEPS_DISTANCE));
                    record.calories = cursor.getFloat(cursor.getColumnIndex(KEY_STEPS_CALORIES));
                    record.startTime = cursor.getLong(cursor.getColumnIndex(KEY_STEPS_START_TIME));
                    entries.add(record);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Returns an empty list, never null, when the date has no rows.
        return entries;
    }

}
