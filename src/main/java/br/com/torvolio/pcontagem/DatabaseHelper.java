/*
 * Shares one ORMLite SQLite helper for dbcontagem.db across the app. getHelper creates the
 * instance lazily and counts every call. close releases the connection only when as many close
 * calls as getHelper calls have been made. Each DAO getter caches its DAO until that final close.
 * onCreate builds the four tables, and onUpgrade only adds one column to tconfiguracao.
 */
package br.com.torvolio.pcontagem;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {	
	private static final String DATABASE_NAME = "dbcontagem.db";

	/**
	 * Raising this number makes the platform run onUpgrade on devices that already have the
	 * database.
	 */
	private static final int    DATABASE_VERSION = 25;
		
    private Dao<Contagem,       Integer> contagemDao          = null;
    private Dao<ContagemItem,   Integer> contagemItemDao      = null;
    private Dao<Configuracao,   Integer> configDao            = null;
    private Dao<Licenca,        Integer> licencaDao           = null;

	/**
	 * Number of outstanding getHelper calls. It is static so the count outlives any one instance
	 * reference.
	 */
	private static final AtomicInteger usageCounter = new AtomicInteger(0);
	  
  	private static DatabaseHelper helper = null;
      	
  	private DatabaseHelper(Context context) {
  		super(context, DATABASE_NAME, null, DATABASE_VERSION);
  	}
  	
  	/**
  	 * Synchronized so concurrent first calls cannot build two instances. The counter grows on
  	 * every call, including calls that reuse the existing instance.
  	 */
  	public static synchronized DatabaseHelper getHelper(Context context) {
	    if (helper == null) {
	    	helper = new DatabaseHelper(context);            
	    }	    
	    usageCounter.incrementAndGet();

	    return helper;
  	}
  	  	
  	@Override
  	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
  		try {
  			Log.i(DatabaseHelper.class.getName(), "onCreate");
  			// createTable fails if the table already exists, and that failure is rethrown as a
  			// RuntimeException. The last two tables use createTableIfNotExists and tolerate an
  			// existing table.
  			TableUtils.createTable(connectionSource, Contagem.class);
  			TableUtils.createTable(connectionSource, ContagemItem.class);
  			TableUtils.createTableIfNotExists(connectionSource, Configuracao.class);
  			TableUtils.createTableIfNotExists(connectionSource, Licenca.class);
  		} catch (SQLException e) {
  			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
  			throw new RuntimeException(e);
  		}
  	}
  	  	  	
  	@SuppressWarnings("deprecation")
  	@Override
  	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer, int newVer) {
  		try {
  			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
  			// Any upgrade, whatever oldVer is, adds agruparCodigoBarras to tconfiguracao when the
  			// table doesn't have it yet. Other tables keep their existing schema.
  			Cursor colunas = database.rawQuery("SELECT * FROM `tconfiguracao` LIMIT 0", null);
  			// A LIMIT 0 query returns no rows, but the cursor still carries the column names.
  			// getColumnIndex therefore returns -1 only when the column is really absent, whatever
  			// the table holds.
  			boolean temAgrupar = colunas.getColumnIndex("agruparCodigoBarras") >= 0;
  			colunas.close();
  			// The presence check keeps ALTER TABLE from running on a column that already exists,
  			// which SQLite would reject.
  			if(oldVer < newVer && !temAgrupar) {
  				getConfigDao().executeRaw("ALTER TABLE `tconfiguracao` ADD COLUMN agruparCodigoBarras BOOLEAN DEFAULT 0;");
  			}
  		} catch (SQLException e) {
  			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
  			throw new RuntimeException(e);
  		}
  	}
  	  	  	
	/**
	 * Built on first use and cached. close clears the cache on the last release, so a later
	 * getHelper builds fresh DAOs.
	 */
	public Dao<Contagem, Integer> getContagemDao() throws SQLException {
  		if (contagemDao == null) {
  			contagemDao = getDao(Contagem.class);
  		}
  	    return contagemDao;
	}

	public Dao<ContagemItem, Integer> getContagemItemDao() throws SQLException {
  		if (contagemItemDao == null) {
  			contagemItemDao = getDao(ContagemItem.class);
  		}
  	    return contagemItemDao;
	}

	public Dao<Configuracao, Integer> getConfigDao() throws SQLException {
  		if (configDao == null) {
  			configDao = getDao(Configuracao.class);
  		}
  	    return configDao;
	}

  	public Dao<Licenca, Integer> getLicencaDao() throws SQLException {
  		if (licencaDao == null) {
  			licencaDao = getDao(Licenca.class);
  		}

		return licencaDao;
	}

  	@Override
  	public void close() {
  		// Example: after two getHelper calls and one close, the count is 1 and nothing is closed.
  		// A second close drops it to 0, closes the connection and nulls helper, so the next
  		// getHelper creates a new instance.
  		if (usageCounter.decrementAndGet() == 0) {
	  		super.close();            
			contagemItemDao = null;
	  		contagemDao = null;
		    configDao = null;		    
	  	    licencaDao = null;
	  		helper = null;
	  	}
	}
  	
  	/**
  	 * Deletes every row of the table mapped to classe. SQLException is wrapped in a
  	 * RuntimeException, so callers need no checked handling.
  	 */
  	public void deleteAll(Class<?> classe) { 		
		try {
  			Log.i(DatabaseHelper.class.getName(), "delete All");
  			TableUtils.clearTable(connectionSource, classe);
  		} catch (SQLException e) {
  			Log.e(DatabaseHelper.class.getName(), "Can't delete All", e);
  			throw new RuntimeException(e);
  		}

	}
}
