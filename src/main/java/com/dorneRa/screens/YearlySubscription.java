/*
 * Builds a fragment for buying yearly plans: three check boxes select a speed limit, virtual
 * detector or premium plan, and one button buys the chosen plan through the host activity. Plans
 * already owned are read from shared preferences and shown checked and disabled, with their expiry
 * text. An owned premium plan replaces the selectable rows with info rows and hides the button.
 * Each check box change recolours its row, including the changes made while restoring owned plans.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorneRa.R;
import com.dorneRa.custom.ColoredButton;
import com.dorneRa.utils.ConstantCodes;

import java.util.HashMap;
import java.util.Set;

public class YearlySubscription extends Fragment implements CompoundButton.OnCheckedChangeListener {

	ColoredButton btMonthlySubscribe;
	HashMap<String, String> prodctMap = new HashMap<String, String>();

	CheckBox speedlimit_checkBox = null;
	CheckBox v_detector_checkBox = null;
	CheckBox premium_checkBox = null;

	LinearLayout llspeedlimitsubscription = null;
	LinearLayout llvirtualscription = null;
	LinearLayout llpremiumscription = null;

	LinearLayout llspeedlimitinfosubscription = null;
	LinearLayout llvirtualinfoscription = null;
	LinearLayout llpremiuminfoscription = null;

	TextView tv_sl_expiry = null;
	TextView tv_vd_expiry = null;
	TextView tv_premium_expiry = null;

	TextView txtpricespeedlimit = null;
	TextView txtpricevd = null;
	TextView txtpricepremium = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	   View rootView = inflater.inflate(R.layout.speed_subscription, container, false);

		btMonthlySubscribe = rootView.findViewById(R.id.btMonthlySubscribe);

		speedlimit_checkBox = rootView.findViewById(R.id.speedlimit_checkBox);
		v_detector_checkBox = rootView.findViewById(R.id.v_detector_checkBox);
		premium_checkBox = rootView.findViewById(R.id.premium_checkBox);

		llspeedlimitsubscription = rootView.findViewById(R.id.llspeedlimitsubscription);
		llspeedlimitinfosubscription = rootView.findViewById(R.id.llspeedlimitinfosubscription);

		llvirtualscription = rootView.findViewById(R.id.llvirtualscription);
		llvirtualinfoscription = rootView.findViewById(R.id.llvirtualinfoscription);

		llpremiumscription = rootView.findViewById(R.id.llpremiumscription);
		llpremiuminfoscription = rootView.findViewById(R.id.llpremiuminfoscription);


		tv_sl_expiry = rootView.findViewById(R.id.tv_sl_expiry);
		tv_vd_expiry = rootView.findViewById(R.id.tv_vd_expiry);
		tv_premium_expiry = rootView.findViewById(R.id.tv_premium_expiry);

		txtpricespeedlimit = rootView.findViewById(R.id.txtpricespeedlimit);
		txtpricevd = rootView.findViewById(R.id.txtpricevd);
		txtpricepremium = rootView.findViewById(R.id.txtpricepremium);

		// Listeners are attached before the owned plans are restored below, so the
		// setChecked(true) calls there also fire onCheckedChanged and turn the owned rows white.
		speedlimit_checkBox.setOnCheckedChangeListener(this);
		v_detector_checkBox.setOnCheckedChangeListener(this);
		premium_checkBox.setOnCheckedChangeListener(this);

		btMonthlySubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String skuitem = "";

				int checked = 0;

				// Disabled boxes mark plans already owned, so they are not counted. When several
				// boxes qualify, the SKU of the last one checked overwrites the others, but the
				// count then blocks the purchase.
				if (speedlimit_checkBox.isChecked() && speedlimit_checkBox.isEnabled()) {
					skuitem = "escort.item.speedlimit.yearly.test";
					checked = 1;
				}
				if (v_detector_checkBox.isChecked() && v_detector_checkBox.isEnabled()) {
					checked = checked + 1;
					skuitem = "escort.item.virtualdetector.yearly.test";
				}
				if (premium_checkBox.isChecked() && premium_checkBox.isEnabled()) {
					checked = checked + 1;
					skuitem = "com.escort.androidui.root.elyear002";
				}

				// Only a single selected product can be purchased at once
				if (checked == 1) {
					// The SKU travels on the button's tag to actionBtn1Month, and the cast
					// requires the host activity to be a SpeedLimitActivity. Example: speed limit
					// and premium both checked and enabled give checked = 2, so nothing is bought.
					btMonthlySubscribe.setTag(skuitem);
					((SpeedLimitActivity) getActivity()).actionBtn1Month(btMonthlySubscribe);
				}
			}
		});


		SharedPreferences sp = this.getActivity().getSharedPreferences(ConstantCodes.SUBSCRIPTION_NEW,Activity.MODE_PRIVATE);
		// Each entry of this set names an owned plan and is also the key of that plan's expiry
		// string in the same preferences.
		Set<String> subscriptions = sp.getStringSet(ConstantCodes.SUBSCRIPTION_TYPE, null);

		// When nothing was saved the set is null, so the loop throws, the empty catch swallows it,
		// and the screen keeps its unselected state.
		try
		{
			for(String item:subscriptions)
			{
				switch (item)
				{
					case "annualSL":
						speedlimit_checkBox.setChecked(true);
						speedlimit_checkBox.setEnabled(false);
						tv_sl_expiry.setText(sp.getString(item, ""));
						break;
					case "annualVD":
						v_detector_checkBox.setChecked(true);
						v_detector_checkBox.setEnabled(false);
						tv_vd_expiry.setText(sp.getString(item, ""));
						break;
					// An owned premium plan covers both other plans, so all three expiry fields
					// get its expiry and only the info rows stay visible. As the last case it
					// needs no break.
					case "annualSLVD":
						premium_checkBox.setChecked(true);
						premium_checkBox.setEnabled(false);
						tv_premium_expiry.setText(sp.getString(item, ""));

						tv_sl_expiry.setText(sp.getString(item, ""));
						tv_vd_expiry.setText(sp.getString(item, ""));

						llspeedlimitsubscription.setVisibility(View.GONE);
						llvirtualscription.setVisibility(View.GONE);
						llpremiumscription.setVisibility(View.GONE);
						btMonthlySubscribe.setVisibility(View.GONE);

						llspeedlimitinfosubscription.setVisibility(View.VISIBLE);
						llvirtualinfoscription.setVisibility(View.VISIBLE);
						llpremiuminfoscription.setVisibility(View.VISIBLE);
				}
			}
		}
		catch (Exception e){}

		return rootView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Picks the row that belongs to the toggled box by view id; any other id is ignored.
		switch (buttonView.getId()) {
			case R.id.speedlimit_checkBox:
				isset(llspeedlimitsubscription, buttonView.isChecked());
				break;
			case R.id.v_detector_checkBox:
				isset(llvirtualscription, buttonView.isChecked());
				break;
			case R.id.premium_checkBox:
				isset(llpremiumscription, buttonView.isChecked());
				break;
		}
	}

	/**
	 * White background marks a selected row and gray an unselected one; callers pass the box's
	 * current checked state.
	 */
	void isset(LinearLayout ll, boolean check) {

		if (check)
			ll.setBackgroundResource(R.drawable.subscription_white);
		else
			ll.setBackgroundResource(R.drawable.speedlimit_grayback);
	}
}
