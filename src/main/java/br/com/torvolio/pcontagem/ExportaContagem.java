/*
 * Exports one count in the background. onPreExecute shows a progress dialog the user cannot
 * cancel. doInBackground reads the configuration and license rows with id 1, writes every item
 * line to an SMB share and marks the count EXPORTADA. onPostExecute shows the result and, on
 * success, restarts ExportActivity. The transferido flag links the two threads' steps: only
 * setExported sets it true, after every line is written.
 */
package br.com.torvolio.pcontagem;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileWriter;
import java.sql.SQLException;

import jcifs.CIFSContext;
import jcifs.context.SingletonContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

public class ExportaContagem extends AsyncTask<Context, Integer, String> {

    /**
     * Placeholders are the host from config.getEndereco, the device ANDROID_ID, the count's info
     * and the count's id, in that order.
     */
    private static final String PATH = "smb://%s/COUNT_%s_%s_%s.TXT";
    private Context context;
	private Contagem contagem; 
	private ProgressDialog progressDialog;
	private boolean transferido = false;

    public ExportaContagem(Context context, Contagem contagem){
    	this.context = context;
    	this.contagem = contagem;    
    }

    @Override
    protected void onPreExecute() {
    	progressDialog = new ProgressDialog(context);   
    	progressDialog.setTitle(context.getString(R.string.export_count_wait));
    	progressDialog.setMessage(context.getString(R.string.export_count_exporting));
    	progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
    	progressDialog.show();   
    }
        
	@Override
	protected String doInBackground(Context... vet) {
		// Reset first, so any path that never reaches setExported reports the no-transfer message.
		transferido = false;

		Configuracao config;
		Dao<Configuracao, Integer> configDao;

		Licenca licenca;
		Dao<Licenca, Integer> licencaDao;

		try {
			configDao = DatabaseHelper.getHelper(context).getConfigDao();
			// Configuration and license are each read as the single row with id 1. A missing row
			// returns an explanatory message instead of exporting.
			config = configDao.queryForId(1);

			licencaDao = DatabaseHelper.getHelper(context).getLicencaDao();
			licenca = licencaDao.queryForId(1);
		} catch (SQLException e) {
			return e.getMessage();
		}

		if(config == null) {
			return context.getString(R.string.main_need_configure);
		}

		if(licenca == null) {
			return context.getString(R.string.export_count_license_is_needed);
		}

		if(licenca.licenciado()) {
			String lo_path = String.format(PATH, config.getEndereco(), Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), contagem.getInfo(), contagem.getId());

			// tenta anonimo, depois convidado, depois usuario/senha; se tudo falhar grava em Downloads
			try {
				this.transfer(lo_path, SingletonContext.getInstance().withAnonymousCredentials());
			}
			catch (Exception e) {
				Log.e(ExportaContagem.class.getName(), "Anonymous login failed", e);
				try {
					this.transfer(lo_path, SingletonContext.getInstance().withGuestCrendentials());
				} catch (Exception e2) {
					Log.e(ExportaContagem.class.getName(), "Guest login failed", e2);
					try {
						NtlmPasswordAuthenticator lo_auth = new NtlmPasswordAuthenticator(config.getUsuario(), config.getSenha());
						this.transfer(lo_path, SingletonContext.getInstance().withCredentials(lo_auth));
					} catch (Exception e3) {
						Log.e(ExportaContagem.class.getName(), "User login failed", e3);
						// The local copy in Downloads does not change transferido, so the user
						// still gets the no-transfer error even when that file is written.
						this.writeToFile();
						transferido = false;
					}
				}
			}

			String ls_error;

			if (transferido)
				ls_error = context.getString(R.string.export_count_success_transfer);
			else
				ls_error = context.getString(R.string.export_count_no_transfer);

			return ls_error;
		}
		else{
			return context.getString(R.string.export_count_license_is_needed);
		}
	}
	        
    @Override
    protected void onPostExecute(String res) {	  
    	// On success the context must be an ExportActivity. The activity finishes and restarts
    	// with its own intent so its lists reload. Any exception here goes to DialogException.show
    	// with the toast skipped.
    	if(transferido){
    		try {
    				progressDialog.dismiss();	
    				
	    			PToast.show(context, res, PToast.ToastType.TOAST_INFO);
	    			ExportActivity actExp = (ExportActivity) context;		  
			
			        actExp.finish();
			        actExp.startActivity(actExp.getIntent());
		    	
	      	  }catch(Exception e) {
	      		DialogException.show(context, e, true);
	      	}
    	}else{
    		progressDialog.dismiss();	
                PToast.show(context, res, PToast.ToastType.TOAST_ERROR);
    	}  		                
    }
    
    /**
     * Writes each item line's bytes in the platform default charset, then marks the remote file
     * read-only. Only after that does it flag the count as exported. Any exception skips
     * setExported, so the caller moves on to the next credential attempt, and the stream is closed
     * in every case.
     */
    private void transfer(String aco_path, CIFSContext aco_context) throws Exception{
	    SmbFile lof_file = new SmbFile(aco_path, aco_context);

	    SmbFileOutputStream os = new SmbFileOutputStream(lof_file);

	    try {    		    
			for(ContagemItem ci: contagem.getItens()){
				os.write(ci.getLinha(contagem.getTipo()).getBytes());
	        }
			
	        lof_file.setReadOnly();

	        this.setExported();

	    }finally{
	    	os.close();

	    }
    }
    
    /**
     * Sets transferido, changes the count's state in memory, then saves that state through the
     * Contagem DAO.
     */
    private void setExported() throws Exception{
        this.transferido = true;
        contagem.setEstado(Contagem.EstadoContagem.EXPORTADA);

        Dao<Contagem, Integer> contagemDao = DatabaseHelper.getHelper(context).getContagemDao();
        contagemDao.update(contagem);
    }

    private void writeToFile(){
    try {
		// Uses the same name as the SMB file, without the host, saved in the public Downloads
		// directory.
		String ls_file_name = "COUNT_" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "_" + contagem.getInfo() + "_" + contagem.getId() + ".TXT";
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File f = new File(path, ls_file_name);

        // FileWriter truncates the file if it already exists. Failures in this method are only
        // printed and are not reported to the user.
        f.createNewFile();

        try (FileWriter writer = new FileWriter(f)) {
            for(ContagemItem ci: contagem.getItens()){
                writer.write(ci.getLinha(contagem.getTipo()));
            }
            writer.flush();
        }

    } catch (Exception e) {
        e.printStackTrace();
    }
  }


}
