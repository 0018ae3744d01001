package de.alsanor.rungps.wear_core.helpWindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.alsanor.rungps.wear_core.R;

/**
 * Shows the help text handed over in the "text" extra ('|' already turned into line breaks by the
 * caller). A tap on the text closes the window.
 */
public class HelpWindowActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_window);
        TextView tv = (TextView) findViewById(R.id.tv_helptext);
        tv.setText(getIntent().getStringExtra("text"));
        tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
