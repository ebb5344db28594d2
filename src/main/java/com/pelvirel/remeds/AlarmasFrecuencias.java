/*
 * Holds one generated alarm occurrence: reminder id, status code, time in epoch milliseconds, row
 * id.
 */
package com.pelvirel.remeds;

public class AlarmasFrecuencias {
	int idrecordatorio;
	String estado;
	long tiempo;
	int id;
}
