/*
 * Shows the latest RR interval in milliseconds and a scatter plot of each interval against the one
 * after it, plus a banner ad. onCreateView fills the text field, builds the plot through CreaPlot
 * and loads the ad. setStyleSeries then attaches the series, setRRSeries replaces its points from
 * a list of intervals, updateTextValue refreshes the label and clearChart empties the plot. Most
 * of these use fields assigned in onCreateView, so they belong after it.
 */
package elritia.com.hr_rri_monitor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RRFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    private TextView mDataFieldRRI1;
    private View view;
    private SimpleXYSeries mSeriesRR;
    private ArrayList<String> xVals ;
    private final String PLUS_ONE_URL = "http://developer.android.com";
    private static final int PLUS_ONE_REQUEST_CODE = 0;
    private Shader WHITE_SHADER = new LinearGradient(1,1,1,1, Color.WHITE, Color.WHITE, Shader.TileMode.REPEAT);
    private TextView tvX;
    private TextView tvY;
    private AdView mAdView;
    public XYPlot dynamicPlot;

    /**
     * newInstance sets this to the instance it created last; a fragment rebuilt by the framework
     * through the empty constructor is not stored here.
     */
    static RRFragment fragment;


    public static RRFragment newInstance(String param1, String param2) {

        fragment = new RRFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public RRFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the bare constructor, and both
        // parameters then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_rr, container, false);
        mDataFieldRRI1 = (TextView) view.findViewById(R.id.textViewRRI1);
        // The label shows the novalue resource plus " ms" until updateTextValue writes a reading.
        mDataFieldRRI1.setText(getResources().getString(R.string.novalue) + " ms");
        mDataFieldRRI1.setTextColor(Color.RED);
        mDataFieldRRI1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);

        CreaPlot();

        MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");
        mAdView = (AdView) view.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        return view;
    }

    /**
     * Both axes share a fixed 200–2400 ms range with a label every 1000 ms (200, 1200, 2200), so a
     * point lies on the diagonal when two successive intervals are equal. The legend is shown
     * here, unlike on the HR plot.
     */
    public void CreaPlot() {
        dynamicPlot = (XYPlot) view.findViewById(R.id.plotScatter);
        dynamicPlot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        dynamicPlot.setRangeBoundaries(200, 2400, BoundaryMode.FIXED);
        dynamicPlot.setDomainBoundaries(200, 2400, BoundaryMode.FIXED);
        dynamicPlot.getGraphWidget().setRangeValueFormat(new DecimalFormat("#"));
        dynamicPlot.getGraphWidget().setDomainValueFormat(new DecimalFormat("#"));
        dynamicPlot.setDomainLabel(getResources().getString(R.string.xRR));
        dynamicPlot.setRangeLabel(getResources().getString(R.string.yRR));
        dynamicPlot.setClickable(false);
        dynamicPlot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1000);
        dynamicPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 1000);
        dynamicPlot.setTitle(getResources().getString(R.string.RRPlotTitle));
        dynamicPlot.getTitleWidget().getLabelPaint().setColor(Color.BLUE);
        dynamicPlot.getLegendWidget().setTableModel(new DynamicTableModel(2, 2));
        dynamicPlot.getLegendWidget().setVisible(true);

        // These black origin-line colours are overwritten by the blue set later on the same
        // paints.
        dynamicPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.BLACK);
        dynamicPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.BLACK);

        dynamicPlot.getRangeLabelWidget().getLabelPaint().setColor(Color.RED);
        dynamicPlot.getDomainLabelWidget().getLabelPaint().setColor(Color.RED);
        dynamicPlot.getDomainLabelWidget().position(
                0, XLayoutStyle.ABSOLUTE_FROM_CENTER, 0, YLayoutStyle.RELATIVE_TO_BOTTOM, AnchorPosition.BOTTOM_MIDDLE);

        dynamicPlot.getGraphWidget().getRangeOriginLabelPaint().setColor(Color.RED);
        dynamicPlot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.RED);
        dynamicPlot.getGraphWidget().getRangeOriginLinePaint().setStrokeWidth(5);

        dynamicPlot.getGraphWidget().getDomainOriginLinePaint().setStrokeWidth(5);

        dynamicPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.BLUE);
        dynamicPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.BLUE);

        dynamicPlot.getGraphWidget().getRangeLabelPaint().setColor(Color.RED);
        dynamicPlot.getGraphWidget().getDomainLabelPaint().setColor(Color.RED);

        dynamicPlot.setPlotMargins(0.0f, 0.0f, 0.0f, 0.0f);

        // setup our line series:
        mSeriesRR = new SimpleXYSeries("RR");


    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; attaching to any other
        // context throws.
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
        // Dropping the reference on detach keeps onButtonPressed from calling into an activity the
        // fragment has left.
        mListener = null;
    }

    /**
     * Only channel 0 has a text field, and its value gets " ms" appended; any other channel value
     * is ignored.
     */
    public void updateTextValue(CharSequence value, int channel){
        if (channel ==0)
            mDataFieldRRI1.setText(value+" ms");


    }
    public void redrawScatter()
    {
        dynamicPlot.redraw();
    }
    public void clearChart(){
        // The null check lets this run before onCreateView has built the plot, where it does
        // nothing.
        if (dynamicPlot!= null) {
            dynamicPlot.clear();
            dynamicPlot.redraw();
        }
    }
    /**
     * Replaces the series with consecutive pairs from y. For y = [800, 820, 790] the points are
     * (800, 820) and (820, 790), stored in reverse order because each is added at the front. A
     * list of zero or one values leaves the series empty.
     */
    public void setRRSeries(ArrayList<Integer> y){
        // The count is read once because each removal shrinks size.
        int count = mSeriesRR.size();
        for (int i=0;i<count;i++)
            mSeriesRR.removeFirst();
        // each point pairs an interval with the next one
        for (int i=1;i<y.size();i++) {
            mSeriesRR.addFirst(y.get(i-1), y.get(i));
        }
        dynamicPlot.redraw();

    }
    public  void setStyleSeries(){

        LineAndPointFormatter formatter = new LineAndPointFormatter(Color.rgb(0, 0, 0),null,  null,null );
        formatter.getLinePaint().setStrokeJoin(Paint.Join.ROUND);
        formatter.getLinePaint().setStrokeWidth(10);
        // A null line colour with a red vertex colour draws each interval pair as a separate dot,
        // without connecting lines.
        LineAndPointFormatter formatter2  = new LineAndPointFormatter(null ,Color.RED , null, null);
        dynamicPlot.addSeries(mSeriesRR, formatter2);
    }

    /**
     * The host activity must meet this contract, which onAttach checks.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
