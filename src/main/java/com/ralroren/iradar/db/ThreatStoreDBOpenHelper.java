package com.ralroren.iradar.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.ralroren.iradar.ThreatManager.AreaBounds;
import com.ralroren.iradar.ThreatManager.GridAreaObject;
import com.ralroren.iradar.ThreatManager.GridCoordinate;
import com.ralroren.iradar.ThreatManager.ThreatObject;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.DateTimeHelper;
import com.ralroren.iradar.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Database helper class which provides access to both Threat Data and Grid Area Data
 * The information is stored locally on the device.
 */
public class ThreatStoreDBOpenHelper  extends SQLiteOpenHelper {

    /**
     * This connection is shared by every write method. It is open only after
     * openThreatStoreDatabase has succeeded.
     */
    private static SQLiteDatabase writableDatabaseConnection = null;
    private static ThreatStoreDBOpenHelper _instance;
    /**
     * openThreatStoreDatabase deletes every database whose name differs from this one.
     */
    private static final String THREAT_STORE_DATABASE_V_20_ONWARDS = "threatstore20";

    private CobraApplication myContext = null;

    private static final String TABLE_THREAT_DATA = "threat";
    private static final String TABLE_GRIDAREA_DATA = "gridarea";

    /**
     * Any increase here runs onUpgrade, which wipes both tables.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "ThreatStoreDBOpenHelper";

    /**
     * These four indexes back the BETWEEN filters on the start and end coordinates in the fetch
     * methods.
     */
    private static final String START_LAT_INDEX_CREATE = "CREATE INDEX IF NOT EXISTS threat_latitude_start_index ON threat (latitude_start);";
    private static final String START_LONG_INDEX_CREATE = "CREATE INDEX IF NOT EXISTS threat_longitude_start_index ON threat (longitude_start);";
    private static final String END_LAT_INDEX_CREATE = "CREATE INDEX IF NOT EXISTS threat_latitude_end_index ON threat (latitude_end);";
    private static final String END_LONG_INDEX_CREATE = "CREATE INDEX IF NOT EXISTS threat_longitude_end_index ON threat (longitude_end);";


    /**
     * id INTEGER PRIMARY KEY is the key that replaceOrThrow and the id deletes act on.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_THREAT_DATA + " (" +
                    "id INTEGER PRIMARY KEY, " +
                    "GAID0 INTEGER, " +  //GAID0 is the region x.
                    "GAID1 INTEGER, " +  //GAID1 is the region y.
                    "GAID2 INTEGER, " +  //GAID2 is the density.
                    "GAID3 INTEGER, " +  //GAID3 is the area x within the region.
                    "GAID4 INTEGER, " +  //GAID4 is the area y within the region.
                    "latitude_start REAL, " +
                    "longitude_start REAL, " +
                    "latitude_end REAL, " +
                    "longitude_end REAL, " +
                    "threat_type INTEGER, " +
                    "threat_qualifier1 INTEGER, " +
                    "threat_qualifier2 INTEGER, " +
                    "precision INTEGER, " +
                    "date_time INTEGER, " +
                    "ThreatLevel INTEGER, " +
                    "ThreatLevelDecayTime INTEGER, " +
                    "certainty INTEGER, " +
                    "certaintyDecayTime INTEGER" +
                    ");";

    /**
     * This table has no primary key or unique constraint, so uniqueness of the five GAID values is
     * kept only by the delete-before-insert in AddGridAreaDataToLocalStore.
     */
    private static final String TABLE_GRIDAREA_CREATE =
            "CREATE TABLE IF NOT EXISTS "+ TABLE_GRIDAREA_DATA + " (" +
                    "GAID0 INTEGER, " +  //GAID0 is the region x.
                    "GAID1 INTEGER, " +  //GAID1 is the region y.
                    "GAID2 INTEGER, " +  //GAID2 is the density.
                    "GAID3 INTEGER, " +  //GAID3 is the area x within the region.
                    "GAID4 INTEGER, " +  //GAID4 is the area y within the region.
                    "GridArealevel INTEGER, " +
                    "GridAreaCertainty INTEGER" +
                    ");";
    /**
     * Private Constructor for the database helper
     */
    private ThreatStoreDBOpenHelper() {

        // The application context is used so the singleton does not hold on to any shorter-lived
        // context.
        super((CobraApplication) CobraApplication.getAppContext(), THREAT_STORE_DATABASE_V_20_ONWARDS, null, DATABASE_VERSION);
        this.myContext = (CobraApplication) CobraApplication.getAppContext();
    }

    /**
     * Gets the instance of the ThreatDataStoreHelper object which is a singleton
     * @return the instance of the object
     */
    public static ThreatStoreDBOpenHelper getInstance() {
        // Created lazily on first call, and the same instance is returned afterwards.
        if(_instance == null) {
            _instance = new ThreatStoreDBOpenHelper();
        }
        return _instance;
    }

    /**
     * Stores a list of GridAreaObjects to the locally stored SQL database
     * @param gridAreaList -  List of GridAreaObjects to be stored in the SQL database
     * @return the result of the last database call
     */
    public synchronized long AddGridAreaDataToLocalStore(ArrayList<GridAreaObject> gridAreaList) {
        int i;
        long retVal = 0;
        // An empty list returns 0 without starting a transaction.
        if (gridAreaList.size() >= 1) {
            if ((writableDatabaseConnection != null) && (writableDatabaseConnection.isOpen())) {
                writableDatabaseConnection.beginTransaction();
                try {
                    for (i = 0; i < gridAreaList.size(); i++) {
                        ContentValues initialValues = new ContentValues();
                        initialValues.put("GAID0", gridAreaList.get(i).m_GAID[0]);
                        initialValues.put("GAID1", gridAreaList.get(i).m_GAID[1]);
                        initialValues.put("GAID2", gridAreaList.get(i).m_GAID[2]);
                        initialValues.put("GAID3", gridAreaList.get(i).m_GAID[3]);
                        initialValues.put("GAID4", gridAreaList.get(i).m_GAID[4]);
                        initialValues.put("GridArealevel", gridAreaList.get(i).Area_Threat_Level);
                        initialValues.put("GridAreaCertainty", gridAreaList.get(i).Area_Certainty);

                        try {
                            // Without this delete, insert would add a second row for the same
                            // five-part GAID. The result of fetchGridAreasCertaintyStoredLocally
                            // would then depend on which row SQLite returns first.
                            retVal = writableDatabaseConnection.delete(TABLE_GRIDAREA_DATA, "GAID0 = ? AND GAID1 = ? AND  GAID2 = ? AND GAID3 = ? AND GAID4 = ?",
                                    new String[]{
                                            String.valueOf(gridAreaList.get(i).m_GAID[0]),
                                            String.valueOf(gridAreaList.get(i).m_GAID[1]),
                                            String.valueOf(gridAreaList.get(i).m_GAID[2]),
                                            String.valueOf(gridAreaList.get(i).m_GAID[3]),
                                            String.valueOf(gridAreaList.get(i).m_GAID[4])
                                    });
                            retVal = writableDatabaseConnection.insertOrThrow(TABLE_GRIDAREA_DATA, null, initialValues);
                        } catch (SQLException sqle) {
                            sqle.getMessage();
                            sqle.printStackTrace();
                        }

                    }
                    // Commits even when some rows failed, as each SQLException is caught per row.
                    writableDatabaseConnection.setTransactionSuccessful();
                } finally {
                    writableDatabaseConnection.endTransaction();
                }
            }
        }
        return retVal;
    }


    /**
     * Stores a list of ThreatObjects to the locally stored SQL database
     * If there is a threat object already stored with the same id then it gets deleted before adding the new threat object
     * @param addList -  List of ThreatObjects to be stored in the SQL database
     * @return the result of the last database call
     */
    public synchronized long AddThreatDataToLocalStore(ArrayList<ThreatObject> addList,ArrayList<ThreatObject> updateList,ArrayList<Integer> deleteList) {

        // The return value comes from whichever call ran last. It is a row id after an add or
        // update, a deleted-row count after a delete, and 0 if every list is null or empty or the
        // connection is not open.
        long retVal = 0;
        if ((writableDatabaseConnection != null) && (writableDatabaseConnection.isOpen())) {
            writableDatabaseConnection.beginTransaction();
            try {
                //Add
                if(addList!=null){
                for (ThreatObject tObj: addList) {
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("id", tObj.m_RecordID);
                    initialValues.put("GAID0", tObj.m_GAID[0]);
                    initialValues.put("GAID1", tObj.m_GAID[1]);
                    initialValues.put("GAID2", tObj.m_GAID[2]);
                    initialValues.put("GAID3", tObj.m_GAID[3]);
                    initialValues.put("GAID4", tObj.m_GAID[4]);
                    initialValues.put("latitude_start", tObj.m_ThreatVector.startLatitude);
                    initialValues.put("longitude_start", tObj.m_ThreatVector.startLongitude);
                    initialValues.put("latitude_end", tObj.m_ThreatVector.endLatitude);
                    initialValues.put("longitude_end", tObj.m_ThreatVector.endLongitude);
                    initialValues.put("threat_type", tObj.m_ThreatType);
                    initialValues.put("threat_qualifier1", tObj.m_ThreatQualifier1);
                    initialValues.put("threat_qualifier2", tObj.m_ThreatQualifier2);
                    initialValues.put("precision", tObj.m_Precision);
                    initialValues.put("ThreatLevel", tObj.m_ThreatLevel);
                    initialValues.put("ThreatLevelDecayTime", tObj.m_ThreatLevelDecayTime);
                    initialValues.put("certainty", tObj.m_Certainty);
                    initialValues.put("certaintyDecayTime", tObj.m_CertaintyDecayTime);
                    initialValues.put("date_time", tObj.m_DateTime);

                    try {
                        // id is the INTEGER PRIMARY KEY, so replace overwrites a stored row with
                        // the same id instead of failing on the duplicate.
                        retVal = writableDatabaseConnection.replaceOrThrow(TABLE_THREAT_DATA, null, initialValues);
                    } catch (SQLException sqle) {
                        sqle.getMessage();
                        sqle.printStackTrace();
                    }

                  }
                  }
                //Delete
                if(deleteList!=null) {
                    // Deletes run after adds and before updates. An id in both addList and
                    // deleteList ends up absent. An id in both deleteList and updateList ends up
                    // stored with the update's values.
                    for (Integer id: deleteList) {
                        try {
                            retVal = writableDatabaseConnection.delete(TABLE_THREAT_DATA, "id = ?", new String[]{String.valueOf(id)});

                        } catch (SQLException sqle) {
                            sqle.getMessage();
                            sqle.printStackTrace();
                        }

                    }
                }
                //Update
                if(updateList!=null){
                for (ThreatObject tObj: updateList){
                try {
                    // The row with this id is removed and then rewritten, so an update is stored
                    // even when no earlier row had this id.
                    retVal = writableDatabaseConnection.delete(TABLE_THREAT_DATA, "id = ?", new String[]{String.valueOf(tObj.m_RecordID)});

                    } catch(SQLException sqle){
                    sqle.getMessage();
                    sqle.printStackTrace();
                }

                    ContentValues initialValues = new ContentValues();
                    initialValues.put("id", tObj.m_RecordID);
                    initialValues.put("GAID0", tObj.m_GAID[0]);
                    initialValues.put("GAID1", tObj.m_GAID[1]);
                    initialValues.put("GAID2", tObj.m_GAID[2]);
                    initialValues.put("GAID3", tObj.m_GAID[3]);
                    initialValues.put("GAID4", tObj.m_GAID[4]);
                    initialValues.put("latitude_start", tObj.m_ThreatVector.startLatitude);
                    initialValues.put("longitude_start", tObj.m_ThreatVector.startLongitude);
                    initialValues.put("latitude_end", tObj.m_ThreatVector.endLatitude);
                    initialValues.put("longitude_end", tObj.m_ThreatVector.endLongitude);
                    initialValues.put("threat_type", tObj.m_ThreatType);
                    initialValues.put("threat_qualifier1", tObj.m_ThreatQualifier1);
                    initialValues.put("threat_qualifier2", tObj.m_ThreatQualifier2);
                    initialValues.put("precision", tObj.m_Precision);
                    initialValues.put("ThreatLevel", tObj.m_ThreatLevel);
                    initialValues.put("ThreatLevelDecayTime", tObj.m_ThreatLevelDecayTime);
                    initialValues.put("certainty", tObj.m_Certainty);
                    initialValues.put("certaintyDecayTime", tObj.m_CertaintyDecayTime);
                    initialValues.put("date_time", tObj.m_DateTime);

                    try {
                        retVal = writableDatabaseConnection.replaceOrThrow(TABLE_THREAT_DATA, null, initialValues);
                    } catch (SQLException sqle) {
                        sqle.getMessage();
                        sqle.printStackTrace();
                        }
                    }
                }
                //Commit the transaction
                writableDatabaseConnection.setTransactionSuccessful();
                } finally {
                writableDatabaseConnection.endTransaction();
            }
        }
        return retVal;
    }


    /**
     * Checks if there is any threat information stored within the local SQL Database
     * for the given grid area
     * @return true if there is threat information otherwise false
     */
    public synchronized boolean AreThreatsStoredLocally(GridCoordinate GAID) {

        boolean threatsToDisplay = false;

        Logger.d(TAG, "AreThreatsStoredLocally");
        // Readers open their own handle, so they work even if openThreatStoreDatabase has not run.
        // A missing file is created through onCreate.
        SQLiteDatabase readableDatabaseConnection = this.getReadableDatabase();
        if ((readableDatabaseConnection != null) && (readableDatabaseConnection.isOpen())) {


            String queryString = "";
            // At density 1, only region x, region y and density are matched, so area x and y are
            // ignored. Every other density matches on all five GAID values. Only whether a row
            // exists matters, hence SELECT 1.
            if (GAID.density == 1) {
                // Locale.US keeps the %d output in ASCII digits. Under some default locales,
                // Formatter would use other digit characters that SQLite cannot parse as numbers.
                queryString = String.format(Locale.US,"SELECT 1 FROM " + TABLE_THREAT_DATA + " WHERE (GAID0=%d AND GAID1=%d AND GAID2=%d)",
                        GAID.region.x, GAID.region.y, GAID.density);
            }else{
                queryString = String.format(Locale.US,"SELECT 1 FROM " + TABLE_THREAT_DATA + " WHERE (GAID0=%d AND GAID1=%d AND GAID2=%d AND GAID3=%d AND GAID4=%d)",
                        GAID.region.x, GAID.region.y, GAID.density, GAID.area.x, GAID.area.y);
            }


            Cursor cursor = readableDatabaseConnection.rawQuery(queryString, null);

            if (cursor != null) {
                try {

                    // check to make sure if the cursor can move to the first threat, if not then it is empty
                    if (cursor.moveToFirst()) {
                        // note that if any threats were found then we do not need to do anything after this
                        threatsToDisplay = true;
                    }
                }  // make sure to close the cursor when done
                finally {
                    // The cursor is closed even when moveToFirst throws.
                    cursor.close();
                }
            }
        }
        return threatsToDisplay;
    }


    /**
     * Gets a list of Threat objects that are based on the bounding rectangle formed using the 4 values.
     * if either the start point or the end point are within the boundaries of the rectangle then the threat is added to the list
     * @param boundingBox - area to search
     * @return the matching threats, or null if the database or cursor is unavailable
     */
    public synchronized List<ThreatObject> fetchAllThreatsStoredLocally(AreaBounds boundingBox) {

        List<ThreatObject> newThreatObjectList = new ArrayList<>();
        ThreatObject newObject = null;
        Cursor cursor = null;

        SQLiteDatabase readableDatabaseConnection = this.getReadableDatabase();
        if ((readableDatabaseConnection != null) && (readableDatabaseConnection.isOpen())) {

            // BETWEEN is inclusive and needs its lower bound first. south must not exceed north,
            // and west must not exceed east, or that half of the filter matches nothing. A threat
            // counts if either endpoint lies inside the box.
            String queryString = "SELECT id, latitude_start, longitude_start, latitude_end, longitude_end, threat_type, threat_qualifier1, threat_qualifier2, date_time, certainty FROM " + TABLE_THREAT_DATA + " WHERE (latitude_start BETWEEN ? AND ? AND longitude_start BETWEEN ? AND ?) OR (latitude_end BETWEEN ? AND ? AND longitude_end BETWEEN ? AND ?)";

            cursor = readableDatabaseConnection.rawQuery(queryString, new String[]{
                    String.valueOf(boundingBox.south),String.valueOf(boundingBox.north),
                    String.valueOf(boundingBox.west) ,String.valueOf(boundingBox.east),
                    String.valueOf(boundingBox.south),String.valueOf(boundingBox.north),
                    String.valueOf(boundingBox.west) ,String.valueOf(boundingBox.east)});

            if (cursor != null) {
                try {
                    // check to make sure if the cursor can move to the first threat, if not then it is empty
                    if (cursor.moveToFirst()) {
                        // if there are matching threats then we want to iterate through the cursor rows and store them in a list
                        boolean addAllTips=threatNeedToAdd();
                        // The column++ reads must follow the order of the SELECT list above.
                        // Changing that list means changing these reads too.
                        do {
                            newObject = new ThreatObject();
                            int column = 0;
                            newObject.m_RecordID = cursor.getInt(column++);
                            newObject.m_ThreatVector.startLatitude = cursor.getDouble(column++);
                            newObject.m_ThreatVector.startLongitude = cursor.getDouble(column++);
                            newObject.m_ThreatVector.endLatitude = cursor.getDouble(column++);
                            newObject.m_ThreatVector.endLongitude = cursor.getDouble(column++);
                            newObject.m_ThreatType = cursor.getInt(column++);
                            newObject.m_ThreatQualifier1 = cursor.getInt(column++);
                            newObject.m_ThreatQualifier2 = cursor.getInt(column++);
                            newObject.m_DateTime = cursor.getLong(column++);
                            newObject.m_Certainty = cursor.getInt(column++);
                            // When threatNeedToAdd is false, only threat types up to 68, plus type
                            // 999, are returned. For example, 68 and 999 are kept, while 69 is
                            // dropped.
                            if(addAllTips||newObject.m_ThreatType<= 68||newObject.m_ThreatType== 999) {
                                newThreatObjectList.add(newObject);
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (SQLiteException sqle) {
                    // return whatever was collected so far
                } finally {
                    // make sure to close the cursor when done
                    if ((cursor != null) && (!cursor.isClosed())) {
                        cursor.close();
                    }
                }
            } else {
                newThreatObjectList = null;
            }

        } else {
            newThreatObjectList = null;
        }

        return newThreatObjectList;
    }

    /**
     * Returns true in three cases: a connected detector for which isDriveHdDevice is false, a paid
     * US subscription, or a stored BT connect timestamp above 0 with days remaining of 0 or more.
     * A timestamp of 0 or less gives false at this step.
     */
    private boolean threatNeedToAdd(){
        boolean val= false;
        if(BTData.isDeviceConnected()&&!BTData.isDriveHdDevice()){
            val=true;
        }else{
            if(SubscriptionManager.isPaidSubscriptionForUsProduct()){
                    val=true;
            }else{
                long timeStamp=PersistentStoreHelper.getBTConnectTimeStamp();
                if(timeStamp>0){
                    int daysRemaining=DateTimeHelper.getDaysRemainingToConnectDetector(timeStamp);
                    if(daysRemaining>=0){
                        val=true;
                    }
                }
            }

        }

        return val;
    }

    /**
     * Gets a list of radar Threat objects that are based on the bounding rectangle formed using the 4 values.
     * if either the start point or the end point are within the boundaries of the rectangle then the threat is added to the list
     * @param boundingBox - area to search
     * @return the matching threats, or null if the database or cursor is unavailable
     */
    public synchronized List<ThreatObject> fetchRadarThreatsStoredLocally(AreaBounds boundingBox) {

        List<ThreatObject> newThreatObjectList = new ArrayList<ThreatObject>();
        ThreatObject newObject = null;
        Cursor cursor = null;

        SQLiteDatabase readableDatabaseConnection = this.getReadableDatabase();
        if ((readableDatabaseConnection != null) && (readableDatabaseConnection.isOpen())) {

            String queryString = "SELECT id, latitude_start, longitude_start, latitude_end, longitude_end, threat_type, threat_qualifier1, threat_qualifier2, date_time, certainty FROM " + TABLE_THREAT_DATA + " WHERE (latitude_start BETWEEN ? AND ? AND longitude_start BETWEEN ? AND ?) OR (latitude_end BETWEEN ? AND ? AND longitude_end BETWEEN ? AND ?)";

            cursor = readableDatabaseConnection.rawQuery(queryString, new String[]{
                    String.valueOf(boundingBox.south),String.valueOf(boundingBox.north),
                    String.valueOf(boundingBox.west) ,String.valueOf(boundingBox.east),
                    String.valueOf(boundingBox.south),String.valueOf(boundingBox.north),
                    String.valueOf(boundingBox.west) ,String.valueOf(boundingBox.east)});

            if (cursor != null) {
                try {
                    // check to make sure if the cursor can move to the first threat, if not then it is empty
                    if (cursor.moveToFirst()) {
                        // if there are matching threats then we want to iterate through the cursor rows and store them in a list
                        do {
                            newObject = new ThreatObject();
                            int column = 0;
                            newObject.m_RecordID = cursor.getInt(column++);
                            newObject.m_ThreatVector.startLatitude = cursor.getDouble(column++);
                            newObject.m_ThreatVector.startLongitude = cursor.getDouble(column++);
                            newObject.m_ThreatVector.endLatitude = cursor.getDouble(column++);
                            newObject.m_ThreatVector.endLongitude = cursor.getDouble(column++);
                            newObject.m_ThreatType = cursor.getInt(column++);
                            newObject.m_ThreatQualifier1 = cursor.getInt(column++);
                            newObject.m_ThreatQualifier2 = cursor.getInt(column++);
                            newObject.m_DateTime = cursor.getLong(column++);
                            newObject.m_Certainty = cursor.getInt(column++);
                            // Only types 66, 67 and 68 are kept here. There is no detector or
                            // subscription check, unlike fetchAllThreatsStoredLocally.
                            if(newObject.m_ThreatType== 66 || newObject.m_ThreatType== 68 || newObject.m_ThreatType== 67)
                                newThreatObjectList.add(newObject);



                        } while (cursor.moveToNext());
                    }
                } finally {
                    // make sure to close the cursor when done
                    if ((cursor != null) && (!cursor.isClosed())) {
                        cursor.close();
                    }
                }
            } else {
                // null means the query could not run. An empty list means it ran and nothing
                // matched, so callers must handle both.
                newThreatObjectList = null;
            }

        } else {
            newThreatObjectList = null;
        }

        return newThreatObjectList;
    }

    /**
     * Gets the certainty stored for the given grid area.
     * @param GAID - grid area to look up
     * @return the stored certainty, or -1 if none is found
     */
    public synchronized int fetchGridAreasCertaintyStoredLocally(GridCoordinate GAID) {

        // -1 is returned when no row exists for the grid area.
        int newgridAreCertainty = -1;
        SQLiteDatabase readableDatabaseConnection = this.getReadableDatabase();
        if ((readableDatabaseConnection != null) && (readableDatabaseConnection.isOpen())) {


            String queryString = "";
            queryString = String.format(Locale.US,"SELECT GridAreaCertainty FROM " + TABLE_GRIDAREA_DATA + " WHERE (GAID0=%d AND GAID1=%d AND GAID2=%d AND GAID3=%d AND GAID4=%d)",
                    GAID.region.x, GAID.region.y, GAID.density, GAID.area.x, GAID.area.y);

            Cursor cursor = readableDatabaseConnection.rawQuery(queryString, null);

            if (cursor != null) {
                try {
                    // check to make sure if the cursor can move to the first row, if not then it is empty
                    if (cursor.moveToFirst()) {
                        newgridAreCertainty = cursor.getInt(0);
                    }
                } finally {
                    // make sure to close the cursor when done
                    if ((cursor != null) && (!cursor.isClosed())) {
                        cursor.close();
                    }
                }

            }
        }
        return newgridAreCertainty;

    }

    /**
     * Get the Threat Details from store.
     * @return the threat with the given record number, or null
     */
    public synchronized ThreatObject fetchthreatInfo(String strRecNo) {

        ThreatObject newObject = null;
        Cursor cursor = null;

        SQLiteDatabase readableDatabaseConnection = this.getReadableDatabase();
        if ((readableDatabaseConnection != null) && (readableDatabaseConnection.isOpen())) {

            // Integer.parseInt throws NumberFormatException for a null or non-numeric strRecNo
            // before any query runs. It also keeps the WHERE clause a plain integer.
            cursor = readableDatabaseConnection.query(TABLE_THREAT_DATA,
                    new String[]{"*"}, "id=" + Integer.parseInt(strRecNo), null, null, null, null);

            if (cursor != null) {
                try {
                        // check to make sure if the cursor can move to the first threat, if not then it is empty
                        if (cursor.moveToFirst()) {
                            // note - it would be useful to change the query so that it only returns the requested information and not all of it

                            newObject = new ThreatObject();
                            // "*" returns columns in DATABASE_CREATE order, and the reads below
                            // depend on that order. Adding or reordering columns in
                            // DATABASE_CREATE shifts every read after the change.
                            int column = 0;
                            newObject.m_RecordID = cursor.getInt(column++);
                            newObject.m_GAID[0] = cursor.getInt(column++);
                            newObject.m_GAID[1] = cursor.getInt(column++);
                            newObject.m_GAID[2] = cursor.getInt(column++);
                            newObject.m_GAID[3] = cursor.getInt(column++);
                            newObject.m_GAID[4] = cursor.getInt(column++);
                            newObject.m_ThreatVector.startLatitude = cursor.getDouble(column++);
                            newObject.m_ThreatVector.startLongitude = cursor.getDouble(column++);
                            newObject.m_ThreatVector.endLatitude = cursor.getDouble(column++);
                            newObject.m_ThreatVector.endLongitude = cursor.getDouble(column++);
                            newObject.m_ThreatType = cursor.getInt(column++);
                            newObject.m_ThreatQualifier1 = cursor.getInt(column++);
                            newObject.m_ThreatQualifier2 = cursor.getInt(column++);
                            newObject.m_Precision = cursor.getInt(column++);
                            newObject.m_DateTime = cursor.getLong(column++);
                            newObject.m_ThreatLevel = cursor.getInt(column++);
                            newObject.m_ThreatLevelDecayTime = cursor.getInt(column++);
                            newObject.m_Certainty = cursor.getInt(column++);
                            newObject.m_CertaintyDecayTime = cursor.getInt(column++);

                            //only basic tips are shown if no detector has ever been connected.
                            SharedPreferences isDetectorConnected = myContext.getSharedPreferences("FirstConnected", Context.MODE_PRIVATE);
                            // Only the key's presence in the "FirstConnected" preferences is
                            // tested, and its value is ignored.
                            if (!isDetectorConnected.contains("firstConnected")) {
                                // hide threats that are not basic tips
                                if (( newObject.m_ThreatType >= 66) && ( newObject.m_ThreatType !=  999)) {
                                    // A hidden threat returns null, the same as a missing record,
                                    // so callers cannot tell the two apart. For example, type 65
                                    // is returned, while 66 is hidden, and 999 is returned.
                                    newObject = null;

                                }
                            }

                        }
                } finally {
                    // make sure to close the cursor when done
                    if ((cursor != null) && (!cursor.isClosed())) {
                        cursor.close();
                    }
                }

            }
        }
        return newObject;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
        // Indexes are created after the threat table they refer to.
        db.execSQL(START_LAT_INDEX_CREATE);
        db.execSQL(START_LONG_INDEX_CREATE);
        db.execSQL(END_LAT_INDEX_CREATE);
        db.execSQL(END_LONG_INDEX_CREATE);
        db.execSQL(TABLE_GRIDAREA_CREATE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onUpgrade keeps no data. Raising DATABASE_VERSION drops both tables and every stored
        // threat and grid area with them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_THREAT_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GRIDAREA_DATA);

        onCreate(db);
    }

    /**
     * Open the database if it has not already been opened
     */
    public boolean openThreatStoreDatabase() {

        boolean success = false;
        try {
            //remove old threat store
            String[] databaseNames = myContext.databaseList();
            for (String name : databaseNames) {
                // Every database file the app owns is deleted here unless its name is exactly
                // THREAT_STORE_DATABASE_V_20_ONWARDS. Any other database added to the app later
                // would be removed each time this runs.
                if (!name.equals(THREAT_STORE_DATABASE_V_20_ONWARDS)) {
                    myContext.deleteDatabase(name);
                }
            }

            // This is the only place the static writableDatabaseConnection is set. Until it
            // succeeds, AddGridAreaDataToLocalStore, AddThreatDataToLocalStore and
            // purgeOldLocalData skip all work and return 0 or false.
            writableDatabaseConnection = this.getWritableDatabase();

            success = true;


        } catch (android.database.sqlite.SQLiteException e) {
            // database could not be opened
        }

        return success;

    }

    /**
     * Removes old local data from the SQL Database
     */
    public boolean purgeOldLocalData() {
        boolean success = false;

        if ((writableDatabaseConnection != null) && (writableDatabaseConnection.isOpen())) {
            // Both tables are cleared in one transaction. If either delete throws,
            // setTransactionSuccessful is not reached, both deletes roll back, and false is
            // returned.
            writableDatabaseConnection.beginTransaction();
            try {
                writableDatabaseConnection.delete(TABLE_THREAT_DATA, null, null);
                writableDatabaseConnection.delete(TABLE_GRIDAREA_DATA, null, null);

                writableDatabaseConnection.setTransactionSuccessful();

                success = true;
            } catch (SQLiteException sqle) {
                sqle.getMessage();

            } finally {
                writableDatabaseConnection.endTransaction();
            }
        }
        return success;
    }

}
