package com.pelvirel.remeds;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Listener del anuncio intersticial. Quien lo usa muestra el anuncio solo si isLoaded(), asi que
 * aqui solo se registra el motivo cuando falla la carga.
 */
public class ToastAdListenerInterstitial extends AdListener {
  private Context mContext;

  public ToastAdListenerInterstitial(Context context) {
    this.mContext = context;
  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
    String errorReason = "";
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
  }

  @Override
  public void onAdLeftApplication() {
  }

  @Override
  public void onAdOpened() {
  }

  @Override
  public void onAdLoaded() {
  }

  @Override
  public void onAdClosed() {
  }
}
