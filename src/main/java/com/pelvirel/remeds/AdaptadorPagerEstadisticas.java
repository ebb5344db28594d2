/*
 * Shows one page of intake statistics per entry in a ViewPager. Each page shows the entry's
 * on-time, late, postponed and total counts, plus a running total summed over entries 0 through
 * the page's position. Page titles show the entry's date, or the "today" label when it matches the
 * current date. The page count comes from the cont argument, so it must not exceed the list size.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

public class AdaptadorPagerEstadisticas extends PagerAdapter {
	Context context;
	LayoutInflater inflater;
	private List<EstadisticasClass> items;
	/**
	 * Page count supplied by the caller; getCount returns it rather than the list size.
	 */
	int cont;

	public AdaptadorPagerEstadisticas(Context c,
			List<EstadisticasClass> estadisticasClass, int cont) {
		this.context = c;
		this.items = estadisticasClass;
		this.cont = cont;
	}

	@Override
	public int getCount() {
		return this.cont;
	}

	/**
	 * Leaves context, items and cont unset, so the page methods need the other constructor.
	 */
	public AdaptadorPagerEstadisticas() {
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public Object instantiateItem(View collection, int position) {

		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int resId = R.layout.layout_estadisticas;
		View view = inflater.inflate(resId, null);
		int total = 0;
		// Cumulative total up to this page; for totals 3, 5 and 2, page 2 shows 10.
		for (int i = 0; i <= position; i++) {
			total += items.get(i).total;

		}
		TextView atiempo, adestiempo, pospuesto, totalhoy, totaltodo;

		atiempo = (TextView) view.findViewById(R.id.TVcantidad);
		adestiempo = (TextView) view.findViewById(R.id.TVcantdestiempo);
		pospuesto = (TextView) view.findViewById(R.id.TVcantpospuesto);
		totalhoy = (TextView) view.findViewById(R.id.TVtotalhoy);
		totaltodo = (TextView) view.findViewById(R.id.TVcanttotaltodo);

		atiempo.setText(String.valueOf(items.get(position).atiempo));
		adestiempo.setText(String.valueOf(items.get(position).adestiempo));
		pospuesto.setText(String.valueOf(items.get(position).pospuesto));
		totalhoy.setText(String.valueOf(items.get(position).total));
		totaltodo.setText(String.valueOf(total));

		((ViewPager) collection).addView(view, 0);

		return view;

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public CharSequence getPageTitle(int position) {
		// Gather current date and time then format
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy");
		String fecha = df3.format(c.getTime());

		// Compares against today's date formatted as dd-MM-yyyy, so fecha must use that format to
		// match.
		if (items.get(position).fecha.equalsIgnoreCase(fecha)) {
			return context.getResources().getString(R.string.hoy);

		} else {
			return items.get(position).fecha;
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, so nothing is restored when the pager is recreated.
		return null;
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}
}
