/*
 * Lets the user edit a stored medication reminder and then rebuild its alarms. onCreate reads the
 * reminder named by the "id" string extra and sets the widgets for its type: SF when none of the
 * three mode toggles is on, FH for horaIni, HE for HoraEsp and AE for AlarmaEsp. AE also uses a
 * list of times held in AE and shown as rows of the alarm table. EditarRec checks the input
 * through vacio, copies the widgets into the field rec and updates the database. When exactly one
 * row is updated, UnSetAlarmRec cancels and deletes the reminder's pending alarm rows and starts
 * SetEditarAlarmaFrecuencia, which writes today's alarm rows and hands the id to SetAlarm. The
 * calendar C, the AE list and the row counters nrodeAlarmas and CONTARRAY are shared by the
 * dialogs, the row handlers and the save path.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class EditarRecordatorio extends SherlockActivity {
	Spinner medicamentos;
	TextView horaPersonalizada;
	TableLayout alarmasespecificas;
	TextView horaesp_ini;

	ToggleButton AlarmaEsp;
	ToggleButton todo;
	ToggleButton horaIni;
	ToggleButton lunes;
	ToggleButton martes;
	ToggleButton miercoles;
	ToggleButton jueves;
	ToggleButton viernes;
	ToggleButton sabado;
	ToggleButton domingo;

	ToggleButton HoraEsp;
	RelativeLayout ly;
	RelativeLayout lya;
	RelativeLayout lyf;
	RelativeLayout lydias;
	TextView tiempoAlerta;
	TextView nroAlarmas;

	CheckBox tratamiento;
	RelativeLayout rltratamiento;
	AutoCompleteTextView cant;

	Spinner hora_frecuencia;
	Spinner minuto_frecuencia;

	/**
	 * total_tratamiento and istratamiento keep the treatment quantity and flag as loaded in
	 * onCreate, so EditarRec can tell whether a treatment was already running and add to its
	 * total.
	 */
	int total_tratamiento;
	int tomados;
	int nuevotratamiento;
	boolean istratamiento;

	AlertDialog.Builder alertaSimple;
	ArrayAdapter<String> dataAdapter;
	/**
	 * One time per alarm row; the entry at index i belongs to the table row whose id is i, and 0
	 * marks a row whose time has not been picked yet.
	 */
	ArrayList<Long> AE;

	/**
	 * Alert time in milliseconds; onCreate loads it and MostrarDialog replaces it.
	 */
	long tiempo_Alerta;

	/**
	 * Starts as the creation time and is replaced by C when an FH reminder is saved; mode 1 of
	 * SetEditarAlarmaFrecuencia counts from this field.
	 */
	long hora_inicial;
	long horacreacion;
	long horamodificado;
	long frecuencia_hora;
	long frecuencia_minuto;
	/**
	 * excepcion, reciente, restantes and estado are read in onCreate and copied back into rec by
	 * EditarRec, so an edit keeps them; the treatment branches may still set rec.restantes to 0.
	 */
	boolean excepcion;
	Long reciente;
	int restantes;
	int Id;
	boolean estado;
	/**
	 * Opened at the end of onCreate and used by vacio, SetEditarAlarmaFrecuencia and cancelar;
	 * EditarRec and retornardia open their own local connections.
	 */
	BDMyPills bd;
	View tabla;
	PendingIntent pendingIntent;
	TableRow tableRow;

	LayoutInflater inflater;
	SetAlarm task;
	/**
	 * Set by EditarRec to the new interval in milliseconds before the background tasks run, which
	 * read it from here.
	 */
	long intervalo;

	private int mYear;
	private int mMonth;
	private int mDayOfMonth;
	private int mHour;
	private int mMinute;
	/**
	 * Static, and overwritten by each EditarRec call with the selected medicine's name and its id
	 * as text.
	 */
	public static String medicamento;
	public static String idmedicamento;
	public static String personalizada_hora;
	public static String personalizada_minuto;
	/**
	 * The only dialog id that onCreateDialog handles.
	 */
	static final int TIME_DIALOG_ID = 0;
	/**
	 * The chosen date and time for FH and HE. onCreate loads it from hora_inicial,
	 * showTimePickerDialog replaces it, EditarRec saves it and mode 2 of SetEditarAlarmaFrecuencia
	 * reads it.
	 */
	Calendar C = Calendar.getInstance();
	int token = 300000;

	/**
	 * Index of the last alarm row, -1 when there are none; the count label always shows
	 * nrodeAlarmas + 1.
	 */
	int nrodeAlarmas;

	/**
	 * Every row's hour button, time label and delete button get these same three ids, so they can
	 * only be found by searching inside one row first.
	 */
	int BUTTON_ID = 9000;
	int TEXTVIEW1_ID = 9001;
	int BUTTON_ID_X = 9002;

	/**
	 * Id of the row whose time picker is open, which is also its AE index.
	 */
	int IDPADRE = 0;

	/**
	 * Number of entries in AE; the row methods keep it equal to nrodeAlarmas + 1.
	 */
	int CONTARRAY = 0;
	/**
	 * Filled by EditarRec and read afterwards by the dialog listeners and by both AsyncTasks,
	 * which choose their work by rec.tipo.
	 */
	final Recordatorios rec = new Recordatorios();

	/**
	 * Run with the reminder id after the record is updated: it cancels and deletes the stored
	 * alarm rows, then starts the rebuild that matches rec.tipo.
	 */
	public class UnSetAlarmRec extends AsyncTask<Integer, Void, Void> {

		PendingIntent pendingIntent;
		ProgressDialog pd = null;
		private Context mContext;

		public UnSetAlarmRec(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the work starts and dismissed in onPostExecute.
			pd = ProgressDialog.show(
					mContext,
					mContext.getResources().getString(
							R.string.tit_progress_borr_rec),
					mContext.getResources().getString(
							R.string.msg_progress_borr_rec));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// A separate BDMyPills on the given context serves the background thread.
			BDMyPills bd = new BDMyPills(mContext);
			List<AlarmasFrecuencias> af = bd
					.consulta(String.valueOf(params[0]));
			AlarmManager alarmManager = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			for (int i = 0; i < af.size(); i++) {
				AlarmasFrecuencias alarma = af.get(i);
				// For cancel to find an alarm, this PendingIntent must match it in target class
				// and request code (here the row id); extras are not compared, so they do not
				// affect matching.
				Intent intentstop = new Intent(mContext,
						ActivarNotificacion2.class);
				intentstop.putExtra("id", alarma.idrecordatorio);
				intentstop.putExtra("hora", alarma.tiempo);
				intentstop.putExtra("IDALARM", alarma.id);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						mContext, alarma.id, intentstop,
						PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.cancel(pendingIntent);
			}
			// The rows are deleted only after the loop has read every id it needs to cancel.
			bd.DeletealarmasfrecuenciasIdrec(params[0]);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			// SF, FH and AE alarms are rebuilt only when today is one of the reminder's saved
			// weekdays. HE is tested outside that check, since its weekday flags are all false
			// after saving. The integer passed selects the mode in SetEditarAlarmaFrecuencia.
			if (retornardia(Id)) {
				{
					if (rec.tipo.equals("SF"))
						new SetEditarAlarmaFrecuencia().execute(0);
					else if (rec.tipo.equals("FH"))
						new SetEditarAlarmaFrecuencia().execute(1);
					else if (rec.tipo.equals("AE"))
						new SetEditarAlarmaFrecuencia().execute(3);
				}
			}
			if (rec.tipo.equals("HE"))
				new SetEditarAlarmaFrecuencia().execute(2);

			super.onPostExecute(result);
		}
	}

	/**
	 * Opened through showDialog from showTimePickerDialogAE; the picker starts at the current time
	 * in 12-hour mode. The Activity keeps and reuses the dialog made here for later showDialog
	 * calls with the same id, so its starting time is that of the first opening.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case TIME_DIALOG_ID:
			Calendar c = Calendar.getInstance();
			// These locals shadow the fields mHour and mMinute, so the values shown by
			// updateDisplay() are not touched.
			int mHour = c.get(Calendar.HOUR_OF_DAY);
			int mMinute = c.get(Calendar.MINUTE);

			return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute,
					false);
		}
		return null;
	}

	/**
	 * Writes the picked time into the row that opened the picker: the row with id IDPADRE gets the
	 * HH:mm label, and AE gets the value at the same index.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			TableRow tr = (TableRow) alarmasespecificas
					.findViewById(IDPADRE);
			TextView t = (TextView) tr
					.findViewById(TEXTVIEW1_ID);

			long tiemp = (hourOfDay * Mypills.HOUR) + (minute * Mypills.MIN);

			AE.set(IDPADRE, tiemp);

			updateDisplay(t, hourOfDay, minute);
			System.out.println("CONTADOR:" + CONTARRAY + " ARRAY = " + AE);

		}
	};

	/**
	 * Needs a string extra "id" holding the reminder's number, since it is parsed with
	 * Integer.parseInt.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.editar_recordatorio);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(false);

		medicamentos = (Spinner) findViewById(R.id.SPmedicamento);
		alarmasespecificas = (TableLayout) findViewById(R.id.tablealarmas);

		// Must run before the loop below, which selects the reminder's medicine among the
		// spinner's items.
		loadSpinnerData();

		horaIni = (ToggleButton) findViewById(R.id.tbtn_hinicial);
		HoraEsp = (ToggleButton) findViewById(R.id.tbtn_hora);
		AlarmaEsp = (ToggleButton) findViewById(R.id.tbtn_alarmae);
		horaesp_ini = (TextView) findViewById(R.id.tvhoraesp_ini);

		hora_frecuencia = (Spinner) findViewById(R.id.SPHora);
		minuto_frecuencia = (Spinner) findViewById(R.id.SPMinutos);

		lunes = (ToggleButton) findViewById(R.id.checkBoxlun);
		martes = (ToggleButton) findViewById(R.id.checkBoxmar);
		miercoles = (ToggleButton) findViewById(R.id.checkBoxmie);
		jueves = (ToggleButton) findViewById(R.id.checkBoxjue);
		viernes = (ToggleButton) findViewById(R.id.checkBoxvie);
		sabado = (ToggleButton) findViewById(R.id.checkBoxsab);
		domingo = (ToggleButton) findViewById(R.id.checkBoxdom);
		todo = (ToggleButton) findViewById(R.id.checkBoxtodos);
		cant = (AutoCompleteTextView) findViewById(R.id.ETcantidad);
		tratamiento = (CheckBox) findViewById(R.id.checkBox1);
		rltratamiento = (RelativeLayout) findViewById(R.id.cant_tratamiento);
		horaPersonalizada = (TextView) findViewById(R.id.lblHoraSeleccionada);
		tiempoAlerta = (TextView) findViewById(R.id.lblAlertaSeleccionada);
		ly = (RelativeLayout) findViewById(R.id.horapersonalizad);
		lya = (RelativeLayout) findViewById(R.id.linearlAlarmast01);
		lyf = (RelativeLayout) findViewById(R.id.lyfrecuencia);
		lydias = (RelativeLayout) findViewById(R.id.lyrepetir);

		nroAlarmas = (TextView) findViewById(R.id.tvnroalarmas);
		nrodeAlarmas = -1;
		nroAlarmas.setText(String.valueOf(nrodeAlarmas + 1));
		AE = new ArrayList<Long>();
		tabla = findViewById(R.id.TableRow01);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tralarmas, null);

		BDMyPills medi = new BDMyPills(this);
		Bundle bundle = getIntent().getExtras();

		// This local rec is separate from the field rec and only supplies the starting values for
		// the widgets.
		Recordatorios rec = medi.ObtenerRecordatorio(Integer.parseInt(bundle
				.getString("id")));

		Id = Integer.parseInt(bundle.getString("id"));

		// Selects each item in turn and stops at the one equal to rec.med by pushing i past the
		// end; when none matches, the last item stays selected.
		for (int i = 0; i < medicamentos.getCount(); i++) {
			medicamentos.setSelection(i);
			if (medicamentos.getSelectedItem().toString().equals(rec.med)) {
				i = medicamentos.getCount() + 1;
			}
		}

		horacreacion = rec.hora_creacion;
		horamodificado = rec.hora_modificado;
		hora_inicial = rec.hora_creacion;
		// Splits the stored interval into hours and minutes, e.g. 5400000 ms gives 1 and 30. Each
		// spinner is set only if it has an item with exactly that text, so 30 needs a "30" entry.
		frecuencia_hora = rec.intervalo / (3600000);
		frecuencia_minuto = (rec.intervalo % (3600000)) / (60000);
		for (int i = 0; i < hora_frecuencia.getAdapter().getCount(); i++) {
			if (String.valueOf(frecuencia_hora).equals(
					hora_frecuencia.getAdapter().getItem(i).toString())) {
				hora_frecuencia.setSelection(i);
				break;
			}
		}

		for (int i = 0; i < minuto_frecuencia.getAdapter().getCount(); i++) {
			if (String.valueOf(frecuencia_minuto).equals(
					minuto_frecuencia.getAdapter().getItem(i).toString())) {
				minuto_frecuencia.setSelection(i);
				break;
			}
		}

		// The toggles are set to match the stored type, and the matching handler is called with
		// null to show that type's panels. For FH and HE, C and the date fields come from
		// hora_inicial, so updateDisplay() shows the saved start.
		if (rec.tipo.equals("SF")) {
			horaIni.setChecked(false);
			HoraEsp.setChecked(false);
			AlarmaEsp.setChecked(false);

		} else if (rec.tipo.equals("FH")) {
			horaIni.setChecked(true);
			HoraEsp.setChecked(false);
			AlarmaEsp.setChecked(false);
			HoraInicial2(null);
			C.setTimeInMillis(rec.hora_inicial);
			mMonth = C.get(Calendar.MONTH);
			mDayOfMonth = C.get(Calendar.DAY_OF_MONTH);
			mYear = C.get(Calendar.YEAR);
			mHour = C.get(Calendar.HOUR_OF_DAY);
			mMinute = C.get(Calendar.MINUTE);

			updateDisplay();
		} else if (rec.tipo.equals("HE")) {
			horaIni.setChecked(false);
			HoraEsp.setChecked(true);
			AlarmaEsp.setChecked(false);
			hora_espcifica2(null);
			C.setTimeInMillis(rec.hora_inicial);
			mMonth = C.get(Calendar.MONTH);
			mDayOfMonth = C.get(Calendar.DAY_OF_MONTH);
			mYear = C.get(Calendar.YEAR);
			mHour = C.get(Calendar.HOUR_OF_DAY);
			mMinute = C.get(Calendar.MINUTE);

			updateDisplay();
		} else if (rec.tipo.equals("AE")) {
			horaIni.setChecked(false);
			HoraEsp.setChecked(false);
			AlarmaEsp.setChecked(true);
			alarmasEspecificas2(null);

			List<AlarmEspFre> list = medi.ObtenerAlamEspFre(bundle
					.getString("id"));

			for (int i = 0; i < list.size(); i++) {
				AlarmEspFre Alarma = list.get(i);

				View row = inflater.inflate(R.layout.tralarmas, null);
				View btn = row.findViewById(R.id.btnHoraAlarma);
				View txtv = row.findViewById(R.id.TVhoraAlarma);
				View btnx = row.findViewById(R.id.IBborrarAlarma);
				// Each stored time gets a row built as in addrow, but AE receives the saved time
				// instead of 0. The label shows it as HH:mm, e.g. 30600000 gives 8 and 30 and the
				// text 08:30.
				nrodeAlarmas++;
				nroAlarmas.setText(String.valueOf(nrodeAlarmas + 1));
				row.setId(nrodeAlarmas);
				btn.setId(BUTTON_ID);
				txtv.setId(TEXTVIEW1_ID);
				btnx.setId(BUTTON_ID_X);
				alarmasespecificas.addView(row, nrodeAlarmas);

				TableRow t = (TableRow) alarmasespecificas
						.findViewById(nrodeAlarmas);
				final TextView r = (TextView) t
						.findViewById(TEXTVIEW1_ID);
				r.setText(String.valueOf(nrodeAlarmas));

				final ImageButton borraralarma = (ImageButton) t
						.findViewById(BUTTON_ID_X);
				// The row's id is read when the button is clicked, because removerow2 renumbers
				// rows after deletions.
				borraralarma.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						View padre = (View) borraralarma.getParent();
						removerow2(v, padre.getId());
					}
				});
				AE.add(CONTARRAY, Alarma.tiempo);
				int horas = (int) (Alarma.tiempo / 3600000);
				int minutos = (int) ((Alarma.tiempo % 3600000) / 60000);
				updateDisplay(r, horas, minutos);
				CONTARRAY++;
				System.out.println("CONTADOR:" + CONTARRAY + " ARRAY = " + AE);
				View padre = (View) r.getParent();
				System.out.println("PADRE: " + padre.getId());
				System.out.println(btn.getId());
				System.out.println(txtv.getId());
			}

		} else {
			horaIni.setChecked(false);
			HoraEsp.setChecked(false);
			AlarmaEsp.setChecked(false);

		}

		tiempo_Alerta = rec.tiempo_alerta;

		excepcion = rec.excepcion;
		reciente = rec.reciente;
		restantes = rec.restantes;

		cant.setText(String.valueOf(rec.cant_tratamiento));
		tratamiento.setChecked(rec.tratamiento);
		istratamiento = rec.tratamiento;
		total_tratamiento = rec.cant_tratamiento;

		List<String> myOptions = null;
		if (myOptions == null) {
			myOptions = Arrays.asList(getResources().getStringArray(
					R.array.tiempos));
		}
		System.out.println("Tiempo Alerta: " + rec.tiempo_alerta);
		// The stored alert time is turned into whole minutes and looked up as text in
		// R.array.tiempos. For example, 900000 ms becomes "15"; if "15" is at index i, the label
		// is item i of R.array.tiempos_etiquetas, otherwise it is the minute count followed by the
		// R.string.min text.
		int value = myOptions.indexOf(String.valueOf((rec.tiempo_alerta)
				/ (60000)));

		if (value >= 0) {
			tiempoAlerta.setText(getResources().getStringArray(
					R.array.tiempos_etiquetas)[value]);
		} else {
			tiempoAlerta.setText(new StringBuilder()
					.append(rec.tiempo_alerta / 60000).append(" ")
					.append(getResources().getString(R.string.min)));
		}

		lunes.setChecked(rec.lunes);
		martes.setChecked(rec.martes);
		miercoles.setChecked(rec.miercoles);
		jueves.setChecked(rec.jueves);
		viernes.setChecked(rec.viernes);
		sabado.setChecked(rec.sabado);
		domingo.setChecked(rec.domingo);
		estado = rec.estado;
		// medi is closed here; bd below is the connection kept for the rest of the activity.
		medi.close();

		bd = new BDMyPills(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.editar_recordatorio, menu);
		return true;
	}

	 /**
	  * Reports every item as handled by returning true; the edit item runs the same save path as
	  * the on-screen button, with a null view.
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	  int id = item.getItemId();
	  if (id == R.id.action_editar) {
	   EditarRec(null);
	  }

	  if (id == R.id.action_acercade) {
	   startActivity(new Intent(EditarRecordatorio.this,
	     com.pelvirel.remeds.AcercaDe.class));

	  }
	  if (R.id.action_ajustes == id) {
		  startActivity(new Intent(EditarRecordatorio.this, com.pelvirel.remeds.Preferencias.class));

	  }

	  return true;

	 }

	/**
	 * Builds a fresh adapter from the medicine names in the database each time and replaces the
	 * spinner's previous one; onRestart relies on this to show newly added medicines.
	 */
	private void loadSpinnerData() {
		BDMyPills medi;
		medi = new BDMyPills(this);
		List<String> lables = medi.ObtenerMedicamentosString();

		dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, lables);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		medicamentos.setAdapter(dataAdapter);
	}

	/**
	 * Called from a row's hour button: the button's parent is the row, whose id is the AE index
	 * that the time listener later writes.
	 */
	@SuppressWarnings("deprecation")
	public void showTimePickerDialogAE(View v) {
		View padre = (View) v.getParent();
		IDPADRE = padre.getId();
		showDialog(TIME_DIALOG_ID);
	}

	/**
	 * A typed minute count wins over the spinner unless it is blank or exactly "0". Either way the
	 * result is stored in milliseconds, e.g. 10 becomes 600000. The label shows the bare number in
	 * the typed case and the spinner's text otherwise.
	 */
	public void MostrarDialog(View view) {
		final View layout = inflater.inflate(R.layout.dialogalerta, null);
		AlertDialog.Builder dialogAlerta = new AlertDialog.Builder(this);
		dialogAlerta.setView(layout);
		dialogAlerta.setIcon(android.R.drawable.ic_dialog_alert);
		dialogAlerta.setCancelable(false);
		dialogAlerta.setPositiveButton(
				getResources().getString(
						R.string.dialog_btn_si_medicamentos),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int boton) {
						EditText ettiempo = (EditText) layout
								.findViewById(R.id.ETminalerta);
						if ((ettiempo.getText().toString().trim().length() > 0)
								&& (!ettiempo.getText().toString()
										.equals("0"))) {

							tiempo_Alerta = Long.parseLong(ettiempo.getText()
									.toString());
							tiempoAlerta.setText(String.valueOf(tiempo_Alerta));
							tiempo_Alerta = (60000 * tiempo_Alerta);
						} else {
							Spinner sptiempo = (Spinner) layout
									.findViewById(R.id.SPminutosalerta);
							// The spinner position indexes R.array.tiempos, so that array and the
							// spinner's entries must be in the same order.
							tiempo_Alerta = Long.parseLong(getResources()
									.getStringArray(R.array.tiempos)[sptiempo
									.getSelectedItemPosition()]);
							tiempoAlerta.setText(sptiempo.getSelectedItem()
									.toString());
							tiempo_Alerta = (60000 * tiempo_Alerta);
						}
					}
				});

		dialogAlerta.setNegativeButton(
				R.string.dialog_btn_no_medicamentos, null);
		dialogAlerta.show();
	}

	/**
	 * Copies the state of the all-days toggle to the seven weekday toggles; both branches do the
	 * same.
	 */
	public void marcar(View view) {
		if (todo.isChecked()) {
			lunes.setChecked(todo.isChecked());
			martes.setChecked(todo.isChecked());
			miercoles.setChecked(todo.isChecked());
			jueves.setChecked(todo.isChecked());
			viernes.setChecked(todo.isChecked());
			sabado.setChecked(todo.isChecked());
			domingo.setChecked(todo.isChecked());
		} else {
			lunes.setChecked(todo.isChecked());
			martes.setChecked(todo.isChecked());
			miercoles.setChecked(todo.isChecked());
			jueves.setChecked(todo.isChecked());
			viernes.setChecked(todo.isChecked());
			sabado.setChecked(todo.isChecked());
			domingo.setChecked(todo.isChecked());
		}

	}

	/**
	 * Sets C to the chosen date and time, with seconds at 0, only when the positive button is
	 * pressed; cancelling leaves C and the label as they were.
	 */
	public void showTimePickerDialog(View v) {
		final View layout = inflater.inflate(R.layout.datetimepicker, null);

		TabHost tabs = (TabHost) layout.findViewById(R.id.TabHost);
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

		AlertDialog.Builder dialogAlerta = new AlertDialog.Builder(this);
		dialogAlerta.setView(layout);
		dialogAlerta.setIcon(android.R.drawable.ic_dialog_alert);
		dialogAlerta.setCancelable(false);
		dialogAlerta.setPositiveButton(
				getResources().getString(R.string.btnAceptar),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int boton) {
						mMonth = d.getMonth();
						mDayOfMonth = d.getDayOfMonth();
						mYear = d.getYear();
						mHour = t.getCurrentHour();
						mMinute = t.getCurrentMinute();
						// Calendar.set with these fields leaves C's millisecond field as it was.
						C.set(mYear, mMonth, mDayOfMonth, mHour, mMinute, 0);
						updateDisplay();
					}
				});

		dialogAlerta.setNegativeButton(R.string.btnCancelar, null);
		dialogAlerta.show();
	}

	/**
	 * Formats as HH:mm, e.g. 7 and 5 give 07:05.
	 */
	public void updateDisplay(TextView t, int h, int m) {
		t.setText(new StringBuilder().append(pad(h)).append(":").append(pad(m)));
	}

	/**
	 * Shows the date fields as dd/MM/yyyy HH:mm; vacio compares this label with R.string.lblNoHora
	 * to tell whether a time was chosen.
	 */
	public void updateDisplay() {
		horaPersonalizada.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(pad(mDayOfMonth)).append("/").append(pad(mMonth + 1))
				.append("/").append(mYear).append(" ").append(pad(mHour))
				.append(":").append(pad(mMinute)));
	}

	/**
	 * Adds one leading zero below 10: 7 gives "07" and 12 stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * Does nothing unless vacio accepts the input. It reads the widgets into the field rec,
	 * rewrites the AE times for the AE type and copies the medicine's photo. It then updates the
	 * record, first asking whether to continue a treatment that was already running. Only an
	 * update that changes exactly one row starts UnSetAlarmRec, which then rebuilds the alarms.
	 */
	@SuppressLint("SimpleDateFormat")
	public void EditarRec(View v) {
		if (vacio()) {
			// This local bd shadows the field and is closed at the end. The dialog listeners below
			// open their own connections, since they may run after that close.
			BDMyPills bd = new BDMyPills(this);
			medicamento = medicamentos.getSelectedItem().toString();
			idmedicamento = String.valueOf(bd
					.ObtenerIdMedicamento(medicamento));

			frecuencia_hora = Long.parseLong(hora_frecuencia.getSelectedItem()
					.toString());
			frecuencia_minuto = Long.parseLong(minuto_frecuencia
					.getSelectedItem().toString());

			rec.id_rec = Id;
			rec.idmed = Integer.parseInt(idmedicamento);
			rec.med = medicamento;
			rec.hora_creacion = horacreacion;
			rec.hora_modificado = horamodificado;
			// Example: 2 hours and 15 minutes give 2*3600000 + 15*60000 = 8100000 ms.
			rec.intervalo = (frecuencia_hora * ((1000 * 60) * 60))
					+ (frecuencia_minuto * (1000 * 60));
			intervalo = rec.intervalo;
			rec.tiempo_alerta = tiempo_Alerta;
			rec.lunes = lunes.isChecked();
			rec.martes = martes.isChecked();
			rec.miercoles = miercoles.isChecked();
			rec.jueves = jueves.isChecked();
			rec.viernes = viernes.isChecked();
			rec.sabado = sabado.isChecked();
			rec.domingo = domingo.isChecked();
			rec.tratamiento = tratamiento.isChecked();

			// Exactly one toggle on selects FH, HE or AE; no toggle, or any other mix, is saved as
			// SF.
			if ((!horaIni.isChecked()) && (!HoraEsp.isChecked())
					&& (!AlarmaEsp.isChecked())) {
				rec.tipo = "SF";
			} else if ((horaIni.isChecked()) && (!HoraEsp.isChecked())
					&& (!AlarmaEsp.isChecked())) {
				rec.tipo = "FH";
				// The field is updated as well because mode 1 of SetEditarAlarmaFrecuencia counts
				// from the field, not from the database.
				rec.hora_inicial = C.getTimeInMillis();
				hora_inicial = C.getTimeInMillis();
			} else if ((!horaIni.isChecked()) && (HoraEsp.isChecked())
					&& (!AlarmaEsp.isChecked())) {
				// HE stores the chosen time C in hora_inicial and hora_modificado. Weekday flags
				// are cleared because the alarm fires once.
				rec.tipo = "HE";
				rec.hora_inicial = C.getTimeInMillis();
				rec.hora_modificado = C.getTimeInMillis();
				rec.lunes = false;
				rec.martes = false;
				rec.miercoles = false;
				rec.jueves = false;
				rec.viernes = false;
				rec.sabado = false;
				rec.domingo = false;
			} else if ((!horaIni.isChecked()) && (!HoraEsp.isChecked())
					&& (AlarmaEsp.isChecked())) {
				rec.tipo = "AE";
				// The AE times are deleted and rewritten here, before the record update and before
				// any treatment dialog is answered.
				bd.DeletealarmasEspFreIdrec(Id);
				for (int i = 0; i < AE.size(); i++) {

					AlarmEspFre ae = new AlarmEspFre();
					ae.idr = Id;
					ae.tiempo = AE.get(i);
					bd.InsertarAlarmEspFre(ae);
				}
			} else {
				rec.tipo = "SF";
			}

			rec.estado = estado;
			rec.excepcion = excepcion;
			rec.reciente = reciente;
			rec.restantes = restantes;
			// The photo is the chosen medicine's, as when the reminder was added.
			Medicamentos medic = bd.ObtenerMedicamento(rec.idmed);
			rec.ruta_foto = medic.ruta_image;
			rec.foto = medic.image;

			// If a treatment was already running, the user chooses. Yes adds the new quantity to
			// the loaded total and keeps restantes, e.g. 20 plus 10 gives 30. No restarts with the
			// new quantity and restantes 0. A new treatment skips the dialog and starts with
			// restantes 0.
			if (tratamiento.isChecked()) {
				if (istratamiento) {

					alertaSimple = new AlertDialog.Builder(this);
					alertaSimple.setTitle(getResources().getString(
							R.string.tratamiento));
					alertaSimple
							.setMessage(getResources().getString(
									R.string.continuartratamiento));
					alertaSimple.setPositiveButton(
							getResources().getString(R.string.lblsi),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// total_tratamiento is the value loaded in onCreate, so saving
									// twice on the same screen adds to that value each time, not
									// to the last saved total.
									rec.cant_tratamiento = total_tratamiento
											+ Integer.parseInt(cant.getText()
													.toString());
									rec.restantes = restantes;
									final BDMyPills bdalerta = new BDMyPills(
											getBaseContext());
									// This local int shadows the field cant inside the listener
									// and holds the number of rows updated.
									int cant = bdalerta
											.ActualizarRecordatorios(rec);
									if (cant == 1) {

										UnSetAlarmRec unset = new UnSetAlarmRec(
												EditarRecordatorio.this);
										unset.execute(Id);
										AppMsg.makeText(
												EditarRecordatorio.this,
												getResources()
														.getString(
																R.string.toast_msg_mod_rec),
												AppMsg.STYLE_INFO).show();

									} else {
										AppMsg.makeText(
												EditarRecordatorio.this,
												getResources()
														.getString(
																R.string.toast_msg_no_mod_rec),
												AppMsg.STYLE_INFO).show();
									}
								}
							});

					alertaSimple.setNegativeButton(
							getResources().getString(R.string.lblno),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									final BDMyPills bdalerta = new BDMyPills(
											getBaseContext());
									rec.restantes = 0;
									rec.cant_tratamiento = Integer.parseInt(cant
											.getText().toString());
									int cant = bdalerta
											.ActualizarRecordatorios(rec);
									if (cant == 1) {

										UnSetAlarmRec unset = new UnSetAlarmRec(
												EditarRecordatorio.this);
										unset.execute(Id);
										AppMsg.makeText(
												EditarRecordatorio.this,
												getResources()
														.getString(
																R.string.toast_msg_mod_rec),
												AppMsg.STYLE_INFO).show();

									} else {
										AppMsg.makeText(
												EditarRecordatorio.this,
												getResources()
														.getString(
																R.string.toast_msg_no_mod_rec),
												AppMsg.STYLE_INFO).show();
									}
								}
							});

					// The neutral button closes the dialog without saving the record.
					alertaSimple.setNeutralButton(
							getResources().getString(R.string.btnCancelar),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alertaSimple.show();
				} else {
					rec.restantes = 0;
					rec.cant_tratamiento = Integer.parseInt(cant.getText()
							.toString());
					int cant = bd.ActualizarRecordatorios(rec);
					if (cant == 1) {
						UnSetAlarmRec unset = new UnSetAlarmRec(this);
						unset.execute(Id);
						AppMsg.makeText(
								EditarRecordatorio.this,
								getResources().getString(
										R.string.toast_msg_mod_rec),
								AppMsg.STYLE_INFO).show();
					} else {
						AppMsg.makeText(
								EditarRecordatorio.this,
								getResources().getString(
										R.string.toast_msg_no_mod_rec),
								AppMsg.STYLE_INFO).show();
					}
				}
			} else {
				// Without treatment, the quantity and the remaining count are both stored as 0.
				rec.restantes = 0;
				rec.cant_tratamiento = 0;
				int cant = bd.ActualizarRecordatorios(rec);
				if (cant == 1) {
					UnSetAlarmRec unset = new UnSetAlarmRec(this);
					unset.execute(Id);
					AppMsg.makeText(
							EditarRecordatorio.this,
							getResources().getString(R.string.toast_msg_mod_rec),
							AppMsg.STYLE_INFO).show();
				} else {
					AppMsg.makeText(
							EditarRecordatorio.this,
							getResources().getString(
									R.string.toast_msg_no_mod_rec),
							AppMsg.STYLE_INFO).show();
				}
			}
			// Closes only this method's local connection; the field bd stays open.
			bd.close();
		}
	}

	/**
	 * Returns true when the input can be saved and shows an alert for each problem found. At least
	 * one stored medicine is required first. SF, FH and AE then need a weekday; SF and FH need a
	 * non-zero frequency; FH and HE need a chosen time that is not in the past; AE needs at least
	 * one row with every time set. A treatment quantity is needed when the box is checked. With
	 * two or three toggles on, nothing beyond the medicine count is checked.
	 */
	public boolean vacio() {
		boolean b = true;
		int tam = bd.ObtenerTodosLosMedicamentos().size();
		if (tam == 0) {
			AppMsg.makeText(this,
					getResources().getString(R.string.msg_alerta_med),
					AppMsg.STYLE_ALERT).show();
			b = false;
			System.out.println(tam);
		} else if ((!horaIni.isChecked()) && (!HoraEsp.isChecked())
				&& (!AlarmaEsp.isChecked())) {
			if ((!lunes.isChecked()) && (!martes.isChecked())
					&& (!miercoles.isChecked()) && (!jueves.isChecked())
					&& (!viernes.isChecked()) && (!sabado.isChecked())
					&& (!domingo.isChecked())) {
				AppMsg.makeText(this,
						getResources().getString(R.string.msg_sel_dia),
						AppMsg.STYLE_ALERT).show();
				b = false;
			} else {
				if ((hora_frecuencia.getSelectedItem().toString().equals("0"))
						&& (minuto_frecuencia.getSelectedItem().toString()
								.equals("0"))) {
					AppMsg.makeText(
							this,
							getResources().getString(R.string.msg_selec_frec),
							AppMsg.STYLE_ALERT).show();
					b = false;
				} else {
					b = true;
				}
				// The treatment check runs after the others and can only turn the result to false,
				// possibly showing a second alert.
				if (tratamiento.isChecked()) {
					if (cant.getText().toString().matches("")) {
						AppMsg.makeText(
								this,
								getResources().getString(
										R.string.msg_cant_tratamiento),
								AppMsg.STYLE_ALERT).show();
						b = false;
					}
				}
			}
		} else if ((horaIni.isChecked()) && (!HoraEsp.isChecked())
				&& (!AlarmaEsp.isChecked())) {
			if ((!lunes.isChecked()) && (!martes.isChecked())
					&& (!miercoles.isChecked()) && (!jueves.isChecked())
					&& (!viernes.isChecked()) && (!sabado.isChecked())
					&& (!domingo.isChecked())) {
				AppMsg.makeText(this,
						getResources().getString(R.string.msg_sel_dia),
						AppMsg.STYLE_ALERT).show();
				b = false;
			} else {
				// C still holds the loaded start when the user picks no new time, so an FH or HE
				// reminder whose start has passed cannot be saved until a later time is chosen.
				if (C.getTimeInMillis() < System.currentTimeMillis()) {
					AppMsg.makeText(
							this,
							getResources().getString(
									R.string.msg_dialog_fecha_erronea),
							AppMsg.STYLE_ALERT).show();
					b = false;
				} else if ((hora_frecuencia.getSelectedItem().toString()
						.equals("0"))
						&& (minuto_frecuencia.getSelectedItem().toString()
								.equals("0"))) {
					AppMsg.makeText(
							this,
							getResources().getString(R.string.msg_selec_frec),
							AppMsg.STYLE_ALERT).show();
					b = false;
				} else if ((horaPersonalizada.getText().toString())
						.equals(getResources().getString(R.string.lblNoHora))) {
					AppMsg.makeText(
							this,
							getResources().getString(R.string.msg_sel_hora_ini),
							AppMsg.STYLE_ALERT).show();
					b = false;
				} else {
					b = true;
				}
				if (tratamiento.isChecked()) {
					if (cant.getText().toString().matches("")) {
						AppMsg.makeText(
								this,
								getResources().getString(
										R.string.msg_cant_tratamiento),
								AppMsg.STYLE_ALERT).show();
						b = false;
					}
				}
			}
		} else if ((!horaIni.isChecked()) && (HoraEsp.isChecked())
				&& (!AlarmaEsp.isChecked())) {
			if (C.getTimeInMillis() < System.currentTimeMillis()) {
				AppMsg.makeText(
						this,
						getResources().getString(
								R.string.msg_dialog_fecha_erronea),
						AppMsg.STYLE_ALERT).show();
				b = false;
			} else if ((horaPersonalizada.getText().toString()).equals(getResources().getString(R.string.lblNoHora))) {
				AppMsg.makeText(
						this,
						getResources().getString(R.string.msg_sel_hora_esp),
						AppMsg.STYLE_ALERT).show();
				b = false;
			} else {
				b = true;
			}
		} else if ((!horaIni.isChecked()) && (!HoraEsp.isChecked())
				&& (AlarmaEsp.isChecked())) {
			if ((!lunes.isChecked()) && (!martes.isChecked())
					&& (!miercoles.isChecked()) && (!jueves.isChecked())
					&& (!viernes.isChecked()) && (!sabado.isChecked())
					&& (!domingo.isChecked())) {
				AppMsg.makeText(this,
						getResources().getString(R.string.msg_sel_dia),
						AppMsg.STYLE_ALERT).show();
				b = false;
			} else {
				// Any entry still at 0 fails. For example, AE [30600000, 0] stops at index 1 with
				// the missing-time alert; setting i to the size ends the loop.
				if (AE.size() > 0) {
					for (int i = 0; i < AE.size(); i++) {
						if (AE.get(i) != 0) {
							b = true;
						} else {
							AppMsg.makeText(
									this,
									getResources().getString(
											R.string.msg_sel_tiempo),
									AppMsg.STYLE_ALERT).show();
							b = false;
							i = AE.size();
						}
					}
				} else {
					AppMsg.makeText(
							this,
							getResources().getString(R.string.msg_add_alarma),
							AppMsg.STYLE_ALERT).show();
					b = false;
				}
				if (tratamiento.isChecked()) {
					if (cant.getText().toString().matches("")) {
						AppMsg.makeText(
								this,
								getResources().getString(
										R.string.msg_cant_tratamiento),
								AppMsg.STYLE_ALERT).show();
						b = false;
					}
				}
			}
		} else {
			// Reached when two or three toggles are on.
			b = true;
		}
		return b;
	}

	/**
	 * Reads the saved record again, so the weekday flags are those EditarRec has just written, and
	 * reports whether today is one of them.
	 */
	boolean retornardia(int idact) {
		boolean hoy = false;

		BDMyPills bd = new BDMyPills(this);
		Recordatorios r = bd.ObtenerRecordatorio(idact);
		Calendar c = Calendar.getInstance();
		// Calendar numbers the days from Sunday 1 to Saturday 7. The shift maps Sunday 1 to (6 %
		// 7) + 1 = 7, Monday 2 to (7 % 7) + 1 = 1 and Saturday 7 to (12 % 7) + 1 = 6.
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// 1 = Monday ... 7 = Sunday
		int dayOfWeekMondayFirst = ((dayOfWeek + 5) % 7) + 1;

		if ((dayOfWeekMondayFirst == 1) && (r.lunes)) {
			hoy = true;
			System.out.println("LUNES");
		} else if ((dayOfWeekMondayFirst == 2) && (r.martes)) {
			hoy = true;
			System.out.println("MARTES");
		} else if ((dayOfWeekMondayFirst == 3)
				&& (r.miercoles)) {
			hoy = true;
			System.out.println("MIERCOLES");
		} else if ((dayOfWeekMondayFirst == 4) && (r.jueves)) {
			hoy = true;
			System.out.println("JUEVES");
		} else if ((dayOfWeekMondayFirst == 5) && (r.viernes)) {
			hoy = true;
			System.out.println("VIERNES");
		} else if ((dayOfWeekMondayFirst == 6) && (r.sabado)) {
			hoy = true;
			System.out.println("SABADO");
		} else if ((dayOfWeekMondayFirst == 7) && (r.domingo)) {
			hoy = true;
			System.out.println("DOMINGO");
		}

		return hoy;
	}

	public void NuevoMed(View v) {
		startActivity(new Intent(EditarRecordatorio.this,
				com.pelvirel.remeds.ActividadAgregarMedicamento.class));
	}

	// Reloads the list on return, so a medicine added through NuevoMed appears in the spinner;
	// the reminder's medicine stays selected.
	@Override
	protected void onRestart() {
		super.onRestart();
		String elegido = (String) medicamentos.getSelectedItem();
		loadSpinnerData();
		medicamentos.setSelection(dataAdapter.getPosition(elegido));
	}

	/**
	 * Appends an empty row. The new index nrodeAlarmas becomes the row id and its table position,
	 * and AE gets 0 at the end, which vacio rejects until a time is picked. The label shows the
	 * index until the picker replaces it.
	 */
	public void addrow(View v) {
		View row = inflater.inflate(R.layout.tralarmas, null);
		View btn = row.findViewById(R.id.btnHoraAlarma);
		View txtv = row.findViewById(R.id.TVhoraAlarma);
		View btnx = row.findViewById(R.id.IBborrarAlarma);
		nrodeAlarmas++;
		nroAlarmas.setText(String.valueOf(nrodeAlarmas + 1));
		row.setId(nrodeAlarmas);
		btn.setId(BUTTON_ID);
		txtv.setId(TEXTVIEW1_ID);
		btnx.setId(BUTTON_ID_X);
		alarmasespecificas.addView(row, nrodeAlarmas);

		TableRow t = (TableRow) alarmasespecificas.findViewById(nrodeAlarmas);
		final TextView r = (TextView) t.findViewById(TEXTVIEW1_ID);
		r.setText(String.valueOf(nrodeAlarmas));

		final ImageButton borraralarma = (ImageButton) t
				.findViewById(BUTTON_ID_X);
		borraralarma.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				View padre = (View) borraralarma.getParent();
				removerow2(v, padre.getId());
			}
		});
		// CONTARRAY equals AE.size() here, so the new entry goes at the end.
		AE.add(CONTARRAY, (long) 0);
		CONTARRAY++;
		System.out.println("CONTADOR:" + CONTARRAY + " ARRAY = " + AE);
		View padre = (View) r.getParent();
		System.out.println("PADRE: " + padre.getId());
		System.out.println(btn.getId());
		System.out.println(txtv.getId());
	}

	/**
	 * Drops the last row and the last AE entry; it does nothing when nrodeAlarmas is -1.
	 */
	public void removerow(View v) {
		if (nrodeAlarmas >= 0) {
			TableRow row = (TableRow) alarmasespecificas
					.findViewById(nrodeAlarmas);
			nrodeAlarmas--;
			nroAlarmas.setText(String.valueOf(nrodeAlarmas + 1));
			alarmasespecificas.removeView(row);
			AE.remove(CONTARRAY - 1);
			CONTARRAY--;
			System.out.println("CONTADOR:" + CONTARRAY + " ARRAY = " + AE);
		}

	}

	/**
	 * Deletes the row with id position by moving it to the end. Each step swaps the ids of rows i
	 * and i+1 and their AE entries; then the last row and entry are removed. Example with times a,
	 * b, c and position 0: after the swaps AE is b, c, a, and removing the last row drops a,
	 * leaving b and c with ids 0 and 1.
	 */
	public void removerow2(View v, int position) {
		System.out.println("Position:" + position + " Nro Alarmas: "
				+ nrodeAlarmas);
		if (nrodeAlarmas >= 0) {
			TableRow row2;
			TableRow row3;
			for (int i = position; i < nrodeAlarmas; i++) {
				System.out.println("Onclic Borrar Alarma For");
				row2 = (TableRow) alarmasespecificas.findViewById(i);
				row3 = (TableRow) alarmasespecificas.findViewById(i + 1);
				row2.setId(i + 1);
				row3.setId(i);
				Long tem = AE.get(i);
				AE.set(i, AE.get(i + 1));
				AE.set(i + 1, tem);
				System.out.println("REMOVE ROW " + i + " - CONTADOR:"
						+ CONTARRAY + " ARRAY = " + AE);
			}
			TableRow row = (TableRow) alarmasespecificas
					.findViewById(nrodeAlarmas);
			alarmasespecificas.removeView(row);
			// nrodeAlarmas is an int, so this is remove by index, not remove by value.
			AE.remove(nrodeAlarmas);
			nrodeAlarmas--;
			nroAlarmas.setText(String.valueOf(nrodeAlarmas + 1));
			CONTARRAY--;
			System.out.println("CONTADOR:" + CONTARRAY + " ARRAY = " + AE);
		}
	}

	/**
	 * Turning HE on hides the frequency, weekday, treatment and specific-alarm panels, unchecks
	 * the other two toggles, and clears the treatment box and quantity. Turning it off shows the
	 * frequency, weekday and treatment panels again.
	 */
	public void hora_espcifica2(View v) {
		if (HoraEsp.isChecked()) {
			ly.setVisibility(RelativeLayout.VISIBLE);
			lya.setVisibility(View.GONE);
			horaesp_ini.setText(getResources().getString(
					R.string.lblHoraPersonalizada));
			horaIni.setChecked(false);
			AlarmaEsp.setChecked(false);
			lyf.setVisibility(View.GONE);
			lydias.setVisibility(View.GONE);
			rltratamiento.setVisibility(View.GONE);
			tratamiento.setChecked(false);
			cant.setText("");
		} else {
			ly.setVisibility(View.GONE);
			lyf.setVisibility(RelativeLayout.VISIBLE);
			lydias.setVisibility(View.VISIBLE);
			rltratamiento.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Turning AE on shows the alarm table, the weekdays and the treatment panel, and hides the
	 * start-time and frequency panels. Turning it off hides the table and shows the frequency
	 * panel.
	 */
	public void alarmasEspecificas2(View v) {
		if (AlarmaEsp.isChecked()) {
			lya.setVisibility(View.VISIBLE);
			ly.setVisibility(View.GONE);
			horaIni.setChecked(false);
			HoraEsp.setChecked(false);
			lyf.setVisibility(View.GONE);
			lydias.setVisibility(View.VISIBLE);
			rltratamiento.setVisibility(View.VISIBLE);
		} else {
			lya.setVisibility(View.GONE);
			lyf.setVisibility(RelativeLayout.VISIBLE);
		}

	}

	/**
	 * Turning FH on shows the start-time panel with the start-time title, plus the frequency,
	 * weekday and treatment panels. Turning it off only hides the start-time panel.
	 */
	public void HoraInicial2(View view) {
		if (horaIni.isChecked()) {
			ly.setVisibility(RelativeLayout.VISIBLE);
			horaesp_ini.setText(getResources().getString(
					R.string.lblHoraInicial));
			lya.setVisibility(View.GONE);
			HoraEsp.setChecked(false);
			AlarmaEsp.setChecked(false);
			lyf.setVisibility(RelativeLayout.VISIBLE);
			lydias.setVisibility(RelativeLayout.VISIBLE);
			rltratamiento.setVisibility(RelativeLayout.VISIBLE);
		} else {
			ly.setVisibility(RelativeLayout.GONE);
		}

	}

	/**
	 * Closes the field connection and leaves without saving.
	 */
	public void cancelar(View v) {
		bd.close();
		finish();
	}

	/**
	 * Started by UnSetAlarmRec with a mode: 0 for SF, 1 for FH, 2 for HE and 3 for AE. It reads
	 * the fields Id, intervalo, horacreacion, hora_inicial and C, writes through the field bd, and
	 * when done starts SetAlarm with Id.
	 */
	private class SetEditarAlarmaFrecuencia extends
			AsyncTask<Integer, Void, Void> {

		ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(
					EditarRecordatorio.this,
					getResources().getString(
							R.string.pd_tit_actualizar),
					getResources().getString(
							R.string.pd_msg_actualizar));
			super.onPreExecute();
		}

		/**
		 * Writes alarm rows for the rest of today only; c is set to 23:59:59 and serves as the
		 * upper bound. Times not later than now are skipped; for SF and FH they still advance
		 * hora_modificado but not the doses counted, which restantes already holds.
		 */
		@Override
		protected Void doInBackground(Integer... params) {
			Calendar c = Calendar.getInstance();

			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
			// The field connection is opened here and closed at the end of this method.
			bd.Open();

			Recordatorios recor = bd.ObtenerRecordatorio(Id);
			// With a treatment, tomados starts at the stored restantes and grows as alarms are
			// added, up to cant_tratamiento.
			int tomados = 0;
			if (recor.tratamiento) {
				tomados = recor.restantes;
				System.out.println("Tomados: " + tomados
						+ " Cantidad Tratamiento" + recor.cant_tratamiento);
			}

			if ((params[0] == 0) || (params[0] == 1)) {
				long horafinal = c.getTimeInMillis();
				long horactual = 0;
				long ultimaalarma = 0;

				// Mode 0 counts from the creation time and skips that first instant by adding one
				// interval; mode 1 starts at the chosen start time itself. Example: SF created at
				// 08:00 today with an 8-hour interval and saved at 10:00. 16:00 is inserted, the
				// next time falls after 23:59:59, the loop ends, and hora_modificado becomes
				// 16:00.
				if (params[0] == 0) {
					horactual = horacreacion;
				} else if (params[0] == 1) {
					horactual = hora_inicial;

				}
				ultimaalarma = horactual;
				System.out.println("HORA ACTUAL 1: " + horactual);

				if (params[0] == 0) {
					horactual = horactual + intervalo;
					System.out.println("HORA ACTUAL 2: " + horactual);
				}

				if (!recor.tratamiento) {
					// intervalo is not 0 here, because vacio rejects a zero frequency for SF and
					// FH; with 0, horactual would never move forward.
					while (horactual <= horafinal) {
						AlarmasFrecuencias f = new AlarmasFrecuencias();
						f.idrecordatorio = Id;
						f.tiempo = horactual;
						ultimaalarma = f.tiempo;
						f.estado = "P";

						if (horactual > System.currentTimeMillis()) {
							bd.InsertarAlarmFrec(f);
							System.out.println("INSERTO");
						}
						System.out.println("HORA ACTUALIZADA --- " + horactual);
						horactual = horactual + intervalo;
					}
				} else {
					// This test uses the field rec filled by EditarRec, while the loop bound uses
					// recor, read from the database.
					if (rec.restantes < rec.cant_tratamiento) {
						while (horactual <= horafinal
								&& tomados < recor.cant_tratamiento) {
							AlarmasFrecuencias f = new AlarmasFrecuencias();
							f.idrecordatorio = Id;
							f.tiempo = horactual;
							ultimaalarma = f.tiempo;
							f.estado = "P";

							if (horactual > System.currentTimeMillis()) {
								bd.InsertarAlarmFrec(f);
								System.out.println("INSERTO");
								tomados++;
							}
							System.out.println("HORA ACTUALIZADA --- "
									+ horactual);
							horactual = horactual + intervalo;
						}
					}
				}
				// This local rec shadows the field. hora_modificado becomes the last time reached,
				// or stays at the starting value when the loop did not run.
				Recordatorios rec = bd.ObtenerRecordatorio(Id);
				rec.hora_modificado = ultimaalarma;
				bd.ActualizarRecordatorios(rec);
			} else {
				// Mode 2 inserts the single time C only if it is still in the future and leaves
				// hora_modificado as EditarRec saved it.
				if (params[0] == 2) {
					AlarmasFrecuencias f = new AlarmasFrecuencias();
					f.idrecordatorio = Id;
					f.tiempo = C.getTimeInMillis();
					f.estado = "P";

					if (C.getTimeInMillis() > System.currentTimeMillis()) {
						bd.InsertarAlarmFrec(f);
						System.out.println("INSERTO");
					}

					System.out.println("HORA ACTUALIZADA --- "
							+ C.getTimeInMillis());
				} else if (params[0] == 3) {
					System.out.println("ALARMA ESP FRE");
					// d is today at 00:00:00; each stored AE time is added to it, and only results
					// later than now are inserted.
					Calendar d = Calendar.getInstance();
					d.set(d.get(Calendar.YEAR), d.get(Calendar.MONTH),
							d.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

					List<AlarmEspFre> lista = bd.ObtenerAlamEspFre(String
							.valueOf(Id));
					if (!recor.tratamiento) {
						for (int i = 0; i < lista.size(); i++) {
							AlarmEspFre Alarm = lista.get(i);
							long tiempo = d.getTimeInMillis();

							tiempo = tiempo + Alarm.tiempo;
							if (tiempo > System.currentTimeMillis()) {
								AlarmasFrecuencias f = new AlarmasFrecuencias();
								f.idrecordatorio = Id;
								f.tiempo = tiempo;
								f.estado = "P";

								bd.InsertarAlarmFrec(f);
								System.out.println("INSERTO");
							}

						}
					} else {
						// Here tomados grows for every listed time, including times already past,
						// until it reaches cant_tratamiento.
						if (recor.restantes < recor.cant_tratamiento) {
							int i = 0;
							while (i < lista.size()
									&& tomados < recor.cant_tratamiento) {
								AlarmEspFre Alarm = lista.get(i);
								long tiempo = d.getTimeInMillis();
								tiempo = tiempo + Alarm.tiempo;
								if (tiempo > System.currentTimeMillis()) {
									AlarmasFrecuencias f = new AlarmasFrecuencias();
									f.idrecordatorio = Id;
									f.tiempo = tiempo;
									f.estado = "P";

									bd.InsertarAlarmFrec(f);
									System.out.println("INSERTO");
								}
								tomados++;
								i++;
							}
						}
					}
					Recordatorios r = bd.ObtenerRecordatorio(Id);
					// For mode 3, hora_modificado is set to 23:59:59 today, the end of the span
					// covered.
					r.hora_modificado = c.getTimeInMillis();
					bd.ActualizarRecordatorios(r);
				}
			}
			bd.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			// After the dialog is dismissed, the id is handed to a SetAlarm task, which is kept in
			// the field task.
			task = new SetAlarm(EditarRecordatorio.this);
			task.execute(Id);

			super.onPostExecute(result);
		}
	}
}
