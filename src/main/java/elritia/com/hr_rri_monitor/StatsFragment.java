/*
 * Shows a grid of ten heart-rate and RR-interval statistic tiles, each with a black label over a
 * larger red value that starts as a dash placeholder, and loads a Google Mobile Ads banner.
 * newInstance stores two strings in the arguments bundle, and onCreate reads them back. The host
 * activity is checked in onAttach and used as the listener until onDetach. Once onCreateView has
 * built the grid, other code can swap in new figures through updateFragment.
 */
package elritia.com.hr_rri_monitor;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link StatsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link StatsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StatsFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Holds the instance most recently built by newInstance; each call overwrites it.
     */
    static StatsFragment fragment;
    /**
     * Filled from the arguments bundle in onCreate; stays null when the fragment has no arguments.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Assigned in onCreateView, so it is null before the view exists, which updateFragment checks
     * for.
     */
    private GridView mGridView;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    private AdView mAdView;

    public StatsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StatsFragment.
     */
    public static StatsFragment newInstance(String param1, String param2) {
        // Values go into the arguments bundle rather than constructor fields because the framework
        // keeps the bundle when it re-creates the fragment with the empty constructor.
        fragment = new StatsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the empty constructor and no
        // setArguments call.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_stats, container, false);

        mGridView = (GridView) view.findViewById(R.id.gridviewstats);


        // The Mobile Ads SDK is initialised here, before the banner below requests an ad.
        MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");

        mAdView = (AdView) view.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // Each map is one tile: "descrizione" is the label and "value" is the shown figure, a dash
        // plus its unit until a caller passes a filled adapter to updateFragment.
        List<Map<String, String>> data = new ArrayList<>();
        data.add(new HashMap<String, String>() {
            {
                put("value", "- BPM");
                put("descrizione", "<HR>");
            }
        });

        data.add(new HashMap<String, String>() {
            {
                put("value", "- BPM");
                put("descrizione", Character.toString('\u0394') + "HR");
            }
        });

        data.add(new HashMap<String, String>() {
            {
                put("value", "- BPM");
                put("descrizione", "Min HR");
            }
        });

        data.add(new HashMap<String, String>() {
            {
                put("value", "- BPM");
                put("descrizione", "Max HR");
            }
        });

        data.add(new HashMap<String, String>() {
            {
                put("value", "- ms");
                put("descrizione", "<RRI>");
            }
        });

        data.add(new HashMap<String, String>() {
            {
                put("value", "- ms");
                put("descrizione", Character.toString('\u0394') + "RRI");
            }
        });

        data.add(new HashMap<String, String>() {
            {
                put("value", "-");
                put("descrizione", "THB");
            }
        });
        data.add(new HashMap<String, String>() {
            {
                put("value", "- ms");
                put("descrizione", "RMSDD");
            }
        });

        data.add(new HashMap<String, String>() {
            {
                put("value", "- ms");
                put("descrizione", "Min RRI");
            }
        });

        data.add(new HashMap<String, String>() {
            {
                put("value", " - ms");
                put("descrizione", "Max RRI");
            }
        });

        // The two arrays pair by index, so "descrizione" binds to text1 (top line) and "value" to
        // text2 (bottom line) of the two-line list item.
        SimpleAdapter adapter = new SimpleAdapter(getActivity().getBaseContext(), data, android.R.layout.simple_list_item_2,
                new String[]{"descrizione", "value"}, new int[]{android.R.id.text1, android.R.id.text2}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Styling is reapplied on every call after the superclass binds the text, so
                // recycled views get the same colours and 18sp size.
                View view = super.getView(position, convertView, parent);

                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(Color.BLACK);

                TextView text2 = (TextView) view.findViewById(android.R.id.text2);

                text2.setTextColor(Color.RED);
                text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                return view;
            }
        };
        // mGridView was just assigned, so this call always installs the placeholder adapter.
        updateFragment(adapter);
        return view;
    }

    /**
     * Forwards to the host only while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a RuntimeException
        // rather than later on first use.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Calls made before onCreateView are ignored, not queued, so the grid then shows the
     * placeholders.
     */
    public void updateFragment(ListAdapter newAdapter) {
        if (mGridView != null) {
            mGridView.setAdapter(newAdapter);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri it was given.
         */
        void onFragmentInteraction(Uri uri);
    }
}
