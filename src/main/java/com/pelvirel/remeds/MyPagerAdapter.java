/*
 * Builds up to three tip pages for a ViewPager from the integer held as a string under
 * "contador_tips" in the default SharedPreferences. getCount, instantiateItem and getPageTitle
 * each re-read that counter on every call, so the page count, the tip indices and the page titles
 * all follow the same stored value. Each page view is inflated, added to the pager and returned as
 * its own key. destroyItem and isViewFromObject work on that view.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends PagerAdapter {
	
	LayoutInflater inflater;
	Context context;
	List<Tips> Ltips;
	
	public MyPagerAdapter(Context context) {
		this.context=context;
	}
	
	@Override
	public int getCount() {
		SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(context);
		int cant;
		// Page count from the counter: 0 gives one page, 1 gives two, and 2 or more, or any
		// negative value, gives three. A non-numeric stored string makes Integer.parseInt throw
		// NumberFormatException.
		int contador = Integer.parseInt(preferencias.getString("contador_tips", "0"));
		
		if(contador==0){
			cant=1;
		}else if(contador==1){
			cant=2;
		}else if(contador>=2){
			cant=3;
		}else{cant=3;}
		
		return cant;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(View collection, int position) {		
		
	LayoutInflater inflater = (LayoutInflater)collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View view = null;	
	
	SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(context);
	int contador = Integer.parseInt(preferencias.getString("contador_tips", "0"));
	final int indexFirst,indexSecond,indexThird;	
	
	// Tip index per page from counter n. 0 gives 0,0,0. 1 gives 0,1,1. n of 2 or more gives n-2,
	// n-1, n, so 5 gives 3,4,5. A negative n falls to the else branch and gives 2,2,2.
	if(contador==0){
		indexFirst=0;
		indexSecond=0;
		indexThird=0;
	}else if(contador==1){
		indexThird=contador;
		indexSecond=contador;
		indexFirst=indexSecond-1;
	}else if(contador>=2){
		indexThird=contador;
		indexSecond=indexThird-1;
		indexFirst=indexSecond-1;
	}else{
		indexFirst=2;
		indexSecond=2;
		indexThird=2;
	}
	
	
	
	Ltips = new ArrayList<Tips>();
	// Number of tips, used only to decide whether the third page still has a tip to show.
	final int tam=context.getResources().getStringArray(R.array.tips).length;
	
	
	// Each case inflates a page, inserts it at index 0 of the pager and leaves it in view, which
	// is returned as the page key.
	switch (position) {
	case 0:
		//Primer TIP
		view = inflater.inflate(R.layout.tips_layout, null);
		final TextView tvtitulo = (TextView) view.findViewById(R.id.tvTitTip);
		final TextView tvtip = (TextView) view.findViewById(R.id.tvDetTip);
		final TextView tvFuente = (TextView) view.findViewById(R.id.tvFuenteTip);
		Button btnFacebook = (Button) view.findViewById(R.id.btnFacebook);
		Button btnTwitter = (Button) view.findViewById(R.id.btntwitter);
		
		// Title and body come from the same index of R.array.tips_tit and R.array.tips, so the two
		// arrays are read in parallel.
		if(indexFirst>=0){
			tvtitulo.setText(context.getResources().getStringArray(R.array.tips_tit)[indexFirst]);
			tvtip.setText(context.getResources().getStringArray(R.array.tips)[indexFirst]);
		}

		btnTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
			}
		});
		((ViewPager) collection).addView(view, 0);
		break;
	case 1:
		//Segundo TiP
		view = inflater.inflate(R.layout.tips_layout, null);
		final TextView tvtitulo2 = (TextView) view.findViewById(R.id.tvTitTip);
		final TextView tvtip2 = (TextView) view.findViewById(R.id.tvDetTip);
		final TextView tvFuente2 = (TextView) view.findViewById(R.id.tvFuenteTip);
		Button btnFacebook2 = (Button) view.findViewById(R.id.btnFacebook);		
		Button btnTwitter2 = (Button) view.findViewById(R.id.btntwitter);
		
		if(indexSecond>=0){
			tvtitulo2.setText(context.getResources().getStringArray(R.array.tips_tit)[indexSecond]);
			tvtip2.setText(context.getResources().getStringArray(R.array.tips)[indexSecond]);
		}

		((ViewPager) collection).addView(view, 0);
		break;
	case 2:
		//Tercer Tip
		if(indexThird>=tam){
			view = inflater.inflate(R.layout.no_more_tips_layout, null);
		}else{
			view = inflater.inflate(R.layout.tips_layout, null);
			final TextView tvtitulo3 = (TextView) view.findViewById(R.id.tvTitTip);
			final TextView tvtip3 = (TextView) view.findViewById(R.id.tvDetTip);
			final TextView tvFuente3 = (TextView) view.findViewById(R.id.tvFuenteTip);
			Button btnFacebook3 = (Button) view.findViewById(R.id.btnFacebook);		
			Button btnTwitter3 = (Button) view.findViewById(R.id.btntwitter);
			
			if(indexThird>=0){
				tvtitulo3.setText(context.getResources().getStringArray(R.array.tips_tit)[indexThird]);
				tvtip3.setText(context.getResources().getStringArray(R.array.tips)[indexThird]);
			}

		}
		((ViewPager) collection).addView(view, 0);
		break;

	// Any other position adds nothing and returns null.
	default:
		break;
	}
	return view;
	}

	/**
	 * The object here is the view that instantiateItem returned, so removing it detaches that
	 * page.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check, since instantiateItem uses the page view itself as the key.
		return view == object;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";
		String titleFirst="",titleSecond="",titleThird="";
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int contador = Integer.parseInt(pref.getString("contador_tips", "0"));
		
		// Titles per counter: 0 gives hoy for every page; 1 gives ayer, hoy, antesdeayer; 2 or
		// more gives antesdeayer, ayer, hoy. A negative counter leaves all three titles empty.
		if(contador==0){
			titleFirst=context.getResources().getString(R.string.hoy);
			titleSecond=context.getResources().getString(R.string.hoy);
			titleThird=context.getResources().getString(R.string.hoy);
		}else if(contador==1){
			titleFirst=context.getResources().getString(R.string.ayer);
			titleSecond=context.getResources().getString(R.string.hoy);
			titleThird=context.getResources().getString(R.string.antesdeayer);
		}else if(contador>=2){
			titleFirst=context.getResources().getString(R.string.antesdeayer);
			titleSecond=context.getResources().getString(R.string.ayer);
			titleThird=context.getResources().getString(R.string.hoy);			
		}

		switch (position) {
		case 0:
			title = titleFirst;
			break;
		case 1:
			title = titleSecond;
			break;
		case 2:
			title = titleThird;
			break;

		default:
			break;
		}
		return title;
	}
	
	@Override
	public Parcelable saveState() {
		// Null means the adapter keeps no saved state, so pages are rebuilt from preferences.
		return null;
	}
}
