/*
 * Receives FlurryAds callbacks for the h that built it and forwards each one to the l registered
 * for that ad space. The l is looked up through h.a(String) on every call, so listeners added or
 * removed later are honoured, and a callback for a space with no l is dropped. Render and
 * video-completion callbacks do nothing, and every ad is allowed to display.
 */
package com.google.ads.mediation.flurry.impl;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;

final class j implements FlurryAdListener{
	
	final h a;
	
	j(h adManager){
		this.a = adManager;
	}

	@Override
	public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
		aj.a(h.a,"shouldDisplayAd recevied from low level FlurryAgent session");
		return true;
	}

	@Override
	public void onAdClosed(String adSpace) {
		aj.a(h.a,"onAdClosed recevied from low level FlurryAgent session");
		l list = a.a(adSpace);
		if(null!=list){
			list.e(adSpace);
		}
	}

	@Override
	public void onApplicationExit(String adSpace) {
		aj.a(h.a,"onApplicationExit recevied from low level FlurryAgent session");
		l list = a.a(adSpace);
		if(null!=list){
			list.c(adSpace);
		}
	}

	@Override
	public void onRendered(String adSpace) {
		
	}

	@Override
	public void onRenderFailed(String adSpace) {
		aj.a(h.a,"onRenderFailed recevied from low level FlurryAgent session");
		l list = a.a(adSpace);
		if(null!=list){
			// A render failure reaches l.a as INTERNAL_ERROR, while spaceDidFailToReceiveAd
			// reaches the same method with NO_FILL.
			list.a(adSpace, k.INTERNAL_ERROR);
		}
	}

	@Override
	public void spaceDidReceiveAd(String adSpace) {
		aj.a(h.a,"spaceDidReceiveAd recevied from low level FlurryAgent session");
		l list = a.a(adSpace);
		if(null!=list){
			list.b(adSpace);
		}
	}

	@Override
	public void spaceDidFailToReceiveAd(String adSpace) {
		aj.a(h.a,"spaceDidFailToReceiveAd recevied from low level FlurryAgent session");
		l list = a.a(adSpace);

		if(null!=list){
			list.a(adSpace, k.NO_FILL);
		}
	}

	@Override
	public void onAdClicked(String adSpace) {
		aj.a(h.a,"onAdClicked recevied from low level FlurryAgent session");
		l list = a.a(adSpace);
		if(null!=list){
			list.a(adSpace);
		}
	}

	@Override
	public void onAdOpened(String adSpace) {
		aj.a(h.a,"onAdOpened recevied from low level FlurryAgent session");
		l list = a.a(adSpace);
		if(null!=list){
			list.d(adSpace);
		}
	}

	@Override
	public void onVideoCompleted(String adSpace) {
		
	}

}
