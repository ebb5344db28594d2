/*
 * Screen promoting other apps. It shows a Tappx banner at the bottom, opens a store listing for a
 * fixed package, and shows a Tappx interstitial on request. The banner follows the activity
 * lifecycle: it is paused, resumed and destroyed together with the activity.
 */
package com.pelvirel.remeds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.tappx.TAPPXAdBanner;
import com.tappx.TAPPXAdInterstitial;

public class Aplicaciones extends SherlockActivity {
	private static final String APP_PNAME = "com.pelvirel.listomatic";
	private PublisherAdView adBanner = null;

	private String TAPPX_KEY = "YOUR_TAPPX_KEY";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aplicaciones);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

		adBanner = TAPPXAdBanner.ConfigureAndShowAtBottom(this, adBanner,
				TAPPX_KEY);
	}

	public void ListPlus(View v) {

		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + APP_PNAME)));

	}
	
	public void mas_apps(View v){
		TAPPXAdInterstitial.ConfigureAndShow(this, TAPPX_KEY);
	}

	@Override
	public void onPause() 
	{ 
	        TAPPXAdBanner.Pause(adBanner);
	        super.onPause(); 
	} 

	@Override 
	public void onResume() 
	{
	        super.onResume(); 
	        TAPPXAdBanner.Resume(adBanner); 
	} 

	@Override 
	protected void onDestroy() 
	{ 
	        TAPPXAdBanner.Destroy(adBanner);
	        super.onDestroy(); 
	} 
}
