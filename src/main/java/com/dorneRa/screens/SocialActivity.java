/*
 * Shows rows linking to the app's social channels, a feedback mail, the newsletter, store rating
 * and sharing, and opens each by handing an intent to another app. One click handler serves all
 * seven rows: it picks the matching launch method by view id and then records the chosen label as
 * an analytics event. Most launchers send an ACTION_VIEW intent with a URL from
 * socialurl.Companion. The Facebook and rating launchers each try an app-specific URI first and
 * fall back to a web address.
 */
package com.dorneRa.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorneRa.CobraApplication;
import com.dorneRa.Flurry.FlurryManager;
import com.dorneRa.Helper.socialurl;
import com.dorneRa.R;
import com.dorneRa.custom.CustomTextviewRobotoMedium;

import java.util.HashMap;
import java.util.Map;

public class SocialActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sociallayout);

        Toolbar toolbar = findViewById(R.id.toolbardevice);
        CustomTextviewRobotoMedium tv = toolbar.findViewById(R.id.toolbar_title);
        ImageView img = toolbar.findViewById(R.id.toolbarBack);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back image goes through onBackPressed, which gives the same result
                // as the system back key.
                SocialActivity.this.onBackPressed();
            }
        });
        tv.setText(getResources().getString(R.string.social));


        LinearLayout lltwitter = findViewById(R.id.lltwitter);
        LinearLayout llfacebook = findViewById(R.id.llfacebook);
        LinearLayout llfeedback = findViewById(R.id.llfeeedback);
        LinearLayout llnewsletter = findViewById(R.id.llnewsletter);
        LinearLayout llrating = findViewById(R.id.llrating);
        LinearLayout llshare = findViewById(R.id.llshare);
        LinearLayout llyoutube = findViewById(R.id.llyoutube);

        // The activity itself listens to every row, and onClick tells the rows apart by view id.
        lltwitter.setOnClickListener(this);
        llyoutube.setOnClickListener(this);
        llfacebook.setOnClickListener(this);
        llfeedback.setOnClickListener(this);
        llnewsletter.setOnClickListener(this);
        llrating.setOnClickListener(this);
        llshare.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // "NA" stays as the label when a view id matches no case, and the event is still posted
        // with that value.
        String s = "NA";
        switch (v.getId()) {
            case R.id.lltwitter:
                s = getString(R.string.social_twitter);
                twittercall();
                break;
            case R.id.llyoutube:
                s = getString(R.string.social_youtube);
                youtube();
                break;
            case R.id.llfacebook:
                s = getString(R.string.social_facebook);
                fbcall();
                break;
            case R.id.llfeeedback:
                s = getString(R.string.social_feedback);
                feedback(getString(R.string.social_mail_subject), getString(R.string.social_mail_body));
                break;
            case R.id.llnewsletter:
                s = getString(R.string.social_newsletter);
                newsletter();
                break;
            case R.id.llrating:
                s = getString(R.string.social_rating);
                rating();
                break;
            case R.id.llshare:
                s = getString(R.string.social_share);
                share();
                break;
        }

        // The event is posted only after the launch method returns. If a launch throws, for
        // instance because no app handles the intent, the exception leaves onClick before anything
        // is posted.
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("Social Links", s);
        FlurryManager.postFlurryAnayticService(CobraApplication.getAppContext(),
                "Social", eventParams, false);
    }

    /*
     * Called to implement the Twitter functionality
     */
    void twittercall() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse( socialurl.Companion.getTwiTTER_URL()));
        // startActivity throws ActivityNotFoundException when no installed app can open the URL,
        // and this launcher does not catch it.
        startActivity(i);
    }

    void youtube() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse( socialurl.Companion.getYOUTUBE_URL()));
        startActivity(i);
    }

    /*
     * Called to implement the Facebook functionality
     */
    void fbcall() {
        Intent i = null;
        try {
            i = new Intent(Intent.ACTION_VIEW);
            // Any exception, including no app handling the scheme URI from getFacebookPageURL,
            // falls back to the web link kept in the social_facebook_link string resource.
            i.setData(Uri.parse(getFacebookPageURL(this)));
            startActivity(i);
        } catch (Exception e) {
            i = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.social_facebook_link)));
            startActivity(i);
        }
    }

    /*
     * Called to implement the Feedback functionality
     */
    void feedback(String subject, String body) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Subject and body are appended to the mailto URI as query parameters exactly as they are
        // passed, with no encoding step.
        i.setData(Uri.parse("mailto:" + "feedback@support.example"
                + "?subject=" + subject + "&body=" + body));
        startActivity(i);
    }

    /*
     * Called to implement the newsletter functionality
     */
    void newsletter() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(socialurl.Companion.getNEWS_LATER()));
        startActivity(i);
    }

    /*
     * Called to implement the rating functionality
     */
    void rating() {
        String packageName = "com.ralroren.iradar";
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it, and
        // MULTIPLE_TASK together with NEW_DOCUMENT opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Intent i = null;
            i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + packageName));
            startActivity(i);
        }
    }

    /*
     * Called to implement the Share functionality
     */
    void share() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        String shareBody = "Hey check out my app at: http://play.google.com/store/apps/details?id=com.ralroren.iradar";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The plain-text type lets any app that accepts shared text receive the fixed message
        // through EXTRA_TEXT.
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

    public String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo(
                    "com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { // newer versions of fb app
                return "fb://facewebmodal/f?href=" +  socialurl.Companion.getFACEBOOK_URL();
            } else { // older versions of fb app
                return "fb://page/" +  socialurl.Companion.getFACEBOOK_PAGE_ID();
            }
        } catch (PackageManager.NameNotFoundException e) {
            return  socialurl.Companion.getFACEBOOK_URL(); // normal web url
        }
    }
}
