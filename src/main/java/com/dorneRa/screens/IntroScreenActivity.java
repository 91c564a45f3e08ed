/*
 * Shows an auto-advancing carousel of six images with matching headline and subtext, plus buttons
 * to log in or register. onCreate fills the text arrays before init, so the adapter and page
 * listener get filled arrays, and then binds the buttons. A Timer thread posts to a handler every
 * 2 seconds to advance the pager, wrapping after the last page; the first touch on the pager
 * cancels the timer for good. Login and register each open their screen and finish this one.
 */
package com.dorneRa.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.ExternalParameter;
import com.dorneRa.R;
import com.dorneRa.adapter.SlidingImage_Adapter;
import com.dorneRa.custom.CirclePageIndicator;
import com.dorneRa.utils.ShowLogToast;

import java.util.Timer;
import java.util.TimerTask;

public class IntroScreenActivity extends Activity implements View.OnClickListener {
    LinearLayout llContinueWithoutLogin;
    TextView tvMainText;
    TextView tvSubText;
    TextView tvSubTextForNew;
    LinearLayout llLogin;
    LinearLayout llRegister;

    private ViewPager mPager;

    /**
     * The array order sets the page order and must line up with the MainText and SubText indexes;
     * page 0 uses the carousel_6 resources.
     */
    private Integer[] IMAGES =
            {R.drawable.carousel_6, R.drawable.carousel_1, R.drawable.carousel_2,
                    R.drawable.carousel_3, R.drawable.carousel_4, R.drawable.carousel_5};

    /**
     * Sized to match the six images, because onPageScrolled indexes these arrays by page position.
     */
    private String[] MainText = new String[6];
    private String[] SubText = new String[6];

    /**
     * The next page the timer will show; onPageSelected also writes it, so after a swipe the timer
     * continues from the page the user chose.
     */
    private int currentPage = 0;
    private int NUM_PAGES = 0;
    private Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExternalParameter.init = false;
        ExternalParameter.getserverURL();
        setContentView(R.layout.activity_intro_screen);
        MainText[0] = getResources().getString(R.string.carousel_main_6);
        MainText[1] = getResources().getString(R.string.carousel_main_1);
        MainText[2] = getResources().getString(R.string.carousel_main_2);
        MainText[3] = getResources().getString(R.string.carousel_main_3);
        MainText[4] = getResources().getString(R.string.carousel_main_4);
        MainText[5] = getResources().getString(R.string.carousel_main_5);

        SubText[0] = getResources().getString(R.string.carousel_sub_6);
        SubText[1] = getResources().getString(R.string.carousel_sub_1);
        SubText[2] = getResources().getString(R.string.carousel_sub_2);
        SubText[3] = getResources().getString(R.string.carousel_sub_3);
        SubText[4] = getResources().getString(R.string.carousel_sub_4);
        SubText[5] = getResources().getString(R.string.carousel_sub_5);

        init();
        bindID();
    }

    private void bindID() {
        llContinueWithoutLogin = findViewById(R.id.llContinueWithoutLogin);
        tvMainText = findViewById(R.id.tvMainText);
        tvSubText = findViewById(R.id.tvSubText);
        tvSubTextForNew = findViewById(R.id.tvSubTextForNew);
        llLogin = findViewById(R.id.llLogin);
        llRegister = findViewById(R.id.llRegister);

        llContinueWithoutLogin.setOnClickListener(this);
        llLogin.setOnClickListener(this);
        llRegister.setOnClickListener(this);
    }

    private void init() {
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(new SlidingImage_Adapter(IntroScreenActivity.this, IMAGES, MainText, SubText));
        CirclePageIndicator indicator = (CirclePageIndicator)
                findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        // The 5 dp radius is converted to pixels, for example 10 px at density 2.
        final float density = getResources().getDisplayMetrics().density;
        indicator.setRadius(5 * density);
        NUM_PAGES = IMAGES.length;
        // Auto start of viewpager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // The post-increment below leaves currentPage at 6 after page 5 is shown; this
                // check then wraps it back to page 0.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        swipeTimer = new Timer();
        // The first tick comes after 2000 ms and the rest every 2000 ms; Timer runs on its own
        // thread, so the page change goes through the handler made in onCreate.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 2000, 2000);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
                // Page 0 uses the alternative subtext view and hides the normal one; every other
                // page does the reverse.
                if (pos == 0) {
                    tvSubText.setVisibility(View.GONE);
                    tvSubTextForNew.setVisibility(View.VISIBLE);
                } else {
                    tvSubText.setVisibility(View.VISIBLE);
                    tvSubTextForNew.setVisibility(View.GONE);
                }
                // The text follows the leftmost visible page reported while scrolling.
                tvMainText.setText(MainText[pos]);
                tvSubText.setText(SubText[pos]);
                tvSubTextForNew.setText(SubText[pos]);

            }

            @Override
            public void onPageScrollStateChanged(int pos) {
            }
        });
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A cancelled Timer cannot be rescheduled, so auto-advance ends for good;
                // returning false still lets the pager handle the swipe.
                swipeTimer.cancel();
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no more page changes are posted after the activity is destroyed.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llContinueWithoutLogin: {
                // Continuing without login only shows a toast and leaves this screen open.
                ShowLogToast.ShowToast(IntroScreenActivity.this, "Not Supported", Toast.LENGTH_LONG);
            }
            break;
            case R.id.llLogin: {
                // Built with the application context; the transition and finish remove this screen
                // from the back stack.
                startActivity(new Intent(CobraApplication.getAppContext(), LoginActivity.class));
                overridePendingTransition(R.anim.rightto, R.anim.left);
                finish();
            }break;

            case R.id.llRegister: {
                // Register follows the same transition and finish as login.
                startActivity(new Intent(CobraApplication.getAppContext(), EmailRegistrationActivity.class));
                overridePendingTransition(R.anim.rightto, R.anim.left);
                finish();
            }
            break;
        }
    }
}
