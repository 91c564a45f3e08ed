/*
 * Lets the user pick an alert sound from a list and plays a preview of each choice as it is
 * tapped. The attribute constructor reuses the entry texts as entry values and chooses a voice
 * resource name from the preference key. When the dialog opens, onPrepareDialogBuilder records the
 * current value and installs a list whose taps play a raw resource and save the choice at once.
 * onDialogClosed keeps the choice on Ok and restores the recorded value otherwise.
 */
package com.dorneRa.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.dorneRa.R;

public class SoundsPreference extends ListPreference{
	
	/**
	 * Index of the item the user clicked on in the onClick listener.
	 */
	private int mClickedDialogEntryIndex;
	
	/**
	 * Entry texts from the XML; they double as entry values, so the stored value is the displayed
	 * text.
	 */
	private CharSequence[] mSoundTags;
	
	private String mVoiceFile;
	private String mKey;
	
	int audioLoopVal = 0;
	
	private String[] audioResourceId = new String[2];
	
	/**
	 * Value stored when the dialog opened, put back if the dialog closes without Ok.
	 */
	private String mPreviousValue;
	
	public SoundsPreference(Context context) {
		super(context);
	}
	
	public SoundsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Setting the entries back as entry values makes findIndexOfValue match on entry text.
		mSoundTags = getEntries();
		
		super.setEntries(mSoundTags);
		super.setEntryValues(mSoundTags);
			
		// A missing or unmatched key falls through every comparison below to the voicekalive
		// default.
		mKey = this.getKey();
		
		// voice file played when the "Voice" entry is selected for this preference
		if(this.getContext().getString(R.string.key_live_alert_sound).equals(mKey))
		    mVoiceFile="voicekalive";
		else if(this.getContext().getString(R.string.key_speedtrap_sound).equals(mKey))
			mVoiceFile = "voicespeedtrapdefender";
		else if(this.getContext().getString(R.string.key_airpatrol_sound).equals(mKey))
			mVoiceFile = "voiceairpatroldefenderstart";
		else if(this.getContext().getString(R.string.key_speedcamera_sound).equals(mKey))
			mVoiceFile = "voicespeedcameradefender";
		else if(this.getContext().getString(R.string.key_redlight_sound).equals(mKey))
			mVoiceFile = "voiceredlightcameradefender";
		else if(this.getContext().getString(R.string.key_other_sound).equals(mKey))
			mVoiceFile = "voiceothermarked";
		else if(this.getContext().getString(R.string.key_cop_spotted_sound).equals(mKey))
			mVoiceFile = "voicecopspottedlive";
		else if(this.getContext().getString(R.string.key_mobile_camera_sound).equals(mKey))
			mVoiceFile = "voicemobilecameralive";
		else if(this.getContext().getString(R.string.key_double_beep_band_alert).equals(mKey))
			mVoiceFile = "voicekalive";
		else if(this.getContext().getString(R.string.key_k_band_alert).equals(mKey))
			mVoiceFile = "voicekhit";
		else if(this.getContext().getString(R.string.key_ka_band_alert).equals(mKey))
			mVoiceFile = "voicekahit";
		else if(this.getContext().getString(R.string.key_x_band_alert).equals(mKey))
			mVoiceFile = "voicexhit";
		else
		    mVoiceFile = "voicekalive";		
		
	}
	
	
	@Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);   
        // Gives -1 when the current value is not an entry, so no item starts checked and Ok saves
        // nothing unless an item is tapped.
        mClickedDialogEntryIndex = findIndexOfValue(getValue());
        // Recorded before any tap, because taps call setValueIndex and change the value while the
        // dialog is open.
        mPreviousValue = getValue();
        
        
        // The double-beep key shows radar_tone_entries and other keys tone_entries; the tap index
        // is applied to mSoundTags, so the shown array must line up with the XML entries.
        builder.setSingleChoiceItems(
                this.getContext().getString(R.string.key_double_beep_band_alert).equals(mKey)? R.array.radar_tone_entries : R.array.tone_entries, mClickedDialogEntryIndex, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	String soundSelection = (String) mSoundTags[which].toString();
                      
                    	mClickedDialogEntryIndex = which;
                    

                    	 // For example "Tone With Voice" becomes "tonewithvoice", which is then
                    	 // looked up as a raw resource name.
                    	 soundSelection = soundSelection.toLowerCase().replace(" ","");
                    	 
                    	
                    	 // Off plays nothing and skips setValueIndex, but mClickedDialogEntryIndex
                    	 // already points at it, so Ok still saves Off.
                    	 if("off".equals(soundSelection))
                    		return;
                    	 
                    	 
                    	 if("voice".equals(soundSelection))//try to play associated voice sound.
                    		 soundSelection = mVoiceFile;
                    	 
                    	 if("tonewithvoice".equals(soundSelection)){
                    		 audioResourceId[0]="voicedoublebeepbandalert";
                    		 audioResourceId[1]="voicekalive";
                    	 }
                    	 
                    	 int resID = SoundsPreference.this.getContext().getResources().getIdentifier(soundSelection,"raw", SoundsPreference.this.getContext().getPackageName());
                    	 
                    	 // Each tap makes its own player and does not stop earlier previews; the
                    	 // sound plays once on the music stream.
                    	 AsyncPlayer alertPlayer = new AsyncPlayer("alertPlayer");
                    	 
                    	 alertPlayer.play(SoundsPreference.this.getContext(), Uri.parse("android.resource://" + SoundsPreference.this.getContext().getPackageName() + "/"  +  resID), false, AudioManager.STREAM_MUSIC);
                    	 
                    	 // Saves the tap immediately; Cancel depends on onDialogClosed to undo it.
                    	 SoundsPreference.this.setValueIndex(which);
                    }
                });

        builder.setPositiveButton("Ok", 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Passing BUTTON_POSITIVE to DialogPreference.onClick records a positive
                        // result, which onDialogClosed receives when the dismiss follows.
                        SoundsPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                })
               .setNegativeButton("Cancel", 
                	new DialogInterface.OnClickListener() {
                	    // Cancel does nothing here; onDialogClosed puts back the previous value.
                	    public void onClick(DialogInterface dialog, int which) {
                	    	
                	    }
                	});
       
    }


    @Override
    protected void onDialogClosed(boolean positiveResult) {
    	// On Ok the tapped or preselected entry is stored and shown as the summary; with index -1
    	// nothing changes.
    	if (positiveResult && mClickedDialogEntryIndex >= 0) {
    		String selectedSound = (String) mSoundTags[mClickedDialogEntryIndex].toString();
    		setSummary(selectedSound);
    		setValue(selectedSound);
    	} else if (!positiveResult) {
    		// Cancel or Back restores the value recorded when the dialog opened.
    		setValue(mPreviousValue);
    	}
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    	super.onSetInitialValue(restorePersistedValue, defaultValue);
    }
   
}
