package com.ralroren.iradar.ThreatManager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.utils.ConstantCodes;

import java.util.Date;

/**
 * All zone state is static. The instance only serves changeRadarZone and removeRadarZone, and
 * every instance shares the same objects.
 */
public class RadarZoneData {
	
	private static RadarZoneData _instance = null;
	private static ThreatObject threatObject = new ThreatObject();
	private static ThreatObject lastActiveThreatObject = new ThreatObject();
	
	public static RadarZoneData getInstance() {
		// There is no lock here. Any extra instance still works on the same static fields.
		if( _instance == null ) {
			_instance = new RadarZoneData();
		}
		return _instance;

	}
	
	private RadarZoneData() {
	}
	
	/*
	 * 
	 * This function is used to get the RadarZone Type detected current location
	 * 
	 */
	public static int getCurrentRadarZoneType() {
		
		return threatObject.m_ThreatType;
	}
	
	
	/*
	 * 
	 * This function is used to get the RadarZone Type at the last non-zero radar zone object in the field
	 * 
	 */
	public static int getCurrentNonNoneRadarZoneType() {
		
        // Fallback order: the current type, then the previous type saved by removeRadarZone, then
        // the last active object saved by changeRadarZone. A type of 0 means no zone.
        if(threatObject.m_ThreatType == 0 && threatObject.m_PreviousThreatType == 0 && lastActiveThreatObject != null && lastActiveThreatObject.m_ThreatType != 0) {
        	return lastActiveThreatObject.m_ThreatType;
        }
        else {
        	if(threatObject.m_ThreatType == 0) {
        		
        		return threatObject.m_PreviousThreatType;
        	}
        	else {
        		return threatObject.m_ThreatType;
        	}
        	
        }		
	}
	
	
	
	/*
	 * 
	 * This function is used to get the Qualifier1 of the RadarZone type
	 * 
	 */	
	public static int getCurrentNonNoneQualifier1() {
		
		if(threatObject.m_ThreatType == 0  && threatObject.m_PreviousThreatType == 0 && lastActiveThreatObject != null && lastActiveThreatObject.m_ThreatType != 0) {
			return lastActiveThreatObject.m_ThreatQualifier1;
		}
		else if(threatObject.m_ThreatType == 0) {
			return threatObject.m_PreviousThreatQualifier1;
		}			
		else {
			return threatObject.m_ThreatQualifier1;	
		}
		
	}


	
	/*
	 * 
	 * This function is used to get the age in minutes of last non-zero radar zone object in the field
	 * 
	 */		
	public static long getCurrentNonNoneAge() {
	
		long dtLong = 0;
		// The timestamp is chosen with the same fallback order as the type getters, so the age
		// matches the zone they report.
		if(threatObject.m_ThreatType == 0) {
			if(threatObject.m_PreviousThreatType == 0 && lastActiveThreatObject != null &&  lastActiveThreatObject.m_ThreatType != 0) {
				dtLong = lastActiveThreatObject.m_DateTime;
			}
			else {				
				dtLong = threatObject.m_PreviousDateTime;
			}
		}
		else {
			dtLong = threatObject.m_DateTime;
		}
		
		if(dtLong>0) {
			Date dtNow = new Date();
			// Whole minutes, truncated: 119 seconds ago gives 1. A zero timestamp also returns 0,
			// so it is indistinguishable from an age under a minute.
			long dtAgeInMinutes = (dtNow.getTime() - dtLong)/60000;    
			return dtAgeInMinutes;
		}
		else {
			return 0;
		}
	}	
	

	
    /*
     * 
     * This function is used to get the current Threat Object
     * 
     */
    public static ThreatObject getCurrentRadarZoneThreatObject() {	
    	
    	// The lock is on the object being returned. changeRadarZone may replace it right after,
    	// and later reads by the caller are not covered.
    	synchronized (threatObject) {
    		return threatObject;
    	}

    }
    
    /*
     * 
     * This function is used to get the Last Active Radar Zone Threat Object
     * 
     */
    public static ThreatObject getLastActiveRadarZoneThreatObject(){	
    	
    	// Locks the current threatObject, the same monitor changeRadarZone holds while it swaps
    	// the two references.
    	synchronized (threatObject) {
    		return lastActiveThreatObject;
    	}
    }	
	 
	/*
	 * 
	 * This function is used to signal an event when the Radar Zone type changes
	 * 
	 */	    
    public void changeRadarZone(ThreatObject currentThreatObject )
    {
    	synchronized (threatObject) {

    		// Only a non-zero current object is kept as last active, so the saved object has a
    		// non-zero type at the moment it is saved.
    		if(threatObject.m_ThreatType != 0) {
        		lastActiveThreatObject = threatObject;    			
    		}
    		threatObject = currentThreatObject;
		}
    	
		// Sent outside the lock on every call, even when the new type equals the old one.
		Intent intent = new Intent(ConstantCodes.CobraInternalMessages.RADAR_ZONE_CHANGED.name());	
		LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);	
    } 
    
    
     
    /*
     * 
     * This function is used when the Radar Zone is removed
     * 
     */	    
    public void removeRadarZone()
    {
    	
    	// Previous fields are copied only from a non-zero type. Repeated removals therefore keep
    	// the last real zone instead of overwriting it with 0.
    	if(threatObject.m_ThreatType != 0) {
    		
        	threatObject.m_PreviousThreatType = threatObject.m_ThreatType;
        	threatObject.m_PreviousThreatQualifier1 = threatObject.m_ThreatQualifier1;
        	threatObject.m_PreviousDateTime = threatObject.m_DateTime;    			
		}
    	
    	// Mutates the current object in place, takes no lock and sends no broadcast, unlike
    	// changeRadarZone.
    	threatObject.m_ThreatType = 0;

    }     
    
}
