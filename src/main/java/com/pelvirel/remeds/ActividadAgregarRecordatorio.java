/*
 * Collects a medication reminder from a form and turns it into a stored reminder plus today's
 * pending alarm rows. The form has a medicine spinner filled from BDMyPills, three toggles that
 * pick the schedule mode (none, start time, one specific time, specific daily times), weekday
 * toggles, an hour/minute frequency, an alert lead time and an optional treatment dose count.
 * IngresarRec first runs vacio, then builds a Recordatorios with tipo SF, FH, HE or AE and inserts
 * it. It then starts SetAlarmasFrecuencia, which writes alarms in the background and finally
 * passes the new id to SetAlarm. Fields carry state between these steps: C holds the picked
 * date-time, the spinner listeners fill the frequency fields, MostrarDialog fills tiempo_Alerta
 * and the insert yields ultimoid.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ActividadAgregarRecordatorio extends SherlockFragmentActivity{


	/**
	 * Weekday toggles. vacio requires at least one of them in the SF, FH and AE modes, IngresarRec
	 * copies them into the record, and marcar sets them all at once.
	 */
	ToggleButton domingo,lunes, martes, miercoles, jueves, viernes,sabado ;		
	CheckBox tratamiento;
	AutoCompleteTextView cant;
	RelativeLayout rltratamiento;
	TextView horaesp_ini;
	RelativeLayout ly;
	TextView horaPersonalizada;
	TextView tiempoAlerta;
	TextView nroAlarmas;
	RelativeLayout lydias;
	RelativeLayout lyf;
	View tabla;
	TableLayout alarmasespecificas;
	Spinner hora_frecuencia;
	Spinner minuto_frecuencia;
	/**
	 * Whole hours and minutes parsed from the frequency spinners by SpinnerListener2 and
	 * SpinnerListener3; IngresarRec combines them into intervalo in milliseconds.
	 */
	long frecuencia_hora;
	long frecuencia_minuto;
	long intervalo;
	/**
	 * Date-time chosen in showTimePickerDialog, starting as the moment of onCreate. It is the
	 * creation time of every record and the start or only alarm time for FH and HE, and vacio
	 * rejects it when it lies in the past.
	 */
	Calendar C = Calendar.getInstance(); 
	ToggleButton  todo;
	/**
	 * Time in milliseconds that the background task counts from in modes 0 and 1.
	 */
	long hora_inicial;
	/**
	 * Mode toggles: start time, specific time and specific alarms. Each show/hide handler unchecks
	 * the other two when its own toggle is turned on.
	 */
	ToggleButton HoraEsp,horaIni,AlarmaEsp;
	RelativeLayout lya;
	/**
	 * Static copies of the selected medicine name and its id as text, written by IngresarRec
	 * before the record is built.
	 */
	public static  String medicamento;
	public static  String idmedicamento;
	Spinner medicamentos,medi;
	BDMyPills bd;
	LayoutInflater inflater;
	//******************************ALARMAS************************************
	PendingIntent pendingIntent;
	//**************************ALARMAS ESPECIFICAS *********************
	ArrayList<Long> AE;
	TableRow tableRow;
	int token=300000;
	/**
	 * Every inflated row gives its button, text and delete button these same three ids, so lookups
	 * first find the row by its own id and then search inside that row.
	 */
	int BUTTON_ID=9000;
	int TEXTVIEW1_ID=BUTTON_ID+1;
	int BUTTON_ID_X=BUTTON_ID+2;
	/**
	 * Id of the row whose time button was tapped last. mTimeSetListener uses it both as the row id
	 * and as the AE index.
	 */
	int IDPADRE=0;
	/**
	 * Number of entries in AE, kept equal to nrodeAlarmas + 1 by addrow, removerow and removerow2.
	 */
	int CONTARRAY=0;
	public static String personalizada_hora;
	public static String personalizada_minuto;
	/**
	 * Id of the last specific-alarm row, or -1 when there are none; the label shows nrodeAlarmas +
	 * 1.
	 */
	int nrodeAlarmas;
	SetAlarm task;
	//******************************************************
	int ultimoid;
	/**
	 * Opens the add-medicine screen. onResume reloads the spinner when the user comes back.
	 */
	public void NuevoMed(View v){
		
		Intent i = new Intent(this, ActividadAgregarMedicamento.class);// Crea un Intent para lanzar la segunda Activity con objetivo ingresar mas medicamentos
		startActivity(i); // Utilizamos el método startActivity para lanzar la segunda Activity
		
	}
	//Spinner para cargar todos los medicamentos guardados en la base de datos
	private void loadSpinnerData() {

		// Uses its own BDMyPills instance and closes it once the adapter is set, so the shared
		// field bd is left open.
		BDMyPills db = new BDMyPills(getApplicationContext());	
		List<String> lables = db.ObtenerMedicamentosString();
		System.out.println(lables);
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, lables);

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		medicamentos.setAdapter(dataAdapter);
		
		db.close();

	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nuevo_recordatorio);	
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(false);
		bd=new BDMyPills(this);
		//*****************Preferencias*******************
		SharedPreferences prefs = getSharedPreferences("tutorial", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// A missing or false flag is written as false, which only creates the key; a stored true
		// is left unchanged.
		if (!prefs.getBoolean("AgregarRecordatorio", false))
		{
		   editor.putBoolean("AgregarRecordatorio", false);
		   editor.commit();
		}
		//****************Adview***********************
		adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(new ToastAdListener(this, adView));
		// The emulator and the listed devices are registered as test devices, so they receive test
		// ads instead of live ones.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("6CED659581C250DAB5BC3935F8F9C035").addTestDevice("AFE1D2ECDB3AFA9D224E5F63690BDCC3")
				.addTestDevice("0B8D7D0BB900FDB9AAC54481DA0536C5").addTestDevice("BA1313C6BB3F266D964588907BFF6ABD")
				.addTestDevice("3559031A42F790B725F3FF351B0DC27C").build();
		adView.loadAd(adRequest);
		//****************************Spinner medicamentos *******************************
		medicamentos = (Spinner) findViewById(R.id.SPmedicamento);
		// medicamentos must be looked up first, because loadSpinnerData sets its adapter directly.
		loadSpinnerData();
		//************************************************************************************
		horaesp_ini=(TextView) findViewById(R.id.tvhoraesp_ini);
		horaIni=(ToggleButton)findViewById(R.id.tbtn_hinicial);
		HoraEsp=(ToggleButton)findViewById(R.id.tbtn_hora);
		AlarmaEsp=(ToggleButton)findViewById(R.id.tbtn_alarmae);
		hora_frecuencia=(Spinner)findViewById(R.id.SPHora);
		minuto_frecuencia=(Spinner)findViewById(R.id.SPMinutos);
		lunes = (ToggleButton) findViewById(R.id.checkBoxlun);
		martes= (ToggleButton) findViewById(R.id.checkBoxmar);
		miercoles= (ToggleButton) findViewById(R.id.checkBoxmie);
		jueves= (ToggleButton) findViewById(R.id.checkBoxjue);
		viernes= (ToggleButton) findViewById(R.id.checkBoxvie);
		sabado= (ToggleButton) findViewById(R.id.checkBoxsab);
		domingo= (ToggleButton) findViewById(R.id.checkBoxdom);
		todo=(ToggleButton)findViewById(R.id.checkBoxtodos);
		cant=(AutoCompleteTextView)findViewById(R.id.ETcantidad);
		tratamiento=(CheckBox)findViewById(R.id.checkBox1);
		rltratamiento=(RelativeLayout)findViewById(R.id.cant_tratamiento);
		horaPersonalizada = (TextView) findViewById(R.id.lblHoraSeleccionada);
		tiempoAlerta = (TextView) findViewById(R.id.lblAlertaSeleccionada);
		// hora_inicial defaults to now. SF and FH set it again when saving; HE saves the chosen time.
		hora_inicial = System.currentTimeMillis();
		// The alert lead time stays 0 until MostrarDialog is accepted, so a reminder saved before
		// that stores no lead time.
		tiempo_Alerta = 0;
		C.setTimeInMillis(System.currentTimeMillis());
		// A Spinner reports its initial selection to its listener, so the frequency fields hold
		// the first items' values even if the user never touches the spinners.
		hora_frecuencia.setOnItemSelectedListener(new SpinnerListener2());//Spinner para las horas de la frecuencia
		minuto_frecuencia.setOnItemSelectedListener(new SpinnerListener3());//Spinner para los minutos de la frecuencia
		ly=(RelativeLayout)findViewById(R.id.horapersonalizad);
		lya=(RelativeLayout)findViewById(R.id.linearlAlarmast01);
		lyf=(RelativeLayout)findViewById(R.id.lyfrecuencia);
		lydias=(RelativeLayout)findViewById(R.id.lyrepetir);

		nroAlarmas=(TextView)findViewById(R.id.tvnroalarmas);
		// -1 means no rows, so the counter label starts at 0 and the first addrow gives id 0.
		nrodeAlarmas=-1;
		nroAlarmas.setText(String.valueOf(nrodeAlarmas+1));
		AE=new ArrayList<Long>();
		alarmasespecificas =(TableLayout)findViewById(R.id.tablealarmas);
		tabla=findViewById(R.id.TableRow01);
		inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.tralarmas, null);
	
	}

	/*****************************MENU DE ACCIONES************************************/
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.actividad_agregar_recordatorio, menu);
		return true;
	}
	
	//***********************SELECCIONANDO UNA OPCION DEL MENU******************
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// The menu's create item takes the same path as the form button; IngresarRec never reads
		// its View argument, so null is accepted.
		if (id == R.id.action_crear) {
			IngresarRec(null);
			
		}
		if (id==R.id.action_acercade)
		{	
			Intent i = new Intent(this, AcercaDe.class);// Crea un Intent para lanzar la Activity Acerca de
			startActivity(i); // Utilizamos el método startActivity para lanzar la Activity
			
		}
        if (R.id.action_ajustes==id) {
            Intent i = new Intent(ActividadAgregarRecordatorio.this, Preferencias.class);// Crea un Intent para lanzar la Activity de preferencias
            startActivity(i); // Utilizamos el método startActivity para lanzar la Activity
        }
		// Returns true for every item, including ids that none of the branches handle.
		return true;

	}

	

	//*****************************TIMEPICKER S2************************************************
	
	static final int TIME_DIALOG_ID = 0;
	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
	new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// IDPADRE is both the row id and the AE index, so the chosen time lands in the entry
			// of the row that was tapped.
			TableRow tr=(TableRow)alarmasespecificas.findViewById(IDPADRE);
			TextView hora=(TextView)tr.findViewById(TEXTVIEW1_ID);
			// Converts the picked time to milliseconds since midnight; for example, 8:30 gives
			// 8*3,600,000 + 30*60,000 = 30,600,000. The largest value, 23:59, is 86,340,000, which
			// still fits in an int before the cast.
			Long tiemp=(long) ((hourOfDay*60*60000)+(minute*60000))  ;
			AE.set(IDPADRE, tiemp);
			updateDisplay(hora, hourOfDay, minute);
				
		}
	};

	
	/**
	 * The picker opens at the current hour in 12-hour view. A dialog managed through showDialog is
	 * created once and reused, so later openings keep the state of the first one.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:
			// set time picker as current time
			Calendar c = Calendar.getInstance();
			int mHour = c.get(Calendar.HOUR_OF_DAY);
			int mMinute = c.get(Calendar.MINUTE);
			return new TimePickerDialog(this,
					mTimeSetListener, mHour, mMinute,false);

		}
		return null;
	}

	public void showTimePickerDialogAE(View v) {
		// The time button sits directly in its row, so the parent's id selects the row and the AE
		// slot that onTimeSet will write.
		View padre=(View)v.getParent();
		IDPADRE=padre.getId();
		showDialog(TIME_DIALOG_ID);
	}

	//*********************************ADmob**********************************************
	private AdView adView;
	/** Called when leaving the activity */
	@Override
	protected void onPause() {
	  adView.pause();
	  super.onPause();
	}

	/** Called when returning to the activity */
	@Override
	protected void onResume() {
	  super.onResume();
	   // Reloads the list on return, so a medicine added through NuevoMed appears in the spinner;
	   // the medicine already chosen stays selected.
	   Object elegido = medicamentos.getSelectedItem();
	   loadSpinnerData();
	   medicamentos.setSelection(((ArrayAdapter<String>) medicamentos.getAdapter()).getPosition((String) elegido));
	  adView.resume();
	}

	/** Called before the activity is destroyed */
	@Override
	protected void onDestroy() {
	  adView.destroy();
	  super.onDestroy();
	}

    /**
     * Builds a two-tab date and time dialog. Accepting it copies the values into the m* fields and
     * C, and cancelling leaves both unchanged.
     */
    public void showTimePickerDialog(View v) {
        View layout = inflater.inflate(R.layout.datetimepicker, null);
        TabHost tabs=(TabHost)layout.findViewById(R.id.TabHost);
        tabs.setup();
        TabHost.TabSpec spec=tabs.newTabSpec("tag1");
                     spec.setIndicator(getResources().getString(R.string.tab_fecha));
                     spec.setContent(R.id.tab1);
                     tabs.addTab(spec);
         spec=tabs.newTabSpec("tag2");
         spec.setIndicator(getResources().getString(R.string.tab_hora));
         spec.setContent(R.id.tab2);
         tabs.addTab(spec);
        //*****************************************************
        DatePicker d=(DatePicker)layout.findViewById(R.id.datePicker1);
        TimePicker t=(TimePicker)layout.findViewById(R.id.timePicker1);
        //******************************************************
        AlertDialog.Builder dialogAlerta = new AlertDialog.Builder(this);
        dialogAlerta.setView(layout);
        dialogAlerta.setIcon(android.R.drawable.ic_dialog_alert);
        dialogAlerta.setCancelable(false);
        dialogAlerta.setPositiveButton(getResources().getString(R.string.btnAceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int boton) {
                // DatePicker months are 0-based, like Calendar, so mMonth goes into C unchanged;
                // only the label adds 1.
                mMonth=d.getMonth();
                mDayOfMonth=d.getDayOfMonth();
                mYear=d.getYear();
                mHour= t.getCurrentHour();
                mMinute=t.getCurrentMinute();
                // Seconds are zeroed, but C.set does not touch milliseconds, which keep their
                // value from C's earlier time.
                C.set(mYear, mMonth, mDayOfMonth, mHour, mMinute, 0);
                System.out.println("HORA SET ALARMA ==>"+C.getTime());
                // Replacing the label text is how vacio later knows that a date was picked,
                // because it compares the label with lblNoHora.
                updateDisplay();
            }
        });
        dialogAlerta.setNegativeButton(R.string.btnCancelar, null);
        dialogAlerta.show();
    }


	/**
	 * Writes HH:MM into the given view; for example, 9 and 5 become "09:05".
	 */
	public void updateDisplay(TextView t,int h, int m) {
		t.setText(
		new StringBuilder()
		.append(pad(h)).append(":")
		.append(pad(m)));
	}


	/**
	 * Shows the picked moment as dd/MM/yyyy HH:mm, built from the fields filled by the picker
	 * dialog.
	 */
	public void  updateDisplay() {
		horaPersonalizada.setText(new StringBuilder()
				// Month is 0 based so add 1
		.append(pad(mDayOfMonth)).append("/")
		.append(pad(mMonth + 1)).append("/")
		.append(mYear).append(" ")
		.append(pad(mHour)).append(":")
		.append(pad(mMinute)));
		}
		
	
	/**
	 * Adds a leading zero below 10, so 7 gives "07" and 12 stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
	
	
	
	/**
	 * Returns true when the form can be saved, otherwise false after an alert. It checks the
	 * medicines table first and then takes exactly one branch for the current toggle combination.
	 */
	public boolean vacio() {
		// With no medicines stored, nothing else is checked.
		int tam=bd.ObtenerTodosLosMedicamentos().size();
		boolean b = true;
		if (tam==0){
			AppMsg.makeText(ActividadAgregarRecordatorio.this, getResources().getString(R.string.msg_alerta_med), AppMsg.STYLE_ALERT).show();
			b=false;
			System.out.println(tam);
		}else if (( !horaIni.isChecked() && !HoraEsp.isChecked() &&  !AlarmaEsp.isChecked())){
			if(!lunes.isChecked()&&!martes.isChecked()&&!miercoles.isChecked()&&!jueves.isChecked()&&!viernes.isChecked()&&!sabado.isChecked() && !domingo.isChecked()){	
					AppMsg.makeText(ActividadAgregarRecordatorio.this, getResources().getString(R.string.msg_sel_dia), AppMsg.STYLE_ALERT).show();
					b=false;
			}else{				
					// Compares the spinner text, not the parsed fields, so both spinners showing
					// "0" means no frequency.
					if (hora_frecuencia.getSelectedItem().toString().equals("0") && minuto_frecuencia.getSelectedItem().toString().equals("0")){
							AppMsg.makeText(ActividadAgregarRecordatorio.this, getResources().getString(R.string.msg_selec_frec), AppMsg.STYLE_ALERT).show();
							b=false;
					}else
						b=true;	
				
					
					// Runs after the frequency check and can turn an earlier true into false, so a
					// failing frequency and a missing count can each show an alert.
					if(tratamiento.isChecked()){
						if(cant.getText().toString().matches("")){
							AppMsg.makeText(ActividadAgregarRecordatorio.this, getResources().getString(R.string.msg_cant_tratamiento), AppMsg.STYLE_ALERT).show();
							b=false;
					
						}
					}
			}		
		}else if(horaIni.isChecked() && !HoraEsp.isChecked() &&  !AlarmaEsp.isChecked()){
			if(!lunes.isChecked()&&!martes.isChecked()&&!miercoles.isChecked()&&!jueves.isChecked()&&!viernes.isChecked()&&!sabado.isChecked() && !domingo.isChecked()){
				AppMsg.makeText(ActividadAgregarRecordatorio.this, getResources().getString(R.string.msg_sel_dia), AppMsg.STYLE_ALERT).show();
				b=false;
			}else{
				// C starts at the moment of onCreate, so it is already in the past when saving
				// unless the user has picked a future time. This makes picking a time effectively
				// required here.
				if (C.getTimeInMillis()<System.currentTimeMillis()){
					AppMsg.makeText(ActividadAgregarRecordatorio.this, getResources().getString(R.string.msg_dialog_fecha_erronea), AppMsg.STYLE_ALERT).show();
					b=false;
				}else if (hora_frecuencia.getSelectedItem().toString().equals("0") && minuto_frecuencia.getSelectedItem().toString().equals("0")){
					AppMsg.makeText(ActividadAgregarRecordatorio.this, getResources().getString(R.string.msg_selec_frec), AppMsg.STYLE_ALERT).show();
					b=false;
				}else if(horaPersonalizada.getText().toString().equals(getResources().getString(R.string.lblNoHora))){
					AppMsg.makeText(ActividadAgregarRecordatorio.this, getResources().getString(R.string.msg_sel_hora_ini), AppMsg.STYLE_ALERT).show();
					b=false;
				}else
					b=true;
				
				if(tratamiento.isChecked()){
					if(cant.getText().toString().matches("")){
						AppMsg.makeText(ActividadAgregarRecordatorio.this, getResources().getString(R.string.msg_cant_tratamiento), AppMsg.STYLE_ALERT).show();
						b=false;
					}
				}
			}
		
	}else if(!horaIni.isChecked() && HoraEsp.isChecked() &&  !AlarmaEsp.isChecked()){
		// HE mode checks only the picked moment; it needs no weekday or frequency because it
		// produces a single alarm.
		if (C.getTimeInMillis()<System.currentTimeMillis()){
			AppMsg.makeText(ActividadAgregarRecordatorio.this, getResources().getString(R.string.msg_dialog_fecha_erronea), AppMsg.STYLE_ALERT).show();
			b=false;
		}else if(horaPersonalizada.getText().toString().equals(getResources().getString(R.string.lblNoHora))){
			AppMsg.makeText(ActividadAgregarRecordatorio.this, getResources().getString(R.string.msg_sel_hora_esp), AppMsg.STYLE_ALERT).show();
			b=false;
		}else
			b=true;
		
		
		
	}else if(!horaIni.isChecked() && !HoraEsp.isChecked() &&  AlarmaEsp.isChecked()){
		if(!lunes.isChecked()&&!martes.isChecked()&&!miercoles.isChecked()&&!jueves.isChecked()&&!viernes.isChecked()&&!sabado.isChecked() && !domingo.isChecked()){
			AppMsg.makeText(ActividadAgregarRecordatorio.this, getResources().getString(R.string.msg_sel_dia), AppMsg.STYLE_ALERT).show();
			b=false;
		}else{
			// Stops at the first 0 by moving i past the end, so b ends true only if every entry
			// has a time.
			if(AE.size()>0){
			for(int i=0;i< AE.size();i++){
			if(AE.get(i)!=0)
				b=true;
			else{
				AppMsg.makeText(ActividadAgregarRecordatorio.this, getResources().getString(R.string.msg_sel_tiempo), AppMsg.STYLE_ALERT).show();
				b=false;
				i=AE.size();	
				}
			}
			}else{
				AppMsg.makeText(ActividadAgregarRecordatorio.this, getResources().getString(R.string.msg_add_alarma), AppMsg.STYLE_ALERT).show();
				b=false;
			}
			if(tratamiento.isChecked()){
				if(cant.getText().toString().matches("")){
					AppMsg.makeText(ActividadAgregarRecordatorio.this, getResources().getString(R.string.msg_cant_tratamiento), AppMsg.STYLE_ALERT).show();
					b=false;
				}
			}
		}
	}
		// If two or more mode toggles are on together, no branch matches and b keeps its initial
		// true.
		return b;
		}
	public void IngresarRec(View v) {
		if(vacio()){
			Recordatorios rec = new Recordatorios();
			// The name selected in the spinner is turned into an id through bd, and that id then
			// loads the Medicamentos record whose image and image path are copied into the
			// reminder.
			medicamento = medicamentos.getSelectedItem().toString();
			idmedicamento = String.valueOf(bd.ObtenerIdMedicamento(medicamento));
			Medicamentos medic =bd.ObtenerMedicamento(Integer.parseInt(idmedicamento));
			rec.idmed = Integer.parseInt(idmedicamento);
			rec.med = medicamento;
			rec.hora_creacion = C.getTimeInMillis();
			rec.hora_modificado = C.getTimeInMillis();
			// Frequency in milliseconds; for example, 2 h 30 min gives 2*3,600,000 + 30*60,000 =
			// 9,000,000. The field copy intervalo is what the background task reads.
			rec.intervalo = ((frecuencia_hora * 3600000) + (frecuencia_minuto * 60000));
			intervalo = ((frecuencia_hora * 3600000) + (frecuencia_minuto * 60000));
			rec.tiempo_alerta=tiempo_Alerta;
			rec.lunes = lunes.isChecked();
			rec.martes = martes.isChecked();
			rec.miercoles = miercoles.isChecked();
			rec.jueves = jueves.isChecked();
			rec.viernes = viernes.isChecked();
			rec.sabado = sabado.isChecked();
			rec.domingo = domingo.isChecked();
			rec.excepcion = false;
			// SF starts counting from now, and creation, modification and start times are all
			// reset to that moment.
			if ( !horaIni.isChecked() && !HoraEsp.isChecked() &&  !AlarmaEsp.isChecked()){
				rec.tipo = "SF";
				rec.hora_creacion = System.currentTimeMillis();
				rec.hora_modificado=rec.hora_creacion;
				hora_inicial=rec.hora_creacion;
				rec.hora_inicial=hora_inicial;
				
			}else if(horaIni.isChecked() && !HoraEsp.isChecked() &&  !AlarmaEsp.isChecked()){
				rec.tipo = "FH";
				hora_inicial=C.getTimeInMillis();
				rec.hora_inicial=C.getTimeInMillis();

			}else if(!horaIni.isChecked() && HoraEsp.isChecked() &&  !AlarmaEsp.isChecked()){
				// HE is a one-off alarm at C, so all weekdays are cleared whatever the toggles
				// show.
				rec.tipo = "HE";
				rec.hora_inicial=C.getTimeInMillis();
				rec.lunes=false;
				rec.martes=false;
				rec.miercoles=false;
				rec.jueves=false;
				rec.viernes=false;
				rec.sabado=false;
				rec.domingo=false;
			}else if(!horaIni.isChecked() && !HoraEsp.isChecked() &&  AlarmaEsp.isChecked()){
				rec.tipo="AE";
			}
			else
				rec.tipo = "SF";
			rec.estado = true;
			rec.foto = medic.image;
			rec.ruta_foto = medic.ruta_image;
			rec.reciente=0;
			rec.tratamiento=tratamiento.isChecked();
			// An empty count field stores 0.
			rec.cant_tratamiento=(cant.getText().toString().length()>0)? Integer.parseInt(cant.getText().toString()):0;
			rec.restantes=0;		
			bd.InsertarRec(rec);
			// retornarid supplies the id of the record just inserted, which the AE rows and the
			// background task attach to.
			ultimoid=bd.retornarid();
			System.out.println("ULtimo Id= "+ultimoid);

			// Stores one AlarmEspFre per AE entry in row order; SetAlarmasFrecuencia reads them
			// back in mode 3.
			if(rec.tipo.equals("AE")){
				for(int i=0;i<AE.size();i++){
					AlarmEspFre ae=new AlarmEspFre();
					ae.idr=ultimoid;
					ae.tiempo=AE.get(i);
					bd.InsertarAlarmEspFre(ae);
				}
			}
			// retornardia reads back the stored weekdays, so SF, FH and AE get alarms only when
			// today is one of them. HE is started outside this check because its weekdays are all
			// false.
			if(retornardia()){
			if(rec.tipo.equals("FH"))
				new SetAlarmasFrecuencia().execute(1);// Alarma desde una fecha
		    else if(rec.tipo.equals("SF"))
		    	new SetAlarmasFrecuencia().execute(0);// Alarma sin fecha
		    else if(rec.tipo.equals("AE"))
		    	new SetAlarmasFrecuencia().execute(3);// Alarmas Especificas

			}
		if(rec.tipo.equals("HE"))
			new SetAlarmasFrecuencia().execute(2);// alarma a hora especifica
		
			
		   // Shown right after the task starts, so it appears before the alarms are written in the
		   // background.
		   AppMsg.makeText(this, getResources().getString(R.string.msgSeCargaronDatosRecordatorio), AppMsg.STYLE_INFO).show();
			
		}
		
	}
	
	
	boolean retornardia(){
		boolean hoy=false;
		//***************RECORDATORIO (DIAS REPETICION) CREADO**************************
		BDMyPills bd=new BDMyPills(this);
		// Loads the last inserted record, not a given id, so it must run after InsertarRec.
		Recordatorios r=bd.ObtenerRecordatorio(bd.retornarid());
		//******************************************************************************
		//***********************CALENDAR(DIA ACTUAL)**********************************
		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// Maps Calendar's Sunday=1…Saturday=7 to Monday=1…Sunday=7; for example, Sunday (1) gives
		// (6 % 7)+1 = 7 and Monday (2) gives (7 % 7)+1 = 1.
		int dayOfWeekMondayFirst = ((dayOfWeek + 5) % 7) + 1;
		//******************************************************************************
		//**************Validaciones****************************************************
		if(dayOfWeekMondayFirst==1 && r.lunes){
			hoy=true;
			System.out.println("LUNES");
		}else if(dayOfWeekMondayFirst==2 && r.martes){
			hoy=true;
			System.out.println("MARTES");
		}else if(dayOfWeekMondayFirst==3 && r.miercoles){
			hoy=true;
			System.out.println("MIERCOLES");
		}else if(dayOfWeekMondayFirst==4 && r.jueves){
			hoy=true;
			System.out.println("JUEVES");
		}else if(dayOfWeekMondayFirst==5 && r.viernes){
			hoy=true;
			System.out.println("VIERNES");
		}else if(dayOfWeekMondayFirst==6 && r.sabado){
			hoy=true;
			System.out.println("SABADO");
		}else if(dayOfWeekMondayFirst==7 && r.domingo){
			hoy=true;
			System.out.println("DOMINGO");
		}
		//******************************************************************************
		return hoy;
	}
	
		/**
		 * finish is overridden below to close bd before leaving.
		 */
		public void cancelar(View v){
			finish();
		}

		/************************ MARCAR Y DESMARCAR ENTRE TODOS LOS DIAS*************************/

		public void marcar(View view){	
			if(todo.isChecked()){
				lunes.setChecked(todo.isChecked());
				martes.setChecked(todo.isChecked());
				miercoles.setChecked(todo.isChecked());
				jueves.setChecked(todo.isChecked());
				viernes.setChecked(todo.isChecked());
				sabado.setChecked(todo.isChecked());
				domingo.setChecked(todo.isChecked());
			}else{
				lunes.setChecked(todo.isChecked());
				martes.setChecked(todo.isChecked());
				miercoles.setChecked(todo.isChecked());
				jueves.setChecked(todo.isChecked());
				viernes.setChecked(todo.isChecked());
				sabado.setChecked(todo.isChecked());
				domingo.setChecked(todo.isChecked());
			}		
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			// UI code to adjust for orientation changes
			super.onConfigurationChanged(newConfig);
		}
		/**
		 * Alert lead time in milliseconds, copied into rec.tiempo_alerta.
		 */
		long tiempo_Alerta;
		public void MostrarDialog(View view){
			
			View layout = inflater.inflate(R.layout.dialogalerta, null);
			
			AlertDialog.Builder dialogAlerta = new AlertDialog.Builder(this);
			dialogAlerta.setView(layout);
			dialogAlerta.setIcon(android.R.drawable.ic_dialog_alert);
			dialogAlerta.setCancelable(false);
			dialogAlerta.setPositiveButton(getResources().getString(R.string.dialog_btn_si_medicamentos), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int boton) {
					EditText ettiempo=(EditText)layout.findViewById(R.id.ETminalerta);
					// A typed value other than empty or "0" takes precedence; for example, 15
					// shows "15" and stores 15*60*1000 = 900,000.
					if(ettiempo.getText().toString().trim().length()>0 && !ettiempo.getText().toString().equals("0")){
					tiempo_Alerta=Long.parseLong(ettiempo.getText().toString());
					tiempoAlerta.setText(String.valueOf(tiempo_Alerta));
					tiempo_Alerta*=60*1000;
					}else{
						Spinner sptiempo=(Spinner)layout.findViewById(R.id.SPminutosalerta);
					// Otherwise the spinner position indexes R.array.tiempos, so the spinner
					// entries and that array must line up position by position.
					tiempo_Alerta=Long.parseLong(getResources().getStringArray(R.array.tiempos)[sptiempo.getSelectedItemPosition()]);
					tiempoAlerta.setText(sptiempo.getSelectedItem().toString());
					tiempo_Alerta*=60*1000;
					}
				}
			});
			dialogAlerta.setNegativeButton(R.string.dialog_btn_no_medicamentos, null);
			dialogAlerta.show();
			
		}

		
		
		//*****************************ALARMAS ESPECIFICAS*******************************************
      
		public void addrow(View v){
			// Appends a row whose id is the new nrodeAlarmas, which is also its index in the table
			// and in AE.
			View row=inflater.inflate(R.layout.tralarmas, null);   
		    View btn=row.findViewById(R.id.btnHoraAlarma);
		    View txtv=row.findViewById(R.id.TVhoraAlarma);
		    View btnx=row.findViewById(R.id.IBborrarAlarma);
		    nrodeAlarmas++;
		    nroAlarmas.setText(String.valueOf(nrodeAlarmas+1));
		    row.setId(nrodeAlarmas);
		    btn.setId(BUTTON_ID);
		    txtv.setId(TEXTVIEW1_ID);
		    btnx.setId(BUTTON_ID_X);
		    alarmasespecificas.addView(row,nrodeAlarmas);
		    //**********************ELIMINAR ALARMAESPECIFICA***************************************
		    TableRow t= (TableRow)alarmasespecificas.findViewById(nrodeAlarmas);
            TextView r=(TextView)t.findViewById(TEXTVIEW1_ID);
            // Until a time is picked, the text view shows the row number and the AE entry stays 0.
            r.setText(String.valueOf(nrodeAlarmas+1));
            final ImageButton borraralarma=(ImageButton)t.findViewById(BUTTON_ID_X);
		    borraralarma.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row id is read at click time, so it reflects any renumbering done by
					// removerow2 since the row was added.
					View padre=(View)borraralarma.getParent();
					removerow2(v,padre.getId());
					
					
				}
			});
		    //*************************************************************
		 
		    AE.add(CONTARRAY, (long)0);
		    CONTARRAY++;
		    
		    System.out.println("CONTADOR:" +CONTARRAY+" ARRAY = "+AE);
		    View padre=(View)r.getParent();
			 System.out.println("PADRE: "+padre.getId() );
			 System.out.println(btn.getId());
			 System.out.println(txtv.getId());
			 
			
		}
		
		/**
		 * Removes the last row and its AE entry; it does nothing when there are no rows.
		 */
		public void removerow(View v){
		      if(nrodeAlarmas>=0){
		    	  TableRow row= (TableRow)alarmasespecificas.findViewById(nrodeAlarmas);
				  nrodeAlarmas--;
				  nroAlarmas.setText(String.valueOf(nrodeAlarmas+1));
				  alarmasespecificas.removeView(row);
				  AE.remove(CONTARRAY-1);
				  CONTARRAY--;
				  System.out.println("CONTADOR:" +CONTARRAY+" ARRAY = "+AE);
		      }
			
		}
		/**
		 * Moves the deleted row to the highest id by swapping ids and AE entries with each
		 * following row, then removes it. For example, deleting row 0 of [a,b,c] gives [b,a,c],
		 * then [b,c,a], and removing index 2 leaves [b,c]; the remaining rows keep their place and
		 * get ids 0 and 1.
		 */
		public void removerow2(View v,int position){//For Eliminar Una Alarma Especifica
			      System.out.println("Position:"+position+ " Nro Alarmas: "+nrodeAlarmas);
			      if(nrodeAlarmas>=0){
			    	for(int i=position;i<nrodeAlarmas;i++){
			    		System.out.println("Onclic Borrar Alarma For");
			    		TableRow row2= (TableRow)alarmasespecificas.findViewById(i);
			    		TableRow row3= (TableRow)alarmasespecificas.findViewById(i+1);
			    		// Both rows are already held in variables, so the brief moment when two
			    		// rows share id i+1 does not affect the swap.
			    		row2.setId(i+1);
			    		row3.setId(i);
			    		Long tem=AE.get(i);
			    		AE.set(i,AE.get(i+1) );
			    		AE.set(i+1, tem);		  
			    		System.out.println("REMOVE ROW "+i+" - CONTADOR:" +CONTARRAY+" ARRAY = "+AE);
			    	}
			    	
			    	TableRow row= (TableRow)alarmasespecificas.findViewById(nrodeAlarmas);
					alarmasespecificas.removeView(row);
					AE.remove(nrodeAlarmas);
					nrodeAlarmas--;
			    	nroAlarmas.setText(String.valueOf(nrodeAlarmas+1));
					CONTARRAY--;
					 System.out.println("CONTADOR:" +CONTARRAY+" ARRAY = "+AE);     
			     }
			
		}
		
		
		
		//***********************MOSTRAR OCULTAR LAYOUT************************************		
		public void hora_espcifica2(View v) {
			// Specific-time mode shows the date-time panel and hides frequency, weekdays and
			// treatment. It also clears the treatment check and count, so nothing from them is
			// saved or validated for HE.
			if(HoraEsp.isChecked()){
				ly.setVisibility(View.VISIBLE);
				lya.setVisibility(View.GONE);
				horaesp_ini.setText(getResources().getString(R.string.lblHoraPersonalizada));
				horaIni.setChecked(false);
				AlarmaEsp.setChecked(false);
				lyf.setVisibility(View.GONE);
				lydias.setVisibility(View.GONE);
				rltratamiento.setVisibility(View.GONE);
				tratamiento.setChecked(false);
				cant.setText("");
			}else{
				ly.setVisibility(View.GONE);
				lyf.setVisibility(View.VISIBLE);
				lydias.setVisibility(View.VISIBLE);
				rltratamiento.setVisibility(View.VISIBLE);
			}
		}
     
	    public void alarmasEspecificas2(View v){
	    	// Specific-alarm mode hides the frequency because alarms come from the AE offsets;
	    	// weekdays and treatment stay visible.
	    	if(AlarmaEsp.isChecked()){
	    		lya.setVisibility(View.VISIBLE);
	    		ly.setVisibility(View.GONE);
	    		horaIni.setChecked(false);
	    		HoraEsp.setChecked(false);
	    		lyf.setVisibility(View.GONE);
	    		lydias.setVisibility(View.VISIBLE);
	    		rltratamiento.setVisibility(View.VISIBLE);
	    	}else{
	    		lya.setVisibility(View.GONE);
	    		lyf.setVisibility(View.VISIBLE);
	    	}
	    }
		
		
		
		
		public void HoraInicial2(View view) {
			// Start-time mode reuses the same date-time panel under a different label, together
			// with frequency, weekdays and treatment.
			if(horaIni.isChecked()){
				ly.setVisibility(View.VISIBLE);
				horaesp_ini.setText(getResources().getString(R.string.lblHoraInicial));
				lya.setVisibility(View.GONE);
				HoraEsp.setChecked(false);
				AlarmaEsp.setChecked(false);
				lyf.setVisibility(View.VISIBLE);
				lydias.setVisibility(View.VISIBLE);
				rltratamiento.setVisibility(View.VISIBLE);

			}else
				ly.setVisibility(View.GONE);

		}
		


		
		
		/**
		 * Last values accepted in the date-time dialog; they are used only to build the label.
		 */
		private int mMonth,mHour,mDayOfMonth,mYear,mMinute; 

		
				
		@Override
	    public void finish() {
	        // Closes the bd shared by the form and the background task before the activity ends.
	        bd.close();   
	        super.finish();
	    }
		
		
		//**************************************Spinner ***********************************
		public class SpinnerListener2  implements AdapterView.OnItemSelectedListener{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
				// The item text is parsed as a number, so the spinner entries must be digits only.
				frecuencia_hora=Long.parseLong(parent.getItemAtPosition(pos).toString());
			}


			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		}

		public class SpinnerListener3  implements AdapterView.OnItemSelectedListener{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
				frecuencia_minuto=Long.parseLong(parent.getItemAtPosition(pos).toString());
			}


			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		}
		
		
		
	    /**
	     * The Integer argument picks the mode: 0 SF, 1 FH, 2 HE, 3 AE. The task works on ultimoid,
	     * so it must start after the insert.
	     */
	    private class SetAlarmasFrecuencia extends AsyncTask<Integer, Void, Void>{
	    	ProgressDialog pd=null;
	    	
	    	@Override
	    	protected void onPreExecute() {
	    		// Runs on the UI thread before the background work; onPostExecute dismisses the
	    		// dialog.
	    		pd=ProgressDialog.show(ActividadAgregarRecordatorio.this, getResources().getString(R.string.tit_progress_creando_alarmas), getResources().getString(R.string.msg_progress_creando_alarmas));
	    		super.onPreExecute();
	    	}
	    	
			@Override
			protected Void doInBackground(Integer... p) {
				
				Calendar c=Calendar.getInstance();
				//**************************TRATAMIENTO*****************************
				c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
				Recordatorios recor=bd.ObtenerRecordatorio(ultimoid);
				int tomados=0;
				// restantes is saved as 0 by IngresarRec, so with treatment the count starts at 0.
				if(recor.tratamiento){tomados=recor.restantes;}
				//**********************************************************
				if(p[0]==0 || p[0]==1){
				long horafinal=c.getTimeInMillis();
				long horactual=hora_inicial;
				long ultimaalarma=horactual;
				System.out.println("HORA ACTUAL 1: "+horactual);
				// SF places its first alarm one interval after now, while FH starts at the picked
				// time. For example, SF at 20:00 with 90 minutes gives 21:30 and 23:00, and stops
				// because 00:30 is past the limit.
				if (p[0]==0){
				  horactual+=intervalo;
				  System.out.println("HORA ACTUAL 2: "+horactual);
				}
				if(!recor.tratamiento){
				// Each pass adds intervalo, so ending the loop needs an interval above zero; vacio
				// rejects 0 h 0 min for the SF and FH toggle states.
				while(horactual<=horafinal){
				    AlarmasFrecuencias f=new AlarmasFrecuencias();
					f.idrecordatorio=ultimoid;
					f.tiempo=horactual;
					ultimaalarma=f.tiempo;
					f.estado="P";
					bd.InsertarAlarmFrec(f);
					System.out.println("ID ALARMA: "+bd.idalarma());
					horactual+=intervalo;
				}
				}else{
				// With treatment, the loop also stops after cant_tratamiento alarms in total.
				while(horactual<=horafinal && tomados<recor.cant_tratamiento){
				    AlarmasFrecuencias f=new AlarmasFrecuencias();
					f.idrecordatorio=ultimoid;
					f.tiempo=horactual;
					ultimaalarma=f.tiempo;
					f.estado="P";
					bd.InsertarAlarmFrec(f);
					System.out.println("ID ALARMA: "+bd.idalarma());
					horactual+=intervalo;
					tomados++;
					System.out.println("Tomados: "+tomados + " Cantidad Tratamiento"+recor.cant_tratamiento);
				}
				}
				
				Recordatorios rec=bd.ObtenerRecordatorio(ultimoid);
				// Set to the last alarm written, or to the start time when none fit before the
				// limit.
				rec.hora_modificado=ultimaalarma;
				bd.ActualizarRecordatorios(rec);
				}else if(p[0]==2){ 
                    AlarmasFrecuencias f=new AlarmasFrecuencias();
                    f.idrecordatorio=ultimoid;
                    // Single alarm at the picked moment, with no weekday or limit check.
                    f.tiempo=C.getTimeInMillis() ;
                    f.estado="P";
                    bd.InsertarAlarmFrec(f);
                    System.out.println("ID ALARMA: "+bd.idalarma());
                }else if(p[0]==3){
                	//Setear aqui las alarmas especificas
                	System.out.println("ALARMA ESP FRE");
                	Calendar d=Calendar.getInstance();
	                // Today at midnight; adding an offset gives today's time, for example
	                // 30,600,000 gives 08:30, and only times still ahead of now are inserted.
	                d.set(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                	List<AlarmEspFre> lista = bd.ObtenerAlamEspFre(String.valueOf(ultimoid));
                	if(!recor.tratamiento){
                	for(int i=0;i<lista.size();i++){

                		AlarmEspFre Alarm= lista.get(i);
                		long tiempo= d.getTimeInMillis();
                		tiempo+=Alarm.tiempo;
                		if(tiempo>System.currentTimeMillis()){
            				AlarmasFrecuencias f=new AlarmasFrecuencias();
            				f.idrecordatorio=ultimoid;
            				f.tiempo=tiempo;
            				f.estado="P";
            				bd.InsertarAlarmFrec(f);
            				System.out.println("INSERTO");
            				
                		}
                	}
                	
                   }else{//Colocar alarmas para ingerir el medicamento cuando tiene tratamiento
                	   int i=0;
                	   while(i<lista.size() && tomados < recor.cant_tratamiento){
                		    AlarmEspFre Alarm= lista.get(i);
                    		long tiempo= d.getTimeInMillis();
                    		tiempo+=Alarm.tiempo;
                    		if(tiempo>System.currentTimeMillis()){
                				AlarmasFrecuencias f=new AlarmasFrecuencias();
                				f.idrecordatorio=ultimoid;
                				f.tiempo=tiempo;
                				f.estado="P";
                				bd.InsertarAlarmFrec(f);
                				System.out.println("INSERTO");
          
                    		}
                		i++;		 
                    	   // Counts every offset visited, including past ones that were skipped,
                    	   // against cant_tratamiento.
                    	   tomados++;
                	   }
                   }
                	
                	Recordatorios r=bd.ObtenerRecordatorio(ultimoid);
                	// AE records take today's 23:59:59 as their modification time.
                	r.hora_modificado=c.getTimeInMillis();
                	bd.ActualizarRecordatorios(r);
                }
				// Closes the shared bd after the writes.
				bd.close();
				return null;
			}
			
            @Override
            protected void onPostExecute(Void result) {
            	if(pd!=null){pd.dismiss();}
            	task=new SetAlarm(ActividadAgregarRecordatorio.this);
        		// Hands the new reminder's id to SetAlarm once the rows are stored.
        		task.execute(ultimoid);
            	super.onPostExecute(result);
            }
			
		}
	   
}
