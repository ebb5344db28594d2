/*
 * Plain holder pairing a long time value with two integer ids.
 */
package com.pelvirel.remeds;

public class AlarmEspFre {

	long tiempo;
	int idr;
	int idae;
	
}
