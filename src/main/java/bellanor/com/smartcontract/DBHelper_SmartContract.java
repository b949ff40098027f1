/*
 * Keeps two small SQLite tables on the device: one holding URL/version pairs and one holding a
 * user's name, password, domain, token and id, all as TEXT columns with no keys. Callers insert,
 * query, test for and clear rows through the helper's methods, each of which opens the database
 * with getWritableDatabase(). The query methods hand back open cursors that the caller must close.
 * Upgrading from schema version 1 empties both tables without changing their columns.
 */
package bellanor.com.smartcontract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper_SmartContract extends SQLiteOpenHelper {

    public static final String DATABASE_SmartContract = "DATABASE_SmartContract.db";
    public static final String REG_KEY_TABLE_NAME = "Reg_Key_Masters";
    public static final String URL_COL = "URL";
    public static final String VERSION_COL = "Version";
    public static final String USER_TABLE_NAME = "User_Masters";
    public static final String USER_ID_COL = "UserId";
    public static final String USER_NAME_COL = "Username";
    public static final String PASSWORD_COL = "Password";
    public static final String DOMAIN_COL = "Domain";
    public static final String TOKEN_COL = "Token";
    private static Context mContext;
    /**
     * Static, so each call to open() replaces the helper held here.
     */
    private static DBHelper_SmartContract DBHelper;
    private SQLiteDatabase database;

    public DBHelper_SmartContract(Context context) {
        // Schema version 2: opening a file created at version 1 runs onUpgrade. mContext is
        // static, so each new instance replaces the context that open() later uses.
        super(context, DATABASE_SmartContract, null, 2);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table " + REG_KEY_TABLE_NAME +"("+
                        URL_COL +" TEXT, "+
                        VERSION_COL+" TEXT)"
        );
        db.execSQL(
                "create table " + USER_TABLE_NAME +"("+
                        USER_NAME_COL +" TEXT, "+
                        PASSWORD_COL+" TEXT, "+
                        DOMAIN_COL+" TEXT, "+
                        TOKEN_COL+" TEXT, "+
                        USER_ID_COL+" TEXT)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only oldVersion 1 clears data; any other old version falls to default and leaves rows
        // and table definitions untouched.
        switch (oldVersion) {
            case 1:
                {
                    // the database passed in must be used here; reopening it from inside onUpgrade throws
                    db.delete(REG_KEY_TABLE_NAME, null, null);
                    db.delete(USER_TABLE_NAME, null, null);
                    break;
                }
            default:
                break;
        }
    }

    public boolean insertRegKey(String URL, String Version){
        // b becomes true once insert returns without throwing; the row id that insert returns is
        // not inspected. Rows are appended, so repeated calls leave several rows.
        boolean b = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(URL_COL, URL);
            contentValues.put(VERSION_COL, Version);
            db.insert(REG_KEY_TABLE_NAME, null, contentValues);
            b = true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return b;
    }
    /**
     * Returns an open cursor over every row, which the caller must close.
     */
    public Cursor getRegKeyInfo(){
        SQLiteDatabase db = getWritableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM "+REG_KEY_TABLE_NAME,null);
        return  res;
    }

    public boolean deleteRegKey() {
        boolean b = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // True only if at least one row was deleted, so an empty table gives false.
            if(db.delete(REG_KEY_TABLE_NAME, null, null) > 0){
                b = true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return b;
    }

    public boolean hasRegKey(){
        boolean hasRegKey = false;
        SQLiteDatabase db = getWritableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM "+REG_KEY_TABLE_NAME,null);
        if(res.getCount()!=0){
            hasRegKey = true;
            res.moveToFirst();
        }
        res.close();
        return hasRegKey;
    }

    public boolean insertUser(String Username, String Password, String Domain, String Token, String UserID){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER_NAME_COL, Username);
        contentValues.put(PASSWORD_COL, Password);
        contentValues.put(DOMAIN_COL, Domain);
        contentValues.put(TOKEN_COL, Token);
        contentValues.put(USER_ID_COL, UserID);
        db.insert(USER_TABLE_NAME, null, contentValues);
        // Always returns true; the insert result is not inspected.
        return true;
    }

    public Cursor getUserInfo(){
        SQLiteDatabase db = getWritableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM "+USER_TABLE_NAME,null);
        return  res;
    }

    public boolean deleteUser(){
        SQLiteDatabase db = getWritableDatabase();
        // True only when at least one user row was removed.
        return db.delete(USER_TABLE_NAME, null, null) > 0;
    }

    public boolean hasUser(){
        boolean hasUser = false;
        SQLiteDatabase db = getWritableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM "+USER_TABLE_NAME,null);
        if(res.getCount()!=0){
            hasUser = true;
            res.moveToFirst();
        }
        res.close();
        return hasUser;
    }

    /**
     * Builds a second helper from the static context and keeps its readable database in the
     * database field. Any exception is swallowed, leaving database as it was.
     */
    public DBHelper_SmartContract open() throws SQLException {
        try {
            DBHelper = new DBHelper_SmartContract(mContext);
            database = DBHelper.getReadableDatabase();
        } catch (Exception e){
        }
        return this;
    }

    @Override
    public void close(){
        // database belongs to the helper made in open(), so it is closed here directly before
        // super.close() closes this helper's own connection.
        if(database != null) {
            database.close();
        }
        super.close();
    }
}
