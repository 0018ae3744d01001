/*
 * Shows the watch app's settings menu: four tracking modes, then actions for a new training,
 * syncing, picking a BLE sensor and quitting, under two header rows. A tap does one of three
 * things. It may change state directly and finish. It may report a command to the launching
 * activity through the result intent's "command" extra ("modeChanged", "syncTrainings" or "quit").
 * Or it may open a child activity whose result makes this menu finish. As in the sibling
 * selectors, the list is built only after the WatchViewStub has inflated its layout.
 */
package de.alsanor.rungps.wear_core.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;

import de.alsanor.framework.rungps.coreuv.components.translation.Trans;
import de.alsanor.rungps.wear_core.R;
import de.alsanor.rungps.wear_core.dialogs.confirm.ConfirmDialogActivity;
import de.alsanor.rungps.wear_core.helpWindow.HelpWindowActivity;
import de.alsanor.rungps.wear_core.rungps.RunGPSController;
import de.alsanor.rungps.wear_core.trackingMode.TrackingModeWear;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends Activity implements
        WearableListView.ClickListener {

    private WearableListView listView;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // Inflation happens after onCreate, so listView is null until this callback fires, and
        // loadAdapter depends on it.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                listView = (WearableListView) stub
                        .findViewById(R.id.sample_list_view);
                loadAdapter();

            }
        });
    }

    private void loadAdapter() {
        // Item order defines the positions matched in onClick: header 0, modes 1 to 4, header 5,
        // actions 6 to 9. Inserting or reordering items requires renumbering the switch cases.
        List<SettingsItem> items = new ArrayList<SettingsItem>();

        // Header rows use a transparent icon and an upper-cased title. Their positions have no
        // case in onClick, so taps on them do nothing.
        items.add(new SettingsItem(android.R.color.transparent, Trans.t(935).toUpperCase()));

        items.add(new SettingsItem(R.drawable.mode_remote, Trans.t(925)));
        items.add(new SettingsItem(R.drawable.mode_outdoor, Trans.t(926)));
        items.add(new SettingsItem(R.drawable.mode_indoor_swimming, Trans.t(923)));
        items.add(new SettingsItem(R.drawable.mode_indoor_pedometer, Trans.t(924)));

        items.add(new SettingsItem(android.R.color.transparent, Trans.t(18).toUpperCase()));

        items.add(new SettingsItem(R.drawable.newdoc, Trans.t(434)));
        items.add(new SettingsItem(R.drawable.sync_trainings2, Trans.t(524)));
        items.add(new SettingsItem(R.drawable.blesensor, Trans.t(675)));
        // The '|' in this text is replaced by a space to give a single-line title; the help texts
        // in onClick turn '|' into line breaks instead.
        items.add(new SettingsItem(R.drawable.quitapplication, Trans.t(192).replace('|',' ')));

        SettingsAdapter mAdapter = new SettingsAdapter(this, items);

        listView.setAdapter(mAdapter);
        listView.setClickListener(this);
    }

    /**
     * Handles a tap on a settings entry; positions 0 and 5 are section headers.
     */
    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {

        Intent intent;
        String text;
        switch( viewHolder.getPosition())
        {
            // Each mode case shows that mode's help text, switches the shared tracking mode, then
            // returns "modeChanged" as the result before this activity closes.
            case 1 :
                intent = new Intent(this, HelpWindowActivity.class);
                text = Trans.t(929);
                text = text.replace('|','\n');
                intent.putExtra("text", text);
                startActivity(intent);
                TrackingModeWear.getInstance().switchMode(TrackingModeWear.Mode.remoteControl);
                // getIntent reuses the launching intent as the result data, so any extras it
                // already carried are returned as well.
                intent = getIntent();
                intent.putExtra("command", "modeChanged");
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 2 :
                intent = new Intent(this, HelpWindowActivity.class);
                text = Trans.t(928);
                text = text.replace('|','\n');
                intent.putExtra("text", text);
                startActivity(intent);
                TrackingModeWear.getInstance().switchMode(TrackingModeWear.Mode.outdoor);
                intent = getIntent();
                intent.putExtra("command", "modeChanged");
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 3 :
                intent = new Intent(this, HelpWindowActivity.class);
                text = Trans.t(930);
                text = text.replace('|','\n');
                intent.putExtra("text", text);
                startActivity(intent);
                TrackingModeWear.getInstance().switchMode(TrackingModeWear.Mode.indoorSwimming);
                intent = getIntent();
                intent.putExtra("command", "modeChanged");
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 4 :
                intent = new Intent(this, HelpWindowActivity.class);
                text = Trans.t(931);
                text = text.replace('|','\n');
                intent.putExtra("text", text);
                startActivity(intent);
                TrackingModeWear.getInstance().switchMode(TrackingModeWear.Mode.indoorPedometer);
                intent = getIntent();
                intent.putExtra("command", "modeChanged");
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Starts a new training directly through the controller and finishes without setting a
            // result, unlike the mode cases.
            case 6 :
                intent = new Intent(this, HelpWindowActivity.class);
                text = Trans.t(927);
                text = text.replace('|','\n');
                intent.putExtra("text", text);
                startActivity(intent);
                RunGPSController.getInstance().NewTraining();
                finish();
                break;
            case 7 :
                intent = getIntent();
                intent.putExtra("command", "syncTrainings");
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 8 :
                intent = new Intent(this, BluetoothDeviceSelectorActivity.class);
                // Request code 98 is matched in onActivityResult, which finishes this menu once
                // the device selector returns, whatever was chosen there.
                startActivityForResult(intent, 98);
                break;
            case 9 :
                intent = new Intent(this, ConfirmDialogActivity.class);
                String t1 = Trans.t(192).replace('|',' ');
                intent.putExtra("text1", t1);
                intent.putExtra("text2", Trans.t(941));
                // Request code 99 marks the quit confirmation. text1 repeats the quit entry's
                // title, and text2 holds a separate translated message.
                startActivityForResult(intent, 99);
                break;
        }
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The "quit" command is attached whatever the dialog returned. The dialog's resultCode is
        // passed through unchanged, so that code alone carries the confirmation outcome to the
        // caller.
        if (requestCode == 99) {
            Intent intent = getIntent();
            intent.putExtra("command", "quit");
            setResult(resultCode, intent);
            finish();
        }
        if (requestCode == 98) {
            finish();
        }
        // Other request codes get only the default handling; both handled codes also reach this
        // call after finish has been requested.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
