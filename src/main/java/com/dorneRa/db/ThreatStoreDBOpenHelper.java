/*
 * Keeps a local SQLite store of map threats, grid-area certainty values, user-marked threats,
 * lockout locations and an alert history, and reads them back as ThreatObject and similar records.
 * A single lazily built helper owns one static writable connection, which openThreatStoreDatabase
 * must open before any write method does anything; until then the writers return 0 or false.
 * Writers group their statements in a transaction, log and skip per-row SQL errors, and still
 * commit the rest. Readers open the readable database, map cursor columns by position, and apply
 * subscription, connection or type filters in Java after the query.
 */
package com.dorneRa.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.AlertHistoryDb;
import com.dorneRa.SubscriptionManager.AndroidSubscriptionModule.SubscriptionManager;
import com.dorneRa.ThreatManager.AreaBounds;
import com.dorneRa.ThreatManager.GridAreaObject;
import com.dorneRa.ThreatManager.GridCoordinate;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.ThreatManager.ThreatValidation;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.model.CobraAlertLockedDB;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The file name and schema version are fixed here. A schema change needs DATABASE_VERSION raised
 * so that onUpgrade runs on installed copies.
 */
public class ThreatStoreDBOpenHelper extends SQLiteOpenHelper  
{
	private static final String TAG = "ThreatStoreDBOpenHelper";

	/**
	 * Only this file name survives openThreatStoreDatabase, which deletes every other database of
	 * the application.
	 */
	private static final String THREAT_STORE_DATABASE_V_20_ONWARDS = "threatstore20";
	/**
	 * When an existing file reports a lower version, SQLiteOpenHelper calls onUpgrade, which drops
	 * and rebuilds most tables.
	 */
	private static final int DATABASE_VERSION = 10;
	/**
	 * Created on the first getInstance call. The constructor is private, so this is the only
	 * instance.
	 */
	private static ThreatStoreDBOpenHelper _instance=null;

	public static final String TABLE_THREAT_DATA = "threat";
	private static final String TABLE_THREAT_LOCKOUT_DATA = "threatlockout";
	public static final String TABLE_USER_MARKED_THREAT_DATA = "usermarkedthreat";
	private static final String TABLE_GRIDAREA_DATA = "gridarea";
	private static final String TABLE_THREAT_LOCKOUT_MAP = "threatLockoutMap";

	private static final String TABLE_ALERTHISTORY_DATA = "alerthistory";

	/**
	 * The application context, used for databaseList, deleteDatabase and the shared preferences
	 * read in fetchthreatInfo.
	 */
	private Context myContext = null;
	// Threat table columns

	private static final String DATABASE_CREATE =
			"CREATE TABLE IF NOT EXISTS "+TABLE_THREAT_DATA+" (" +
					"id INTEGER PRIMARY KEY, GAID0 INTEGER, GAID1 INTEGER, GAID2 INTEGER, GAID3 INTEGER, GAID4 INTEGER," +
					" latitude_start REAL, longitude_start REAL, latitude_end REAL, longitude_end REAL, " +
					"threat_type INTEGER, threat_qualifier1 INTEGER, threat_qualifier2 INTEGER, " +
					"precision INTEGER, date_time INTEGER, ThreatLevel INTEGER, ThreatLevelDecayTime INTEGER, " +
					"certainty INTEGER, certaintyDecayTime INTEGER" +",frequency INTEGER" +",ConectThreadId INTEGER"+",HighestFrequencyThreat INTEGER" + ", c1 INTEGER" +
					",ch INTEGER" +",hs INTEGER" +",ls INTEGER" +",chain_latitude_start REAL, chain_longitude_start REAL, chain_latitude_end REAL," +
					"chain_longitude_end REAL," +"heading INTEGER);";


	/**
	 * The lockout table stores coordinates as TEXT, so lockoutalert matches them by exact text.
	 * The map table below has the same layout but is read and written by separate methods.
	 */
	private static final String DATABASE_Lockout_CREATE="CREATE TABLE IF NOT EXISTS "+TABLE_THREAT_LOCKOUT_DATA+" (threatid INTEGER  PRIMARY KEY AUTOINCREMENT," +
			"latitude TEXT,longitude TEXT,threat_type INTEGER,frequency INTEGER);";


	private static final String DATABASE_THREAT_LOCKOUT_MAP_CREATE=	"CREATE TABLE IF NOT EXISTS "+TABLE_THREAT_LOCKOUT_MAP+
		" (threatid INTEGER  PRIMARY KEY AUTOINCREMENT,latitude TEXT,longitude TEXT,threat_type INTEGER,frequency INTEGER);";


	/**
	 * This alert-history schema already includes serialnumber. That is why the ALTER in onUpgrade
	 * can fail harmlessly right after this statement creates the table.
	 */
	private static final String DATABASE_THREAT_ALERT_HISTORY =	"CREATE TABLE IF NOT EXISTS "+
			TABLE_ALERTHISTORY_DATA+" (id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"threatid INTEGER," +
			"threat_type INTEGER," +
			"threat_name TEXT," +
			"c1 INTEGER," +
			"threat_qualifier1 INTEGER," +
			"threat_qualifier2 INTEGER," +
			"frequency INTEGER," +
			"signalStrength INTEGER," +
			"threatLat REAL, " +
			"threatLng REAL," +
			"bearing REAL," +
			"streetname TEXT," +
			"date_time TEXT," +
			"ThreatLevelDecayTime TEXT," +
			"username TEXT," +
			"gmapthumbnail  TEXT," +
			"verificationtype INTEGER," +
			"verificationsubtype INTEGER,"+
			"modelname TEXT,"+
			"serialnumber TEXT" +
			");";

	
	
	
	/**
	 * Grid-area rows have no key. AddGridAreaDataToLocalStore keeps at most one row per five-part
	 * GAID by deleting before it inserts.
	 */
	private static final String TABLE_GRIDAREA_CREATE =
			"CREATE TABLE IF NOT EXISTS "+TABLE_GRIDAREA_DATA+" (" +
					"GAID0 INTEGER, GAID1 INTEGER, GAID2 INTEGER, GAID3 INTEGER, GAID4 INTEGER, " +
					"GridArealevel INTEGER, GridAreaCertainty INTEGER);";
	
	/**
	 * Single-column indexes on the four coordinate columns serve the BETWEEN tests in the
	 * bounding-box fetches.
	 */
	private static final String START_LAT_INDEX_CREATE = "CREATE INDEX IF NOT EXISTS "+TABLE_THREAT_DATA+"_latitude_start_index ON "+TABLE_THREAT_DATA+" (latitude_start);";
	private static final String START_LONG_INDEX_CREATE = "CREATE INDEX IF NOT EXISTS "+TABLE_THREAT_DATA+"_longitude_start_index ON "+TABLE_THREAT_DATA+" (longitude_start);";
	private static final String END_LAT_INDEX_CREATE = "CREATE INDEX IF NOT EXISTS "+TABLE_THREAT_DATA+"_latitude_end_index ON "+TABLE_THREAT_DATA+" (latitude_end);";
	private static final String END_LONG_INDEX_CREATE = "CREATE INDEX IF NOT EXISTS "+TABLE_THREAT_DATA+"_longitude_end_index ON "+TABLE_THREAT_DATA+" (longitude_end);";

	/**
	 * Codes for the condition argument of updatealerthistoryifvoted; each value selects one branch
	 * there.
	 */
	int UPDATE=0;
	int DELETE=1;
	int DELETESEVENDAYS=2;
	int UPDATEID=3;
	int AlertHistoryRecordUPDATEID=4;

	private long SEVENDAYSMILLIS = 604800000L;//7 * 24 * 3600 * 1000 = 7 days

	/**
	 * Static and shared by all write methods. It stays null until openThreatStoreDatabase
	 * succeeds, and the guarded writers check it for null and openness first.
	 */
	private static SQLiteDatabase writableDatabaseConnection=null;
	
	/**
	 * Nothing is opened yet; SQLiteOpenHelper waits to create or upgrade the file until a database
	 * is first requested.
	 */
	private ThreatStoreDBOpenHelper()
	{
		super(CobraApplication.getAppContext(), THREAT_STORE_DATABASE_V_20_ONWARDS, null, DATABASE_VERSION);
		myContext = CobraApplication.getAppContext();
	}
	/**
	 * The first call builds the helper and later calls return the same object, so every
	 * synchronized method locks on this one instance.
	 */
	public static ThreatStoreDBOpenHelper getInstance()
	{
		if(_instance==null)
		{
			_instance = new ThreatStoreDBOpenHelper();
		}
		return _instance;
	}
	/**
	 * Replaces grid-area rows one by one inside a single transaction and returns the result of the
	 * last statement run. That is the new row id when the final insert succeeds, otherwise the
	 * delete count for that entry. An empty list, or a connection that is missing or closed,
	 * returns 0 without touching the database. Example: with two areas, where the second insert
	 * gets row id 12, the method returns 12.
	 */
	public synchronized long AddGridAreaDataToLocalStore(ArrayList<GridAreaObject> gridAreaList)
	{
		long rowInserted = 0;
		if (gridAreaList.size() < 1)
		{
			return 0;
		}
		if (writableDatabaseConnection == null )
		{
			return 0;
		}
		if(!writableDatabaseConnection.isOpen())
		{
			return 0;
		}

		// One transaction covers the whole list, so the deletes and inserts are not committed one
		// statement at a time.
		writableDatabaseConnection.beginTransaction();
		try
		{
			//delete old grid area from database first

			for(int i = 0; i<gridAreaList.size(); i++)
			{
				ContentValues values = new ContentValues();
				values.put("GAID0", gridAreaList.get(i).m_GAID[0]);
				values.put("GAID1", gridAreaList.get(i).m_GAID[1]);
				values.put("GAID2", gridAreaList.get(i).m_GAID[2]);
				values.put("GAID3", gridAreaList.get(i).m_GAID[3]);
				values.put("GAID4", gridAreaList.get(i).m_GAID[4]);
				values.put("GridArealevel", gridAreaList.get(i).Area_Threat_Level);
				values.put("GridAreaCertainty", gridAreaList.get(i).Area_Certainty);
				// Deleting before inserting keeps the GAID key unique, since the table has no
				// primary key. A failed statement is logged and the loop moves on, so one bad
				// entry does not roll back the others.
				try
				{
					// delete the entry if it already exists.
					rowInserted = writableDatabaseConnection.delete(TABLE_GRIDAREA_DATA,
							"GAID0 = ? AND GAID1 = ? AND  GAID2 = ? AND GAID3 = ? AND GAID4 = ?",
							new String[]{String.valueOf(gridAreaList.get(i).m_GAID[0]),String.valueOf(gridAreaList.get(i).m_GAID[1]),String.valueOf(gridAreaList.get(i).m_GAID[2]),
									String.valueOf(gridAreaList.get(i).m_GAID[3]),  String.valueOf(gridAreaList.get(i).m_GAID[4])});
					// insert the new entry.
					rowInserted = writableDatabaseConnection.insertOrThrow(TABLE_GRIDAREA_DATA, null, values);
				}
				catch(SQLException e)
				{
					e.getMessage();
					e.printStackTrace();
				}
			}
			// Reached even when some entries failed, so whatever succeeded is committed.
			writableDatabaseConnection.setTransactionSuccessful();
		}
		finally
		{
			writableDatabaseConnection.endTransaction();
		}
		return rowInserted;
	}
	/**
	 * Applies a batch to the threat table in a fixed order, all in one transaction: adds, then
	 * deletes, then updates. Because of that order, an id present in both addList and deleteList
	 * ends up removed, while an id also present in updateList is written back. Any list may be
	 * null and is then skipped. The return value is whatever the last statement gave: a row id
	 * from a replace, a row count from a delete, or 0 when nothing ran.
	 */
	public synchronized long AddThreatDataToLocalStore(ArrayList<ThreatObject> addList, ArrayList<ThreatObject> updateList, ArrayList<Integer> deleteList)
	{
		long rowInserted=0;

		
		if (writableDatabaseConnection == null)
		{
			return 0;
		}
		if(!writableDatabaseConnection.isOpen())
		{
			return 0;
		}
	
		writableDatabaseConnection.beginTransaction();

		try
		{
			// replaceOrThrow keys on the id primary key, so an add whose m_RecordID already exists
			// overwrites that row instead of failing.
			if(addList!=null)//Threat Data Add
			{

				for(ThreatObject threat:addList)
				{
					
					ContentValues values = new ContentValues();
					values.put("id", threat.m_RecordID);
					values.put("GAID0", threat.m_GAID[0]);
					values.put("GAID1", threat.m_GAID[1]);
					values.put("GAID2", threat.m_GAID[2]);
					values.put("GAID3", threat.m_GAID[3]);
					values.put("GAID4", threat.m_GAID[4]);
					values.put("latitude_start",threat.m_ThreatVector.startLatitude);
					values.put("longitude_start", threat.m_ThreatVector.startLongitude);
					values.put("latitude_end", threat.m_ThreatVector.endLatitude);
					values.put("longitude_end", threat.m_ThreatVector.endLongitude);
					values.put("threat_type", threat.m_ThreatType);
					int ThreatTypeForQualifier = threat.m_ThreatType;
					values.put("threat_qualifier1", threat.m_ThreatQualifier1);
					values.put("threat_qualifier2", threat.m_ThreatQualifier2);
					values.put("precision", threat.m_Precision);
					values.put("ThreatLevel", threat.m_ThreatLevel);
					values.put("ThreatLevelDecayTime", threat.m_ThreatLevelDecayTime);
					values.put("certainty", threat.m_Certainty);
					values.put("certaintyDecayTime", threat.m_CertaintyDecayTime);
					values.put("date_time", threat.m_DateTime);
					values.put("frequency", threat.m_Threatfrequency);
					values.put("ConectThreadId", threat.m_ConectThreadId);
					values.put("HighestFrequencyThreat", threat.m_HighestFrequencyThreat);
					values.put("c1", threat.m_c1);
					values.put("ch", threat.m_ch);
					values.put("hs", threat.hs);
					values.put("ls", threat.ls);
					values.put("heading", threat.heading);
					values.put("chain_latitude_start", threat.m_ChainThreatVector.startLatitude);
					values.put("chain_longitude_start", threat.m_ChainThreatVector.startLongitude);
					values.put("chain_latitude_end", threat.m_ChainThreatVector.endLatitude);
					values.put("chain_longitude_end", threat.m_ChainThreatVector.endLongitude);
					try
					{
						rowInserted = writableDatabaseConnection.replaceOrThrow(TABLE_THREAT_DATA, null, values);
					}
					catch(SQLException e)
					{
						e.getMessage();
						e.printStackTrace();
					}

				}
			}

			// Each id is deleted on its own. An id that is not stored deletes nothing and raises
			// no error.
			if(deleteList!=null) //Delete Threat Data
			{
				for(Integer rec_no:deleteList)
				{
					try
					{
						// delete the entry if it already exists.
						rowInserted = writableDatabaseConnection.delete(TABLE_THREAT_DATA,"id = ?",new String[] { String.valueOf(rec_no) });
					
					}
					catch(SQLException e)
					{
						e.getMessage();
						e.printStackTrace();
					}
				}
			}

			// An update deletes the row by id and then writes the full object again. Every column
			// takes the new values; nothing is merged with the old row.
			if(updateList!=null)//Update Threat Data
			{

				for(ThreatObject threat:updateList)
				{
					try
					{
						// delete the entry if it already exists.
						rowInserted = writableDatabaseConnection.delete(TABLE_THREAT_DATA,"id = ?",new String[] { String.valueOf(threat.m_RecordID) });
					}
					catch(SQLException e)
					{
						e.getMessage();
						e.printStackTrace();
					}

					ContentValues values = new ContentValues();
					values.put("id", threat.m_RecordID);
					values.put("GAID0", threat.m_GAID[0]);
					values.put("GAID1", threat.m_GAID[1]);
					values.put("GAID2", threat.m_GAID[2]);
					values.put("GAID3", threat.m_GAID[3]);
					values.put("GAID4", threat.m_GAID[4]);
					values.put("latitude_start",threat.m_ThreatVector.startLatitude);
					values.put("longitude_start", threat.m_ThreatVector.startLongitude);
					values.put("latitude_end", threat.m_ThreatVector.endLatitude);
					values.put("longitude_end", threat.m_ThreatVector.endLongitude);
					values.put("threat_type", threat.m_ThreatType);
					int ThreatTypeForQualifier = threat.m_ThreatType;
					values.put("threat_qualifier1", threat.m_ThreatQualifier1);
					values.put("threat_qualifier2", threat.m_ThreatQualifier2);
					values.put("precision", threat.m_Precision);
					values.put("hs", threat.hs);
					values.put("heading", threat.heading);
					values.put("ConectThreadId", threat.m_ConectThreadId);
					values.put("ls", threat.ls);
					values.put("ch", threat.m_ch);
					values.put("ThreatLevel", threat.m_ThreatLevel);
					values.put("ThreatLevelDecayTime", threat.m_ThreatLevelDecayTime);
					values.put("certainty", threat.m_Certainty);
					values.put("c1", threat.m_c1);
					values.put("certaintyDecayTime", threat.m_CertaintyDecayTime);
					values.put("date_time", threat.m_DateTime);
					values.put("frequency", threat.m_Threatfrequency);
					values.put("HighestFrequencyThreat", threat.m_HighestFrequencyThreat);
					values.put("chain_latitude_start", threat.m_ChainThreatVector.startLatitude);
					values.put("chain_longitude_start", threat.m_ChainThreatVector.startLongitude);
					values.put("chain_latitude_end", threat.m_ChainThreatVector.endLatitude);
					values.put("chain_longitude_end", threat.m_ChainThreatVector.endLongitude);
					try
					{
						rowInserted = writableDatabaseConnection.replaceOrThrow(TABLE_THREAT_DATA, null, values);
					}
					catch(SQLException e)
					{
						e.getMessage();
						e.printStackTrace();
					}
				}
				
			}

			// Committed even if individual statements failed and were logged above.
			writableDatabaseConnection.setTransactionSuccessful();
		}
		finally
		{try{
			// Errors from ending the transaction are swallowed, so the method still returns its
			// result.
			writableDatabaseConnection.endTransaction();}
		 catch(Exception ex)
		 {
			 
		 }
		}




		return rowInserted;
	}
	
	
	/**
	 * Deletes one user-marked threat by id, then broadcasts a map refresh. If the connection is
	 * missing or closed, it returns 0 before either step. A threatID of 0 deletes nothing but
	 * still commits an empty transaction and broadcasts. The result is the number of rows deleted,
	 * 0 or 1, since id is the primary key.
	 */
	public synchronized long deleteUserMarkedThreatDataToLocalStore(int threatID)
	{
		long rowInserted=0;
		
		if (writableDatabaseConnection == null)
		{
			return 0;
		}
		if(!writableDatabaseConnection.isOpen())
		{
			return 0;
		}
	
		writableDatabaseConnection.beginTransaction();

		try
		{
			

			if(threatID!=0) // Delete from database
			{
					try
					{
						// delete the entry if it already exists.
						rowInserted = writableDatabaseConnection.delete(TABLE_USER_MARKED_THREAT_DATA,"id = ?",new String[] { String.valueOf(threatID) });
					
					}
					catch(SQLException e)
					{
						e.getMessage();
						e.printStackTrace();
					}
			}
			writableDatabaseConnection.setTransactionSuccessful();

		}
		finally
		{try{
			writableDatabaseConnection.endTransaction();}catch(Exception ex)
		 {
			 
		 }
		}
		
		// send refresh map view 	
		{
		// The local broadcast carries THREAT_ID 0 and goes out only after the transaction has
		// ended, so listeners that re-query see the deletion.
		Intent refreshUserThreatIntent = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_THREAT_DB_UPDATED.name());
		refreshUserThreatIntent.putExtra(ConstantCodes.AlertParameters.THREAT_ID.name(), 0);
		LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(refreshUserThreatIntent);
		}
		
		
		return rowInserted;
	}
	
	/**
	 * Inserts one user-marked threat and returns its new row id, or 0 when the threat is null, the
	 * connection is missing or closed, or the write fails. No id is put in the values, so
	 * AUTOINCREMENT assigns a fresh id and the object's m_RecordID is ignored. Repeated calls with
	 * the same object therefore create separate rows. Unlike the delete above, no refresh
	 * broadcast is sent.
	 */
	public synchronized long AddUserMarkedThreatDataToLocalStore(ThreatObject threat)
	{
		long rowInserted=0;
		
		
		if (writableDatabaseConnection == null)
		{
			return 0;
		}
		if(!writableDatabaseConnection.isOpen())
		{
			return 0;
		}
	
		writableDatabaseConnection.beginTransaction();

		try
		{
			if(threat!=null)// Add to database
			{
					
					ContentValues values = new ContentValues();
					
					values.put("GAID0", threat.m_GAID[0]);
					values.put("GAID1", threat.m_GAID[1]);
					values.put("GAID2", threat.m_GAID[2]);
					values.put("GAID3", threat.m_GAID[3]);
					values.put("GAID4", threat.m_GAID[4]);
					values.put("latitude_start",threat.m_ThreatVector.startLatitude);
					values.put("longitude_start", threat.m_ThreatVector.startLongitude);
					values.put("latitude_end", threat.m_ThreatVector.endLatitude);
					values.put("longitude_end", threat.m_ThreatVector.endLongitude);
					values.put("threat_type", threat.m_ThreatType);
					int ThreatTypeForQualifier = threat.m_ThreatType;
					values.put("threat_qualifier1", threat.m_ThreatQualifier1);
					values.put("threat_qualifier2", threat.m_ThreatQualifier2);
					values.put("precision", threat.m_Precision);
					values.put("ThreatLevel", threat.m_ThreatLevel);
					values.put("ThreatLevelDecayTime", threat.m_ThreatLevelDecayTime);
					values.put("certainty", threat.m_Certainty);
					values.put("certaintyDecayTime", threat.m_CertaintyDecayTime);
					values.put("date_time", threat.m_DateTime);
					values.put("frequency", threat.m_Threatfrequency);
					values.put("ConectThreadId", threat.m_ConectThreadId);
					values.put("HighestFrequencyThreat", threat.m_HighestFrequencyThreat);
					values.put("c1", threat.m_c1);
					values.put("ch", threat.m_ch);
					values.put("hs", threat.hs);
					values.put("heading", threat.heading);
					values.put("ConectThreadId", threat.m_ConectThreadId);
					values.put("ls", threat.ls);  
					values.put("chain_latitude_start", threat.m_ChainThreatVector.startLatitude);
					values.put("chain_longitude_start", threat.m_ChainThreatVector.startLongitude);
					values.put("chain_latitude_end", threat.m_ChainThreatVector.endLatitude);
					values.put("chain_longitude_end", threat.m_ChainThreatVector.endLongitude);
					try
					{
						rowInserted = writableDatabaseConnection.replaceOrThrow(TABLE_USER_MARKED_THREAT_DATA, null, values);
					}
					catch(SQLException e)
					{
						e.getMessage();
						e.printStackTrace();
					}
				
			}
			// A null threat still commits an empty transaction.
			writableDatabaseConnection.setTransactionSuccessful();

		}
		finally
		{try
		{
			writableDatabaseConnection.endTransaction();
		}
		catch(Exception ex)
		 {
			 
		 }
		}
	
		
		return rowInserted;
	}
	
	/* Query the threat table to see if threat data is already stored locally for this grid area or not	*/
	public synchronized boolean AreThreatsStoredLocally(GridCoordinate GAID)
	{
		Logger.d(TAG, "AreThreatsStoredLocally");
		
		SQLiteDatabase readableDb = getReadableDatabase();
		
		if (readableDb == null)
		{
			return false;
		}
		if (!readableDb.isOpen())
		{
			return false;
		}
		String searchCM;
		// Density 1 matches on region and density only, so any stored area inside the region
		// counts; other densities also need the area. Example: region (3,4) at density 1 gives
		// WHERE GAID0=3 AND GAID1=4 AND GAID2=1, whatever GAID3 and GAID4 hold. Locale.US keeps
		// the %d digits ASCII whatever the device locale is.
		if (GAID.density == 1)
		{
			searchCM = String.format(Locale.US,"SELECT 1 FROM "+TABLE_THREAT_DATA+" WHERE (GAID0=%d AND GAID1=%d AND GAID2=%d)", 
					GAID.region.x, GAID.region.y, GAID.density);
		}
		else
		{
			searchCM = String.format(Locale.US, "SELECT 1 FROM "+TABLE_THREAT_DATA+" WHERE (GAID0=%d AND GAID1=%d AND GAID2=%d AND GAID3=%d AND GAID4=%d)",
					GAID.region.x, GAID.region.y, GAID.density, GAID.area.x, GAID.area.y);
		}
		Cursor cursor = readableDb.rawQuery(searchCM, null);
		if(cursor == null)
		{
			return false;
		}
		boolean presentInDb=false;
		try
		{
			// The query selects the constant 1 only to test existence, so the first row is enough.
			if (cursor.moveToFirst())
			{
				presentInDb=true;
			}
		}
		finally
		{
			cursor.close();
		}
		return presentInDb;
		
	}
	/** This function gets the threats stored locally in the given table whose
	 * start or end point lies within the bounding box.
	 * 
	 * @param boundingBox Area to search
	 * @param TableName Table to query
	 * @param preffierFilter Optional extra WHERE condition, may be null
	 * @return Threats whose setting is on, or null if the database or cursor is unavailable
	 */
	public synchronized List<ThreatObject> fetchAllThreatsStoredLocally(AreaBounds boundingBox,String TableName, String preffierFilter)
	{
		// Threats collected before an SQLiteException are still returned, so the list may be
		// partial. Null comes back only when the database or cursor is unavailable.
		List<ThreatObject> threatList = new ArrayList<ThreatObject>();

		Cursor cursor = null;
		try
		{
			SQLiteDatabase readableDb = getReadableDatabase();
			if (readableDb == null)
			{
				return null;
			}

			if (!readableDb.isOpen())
			{
				return null;
			}
			// The filter text is pasted into the SQL unchanged and followed by AND. The outer
			// parentheses around the two box tests keep their OR from escaping the filter.
			// Example: a filter of "threat_type=5" gives WHERE threat_type=5 AND ((start inside)
			// OR (end inside)). BETWEEN is inclusive and needs south <= north and west <= east, so
			// a box whose west exceeds its east matches no longitude.
			cursor = readableDb.rawQuery
					("SELECT id, latitude_start, longitude_start, latitude_end, longitude_end, threat_type, threat_qualifier1, threat_qualifier2, date_time, certainty,frequency,ConectThreadId,HighestFrequencyThreat,c1" +
									", chain_latitude_start,chain_longitude_start,chain_latitude_end,chain_longitude_end,ch,hs,ls,heading" +
									" FROM " +TableName +
									((preffierFilter != null) ?" WHERE " + preffierFilter + " AND" : " WHERE") +
									" ((latitude_start BETWEEN ? AND ? AND longitude_start BETWEEN ? AND ?)" +
									" OR (latitude_end BETWEEN ? AND ? AND longitude_end BETWEEN ? AND ? )) ",
							new String[]{String.valueOf(boundingBox.south), String.valueOf(boundingBox.north),
							String.valueOf(boundingBox.west), String.valueOf(boundingBox.east),
							String.valueOf(boundingBox.south), String.valueOf(boundingBox.north),
							String.valueOf(boundingBox.west), String.valueOf(boundingBox.east)}
					);

			if (cursor == null)
			{
				return null;
			}

			if (cursor.moveToFirst())
			{
				// the result is not used; every threat goes on to the setting check
				threatNeedToAdd();
				do
				{
					ThreatObject threat = new ThreatObject();

					// These indexes follow the SELECT list above, not the table layout. Adding a
					// column to the query means shifting these numbers.
					threat.m_RecordID = cursor.getInt(0);
					threat.m_ThreatVector.startLatitude = cursor.getDouble(1);
					threat.m_ThreatVector.startLongitude = cursor.getDouble(2);
					threat.m_ThreatVector.endLatitude = cursor.getDouble(3);
					threat.m_ThreatVector.endLongitude = cursor.getDouble(4);
					threat.m_ThreatType = cursor.getInt(5);
					int ThreatTypeForQualifier = threat.m_ThreatType;
					threat.m_ThreatQualifier1 = cursor.getInt(6);
					threat.m_ThreatQualifier2 = cursor.getInt(7);
					threat.m_DateTime = cursor.getLong(8);
					threat.m_Certainty = cursor.getInt(9);
					threat.m_Threatfrequency = cursor.getInt(10);
					threat.m_ConectThreadId = cursor.getInt(11);
					threat.m_HighestFrequencyThreat = cursor.getInt(12);
					threat.m_c1 = cursor.getInt(13);
					threat.m_ChainThreatVector.startLatitude= cursor.getDouble(14);
					threat.m_ChainThreatVector.startLongitude= cursor.getDouble(15);
					threat.m_ChainThreatVector.endLatitude= cursor.getDouble(16);
					threat.m_ChainThreatVector.endLongitude= cursor.getDouble(17);
					threat.m_ch = cursor.getInt(18);
					threat.hs = cursor.getInt(19);
					threat.ls = cursor.getInt(20);
					threat.heading = cursor.getInt(21);

					// Only threats for which ThreatValidation.isThreatSettingOn returns true are
					// kept. Its first argument is the type read from this row.
					if(ThreatValidation.isThreatSettingOn(ThreatTypeForQualifier,threat))
					{
						threatList.add(threat);
					}

				}while(cursor.moveToNext());
			}

		}
		catch(SQLiteException e)
		{

		}
		finally
		{
			// The cursor is closed here even when an SQLiteException was caught above.
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		
		return threatList;
	}

	/**
	 * Returns true when BTData reports a connected device that is not a DriveHd device, or when a
	 * paid US subscription is active. Otherwise it needs a stored first-connect timestamp above 0
	 * and a days-remaining count of 0 or more. Example: with no timestamp (0) the result is false;
	 * a count of -1 gives false, while 0 still gives true.
	 */
	private boolean threatNeedToAdd()
	{
		boolean threatNeedToAdd = true;

		if(BTData.isDeviceConnected() && !BTData.isDriveHdDevice())
		{
			//Do nothing. Add all Threats
		}
		else
		{
			if(!SubscriptionManager.isPaidSubscriptionForUsProduct()) // not paid sub for US Product
			{
				// get connect device timestamp
				long BTFirstConnectTimeStamp = PersistentStoreHelper.getBTConnectTimeStamp();

				if (BTFirstConnectTimeStamp > 0 )
				{
					if(DateTimeHelper.getDaysRemainingToConnectDetector(BTFirstConnectTimeStamp) < 0)  //Connected device days over
					{
						threatNeedToAdd = false;
					}
				}
				else
				{
					threatNeedToAdd = false;
				}
			}
		}

		return threatNeedToAdd;
	}

	/**
	 * Reads every threat-table row whose start or end point lies inside the box and filters by
	 * type in Java after reading. No setting or subscription check applies. Unlike
	 * fetchAllThreatsStoredLocally, SQL errors are not caught here and reach the caller. Returns
	 * null when the database or cursor is unavailable, otherwise a list that may be empty.
	 */
	public synchronized List<ThreatObject> fetchRadarThreatsStoredLocally(AreaBounds boundingBox)
	{
		List<ThreatObject> threatList = new ArrayList<ThreatObject>();

		SQLiteDatabase readableDb = getReadableDatabase();
		if (readableDb == null)
		{
			return null;
		}

		if (!readableDb.isOpen())
		{
			return null;
		}
		
		Cursor cursor = readableDb.rawQuery("SELECT id, latitude_start, longitude_start, latitude_end, " 
				+"longitude_end, threat_type, threat_qualifier1, threat_qualifier2, date_time, certainty , c1 FROM "
				+TABLE_THREAT_DATA+" WHERE (latitude_start BETWEEN ? AND ? AND longitude_start BETWEEN ? " 
				+"AND ?) OR (latitude_end BETWEEN ? AND ? AND longitude_end BETWEEN ? AND ?)", new String[]{
				String.valueOf(boundingBox.south),
				String.valueOf(boundingBox.north), 
				String.valueOf(boundingBox.west), 
				String.valueOf(boundingBox.east), 
				String.valueOf(boundingBox.south),
				String.valueOf(boundingBox.north),
				String.valueOf(boundingBox.west), 
				String.valueOf(boundingBox.east)});

		if (cursor == null)
		{
			return null;
		}
		try
		{
			if (cursor.moveToFirst())
			{
				do
				{
					ThreatObject threat = new ThreatObject();
					threat.m_RecordID = cursor.getInt(0);
					threat.m_ThreatVector.startLatitude = cursor.getDouble(1);
					threat.m_ThreatVector.startLongitude = cursor.getDouble(2);
					threat.m_ThreatVector.endLatitude = cursor.getDouble(3);
					threat.m_ThreatVector.endLongitude = cursor.getDouble(4);
					threat.m_ThreatType = cursor.getInt(5);
					int ThreatTypeForQualifier = threat.m_ThreatType;
					threat.m_ThreatQualifier1 = cursor.getInt(6);
					threat.m_ThreatQualifier2 = cursor.getInt(7);
					threat.m_DateTime = cursor.getLong(8);
					threat.m_Certainty = cursor.getInt(9);
					// c1 sits at index 10 here because this query selects fewer columns than
					// fetchAllThreatsStoredLocally does.
					threat.m_c1 = cursor.getInt(10);

					// keep only the radar threat types
					if (threat.m_ThreatType == 66 ||
							threat.m_ThreatType == 68 ||
							threat.m_ThreatType == 67)
					{
						threatList.add(threat);
					}

				}
				while (cursor.moveToNext());
			}
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}
		return threatList;
	}
	
	/**
	 * Returns the GridAreaCertainty stored for the full five-part key, or -1 when the database is
	 * unavailable or no row matches, so -1 marks a missing entry. Only the first row is read;
	 * AddGridAreaDataToLocalStore keeps at most one row per key.
	 */
	public synchronized int fetchGridAreasCertaintyStoredLocally(GridCoordinate GAID)
	{
		int certainityVal=-1;
		
		SQLiteDatabase readableDb = getReadableDatabase();
		if (readableDb == null)
		{
			return certainityVal;
		}
		
		if(!readableDb.isOpen())
		{
			return certainityVal;
		}
		String searchCM = String.format(Locale.US, "SELECT GridAreaCertainty FROM "+TABLE_GRIDAREA_DATA+" WHERE (GAID0=%d AND GAID1=%d AND GAID2=%d AND GAID3=%d AND GAID4=%d)", 
				GAID.region.x, GAID.region.y, GAID.density, GAID.area.x, GAID.area.y);
		Cursor cursor = readableDb.rawQuery(searchCM, null);
		
		if (cursor == null)
		{
			return certainityVal;
		}
		try
		{
			if (cursor.moveToFirst())
			{
				certainityVal=cursor.getInt(0);
			}
		}
		finally
		{
			if (cursor != null && !cursor.isClosed()){	cursor.close();}
		}
		return certainityVal;
	}
	
	
	
		
/**
 * Loads one threat by record id with SELECT *, so column positions follow the CREATE TABLE order.
 * Those positions are: id 0, GAID0 to GAID4 at 1 to 5, coordinates 6 to 9, type 10, qualifiers 11
 * and 12, precision 13, date_time 14, level 15, level decay 16, certainty 17, certainty decay 18,
 * and c1 at 22. A string that is not a number makes Integer.parseInt throw NumberFormatException
 * to the caller. Returns null when nothing matches or when the rule below hides the threat.
 */
public synchronized ThreatObject fetchthreatInfo(String strRecNo)
	{
		
		
		SQLiteDatabase readableDb = getReadableDatabase();
		if (readableDb == null)
		{
			return null;
		}
		if(!readableDb.isOpen())
		{
			return null;
		}
		ThreatObject selectThreat = null;
		
		
		
		int selectedThreatId = Integer.parseInt(strRecNo);
		// The id is joined into the selection only after parseInt, so the clause always holds a
		// plain integer.
		Cursor cursor = readableDb.query(TABLE_THREAT_DATA, new String[] {"*"}, "id="+selectedThreatId, null, null, null, null);
	

		if (cursor == null)
		{
			return null;
		}
		try
		{
			if (cursor.moveToFirst())
			{


				selectThreat = new ThreatObject();
				selectThreat.m_RecordID = cursor.getInt(0);
				selectThreat.m_GAID[0] = cursor.getInt(1);
				selectThreat.m_GAID[1] = cursor.getInt(2);
				selectThreat.m_GAID[2] = cursor.getInt(3);
				selectThreat.m_GAID[3] = cursor.getInt(4);
				selectThreat.m_GAID[4] = cursor.getInt(5);				
				selectThreat.m_ThreatVector.startLatitude = cursor.getDouble(6);				
				selectThreat.m_ThreatVector.startLongitude = cursor.getDouble(7);				
				selectThreat.m_ThreatVector.endLatitude = cursor.getDouble(8);				
				selectThreat.m_ThreatVector.endLongitude = cursor.getDouble(9);						
				selectThreat.m_ThreatType = cursor.getInt(10);
				selectThreat.m_ThreatQualifier1 = cursor.getInt(11);
				selectThreat.m_ThreatQualifier2 = cursor.getInt(12);									
				selectThreat.m_Precision = cursor.getInt(13);			
				selectThreat.m_DateTime = cursor.getLong(14);			
				selectThreat.m_ThreatLevel = cursor.getInt(15);			
				selectThreat.m_ThreatLevelDecayTime = cursor.getInt(16);
				selectThreat.m_Certainty = cursor.getInt(17);			
				selectThreat.m_c1 = cursor.getInt(22);
				selectThreat.m_CertaintyDecayTime = cursor.getInt(18);	

				// Before the first detector connection, threat types from 66 upward are hidden, except 999
				SharedPreferences firstConnectPrefs = myContext.getSharedPreferences("FirstConnected", Context.MODE_PRIVATE);
				// Only the presence of the firstConnected key is checked, not its value. A hidden
				// threat is built and then discarded, and the method falls through to return null.
				if(firstConnectPrefs.contains("firstConnected") ||(selectThreat.m_ThreatType<66 || selectThreat.m_ThreatType==999))
				{
					return selectThreat;
				}
			}
		}
		finally
		{
			if (cursor != null && !cursor.isClosed()){	cursor.close();}
		}

		return null;
	}
/**
 * Adds one lockout-map row through the shared writable connection, outside any transaction, so
 * openThreatStoreDatabase must already have run. insertOrThrow lets SQLException reach the caller,
 * and threatid is assigned by AUTOINCREMENT.
 */
public void insertTHREAT_LOCKOUT_MAP(CobraAlertLockedDB caLDB)
{
	ContentValues values = new ContentValues();
	
	values.put("latitude", caLDB.latitude);
	values.put("longitude", caLDB.longitude);
	values.put("threat_type", caLDB.threatType);
	values.put("frequency",  caLDB.signalFrequency);
	
	
  
	writableDatabaseConnection.insertOrThrow(TABLE_THREAT_LOCKOUT_MAP, null, values);
}
/**
 * Removes every lockout-map row. Because of AUTOINCREMENT, the ids of deleted rows are not handed
 * out again.
 */
public void deleteTHREAT_LOCKOUT_MAP()
{
	writableDatabaseConnection.delete(TABLE_THREAT_LOCKOUT_MAP, null, null);
}
/**
 * Returns all lockout-map rows, read by position in SELECT * order: threatid, latitude, longitude,
 * threat_type, frequency. If the query throws, the error is printed and an empty list is returned.
 */
public List<CobraAlertLockedDB> getTHREAT_LOCKOUT_MAP()
{
	
	SQLiteDatabase sqliteDatabase=null;
	Cursor c_temp=null;
	CobraAlertLockedDB caldb;
	List<CobraAlertLockedDB> caldbarray = new ArrayList<CobraAlertLockedDB>();
	
	sqliteDatabase=getReadableDatabase();	
	String query="SELECT * FROM " +TABLE_THREAT_LOCKOUT_MAP;
	try
	{
		// The third argument is a null cancellation signal.
		c_temp			=	sqliteDatabase.rawQuery(query, null,null);
		
		
	}
	catch(Exception e)
	{
		e.printStackTrace();
		
	}
	if(c_temp != null)
	{
		try
		{
			if(c_temp.moveToFirst())
			{
				do
				{
					
					 caldb =new CobraAlertLockedDB();
					
					
					caldb.threatID = 	c_temp.getInt(0);
					caldb.latitude =	c_temp.getInt(1);
					caldb.longitude =	c_temp.getInt(2);
					caldb.threatType = 	c_temp.getInt(3);
					caldb.signalFrequency = 	c_temp.getInt(4);
					
					
					caldbarray.add(caldb);
				} while(c_temp.moveToNext());

			}
		}
		finally
		{
			c_temp.close();
		}
	}

	
	return caldbarray;
}

/**
 * Returns true when any lockout-map row has both coordinates equal to the given values. The
 * doubles are turned into text with Java's default conversion and matched against TEXT columns. So
 * a stored "12.50" does not match 12.5, which becomes "12.5". A failed query counts as not found.
 */
public boolean existTHREAT_LOCKOUT_MAP(double latitude, double longitude)
{

	
	SQLiteDatabase sqliteDatabase1 = this.getReadableDatabase();
	Cursor cursor_mappingData=null;
	try
	{
		cursor_mappingData = sqliteDatabase1.rawQuery("select * from "+TABLE_THREAT_LOCKOUT_MAP+" where latitude = ? AND longitude = ? " ,new String[]{""+latitude ,""+ longitude});
	}
	catch(Exception e)
	{
		e.printStackTrace();
		
	}
	if(cursor_mappingData == null)
	{
		return false;
	}
	int count=0;
	try
	{
		count=cursor_mappingData.getCount();
	}
	finally
	{
		cursor_mappingData.close();
	}
	if(count>0) {
		//New Location is saved previously.
		return true;
	}
	else
		return false;
}
	
	
	/**
	 * Runs when the database file is first created, and again at the end of every upgrade. Every
	 * statement uses IF NOT EXISTS, so running it on a database that already holds these tables
	 * changes nothing. The alert-history and user-marker statements share a try block: if the
	 * first fails, the second is skipped, the failure is logged, and the grid-area table is still
	 * created.
	 */
	@Override
	public void onCreate(SQLiteDatabase database)
	{
		// creating required tables
		database.execSQL(DATABASE_CREATE);
		database.execSQL(DATABASE_Lockout_CREATE);
		database.execSQL(DATABASE_THREAT_LOCKOUT_MAP_CREATE);
		database.execSQL(START_LAT_INDEX_CREATE);
		database.execSQL(START_LONG_INDEX_CREATE);
		database.execSQL(END_LAT_INDEX_CREATE);
		database.execSQL(END_LONG_INDEX_CREATE);

		try {
			database.execSQL(DATABASE_THREAT_ALERT_HISTORY);
			database.execSQL(DATABASE_UserThreatMarker_CREATE);
		}
		catch (Exception e)
		{
			Logger.d("database"+DATABASE_UserThreatMarker_CREATE, e.toString());
		}
		database.execSQL(TABLE_GRIDAREA_CREATE);

		
	}

	/**
	 * Drops the threat, grid-area and user-marked tables on every upgrade, so their stored rows
	 * are lost, then recreates everything through onCreate. The lockout tables are never dropped,
	 * and alert history is dropped only when coming from version 7. Any exception is swallowed,
	 * and the steps after it are skipped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		try
		{
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_THREAT_DATA);
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_GRIDAREA_DATA);
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_USER_MARKED_THREAT_DATA);

			if(oldVersion==7) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERTHISTORY_DATA);
			}

			// Example from version 7: the old history table is dropped, recreated here with
			// serialnumber, and the ALTER below then fails on the duplicate column and is ignored.
			// From version 8, the table is kept and only the ALTER adds the column.
			if(oldVersion<8)
			{
				db.execSQL(DATABASE_THREAT_ALERT_HISTORY);
			}
			if(oldVersion<9)
			{
				try {
					db.execSQL("ALTER TABLE " + TABLE_ALERTHISTORY_DATA + " ADD COLUMN serialnumber TEXT");
				}
				catch (Exception e){}
			}

			// Recreates the dropped tables; the IF NOT EXISTS clauses leave the surviving ones
			// untouched.
			onCreate(db);
		}
		catch (Exception ex)
		{
	}


}
	
	/**
	 * Must be called before any write method, because it is what sets the shared writable
	 * connection. It first deletes every database of the application whose name differs from this
	 * one. It then opens or creates this one, which runs onCreate or onUpgrade as needed. Returns
	 * false only for an SQLiteException, and the connection then keeps its previous value.
	 */
	public boolean openThreatStoreDatabase()
	{
		// Connect to local DB
		try 
		{
			//Delete Old DB 
			String[] dbNames = myContext.databaseList();  
			for (String dbName:dbNames)  
			{  
				if (!dbName.equals(THREAT_STORE_DATABASE_V_20_ONWARDS))  
				{  
					myContext.deleteDatabase(dbName);  
				}  
			}  
			writableDatabaseConnection = getWritableDatabase();
		}
		catch (SQLiteException e)
		{
			return false;
		}
		return true;
	}
	/**
	 * Empties the threat and grid-area tables in one transaction, keeping user-marked threats,
	 * lockouts and alert history. Returns false if the connection is missing or closed, or if a
	 * delete throws SQLiteException. In that case the transaction ends without being marked
	 * successful, so neither delete is kept.
	 */
	public boolean purgeOldLocalData()
	{		
		if (writableDatabaseConnection == null)
		{
			return false;
		}
	
		if(!writableDatabaseConnection.isOpen())
		{
			return false;
		}
		writableDatabaseConnection.beginTransaction();
		try 
		{
			writableDatabaseConnection.delete(TABLE_THREAT_DATA, null, null);
			writableDatabaseConnection.delete(TABLE_GRIDAREA_DATA, null, null);
			writableDatabaseConnection.setTransactionSuccessful();
		}
		catch (SQLiteException e)
		{
			e.getMessage();
			return false;
		}
		finally 
		{
			writableDatabaseConnection.endTransaction();
		}
		return true;
	}
	

	/**
	 * Same columns as the threat table, but id is AUTOINCREMENT, so
	 * AddUserMarkedThreatDataToLocalStore gets a fresh id for each insert.
	 */
	private static final String DATABASE_UserThreatMarker_CREATE =
			"CREATE TABLE IF NOT EXISTS "+TABLE_USER_MARKED_THREAT_DATA+" (" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, GAID0 INTEGER, GAID1 INTEGER, GAID2 INTEGER, GAID3 INTEGER, GAID4 INTEGER," +
					" latitude_start REAL, longitude_start REAL, latitude_end REAL, longitude_end REAL, " +
					"threat_type INTEGER, threat_qualifier1 INTEGER, threat_qualifier2 INTEGER, " +
					"precision INTEGER, date_time INTEGER, ThreatLevel INTEGER, ThreatLevelDecayTime INTEGER, " +
					"certainty INTEGER, certaintyDecayTime INTEGER" +",frequency INTEGER" +",ConectThreadId INTEGER"+",HighestFrequencyThreat INTEGER" +
					", c1 INTEGER" +
					",ch INTEGER" +
					",hs INTEGER" +
					",ls INTEGER" +
					",chain_latitude_start REAL, chain_longitude_start REAL, chain_latitude_end REAL," +
					"chain_longitude_end REAL," +
					"heading INTEGER" +
					");";
	
	/**
	 * Returns true when the lockout table, not the lockout map, holds a row with this exact
	 * latitude and longitude text plus the same type and frequency. The coordinates are passed
	 * through as given, so they must be formatted exactly as when they were stored. An unavailable
	 * database, a null coordinate or no matching row gives false.
	 */
	public boolean lockoutalert(String latitude, String longitude, int threattype, int frequency)
	{
		
		SQLiteDatabase sqliteDatabase1 = this.getReadableDatabase();
		if (sqliteDatabase1 == null)
		{
			return false;
		}
		if (!sqliteDatabase1.isOpen())
		{
			return false;
		}
		// a missing coordinate never matches a stored row
		if (latitude == null || longitude == null)
		{
			return false;
		}
		Cursor cursor_lockoutdata = sqliteDatabase1.rawQuery("  select * from "+TABLE_THREAT_LOCKOUT_DATA+" where latitude = ? and " +
					"longitude = ? and threat_type = ? and frequency = ?",
					new String[]{latitude, longitude, String.valueOf(threattype), String.valueOf(frequency)});
		if(cursor_lockoutdata == null)
		{
			return false;
		}
		int count=0;
		try
		{
			count=cursor_lockoutdata.getCount();
		}
		finally
		{
			cursor_lockoutdata.close();
		}
		if(count>0) {
			//Present in database hence lockedout
			return true;
		}

		return false;
	}



	/**
	 * Returns an open cursor over all alert-history rows, largest ThreatLevelDecayTime first; the
	 * caller owns it and must close it. The argument is appended directly after the ORDER BY
	 * clause, so it must be text that is valid there, for example " LIMIT 5". Returns null when
	 * the database is unavailable.
	 */
	public Cursor alerthistoryidexist(String where)
	{
		String s="";
		if(where!=null)
			s="  select * from "+TABLE_ALERTHISTORY_DATA+" order by ThreatLevelDecayTime desc"+where;
		else
			s="  select * from "+TABLE_ALERTHISTORY_DATA+" order by ThreatLevelDecayTime desc";
		
		SQLiteDatabase sqliteDatabase1 = this.getReadableDatabase();
		if (sqliteDatabase1 == null)
		{
			return null;
		}
		if (!sqliteDatabase1.isOpen())
		{
			return null;
		}
		Cursor cursor_alerthistory_data = sqliteDatabase1.rawQuery(s,null);

		return cursor_alerthistory_data;
	}

	/**
	 * Runs one alert-history change chosen by condition, using the codes UPDATE through
	 * AlertHistoryRecordUPDATEID, and returns the number of rows changed. An unknown condition
	 * changes nothing, returns 0 and still commits an empty transaction. SQL errors are logged and
	 * the transaction is still committed.
	 */
	public long updatealerthistoryifvoted(long _id,int verificationtype,int condition,int threatId,int threattype,int threat_qualifier1,double latitude, double longitude)
	{
		
		long rowInserted=0;
		
		ContentValues values=new ContentValues();
		if (writableDatabaseConnection == null)
		{
			return 0;
		}
		if(!writableDatabaseConnection.isOpen())
		{
			return 0;
		}

		writableDatabaseConnection.beginTransaction();

		try
		{
			try
			{
				if(condition==UPDATE)//update
				{
					values.put("verificationtype", verificationtype);
					rowInserted = writableDatabaseConnection.update(TABLE_ALERTHISTORY_DATA, values, "id="+_id, null);
				}
				else if(condition==DELETE)//delete single
				{
					rowInserted=writableDatabaseConnection.delete(TABLE_ALERTHISTORY_DATA, "id="+_id, null);
				}
				else if(condition==DELETESEVENDAYS)//delete seven days
				{
					// Removes rows whose ThreatLevelDecayTime is at or below the time seven days
					// before now, which SQLite computes with strftime('%s') as Unix seconds in
					// UTC.
					rowInserted=writableDatabaseConnection.delete(TABLE_ALERTHISTORY_DATA, "ThreatLevelDecayTime <= strftime('%s', datetime('now', '-7 day'));", null);
				}
				else if(condition==UPDATEID)//update
				{
					values.put("verificationtype", verificationtype);
					values.put("threatid", threatId);
					rowInserted = writableDatabaseConnection.update(TABLE_ALERTHISTORY_DATA, values, "id="+_id, null);
				}
				else if(condition==AlertHistoryRecordUPDATEID)
				{
					values.put("threatid", threatId);
					// Sets threatId only on rows whose threatid is still 0 and whose type,
					// qualifier and coordinates match exactly. The doubles are concatenated with
					// Java's default formatting and compared for equality with the REAL columns.
					// Example: threattype 5 and latitude 12.5 give "threatid=0 and threat_type=5
					// and threatLat=12.5 ...".
					rowInserted = writableDatabaseConnection.update(TABLE_ALERTHISTORY_DATA, values, "threatid=0 and threat_type="+threattype+" and threatLat="+latitude+" and threatLng="+longitude+" and threat_qualifier1="+threat_qualifier1, null);
				}
				Logger.d("AlertHistory", "_id " + rowInserted);
			}
			catch(SQLException e)
			{
				e.getMessage();
				e.printStackTrace();
			}
			writableDatabaseConnection.setTransactionSuccessful();
		}
		finally
		{
			writableDatabaseConnection.endTransaction();
		}

		return rowInserted;
	}


	/**
	 * Inserts one alert-history row and returns the id assigned by AUTOINCREMENT. It returns 0
	 * when the connection is missing or closed, or when the insert throws; in that case the error
	 * is logged and the empty transaction is still committed.
	 */
	public synchronized long Addalerthistorydata(AlertHistoryDb alertding)
	{
		long rowInserted = 0;

		if (writableDatabaseConnection == null)
		{
			return 0;
		}
		if(!writableDatabaseConnection.isOpen())
		{
			return 0;
		}

		writableDatabaseConnection.beginTransaction();

		try
		{
			ContentValues values = new ContentValues();
			values.put("threatid", alertding.threatid);
			values.put("threat_type", alertding.threat_type);
			values.put("threat_name", alertding.threat_name);
			values.put("c1", alertding.c1);
			values.put("threat_qualifier1", alertding.threat_qualifier1);
			values.put("threat_qualifier2", alertding.threat_qualifier2);
			values.put("frequency", alertding.frequency);
			values.put("signalStrength", alertding.signalStrength);
			values.put("threatLng", alertding.threatLng);
			values.put("streetname", alertding.streetname);
			values.put("date_time", alertding.date_time);
			values.put("ThreatLevelDecayTime", alertding.ThreatLevelDecayTime);
			values.put("username", alertding.username);
			values.put("verificationtype", alertding.verificationtype);
			values.put("verificationsubtype", alertding.verificationsubtype);
			values.put("threatLat", alertding.threatLat);
			values.put("threatLng", alertding.threatLng);
			values.put("bearing", alertding.bearing);
			values.put("gmapthumbnail", alertding.gmapthumbnail);
			values.put("modelname", alertding.modelname);
			values.put("serialnumber", alertding.serialnumber);
			try
			{
				rowInserted = writableDatabaseConnection.insertOrThrow(TABLE_ALERTHISTORY_DATA, null, values);
			}
			catch(SQLException e)
			{
				e.getMessage();
				e.printStackTrace();
			}
			writableDatabaseConnection.setTransactionSuccessful();
		}
		finally
		{
			writableDatabaseConnection.endTransaction();
		}
		return rowInserted;
	}
}
