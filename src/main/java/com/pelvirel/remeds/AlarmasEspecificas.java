/*
 * Plain record of an id, long time, idrecordatorio and estado string.
 */
package com.pelvirel.remeds;

public class AlarmasEspecificas {

	int id;
	long tiempo;
	int idrecordatorio;
	String estado;
	
}
