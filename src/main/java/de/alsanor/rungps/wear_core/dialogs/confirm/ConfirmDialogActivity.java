/*
 * Shows a two-line confirmation screen on the watch and reports the user's choice back to the
 * activity that started it. The texts arrive as intent extras and are read in onCreate. They are
 * put into the views only after the stub has inflated its layout. A click then ends the activity
 * with a result code.
 */
package de.alsanor.rungps.wear_core.dialogs.confirm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.TextView;

import de.alsanor.rungps.wear_core.R;

import java.util.concurrent.FutureTask;

public class ConfirmDialogActivity extends Activity implements View.OnClickListener
{
	private CircledImageView okButton;

	private FutureTask okButtonTask;

    private String okCommand;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_confirm_dialog);

		Intent i = getIntent();
		final String text1 = i.getStringExtra("text1");
		final String text2 = i.getStringExtra("text2");
		okCommand = i.getStringExtra("okCommand");
		
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // The views exist only after the stub has inflated its round or square layout, so every
        // lookup and text assignment has to wait for this callback.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
            	okButton = (CircledImageView) stub.findViewById(R.id.okButton);
            	okButton.setOnClickListener(ConfirmDialogActivity.this);
            	
            	TextView tv = (TextView) stub.findViewById(R.id.tv_longtext);
            	tv.setText(text1);

            	tv = (TextView) stub.findViewById(R.id.tv_question);
            	tv.setText(text2);
            }
        });
	}
	
	public void setOkButtonTask(FutureTask fTask)
	{
		okButtonTask = fTask;
	}

	public void onClick(View v) 
	{
		// answer by result code
		if(v.getId() == R.id.okButton)
		{
			Intent intent = getIntent();
			// The launching intent is handed back unchanged, so the caller gets its own extras
			// back along with RESULT_OK or RESULT_CANCELED.
			setResult (RESULT_OK, intent);
			finish();
		}
		if(v.getId() == R.id.cancelButton)
		{
			Intent intent = getIntent();
			setResult (RESULT_CANCELED, intent);
			finish();
		}
	}
}
