/*
 * Lists recorded sessions read from the database and passes a tapped session to Common.
 * onCreateView builds the DBAdapter, links it to a Common helper and gives it the context.
 * onActivityCreated, which runs afterwards, reads the session strings and wraps them in a
 * SessionsAdapter.
 */
package elritia.com.hr_rri_monitor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import elritia.com.common.Common;
import elritia.com.db_management.DBAdapter;

import java.util.List;

/**
 * A fragment representing a list of recorded sessions.
 */
public class ItemFragment extends ListFragment implements AdapterView.OnItemClickListener {

    private List<String> lsessions;
    private DBAdapter dbHelper;
    private Common common;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemFragment() {
    }

    public static ItemFragment newInstance() {
        return new ItemFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // dbHelper has to exist before onActivityCreated queries it, and onCreateView runs first,
        // so the helpers are built here.
        dbHelper = new DBAdapter();
        common = new Common(getActivity());
        common.setDbAdapter(dbHelper);
        dbHelper.passContext(getContext());
        return inflater.inflate(R.layout.fragment_item_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lsessions = dbHelper.getSessions();
        setListAdapter(new SessionsAdapter(getContext(), lsessions));
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes lsessions directly, which matches the rows because the adapter was
        // built from that same list.
        common.ShowActionRecord(lsessions.get(position));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction();
    }
}
