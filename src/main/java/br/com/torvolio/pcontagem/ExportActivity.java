/*
 * Lists stored counts in three tabs: in progress, sent and all. onCreate builds the tabs and loads
 * the in-progress list. TabListener points the shared listViewExportacao field at the selected
 * tab's ListView and then reloads through carregarContagens. ClickListener loads the tapped count
 * with its items and keeps it in contagemSelecionada. It then shows a dialog whose buttons
 * continue the count in its entry screen, send it through ExportaContagem, or, for recently sent
 * counts, delete it.
 */
package br.com.torvolio.pcontagem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class ExportActivity extends Activity {
	/**
	 * The constant names must match the tab tags set in onCreate, because onTabChanged converts
	 * the tag with valueOf. A tag outside this enum would throw IllegalArgumentException.
	 */
	public enum FilterOption {TODAS, EM_ANDAMENTO, ENVIADA};
	/**
	 * The ListView that carregarContagens fills. It must point at the visible tab's list before
	 * each load.
	 */
	private ListView listViewExportacao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_export);
		
		this.setTitle(R.string.title_activity_export);

	    TabHost	host = findViewById(android.R.id.tabhost);
	    host.setup();
	    
        //Tab 1
        TabSpec spec = host.newTabSpec("EM_ANDAMENTO");
        spec.setContent(R.id.tab1);
        spec.setIndicator(getString(R.string.export_in_progress),null);
        host.addTab(spec);
        
        //Tab 2
        TabSpec spec2 = host.newTabSpec("ENVIADA");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator(getString(R.string.export_sents), null);
        host.addTab(spec2);
        
        //Tab 3
        TabSpec spec3 = host.newTabSpec("TODAS");
        spec3.setContent(R.id.tab3);
        spec3.setIndicator(getString(R.string.export_all), null);
        host.addTab(spec3);
        
        // Tab 0 is EM_ANDAMENTO, matching the list loaded at the end of onCreate.
        host.setCurrentTab(0);
        
        // The listener is attached after setCurrentTab, so the initial selection does not trigger
        // a load. The first list is loaded explicitly below.
        host.setOnTabChangedListener(new TabListener());
        
        listViewExportacao = findViewById(R.id.listViewExportacaoEmAndamento);
        
        carregarContagens(FilterOption.EM_ANDAMENTO);
        
	}		

    /**
     * Queries counts by estado according to criterio and turns each into a two-entry map. The map
     * holds "id" (id and info) and "qtde" (type, state, item count and date). If the count query
     * fails, a toast is shown and the adapter is set with an empty list.
     */
    public void carregarContagens(FilterOption criterio){
        ArrayList<Map<String, Object>> lista = new ArrayList<>();
        List<Contagem> listContagem = null;
      
        Dao<Contagem, Integer> contagemDao = null;
      	
      	Dao<ContagemItem, Integer> contagemItemDao = null;


        try
        {
            // Each getHelper call raises the helper's usage counter.
            contagemDao = DatabaseHelper.getHelper(this).getContagemDao();
            contagemItemDao = DatabaseHelper.getHelper(this).getContagemItemDao();
	    	switch(criterio){
	    		case TODAS:
	    			listContagem = contagemDao.queryForAll();
	    			break;

	    		case EM_ANDAMENTO:
	    			listContagem = contagemDao.queryForEq("estado", Contagem.EstadoContagem.EM_ANDAMENTO);
	    			break;

	    		case ENVIADA:
	    			listContagem = contagemDao.queryForEq("estado", Contagem.EstadoContagem.EXPORTADA);
	    			break;
	    	}
	    					
        } catch (SQLException e) {
    		PToast.show(this, e.getMessage(), PToast.ToastType.TOAST_ERROR);
        }
    	
    	if(listContagem != null){
            for(Contagem contagem: listContagem)
            {
            	// Stays 0 when the item query below fails, so the row still appears, showing zero
            	// items.
            	int numItens=0;
	            List<ContagemItem> listContagemItem;

	            try {
	                // Counts items by loading every row whose tcontagem_id equals this count's id.
	                listContagemItem = contagemItemDao.queryForEq("tcontagem_id", contagem.getId());
	                numItens = listContagemItem.size();
	            } catch (SQLException e) {
	        		PToast.show(this, e.getMessage(), PToast.ToastType.TOAST_ERROR);
              }

	            Map<String, Object> itemDatabase = new HashMap<>(2);
                // ClickListener parses the number before " - " back out of this text, so the
                // prefix format must stay as it is. Example: "42 - Loja".
                itemDatabase.put("id", contagem.getId().toString() +  " - " + contagem.getInfo());
                // The date uses the pattern held in the datetime_format string resource.
                itemDatabase.put("qtde", getString(contagem.getTipo().getName()) + " ("+ getString(contagem.getEstado().getName()) +")\n" + numItens + getString(R.string.export_counted_itens) +  contagem.getData().toString(getString(R.string.datetime_format)));

                lista.add(itemDatabase);
            }
    	}

        SimpleAdapter adaptador = new SimpleAdapter(this, lista,
                android.R.layout.simple_list_item_2, new String[] {"id", "qtde"},
                new int[] {android.R.id.text1, android.R.id.text2});

        //Adiciona o Adaptador no ListView
        listViewExportacao.setAdapter(adaptador);

        // Set on every reload, replacing the listener on the current ListView with a fresh one.
        listViewExportacao.setOnItemClickListener(new ClickListener());
    }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean b_used_barcode;
      // Enter and the digit keys 0 to 9 are consumed here and go no further. Every other key gets
      // the default handling.
      b_used_barcode = (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) |
              (event.getKeyCode() == KeyEvent.KEYCODE_0)  |
              (event.getKeyCode() == KeyEvent.KEYCODE_1)  |
              (event.getKeyCode() == KeyEvent.KEYCODE_2)  |
              (event.getKeyCode() == KeyEvent.KEYCODE_3)  |
              (event.getKeyCode() == KeyEvent.KEYCODE_4)  |
              (event.getKeyCode() == KeyEvent.KEYCODE_5)  |
              (event.getKeyCode() == KeyEvent.KEYCODE_6)  |
              (event.getKeyCode() == KeyEvent.KEYCODE_7)  |
              (event.getKeyCode() == KeyEvent.KEYCODE_8)  |
              (event.getKeyCode() == KeyEvent.KEYCODE_9);

      if(b_used_barcode)
          return true;

      return super.onKeyDown(keyCode, event);
  }

  private class TabListener implements TabHost.OnTabChangeListener {

      @Override
      public void onTabChanged(String tabId) {
    	  // The tab tag is turned straight into a FilterOption, and the matching ListView id is
    	  // chosen before reloading.
    	  switch(ExportActivity.FilterOption.valueOf(tabId)){
	    		case TODAS:
	    			listViewExportacao = findViewById(R.id.listViewExportacaoTodas);
	    	        carregarContagens(FilterOption.TODAS);
					break;
	    		case EM_ANDAMENTO:
	                listViewExportacao = findViewById(R.id.listViewExportacaoEmAndamento);
	    	        carregarContagens(FilterOption.EM_ANDAMENTO);
					break;
		    		case ENVIADA:
		    			listViewExportacao = findViewById(R.id.listViewExportacaoExportada);
		    		    carregarContagens(FilterOption.ENVIADA);
		    			break;
				default:
					break;
					}
      }
  }

    private class ClickListener implements AdapterView.OnItemClickListener {
        private Contagem contagemSelecionada;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            String item = ((TextView)view.findViewById(android.R.id.text1)).getText().toString();

            // Recovers the id from the row text. For "42 - Loja", indexOf("-") is 3, so
            // substring(0, 2) gives "42"; the -1 drops the space before the dash.
            int loi_id = Integer.valueOf(item.substring(0, item.indexOf("-")-1));

            //recupera a contagem com o ID clicado na lista
            Contagem contagem = null;
            try {
                contagem = DatabaseHelper.getHelper(ExportActivity.this).getContagemDao().queryForId(loi_id);
            } catch (SQLException e) {
                PToast.show(ExportActivity.this, e.getMessage(), PToast.ToastType.TOAST_ERROR);
            }

            //recupera todos os itens da contagem
            try {
                // Attaches the items to the count, so ExportaContagem can write them if the user
                // chooses to send.
                contagem.setItens(DatabaseHelper.getHelper(ExportActivity.this).getContagemItemDao().queryForEq("tcontagem_id", contagem.getId()));
            } catch (SQLException e) {
                PToast.show(ExportActivity.this, e.getMessage(), PToast.ToastType.TOAST_ERROR);
            }

            // Kept in the field so the three button listeners, which are inner classes of this
            // listener, act on the same count.
            contagemSelecionada = contagem;

            // define o layout DialogBox
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ExportActivity.this);
            dialogBuilder.setPositiveButton(ExportActivity.this.getString(R.string.export_continue),
                    new PositiveButton());
            dialogBuilder.setNegativeButton(ExportActivity.this.getString(R.string.export_send_to_server),
                    new NegativeButton());
            DateTime dateTime = contagem.getData();

            // The remove button appears only for exported counts less than a week old. A count
            // dated three days ago gives a date four days ahead after plusWeeks(1), so isAfterNow
            // is true.
            dateTime = dateTime.plusWeeks(1);
            if(dateTime.isAfterNow() && contagem.getEstado() == Contagem.EstadoContagem.EXPORTADA) {
                dialogBuilder.setNeutralButton(ExportActivity.this.getString(R.string.export_remove),
                        new NeutralButton());
            }

            dialogBuilder.setMessage(ExportActivity.this.getString(R.string.export_next_operation));

            final AlertDialog helpDialog = dialogBuilder.create();

            // mostra o DialogBox
            helpDialog.show();
        }

        private class NeutralButton implements DialogInterface.OnClickListener{
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Dao<Contagem, Integer> contagemDao;
                Dao<ContagemItem, Integer> contagemItemDao;

                try {
                    contagemDao = DatabaseHelper.getHelper(ExportActivity.this).getContagemDao();
                    contagemItemDao = DatabaseHelper.getHelper(ExportActivity.this).getContagemItemDao();

                    //remove todos os itens da contagem
                    List<ContagemItem> itens = contagemItemDao.queryForEq("tcontagem_id", contagemSelecionada.getId());
                    // Items are deleted one by one before the count itself, so no item remains
                    // pointing at a removed count.
                    for(ContagemItem ci: itens){
                        contagemItemDao.deleteById(ci.getId());
                    }

                    //remove a contagem
                    contagemDao.deleteById(contagemSelecionada.getId());
                } catch (SQLException e) {
                    PToast.show(ExportActivity.this, R.string.inventory_error_remove, PToast.ToastType.TOAST_ERROR);
                    return;
                }

                // Restarts this activity with CLEAR_TOP so the lists are rebuilt without the
                // deleted count.
                Intent intent = new Intent(ExportActivity.this, ExportActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ExportActivity.this.startActivity(intent);
            }
        }

        private class PositiveButton implements DialogInterface.OnClickListener{
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only in-progress counts can be reopened. INVENTARIO opens InventoryActivity and
                // any other type opens IncomingInvoiceActivity, both receiving the id as extra
                // "contagemID".
                if(contagemSelecionada.getEstado() == Contagem.EstadoContagem.EM_ANDAMENTO)
                {
                    if(contagemSelecionada.getTipo() == Contagem.TipoContagem.INVENTARIO)
                    {
                        Intent intent = new Intent(ExportActivity.this, InventoryActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("contagemID", contagemSelecionada.getId());
                        ExportActivity.this.startActivity(intent);
                    }
                    else
                    {

                        Intent intent = new Intent(ExportActivity.this, IncomingInvoiceActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("contagemID", contagemSelecionada.getId());
                        ExportActivity.this.startActivity(intent);
                    }
                }
                else
                    PToast.show(ExportActivity.this, ExportActivity.this.getString(R.string.export_finished_count), PToast.ToastType.TOAST_ALERT);

            }
        }

        private class NegativeButton implements DialogInterface.OnClickListener{

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Export runs only for in-progress counts. Other states get an alert toast
                // instead.
                if(contagemSelecionada.getEstado() == Contagem.EstadoContagem.EM_ANDAMENTO)
                    new ExportaContagem(ExportActivity.this, contagemSelecionada).execute();
                else
                    PToast.show(ExportActivity.this, ExportActivity.this.getString(R.string.export_sended_count), PToast.ToastType.TOAST_ALERT);
            }
        }

    }
}
