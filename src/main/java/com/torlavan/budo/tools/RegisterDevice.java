package com.torlavan.budo.tools;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class RegisterDevice {
	public static String senderId ="YOUR_SENDER_ID";
	
	public static String firmaId = "YOUR_FIRMA_ID";
	  
	public static String appName = "BUDO";
	
	/** sunucudan paket geldiğinde kullanılan intent adı */
	  public static String intentName= "com.torlavan.notification.show";   
	 	 
	  /**
	   * Can be overridden by the budo.NotificationAddress system property; otherwise the default
	   * is used.
	   */
	  String SoapAddress = System.getProperty("budo.NotificationAddress", "http://notification.example/notification/Notification.asmx");
	  String NameSpace = "http://tempuri.org/";
	  String mDeviceId ;
	  String mDuyuru;
	  String mEtkinlik;
	  String mHaber;
	  
	  /**
	 * Sunucuda cihazımızı kayıt etmek için kullandığımız fonksiyon.
	 * Bize gelen mesajlarda dinlenecek kısmı belirten flag burada gönderilir.
	 * @param deviceId - cihazın Id si
	 * @param duyuru - duyuru flagi
	 * @param etkinlik - etkinlik flagi
	 * @param haber - haber flagi
	 */
	  public RegisterDevice(String deviceId, String duyuru, String etkinlik,String haber){
		  mDeviceId = deviceId;
		  mDuyuru = duyuru;
		  mEtkinlik=etkinlik;
		  mHaber = haber;
		  // The constructor fires the network request at once. Building an instance is enough to
		  // register.
		  StartProgress();
	  }
	  
	  
/**
* Kayıt isteğini arka planda çalışan bir task ile başlatır
*/
	@SuppressLint("NewApi")
	private void StartProgress(){
		
		// From Honeycomb on, plain execute() runs tasks one at a time on a single background
		// thread. The pool executor lets this request run beside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			requestTask task = new requestTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		} else {
			new requestTask().execute("");
		}
	}
	
	 /**
	 * Hazırlanan soap paketini sunucuya gönderir.
	 * @param Method - gönderilecek soap paketinin çağırılacağı method ismi
	 * @param SoapRequest - gönderilecek paket
	 * @return - çağrı hatasız tamamlandıysa true, aksi halde false
	 */
private boolean getWebService(String Method ,SoapSerializationEnvelope SoapRequest) 
	  {  	
		boolean returnvalue = false;
		HttpTransportSE http =null;

		http = new HttpTransportSE(SoapAddress);
	  
		try {
		  http.call(NameSpace +Method, SoapRequest);
			
			// True only means the call returned without throwing. The response body is not
			// inspected.
			returnvalue = true;
			   
		} catch (IOException e) {
		  e.printStackTrace();
		} catch (XmlPullParserException e) {
		  e.printStackTrace();
		}catch (Exception e) {
		  e.printStackTrace();
		} 
		return returnvalue;
	  }
	  
/**
 * Soap paketini hazırladığımız kısım
 *
 */

private class requestTask extends AsyncTask<String,Void,Boolean>{
		
		@Override
		protected void onPreExecute()  {       
		    
		}
		
		@Override
		protected Boolean doInBackground(String... uri) { 	    
			
			SoapObject request1 = new SoapObject(NameSpace, "InsertMobileUser");
			request1.addProperty("firmaId", firmaId);
			request1.addProperty("deviceId", mDeviceId);
			request1.addProperty("duyuruNotification", mDuyuru);
			request1.addProperty("etkinlikNotification", mEtkinlik);
			request1.addProperty("haberNotification", mHaber);
			request1.addProperty("cihazType", "1");
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Makes ksoap2 serialise in the form .NET ASMX services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request1);
			Log.e("Service Request", request1.toString());
			
			// Runs on the background thread. The flag strings are sent exactly as given to the
			// constructor.
			return getWebService("InsertMobileUser", envelope);		 
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
		}
		
	}
}
