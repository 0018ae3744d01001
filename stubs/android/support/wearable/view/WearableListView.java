/*
 * A ListView here, not the library's RecyclerView-based list, so rows neither snap to nor
 * highlight a centre item.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Stand-in for android.support.wearable.view.WearableListView of the Wear support library
 * (com.google.android.support:wearable), which is not served. A plain vertical list: its Adapter
 * makes and binds ViewHolders as the real one does, rows are recycled, and a tapped row is handed
 * to the ClickListener.
 */
public class WearableListView extends ListView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        /**
         * This stub never calls it; the library calls it when the empty area above the first item
         * is tapped.
         */
        void onTopEmptyRegionClick();
    }

    public static class ViewHolder {
        public final View itemView;
        private int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }

    public abstract static class Adapter {
        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();
    }

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final Adapter adapter) {
        super.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = adapter.onCreateViewHolder(parent, 0);
                    holder.itemView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.position = position;
                adapter.onBindViewHolder(holder, position);
                return holder.itemView;
            }
        });
    }

    public void setClickListener(final ClickListener listener) {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onClick((ViewHolder) view.getTag());
            }
        });
    }

    public void scrollToPosition(int position) {
        setSelection(position);
    }
}
