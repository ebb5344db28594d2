/*
 * Form activity that creates a new appointment: it loads a banner ad and collects text fields, a
 * date and time, an optional advance warning and an optional photo handled by FormularioConFoto.
 * The chosen moment lives in the Calendar C, which the picker dialog sets and updateDisplay shows,
 * while the warning lives in alerta as milliseconds. Saving, by the button or by the menu through
 * guardar, first runs vacio, then inserts a Citas row and starts SetAlarmasCitas. That task reads
 * the newest row back, schedules its alarm and closes the activity.
 */
package com.pelvirel.remeds;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.devspark.appmsg.AppMsg;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

/**
 * Formulario de una cita nueva, con el layout de EditarCitas.
 */
public class ActividadAgregarCita extends FormularioConFoto {

	/**
	 * Date and time parts shown in hora_seleccionada; mMonth is zero-based, like Calendar.MONTH.
	 */
	private int mYear;
	private int mMonth;
	private int mDayOfMonth;
	private int mHour;
	private int mMinute;
	/**
	 * Moment of the appointment; vacio compares it with the clock and IngresarCita stores its
	 * milliseconds as tiempo_alarma.
	 */
	Calendar C = Calendar.getInstance();

	TextView hora_seleccionada,alerta_seleccionada;
	AutoCompleteTextView cita,descripcion,entidad,medico;

	/**
	 * Advance warning in milliseconds; it stays 0 unless MostrarDialog is accepted, and the alarm
	 * then fires at the appointment time itself.
	 */
	long alerta = 0;
	LayoutInflater inflater;

	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_agregar_cita);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		adView = (AdView)this.findViewById(R.id.adView);
		adView.setAdListener(new ToastAdListener(ActividadAgregarCita.this,adView));
		// Ad request that marks the emulator as a test device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();
		adView.loadAd(adRequest);

		// Inflater for the two dialogs below, which are built fresh on every call.
		inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

		hora_seleccionada = (TextView)findViewById(R.id.tvhoraseleccionada);
		alerta_seleccionada = (TextView)findViewById(R.id.tvalertaseleccionada);
		cita = (AutoCompleteTextView)findViewById(R.id.ACcita);
		descripcion = (AutoCompleteTextView)findViewById(R.id.ETdescripcion);
		entidad = (AutoCompleteTextView)findViewById(R.id.ETentidad);
		medico = (AutoCompleteTextView)findViewById(R.id.etmedico);
		// image is the FormularioConFoto field that mostrarFoto draws into, so it must be set
		// before any photo result arrives.
		image = (ImageView)findViewById(R.id.ivCita);
		image.setImageResource(R.drawable.place_holder_cita);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoPicker();
			}
		});

		// Arranca en la hora actual; hay que elegir una hora futura para guardar.
		mDayOfMonth = C.get(Calendar.DAY_OF_MONTH);
		mMonth = C.get(Calendar.MONTH);
		mYear = C.get(Calendar.YEAR);
		mHour = C.get(Calendar.HOUR_OF_DAY);
		mMinute = C.get(Calendar.MINUTE);
		updateDisplay();
	}

	@Override
	protected void onPause() {
		// The ad is paused before the activity pauses, resumed after it resumes and destroyed
		// before teardown.
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	@Override
	void guardar() {
		// The menu save path passes no view; IngresarCita never reads its argument.
		IngresarCita(null);
	}

	/**
	 * Writes day/month/year hour:minute from the fields and adds 1 to the zero-based month: month
	 * index 2, hour 9 and minute 5 show as 03, 09 and 05.
	 */
	public void updateDisplay() {
		hora_seleccionada.setText(
				new StringBuilder()
				.append(pad(mDayOfMonth)).append("/")
				.append(pad(mMonth + 1)).append("/")
				.append(mYear).append(" ")
				.append(pad(mHour)).append(":")
				.append(pad(mMinute)));
	}

	/**
	 * Pads single digits with one leading zero: 7 gives "07", and 12 stays "12".
	 */
	private static String pad(int c) {
		return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	public void cancelar(View v){
		finish();
	}

	/**
	 * Igual que EditarCitas.vacio: solo se avisa el primer error.
	 */
	public boolean vacio(){
		// Checks run in order and stop at the first failure, so only one message shows; the method
		// returns true only when all of them pass.
		if(cita.getText().toString().trim().length()==0){
			AppMsg.makeText(this, R.string.msg_casilla_cita, AppMsg.STYLE_ALERT).show();
			return false;
		}else if(descripcion.getText().toString().trim().length()==0){
			AppMsg.makeText(this, R.string.msg_casilla_descripcion, AppMsg.STYLE_ALERT).show();
			return false;
		}else if(C.getTimeInMillis() < System.currentTimeMillis()){
			AppMsg.makeText(this, R.string.msg_dialog_fecha_erronea, AppMsg.STYLE_ALERT).show();
			return false;
		}
		return true;
	}

	public void showTimePickerDialog(View v) {
		View layout = inflater.inflate(R.layout.datetimepicker, null);

		TabHost tabs = (TabHost) layout.findViewById(R.id.TabHost);
		// setup must run before addTab, because this TabHost comes from an inflated layout and not
		// from a TabActivity.
		tabs.setup();
		TabHost.TabSpec spec = tabs.newTabSpec("tag1");
		spec.setIndicator(getResources().getString(R.string.tab_fecha));
		spec.setContent(R.id.tab1);
		tabs.addTab(spec);
		spec = tabs.newTabSpec("tag2");
		spec.setIndicator(getResources().getString(R.string.tab_hora));
		spec.setContent(R.id.tab2);
		tabs.addTab(spec);
		final DatePicker d = (DatePicker) layout.findViewById(R.id.datePicker1);
		final TimePicker t = (TimePicker) layout.findViewById(R.id.timePicker1);

		AlertDialog.Builder dialogAlerta = new AlertDialog.Builder(ActividadAgregarCita.this);
		dialogAlerta.setView(layout);
		dialogAlerta.setIcon(android.R.drawable.ic_dialog_alert);
		// The dialog cannot be cancelled, so it closes only through its buttons, and Cancel leaves
		// C and the fields unchanged.
		dialogAlerta.setCancelable(false);
		dialogAlerta.setPositiveButton(getResources().getString(R.string.btnAceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int boton) {
				mMonth = d.getMonth();
				mDayOfMonth = d.getDayOfMonth();
				mYear = d.getYear();
				mHour = t.getCurrentHour();
				mMinute = t.getCurrentMinute();
				// Seconds are zeroed, but the milliseconds keep whatever value getInstance gave C.
				C.set(mYear, mMonth, mDayOfMonth, mHour, mMinute, 0);
				updateDisplay();
			}
		});
		dialogAlerta.setNegativeButton(R.string.btnCancelar,null);
		dialogAlerta.show();
	}

	public void MostrarDialog(View view){
		// Asks for the advance warning, as typed minutes or as the spinner choice mapped through
		// alerta_values at the same position.
		final View layout = inflater.inflate(R.layout.dialogalertacita, null);
		AlertDialog.Builder dialogAlerta = new AlertDialog.Builder(ActividadAgregarCita.this);
		dialogAlerta.setView(layout);
		dialogAlerta.setIcon(android.R.drawable.ic_dialog_alert);
		dialogAlerta.setCancelable(false);
		dialogAlerta.setPositiveButton(getResources().getString(R.string.dialog_btn_si_medicamentos), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int boton) {
				EditText ettiempo = (EditText)layout.findViewById(R.id.ETminalerta);
				// Los minutos escritos mandan salvo vacio o "0"; si no, la opcion del spinner.
				if(ettiempo.length()>0 && !"0".equals(ettiempo.getText().toString())){
					// A typed 15 becomes 900000 ms after the conversion below, while the label
					// shows the raw minutes.
					alerta = Long.parseLong(ettiempo.getText().toString());
					alerta_seleccionada.setText(String.valueOf(alerta));
				}else{
					Spinner sptiempo = (Spinner)layout.findViewById(R.id.SPminutosalerta);
					alerta = Long.parseLong(getResources().getStringArray(R.array.alerta_values)[sptiempo.getSelectedItemPosition()]);
					alerta_seleccionada.setText(sptiempo.getSelectedItem().toString());
				}
				//minutos a milisegundos
				alerta = alerta*60000;
			}
		});
		dialogAlerta.setNegativeButton(R.string.dialog_btn_no_medicamentos,null);
		dialogAlerta.show();
	}

	//Guarda la cita en la BD y activa su alarma
	public void IngresarCita(View v){
		// Nothing is saved unless vacio returns true, and vacio has already shown the reason.
		if(vacio()){
			Citas c = new Citas();
			// A new row starts with equal creation and modification times.
			c.hora_creacion = System.currentTimeMillis();
			c.hora_modificado = c.hora_creacion;
			c.cita = cita.getText().toString();
			c.descripcion = descripcion.getText().toString();
			c.entidad = entidad.getText().toString();
			c.medico = medico.getText().toString();
			c.tiempo_alarma = C.getTimeInMillis();
			c.tiempo_alerta = alerta;
			c.estado = true;
			c.estadoalarma = "P";
			// picturePath is "" and img_sel is false when no photo was chosen.
			c.ruta_imagen = picturePath;
			c.imagen = img_sel;

			// The row is inserted and the database closed before the task starts, because the task
			// reopens it and takes the newest id as this appointment's id.
			BDMyPills bd = new BDMyPills(this);
			bd.InsertarCita(c);
			bd.close();
			new SetAlarmasCitas().execute();
		}
	}

	//Alarma de la cita recien creada, como EditarCitas.SetAlarmasCitas; al terminar cierra
	private class SetAlarmasCitas extends AsyncTask<Integer, Void, Void > {
		/**
		 * Stays null until onPreExecute, so onPostExecute checks it before dismissing.
		 */
		ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(ActividadAgregarCita.this, getResources().getString(R.string.tit_progress_creando_alarmas),getResources().getString(R.string.msg_progress_creando_alarmas));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			BDMyPills bd = new BDMyPills(ActividadAgregarCita.this);
			// This local C shadows the activity's Calendar; it is the row just inserted, found
			// through the highest id.
			Citas C = bd.ObtenerCita(bd.ultimoIdCita());

			Intent myIntent = new Intent(getBaseContext(), ActivarNotiCita.class);
			myIntent.putExtra("id", C.idCitas);
			// hora carries the appointment time, not the earlier firing time computed below.
			myIntent.putExtra("hora", C.tiempo_alarma);
			myIntent.putExtra("cita", C.cita);
			myIntent.putExtra("info", C.descripcion);

			// Suena tiempo_alerta ms antes de la cita.
			long hora = C.tiempo_alarma-C.tiempo_alerta;
			// The request code is the appointment id, so each appointment keeps its own pending
			// alarm, and FLAG_CANCEL_CURRENT replaces any earlier alarm with that id.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), C.idCitas,myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// From KitKat on, set may deliver the alarm inexactly, so setExact keeps the warning
			// on time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, hora, pendingIntent);
			}else{
				alarmManager.set(AlarmManager.RTC_WAKEUP, hora, pendingIntent);
			}
			bd.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(pd != null) pd.dismiss();
			super.onPostExecute(result);
			// The form closes only after the alarm has been scheduled.
			finish();
		}
	}
}
