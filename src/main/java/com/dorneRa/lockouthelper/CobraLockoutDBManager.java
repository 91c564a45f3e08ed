/*
 * Delegates lockout-map storage to the ThreatStoreDBOpenHelper singleton: a coordinate existence
 * check, insert, delete and list. Only the insert catches exceptions, printing them and returning
 * normally; the other calls let failures reach the caller.
 */
package com.dorneRa.lockouthelper;

import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.model.CobraAlertLockedDB;

import java.util.List;

public class CobraLockoutDBManager {
	public boolean existTHREAT_LOCKOUT_MAP(double glat, double glon){
		return ThreatStoreDBOpenHelper.getInstance().existTHREAT_LOCKOUT_MAP( glat, glon);
	}

	public void saveTHREAT_LOCKOUT_MAP(CobraAlertLockedDB caLDB){
		try {
			ThreatStoreDBOpenHelper.getInstance().insertTHREAT_LOCKOUT_MAP(caLDB);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteTHREAT_LOCKOUT_MAP(){
		ThreatStoreDBOpenHelper.getInstance().deleteTHREAT_LOCKOUT_MAP();
	}
	
	public List<CobraAlertLockedDB> getTHREAT_LOCKOUT_MAP(){
		return ThreatStoreDBOpenHelper.getInstance().getTHREAT_LOCKOUT_MAP();
	}
}
