package com.pelvirel.remeds;

/**
 * Datos de un recordatorio, tal como se guardan en la tabla recordatorio. Los campos son
 * publicos y se asignan directamente.
 */
public class Recordatorios {
	public int id_rec;
	public int idmed;
	public String med;
	public long hora_creacion;
	public long hora_modificado;
	public long intervalo;
	public long tiempo_alerta;
	public boolean lunes;
	public boolean martes;
	public boolean miercoles;
	public boolean jueves;
	public boolean viernes;
	public boolean sabado;
	public boolean domingo;
	// "SF", "FH", "HE" o "AE"
	public String tipo;
	public boolean estado;
	public long hora_inicial;
	public boolean excepcion;
	public long reciente;
	public int restantes;
	public boolean foto;
	public String ruta_foto;
	public boolean tratamiento;
	public int cant_tratamiento;

	public Recordatorios() {
	}
}
