/*
 * Supplies the tool tiles of the right slide menu grid, five or six of them depending on
 * connection and detector model. Each getView call inflates a new layout for its position and sets
 * up that tile from stored settings: the city/highway button's drawable and text from the city
 * mode value, plus the checked state of the traffic, car finder and quiet drive toggles. The array
 * field remembers the last three positions returned. When those were 1, 2, 3, a request for
 * position 0 is answered with the car finder tile instead.
 */
package com.dorneRa.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ToggleButton;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;

public class RightSlideMenuGridAdapter extends BaseAdapter {

	/**
	 * Positions returned by the three most recent getView calls, oldest first; it starts as all
	 * zeros.
	 */
	int[] array=new int[3];

	@Override
	public int getCount() {
		// Position 5, the quiet drive tile, is offered only when a device is connected and the
		// model is none of the listed ones.
		if(!(BTData.isDeviceConnected()) || DetectorData.is7800Model() || DetectorData.isAtomModel() || DetectorData.isCDRModel() || DetectorData.isCBRadioModel() || DetectorData.isiRadLegacy()){
			return 5;
		}
		else{
			return 6;
		}
		
	}
	public RightSlideMenuGridAdapter(Context c){
		mContext = c;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private Context mContext;

	// inflate the tool view for each position; the last three positions shown are remembered
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
		// Example: after calls for 1, 2 and 3, a call for 0 builds the position 4 tile, and 4 is
		// then recorded in the history.
		if(array[0]==1 && array[1]==2 &&array[2]==3&&position==0){
			position=4;
		}
		Context c=CobraApplication.getAppContext();
		
		switch(position) {
	        case 0:
	        	LayoutInflater inflater = (LayoutInflater) CobraApplication.getAppContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				view = inflater.inflate(R.layout.toolscity, null);
			 	Button citybutton = null;
		        citybutton = view.findViewById(R.id.toolscityhwy);
		        // The raw city mode value selects the text and drawable below; the branches are
		        // checked in order and the first match wins.
		        int status=PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());
		        // Strict iRAD models are excluded here, so a connected strict iRAD with value 104
		        // falls through to the next branch and shows "high" rather than "highway". This
		        // branch does not require a connection.
		        if(status==104 && !DetectorData.isCDRModel() && !DetectorData.isCBRadioModel() && !DetectorData.isStrictiRAD()){
		        	citybutton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolshwy));
		        	citybutton.setText(c.getResources().getString(R.string.highway));
		        }
		        else if(DetectorData.isStrictiRAD() && BTData.isDeviceConnected()){
		        		if(status==104){
		        			citybutton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolshwy));
			        		citybutton.setText(c.getResources().getString(R.string.high));
		        		}
		        		else if(status==109 || status==120){
		        			citybutton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
		        			if(status==109){
		        				citybutton.setText(c.getResources().getString(R.string.low));
		        			}
		        			else
		        			{
		        				citybutton.setText(c.getResources().getString(R.string.medium));
		        			}
		        			
		        		}
		        		else if(status==72 || status==67 || status==77){
		        			if(status==67)
		        			{
		        				citybutton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
		        			}
		        			else{
		        				citybutton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolshwy));
		        			}
		        			citybutton.setText(c.getResources().getString(R.string.voice_auto));
		        		}
		        		else{
		        			citybutton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
		        			citybutton.setText(c.getResources().getString(R.string.low));
		        		}
		        }
		        else if(DetectorData.isStrict9200Model() && BTData.isDeviceConnected())
		        {
		        	if(status==120 || status ==109 )
		        	{
		        		citybutton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
	        			citybutton.setText(c.getResources().getString(R.string.city));
		        	}
		        	else if(status==72 || status==67)
		        	{
		        		if(status==67)
	        			{
	        				citybutton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
	        			}
	        			else{
	        				citybutton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolshwy));
	        			}
	        			citybutton.setText(c.getResources().getString(R.string.voice_auto));
		        	}
		        }
		        else{
		        	citybutton.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
		        	citybutton.setText(c.getResources().getString(R.string.city));}
		        
		        break;
	        case 1: 
	        	LayoutInflater inflater1 = (LayoutInflater) CobraApplication.getAppContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	        		view = inflater1.inflate(R.layout.toolsdirectionsmenu, null);
		        break;
	        case 2:
	        	LayoutInflater inflater2 = (LayoutInflater) CobraApplication.getAppContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	        		view = inflater2.inflate(R.layout.toolstrafficbutton, null);
						ToggleButton item = view.findViewById(R.id.myToggleButtonTraffic);
						// Only the checked state is restored here; MyToggleButton sends packets
						// from toggle(), not from setChecked().
						boolean state = PersistentStoreHelper.getTrafficDisplayState();
						item.setChecked(state);
						break;
	        case 3:
	        	LayoutInflater inflater3 = (LayoutInflater) CobraApplication.getAppContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	        		view = inflater3.inflate(R.layout.toolsmenulegend, null);
	        	break;
	        case 4:	    		
	    		LayoutInflater inflater4 = (LayoutInflater) CobraApplication.getAppContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				view = inflater4.inflate(R.layout.toolscarfinderbutton, null);
				ToggleButton item1 = view.findViewById(R.id.myToggleButtoncarfinder);
				
				int state1 = PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name());

				// 111 is the "on" value that MyToggleButton stores, so any other stored value,
				// including an unset one, shows the toggle unchecked.
				if(state1 == 111){
					item1.setChecked(true);					
				}else{
					item1.setChecked(false);
				}

				break;
	        case 5:	    
	    		LayoutInflater inflater5 = (LayoutInflater) CobraApplication.getAppContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
					view = inflater5.inflate(R.layout.toolsquietdrivebutton, null);
					ToggleButton item2 = view.findViewById(R.id.myToggleButtonquietdrive);

					// Reads the same VG2 setting that a MyToggleButton with that content
					// description stores as 111 or 102.
					if(PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name())==111){
						item2.setChecked(true);
					}else{
						item2.setChecked(false);
					}

	    		break;

				default:
					// Positions past 5 return the recycled view; the steps below still act on it.
					view = convertView;
					break;

		}
		
		// The cell itself takes neither focus nor clicks; interaction is left to the buttons
		// inside each inflated layout.
		view.setPadding(0,0,0,0);
		view.setFocusable(false);
		view.setClickable(false);
		// Shifts the history left and records the position actually built, so after the
		// substitution above the history becomes 2, 3, 4 and the next 0 is served normally.
		array[0]=array[1];
		array[1]=array[2];
		array[2]=position;
		return view;
	}
}
