/*
 * Activity that only shows the layout_acercade layout when created.
 */
package com.pelvirel.remeds;

import android.app.Activity;
import android.os.Bundle;

public class AcercaDe extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_acercade);		
		   
	   super.onCreate(savedInstanceState);
	}
    
}
