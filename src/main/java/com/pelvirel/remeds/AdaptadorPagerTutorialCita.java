/*
 * Feeds a ViewPager eight tutorial pages for appointments, built one at a time by instantiateItem
 * from the shared tutorial_adapter layout with a page-specific step text and image and the common
 * tut_cit_tit title. Each built view is added to the pager and returned as its own key, which lets
 * isViewFromObject compare by identity and lets destroyItem detach it. The final page alone shows
 * a button whose click writes true under ActividadCitas in the "tutorial" preferences and then
 * finishes the host Activity. For that reason the constructor must receive an Activity.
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

public class AdaptadorPagerTutorialCita extends PagerAdapter {

	/**
	 * Used both for resource lookups on each page and as the Activity to finish. It stays null
	 * when the no-argument constructor is used, so instantiateItem needs an instance made with a
	 * Context.
	 */
	Context context;
	LayoutInflater inflater;
		
	public AdaptadorPagerTutorialCita(Context context){
		this.context = context;
	}
	public AdaptadorPagerTutorialCita(){
		
	}
	@Override
	public int getCount() {
		// Eight pages, which matches switch cases 0 through 7. A position without a case would
		// leave view null when it reaches addView.
		return 8;
	}
	@Override
	public Object instantiateItem(View collection, int position) {
		
		
		// Obtained from the pager's context each time a page is built. Resources are read through
		// the stored context.
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 int resId = 0;
		 View view = null;
		   switch (position) {
		   case 0:
		     
			   
		     resId = R.layout.tutorial_adapter;
		     // A null parent means the inflated root keeps no layout params from the pager. The
		     // pager becomes its parent only at addView.
		     view = inflater.inflate(resId, null);
		     
		     TextView tvtutorial = (TextView)view.findViewById(R.id.tvtutorial);
		     tvtutorial.setText(context.getResources().getString(R.string.tut_cit_step1));
		     // Makes the step text scroll when it is taller than its TextView.
		     tvtutorial.setMovementMethod(new ScrollingMovementMethod());
		     Button btntutorial = (Button)view.findViewById(R.id.btntutorial);
		     // Hidden with GONE so no empty space is left for it. Only the last case makes it
		     // visible.
		     btntutorial.setVisibility(View.GONE);
		     ImageView ivtutorial = (ImageView)view.findViewById(R.id.ivtutorial);
		     // The first page shares the step1 image with the other tutorials. From here on, the
		     // appointment pages use their own cit images.
		     ivtutorial.setImageDrawable(context.getResources().getDrawable(R.drawable.step1));
		     
		     TextView tvtittutorial = (TextView)view.findViewById(R.id.tvTitTutorial);
		     tvtittutorial.setText(context.getResources().getString(R.string.tut_cit_tit));
		     break;
		   case 1:
			   resId = R.layout.tutorial_adapter;
			     view = inflater.inflate(resId, null);
			     
			     TextView tvtutorial1 = (TextView)view.findViewById(R.id.tvtutorial);
			     tvtutorial1.setText(context.getResources().getString(R.string.tut_cit_step2));
			     tvtutorial1.setMovementMethod(new ScrollingMovementMethod());
			     Button btntutorial1 = (Button)view.findViewById(R.id.btntutorial);
			     btntutorial1.setVisibility(View.GONE);
			     ImageView ivtutorial1 = (ImageView)view.findViewById(R.id.ivtutorial);
			     // Images follow the step number: position 1 shows step2cit, position 2 shows
			     // step3cit, and so on through position 5.
			     ivtutorial1.setImageDrawable(context.getResources().getDrawable(R.drawable.step2cit));
			     
			     TextView tvtittutorial1 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial1.setText(context.getResources().getString(R.string.tut_cit_tit));
		     break;
		   case 2:
			   resId = R.layout.tutorial_adapter;
			     view = inflater.inflate(resId, null);
			     
			     TextView tvtutorial2 = (TextView)view.findViewById(R.id.tvtutorial);
			     tvtutorial2.setText(context.getResources().getString(R.string.tut_cit_step3));
			     tvtutorial2.setMovementMethod(new ScrollingMovementMethod());
			     Button btntutorial2 = (Button)view.findViewById(R.id.btntutorial);
			     btntutorial2.setVisibility(View.GONE);
			     ImageView ivtutorial2 = (ImageView)view.findViewById(R.id.ivtutorial);
			     ivtutorial2.setImageDrawable(context.getResources().getDrawable(R.drawable.step3cit));
			     
			     TextView tvtittutorial2 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial2.setText(context.getResources().getString(R.string.tut_cit_tit));
		     break;
		   case 3:
			   resId = R.layout.tutorial_adapter;
			     view = inflater.inflate(resId, null);
			     
			     TextView tvtutorial3 = (TextView)view.findViewById(R.id.tvtutorial);
			     tvtutorial3.setText(context.getResources().getString(R.string.tut_cit_step4));
			     tvtutorial3.setMovementMethod(new ScrollingMovementMethod());
			     Button btntutorial3 = (Button)view.findViewById(R.id.btntutorial);
			     btntutorial3.setVisibility(View.GONE);
			     ImageView ivtutorial3 = (ImageView)view.findViewById(R.id.ivtutorial);
			     ivtutorial3.setImageDrawable(context.getResources().getDrawable(R.drawable.step4cit));
			     
			     TextView tvtittutorial3 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial3.setText(context.getResources().getString(R.string.tut_cit_tit));
		     break;
		   case 4:
			   resId = R.layout.tutorial_adapter;
			     view = inflater.inflate(resId, null);
			     
			     TextView tvtutorial4 = (TextView)view.findViewById(R.id.tvtutorial);
			     tvtutorial4.setText(context.getResources().getString(R.string.tut_cit_step5));
			     tvtutorial4.setMovementMethod(new ScrollingMovementMethod());
			     Button btntutorial4 = (Button)view.findViewById(R.id.btntutorial);
			     btntutorial4.setVisibility(View.GONE);
			     ImageView ivtutorial4 = (ImageView)view.findViewById(R.id.ivtutorial);
			     ivtutorial4.setImageDrawable(context.getResources().getDrawable(R.drawable.step5cit));
			     
			     TextView tvtittutorial4 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial4.setText(context.getResources().getString(R.string.tut_cit_tit));
		     break;
		   case 5:
			   resId = R.layout.tutorial_adapter;
			     view = inflater.inflate(resId, null);
			     
			     TextView tvtutorial5 = (TextView)view.findViewById(R.id.tvtutorial);
			     tvtutorial5.setText(context.getResources().getString(R.string.tut_cit_step6));
			     tvtutorial5.setMovementMethod(new ScrollingMovementMethod());
			     Button btntutorial5 = (Button)view.findViewById(R.id.btntutorial);
			     btntutorial5.setVisibility(View.GONE);
			     
			     ImageView ivtutorial5 = (ImageView)view.findViewById(R.id.ivtutorial);
			     ivtutorial5.setImageDrawable(context.getResources().getDrawable(R.drawable.step6cit));
			     
			     TextView tvtittutorial5 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial5.setText(context.getResources().getString(R.string.tut_cit_tit));
		     break;
		   case 6:
			   resId = R.layout.tutorial_adapter;
			     view = inflater.inflate(resId, null);
			     
			     TextView tvtutorial6 = (TextView)view.findViewById(R.id.tvtutorial);
			     tvtutorial6.setText(context.getResources().getString(R.string.tut_cit_step7));
			     tvtutorial6.setMovementMethod(new ScrollingMovementMethod());
			     Button btntutorial6 = (Button)view.findViewById(R.id.btntutorial);
			     btntutorial6.setVisibility(View.GONE);
			     ImageView ivtutorial6 = (ImageView)view.findViewById(R.id.ivtutorial);
			     // Position 6 shows step8cit with the text tut_cit_step7, so the image names here
			     // no longer follow the position.
			     ivtutorial6.setImageDrawable(context.getResources().getDrawable(R.drawable.step8cit));
			     
			     TextView tvtittutorial6 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial6.setText(context.getResources().getString(R.string.tut_cit_tit));
		     break;
		   case 7:
			   resId = R.layout.tutorial_adapter;
		     view = inflater.inflate(resId, null);
		     TextView tvtutorial7 = (TextView)view.findViewById(R.id.tvtutorial);
		     tvtutorial7.setText(context.getResources().getString(R.string.tut_cit_step8));
		     tvtutorial7.setMovementMethod(new ScrollingMovementMethod());
		     final Button btntutorial7 = (Button)view.findViewById(R.id.btntutorial);
		     // Only the final page, position 7, makes the button visible and gives it a listener
		     // that ends the tutorial.
		     btntutorial7.setVisibility(View.VISIBLE);
		     TextView tvtittutorial7 = (TextView)view.findViewById(R.id.tvTitTutorial);
		     tvtittutorial7.setText(context.getResources().getString(R.string.tut_cit_tit));
		     
		     ImageView ivtutorial7 = (ImageView)view.findViewById(R.id.ivtutorial);
		     // The last page shows step7, the same image the reminder and medication tutorials
		     // show on their closing page.
		     ivtutorial7.setImageDrawable(context.getResources().getDrawable(R.drawable.step7));
		     
		     
		     btntutorial7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same "tutorial" preferences file is shared by all three tutorial
					// adapters, and each keeps a distinct key.
					SharedPreferences preferences = context.getSharedPreferences("tutorial", Context.MODE_PRIVATE);
					Editor editor = preferences.edit();
					editor.putBoolean("ActividadCitas", true);
					// commit is synchronous, so the flag is on disk before the Activity is
					// finished on the following line.
					editor.commit();
					((Activity)context).finish();
				}
			});
		     break;
		   }
		   ((ViewPager) collection).addView(view, 0);

		   // The page was inserted at child index 0. The pager uses this returned view, not child
		   // order, to know which page belongs to a position.
		   return view;
	}
	
	/**
	 * object is the page view returned by instantiateItem.
	 */
	@Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
	
	@Override
    public void notifyDataSetChanged() {
        // Plain delegation. With getItemPosition left at its default, existing pages are not
        // rebuilt on a refresh.
        super.notifyDataSetChanged();
    }
	@Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because the object instantiateItem returns is the page view itself.
        return view == object;
    }
	
	@Override
    public Parcelable saveState() {
        // No adapter state is saved. On restore, pages are recreated purely from their positions.
        return null;
    }

	
}
