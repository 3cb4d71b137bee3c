/*
 * Adapts a plain list to ListView rows: each row is an item_option layout whose option_text shows
 * label(item), which defaults to String.valueOf and which subclasses override to change only the
 * text.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvodex.sms.announcer.R;

import java.util.List;

/**
 * Rows of the option dialog, one per TTS engine label.
 */
public class VoiceListAdapter extends BaseAdapter {
    private final Context context;
    private final List items;

    public VoiceListAdapter(Context context, List items, ListView listView) {
        this.context = context;
        this.items = items;
    }

    /**
     * The text that a row shows for its item.
     */
    protected String label(Object item) {
        return String.valueOf(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so an item's id changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only its text is reset; a new row is inflated
        // without attaching it to the parent, as the adapter contract needs.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_option, parent, false);
        ((TextView) row.findViewById(R.id.option_text)).setText(label(items.get(position)));
        return row;
    }
}
