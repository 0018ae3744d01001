/*
 * Lists the sports from the shared sports data with their icons, scrolled to the training
 * profile's current sport. On a tap it stores the chosen sport in both the training and user
 * profiles. Rows follow the order of GetTranslatedSports, so onClick recovers the sport by
 * fetching that list again and indexing it with the tapped position. In remote-control mode the
 * new sport is also sent through the data exchange handler when one exists.
 */
package de.alsanor.rungps.wear_core.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase;
import de.alsanor.framework.rungps.coreuv.data.sports.Sports;
import de.alsanor.rungps.wear_core.R;
import de.alsanor.rungps.wear_core.data_exchange.DataExchangeHandler;
import de.alsanor.rungps.wear_core.rungps.RunGPSController;
import de.alsanor.rungps.wear_core.rungps.SportsHelper;
import de.alsanor.rungps.wear_core.trackingMode.TrackingModeWear;

import java.util.ArrayList;
import java.util.List;

public class SportSelectorActivity extends Activity implements
        WearableListView.ClickListener {

    private WearableListView listView;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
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
        List<SettingsItem> items = new ArrayList<SettingsItem>();

        Sports sports = RunGPSBase.getInstance().getSports();
        String selSport = RunGPSBase.getInstance().getTrainingProfile().sport;
        // Stays 0 when the profile's sport matches no listed sport, so the list then opens at the
        // top.
        int selSportIndex = 0;
        int count = 0;
        for (String sportTrans : sports.GetTranslatedSports()) {
            // Comparison uses the untranslated name, which is the form onClick stores in the
            // profile. For example, if the third translated entry maps back to the saved sport,
            // count is 2 at that point and the list scrolls to row 2.
            String sport = sports.TranslateBack(sportTrans);
            if (sport.equals(selSport)) selSportIndex = count;
            count++;
            int resID = new SportsHelper().getSportResourceID(sport);
            items.add(new SettingsItem(resID, sportTrans));
        }

        SettingsAdapter mAdapter = new SettingsAdapter(this, items);

        listView.setAdapter(mAdapter);

        listView.scrollToPosition(selSportIndex);

        listView.setClickListener(this);
    }

    /**
     * Stores the selected sport in the training and user profiles.
     */
    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        int pos = viewHolder.getPosition();
        Sports sports = RunGPSBase.getInstance().getSports();
        // Relies on the list having the same order and length as when the adapter was built; a
        // changed list would map the position to a different sport.
        String sportTrans = (String) sports.GetTranslatedSports().get(pos);
        String sport = sports.TranslateBack(sportTrans);
        RunGPSBase srb = RunGPSBase.getInstance();
        srb.getTrainingProfile().sport = sport;
        srb.getUserProfile().SetExtendedParameter("lastSport", sport);
        srb.getUserProfile().save();
        // The flag is set before SaveXml, so the saved profile includes it together with the new
        // sport.
        srb.getTrainingProfile().hasNotBeenSyncedToWearHost = true;
        srb.getTrainingProfile().SaveXml();
        if (TrackingModeWear.getInstance().get() == TrackingModeWear.Mode.remoteControl) {
            DataExchangeHandler dataExchangeHandler = RunGPSController.getInstance().getDataExchangeHandler();
            if (dataExchangeHandler != null)
                dataExchangeHandler.sendSportToRunGPS();
        }
        finish();
    }

    @Override
    public void onTopEmptyRegionClick() {
    }
}
