/*
 * Presents the terms-of-use disclaimer and, once the user accepts, records the first launch and
 * hands over to the intro screen. onCreate installs a layout-inflater factory that gives every
 * inflated Button the regular Roboto typeface, then initializeControl sets the layout, builds the
 * toolbar and wires the accept button. Accepting starts IntroScreenActivity with FIRST_TIME_LAUNCH
 * set to true, writes isthisfirstlaunch = 1 to the FirstBootup preferences and finishes this
 * screen. onDestroy detaches the accept listener again.
 */
package com.dorneRa.screens;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.custom.CustomTextviewRobotoMedium;
import com.dorneRa.utils.Utility;

public class LegalDisclaimer extends AppCompatActivity{
	
	private Button mAccept;
	SharedPreferences .Editor editor;

	private void initializeControl() {
		
		setContentView(R.layout.legal_disclaimer);
		mAccept= findViewById(R.id.bLDAccept);

		setToolbar();

		// The editor is created once here and kept in a field so the click handler can reuse it;
		// mode 0 is Context.MODE_PRIVATE.
		editor = getSharedPreferences("FirstBootup",0).edit();


		mAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CobraApplication.getAppContext(), IntroScreenActivity.class);
				intent.putExtra("FIRST_TIME_LAUNCH", true);
				startActivity(intent);
				editor.putInt("isthisfirstlaunch",1);
				// commit writes synchronously, so the flag is stored before this screen finishes.
				editor.commit();
				finish();
			}
		});
	}

	private void setToolbar(){

		final Toolbar toolbar = findViewById(R.id.toolbar_legal);
		CustomTextviewRobotoMedium title = toolbar.findViewById(R.id.toolbar_title);
		ImageView imgviw_back = toolbar.findViewById(R.id.toolbarBack) ;

		imgviw_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		title.setText(getResources().getString(R.string.terms_of_use));

		// Setting toolbar as the ActionBar with setSupportActionBar() call
		setSupportActionBar(toolbar);

		// The ActionBar title is emptied so only the custom title view inside the toolbar shows
		// text.
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
	}
	
	private void nullifyResources() {

		mAccept.setOnClickListener(null);
		mAccept = null;
	}

	
	protected void onCreate(Bundle savedInstanceState) {

		final Typeface font = TypefaceManager.typeface_roboto_regular(this);

		LayoutInflater.Factory factory = new LayoutInflater.Factory() {

			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {

				View view = Utility.tryInflate(name, context, attrs);

				// A null result fails instanceof and is returned unchanged, as is any view that is
				// not a Button.
				if (view instanceof Button) {

					((Button) view).setTypeface(font);

				}

				return view;

			}
		};

		// An inflater accepts a factory only once, so this must come before super.onCreate, where
		// AppCompat would otherwise install its own.
		getLayoutInflater().setFactory(factory);

		super.onCreate(savedInstanceState);

		initializeControl();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// nullifyResources relies on mAccept having been assigned in onCreate; it runs after
		// super.onDestroy.
		nullifyResources();
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
