/*
 * Lists monthly subscription products as checkboxes and passes one chosen product id to
 * SpeedLimitActivity for purchase. onCreateView inflates the layout and registers the checkbox
 * listeners. It then restores owned subscriptions from the SUBSCRIPTION_NEW preferences by ticking
 * and disabling their boxes and showing expiry text. Ticking or unticking a box changes its row
 * background through onCheckedChanged and isset. The fragment must be hosted by
 * SpeedLimitActivity, because the subscribe click casts getActivity() to that class.
 */
package com.dorneRa.screens;

import android.content.Context;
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

public class MonthlySubscription extends Fragment implements CompoundButton.OnCheckedChangeListener {

    ColoredButton btMonthlySubscribe;
    HashMap<String, String> prodctMap = new HashMap<>();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.speed_subscription,container,false);
        btMonthlySubscribe = view.findViewById(R.id.btMonthlySubscribe);
        speedlimit_checkBox = view.findViewById(R.id.speedlimit_checkBox);
        v_detector_checkBox = view.findViewById(R.id.v_detector_checkBox);
        premium_checkBox = view.findViewById(R.id.premium_checkBox);
        llspeedlimitsubscription = view.findViewById(R.id.llspeedlimitsubscription);
        llspeedlimitinfosubscription = view.findViewById(R.id.llspeedlimitinfosubscription);
        llvirtualscription = view.findViewById(R.id.llvirtualscription);
        llvirtualinfoscription = view.findViewById(R.id.llvirtualinfoscription);
        llpremiumscription = view.findViewById(R.id.llpremiumscription);
        llpremiuminfoscription = view.findViewById(R.id.llpremiuminfoscription);
        txtpricespeedlimit = view.findViewById(R.id.txtpricespeedlimit);
        txtpricevd = view.findViewById(R.id.txtpricevd);
        txtpricepremium = view.findViewById(R.id.txtpricepremium);
        tv_sl_expiry = view.findViewById(R.id.tv_sl_expiry);
        tv_vd_expiry = view.findViewById(R.id.tv_vd_expiry);
        tv_premium_expiry = view.findViewById(R.id.tv_premium_expiry);
        // Listeners are attached before the stored state is restored below, so each
        // setChecked(true) there also fires onCheckedChanged and gives that row the white
        // background.
        speedlimit_checkBox.setOnCheckedChangeListener(this);
        v_detector_checkBox.setOnCheckedChangeListener(this);
        premium_checkBox.setOnCheckedChangeListener(this);
        btMonthlySubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count =0;
                String productids = "";
                // A box counts only when it is ticked and still enabled, so boxes disabled because
                // the product is already owned are skipped. Each match overwrites productids, so a
                // purchase goes ahead only when exactly one box qualifies.
                if (speedlimit_checkBox.isChecked() && speedlimit_checkBox.isEnabled())
                {
                    count++;
                    productids = "escort.item.speedlimit.monthly.test";
                }
                if (v_detector_checkBox.isChecked()  && v_detector_checkBox.isEnabled())
                {
                    count++;
                    productids = "escort.item.virtualdetector.monthly.test";
                }
                if (premium_checkBox.isChecked() && premium_checkBox.isEnabled())
                {
                    count++;
                    productids = "com.escort.androidui.root.elmon002";
                }
                // Only a single selected product can be purchased
                if (count == 1)
                {
                    // The product id reaches actionBtn1Month on the button's tag.
                    btMonthlySubscribe.setTag(productids);
                    ((SpeedLimitActivity) getActivity()).actionBtn1Month(btMonthlySubscribe);
                }
            }
        });
        SharedPreferences mt = getActivity().getSharedPreferences(ConstantCodes.SUBSCRIPTION_NEW, Context.MODE_PRIVATE);
        // When no set is stored this is null and the loop below throws. The catch then leaves
        // every box unticked and enabled, and values the switch does not list are ignored.
        Set<String>typeSet = mt.getStringSet(ConstantCodes.SUBSCRIPTION_TYPE,null);
        try{
            for (String val:typeSet
                 ) {
                switch (val)
                {
                    case "monthlySL":
                        speedlimit_checkBox.setChecked(true);
                        speedlimit_checkBox.setEnabled(false);
                        // Each type value doubles as the preference key for its expiry text, which
                        // defaults to an empty string.
                        tv_sl_expiry.setText(mt.getString(val,""));
                        break;
                    case "monthlyVD":
                        v_detector_checkBox.setChecked(true);
                        v_detector_checkBox.setEnabled(false);
                        tv_vd_expiry.setText(mt.getString(val,""));
                        break;
                    // monthlySLVD covers both other products. Its expiry fills all three labels,
                    // the selectable rows and the subscribe button are hidden, and the info rows
                    // are shown instead.
                    case "monthlySLVD":
                        premium_checkBox.setChecked(true);
                        premium_checkBox.setEnabled(false);
                        tv_premium_expiry.setText(mt.getString(val,""));
                        tv_sl_expiry.setText(mt.getString(val,""));
                        tv_vd_expiry.setText(mt.getString(val,""));
                        llspeedlimitsubscription.setVisibility(View.GONE);
                        llvirtualscription.setVisibility(View.GONE);
                        llpremiumscription.setVisibility(View.GONE);
                        btMonthlySubscribe.setVisibility(View.GONE);
                        llspeedlimitinfosubscription.setVisibility(View.VISIBLE);
                        llvirtualinfoscription.setVisibility(View.VISIBLE);
                        llpremiuminfoscription.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }catch (Exception e){}

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by checkbox id to the row that belongs to that box.
        switch (buttonView.getId())
        {
            case R.id.speedlimit_checkBox:
                isset(llspeedlimitsubscription,buttonView.isChecked());
                break;
            case R.id.v_detector_checkBox:
                isset(llvirtualscription,buttonView.isChecked());
                break;
            case R.id.premium_checkBox:
                isset(llpremiumscription,buttonView.isChecked());
                break;
        }
    }
    /**
     * Ticked rows get the white background and unticked rows the gray one.
     */
    void isset(LinearLayout ll,boolean t)
    {
        if (t)
            ll.setBackgroundResource(R.drawable.subscription_white);
        else
            ll.setBackgroundResource(R.drawable.speedlimit_grayback);
    }
}
