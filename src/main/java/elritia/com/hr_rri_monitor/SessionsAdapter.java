/*
 * Turns each session string into a listitem_session row and writes the same string into both its
 * label and its time view. ArrayAdapter takes the row count from the list given to the
 * constructor, and getView reads that same list by position.
 */
package elritia.com.hr_rri_monitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SessionsAdapter extends ArrayAdapter<String> {

    private Context context;
    private List<String> strings;

    public SessionsAdapter(Context context,  List<String> strings) {
        super(context, R.layout.listitem_session, strings);
        this.context = context;
        this.strings = strings;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // The row is inflated without attaching it to parent because the ListView attaches it
        // itself; pos stays within the list because the row count comes from the same list.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listitem_session, parent,
                false);

        TextView sessionLabelView = (TextView) rowView.findViewById(R.id.session_label);
        TextView sessionTimeView = (TextView) rowView.findViewById(R.id.session_time);
        // The label and the time both come from entry pos.
        sessionLabelView.setText(strings.get(pos));
        sessionTimeView.setText(strings.get(pos));
        return rowView;
    }

}
