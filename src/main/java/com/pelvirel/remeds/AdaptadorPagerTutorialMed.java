/*
 * Provides a ViewPager with six medication tutorial pages. instantiateItem inflates
 * tutorial_adapter for each position, fills in step text, image and the tut_med_tit title,
 * attaches the page to the pager and returns it as its own key. isViewFromObject and destroyItem
 * rely on that key. Only the sixth page shows a button that records true under
 * ActividadMedicamentos in the "tutorial" preferences and finishes the host, so the Context given
 * to the constructor has to be an Activity.
 */
package com.pelvirel.remeds;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AdaptadorPagerTutorialMed extends PagerAdapter {

	/**
	 * Resource lookups and the final finish call both go through this field. The no-argument
	 * constructor leaves it null.
	 */
	Context context;
	LayoutInflater inflater;
			
	public AdaptadorPagerTutorialMed(Context context){
		this.context = context;
	}
	public AdaptadorPagerTutorialMed(){
		
	}
	@Override
	public int getCount() {
		// Six pages, one switch case for each of positions 0 through 5. The count and the cases
		// must change together.
		return 6;
	}
	@Override
	public Object instantiateItem(View collection, int position) {
		
		
		// Taken from the pager's context on every call. Strings and drawables are read from the
		// stored context.
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 int resId = 0;
		 View view = null;
		   switch (position) {
		   case 0:
		     
			   
		     resId = R.layout.tutorial_adapter;
		     // Inflated without a parent. The pager attaches it after the switch.
		     view = inflater.inflate(resId, null);
		     
		     TextView tvtutorial = (TextView)view.findViewById(R.id.tvtutorial);
		     tvtutorial.setText(context.getResources().getString(R.string.tut_med_step1));
		     // Allows long step text to scroll within its TextView.
		     tvtutorial.setMovementMethod(new ScrollingMovementMethod());
		     Button btntutorial = (Button)view.findViewById(R.id.btntutorial);
		     // GONE on every page but the last, so the button occupies no space there.
		     btntutorial.setVisibility(View.GONE);
		     ImageView ivtutorial = (ImageView)view.findViewById(R.id.ivtutorial);
		     ivtutorial.setImageDrawable(context.getResources().getDrawable(R.drawable.step1));
		     TextView tvtittutorial = (TextView)view.findViewById(R.id.tvTitTutorial);
		     tvtittutorial.setText(context.getResources().getString(R.string.tut_med_tit));
		     break;
		   case 1:
			   resId = R.layout.tutorial_adapter;
			     view = inflater.inflate(resId, null);
			     
			     TextView tvtutorial1 = (TextView)view.findViewById(R.id.tvtutorial);
			     tvtutorial1.setText(context.getResources().getString(R.string.tut_med_step2));
			     tvtutorial1.setMovementMethod(new ScrollingMovementMethod());
			     Button btntutorial1 = (Button)view.findViewById(R.id.btntutorial);
			     btntutorial1.setVisibility(View.GONE);
			     ImageView ivtutorial1 = (ImageView)view.findViewById(R.id.ivtutorial);
			     // Positions 1 to 4 show step2med to step5med, one step ahead of the position
			     // index.
			     ivtutorial1.setImageDrawable(context.getResources().getDrawable(R.drawable.step2med));
			     TextView tvtittutorial1 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial1.setText(context.getResources().getString(R.string.tut_med_tit));
		     break;
		   case 2:
			   resId = R.layout.tutorial_adapter;
			     view = inflater.inflate(resId, null);
			     
			     TextView tvtutorial2 = (TextView)view.findViewById(R.id.tvtutorial);
			     tvtutorial2.setText(context.getResources().getString(R.string.tut_med_step3));
			     tvtutorial2.setMovementMethod(new ScrollingMovementMethod());
			     Button btntutorial2 = (Button)view.findViewById(R.id.btntutorial);
			     btntutorial2.setVisibility(View.GONE);
			     ImageView ivtutorial2 = (ImageView)view.findViewById(R.id.ivtutorial);
			     ivtutorial2.setImageDrawable(context.getResources().getDrawable(R.drawable.step3med));
			     TextView tvtittutorial2 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial2.setText(context.getResources().getString(R.string.tut_med_tit));
		     break;
		   case 3:
			   resId = R.layout.tutorial_adapter;
			     view = inflater.inflate(resId, null);
			     
			     TextView tvtutorial3 = (TextView)view.findViewById(R.id.tvtutorial);
			     tvtutorial3.setText(context.getResources().getString(R.string.tut_med_step4));
			     tvtutorial3.setMovementMethod(new ScrollingMovementMethod());
			     Button btntutorial3 = (Button)view.findViewById(R.id.btntutorial);
			     btntutorial3.setVisibility(View.GONE);
			     ImageView ivtutorial3 = (ImageView)view.findViewById(R.id.ivtutorial);
			     ivtutorial3.setImageDrawable(context.getResources().getDrawable(R.drawable.step4med));
			     TextView tvtittutorial3 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial3.setText(context.getResources().getString(R.string.tut_med_tit));
		     break;
		   case 4:
			   resId = R.layout.tutorial_adapter;
			     view = inflater.inflate(resId, null);
			     
			     TextView tvtutorial4 = (TextView)view.findViewById(R.id.tvtutorial);
			     tvtutorial4.setText(context.getResources().getString(R.string.tut_med_step5));
			     tvtutorial4.setMovementMethod(new ScrollingMovementMethod());
			     Button btntutorial4 = (Button)view.findViewById(R.id.btntutorial);
			     btntutorial4.setVisibility(View.GONE);
			     ImageView ivtutorial4 = (ImageView)view.findViewById(R.id.ivtutorial);
			     ivtutorial4.setImageDrawable(context.getResources().getDrawable(R.drawable.step5med));
			     TextView tvtittutorial4 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial4.setText(context.getResources().getString(R.string.tut_med_tit));
		     break;
		   case 5:
			   resId = R.layout.tutorial_adapter;
			     view = inflater.inflate(resId, null);
			     
			     TextView tvtutorial5 = (TextView)view.findViewById(R.id.tvtutorial);
			     tvtutorial5.setText(context.getResources().getString(R.string.tut_med_step6));
			     tvtutorial5.setMovementMethod(new ScrollingMovementMethod());
			     Button btntutorial5 = (Button)view.findViewById(R.id.btntutorial);
			     // The last page here is position 5, which is the only one that shows the button
			     // and wires its listener.
			     btntutorial5.setVisibility(View.VISIBLE);
			     ImageView ivtutorial5 = (ImageView)view.findViewById(R.id.ivtutorial);
			     TextView tvtittutorial5 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial5.setText(context.getResources().getString(R.string.tut_med_tit));
			     // Like the other tutorials' closing pages, this one shows the step7 image.
			     ivtutorial5.setImageDrawable(context.getResources().getDrawable(R.drawable.step7));
			     
			     btntutorial5.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// This file name is shared with the other tutorial adapters, and the
							// key is specific to this one.
							SharedPreferences preferences = context.getSharedPreferences("tutorial", Context.MODE_PRIVATE);
							Editor editor = preferences.edit();
							editor.putBoolean("ActividadMedicamentos", true);
							// commit stores the flag synchronously before finish closes the
							// Activity.
							editor.commit();
							((Activity)context).finish();
						}
					});
				     break;
			     
		   }
		   ((ViewPager) collection).addView(view, 0);

		   // The page was added at child index 0. Its identity as the returned key, not its child
		   // index, links it to its position.
		   return view;
	}
	
	/**
	 * object is the view that instantiateItem returned.
	 */
	@Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
	
	@Override
    public void notifyDataSetChanged() {
        // Only calls the superclass. getItemPosition keeps its default, so a refresh leaves
        // existing pages in place.
        super.notifyDataSetChanged();
    }
	@Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison fits because the key object and the page view are the same object.
        return view == object;
    }
	
	@Override
    public Parcelable saveState() {
        // Nothing adapter-specific is saved. Pages are rebuilt from their position alone.
        return null;
    }

	
}
