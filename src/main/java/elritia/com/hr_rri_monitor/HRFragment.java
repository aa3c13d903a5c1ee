/*
 * Shows a live heart-rate readout in BPM, an elapsed-time label and a one-minute line plot of
 * heart rate on an Androidplot XYPlot, plus a banner ad. onCreateView inflates the layout and puts
 * starting text in both labels. It then builds the plot through CreaPlot and, while
 * MainActivity.messageFirst is true, shows a notice dialog. Outside code then drives the fragment:
 * setStyleSeries attaches the series to the plot, setHRSeries replaces its points, updateTextValue
 * refreshes the two labels and clearChart empties the plot. Each of these uses views assigned in
 * onCreateView, so they can run only after it has.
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
import android.support.v7.app.AlertDialog;
import android.util.Log;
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

import elritia.com.common.plotData;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HRFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public XYPlot dynamicPlot;
    plotData BPMData;
    private static final int nSample = 15;

    private String mParam1;
    private String mParam2;
    /**
     * newInstance sets this to the instance it created last, so it refers only to the most recent
     * fragment made through that method, not to one the framework rebuilds with the empty
     * constructor.
     */
    static HRFragment fragment;

    private OnFragmentInteractionListener mListener;
    private TextView mDataFieldHR;
    private View view;
    private final String PLUS_ONE_URL = "http://developer.android.com";
    private static final int PLUS_ONE_REQUEST_CODE = 0;
    private Shader WHITE_SHADER = new LinearGradient(1,1,1,1, Color.WHITE, Color.WHITE, Shader.TileMode.REPEAT);
    TextView textViewTimer;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HRFragment.
     */
    public static HRFragment newInstance(String param1, String param2) {
        fragment = new HRFragment();
        Bundle args = new Bundle();
        // Arguments go in a Bundle rather than in constructor fields so they survive when the
        // system recreates the fragment through the empty constructor; onCreate reads them back.
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HRFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the bare constructor instead of
        // newInstance, and both parameters then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private SimpleXYSeries mSeriesHR;
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_hr, container, false);
        mDataFieldHR = (TextView) view.findViewById(R.id.textViewHR);
        // The HR label shows the novalue resource plus " BPM" until updateTextValue writes a
        // reading.
        mDataFieldHR.setText(getResources().getString(R.string.novalue) + " BPM");
        mDataFieldHR.setTextColor(Color.RED);
        mDataFieldHR.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);

        textViewTimer = (TextView) view.findViewById(R.id.textViewTimer);
        textViewTimer.setTextColor(Color.BLUE);
        textViewTimer.setText("00:00:00");
        textViewTimer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);

        // CreaPlot must run after view is assigned, because it looks up the plot inside this
        // inflated layout.
        CreaPlot();
        MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");
        mAdView = (AdView) view.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // messageFirst is a static flag on MainActivity, and clearing it after showing the dialog
        // means later calls to onCreateView, for instance after rotation, skip the notice while
        // that static value stays false.
        if (MainActivity.messageFirst) {
            // Show the notice only once
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.notice));
            builder.setTitle(getResources().getString(R.string.noticeTitle));
            // A null listener on the OK button just dismisses the dialog.
            builder.setPositiveButton("OK", null);
            builder.setCancelable(false); //stop the dialog from being cancelled by the user clicking outside the dialog
            AlertDialog dialog = builder.create();
            dialog.show();

            MainActivity.messageFirst = false;
        }

        return view;
    }

    /**
     * Sets up a fixed 0–250 BPM range with a label every 50 BPM (0, 50, … 250) and a fixed
     * one-minute time window. It also sets red labels and blue axis lines, hides the legend and
     * creates the empty series that setHRSeries fills. That series is not drawn until
     * setStyleSeries adds it.
     */
    protected void CreaPlot() {
        dynamicPlot = (XYPlot) view.findViewById(R.id.plotHR);
        dynamicPlot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        dynamicPlot.setRangeBoundaries(0, 250, BoundaryMode.FIXED);
        dynamicPlot.getGraphWidget().setRangeValueFormat(new DecimalFormat("#"));
        dynamicPlot.getGraphWidget().setDomainValueFormat(new DecimalFormat("#"));
        dynamicPlot.setDomainLabel(getResources().getString(R.string.xTime));
        dynamicPlot.setRangeLabel(getResources().getString(R.string.yHR));
        dynamicPlot.setClickable(false);
        dynamicPlot.setPlotMargins(0.0f, 0.0f, 0.0f, 0.0f);
        // SUBDIVIDE takes a count of 3 instead of a value increment, so the domain grid keeps the
        // same number of steps whatever the window's span, while the range below uses a fixed 50
        // BPM increment.
        dynamicPlot.setDomainStep(XYStepMode.SUBDIVIDE, 3);
        dynamicPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 50);

        // The empty title set here is replaced by the HRPlotTitle string further down.
        dynamicPlot.setTitle("");
        dynamicPlot.getLegendWidget().setTableModel(new DynamicTableModel(2, 2));
        dynamicPlot.getLegendWidget().setVisible(false);

        // This black colour is overwritten by the blue set on the same paint a few lines below, so
        // blue is what shows.
        dynamicPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.BLACK);

        dynamicPlot.getGraphWidget().getRangeOriginLabelPaint().setColor(Color.RED);
        dynamicPlot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.RED);

        dynamicPlot.getRangeLabelWidget().getLabelPaint().setColor(Color.RED);
        dynamicPlot.getDomainLabelWidget().getLabelPaint().setColor(Color.RED);
        dynamicPlot.getDomainLabelWidget().position(
                0, XLayoutStyle.ABSOLUTE_FROM_CENTER, 0, YLayoutStyle.RELATIVE_TO_BOTTOM, AnchorPosition.BOTTOM_MIDDLE);
        dynamicPlot.getGraphWidget().getRangeOriginLinePaint().setStrokeWidth(5);

        dynamicPlot.getGraphWidget().getDomainOriginLinePaint().setStrokeWidth(5);

        dynamicPlot.getGraphWidget().getCursorLabelPaint().setColor(Color.RED);
        dynamicPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.BLUE);
        dynamicPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.BLUE);

        dynamicPlot.getGraphWidget().getRangeLabelPaint().setColor(Color.RED);
        dynamicPlot.getGraphWidget().getDomainLabelPaint().setColor(Color.RED);

        dynamicPlot.setTitle(getResources().getString(R.string.HRPlotTitle));
        dynamicPlot.getTitleWidget().getLabelPaint().setColor(Color.BLUE);

        // The x-axis labels come from this formatter, which turns each numeric x value into a Date
        // and prints it as time of day in the device's time zone.
        dynamicPlot.setDomainValueFormat(new Format() {

            // domain values are timestamps, shown as time of day
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

            @Override
            public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
                // timestamps are in milliseconds
                long timestamp = ((Number) object).longValue();
                Date date = new Date(timestamp);
                return sdf.format(date, buffer, field);
            }

            // Axis labels only need formatting, so parsing returns null.
            @Override
            public Object parseObject(String string, ParsePosition position) {
                return null;
            }
        });

        // Parsing midnight on 1 January 1970 in the device's local zone gives an epoch value that
        // differs from 0 by the zone offset, e.g. -3600000 ms in a UTC+1 zone. The time formatter
        // above therefore prints the window's left edge as 00:00:00 and its right edge as
        // 00:01:00. Timestamps given to setHRSeries land on this same millisecond scale.
        SimpleDateFormat format = new SimpleDateFormat("M dd kk:mm:ss yyyy");
        Date d = null;
        try {
            d = format.parse("01 01 00:00:00 1970");
        } catch (Exception ex) {
            System.out.println("Error occurred" + ex.getMessage());
        }
        // The Calendar round trip gives the same millisecond value that d holds.
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        long time = cal.getTimeInMillis();

        // show a one-minute window
        dynamicPlot.setDomainBoundaries(time, time+1*60*1000, BoundaryMode.FIXED);

        // setup our line series:
        mSeriesHR = new SimpleXYSeries("HR");
    }

    /**
     * Forwards a Uri to the host activity, and does nothing while mListener is null, that is
     * before attach or after detach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; attaching to any other
        // context throws, so the fragment cannot be hosted elsewhere.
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
     * The first value gets " BPM" appended and the timer text is shown as given. Both TextViews
     * are only assigned in onCreateView, so calling this before the view exists throws a
     * NullPointerException.
     */
    public void updateTextValue(CharSequence value, CharSequence timerValue){
        mDataFieldHR.setText(value+" BPM");
        textViewTimer.setText(timerValue);
    }
    /**
     * Attaches mSeriesHR to the plot with a red line, red points and a translucent gradient fill;
     * the series stays invisible until this runs.
     */
    public  void setStyleSeries(){

        Paint fillPaint = new Paint();
        // Alpha 200 of 255 makes the fill about 78% opaque. The gradient runs from red at pixel y
        // 0 to white at y 400 and mirrors beyond that.
        fillPaint.setAlpha(200);
        fillPaint.setShader(new LinearGradient(0, 0, 0, 400, Color.RED, Color.WHITE, Shader.TileMode.MIRROR));

        // The first two colours are the line and point colours; the null fill is replaced by
        // fillPaint a few lines below.
        LineAndPointFormatter formatter = new LineAndPointFormatter(Color.RED,  Color.RED, null,null );
        formatter.getLinePaint().setStrokeJoin(Paint.Join.ROUND);
        formatter.getLinePaint().setStrokeWidth(10);
        formatter.setFillPaint(fillPaint);
        dynamicPlot.addSeries(mSeriesHR, formatter);
    }
    public void clearChart(){
        // clear removes the series from the plot, so setStyleSeries has to run again before new
        // points appear.
        dynamicPlot.clear();
        dynamicPlot.redraw();
    }
    /**
     * Replaces every point with the pairs (_data[i], _yData[i]), x as milliseconds on the plot's
     * domain scale and y in BPM. _yData must be at least as long as _data, or get throws
     * IndexOutOfBoundsException.
     */
    public void setHRSeries(ArrayList<Long> _data, ArrayList<Integer> _yData){
        // Removing from the front size() times empties the series; the count is read once because
        // size shrinks with each removal.
        int count = mSeriesHR.size();
        for (int i=0;i<count;i++)
            mSeriesHR.removeFirst();

        // addFirst puts each pair before the previous one, so the series ends up in reverse input
        // order: inputs at 1000, 2000, 3000 ms are stored as 3000, 2000, 1000.
        for (int i=0;i<_data.size();i++) {
            mSeriesHR.addFirst(_data.get(i), _yData.get(i));
            // Each x and y is logged at debug level under the tag "HR"; %d fits both because they
            // are Long and Integer.
            Log.d("HR", String.format("TS: %d ", _data.get(i)));
            Log.d("HR", String.format("HS: %d ", _yData.get(i)));

        }
        // Redrawing once after all points are in place avoids a redraw per point.
        dynamicPlot.redraw();

    }
    /**
     * The host activity must meet this contract, which onAttach checks; onButtonPressed is its
     * caller here.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
