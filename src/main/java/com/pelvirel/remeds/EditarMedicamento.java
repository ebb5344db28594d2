package com.pelvirel.remeds;

import android.os.Bundle;
import android.view.View;

import com.devspark.appmsg.AppMsg;

/**
 * Edita el medicamento del extra "id" (String). Usa el formulario de ActividadAgregarMedicamento
 * (layout, foto, menu y cancelar); solo cambian la carga y el guardado.
 */
public class EditarMedicamento extends ActividadAgregarMedicamento {

	int Id;
	long hora_creacion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Id = Integer.parseInt(getIntent().getExtras().getString("id"));
		BDMyPills bd = new BDMyPills(this);
		Medicamentos med = bd.ObtenerMedicamento(Id);
		bd.close();

		nombre.setText(med.nombre);
		laboratorio.setText(med.laboratorio);
		dosis.setText(med.dosis);
		unidad.setText(med.unidad);
		info.setText(med.info);
		hora_creacion = med.hora_creacion;
		img_sel = med.image;
		// Registros viejos sin foto pueden traer la ruta "0"; sin foto se guarda "".
		picturePath = img_sel ? med.ruta_image : "";
		if(img_sel) mostrarFoto(picturePath, 500);
	}

	//Guarda los cambios del medicamento y de sus recordatorios
	@Override
	public void IngresarMed(View v){
		if(vacio()){
			Medicamentos med = leerFormulario();
			med.id = Id;
			med.hora_creacion = hora_creacion;

			BDMyPills bd = new BDMyPills(this);
			// Solo un resultado de 1 cuenta como actualizado.
			if(bd.ActualizarMedicamento(med)==1){
				// Los recordatorios guardan copia del nombre y la foto del medicamento.
				bd.ActualizarRecordatoriosMed(Id, med.nombre, med.image, med.ruta_image);
				AppMsg.makeText(this, getResources().getString(R.string.form_toast_msg_mod_med), AppMsg.STYLE_INFO).show();
			}else{
				AppMsg.makeText(this, getResources().getString(R.string.form_toast_msg_no_mod_med), AppMsg.STYLE_ALERT).show();
			}
			bd.close();
		}
	}
}
