package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.devspark.appmsg.AppMsg;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formulario de un medicamento nuevo. EditarMedicamento hereda el mismo formulario y layout, y
 * solo cambia la carga inicial y el guardado.
 */
@SuppressLint("SimpleDateFormat")
public class ActividadAgregarMedicamento extends FormularioConFoto {

	AutoCompleteTextView nombre,laboratorio,dosis,unidad,info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_agregar_medicamento);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		nombre = (AutoCompleteTextView)findViewById(R.id.ACnombremed);
		laboratorio = (AutoCompleteTextView)findViewById(R.id.ETlaboratorio);
		dosis = (AutoCompleteTextView)findViewById(R.id.ETdosis);
		unidad = (AutoCompleteTextView)findViewById(R.id.ETunidad);
		info = (AutoCompleteTextView)findViewById(R.id.ETinfo);
		image = (ImageView)findViewById(R.id.ivMedicamento);
		image.setImageResource(R.drawable.place_holder_med);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoPicker();
			}
		});
	}

	@Override
	void guardar() {
		IngresarMed(null);
	}

	public void cancelar(View v){
		finish();
	}

	/**
	 * Solo el nombre es obligatorio.
	 */
	public boolean vacio(){
		if(nombre.getText().toString().trim().length()==0){
			AppMsg.makeText(this, R.string.form_msg_casilla_nombre_med, AppMsg.STYLE_ALERT).show();
			return false;
		}
		return true;
	}

	/**
	 * Lee el formulario en un Medicamentos; los campos vacios quedan como "".
	 */
	Medicamentos leerFormulario(){
		Medicamentos med = new Medicamentos();
		med.nombre = nombre.getText().toString();
		med.laboratorio = laboratorio.getText().toString();
		med.dosis = dosis.getText().toString();
		med.unidad = unidad.getText().toString();
		med.info = info.getText().toString();
		med.image = img_sel;
		med.ruta_image = picturePath;
		return med;
	}

	//Guarda el medicamento en la BD
	public void IngresarMed(View v){
		if(vacio()){
			Medicamentos med = leerFormulario();
			med.hora_creacion = System.currentTimeMillis();

			BDMyPills bd = new BDMyPills(this);
			bd.InsertarMed(med);

			// Fila de estadisticas de hoy en cero, como la que ActivarNextDay2 y AlarmasOnBoot
			// crean cada dia por medicamento, para que cuenten las alarmas de hoy.
			EstadisticasClass est = new EstadisticasClass();
			est.idmed = bd.ultimoIdMed();
			est.fecha = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
			est.atiempo = 0;
			est.adestiempo = 0;
			est.pospuesto = 0;
			est.total = 0;
			est.medicamento = med.nombre;
			bd.InsertarEstadisticas(est);
			bd.close();
			finish();
		}
	}
}
