/*
 * Shows a reply popup for a notification and passes the typed text, with the "params" entry of a
 * statically stored Bundle, to native code through onQuickReply. onCreate first probes the native
 * library, and if that probe throws it also starts JuggernautWars with MRGSNotificationId set to
 * 14. Sending cancels the notification with id 14 and closes the popup as a back press would.
 */
package com.my.juggernautwars;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class PopupNotificationActivity extends Activity {
	

	/**
	 * Static, so setData must run before the button is pressed; it is shared by every instance and
	 * never cleared.
	 */
	private static Bundle data;

	public Context context;
	
	public static void setData(Bundle d){
		data = d;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
	    Log.v("ARGH", "PopupNotificationActivity onCreate! ");
		super.onCreate(savedInstanceState);
        this.context = this;
        
        setUpWindow();
        
        setContentView(R.layout.reply_popup);
        setUpButton();
        boolean libOk = false;
        // Any Throwable, such as an UnsatisfiedLinkError, counts as the library not being loaded.
        try {
            JuggernautWars.nativeCheckLibrary();
            libOk = true;
        } catch (Throwable t) {
        }
        if (!libOk){
            Intent i = new Intent(this, JuggernautWars.class);
            i.putExtra("MRGSNotificationId", 14);
            startActivity(i);
        }
    }
    
    public void setUpWindow(){
        
    }

	public void setUpButton(){
	    Button btn = (Button) findViewById(R.id.reply_send);
	    btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no data or no "params" entry, an empty string is sent; any other value is
                // sent through toString.
                Object paramsObj = data != null ? data.get("params") : null;
                EditText editText = (EditText) findViewById(R.id.reply_input);
                String text = editText.getText().toString();
                onQuickReply(text, paramsObj != null ? paramsObj.toString() : "");
                
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(14);
                onBackPressed();
            }
        });
	}
	
	native static void onQuickReply(String text, String params);
	
	
}
