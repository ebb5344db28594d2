package com.pelvirel.remeds;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockActivity;
import com.viewpagerindicator.TitlePageIndicator;

/**
 * Consejos de antes de ayer, ayer y hoy. Se abre en la ultima pagina, que es el consejo de hoy.
 */
public class ActividadTips extends SherlockActivity {

	ViewPager pager;
	MyPagerAdapter adapter;
	TitlePageIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips);

		adapter = new MyPagerAdapter(this);
		pager = (ViewPager) findViewById(R.id.pagerTips);
		pager.setAdapter(adapter);

		// La ultima pagina lleva el titulo "hoy"
		indicator = (TitlePageIndicator) findViewById(R.id.indicadorTips);
		indicator.setViewPager(pager, adapter.getCount() - 1);
	}
}
