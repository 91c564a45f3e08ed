package com.ralroren.iradar.ThreatManager;

import android.support.annotation.NonNull;

import com.ralroren.iradar.utils.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.Date;

/**
 * Threat record whose identity in sets and maps is its record ID while valid. After invalidate()
 * it behaves as a distinct instance. compareTo puts point types before segments
 * and orders segments by end to start.
 */
public class ThreatObject implements Comparable<ThreatObject>{

    /**
     * Marks an invalidated threat. Neither constructor sets it unless -1 is passed in, so new
     * objects count as valid.
     */
    public    static final int    INVALID_THREAT_ID   = -1;
    public    static final float  CERTAINTY_MAX         = 100;
    public    static final int    CERTAINTY_MIN         = 0;

    public  int           m_RecordID;
    public  int[]         m_GAID;
    public  ThreatVector  m_ThreatVector;
    public  int           m_ThreatType;
    public  int           m_ThreatQualifier1;
    public  int           m_ThreatQualifier2;
    public  int           m_PreviousThreatType;
    public  int           m_PreviousThreatQualifier1;
    public  long          m_PreviousDateTime;

    public  int           m_Precision;
    public  long          m_DateTime;

    public  int           m_ThreatLevel ;
    public  int           m_ThreatLevelDecayTime;        // TIme for threat level to decay to 0

    public  int           m_Certainty ;
    public   int          m_CertaintyDecayTime;          // TIme for certainty to decay to CERTAINTY_MIN

    /**
     * Record ID of the segment whose start meets this segment's end, or -1. Only compareTo writes
     * it.
     */
    public int m_ConectThreadId=-1;

    public Marker m_Marker = null;//this variable take marker reference at the time of Gmap marker add
    public Polygon m_ThreatDiamond = null; //this variable take Polygon reference at the time of Gmap marker add
    public Polyline m_ThreatLine = null;//this variable take Polyline reference at the time of Gmap marker add

    /**
     * Default constructor for the ThreatObject class, sets the ID to 0
     */
    public ThreatObject( ) {
        m_RecordID                  = 0;
        // Five detection slots. invalidate() zeros them in place, so anything holding this array
        // sees the reset.
        m_GAID                      = new int[]{ 0, 0, 0, 0, 0 };
        m_ThreatVector              = new ThreatVector();
        m_ThreatType                = 0;
        m_ThreatQualifier1          = 0;
        m_ThreatQualifier2          = 0;
        m_PreviousThreatType        = 0;
        m_PreviousThreatQualifier1  = 0;
        m_PreviousDateTime          = 0;
        m_Precision                 = 0;
        m_DateTime                  = 0;
        m_ThreatLevel               = 0;
        m_ThreatLevelDecayTime      = 0;
        m_Certainty                 = 0;
        m_CertaintyDecayTime        = 0;
    }

    /**
     * Constructor to specify the ID of threat to be placed in the new object
     * @param recId The recorder ID to be placed in the new object.
     */
    public ThreatObject( int recId ) {
        m_RecordID                  = recId;
        m_GAID                      = new int[]{ 0, 0, 0, 0, 0 };
        m_ThreatVector              = new ThreatVector();
        m_ThreatType                = 0;
        m_ThreatQualifier1          = 0;
        m_ThreatQualifier2          = 0;
        m_PreviousThreatType        = 0;
        m_PreviousThreatQualifier1  = 0;
        m_PreviousDateTime          = 0;
        m_Precision                 = 0;
        m_DateTime                  = 0;
        m_ThreatLevel               = 0;
        m_ThreatLevelDecayTime      = 0;
        m_Certainty                 = 0;
        m_CertaintyDecayTime        = 0;
    }

    /**
     * Method to cause an invalidation of this object
     */
    public void invalidate() {
        // From here, hashCode and equals fall back to identity, so remove the object from
        // hash-based collections before invalidating it. m_ConectThreadId and the map references
        // are left as they are.
        m_RecordID      = INVALID_THREAT_ID;

        // Clear out the detection members without taking the time to re-create them
        for ( int idx = 0; idx < m_GAID.length; idx++ ) {
            m_GAID[ idx ]   = 0;
        }
        m_ThreatVector.invalidate();

        // These copies must happen before the fields are zeroed below, or the last type, qualifier
        // and time are lost.
        m_PreviousThreatType            = m_ThreatType;
        m_PreviousThreatQualifier1      = m_ThreatQualifier1;
        m_PreviousDateTime              = m_DateTime;

        m_ThreatType                = 0;
        m_ThreatQualifier1          = 0;
        m_ThreatQualifier2          = 0;
        m_Precision                 = 0;
        m_DateTime                  = 0;
        m_ThreatLevel               = 0;
        m_ThreatLevelDecayTime      = 0;
        m_Certainty                 = 0;
        m_CertaintyDecayTime        = 0;
    }

    /**
     * Returns whether the threat id is valid
     * @hide
     * @return true if the ID is valid, false if not
     */
    public boolean isValid() {
        return  ( m_RecordID != INVALID_THREAT_ID );
    }

    public boolean AreThreatIDsDifferent( ThreatObject tempThreatObject) {
        return m_RecordID != tempThreatObject.m_RecordID;
    }

    /**
     * hashCode override for Set searched
     * @return the integer hash value for the object
     */
    @Override
    public int hashCode() {
        int result;

        // Matches equals: valid objects hash by record ID alone. Invalid ones hash by identity.
        if ( isValid() ) {
            result  = m_RecordID;
        }
        else {
            result  = super.hashCode();
        }
        return result;
    }

    /**
     * equality verification based on the record ID
     * @param obj the Object used for comparison
     * @return equivalence flag
     */
    @Override
    public boolean equals( Object obj ) {
        boolean result;

        if ( this == obj ) {
            result  = true;
        }
        else {
            if ( obj instanceof ThreatObject ) {
                // Only the record ID decides equality while valid; all other fields are ignored.
                if ( isValid() ) {
                    ThreatObject tempThreatStr  = (ThreatObject)obj;
                    result  = ( m_RecordID == tempThreatStr.m_RecordID );
                }
                else {
                    result  = super.equals( obj );
                }
            }
            else {
                result  = false;
            }
        }
        return result;
    }

    // Threat types from 66 up (except 999) are segments, positioned at their midpoint
    public LatLng getPosition(){
        // Example for a segment: start 40.0/-75.0 and end 40.2/-75.4 give a position of
        // 40.1/-75.2.
        if(m_ThreatType < 66 || m_ThreatType == 999)
        return new LatLng(m_ThreatVector.startLatitude,m_ThreatVector.startLongitude);
        else
        return new LatLng((m_ThreatVector.startLatitude+m_ThreatVector.endLatitude)/2,(m_ThreatVector.startLongitude+m_ThreatVector.endLongitude)/2);
    }

    // Age of the threat in minutes
    public long getAge(){
        long result = 0;
        // m_DateTime is epoch milliseconds. Zero or negative means unset and gives an age of 0.
        // Example: 150000 ms ago gives 2, because the division truncates.
        if(m_DateTime > 0) {
            final Date date = new Date();
            long startTimeInMilliSecond = date.getTime();
            result = (startTimeInMilliSecond - m_DateTime) / 60000;
        }
        return result;
    }


    @Override
    public  int compareTo(@NonNull final ThreatObject threatObject){
        // Point types (below 66 or 999) sort before segments and tie with each other; a segment
        // sorts after a point type.
        int result = (m_ThreatType>= 66 && m_ThreatType!= 999) ? 2 : ((threatObject.m_ThreatType>=66 && threatObject.m_ThreatType!= 999) ? -2 : 0);
      if(m_ThreatType>= 66 && m_ThreatType!= 999 && threatObject.m_ThreatType>=66 && threatObject.m_ThreatType!= 999) {

          Logger.i("SORTING", "m_ThreatVector.endLatitude-" + m_ThreatVector.endLatitude + "  threatObject.m_ThreatVector.startLatitude-" + threatObject.m_ThreatVector.startLatitude);

          // Compare this end latitude with the other start latitude.
          if (m_ThreatVector.endLatitude < threatObject.m_ThreatVector.startLatitude) {

              result = -1;
              Logger.i("SORTING", result + "");

          } else if (m_ThreatVector.endLatitude > threatObject.m_ThreatVector.startLatitude) {
              result = 1;
              Logger.i("SORTING", result + "");
          } else {
              // Latitudes match: compare this end longitude with the other start longitude,
              // and remember the other threat as connected when they meet.
              Logger.i("SORTING", "m_ThreatVector.endLongitude-" + m_ThreatVector.endLongitude + "  threatObject.m_ThreatVector.startLongitude-" + threatObject.m_ThreatVector.startLongitude);
              // Side effect: every comparison overwrites m_ConectThreadId on this object, so after
              // a sort it reflects only the last comparison made with it.
              result = Double.compare(m_ThreatVector.endLongitude, threatObject.m_ThreatVector.startLongitude);
            if(result==0){
              m_ConectThreadId = threatObject.m_RecordID;
            } else {
              m_ConectThreadId =  -1;
              }
              Logger.i("SORTING value", result + "");

          }
      }
        return result;
    }
}
