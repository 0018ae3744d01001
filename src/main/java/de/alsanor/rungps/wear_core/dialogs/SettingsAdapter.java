package de.alsanor.rungps.wear_core.dialogs;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.alsanor.rungps.wear_core.R;

import java.util.List;

/**
 * List rows of the settings, sport and Bluetooth menus: one icon and one title per SettingsItem,
 * in list order, so a row's position is its index in the item list.
 */
public class SettingsAdapter extends WearableListView.Adapter {

    private final List<SettingsItem> items;
    private final LayoutInflater inflater;

    public SettingsAdapter(Context context, List<SettingsItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WearableListView.ViewHolder(inflater.inflate(R.layout.settings_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        SettingsItem item = items.get(position);
        ImageView icon = (ImageView) holder.itemView.findViewById(R.id.settings_item_icon);
        // The header rows carry android.R.color.transparent, which shows as an empty icon.
        icon.setImageResource(item.iconRes);
        TextView title = (TextView) holder.itemView.findViewById(R.id.settings_item_title);
        title.setText(item.title);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
