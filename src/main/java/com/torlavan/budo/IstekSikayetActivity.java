/*
 * Feedback form: the user types a title and a message, picks one of four categories from a
 * single-choice dialog, and the send button checks the three inputs in turn before handing a
 * plain-text message to the system chooser. The chosen category is held in selectedMailTitleIndex,
 * which the dialog both reads, to pre-check the current choice, and writes. PrepareActivity's
 * constructor sets up the action bar and both button listeners; it runs from onCreate after
 * setContentView, because it calls findViewById.
 */
package com.torlavan.budo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlavan.budo.tools.UITools;

public class IstekSikayetActivity extends SherlockActivity {

	/**
	 * -1 marks that no category has been picked; the send handler tests for it, and
	 * setSingleChoiceItems receives it and leaves every item unchecked.
	 */
	private int selectedMailTitleIndex = -1;
	private String[] mailTitles;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.isteksikayet_activity);		
		
		// The order matters, because selectedMailTitleIndex is a position in this array.
		mailTitles = new String[] { "\u00d6neri", "Bilgilendirme", "\u015eikayet", "\u0130stek" };
		
		// The instance is discarded; it is created only for the setup its constructor performs.
		new PrepareActivity();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	// Sets up the action bar and the button handlers of the form
	private class PrepareActivity{
		
		private PrepareActivity(){
			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setTitle("\u00d6neri/\u015eikayet");
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.top_bar));
			
			Button btnMailTitle = (Button)findViewById(R.id.btnMailCategory);
			btnMailTitle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showMailTitleDialog(mailTitles, "Kategori Se\u00e7iniz", (Button)v);
				}
			});
			
			Button btnSendMail = (Button)findViewById(R.id.btnSendMail);
			btnSendMail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// The title, then the category, then the message are checked; the first empty
					// one shows its alert and stops the chain, so each tap shows at most one
					// alert.
					if(((EditText)findViewById(R.id.editMailTitle)).getText().toString().length()<1){
						UITools.showAlertDialog(IstekSikayetActivity.this, "\u00d6neri/\u015eikayet", "L\u00fctfen ba\u015fl\u0131k giriniz.");
					}
					
					else if(selectedMailTitleIndex==-1){
						UITools.showAlertDialog(IstekSikayetActivity.this, "\u00d6neri/\u015eikayet", "L\u00fctfen kategori se\u00e7iniz.");
					}
					
					else if(((EditText)findViewById(R.id.editMailText)).getText().toString().length()<1){
						UITools.showAlertDialog(IstekSikayetActivity.this, "\u00d6neri/\u015eikayet", "L\u00fctfen mesaj\u0131n\u0131z giriniz.");
					}
					
					else{
						// The arguments are the title text, the category button's text (after a
						// pick it holds the chosen label), and the message text.
						SendMail(((EditText)findViewById(R.id.editMailTitle)).getText().toString(),((Button)findViewById(R.id.btnMailCategory)).getText().toString(),((EditText)findViewById(R.id.editMailText)).getText().toString());
					}
					
				}
			});
			
			
			
		}
		
	}
	
	/**
	 * A tap on an item dismisses the dialog at once, writes the picked label onto the given button
	 * and records its position, so reopening the dialog shows that item checked.
	 */
	public void showMailTitleDialog(final String[] list, String title, final Button button) {
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);        
        
        builder.setIcon(R.drawable.ic_list);        
        builder.setTitle(title);
        builder.setSingleChoiceItems(list, selectedMailTitleIndex, new DialogInterface.OnClickListener() {
            
        	@Override
        	public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                button.setText(list[item]);
                selectedMailTitleIndex =item;
            
            }
        });
        
        AlertDialog alert = builder.create();
        alert.show();
    }
	
	/**
	 * The subject is a fixed prefix plus the second argument; the body is the first argument, a
	 * blank line, the third argument, another blank line and a fixed closing sentence.
	 */
	private void SendMail(String mailBody,String mailTitle,String mailText){
		
		try{
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			String m_subject = "BUDO Mobil - "+mailTitle;
			emailIntent.setType("text/plain");		
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] {"feedback@ferry.example"});			
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, m_subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,mailBody+"\n"+"\n"+mailText+"\n"+"\n"+"Bu e-posta BUDO Mobil Android uygulamas\u0131 arac\u0131l\u0131\u011f\u0131 ile g\u00f6nderilmi\u015ftir.");
			// The chooser lets the user pick a mail app; if starting it throws, the catch shows an
			// alert instead.
			startActivity(Intent.createChooser(emailIntent, "E-Mail:"));
		}
		
		catch(Exception ex){
			ex.printStackTrace();
			UITools.showAlertDialog(IstekSikayetActivity.this, "\u00d6neri/\u015eikayet", "Mesaj\u0131n\u0131z g\u00f6nderilemiyor.\nCihaz\u0131n\u0131zda kurulu bir e-posta arac\u0131 oldu\u011fundan emin olunuz.");
		}
		
		
	}

}
