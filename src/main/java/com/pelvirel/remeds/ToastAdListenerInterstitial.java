package com.pelvirel.remeds;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Listener del anuncio intersticial. Quien lo usa muestra el anuncio solo si isLoaded(), asi que
 * no hay vista que mostrar u ocultar como en ToastAdListener.
 */
public class ToastAdListenerInterstitial extends AdListener {

  public ToastAdListenerInterstitial(Context context) {
  }
}
