/*
 * Listens for data layer changes from the paired device and, for each changed item whose path
 * starts with "/rungpsData", hands its DataMap to WearNotificationHandler to refresh the
 * notification, passing MainActivity as the activity class.
 */
package de.alsanor.rungps_uv_pro_full;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.WearableListenerService;

import de.alsanor.rungps.wear_core.notification.WearNotificationHandler;

public class NotificationUpdateService extends WearableListenerService {

    /**
     * One handler per service instance, reused for every event.
     */
    WearNotificationHandler wnh = new WearNotificationHandler();
    
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent dataEvent : dataEvents) {
            // Only changed data and configuration items ("/rungpsData", "/rungpsDataConfiguration")
            // are handled; deleted items and other paths are ignored.
            if (dataEvent.getType() == DataEvent.TYPE_CHANGED
                    && dataEvent.getDataItem().getUri().getPath().startsWith(
                                "/rungpsData")
            ) {
                // Each matching item in a batch is handled in turn, so a batch with two changed
                // items updates the notification twice, in order.
                DataMap dataMap = DataMapItem
                        .fromDataItem(dataEvent.getDataItem()).getDataMap();
                wnh.updateNotification(this, dataMap, MainActivity.class);
            } 
        }
    }

}
