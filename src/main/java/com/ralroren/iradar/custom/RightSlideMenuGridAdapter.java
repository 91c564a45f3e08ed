/*
 * Supplies the right slide menu grid with one tool cell per position: city/highway mode,
 * directions, traffic, legend, car finder and quiet drive. getCount returns 6 only when a device
 * is connected and none of five model checks match, otherwise 5, so the quiet-drive cell at
 * position 5 shows only then. Each cell is freshly inflated, set from PersistentStoreHelper and
 * made non-focusable and non-clickable. A history of the last three positions built lets position
 * 0 be built as the car finder cell right after 1, 2 and 3.
 */
package com.ralroren.iradar.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ToggleButton;

import com.ralroren.iradar.CobraApplication;
import com.ralroren.iradar.R;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.CommunicationProtocol;
import com.ralroren.iradar.detector.DetectorData;
import com.ralroren.iradar.ps.PersistentStoreHelper;
import com.ralroren.iradar.utils.ConstantCodes;

public class RightSlideMenuGridAdapter extends BaseAdapter
{
	private Context mContext ;
	/**
	 * Holds the last three positions built by getView, oldest first; it starts as all zeros.
	 */
	int array[] = new int[3];

	public RightSlideMenuGridAdapter( Context c )
	{
		mContext = c ;
	}

	@Override
	public int getCount()
	{
		// For example, a connected device for which all five model checks are false gives 6, while
		// a disconnected device gives 5.
		return (BTData.isDeviceConnected() &&
			   (!DetectorData.is7800Model()) &&
			   (!DetectorData.isAtomModel()) &&
			   (!DetectorData.isCDRModel()) &&
			   (!DetectorData.isCBRadioModel()) &&
			   (!DetectorData.isiRadLegacy())) ? 6 : 5;
	} 

	@Override
	public Object getItem( int position )
	{
		// Items carry no data object; getView chooses each cell by position alone.
		return null ;
	}

	@Override
	public long getItemId( int position )
	{
		return 0 ;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		// Every case below replaces this with a newly inflated layout, so recycled views are not
		// reused.
		View myView = convertView ;
		
		// after positions 1, 2, 3 were requested in a row, position 0 shows the car finder item
		if(array[0] ==1 && array[1]==2 && array[2] == 3)
		{
			if(position==0)
			{
				// For example, requests for 1, 2, 3 and then 0 return the car finder cell for slot
				// 0, and 4 is recorded in the history.
				position=4;
			}
		}
		Context c = CobraApplication.getAppContext() ;

		switch( position )
		{
			case 0 :
			{
				LayoutInflater li = (LayoutInflater) CobraApplication.getAppContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ;
				myView = li.inflate( R.layout.toolscity, null ) ;
				Button btnToolscityhwy = (Button) myView.findViewById( R.id.toolscityhwy ) ;
				// This is the stored mode character; what each value shows depends on the model
				// branch below.
				int CitySetting = PersistentStoreHelper.getDetectorSetting( CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name() ) ;
			     
				// This branch covers models other than CDR, CB radio and strict iRAD; 'h' shows
				// highway, and other unmatched cases reach the final city branch.
				if(CitySetting == 'h' &&  (!DetectorData.isCDRModel()) 
										&&  (!DetectorData.isCBRadioModel()) 
										&&  (!DetectorData.isStrictiRAD()))
				{
					btnToolscityhwy.setBackgroundDrawable( CobraApplication.getAppContext().getResources().getDrawable( R.drawable.toolshwy ) ) ;
					btnToolscityhwy.setText( c.getResources().getString( R.string.highway ) ) ;
				}
				else if(  DetectorData.isStrictiRAD() &&  (BTData.isDeviceConnected()))
				{
					
					// For a connected strict iRAD, 'h' shows high, 'x' medium and 'm' low; 'H',
					// 'C' and 'M' show auto, with the city icon only for 'C'; any other value
					// shows low.
					if(CitySetting == 'h')
					{
						btnToolscityhwy.setBackgroundDrawable( CobraApplication.getAppContext().getResources().getDrawable( R.drawable.toolshwy ) ) ;
						btnToolscityhwy.setText( c.getResources().getString( R.string.high ) ) ;
					}
					else if(CitySetting == 'x' || CitySetting == 'm')
					{
						btnToolscityhwy.setBackgroundDrawable( CobraApplication.getAppContext().getResources().getDrawable( R.drawable.toolscity ) ) ;
						if( CitySetting == 'm' )
							btnToolscityhwy.setText( c.getResources().getString( R.string.low ) ) ;
						else
							btnToolscityhwy.setText( c.getResources().getString( R.string.medium ) ) ; 
					}
					else if(CitySetting == 'H' || CitySetting == 'C' || CitySetting == 'M')
					{
						
						if(CitySetting == 'C')
						{
							btnToolscityhwy.setBackgroundDrawable( CobraApplication.getAppContext().getResources().getDrawable( R.drawable.toolscity ) ) ;
						}
						else
						{
							btnToolscityhwy.setBackgroundDrawable( CobraApplication.getAppContext().getResources().getDrawable( R.drawable.toolshwy ) ) ;
						}
						
						btnToolscityhwy.setText( c.getResources().getString( R.string.voice_auto ) ) ;
					}
					
					else 
					{
						btnToolscityhwy.setBackgroundDrawable( CobraApplication.getAppContext().getResources().getDrawable( R.drawable.toolscity ) ) ;
						btnToolscityhwy.setText( c.getResources().getString( R.string.low ) ) ;
					} 
				}
				else if( DetectorData.isStrict9200Model() &&  (BTData.isDeviceConnected()))
				{
					
					// For a connected 9200, 'm' or 'x' shows city and 'C' or 'H' shows auto; other
					// values leave the button as the layout inflated it.
					if(CitySetting == 'm' || CitySetting == 'x')
					{
						btnToolscityhwy.setBackgroundDrawable( CobraApplication.getAppContext().getResources().getDrawable( R.drawable.toolscity ) ) ;
						btnToolscityhwy.setText( c.getResources().getString( R.string.city ) ) ;
					}
					else if(CitySetting == 'C' || CitySetting == 'H' )
					{
						
						if(CitySetting == 'C')
						{
							btnToolscityhwy.setBackgroundDrawable( CobraApplication.getAppContext().getResources().getDrawable( R.drawable.toolscity ) ) ;
						}
						else
						{
							btnToolscityhwy.setBackgroundDrawable( CobraApplication.getAppContext().getResources().getDrawable( R.drawable.toolshwy ) ) ;
						}
						
						btnToolscityhwy.setText( c.getResources().getString( R.string.voice_auto ) ) ;
					}
				}
				
				else 
				{
					// Disconnected or remaining models default to the city label and icon.
					btnToolscityhwy.setBackgroundDrawable( CobraApplication.getAppContext().getResources().getDrawable( R.drawable.toolscity ) ) ;
					btnToolscityhwy.setText( c.getResources().getString( R.string.city ) ) ;
				}		
				
					
					
				break ;
			}
			case 1 :
			{
				LayoutInflater li = (LayoutInflater) CobraApplication.getAppContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ;
				myView = li.inflate( R.layout.toolsdirectionsmenu, null ) ;
				break ;
			}
			case 2 :
			{
				LayoutInflater li = ( LayoutInflater ) CobraApplication.getAppContext( ).getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ;
				myView = li.inflate( R.layout.toolstrafficbutton, null ) ;
				ToggleButton btnToolsTraffic = ( ToggleButton ) myView.findViewById( R.id.myToggleButtonTraffic) ;
				// The checked state mirrors the stored traffic display flag.
				btnToolsTraffic.setChecked( PersistentStoreHelper.getTrafficDisplayState() ) ;
				break ;
			}
			case 3 :
			{
				LayoutInflater li = (LayoutInflater) CobraApplication.getAppContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ;
				myView = li.inflate( R.layout.toolsmenulegend, null ) ;
				break ;
			}
			case 4 :
			{
				LayoutInflater li = ( LayoutInflater ) CobraApplication.getAppContext( ).getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ;
				myView = li.inflate( R.layout.toolscarfinderbutton, null ) ;
				ToggleButton btnToolsCarFinder = ( ToggleButton ) myView.findViewById( R.id.myToggleButtoncarfinder) ;
				
				// Only the stored value 'o' checks the car finder toggle.
				if( PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name()) == 'o')
				{
					btnToolsCarFinder.setChecked(true);
				}
				else
				{
					btnToolsCarFinder.setChecked(false);
				}
				break ;
			}
			case 5 :
			{
				LayoutInflater li = ( LayoutInflater ) CobraApplication.getAppContext( ).getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ;
				myView = li.inflate( R.layout.toolsquietdrivebutton, null ) ;
				ToggleButton btnToolsQuietDrive = ( ToggleButton ) myView.findViewById( R.id.myToggleButtonquietdrive) ;
				
				// Quiet drive follows the VG2 detector setting, where 'o' means on.
				if( PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name()) == 'o')
				{
					btnToolsQuietDrive.setChecked(true);
				}
				else
				{
					btnToolsQuietDrive.setChecked(false);
				}
				break ;
			}
		}
		// Making the root non-focusable and non-clickable leaves item clicks to the grid; the
		// child buttons keep their own settings.
		myView.setPadding( 0, 0, 0, 0 ) ;
		myView.setFocusable( false ) ;
		myView.setClickable( false ) ;
		
		// remember the last three requested positions
		array[0] = array[1];
		array[1] = array[2];
		// Records the position actually built, so a remapped 0 is stored as 4.
		array[2] = position;
		
		return myView ;
	}

}
