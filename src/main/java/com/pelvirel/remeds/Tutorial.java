package com.pelvirel.remeds;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Muestra el tutorial elegido con el extra "Opcion": 1 recordatorios, 2 medicamentos, 3 citas.
 * El boton de la ultima pagina guarda la bandera y cierra la actividad.
 */
public class Tutorial extends SherlockActivity {

	ViewPager pager;
	PagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		int opcion = getIntent().getIntExtra("Opcion", 1);
		switch (opcion) {
		case 2:
			adapter = new AdaptadorPagerTutorialMed(this);
			break;
		case 3:
			adapter = new AdaptadorPagerTutorialCita(this);
			break;
		default:
			adapter = new AdaptadorPagerTutorial(this);
			break;
		}

		pager = (ViewPager) findViewById(R.id.pagerTutorial);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
	}
}
