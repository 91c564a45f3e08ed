/*
 * Holds one threat record: its id, grid cell id, start/end vector, chained vector, type and
 * qualifiers, time, level, certainty and map drawing handles. Identity is by m_RecordID while the
 * record is valid. invalidate sets the id to INVALID_THREAT_ID and moves type, qualifier and time
 * into the previous fields, after which equals and hashCode fall back to object identity.
 * getPosition picks a display point from the vector, getAge turns m_DateTime into minutes, and
 * compareTo orders line threats by chaining one threat's end to the next one's start.
 */
package com.dorneRa.ThreatManager;

import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.Date;

/**
 * This class is used to create mapping behaviour for Threat/Water Zone data, and it implements Comparable<>
 * to do comparison while shortlisting different parameters within Threat/Water Zone region.
 */

public class ThreatObject  implements Comparable<ThreatObject>
{
    public static final float CERTAINTY_MAX = 100;
    public static final int CERTAINTY_MIN = 0;

    public static final int INVALID_THREAT_ID = -1;

	public int 			        m_RecordID;
    public int[]                   m_GAID = new int[5];
	public ThreatVector 	m_ThreatVector; 	// current threat start endpoints
	public int 			    m_HighestFrequencyThreat = 0;
	public int 					m_Threatfrequency = 0;
	public ThreatVector 	m_ChainThreatVector;
	/**
	 * 0 means no threat; RadarZoneData and invalidate both use it as the empty value.
	 */
	public int 				m_ThreatType = 0;
	public int 					m_ThreatQualifier1 = 0;
	public int 					m_ThreatQualifier2 = 0;

	public int              m_PreviousThreatType= 0;
	public int              m_PreviousThreatQualifier1= 0;
	/**
	 * Together with the two fields above, these hold the type, qualifier and time from before a
	 * clear by invalidate or RadarZoneData.removeRadarZone.
	 */
	public long              m_PreviousDateTime= 0;

	public int 					m_Precision = 0;
	/**
	 * Epoch milliseconds, compared with Date.getTime in getAge; 0 means no time is set.
	 */
	public long             m_DateTime = 0;
	public int 				m_ThreatLevel = 0;
	public int 				    m_ThreatLevelDecayTime = 0;
	public int 				m_Certainty = 0;   //0-100
	public int 					m_CertaintyDecayTime = 0;

	public int 					m_c1=0;
	public int 					m_ch=0;
	public int                     hs=0;
	public int                     ls=0;
	public int						heading= 0;
	public Marker 			m_Marker= null;  // marker object on map
	public Polygon			m_ThreatDiamond= null;
	public Polyline 		m_ThreatLine= null;
	/**
	 * Record id of the threat whose start matches this one's end, as written by compareTo.
	 */
	public int 				m_ConectThreadId= INVALID_THREAT_ID;
	
	public ThreatObject()
	{
		m_RecordID = 0;
	    m_GAID[0] = 0;
	    m_GAID[1] = 0;
        m_GAID[2] = 0;
        m_GAID[3] = 0;
        m_GAID[4] = 0;
		m_ThreatVector  = new ThreatVector();   // current threat start endpoints
		m_ChainThreatVector = new ThreatVector();
        m_HighestFrequencyThreat = 0;
        m_Threatfrequency = 0;
		m_ThreatType = 0;
		m_ThreatQualifier1 = 0;
		m_ThreatQualifier2 = 0;
        m_PreviousThreatType= 0;
        m_PreviousThreatQualifier1= 0;
        m_PreviousDateTime= 0;
		m_Precision = 0;
		m_DateTime = 0;
		m_ThreatLevel = 0;
		m_ThreatLevelDecayTime = 0;
		m_Certainty= 0;

		m_CertaintyDecayTime = 0; 
		
		m_c1= 0;       
		m_ch= 0;      
		hs= 0;         
		ls= 0;           
		// This overrides the field initializer, so a newly built object starts at 0 rather than
		// INVALID_THREAT_ID.
		m_ConectThreadId = 0;
		heading=0;

	}
	/**
	 * Sets the same defaults as the no-arg constructor, except for the record id.
	 */
	public ThreatObject(int aRecordID){
		m_RecordID = aRecordID;	
        m_GAID[0] = 0;
        m_GAID[1] = 0;
        m_GAID[2] = 0;
        m_GAID[3] = 0;
        m_GAID[4] = 0;
		m_ThreatVector  = new ThreatVector();   // current threat start endpoints
		m_HighestFrequencyThreat = 0;
		m_Threatfrequency = 0;
		m_ChainThreatVector = new ThreatVector();
		m_ThreatType = 0;
		m_ThreatQualifier1 = 0;
		m_ThreatQualifier2 = 0;
        m_PreviousThreatType= 0;
        m_PreviousThreatQualifier1= 0;
        m_PreviousDateTime= 0;
		m_Precision = 0;
		m_DateTime = 0;
		m_ThreatLevel = 0;
		m_ThreatLevelDecayTime = 0;
		m_Certainty= 0;
		m_CertaintyDecayTime = 0;  
		m_ConectThreadId = 0;
		m_c1= 0;
		m_ch= 0;
		hs= 0;
		ls= 0;
		heading=0;
	}
	
	/**
	 * Marks the record invalid and clears its data. It keeps the map handles, both frequency
	 * fields, m_c1, m_ch, hs, ls, heading and m_ConectThreadId.
	 */
	public void invalidate() {

		m_RecordID= INVALID_THREAT_ID;
		for (int i = 0; i < m_GAID.length; i++)
		{
			m_GAID[i] = 0;
		}

		m_ThreatVector.invalidate();
		m_ChainThreatVector.invalidate();

        // These are copied before the fields below are zeroed. A second invalidate therefore
        // overwrites the saved values with zeros.
        m_PreviousThreatType = m_ThreatType;
        m_PreviousThreatQualifier1 = m_ThreatQualifier1;
        m_PreviousDateTime = m_DateTime;

		m_ThreatType = 0;
		m_ThreatQualifier1 = 0;
		m_ThreatQualifier2 = 0;
		m_Precision = 0;
		m_DateTime = 0;
		m_ThreatLevel = 0;
		m_ThreatLevelDecayTime = 0;
		m_Certainty = 0; //zero
		m_CertaintyDecayTime = 0;
	}
	
	public boolean isValid() {
        return m_RecordID != INVALID_THREAT_ID;
	}
	
	/**
	 * Compares record ids only, so two invalidated objects both carry INVALID_THREAT_ID and count
	 * as the same.
	 */
	public boolean AreThreatIDsDifferent(ThreatObject tempThreatObject){
        return m_RecordID != tempThreatObject.m_RecordID;
	}
	
	/**
	 * Matches equals: the record id while valid, the identity hash otherwise.
	 */
	public int hashCode() 
	{ 
		if (isValid())
		{
			return m_RecordID;
		} else
		{
			return super.hashCode();
		}
	}

    public boolean equals(Object obj) {
        if (this == obj) return  true;
        if ( obj instanceof ThreatObject == false ) return false;
        // Only this object's validity is checked, so a valid object equals any ThreatObject with
        // the same record id.
        if(isValid())
        {
            return this.m_RecordID == ((ThreatObject)obj).m_RecordID;
        }
        return super.equals(obj);
    }
    
	public LatLng getPosition() {
        // Line threats (type 66 and above, except 999 and 69) are shown at the midpoint,
        // all others at their start point

        if((this.m_ThreatType >= 66) && (this.m_ThreatType != 999) && (this.m_ThreatType != 69)) {
            // The midpoint is a plain average of coordinates. For example, start (10, 20) and end
            // (10.2, 20.4) give (10.1, 20.2).
            return new LatLng((m_ThreatVector.startLatitude + m_ThreatVector.endLatitude ) / 2,
                    (m_ThreatVector.startLongitude + m_ThreatVector.endLongitude) / 2);
        }else{
            return new LatLng(m_ThreatVector.startLatitude, m_ThreatVector.startLongitude);
        }
    }
	
	/**
	 * Whole minutes since m_DateTime, truncated; 0 when no time is set.
	 */
	public long getAge() {
        if (m_DateTime > 0){
            long diff = new Date().getTime() - m_DateTime;
            // age in minutes
            return diff / 60000L;
        }
        return 0;
	}

    /**
     * Not a symmetric ordering. Non-line threats sort before line threats and tie with each other. Line threats compare
     * this end point with the other's start point, latitude first and then longitude. Sorting
     * therefore also sets m_ConectThreadId.
     */
    @Override
    public int compareTo(ThreatObject threatObject) {

        int numberType = m_ThreatType;

        // only line threats (type 66 and above, except 999) are ordered
        if((numberType < 66) ||(numberType == 999)){
            // Unlike getPosition, type 69 counts as a line threat here.
            numberType = ((threatObject.m_ThreatType < 66) || (threatObject.m_ThreatType == 999)) ? 0 : -2;
            return numberType;
        }else if ((threatObject.m_ThreatType < 66) || (threatObject.m_ThreatType == 999)){
            return 2;
        }else{
            Logger.i("SORTING", "m_ThreatVector.endLatitude-" + this.m_ThreatVector.endLatitude +
                    "  threatObject.m_ThreatVector.startLatitude-"+ threatObject.m_ThreatVector.startLatitude);
            // Example: this threat ends at latitude 10.0 and the other starts at 10.5, so -1 puts
            // this one first. Only exact latitude equality moves on to longitude.
            if(this.m_ThreatVector.endLatitude < threatObject.m_ThreatVector.startLatitude)
            {
                Logger.i("SORTING", "-1");
                return -1;
            }else if(this.m_ThreatVector.endLatitude > threatObject.m_ThreatVector.startLatitude)
            {
                Logger.i("SORTING", "1");
                return 1;
            }
            Logger.i("SORTING", "m_ThreatVector.endLongitude-" + this.m_ThreatVector.endLongitude +
                    "  threatObject.m_ThreatVector.startLongitude-"+ threatObject.m_ThreatVector.startLongitude);

            // The link is written on this object, the one whose end is compared, and only when
            // latitude and longitude both match exactly. A later comparison that reaches this step
            // with a different longitude resets it to INVALID_THREAT_ID, while one decided by
            // latitude leaves it unchanged.
            numberType = Double.compare(this.m_ThreatVector.endLongitude,threatObject.m_ThreatVector.startLongitude);
            if (numberType == 0)
                m_ConectThreadId = threatObject.m_RecordID;
            else
                m_ConectThreadId = INVALID_THREAT_ID;
            Logger.i("SORTING value","" + numberType);
            return numberType;
        }
    }
}
