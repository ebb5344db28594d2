/*
 * Stand-in for the publisher banner view: serves no ad. A plain view that shows nothing.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

public final class PublisherAdView extends View {

	public PublisherAdView(Context context) {
		super(context);
	}
}
