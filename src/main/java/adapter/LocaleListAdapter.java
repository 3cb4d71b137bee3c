package adapter;

import android.content.Context;
import android.widget.ListView;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the option dialog, one per voice locale, each showing its display name.
 */
public class LocaleListAdapter extends VoiceListAdapter {

    public LocaleListAdapter(Context context, List locales, ListView listView) {
        super(context, locales, listView);
    }

    @Override
    protected String label(Object item) {
        return ((Locale) item).getDisplayName();
    }
}
