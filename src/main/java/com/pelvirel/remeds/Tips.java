/*
 * Plain data holder for a tip: numeric id, text and title.
 */
package com.pelvirel.remeds;

public class Tips {

	int 	id;
	String	tip;
	String 	titulo;	
	
}
