/*
 * Supplies a ViewPager with seven tutorial pages, each inflated from the same tutorial_adapter
 * layout and filled with its own step text and image under one shared title. instantiateItem
 * builds a page on demand, attaches it to the pager and returns the view itself as the page key,
 * which isViewFromObject matches by identity and destroyItem removes. Only the last page shows its
 * button. Tapping it stores a true flag under the key ActividadRecordatorio in the "tutorial"
 * preferences and finishes the host, so the context passed in must be an Activity.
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

public class AdaptadorPagerTutorial extends PagerAdapter {
	
	/**
	 * Read for every string and drawable lookup while building pages and cast to Activity by the
	 * final page's click handler. The no-argument constructor leaves it null, so pages are built
	 * only through the Context constructor.
	 */
	Context context;
	LayoutInflater inflater;
	
	public AdaptadorPagerTutorial(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// Fixed page count. instantiateItem has exactly one switch case for each of positions 0
		// through 6, so changing this number needs a matching case.
		return 7;
	}
	
	public AdaptadorPagerTutorial(){
		
	}
	
	@Override
	public Object instantiateItem(View collection, int position) {
		
		// The inflater comes from the pager's own context on each call, while the texts and images
		// below are looked up through the stored context.
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 int resId = 0;
		 View view = null;
		   switch (position) {
		   case 0:
		     resId = R.layout.tutorial_adapter;
		     // Inflated with no parent, so the root's layout params are not resolved against the
		     // pager. The view is attached later by addView after the switch.
		     view = inflater.inflate(resId, null);
		     
		     TextView tvtutorial = (TextView)view.findViewById(R.id.tvtutorial);
		     tvtutorial.setText(context.getResources().getString(R.string.tut_rec_step1));
		     // Lets step text longer than the view's height scroll inside the TextView instead of
		     // being cut off.
		     tvtutorial.setMovementMethod(new ScrollingMovementMethod());
		     
		     Button btntutorial = (Button)view.findViewById(R.id.btntutorial);
		     // GONE rather than INVISIBLE, so the hidden button takes no space. Every page before
		     // the last hides it this way.
		     btntutorial.setVisibility(View.GONE);
		     
		     ImageView ivtutorial = (ImageView)view.findViewById(R.id.ivtutorial);
		     ivtutorial.setImageDrawable(context.getResources().getDrawable(R.drawable.step1));
		     
		     TextView tvtittutorial = (TextView)view.findViewById(R.id.tvTitTutorial);
		     tvtittutorial.setText(context.getResources().getString(R.string.tut_rec_tit));
		     break;
		   case 1:
			   resId = R.layout.tutorial_adapter;
			     view = inflater.inflate(resId, null);
			     
			     TextView tvtutorial1 = (TextView)view.findViewById(R.id.tvtutorial);
			     tvtutorial1.setText(context.getResources().getString(R.string.tut_rec_step2));
			     tvtutorial1.setMovementMethod(new ScrollingMovementMethod());
			     
			     Button btntutorial1 = (Button)view.findViewById(R.id.btntutorial);
			     btntutorial1.setVisibility(View.GONE);
			     
			     ImageView ivtutorial1 = (ImageView)view.findViewById(R.id.ivtutorial);
			     ivtutorial1.setImageDrawable(context.getResources().getDrawable(R.drawable.step2));
			     
			     TextView tvtittutorial1 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial1.setText(context.getResources().getString(R.string.OpMenuCrearRecordatorio));
			     
			     // This looks up the same view as the line above, so this second setText wins and
			     // the page shows tut_rec_tit like the other pages.
			     TextView tvtittutorial2 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial2.setText(context.getResources().getString(R.string.tut_rec_tit));
		     break;
		   case 2:
			   resId = R.layout.tutorial_adapter;
			     view = inflater.inflate(resId, null);
			     TextView tvtutorial2 = (TextView)view.findViewById(R.id.tvtutorial);
			     tvtutorial2.setText(context.getResources().getString(R.string.tut_rec_step3));
			     tvtutorial2.setMovementMethod(new ScrollingMovementMethod());
			     
			     Button btntutorial2 = (Button)view.findViewById(R.id.btntutorial);
			     btntutorial2.setVisibility(View.GONE);
			     
			     ImageView ivtutorial2 = (ImageView)view.findViewById(R.id.ivtutorial);
			     ivtutorial2.setImageDrawable(context.getResources().getDrawable(R.drawable.step3));
			     
			     TextView tvtittutorial3 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial3.setText(context.getResources().getString(R.string.tut_rec_tit));
		     break;
		   case 3:
			   resId = R.layout.tutorial_adapter;
			     view = inflater.inflate(resId, null);
			     TextView tvtutorial3 = (TextView)view.findViewById(R.id.tvtutorial);
			     tvtutorial3.setText(context.getResources().getString(R.string.tut_rec_step4));
			     tvtutorial3.setMovementMethod(new ScrollingMovementMethod());
			     
			     Button btntutorial3 = (Button)view.findViewById(R.id.btntutorial);
			     btntutorial3.setVisibility(View.GONE);
			     
			     ImageView ivtutorial3 = (ImageView)view.findViewById(R.id.ivtutorial);
			     ivtutorial3.setImageDrawable(context.getResources().getDrawable(R.drawable.step4));
			     
			     TextView tvtittutorial4 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial4.setText(context.getResources().getString(R.string.tut_rec_tit));
		     break;
		   case 4:
			   resId = R.layout.tutorial_adapter;
			     view = inflater.inflate(resId, null);
			     TextView tvtutorial4 = (TextView)view.findViewById(R.id.tvtutorial);
			     tvtutorial4.setText(context.getResources().getString(R.string.tut_rec_step5));
			     tvtutorial4.setMovementMethod(new ScrollingMovementMethod());
			     
			     Button btntutorial4 = (Button)view.findViewById(R.id.btntutorial);
			     btntutorial4.setVisibility(View.GONE);
			     
			     ImageView ivtutorial4 = (ImageView)view.findViewById(R.id.ivtutorial);
			     ivtutorial4.setImageDrawable(context.getResources().getDrawable(R.drawable.step5));
			     
			     TextView tvtittutorial5 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial5.setText(context.getResources().getString(R.string.tut_rec_tit));
		     break;
		   case 5:
			   resId = R.layout.tutorial_adapter;
			     view = inflater.inflate(resId, null);
			     TextView tvtutorial5 = (TextView)view.findViewById(R.id.tvtutorial);
			     tvtutorial5.setText(context.getResources().getString(R.string.tut_rec_step6));
			     tvtutorial5.setMovementMethod(new ScrollingMovementMethod());
			     
			     Button btntutorial5 = (Button)view.findViewById(R.id.btntutorial);
			     btntutorial5.setVisibility(View.GONE);
			     
			     ImageView ivtutorial5 = (ImageView)view.findViewById(R.id.ivtutorial);
			     ivtutorial5.setImageDrawable(context.getResources().getDrawable(R.drawable.step6));
			     
			     TextView tvtittutorial6 = (TextView)view.findViewById(R.id.tvTitTutorial);
			     tvtittutorial6.setText(context.getResources().getString(R.string.tut_rec_tit));
		     break;
		   case 6:
			   resId = R.layout.tutorial_adapter;
		     view = inflater.inflate(resId, null);
		     TextView tvtutorial6 = (TextView)view.findViewById(R.id.tvtutorial);
		     tvtutorial6.setText(context.getResources().getString(R.string.tut_rec_step7));
		     tvtutorial6.setMovementMethod(new ScrollingMovementMethod());
		     
		     final Button btntutorial6 = (Button)view.findViewById(R.id.btntutorial);
		     // Only position 6 makes the button visible and gives it a listener, which turns the
		     // last page into the exit point of the tutorial.
		     btntutorial6.setVisibility(View.VISIBLE);
		     TextView tvtittutorial7 = (TextView)view.findViewById(R.id.tvTitTutorial);
		     tvtittutorial7.setText(context.getResources().getString(R.string.tut_rec_tit));
		     
		     ImageView ivtutorial6 = (ImageView)view.findViewById(R.id.ivtutorial);
		     ivtutorial6.setImageDrawable(context.getResources().getDrawable(R.drawable.step7));
		     
		     btntutorial6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same preferences file name is used by the appointment and medication
					// tutorial adapters, and each of them writes its own boolean key.
					SharedPreferences preferences = context.getSharedPreferences("tutorial", Context.MODE_PRIVATE);
					Editor editor = preferences.edit();
					editor.putBoolean("ActividadRecordatorio", true);
					// commit writes synchronously on the calling thread, so the flag is stored
					// before the Activity is finished by the next statement.
					editor.commit();
					((Activity)context).finish();
				}
			});
		     break;
		   }
		   ((ViewPager) collection).addView(view, 0);

		   // addView above inserts the page at child index 0. The pager ties children to positions
		   // through this returned object and isViewFromObject, not through child order.
		   return view;
	}
	
	
	/**
	 * object is the view that instantiateItem returned for this position.
	 */
	@Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
	
	@Override
    public void notifyDataSetChanged() {
        // Only delegates to PagerAdapter. getItemPosition is not overridden, so its default
        // decides whether existing pages are kept after a refresh.
        super.notifyDataSetChanged();
    }
	@Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the page view itself as its
        // key object.
        return view == object;
    }
	
	@Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no state of its own across saves. Pages are
        // rebuilt from their position alone.
        return null;
    }

}
