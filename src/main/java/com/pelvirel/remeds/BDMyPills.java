/*
 * Android SQLite helper that owns the MyPills.db schema and performs every read and write for
 * medicines, reminders, frequency alarms, specific alarms, the link table between reminders and
 * alarm times, appointments and per-medicine daily statistics. All methods share one
 * SQLiteDatabase field, which is opened while the object is constructed. Most methods reopen it
 * when closed, and many close the whole helper when they finish, so the next call has to reopen
 * it; the update methods leave it open. Rows are turned into model objects by fixed column
 * positions that follow the CREATE TABLE order. onUpgrade moves version 1 and 2 files to version 3
 * by appending columns, replacing the general statistics table and seeding one zeroed statistics
 * row per medicine.
 */
package com.pelvirel.remeds;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so opening the file runs onCreate for a new database and onUpgrade
 * when the stored version is below VERSION.
 */
public class BDMyPills extends SQLiteOpenHelper 
{
	/**
	 * Kept so deleteRecordatorioIDMed can build an UnSetAlarm for each reminder it removes. It is
	 * assigned in the constructor body, after the db initializer has already opened the file, so
	 * it is still null during onCreate and onUpgrade.
	 */
	Context context;
	private static final String NOMBRE = "MyPills.db";
	/**
	 * Schema version handed to SQLiteOpenHelper. Raising it needs a matching branch in onUpgrade.
	 * At version 3, a fresh onCreate and an upgraded file must end with the same columns in the
	 * same order, because every reader uses column positions.
	 */
	private static final int VERSION = 3; 
	/**
	 * Table names used by the query methods. SQLite compares table and column names without regard
	 * to case, so these also match mixed-case spellings elsewhere in the class.
	 */
	private static final String TABLE_MEDICAMENTO = "medicamentos";
	private static final String TABLE_RECORDATORIO = "recordatorio";
	/**
	 * Per-medicine daily statistics table. deleteMedicamento also removes rows here by idmed when
	 * a medicine is deleted.
	 */
	private static final String TABLE_ESTADISTICAS = "Estadisticas";
	private static final String TABLE_ALARMAFRECUENCIA = "alarmafrecuencia";
	private static final String TABLE_ALARMAESPECIFICA = "alarmaespecifica";
	private static final String TABLE_ALARMAESPFRE = "alarmaespfre";
	private static final String TABLE_CITAS = "Citas";
	
	//////////////////////////////MEDICAMENTOS//////////////////////////////////////////
	String sqlCreate = "CREATE TABLE medicamentos (id_med INTEGER PRIMARY KEY, "
			+ "nombre TEXT, laboratorio TEXT, dosis TEXT, unidad TEXT, info TEXT,imagen boolean,ruta_imagen TEXT,hora_creacion INTEGER)";
	
	//////////////////////////////RECORDATORIOS//////////////////////////////////////////
	String sqlCreateRecordatorio = "CREATE TABLE recordatorio (id_rec INTEGER PRIMARY KEY, " //0
											 + "idmed INTEGER NULL, " //1
											 + "med TEXT NOT NULL, " //2
											 + "hora_creacion INTEGER NULL,  "  //3
											 + "hora_modificado INTEGER NULL,  " //4
											 + "intervalo INTEGER NOT NULL,"   //5
											 + "tiempo_alerta INTEGER NULL, "  //6
											 + "lunes boolean, "  //7
											 + "martes boolean, " //8
											 + "miercoles boolean, " //9 
								       		 + "jueves boolean, "  //10
											 + "viernes boolean, " //11
											 + "sabado boolean, " //12
											 + "domingo boolean, " //13
											 + "tipo TEXT, " //14
											 + "estado boolean,"  //15
											 + "hora_inicial long, " //16
											 + "excepcion boolean,"  //17
											 + "reciente long NULL," //18
											 + "restantes INTEGER,"   //19
											 + "foto boolean,"   //20
											 + "ruta_foto TEXT," //21
											 + "tratamiento boolean,"  //22
											 + "cant_tratamiento INTEGER)";//23
	
	//////////////////////////////ALARMASFRECUENCIAS//////////////////////////////////////////
	String sqlCreateAlarmaFrecuencia = "CREATE TABLE alarmafrecuencia (id INTEGER PRIMARY KEY," +
							   "idrecordatorio INTEGER," +
							   "tiempo INTEGER," +
							   "estado TEXT);";
	
	//////////////////////////////ALARMASESPECIFICAS//////////////////////////////////////////
		String sqlCreateAlarmaEspecifica = "CREATE TABLE alarmaespecifica (id INTEGER PRIMARY KEY," +
								   "idrecordatorio INTEGER," +
								   "tiempo INTEGER," +
								   "estado TEXT);";
	
	//////////////////////////////ALARMASPECIFICASRELACIONFRECUENCIA//////////////////////////////////////////
	String sqlCreateAlarmaEspFre = "CREATE TABLE alarmaespfre (idae INTEGER PRIMARY KEY," +
								   "idRecordatorios INTEGER NOT NULL, " +
								   "tiempo INTEGER NOT NULL);";
	
	//////////////////////////////CITAS//////////////////////////////////////////
	String sqlCreateCitas = "CREATE TABLE Citas (idCitas INTEGER PRIMARY KEY, " //0
												+ "hora_creacion INTEGER NOT NULL,  " //1
													+ " cita TEXT NULL, " // 2
													+ " descripcion TEXT NULL, "  // 3
													+ " hora_modificado INTEGER NULL, "// 4
													+ " medico TEXT NULL, "  //5
													+ " entidad TEXT NULL, " //6
													+ " tiempo_alerta INTEGER NULL, " //7
													+ " tiempo_alarma INTEGER NOT NULL, " //8
													+ " estado BOOLEAN NOT NULL, " //9
													+ " estadoalarma TEXT NOT NULL, " //10
													+ " imagen boolean NOT NULL, " //11
													+ "\t ruta_imagen TEXT NOT NULL );"; //12
	
	//////////////////////////////ESTADISTICAS GENERALES//////////////////////////////////////////		
						
	String sqlCreateEstadisticasGenerales = "CREATE TABLE Estadisticas_Generales (  fecha TEXT NOT NULL, "
			+ "  alarmas_a_tiempo INTEGER NULL, "
			+ "  alarmas_a_destiempo INTEGER NULL, "
			+ "  alarmas_pospuestas INTEGER NULL, "
			+ "  ultima_alarma TEXT NULL,    "
			+ "cantidad_total_alarmas_sonadas INTEGER NULL, "
			+ "  medicamentos_creados INTEGER NULL,   "
			+ " recordatorios_creados INTEGER NULL,"
			+ "  citas_creadas INTEGER NULL, "
			+ "  medicamentos_editados INTEGER NULL,"
			+ "  recordatorios_editados INTEGER NULL, "
			+ "  citas_editadas INTEGER NULL, "
			+ "  medicamentos_eliminados INTEGER NULL, "
			+ "  recordatorios_eliminados INTEGER NULL, "
			+ "  citas_eliminadas INTEGER NULL,"
			+ "  PRIMARY KEY(fecha));";
	
	
			/**
			 * Run by onCreate and again in the version 3 upgrade branch. Because idEstadisticas is
			 * an INTEGER primary key, it acts as the rowid, so SQLite assigns it when an insert
			 * leaves it out, as both InsertarEstadisticas overloads do.
			 */
			String sqlCreateEstadisticas = "CREATE TABLE Estadisticas (idEstadisticas INTEGER NOT NULL,"//0
					+"idmed INTEGER NOT NULL,"//1
					+ "fecha TEXT NOT NULL,"//2
					+ "atiempo INTEGER NOT NULL,"//3
					+ "adestiempo INTEGER NOT NULL,"//4
					+ "pospuesto INTEGER NOT NULL,"//5
					+ "total INTEGER NOT NULL,"//6
					+ "medicamento TEXT NOT NULL,"//7
					+ "PRIMARY KEY(idEstadisticas));";

	//////////////////////////////ACTUALIZACION BD//////////////////////////////////////////
	
	String DbUpdateV2 ="ALTER TABLE recordatorio ADD COLUMN excepcion boolean default 0;";
	
	/**
	 * ALTER TABLE ADD COLUMN appends at the end of the table. Running reciente, restantes, foto
	 * and ruta_foto in this order places them at cursor positions 18 to 21, as numbered in
	 * sqlCreateRecordatorio, after excepcion at 17.
	 */
	String DbUpdateTableRecordatorioV3_1 = "ALTER TABLE recordatorio ADD COLUMN reciente long default 0; ";
			
	String DbUpdateTableRecordatorioV3_2 = "ALTER TABLE recordatorio ADD COLUMN restantes INTEGER default 0;";
		
	String DbUpdateTableRecordatorioV3_3 = "ALTER TABLE recordatorio ADD COLUMN foto boolean default 0;";
			
	String DbUpdateTableRecordatorioV3_4 = "ALTER TABLE recordatorio ADD COLUMN ruta_foto long default 0;";
	
	/**
	 * medicamentos gains imagen, ruta_imagen and hora_creacion in that order, positions 6, 7 and
	 * 8. The readers' getInt(6), getString(7) and getLong(8) depend on exactly these positions in
	 * upgraded files.
	 */
	String DbUpdateTableMedicamentoV3_1 = "ALTER TABLE medicamentos ADD COLUMN imagen boolean default  0;";
	
	String DbUpdateTableMedicamentoV3_2 ="ALTER TABLE medicamentos ADD COLUMN ruta_imagen TEXT default  0;";
	
	/**
	 * This statement and the next alter recordatorio, not medicamentos, despite their names. They
	 * add tratamiento and cant_tratamiento as its last two columns, positions 22 and 23.
	 */
	String DbUpdateTableMedicamentoV3_3 ="ALTER TABLE recordatorio ADD COLUMN tratamiento boolean default  0;";
			
	String DbUpdateTableMedicamentoV3_4 ="ALTER TABLE recordatorio ADD COLUMN cant_tratamiento INTEGER default 0;";
			
	String DbUpdateTableMedicamentoV3_5 ="ALTER TABLE medicamentos ADD COLUMN hora_creacion INTEGER default 0;";
			
	/**
	 * Citas gains imagen at position 11 and ruta_imagen at position 12, the same places they hold
	 * in sqlCreateCitas. The appointment readers use those indexes.
	 */
	String DbUpdateTableCitasV3_1 = "ALTER TABLE Citas ADD COLUMN imagen boolean default 0;";
	String DbUpdateTableCitasV3_2 ="ALTER TABLE Citas ADD COLUMN ruta_imagen TEXT default 0;";
			
	/**
	 * Used only in the version 3 upgrade branch; onCreate never creates this table. DROP TABLE
	 * without IF EXISTS throws when the table is absent, so that branch expects a file that still
	 * holds Estadisticas_Generales.
	 */
	String DbDeleteTableEstadisticasGeneralesV3 = "DROP TABLE Estadisticas_Generales;";
			
	
	// Se abre despues de las sentencias SQL, que onCreate/onUpgrade necesitan
	private SQLiteDatabase db = this.getWritableDatabase();
	
	/**
	 * super() runs before the field initializers, so the helper already knows the file name and
	 * version when the db initializer calls getWritableDatabase. That call can run onCreate or
	 * onUpgrade before context is assigned on the next line.
	 */
	public BDMyPills(Context contexto)
	{
		super(contexto, NOMBRE, null, VERSION);
		context = contexto;
	}

	/**
	 * Builds the seven tables of a fresh version 3 file. None of the ALTER statements are needed
	 * here, because every CREATE string already contains the version 3 columns.
	 */
	@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(sqlCreate);
			db.execSQL(sqlCreateRecordatorio);
			db.execSQL(sqlCreateAlarmaFrecuencia);
			db.execSQL(sqlCreateAlarmaEspecifica);
			db.execSQL(sqlCreateAlarmaEspFre);
			db.execSQL(sqlCreateCitas);
			db.execSQL(sqlCreateEstadisticas);
			
		}
	
	 /**
	  * The three branches are tested separately, not as else-if. Going from 1 to 3 runs all of
	  * them: excepcion first, then the version 3 columns and table, then seeding. Going from 2 to
	  * 3 skips only the first. SQLiteOpenHelper stores the new version only after this returns,
	  * which prevents the ALTERs from running twice.
	  */
	 @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	        if(oldVersion == 1 && newVersion >=2) {

	            db.execSQL(DbUpdateV2);
	        }
	        
	        // Also true for oldVersion 3 or higher, but SQLiteOpenHelper calls onUpgrade only when
	        // the stored version is below VERSION. With VERSION at 3, this branch therefore covers
	        // files at version 1 and 2.
	        if(oldVersion >=1 && newVersion >=3) {

	          db.execSQL(DbUpdateTableRecordatorioV3_1);	
	          db.execSQL(DbUpdateTableRecordatorioV3_2);	
	          db.execSQL(DbUpdateTableRecordatorioV3_3);	
	          db.execSQL(DbUpdateTableRecordatorioV3_4);	
	          
	          db.execSQL(DbUpdateTableMedicamentoV3_1);	
	          db.execSQL(DbUpdateTableMedicamentoV3_2);
	          db.execSQL(DbUpdateTableMedicamentoV3_3);
	          db.execSQL(DbUpdateTableMedicamentoV3_4);
	          db.execSQL(DbUpdateTableMedicamentoV3_5);
	          db.execSQL(DbUpdateTableCitasV3_1);
	          db.execSQL(DbUpdateTableCitasV3_2);
	          
	          // The general statistics table is dropped before Estadisticas is created on the next
	          // statement. Any failure in this sequence throws out of onUpgrade, and the stored
	          // version is not advanced.
	          db.execSQL(DbDeleteTableEstadisticasGeneralesV3);
	          
	          db.execSQL(sqlCreateEstadisticas);
	        }
	        
	        // Seeding comes after the CREATE above so the inserts have a table. It uses the db
	        // passed in, because calling getWritableDatabase from inside onUpgrade would be a
	        // recursive open of the same helper.
	        if(oldVersion <=2 && newVersion >=3) 
	        {
	        crear_estasticas_actualizacion(db);
			
	        }
	    }
	
	
	/**
	 * Shuts the shared field connection first, then lets SQLiteOpenHelper close its own. Later
	 * calls recover because most methods check db.isOpen() or call Open() and get a fresh
	 * connection.
	 */
	@Override
	public void close()
	{
		// Cierra la base de datos.
		if (db != null && db.isOpen())
		{
			db.close();
			System.out.println("CERRADA");
		}
		super.close();
	}
	
	
	/////////////////////////////////////MEDICAMENTOS/////////////////////////////////////////////////////////
	
	public void InsertarMed(Medicamentos med) 
	{
		// id_med is left out, so SQLite assigns the next rowid, which ultimoIdMed can read back
		// afterwards. The image flag is a boolean that SQLite stores as 1 or 0.
		ContentValues registro = new ContentValues();
		registro.put("nombre", med.nombre);
		registro.put("laboratorio", med.laboratorio);
		registro.put("dosis", med.dosis);
		registro.put("unidad", med.unidad);
		registro.put("info", med.info);
		registro.put("imagen", med.image);
		registro.put("ruta_imagen", med.ruta_image);
		registro.put("hora_creacion", med.hora_creacion);
		
		db.insert("medicamentos", null, registro);
		// Closes the whole helper, so the next method call must reopen db before using it.
		this.close();
	}
	
	// Obtener el Medicamento de la BD
	 public Medicamentos ObtenerMedicamento(int id) 
	 {
			 // Reopen guard repeated in most methods: after an earlier close() the field holds a
			 // closed connection, and getWritableDatabase returns an open one.
			 if (!db.isOpen())
			 {
			      db = this.getWritableDatabase();
			 }
		  // Looks up a single row by primary key. The explicit column list fixes positions 0 to 8
		  // used by the reads below.
		  Cursor cursor = db.query(TABLE_MEDICAMENTO, new String[] { "id_med",
	                "nombre", "laboratorio", "dosis","unidad","info","imagen","ruta_imagen","hora_creacion" }, "id_med=?",
	                new String[] { String.valueOf(id) }, null, null, null, null);
	        if (cursor != null)
	            cursor.moveToFirst();
	 
	        Medicamentos med = new Medicamentos();
	        med.id = cursor.getInt(0);
		    med.nombre = cursor.getString(1);
		    med.laboratorio = cursor.getString(2);
			med.dosis = cursor.getString(3);
			med.unidad = cursor.getString(4);
			med.info = cursor.getString(5);
			// imagen is stored as 1 or 0, so any positive value becomes true and 0 or NULL becomes
			// false.
			med.image = cursor.getInt(6) > 0;
			med.ruta_image = cursor.getString(7);
			med.hora_creacion = cursor.getLong(8);
	        this.close();
	        
	        cursor.deactivate();
			cursor.close();
	        return med;
	}
	 
	// Obtener el Medicamento de la BD indicada
		 public Medicamentos ObtenerMedicamento(int id,SQLiteDatabase db) 
		 {
			 // Works on the connection handed in, which lets crear_estasticas_actualizacion read
			 // medicines during onUpgrade. It never calls this.close(), so that connection stays
			 // usable for the insert that follows.
			 if (!db.isOpen())
			 {
			      // Reassigns only the parameter; the db field is left as it was.
			      db = this.getWritableDatabase();
			 }
			  Cursor cursor = db.query(TABLE_MEDICAMENTO, new String[] { "id_med",
		                "nombre", "laboratorio", "dosis","unidad","info","imagen","ruta_imagen","hora_creacion" }, "id_med=?",
		                new String[] { String.valueOf(id) }, null, null, null, null);
		        if (cursor != null)
		            cursor.moveToFirst();
		 
		        Medicamentos med = new Medicamentos();
		        med.id = cursor.getInt(0);
			    med.nombre = cursor.getString(1);
			    med.laboratorio = cursor.getString(2);
				med.dosis = cursor.getString(3);
				med.unidad = cursor.getString(4);
				med.info = cursor.getString(5);
				med.image = cursor.getInt(6) > 0;
				med.ruta_image = cursor.getString(7);
				med.hora_creacion = cursor.getLong(8);
		        
		        cursor.deactivate();
				cursor.close();
		        return med;
		 }
	 
	 // Obtener el idMedicamento de la BD por el nombre
	 public int ObtenerIdMedicamento(String nom) 
	 {
		 if (!db.isOpen())
		 {
		      db = this.getWritableDatabase();
		 }
		  // Matches the name exactly and returns id_med from the first row. If several medicines
		  // share a name, which one comes first depends on SQLite's row order, since no ORDER BY
		  // is given.
		  Cursor cursor = db.query(TABLE_MEDICAMENTO, new String[] { "id_med","nombre", "laboratorio", "dosis","unidad","info"}, "nombre=?",
	                new String[] {nom}, null, null, null, null);
	        if (cursor != null)
	            cursor.moveToFirst();
	 
	        int id = cursor.getInt(0);

	        this.close();
	        
	        cursor.deactivate();
			cursor.close();
	        return id;
	}
	 
		/**
		 * Devuelve todos los Medicamento
		 * 
		 * @return Medicamentos
		 */
	 public List<Medicamentos> ObtenerTodosLosMedicamentos() 
	 {
		 List<Medicamentos> medicamentoList = new ArrayList<Medicamentos>();
			if (!db.isOpen())
			 {
			      db = this.getWritableDatabase();
			 }
			// Select a todos los registros
			String selectQuery = "SELECT  * FROM " + TABLE_MEDICAMENTO;
		 
			// SELECT * depends on the table's column order. That order is the same for fresh and
			// upgraded files, because the version 3 ALTERs append columns in CREATE order.
			Cursor cursor = db.rawQuery(selectQuery, null);
		 
			// Recorre todas las filas
			// añadiendo a la lista de medicamentos
			if (cursor.moveToFirst()) {
				do {
					Medicamentos medicamento = new Medicamentos();
					// The id is read as text and parsed. An INTEGER primary key is never null, so
					// the parse always sees digits.
					medicamento.id = Integer.parseInt(cursor.getString(0));
					medicamento.nombre = cursor.getString(1);
					medicamento.laboratorio = cursor.getString(2);
					medicamento.dosis = cursor.getString(3);
					medicamento.unidad = cursor.getString(4);
					medicamento.info = cursor.getString(5);
					medicamento.image = cursor.getInt(6) > 0;
					medicamento.ruta_image = cursor.getString(7);
					medicamento.hora_creacion = cursor.getLong(8);
					
					medicamentoList.add(medicamento);
				} while (cursor.moveToNext());
			}

	        cursor.deactivate();
			cursor.close();
			this.close();
			return medicamentoList;
		}
	 
	 /**
	  * Variant for use inside onUpgrade. It reads through the given connection and leaves it open,
	  * unlike ObtenerTodosLosMedicamentos, which closes the helper when done.
	  */
	 public List<Medicamentos> ObtenerTodosLosMedicamentos2(SQLiteDatabase db) 
	 {
		 List<Medicamentos> medicamentoList = new ArrayList<Medicamentos>();
		 if (!db.isOpen())
		 {
		      db = this.getWritableDatabase();
		 }
		// Select a todos los registros
			String selectQuery = "SELECT  * FROM " + TABLE_MEDICAMENTO;
		 
			Cursor cursor = db.rawQuery(selectQuery, null);
		 
			// Recorre todas las filas
			// añadiendo a la lista de medicamentos
			if (cursor.moveToFirst()) {
				do {
					Medicamentos medicamento = new Medicamentos();
					medicamento.id = Integer.parseInt(cursor.getString(0));
					medicamento.nombre = cursor.getString(1);
					medicamento.laboratorio = cursor.getString(2);
					medicamento.dosis = cursor.getString(3);
					medicamento.unidad = cursor.getString(4);
					medicamento.info = cursor.getString(5);
					medicamento.image = cursor.getInt(6) > 0;
					medicamento.ruta_image = cursor.getString(7);
					medicamento.hora_creacion = cursor.getLong(8);
					medicamentoList.add(medicamento);
				} while (cursor.moveToNext());
			}

	        cursor.deactivate();
			cursor.close();
			return medicamentoList;
	 }
		
	 // Filtrado por nombres Medicamento
	 public List<Medicamentos> getFiltrarMed(String nombre)
	    {
		
	    	// Doubling single quotes keeps the text inside the SQL string literal; for example,
	    	// a'b becomes a''b and the query ends with LIKE '%a''b%'. Percent and underscore in
	    	// the text still act as LIKE wildcards, and SQLite LIKE ignores ASCII letter case.
	    	String c = nombre.replace("'", "''");
	    	List<Medicamentos> medicamentoList = new ArrayList<Medicamentos>();
	        
	        
	    	// An empty filter produces LIKE '%%', which matches every medicine whose name is not
	    	// NULL.
	    	String selectQuery = "SELECT * FROM " + TABLE_MEDICAMENTO + " WHERE nombre LIKE " + "'%" + c + "%' ";

			if (!db.isOpen())
				 {
				      db = this.getWritableDatabase();
				 }
			Cursor cursor = db.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				do {
					Medicamentos medicamento = new Medicamentos();
					medicamento.id = Integer.parseInt(cursor.getString(0));
					medicamento.nombre = cursor.getString(1);
					medicamento.laboratorio = cursor.getString(2);
					medicamento.dosis = cursor.getString(3);
					medicamento.unidad = cursor.getString(4);
					medicamento.info = cursor.getString(5);
					medicamento.image = cursor.getInt(6) > 0;
					medicamento.ruta_image = cursor.getString(7);
					medicamento.hora_creacion = cursor.getLong(8);
					medicamentoList.add(medicamento);
				} while (cursor.moveToNext());
			}

	        cursor.deactivate();
			cursor.close();
			this.close();
	        return medicamentoList;
	    }
	
	
	/**
	 * Actualizar Medicamento
	 * 
	 * @param medicamento
	 * @return update int
	 */
	public int ActualizarMedicamento(Medicamentos medicamento) 
	{ 
	    // Writes every column of the row whose id_med matches, so a null field on the object
	    // stores NULL. Returns the number of rows changed, 0 for an unknown id. It does not close
	    // the helper.
	    if (!db.isOpen())
		 {
		      db = this.getWritableDatabase();
		 }
		ContentValues values = new ContentValues();
		values.put("nombre", medicamento.nombre);
		values.put("laboratorio", medicamento.laboratorio);
		values.put("dosis", medicamento.dosis);
		values.put("unidad", medicamento.unidad);
		values.put("info", medicamento.info);
		values.put("imagen", medicamento.image);
		values.put("ruta_imagen", medicamento.ruta_image);
		values.put("hora_creacion", medicamento.hora_creacion);

		// actualizar fila 
		return db.update(TABLE_MEDICAMENTO, values, "id_med = ?",
				new String[] { String.valueOf(medicamento.id) });
	}

	/**
	 * eliminar medicamento
	 * 
	 * @param id
	 */
	public void deleteMedicamento(int id) 
	{

		// Removes the medicine row first and then its Estadisticas rows, matched on idmed.
		// Reminders linked to the medicine are handled separately by deleteRecordatorioIDMed.
		if (!db.isOpen())
		 {
		      db = this.getWritableDatabase();
		 }
		db.delete(TABLE_MEDICAMENTO, "id_med = ?",
				new String[] { String.valueOf(id) });
		db.delete(TABLE_ESTADISTICAS, "idmed = ?",
				new String[] { String.valueOf(id) });
		this.close();
	}
	 
	 //Obtener todos los medicamentos en un arreglo de strings
	public List<String> ObtenerMedicamentosString() 
	 {
		 if (!db.isOpen()){
			 db = this.getWritableDatabase();
		 }
		    List<String> medicamentoList = new ArrayList<String>();
		    
		    // Seleccionar todos los registros
		    String selectQuery = "SELECT  id_med,nombre FROM " + TABLE_MEDICAMENTO;    
		 
		    Cursor cursor = db.rawQuery(selectQuery, null);
		 
		    // Recorre todos los resultados de la consulta
		    // añadiendo los nombres a la lista
		    if (cursor.moveToFirst()) 
		    {
		        do {
		        	// Only the name at position 1 is added, so the list follows the query's row
		        	// order and holds names only.
		        	medicamentoList.add(cursor.getString(1));
		        } while (cursor.moveToNext());
		    }
	        cursor.deactivate();
			cursor.close();
	        this.close();
		    return medicamentoList;
	}
	
	// Obtiene el ultimo id de la tabla 
	public int ultimoIdMed()
    {
        int ultimoid;

        // MAX(id_med) gives the largest id, which right after InsertarMed is the new row. On an
        // empty table MAX is NULL, and Android's getInt reads NULL as 0.
        String selectQuery = "SELECT MAX(id_med) FROM medicamentos";
        Open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        ultimoid = cursor.getInt(0);

        //Cerramos las conexiones...
        this.close();
        cursor.deactivate();
		cursor.close();
        return ultimoid;
    }
	
	//////////////////////////////////////////RECORDATORIOS/////////////////////////////////////////////////////
	public void InsertarRec(Recordatorios rec) 
	{
		if (!db.isOpen())
		 {
		      db = this.getWritableDatabase();
		 }

		// id_rec is left out so SQLite assigns it, and retornarid can read it back. The seven
		// weekday flags and the other booleans are stored as 1 or 0, which the readers turn back
		// into booleans with > 0.
		ContentValues registro = new ContentValues();
		registro.put("idmed", rec.idmed);
		registro.put("med", rec.med);
		registro.put("hora_creacion", rec.hora_creacion);
		registro.put("hora_modificado", rec.hora_modificado);
		registro.put("intervalo", rec.intervalo);
		registro.put("tiempo_alerta", rec.tiempo_alerta);
		registro.put("lunes", rec.lunes);
		registro.put("martes", rec.martes);
		registro.put("miercoles", rec.miercoles);
		registro.put("jueves", rec.jueves);
		registro.put("viernes", rec.viernes);
		registro.put("sabado", rec.sabado);
		registro.put("domingo", rec.domingo);
		registro.put("tipo", rec.tipo);
		registro.put("estado", rec.estado);
		registro.put("hora_inicial", rec.hora_inicial);
		registro.put("excepcion", rec.excepcion);
		registro.put("reciente", rec.reciente);
		registro.put("restantes", rec.restantes);
		registro.put("foto", rec.foto);
		registro.put("ruta_foto", rec.ruta_foto);
		registro.put("tratamiento", rec.tratamiento);
		registro.put("cant_tratamiento", rec.cant_tratamiento);
		// The table name carries a trailing space. SQLiteDatabase.insert builds the INSERT text
		// around it, and SQLite ignores the extra whitespace, so the row still goes into
		// recordatorio.
		db.insert("recordatorio ", null, registro);
		this.close();
	}

	public Recordatorios ObtenerRecordatorio(int id) 
	{
		Recordatorios recordatorio = new Recordatorios();
		if (!db.isOpen())
		 {
		      db = this.getWritableDatabase();
		 }

		// A null column list selects every column in table order, so positions 0 to 23 follow the
		// numbered comments in sqlCreateRecordatorio.
		Cursor cursor = db.query(TABLE_RECORDATORIO, null, "id_rec=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();
		
		// When no row has this id, the method returns the new Recordatorios with its default field
		// values instead of null.
		if(cursor.getCount() > 0){
		recordatorio.id_rec = cursor.getInt(0);
		recordatorio.idmed = cursor.getInt(1);
		recordatorio.med = cursor.getString(2);
		recordatorio.hora_creacion = cursor.getLong(3);
		recordatorio.hora_modificado = cursor.getLong(4);
		recordatorio.intervalo = cursor.getLong(5);
		recordatorio.tiempo_alerta = cursor.getLong(6);
		recordatorio.lunes = cursor.getInt(7)>0;
		recordatorio.martes = cursor.getInt(8)>0;
		recordatorio.miercoles = cursor.getInt(9)>0;
		recordatorio.jueves = cursor.getInt(10)>0;
		recordatorio.viernes = cursor.getInt(11)>0;
		recordatorio.sabado = cursor.getInt(12)>0;
		recordatorio.domingo = cursor.getInt(13)>0;
		recordatorio.tipo = cursor.getString(14);
		recordatorio.estado = cursor.getInt(15)>0;
		recordatorio.hora_inicial = cursor.getLong(16);
		recordatorio.excepcion = cursor.getInt(17)>0;
		// reciente and restantes arrived with version 3. Rows that existed before the upgrade hold
		// the ALTER default 0 until they are rewritten.
		recordatorio.reciente = cursor.getLong(18);
		recordatorio.restantes = cursor.getInt(19);
		recordatorio.foto =  cursor.getInt(20)>0;
		recordatorio.ruta_foto =  cursor.getString(21);
		recordatorio.tratamiento = cursor.getInt(22)>0;
		recordatorio.cant_tratamiento = cursor.getInt(23);
		}
		cursor.deactivate();
		cursor.close();
		this.close();
		return recordatorio;
	}

	/**
	 * Devuelve todos los Recordatorios
	 * 
	 * @return Recordatorio
	 */
	public List<Recordatorios> ObtenerTodosLosRecordatorios() 
	{
		if (!db.isOpen())
		 {
		      db = this.getWritableDatabase();
		 }
		List<Recordatorios> recordatorios = new ArrayList<Recordatorios>();
		// Select a todos los registros
		String selectQuery = "SELECT  * FROM " + TABLE_RECORDATORIO;

		// Maps every row with the same 24 positions as ObtenerRecordatorio. An empty table gives
		// an empty list, because moveToFirst returns false.
		Cursor cursor = db.rawQuery(selectQuery, null);

		// Recorre todas las filas
		// añadiendo a la lista de recordatorios
		if (cursor.moveToFirst()) 
		{
			do {
				Recordatorios recordatorio = new Recordatorios();

				recordatorio.id_rec = Integer.parseInt(cursor.getString(0));
				recordatorio.idmed = cursor.getInt(1);
				recordatorio.med = cursor.getString(2);
				recordatorio.hora_creacion = cursor.getLong(3);
				recordatorio.hora_modificado = cursor.getLong(4);
				recordatorio.intervalo = cursor.getLong(5);
				recordatorio.tiempo_alerta = cursor.getLong(6);
				recordatorio.lunes = cursor.getInt(7) > 0;
				recordatorio.martes = cursor.getInt(8) > 0;
				recordatorio.miercoles = cursor.getInt(9) > 0;
				recordatorio.jueves = cursor.getInt(10) > 0;
				recordatorio.viernes = cursor.getInt(11) > 0;
				recordatorio.sabado = cursor.getInt(12) > 0;
				recordatorio.domingo = cursor.getInt(13) > 0;
				recordatorio.tipo = cursor.getString(14);
				recordatorio.estado = cursor.getInt(15) > 0;
				recordatorio.hora_inicial = cursor.getLong(16);
				recordatorio.excepcion = cursor.getInt(17) > 0;
				recordatorio.reciente = cursor.getLong(18);
				recordatorio.restantes = cursor.getInt(19);
				recordatorio.foto =  cursor.getInt(20)>0;
				recordatorio.ruta_foto =  cursor.getString(21);
				recordatorio.tratamiento = cursor.getInt(22)>0;
				recordatorio.cant_tratamiento =  cursor.getInt(23);
				recordatorios.add(recordatorio);
			} while (cursor.moveToNext());
		}
        cursor.deactivate();
		cursor.close();
		this.close();
		return recordatorios;
	}
	

	// Filtrado de recordatorios por nombre de medicamento
	public List<Recordatorios> getFiltrarRecordatorio(String med) 
	{

		// Uses the same quote doubling as getFiltrarMed, matched against the med text stored on
		// each reminder. The medicines table is not consulted.
		String c = med.replace("'", "''");
		List<Recordatorios> recordatorioList = new ArrayList<Recordatorios>();

		if (!db.isOpen())
		 {
		      db = this.getWritableDatabase();
		 }
		
		String selectQuery = "SELECT * FROM " + TABLE_RECORDATORIO + " WHERE  med LIKE "
				+ "'%" + c + "%' ";

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Recordatorios recordatorio = new Recordatorios();
				recordatorio.id_rec = Integer.parseInt(cursor.getString(0));
				recordatorio.idmed = cursor.getInt(1);
				recordatorio.med = cursor.getString(2);
				recordatorio.hora_creacion = cursor.getLong(3);
				recordatorio.hora_modificado = cursor.getLong(4);
				recordatorio.intervalo = cursor.getLong(5);
				recordatorio.tiempo_alerta = cursor.getLong(6);
				recordatorio.lunes = cursor.getInt(7) > 0;
				recordatorio.martes = cursor.getInt(8) > 0;
				recordatorio.miercoles = cursor.getInt(9) > 0;
				recordatorio.jueves = cursor.getInt(10) > 0;
				recordatorio.viernes = cursor.getInt(11) > 0;
				recordatorio.sabado = cursor.getInt(12) > 0;
				recordatorio.domingo = cursor.getInt(13) > 0;
				recordatorio.tipo = cursor.getString(14);
				recordatorio.estado = cursor.getInt(15) > 0;
				recordatorio.hora_inicial = cursor.getLong(16);
				recordatorio.excepcion = cursor.getInt(17) > 0;
				recordatorio.reciente = cursor.getLong(18);
				recordatorio.restantes = cursor.getInt(19);
				recordatorio.foto =  cursor.getInt(20)>0;
				recordatorio.ruta_foto =  cursor.getString(21);
				recordatorio.tratamiento = cursor.getInt(22)>0;
				recordatorio.cant_tratamiento =  cursor.getInt(23);
				recordatorioList.add(recordatorio);
			} while (cursor.moveToNext());
		}
        
        cursor.deactivate();
		cursor.close();
		this.close();
		
		return recordatorioList;
	}
	
	public List<Recordatorios> getFiltrarRecordatorioIDMed(int idmed) 
	{
		List<Recordatorios> recordatorioList = new ArrayList<Recordatorios>();
		if (!db.isOpen())
		 {
		      db = this.getWritableDatabase();
		 }
		// idmed is an int, so concatenating it cannot change the structure of the query.
		String selectQuery = "SELECT * FROM " + TABLE_RECORDATORIO + " WHERE  idmed =  "
				+ String.valueOf(idmed);

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Recordatorios recordatorio = new Recordatorios();
				recordatorio.id_rec = Integer.parseInt(cursor.getString(0));
				recordatorio.idmed = cursor.getInt(1);
				recordatorio.med = cursor.getString(2);
				recordatorio.hora_creacion = cursor.getLong(3);
				recordatorio.hora_modificado = cursor.getLong(4);
				recordatorio.intervalo = cursor.getLong(5);
				recordatorio.tiempo_alerta = cursor.getLong(6);
				recordatorio.lunes = cursor.getInt(7) > 0;
				recordatorio.martes = cursor.getInt(8) > 0;
				recordatorio.miercoles = cursor.getInt(9) > 0;
				recordatorio.jueves = cursor.getInt(10) > 0;
				recordatorio.viernes = cursor.getInt(11) > 0;
				recordatorio.sabado = cursor.getInt(12) > 0;
				recordatorio.domingo = cursor.getInt(13) > 0;
				recordatorio.tipo = cursor.getString(14);
				recordatorio.estado = cursor.getInt(15) > 0;
				recordatorio.hora_inicial = cursor.getLong(16);
				recordatorio.excepcion = cursor.getInt(17) > 0;
				recordatorio.reciente = cursor.getLong(18);
				recordatorio.restantes = cursor.getInt(19);
				recordatorio.foto =  cursor.getInt(20)>0;
				recordatorio.ruta_foto =  cursor.getString(21);
				recordatorio.tratamiento = cursor.getInt(22)>0;
				recordatorio.cant_tratamiento =  cursor.getInt(23);
				recordatorioList.add(recordatorio);
			} while (cursor.moveToNext());
		}
        
        // The cursor is closed but the helper is not. deleteRecordatorioIDMed relies on db still
        // being open for the deletes that follow this call.
        cursor.deactivate();
		cursor.close();

		return recordatorioList;
	}
	
	/**
	 * Actualizar Recordatorio
	 * 
	 * @param recordatorio
	 * @return update int
	 */
	public int ActualizarRecordatorios(Recordatorios recordatorio) 
	{
		// Rewrites all 23 non-key columns of the row whose id_rec matches and returns the number
		// of rows changed, 0 for an unknown id. db is left open.
		if (!db.isOpen())
		 {
		      db = this.getWritableDatabase();
		 }

		ContentValues values = new ContentValues();

		values.put("idmed", recordatorio.idmed);
		values.put("med", recordatorio.med);
		values.put("hora_creacion", recordatorio.hora_creacion);
		values.put("hora_modificado", recordatorio.hora_modificado);
		values.put("intervalo", recordatorio.intervalo);
		values.put("tiempo_alerta", recordatorio.tiempo_alerta);
		values.put("lunes", recordatorio.lunes);
		values.put("martes", recordatorio.martes);
		values.put("miercoles", recordatorio.miercoles);
		values.put("jueves", recordatorio.jueves);
		values.put("viernes", recordatorio.viernes);
		values.put("sabado", recordatorio.sabado);
		values.put("domingo", recordatorio.domingo);
		values.put("tipo", recordatorio.tipo);
		values.put("estado", recordatorio.estado);
		values.put("hora_inicial",recordatorio.hora_inicial);
		values.put("excepcion", recordatorio.excepcion);
		values.put("reciente", recordatorio.reciente);
		values.put("restantes", recordatorio.restantes);
		values.put("foto", recordatorio.foto);
		values.put("ruta_foto", recordatorio.ruta_foto);
		values.put("tratamiento", recordatorio.tratamiento);
		values.put("cant_tratamiento", recordatorio.cant_tratamiento);
		
		// actualizar fila 
		return db.update(TABLE_RECORDATORIO, values, "id_rec = ?",
				new String[] { String.valueOf(recordatorio.id_rec) });
	}
	
	/**
	 * Updates every reminder linked to medicine id in one statement, copying the medicine name,
	 * photo flag and photo path into each. For example, id 4 with three linked reminders returns
	 * 3.
	 */
	public int ActualizarRecordatoriosMed(int id,String n,boolean image,String ruta) 
	{
		Open();
		ContentValues values = new ContentValues();
		values.put("med", n);
		values.put("foto", image);
		values.put("ruta_foto", ruta);
		// actualizar fila 
		return db.update(TABLE_RECORDATORIO, values, "idmed = ?",
				new String[] { String.valueOf(id) });
	}
	
	/**
	 * Reopens db only when an earlier close() has left it closed. Otherwise the current connection
	 * is kept.
	 */
	public void Open(){
		if(!db.isOpen()){
			db = this.getWritableDatabase();
			System.out.println("ABIERTA BD");
		}
	}
	
	
	public void deleteRecordatorio(int id) 
	{
		Open();
		// Deletes only the reminder row. Its alarmafrecuencia and alarmaespfre rows are removed by
		// DeletealarmasfrecuenciasIdrec and DeletealarmasEspFreIdrec.
		db.delete(TABLE_RECORDATORIO, "id_rec = ?",
				new String[] { String.valueOf(id) });
		this.close();
	}
	
	public void deleteRecordatorioIDMed(int id) 
	{
		System.out.println("BORRAR RECORDATORIOS CON MEDICAMENTO ASOCIADO");
		// Taken directly rather than through Open(), so db is open both for the lookup on the next
		// line and for the deletes in the loop.
		db = this.getWritableDatabase();
		// Reminders are read before the final delete because their id_rec values are needed to
		// unset alarms and to clear link rows.
		List<Recordatorios> lista = this.getFiltrarRecordatorioIDMed(id);
		
		for (int i = 0;i< lista.size();i++){
			Recordatorios r = lista.get(i);
			// A new UnSetAlarm is built for each reminder with the helper's context and is given
			// that reminder's id_rec.
			UnSetAlarm unset = new UnSetAlarm(context);
			unset.execute(r.id_rec);
			db.delete(TABLE_ALARMAESPFRE, "idRecordatorios = ?", new String[] { String.valueOf(r.id_rec) });
		}
		// One statement removes all of the medicine's reminders after their link rows. For
		// example, idmed 7 with reminders 12 and 15 clears the alarmaespfre rows for 12 and 15,
		// then deletes both reminders.
		db.delete(TABLE_RECORDATORIO, "idmed = ?",
				new String[] { String.valueOf(id) });
		this.close();
	}
	
	
	public int retornarid()
    {
        int ultimoid;

        // Largest id_rec, which right after InsertarRec is the new reminder. An empty table gives
        // NULL, which getInt reads as 0.
        String selectQuery = "SELECT MAX(id_rec) FROM recordatorio";
        Open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        ultimoid = cursor.getInt(0);

        //Cerramos las conexiones...
        this.close();
        cursor.close();
        return ultimoid;
    }
	 
	/*FIN RECORDATORIOS*/
	 
	 
	/*ALARMAS*/
	
	public int idalarma()
    {
        int ultimoid;

        // Same MAX lookup as retornarid, for the alarmafrecuencia ids assigned by
        // InsertarAlarmFrec.
        String selectQuery = "SELECT MAX(id) FROM alarmafrecuencia";
        Open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        ultimoid = cursor.getInt(0);

        //Cerramos las conexiones...
        this.close();
        cursor.deactivate();
		cursor.close();
        return ultimoid;
    }
	
	public AlarmasFrecuencias ObtenerAlarma(int id) 
	{

		AlarmasFrecuencias alarma = new AlarmasFrecuencias();

		Open();
		Cursor cursor = db.query(TABLE_ALARMAFRECUENCIA, null, "id=?",
				new String[] { String.valueOf(id) }, null, null, null, null);

		if (cursor != null)
				cursor.moveToFirst();

		// A missing id leaves the returned object with its default fields rather than returning
		// null.
		if(cursor.getCount() > 0)
		{
			alarma.id = cursor.getInt(0);
			alarma.idrecordatorio = cursor.getInt(1);
			alarma.tiempo = cursor.getLong(2);
			alarma.estado = cursor.getString(3);
		}
		cursor.deactivate();
		cursor.close();
		this.close();

		return alarma;
	}
	
	public List<AlarmasFrecuencias> consulta(String id) 
	{
	    List<AlarmasFrecuencias> list = new ArrayList<AlarmasFrecuencias>();
	    // The reminder id arrives as a string and is bound as a query argument, so no quote
	    // escaping is needed. idrecordatorio has INTEGER affinity, so the string "5" matches the
	    // stored 5.
	    String selectQuery = "SELECT * FROM " + TABLE_ALARMAFRECUENCIA + " WHERE idrecordatorio = ?";
		
		// Reads through getWritableDatabase() rather than the db field. The close() at the end
		// still shuts both the field connection and the helper's own.
		Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, new String[] { id }); 
		cursor.moveToFirst();
		
		if (cursor.moveToFirst())
		{
	      do
	      {
	    	AlarmasFrecuencias af = new AlarmasFrecuencias();
	    	af.id =  cursor.getInt(0);
	    	af.idrecordatorio = cursor.getInt(1);
			af.tiempo = cursor.getLong(2);
			af.estado = cursor.getString(3);
	        list.add(af);
	      }while(cursor.moveToNext());
	   }
		
		this.close();
		cursor.deactivate();
		cursor.close();

		return list;
	}

    /**
     * Devuelve todas las alarmas por frecuencia
     * 
     * @return AlarmasFrecuencias
     */

    public List<AlarmasFrecuencias> ObtenerTodasLasAlarmas() {

    	List<AlarmasFrecuencias> list = new ArrayList<AlarmasFrecuencias>();
        // Select a todos los registros
        String selectQuery = "SELECT * FROM " + TABLE_ALARMAFRECUENCIA;
        
        // Returns every frequency alarm of every reminder in the table's row order. An empty table
        // yields an empty list.
        Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, null); 
    	cursor.moveToFirst();
    	
    	if(cursor.moveToFirst())
    	{
    	do
    	{
        	AlarmasFrecuencias af = new AlarmasFrecuencias();
        	
    		af.id =  cursor.getInt(0);
    		af.idrecordatorio = cursor.getInt(1);
    		af.tiempo = cursor.getLong(2);
    		af.estado = cursor.getString(3);

            list.add(af);
    	}while(cursor.moveToNext());
    	
       }

		this.close();
		cursor.deactivate();
		cursor.close();
        return list;
    }


    /**
     * Actualizar alarma por frecuencia
     * 
     * @param af
     * @return update int
     */

    public int updatealarma(AlarmasFrecuencias af) 
	{
    	// id is written into the values and also used in the WHERE clause with the same number, so
    	// the key is set to itself. db stays open afterwards.
    	Open();
        ContentValues values = new ContentValues();
        values.put("id", af.id);
        values.put("idrecordatorio", af.idrecordatorio);
        values.put("tiempo", af.tiempo);
        values.put("estado", af.estado);

        // updating row 
        return db.update(TABLE_ALARMAFRECUENCIA, values, "id = ?",
                new String[] { String.valueOf(af.id) });
    }

    //Borra las alarmasfrecuencia de un recordatorio con tiempo menor o igual al indicado
    public void Deletealarmasfrecuencias(int id,long ti) 
	{
		// tiempo is bound as text, and because the column has INTEGER affinity SQLite compares the
		// value as a number. For example, id 5 with ti 1000 removes reminder 5's rows with tiempo
		// 900 and 1000 and keeps 1100.
		Open();
        db.delete(TABLE_ALARMAFRECUENCIA, "idrecordatorio = ? AND tiempo <= ? ",
                new String[] { String.valueOf(id),String.valueOf(ti) });
        this.close();
    }
    
    public void DeletealarmasfrecuenciasIdrec(int id) 
	{
		Open();
		// Removes every frequency alarm of the reminder, whatever its time.
		db.delete(TABLE_ALARMAFRECUENCIA, "idrecordatorio = ? ",
				new String[] { String.valueOf(id) });
		this.close();
	}
	
    public void InsertarAlarmFrec(AlarmasFrecuencias f) 
	{
		Open();
        // id is left out, so SQLite assigns it and idalarma can return it afterwards.
        ContentValues alarma=new ContentValues();
        alarma.put("idrecordatorio",f.idrecordatorio);
        alarma.put("tiempo",f.tiempo);
        alarma.put("estado",f.estado);
        db.insert(TABLE_ALARMAFRECUENCIA,null,alarma);
        this.close();
	}
	
	public void InsertarAlarmEsp(AlarmasEspecificas f) 
	{
		Open();
        ContentValues alarma=new ContentValues();
        // Unlike InsertarAlarmFrec, this writes f.id explicitly. If that id is already present,
        // the primary key conflicts and SQLiteDatabase.insert returns -1 without adding a row.
        alarma.put("id",f.id);
        alarma.put("idrecordatorio",f.idrecordatorio);
        alarma.put("tiempo",f.tiempo);
        alarma.put("estado",f.estado);
        db.insert(TABLE_ALARMAESPECIFICA,null,alarma);
        this.close();
	}
	
	public AlarmasEspecificas ObtenerAlarmaEsp(int id) 
	{

		AlarmasEspecificas alarma = new AlarmasEspecificas();

		Open();
		Cursor cursor = db.query(TABLE_ALARMAESPECIFICA, null, "id=?",
				new String[] { String.valueOf(id) }, null, null, null, null);

		if (cursor != null)
				cursor.moveToFirst();

		// As in ObtenerAlarma, a missing id returns the new object with its defaults.
		if(cursor.getCount() > 0)
		{
			alarma.id = cursor.getInt(0);
			alarma.idrecordatorio = cursor.getInt(1);
			alarma.tiempo = cursor.getLong(2);
			alarma.estado = cursor.getString(3);
		}
		cursor.deactivate();
		cursor.close();
		this.close();

		return alarma;
		
	}
	
	public int updatealarmaesp(AlarmasEspecificas af) 
	{
		Open();
    ContentValues values = new ContentValues();
    // The key is written back with the same value used in the WHERE clause. The row count is
    // returned and db is left open.
    values.put("id", af.id);
    values.put("idrecordatorio", af.idrecordatorio);
    values.put("tiempo", af.tiempo);
    values.put("estado", af.estado);

    // updating row 
    return db.update(TABLE_ALARMAESPECIFICA, values, "id = ?",
            new String[] { String.valueOf(af.id) });
	}
	
	public int idalarmaesp()
    {
        int ultimoid;

        // Largest id in alarmaespecifica, or 0 on an empty table because getInt reads the NULL MAX
        // as 0.
        String selectQuery = "SELECT MAX(id) FROM alarmaespecifica";
        Open();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        ultimoid = cursor.getInt(0);

        //Cerramos las conexiones...
        this.close();
        cursor.deactivate();
		cursor.close();
        return ultimoid;
    }
	
	/*Metodos de la tabla que relaciona las alarmas especificas con las alarmas por frecuencia*/
    
    public void InsertarAlarmEspFre(AlarmEspFre f) 
	{
		Open();
        ContentValues alarma=new ContentValues();
        // idae is left to SQLite. Each link row stores the reminder id taken from f.idr together
        // with one alarm time.
        alarma.put("idRecordatorios",f.idr);
        alarma.put("tiempo",f.tiempo);
        db.insert(TABLE_ALARMAESPFRE,null,alarma);
        this.close();
	}
    
    public List<AlarmEspFre> ObtenerAlamEspFre(String id) 
	{
	    List<AlarmEspFre> list = new ArrayList<AlarmEspFre>();
	    String selectQuery = "SELECT * FROM " + TABLE_ALARMAESPFRE + " WHERE idRecordatorios = ?";
		
		// The string id is bound as an argument and matched numerically through idRecordatorios'
		// INTEGER affinity. Positions 0 to 2 below follow sqlCreateAlarmaEspFre.
		Cursor cursor = this.getWritableDatabase().rawQuery(selectQuery, new String[] { id }); 
		cursor.moveToFirst();
		
		if (cursor.moveToFirst())
		{
	      do
	      {
	    	AlarmEspFre af = new AlarmEspFre();
	    	af.idae =  cursor.getInt(0);
	    	af.idr = cursor.getInt(1);
			af.tiempo = cursor.getLong(2);
	        list.add(af);
	      }while(cursor.moveToNext());
	   }
		
		this.close();
		cursor.deactivate();
		cursor.close();
		return list;
	}
    
    
    public void DeletealarmasEspFreIdrec(int id) 
	{
		Open();
		// Written in lower case here, but SQLite column names are case-insensitive, so this still
		// matches idRecordatorios.
		db.delete(TABLE_ALARMAESPFRE, "idrecordatorios = ? ",
				new String[] { String.valueOf(id) });
		this.close();
	}
    
    
    /*FIN ALARMAS*/
	
    
     /*INICIO CITAS*/
    
	  
	 public void InsertarCita(Citas c) 
		{
			Open();
	      // idCitas is left out so SQLite assigns it and ultimoIdCita can read it back.
	      // hora_creacion, tiempo_alarma, estado, estadoalarma, imagen and ruta_imagen are NOT
	      // NULL, so a null in any of them makes insert return -1 without adding a row.
	      ContentValues cita=new ContentValues();
	      cita.put("hora_creacion",c.hora_creacion);
	      cita.put("cita",c.cita);
	      cita.put("descripcion",c.descripcion);
	      cita.put("hora_modificado",c.hora_modificado);
	      cita.put("medico",c.medico );
	      cita.put("entidad",c.entidad);
	      cita.put("tiempo_alerta",c.tiempo_alerta);
	      cita.put("tiempo_alarma",c.tiempo_alarma);
	      cita.put("estado",c.estado);
	      cita.put("estadoalarma",c.estadoalarma);
	      cita.put("imagen",c.imagen);
	      cita.put("ruta_imagen",c.ruta_imagen);
	      db.insert(TABLE_CITAS,null,cita);
	      this.close();
		}
		
		public Citas ObtenerCita(int id) 
		{
			
			Citas cita = new Citas();
			if (!db.isOpen())
			 {
			      db = this.getWritableDatabase();
			 }

			Cursor cursor = db.query(TABLE_CITAS, null, "idCitas=?",
					new String[] { String.valueOf(id) }, null, null, null, null);
			if (cursor != null)
				cursor.moveToFirst();
			
			// With no matching idCitas, the new Citas is returned with its default fields.
			if(cursor.getCount() > 0){
				cita.idCitas = cursor.getInt(0);			  
				cita.hora_creacion = cursor.getLong(1);		     
				cita.cita = cursor.getString(2);		     
				cita.descripcion = cursor.getString(3);		     
				cita.hora_modificado = cursor.getLong(4);		     
				cita.medico = cursor.getString(5);		     
				cita.entidad = cursor.getString(6);		     
				cita.tiempo_alerta = cursor.getLong(7);		     
				cita.tiempo_alarma = cursor.getLong(8);		     
				// estado and, two lines below, imagen are stored as 1 or 0, so any positive value
				// reads back as true.
				cita.estado = cursor.getInt(9)>0;		     
				cita.estadoalarma = cursor.getString(10);		 
				cita.imagen = cursor.getInt(11)>0;
				cita.ruta_imagen = cursor.getString(12);
			}
			cursor.deactivate();
			cursor.close();
			this.close();
			return cita;
		}
		
		/**
		 * Devuelve todas las Citas
		 * 
		 * @return Citas
		 */
		 public List<Citas> ObtenerTodosLasCitas() 
			{
			 if (!db.isOpen())
			 {
			      db = this.getWritableDatabase();
			 }
			List<Citas> Citas = new ArrayList<Citas>();
			// Select a todos los registros
			String selectQuery = "SELECT  * FROM citas";

			// The query names citas in lower case; SQLite table names are case-insensitive, so
			// this reads the Citas table.
			Cursor cursor = db.rawQuery(selectQuery, null);

			// Recorre todas las filas
			// añadiendo a la lista de citas
			if (cursor.moveToFirst()) 
			{
				do
				{
					Citas cita = new Citas();
					
					cita.idCitas = cursor.getInt(0);			  
				      cita.hora_creacion = cursor.getLong(1);		     
				      cita.cita = cursor.getString(2);		     
				      cita.descripcion = cursor.getString(3);		     
				      cita.hora_modificado = cursor.getLong(4);		     
				      cita.medico = cursor.getString(5);		     
				      cita.entidad = cursor.getString(6);		     
				      cita.tiempo_alerta = cursor.getLong(7);		     
				      cita.tiempo_alarma = cursor.getLong(8);		     
				      cita.estado = cursor.getInt(9)>0;		     
				      cita.estadoalarma = cursor.getString(10);		 
				      cita.imagen = cursor.getInt(11) > 0;
				      cita.ruta_imagen = cursor.getString(12);

					Citas.add(cita);
				} while (cursor.moveToNext());
			}
			
	        cursor.deactivate();
			cursor.close();
			this.close();
			return Citas;
		}
		 

		/**
		 * Actualizar Citas
		 * 
		 * @return update int
		 */
		public int ActualizarCita(Citas c) 
		{ 
		    if (!db.isOpen())
			 {
			      db = this.getWritableDatabase();
			 }
			// Rewrites all twelve non-key columns of the row matching idCitas and returns the
			// number of rows changed. db is left open.
			ContentValues cita=new ContentValues();
		      cita.put("hora_creacion",c.hora_creacion);
		      cita.put("cita",c.cita);
		      cita.put("descripcion",c.descripcion);
		      cita.put("hora_modificado",c.hora_modificado);
		      cita.put("medico",c.medico );
		      cita.put("entidad",c.entidad);
		      cita.put("tiempo_alerta",c.tiempo_alerta);
		      cita.put("tiempo_alarma",c.tiempo_alarma);
		      cita.put("estado",c.estado);
		      cita.put("estadoalarma",c.estadoalarma);
		      cita.put("imagen",c.imagen);
		      cita.put("ruta_imagen",c.ruta_imagen);

			// actualizar fila 
			return db.update(TABLE_CITAS, cita, "idCitas = ?",
					new String[] { String.valueOf(c.idCitas) });
		}
		
		/**
		 * eliminar cita
		 * 
		 * @param id
		 */
		public void deleteCitas(int id) 
		{

			if (!db.isOpen())
			 {
			      db = this.getWritableDatabase();
			 }
			// Deletes only the appointment row; no other table is keyed by idCitas.
			db.delete(TABLE_CITAS, "idCitas = ?",
					new String[] { String.valueOf(id) });
			this.close();
		}
		
		
		// Obtiene el ultimo id de la tabla 
			public int ultimoIdCita()
		    {
		        int ultimoid;

		        // Largest idCitas, which right after InsertarCita is the new appointment; 0 on an
		        // empty table.
		        String selectQuery = "SELECT MAX(idCitas) FROM Citas";
		        Open();
		        Cursor cursor = db.rawQuery(selectQuery, null);
		        cursor.moveToFirst();
		        ultimoid = cursor.getInt(0);

		        //Cerramos las conexiones...
		        this.close();
		        cursor.deactivate();
				cursor.close();
		        return ultimoid;
		    }
			
			
			
			
		/*ESTADISTICAS*/
			
			
			 public void InsertarEstadisticas(EstadisticasClass est) 
				{
					Open();
			      // idEstadisticas is left out so SQLite assigns it. Every other column is NOT
			      // NULL, so a null fecha or medicamento makes insert return -1 instead of adding
			      // a row.
			      ContentValues estadistica=new ContentValues();
			      estadistica.put("idmed",est.idmed);
			      estadistica.put("fecha",est.fecha);
			      estadistica.put("atiempo",est.atiempo);
			      estadistica.put("adestiempo",est.adestiempo);
			      estadistica.put("pospuesto",est.pospuesto );
			      estadistica.put("total",est.total);
			      estadistica.put("medicamento",est.medicamento);
			      db.insert(TABLE_ESTADISTICAS,null,estadistica);
			      this.close();
				}
			 
			 public void InsertarEstadisticas(EstadisticasClass est,SQLiteDatabase db) 
				{
					    
				      // Overload for onUpgrade. It writes through the given connection and closes
				      // nothing, so the seeding loop can keep inserting on the same connection.
				      ContentValues estadistica=new ContentValues();
				      estadistica.put("idmed",est.idmed);
				      estadistica.put("fecha",est.fecha);
				      estadistica.put("atiempo",est.atiempo);
				      estadistica.put("adestiempo",est.adestiempo);
				      estadistica.put("pospuesto",est.pospuesto );
				      estadistica.put("total",est.total);
				      estadistica.put("medicamento",est.medicamento);
				      db.insert(TABLE_ESTADISTICAS,null,estadistica);
				     
					}
			
			public EstadisticasClass ObtenerEstadisticaNueva(String idmed,String fecha) 
			{
				
				EstadisticasClass estadistica = new EstadisticasClass();
				if (!db.isOpen())
				 {
				      db = this.getWritableDatabase();
				 }

				// Both filters are bound as strings. idmed has INTEGER affinity, so "3" matches a
				// stored 3, while fecha must equal the stored text exactly. Only the first
				// matching row is read; with none, the defaults are returned.
				Cursor cursor = db.query(TABLE_ESTADISTICAS, null, "idmed=? and fecha=?",
						new String[] { idmed,fecha }, null, null, null, null);
				
				if (cursor != null)
					cursor.moveToFirst();
				
				if(cursor.getCount() > 0)
				{		 
					estadistica.idEstadisticas = cursor.getInt(0);
					estadistica.idmed = cursor.getInt(1);
					estadistica.fecha = cursor.getString(2);
					estadistica.atiempo = cursor.getInt(3);
					estadistica.adestiempo = cursor.getInt(4);
					estadistica.pospuesto = cursor.getInt(5);
					estadistica.total = cursor.getInt(6);
					estadistica.medicamento = cursor.getString(7);
				}
				cursor.deactivate();
				cursor.close();
				this.close();
					return estadistica;
				}
			
			//Verifica si ya hay estadisticas para la fecha
			public boolean ExisteIdEstadistica(String fecha) 
			{
				 if (!db.isOpen())
					 {
					      db = this.getWritableDatabase();
					 }
				 
				boolean estado = false;
				
				 Cursor cursor = db.query(TABLE_ESTADISTICAS, null, "fecha=?",
							new String[] { fecha }, null, null, null, null);
					
					if (cursor != null)
						cursor.moveToFirst();
					
					// Becomes true as soon as any medicine has a row for that fecha, not only when
					// every medicine has one.
					if(cursor.getCount() > 0)
					{
						estado = true;
					}
					cursor.deactivate();
					cursor.close();
					this.close();
				
				return estado;
			}
			
			

			 public List<EstadisticasClass> ObtenerTodasLasEstadisticas() 
				{
				 if (!db.isOpen())
				 {
				      db = this.getWritableDatabase();
				 }
					List<EstadisticasClass> Lista = new ArrayList<EstadisticasClass>();
					// Select a todos los registros
					String selectQuery = "SELECT  * FROM " + TABLE_ESTADISTICAS;

					// Returns the statistics of all medicines in the table's row order, including
					// the medicamento name at position 7.
					Cursor cursor = db.rawQuery(selectQuery, null);

					// Recorre todas las filas
					// añadiendo a la lista de estadisticas
					if (cursor.moveToFirst()) 
					{
						do
						{
							EstadisticasClass estadistica = new EstadisticasClass();
					
						      estadistica.idEstadisticas = cursor.getInt(0);
						      estadistica.idmed = cursor.getInt(1);
						      estadistica.fecha = cursor.getString(2);
						      estadistica.atiempo = cursor.getInt(3);
							  estadistica.adestiempo = cursor.getInt(4);
						      estadistica.pospuesto = cursor.getInt(5);	 
						      estadistica.total = cursor.getInt(6);	 
						      estadistica.medicamento = cursor.getString(7);	
							
							Lista.add(estadistica);
						} while (cursor.moveToNext());
					}
					
			        cursor.deactivate();
					cursor.close();
					this.close();
					return Lista;
				}
			
			 
			// Obtiene todos los datos estadisticos de la consulta con el filtro de id medicamento
			  public List<EstadisticasClass> ObtenerTodasLasEstadisticasMedicamento(int id) 
				{
				 if (!db.isOpen())
				 {
				      db = this.getWritableDatabase();
				 }
					List<EstadisticasClass> Lista = new ArrayList<EstadisticasClass>();
					// Select a todos los registros con id filtrado
					String selectQuery = "SELECT  * FROM " + TABLE_ESTADISTICAS + " WHERE idmed =" + String.valueOf(id);
					
					// idmed is an int, so concatenating it cannot alter the query. Rows come back
					// in the table's row order.
					Cursor cursor = db.rawQuery(selectQuery, null);
					
			        
					// Recorre todas las filas
					// añadiendo a la lista de estadisticas
					if (cursor.moveToFirst()) 
					{
						do
						{
							EstadisticasClass estadistica = new EstadisticasClass();
						    estadistica.idEstadisticas = cursor.getInt(0);
						    estadistica.idmed = cursor.getInt(1);
						    estadistica.fecha = cursor.getString(2);
						    estadistica.atiempo = cursor.getInt(3);
							estadistica.adestiempo = cursor.getInt(4);
						    estadistica.pospuesto = cursor.getInt(5);	 
						    estadistica.total = cursor.getInt(6);	 
							Lista.add(estadistica);
							
						} while (cursor.moveToNext());
					}
					
					cursor.deactivate();
				    cursor.close();
					this.close();
					return Lista;
				}
			  
			  public List<EstadisticasClass> ObtenerTodasLasEstadisticasMedicamentoInvertida(int id) 
				{
				 if (!db.isOpen())
				 {
				      db = this.getWritableDatabase();
				 }
					List<EstadisticasClass> Lista = new ArrayList<EstadisticasClass>();
					
					// ORDER BY DESC with LIMIT 7 keeps the seven highest idEstadisticas values;
					// for example, ids 1 to 10 come back as 10, 9, down to 4.
					String selectQuery = "SELECT  * FROM " + TABLE_ESTADISTICAS + " WHERE idmed =" + String.valueOf(id) + " ORDER BY idEstadisticas DESC LIMIT 7";
					Cursor cursor = db.rawQuery(selectQuery, null);
					
					boolean existe1 = cursor.getCount() > 0;

					// Recorre las filas desde la ultima
					// añadiendo a la lista de estadisticas
					if (existe1 && cursor.moveToLast()) 
					{
						do
						{
							EstadisticasClass estadistica = new EstadisticasClass();
						    estadistica.idEstadisticas = cursor.getInt(0);
						    estadistica.idmed = cursor.getInt(1);
						    estadistica.fecha = cursor.getString(2);
						    estadistica.atiempo = cursor.getInt(3);
							estadistica.adestiempo = cursor.getInt(4);
						    estadistica.pospuesto = cursor.getInt(5);	 
						    estadistica.total = cursor.getInt(6);	 
						    estadistica.medicamento = cursor.getString(7);	
							Lista.add(estadistica);
							
						} while (cursor.moveToPrevious());
					}
					
					cursor.deactivate();
					cursor.close();
					this.close();
					// Ultimas siete estadisticas del medicamento, de la mas antigua a la mas reciente
					return Lista;
				}
			  
			/**
			 * Actualizar estadistica
			 * 
			 * @param est
			 * @return update int
			 */
			public int ActualizarEstadisticasGenerales(EstadisticasClass est) 
			{
				 if (!db.isOpen())
				 {
				      db = this.getWritableDatabase();
				 }
				 
				 // Updates a row of the Estadisticas table, matched by idEstadisticas, rewriting
				 // all eight columns including the key itself. Returns the number of rows changed
				 // and leaves db open.
				 ContentValues estadistica=new ContentValues();
				      estadistica.put("idEstadisticas",est.idEstadisticas);
				      estadistica.put("idmed",est.idmed);
				      estadistica.put("fecha",est.fecha);
				      estadistica.put("atiempo",est.atiempo);
				      estadistica.put("adestiempo", est.adestiempo);
				      estadistica.put("pospuesto", est.pospuesto );
				      estadistica.put("total",est.total);
				      estadistica.put("medicamento",est.medicamento);

				// actualizar fila 
				return db.update(TABLE_ESTADISTICAS, estadistica, "idEstadisticas = ?",
						new String[] { String.valueOf(est.idEstadisticas) });
			}
			
			/**
			 * eliminar Estadisticas
			 * 
			 * @param id
			 */
			public void deleteEstadisticas(String id) 
			{

				if (!db.isOpen())
				 {
				      db = this.getWritableDatabase();
				 }
				// The id arrives as a string and is bound directly against the integer key, which
				// SQLite compares numerically.
				db.delete(TABLE_ESTADISTICAS, "idEstadisticas = ?",
						new String[] { id });
				this.close();
			}
		
				
				// Filtrado de citas por texto de la cita
				 public List<Citas> getFiltrarCita(String texto)
			    {
				
				    // Uses the same quote doubling as getFiltrarMed, matched against the cita text
				    // column. Rows whose cita is NULL never match LIKE.
				    String c = texto.replace("'", "''");
				    List<Citas> Citas = new ArrayList<Citas>();
			        
					if (!db.isOpen())
					 {
					      db = this.getWritableDatabase();
					 }
			    	String selectQuery = "SELECT * FROM " + TABLE_CITAS + " WHERE cita LIKE " + "'%" + c + "%' " ;

				        Cursor cursor = db.rawQuery(selectQuery, null);

				        if (cursor.moveToFirst()) 
				        {
				            do 
				            {
				            	Citas cita = new Citas();
				            	cita.idCitas = cursor.getInt(0);			  
							      cita.hora_creacion = cursor.getLong(1);		     
							      cita.cita = cursor.getString(2);		     
							      cita.descripcion = cursor.getString(3);		     
							      cita.hora_modificado = cursor.getLong(4);		     
							      cita.medico = cursor.getString(5);		     
							      cita.entidad = cursor.getString(6);		     
							      cita.tiempo_alerta = cursor.getLong(7);		     
							      cita.tiempo_alarma = cursor.getLong(8);		     
							      cita.estado = cursor.getInt(9)>0;		     
							      cita.estadoalarma = cursor.getString(10);		
							      cita.imagen = cursor.getInt(11)>0;
							      cita.ruta_imagen = cursor.getString(12);
				            	Citas.add(cita);
				            } while (cursor.moveToNext());
				        }
				        
				        cursor.deactivate();
						cursor.close();
						this.close();
				        return Citas;
				    }
				
				/**
				 * Lint flags SimpleDateFormat built without an explicit Locale; this one uses the
				 * device's default locale.
				 */
				@SuppressLint("SimpleDateFormat")
				private void crear_estasticas_actualizacion(SQLiteDatabase db) 
				{

					// Sets the shared Mypills.idestadistica to the current time. Its formatted
					// value, day, month and four-digit year joined by hyphens, becomes the fecha
					// of every seeded row.
					Mypills.idestadistica.setTimeInMillis(System.currentTimeMillis());
					  SimpleDateFormat df3 = new SimpleDateFormat("dd-MM-yyyy");
					  System.out.println("Fecha: "+Mypills.idestadistica.getTime());
					  String fecha = df3.format(Mypills.idestadistica.getTime());
					  
					  // Reads through the onUpgrade connection, because the helper's own
					  // getWritableDatabase cannot be used while the upgrade is running.
					  List<Medicamentos> med = this.ObtenerTodosLosMedicamentos2(db);
						
					for(int i = 0; i<med.size();i++)
					{
						// Each medicine is fetched again by id on the same connection to obtain
						// its name for the statistics row.
						Medicamentos Medicamento = this.ObtenerMedicamento(med.get(i).id.intValue(),db);
						
						EstadisticasClass est = new EstadisticasClass();
						
						est.idmed = Medicamento.id;
						est.fecha = fecha;
						// All counters start at 0, so every medicine gets one statistics row for
						// the upgrade day; for example, three medicines produce three rows sharing
						// one fecha.
						est.atiempo = 0;
						est.adestiempo = 0;
						est.pospuesto = 0;
						est.total = 0;
						est.medicamento = Medicamento.nombre;
						
						// Uses the overload that does not close the connection. Closing it would
						// cut off the remaining iterations and the rest of onUpgrade.
						this.InsertarEstadisticas(est,db);
					}
				}
			
			
}
