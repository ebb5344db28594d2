/*
 * Runs FlurryAgent sessions per Context with reference counting. The first p for a Context starts
 * the session with its key, later p objects with the same key join it, and the session ends when
 * the last one leaves. A second key for a running Context is refused. Listeners l are kept one per
 * ad space, and the shared j callback is set on FlurryAds only while at least one l is registered,
 * so j can route each callback by ad space. The s methods pass a context, ad space and container
 * to FlurryAds, and a(s) applies targeting before the fetch.
 */
package com.google.ads.mediation.flurry.impl;

import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class h {

	static final String a =h.class.getSimpleName();

    private static final h b = new h();
	public static h a() {
		return b;
	}
	
	/**
	 * Maps each Context to the key of its running session; it is only read or written while
	 * holding the lock on d, so the two maps change together.
	 */
	private final Map<Context, String> c = new HashMap<Context, String>();
	/**
	 * Maps each Context to the p objects sharing its session; a key is present exactly while that
	 * session runs through this class.
	 */
	private final Map<Context, List<p>> d = new HashMap<Context, List<p>>();
	private final Map<String, l> e = new HashMap<String, l>();
	
	private final FlurryAdListener f;
	
	private h() {
		this.f = new j(this);		
	}
	
	/**
	 * The low-level start runs inside the lock, so a second caller for the same Context finds the
	 * entry and does not start the session twice. A key that differs by equals throws m before
	 * anything is added.
	 */
	public void a(p session) throws Exception{
		aj.a(a,"start ad project session");
		List<p> sessionList;
		synchronized(d){
			sessionList = d.get(session.a());
			if(sessionList!=null){
				aj.a(a,"FlurryAgent session already exists for given context");
                if(!session.b().equals(c.get(session.a())))
				{
					aj.b(a,"FlurryAgent session already exists for given context but with different project api key, this case is not supported by FlurryAgentSDK");
					throw new m("ad session for context "+session.a()+" is already running with different project api key");    						
				} 
				aj.a(a,"reuse existing FlurryAgent session");
				sessionList.add(session);
			}else{
				aj.a(a,"create new FlurryAgent session ");
				sessionList = new ArrayList<p>();
				sessionList.add(session);
				d.put(session.a(),sessionList);
				c.put(session.a(), session.b());
				a(session.a(), session.b(), session.c());
			}
		}
	}
	
	/**
	 * The session ends only when the removal succeeds and leaves the list empty. A p that was
	 * never added, or a Context with no entry, changes nothing, so each successful a(p) needs one
	 * matching call here.
	 */
	public void b(p session) {
		aj.a(a,"stop ad project session");
		List<p> sessionList;
		synchronized(d){
			sessionList = d.get(session.a());
			if(sessionList!=null){
					if(sessionList.remove(session) && sessionList.size()==0){
						a(session.a());
						c.remove(session.a());
						d.remove(session.a());
					}
			}
		}
	}
	
	/**
	 * A second l for the same space throws n; only the change from zero to one entry installs f,
	 * so FlurryAds gets the callback once however many spaces register.
	 */
	public void a(String adSpace, l list) throws Exception{
		aj.a(a,"register ad space notification listener");
		synchronized(e){
			if(e.containsKey(adSpace)){
				aj.b(a,"FlurryAgent session already has listener for for given ad space, this case is not supported by FlurryAgentSDK");
				throw new n("ad listener for adSpace "+adSpace+" is already registered");
			}
			e.put(adSpace, list);
			if(1==e.size()){
				c();
			}
		}
	}
	
	/**
	 * Unregisters only when the stored l is this very instance (==), so an older l cannot remove a
	 * newer one; emptying the map clears the FlurryAds listener.
	 */
	public void b(String adSpace, l list) {
		aj.a(a,"unregister ad space notification listener");
		synchronized(e){
			if(list == e.get(adSpace)){
				if(null != e.remove(adSpace)){
					if(e.size()==0){
						d();
					}
				}
			}
		}
	}
	
	public l a(String adSpace) {
		synchronized(e){
			return e.get(adSpace);
		}
	}
	
	/**
	 * Targeting from b() is set first, so the fetch for ad space b().a() goes out after age,
	 * gender, location, keywords and test mode.
	 */
	public void a(s adSpaceSession){
		aj.a(a,"start ad space session");

		a(adSpaceSession.b());
		a(
				adSpaceSession.a(), 
				adSpaceSession.b().a(), 
				adSpaceSession.c());
	}
	
	public void b(s adSpaceSession){
		aj.a(a,"stop ad space session");
		
		b(
				adSpaceSession.a(), 
				adSpaceSession.b().a(), 
				adSpaceSession.c());
	}
	
	public void c(s adSpaceSession){
		aj.a(a,"show ad space session");

		c(
				adSpaceSession.a(), 
				adSpaceSession.b().a(), 
				adSpaceSession.c());
	}
	
	public void d(s adSpaceSession){
		aj.a(a,"hide ad space session");
		
		d(
				adSpaceSession.a(), 
				adSpaceSession.b().a(), 
				adSpaceSession.c());
	}
	
	private void a(Context context, String apiKey, boolean enableLogging){
		aj.a(a,"start low level FlurryAgent session");
		aj.a(a,"FlurryAgent SDK version: "+FlurryAgent.getAgentVersion());
    	
    	FlurryAgent.setLogEnabled(enableLogging);

        FlurryAgent.onStartSession(context, apiKey);     
        FlurryAds.initializeAds(context);
	}
	
	private void a(Context context){
		aj.a(a,"stop low level FlurryAgent session");
		
		FlurryAgent.onEndSession(context);
		FlurryAgent.setLogEnabled(false);
	}
	
	private void a(q adConfig){
		aj.a(a,"configure low level FlurryAgent session");
		
		if(null!=adConfig){
	        // configure ad targeting
	        FlurryAgent.setAge(null!=adConfig.c()?adConfig.c():0);
	        // r.FEMALE maps to 0, r.MALE to 1, and any other value or null to -1; a null age is
	        // sent as 0.
	        FlurryAgent.setGender((byte)(null!=adConfig.d()?(r.FEMALE==adConfig.d()?0:(r.MALE==adConfig.d()?1:-1)):-1));
	
	        // configure ad location
	        Location location = adConfig.e();
	        if(null!=location){
	        	FlurryAds.setLocation((float)location.getLatitude(),(float)location.getLongitude());
	        }
	
	        // configure ad keywords
	        Map<String, String> keywords = new HashMap<String, String>();
	        // Each keyword is followed by a space, so ["a", "b"] becomes "a b " under
	        // UserPreference; with no keywords an empty map is still passed.
	        if(null!=adConfig.f() && adConfig.f().size()!=0){
		        StringBuilder builder = new StringBuilder();
		        for(String keyword:adConfig.f()){
		        	builder.append(keyword).append(" ");
		        }
	        	keywords.put("UserPreference", builder.toString());
	        }
	        FlurryAds.setTargetingKeywords(keywords);
	
	        // set to test mode
	        FlurryAds.enableTestAds(adConfig.g());
		}
	}
	
	private void a(Context context, String adSpace, ViewGroup adContainer){
		aj.a(a,"start low level FlurryAgent ad loading");

        FlurryAds.fetchAd(context, adSpace, adContainer, FlurryAdSize.BANNER_BOTTOM);
	}
	private void b(Context context, String adSpace, ViewGroup adContainer){
		aj.a(a,"stop low level FlurryAgent ad loading: NOT implemented by FlurryAgent SDK");
	}

	private void c(Context context, String adSpace, ViewGroup adContainer){
		aj.a(a,"display low level FlurryAgent ad");
        FlurryAds.displayAd(context, adSpace, adContainer);
	}
	
	private void d(Context context, String adSpace, ViewGroup adContainer){
		aj.a(a,"hide low level FlurryAgent ad");
		FlurryAds.removeAd(context, adSpace, adContainer);
	}
	
	private void c(){
		aj.a(a,"set low level FlurryAgent listener");

        FlurryAds.setAdListener(f);
	}
	private void d(){
		aj.a(a,"unset low level FlurryAgent listener, set it to null");
		FlurryAds.setAdListener(null);
	}

}
