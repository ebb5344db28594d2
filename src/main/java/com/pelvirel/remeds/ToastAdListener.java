/*
 * Shows the given AdView when an ad loads and hides it when loading fails, printing a short reason
 * for the failure. The two-argument constructor supplies the view that both callbacks change; the
 * open, leave and close callbacks do nothing.
 */
package com.pelvirel.remeds;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ToastAdListener extends AdListener {
  private Context mContext;
  private AdView adView;

  public ToastAdListener(Context context,AdView adview) {
    this.mContext = context;
    this.adView=adview;
  }
  
  public ToastAdListener(Context context) {
	    this.mContext = context;
	  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
    String errorReason = "";
    // A code not listed here leaves errorReason empty, so an empty line is printed.
    switch(errorCode) {
      case AdRequest.ERROR_CODE_INTERNAL_ERROR:
        errorReason = "Internal error";
        break;
      case AdRequest.ERROR_CODE_INVALID_REQUEST:
        errorReason = "Invalid request";
        break;
      case AdRequest.ERROR_CODE_NETWORK_ERROR:
        errorReason = "Network Error";
        break;
      case AdRequest.ERROR_CODE_NO_FILL:
        errorReason = "No fill";
        break;
    }
    System.out.println(errorReason);
    // GONE rather than INVISIBLE, so the empty banner takes no layout space.
    adView.setVisibility(View.GONE);
  }

  @Override
  public void onAdLeftApplication() {
  }

  @Override
  public void onAdOpened() {
  }

  @Override
  public void onAdLoaded() {
	  adView.setVisibility(View.VISIBLE);
	  
  }

  @Override
  public void onAdClosed() {
  }
}
