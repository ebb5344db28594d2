/*
 * Plain record of one statistics row: medication, date and dose counts.
 */
package com.pelvirel.remeds;

public class EstadisticasClass {

	int idmed;
	int idEstadisticas;
	String medicamento;
	String fecha;
	int pospuesto;
	int atiempo;
	int adestiempo;
	int total;
}
