/*
 * Plain record of one appointment: texts, times in milliseconds, flags, status code and id.
 */
package com.pelvirel.remeds;

public class Citas {
	String cita;
	String descripcion;
	String medico;
	String entidad;
	String ruta_imagen;
	long tiempo_alerta;
	long tiempo_alarma;
	boolean estado;
	long hora_creacion;
	long hora_modificado;
	boolean imagen;
	String estadoalarma;
	int idCitas;
}
