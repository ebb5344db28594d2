/*
 * Public-field record of one medication: name, dose, unit, info, image flag and path, and creation
 * time.
 */
package com.pelvirel.remeds;

public class Medicamentos {
	public Integer id;
	public String unidad;
	public String dosis;
	public String info;
	public String nombre;
	public String laboratorio;
	public boolean image;	
	public long hora_creacion;	
	public String ruta_image;	
}
