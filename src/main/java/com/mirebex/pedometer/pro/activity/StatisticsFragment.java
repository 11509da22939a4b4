/*
 * Shows a seven-day line chart of one daily measure (steps, distance, calories or weight, chosen
 * by the STATICS_TYPE argument) and lets the user page to earlier and later weeks. onCreate reads
 * the type and sets startDate to now. initViews wires the spinner, buttons and swipe, then makes
 * the first loadData(-1) call. That call fills chartData from DatabaseHelper, moves the
 * startDate/endDate window, and calls drawChart and updateLabels. Later pages go through navigate,
 * which also counts page views in preferences and keeps the forward button dimmed while the window
 * ends today.
 */
package com.mirebex.pedometer.pro.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.eazegraph.lib.charts.ValueLineChart;
import com.eazegraph.lib.models.ValueLinePoint;
import com.eazegraph.lib.models.ValueLineSeries;
import com.mirebex.pedometer.pro.PedoApplication;
import com.mirebex.pedometer.pro.R;
import com.mirebex.pedometer.pro.database.DatabaseHelper;
import com.mirebex.pedometer.pro.model.AppSettings;
import com.mirebex.pedometer.pro.model.StepRecord;
import com.mirebex.pedometer.pro.model.WeightRecord;
import com.mirebex.pedometer.pro.util.AppSetup;
import com.mirebex.pedometer.pro.util.AppUtils;
import com.mirebex.pedometer.pro.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class StatisticsFragment extends Fragment {
        
    
    private int offset = 0;
    /**
     * Which measure is charted: 0 steps, 1 distance, 2 calories, 3 weight. loadData and
     * updateLabels branch on it, and it is also the spinner position.
     */
    private int staticsType = 0;
    
    /**
     * endDate stays null until the first loadData(-1) sets it, so navigate and a forward loadData
     * must not run before initViews has made that call.
     */
    private Date endDate;
    private Date startDate;
    private Date today;

    private int month, year;
    private int halfOfMonth;
    
    private ValueLineChart chart;
    private TextView subtitleText;
    private TextView yLabel;
    private TextView avgLabel;
    private LinearLayout contentBody;
    private ImageButton backButton;
    private ImageButton forwardButton;
    
    /**
     * After each loadData this holds exactly seven day entries, oldest first. Each maps B_TIME to
     * that day's boxed Float value and DAY to its two-digit day of month.
     */
    private ArrayList<Hashtable<String, String>> chartData;
        
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_statics, container, false);
		initViews(rootView);
		
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		staticsType = args.getInt("STATICS_TYPE", 0);
		
		// Starting from the current time makes the first backward load cover today and the six
		// days before it.
		startDate = new Date();
		today = new Date();
        
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);
        
        chartData = new ArrayList<Hashtable<String, String>>();
        
        halfOfMonth = (cal.get(Calendar.DAY_OF_MONTH) <= 15) ? 1 : 2;
	}
    
    private void updateLabels() {
        String labelText = AppUtils.formatDate(startDate, "MMM dd") + " - " 
                + AppUtils.formatDate(endDate, "MMM dd");

        subtitleText.setText(labelText);        
        
        labelText = "Y - steps";
        if (staticsType == 1) {
        	labelText = "Y - m"; 
        }
        if (staticsType == 2) {
        	labelText = "Y - kcal"; 
        } 
        yLabel.setText(labelText);  
        
        // The steps title is the default. Distance takes its unit from the steps-unit setting,
        // with "ft" giving feet and any other value metres.
        labelText = getResources().getString(R.string.nav_item_2);
        if (staticsType == 1) {
            if (AppSettings.getStepsUnit(getActivity()).compareTo("ft") == 0) {
                labelText = getResources().getString(R.string.nav_item_4) + " ft";
            } else {
                labelText = getResources().getString(R.string.nav_item_4) + " m";
            }
        } else if (staticsType == 2) {
            labelText = getResources().getString(R.string.nav_item_5) + " kcal";
        }else if (staticsType == 3) {        	
        	labelText = getResources().getString(R.string.your_weight);
        } 
        avgLabel.setText(labelText);  
    }
    
    /**
     * Increments a counter kept in preferences and calls AppSetup.initAds on every fifth page,
     * e.g. when the count goes from 4 to 5 or from 9 to 10. The new count is saved after the
     * check.
     */
    private void countPageView() {
        int counter = PreferenceHelper.getSwipeStatics(getActivity());
        counter++;
        if (counter % 5 == 0) {
            AppSetup.initAds();
        }
        PreferenceHelper.setSwipeStatics(getActivity(), counter);
    }
    
    /**
     * A forward move is refused once the window already ends today, so paging cannot pass the
     * current day; a backward move is always allowed. After loading, the forward button is dimmed
     * to half alpha only when this forward step reached today. It is restored to full alpha
     * otherwise, including after every backward step.
     */
    public void navigate(boolean goBack) {
        if (!goBack) {
            if (DateUtils.isToday(endDate.getTime())) {
                return;
            }
        }
        loadData(goBack ? -1 : 1);
        
        countPageView();
        
        if (!goBack && DateUtils.isToday(endDate.getTime())) {
            forwardButton.setAlpha(0.5f);
        } else {
            forwardButton.setAlpha(1.0f);                
        }
    }
        
    private void trackScreen() {
        PedoApplication application = (PedoApplication) getActivity().getApplication();
        application.sendEvent("Activity", "Today");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

       
    /*** Views ***/
    
    private void initViews(View parent) {
        
    	// SPINNER
		final Spinner chartSpinner = (Spinner) parent.findViewById(R.id.spinnerChart);

		// Create an ArrayAdapter using the string array and a bold spinner item layout
		ArrayAdapter<CharSequence> chartAdapter = ArrayAdapter.createFromResource(getActivity(),
		        R.array.chart_array, R.layout.simple_spinner_item_bold);

		// Specify the layout to use when the list of choices appears
		chartAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner
		chartSpinner.setAdapter(chartAdapter);
		chartSpinner.setSelection(staticsType);

		chartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int staticsTypeNew, long id) {
	            // The guard ignores a callback for the type already shown, such as one the spinner
	            // may fire after the initial setSelection. Only a real change asks
	            // AppMainActivity.showStatics to switch measure.
	            if(staticsType != staticsTypeNew) {
					((AppMainActivity) getActivity()).showStatics(staticsTypeNew);            	
	            }
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });
                
        subtitleText = (TextView)parent.findViewById(R.id.tvSubTitle);
                
        yLabel = (TextView)parent.findViewById(R.id.tvY);
        yLabel.setVisibility(View.GONE);
        
        contentBody = (LinearLayout) parent.findViewById(R.id.layoutContentBody);

        chart = (ValueLineChart) parent.findViewById(R.id.linechart);
        avgLabel = (TextView) parent.findViewById(R.id.tvAvg);
        
        backButton = (ImageButton) parent.findViewById(R.id.back_button);
        forwardButton = (ImageButton) parent.findViewById(R.id.forward_button);
        
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigate(true);
            }
        });
        
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigate(false);
            }
        });
        // The first window ends today, so forward paging starts dimmed, matching the rule in
        // navigate.
        forwardButton.setAlpha(0.5f);
        
        setupSwipe();
        // Must come after the views and listeners are set up, and must be backward: endDate is
        // still null, and only a negative dir reads startDate alone.
        loadData(-1);
        trackScreen();
    }
    
    /**
     * Reads exactly the first seven entries of data, which loadData always supplies. The chart's
     * top is the larger of the data maximum and AppUtils.getStepLimit for this type, so the scale
     * never drops below that limit.
     */
    private void drawChart(ArrayList<Hashtable<String, String>> data, boolean goBack) {
        chart.clearChart();
        
        float limit = AppUtils.getStepLimit(staticsType);
        float maxValue = AppUtils.getChartMax(data);
        float max = (maxValue > limit)? maxValue : limit;
        
        ValueLineSeries s = new ValueLineSeries();
        for (int i=0; i<7; i++) {
            Hashtable entry = data.get(i);
            
            // The Float cast holds because loadData stores a boxed float under B_TIME.
            float moveTime = (Float) entry.get("B_TIME");
    
            String day = (String) entry.get("DAY");
                
            s.setColor(Color.WHITE);
            s.addPoint(new ValueLinePoint(day, moveTime));
        }
        
        chart.maxValue = max;
        chart.addSeries(s);
        
        // Add an empty second series
        s = new ValueLineSeries();
        chart.addSeries(s);
        chart.startAnimation();
    }
    
    private void setupSwipe() {
        // A right swipe goes to the earlier week and a left swipe to the later one, the same as
        // the back and forward buttons; vertical swipes do nothing.
        contentBody.setOnTouchListener(new SwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeRight() {
                navigate(true);
            }

            @Override
            public void onSwipeLeft() {
                navigate(false);
            }

            @Override
            public void onSwipeUp() { }

            @Override
            public void onSwipeDown() { }
        });
    }
    
    

    /**
     * Reads seven consecutive days starting at one edge of the current window, moving in direction
     * dir (-1 earlier, +1 later), and makes them the new window. Example with a window of D-6 to
     * D: dir -1 reads D-6 down to D-12 and leaves startDate D-12, endDate D-6. dir +1 reads D up
     * to D+6 and leaves startDate D, endDate D+6. The edge day is shared, so neighbouring pages
     * overlap by one day.
     */
    private void loadData(int dir) {
    	DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
        
        Date startDateNext = (dir > 0) ? new Date(endDate.getTime()) : new Date(startDate.getTime());

        
        chartData.clear();
        for (int i=0; i < 7; i++) {

        	// Each lookup uses the start-of-day millis, so the time of day carried over from new
        	// Date() does not change which record is read.
        	long sd = AppUtils.getDayStartMillis(startDateNext);
            StepRecord record = db.getStepsOnDate(sd);
            
        	float value = 0.0f;  
            if (staticsType == 0) {
            	value = record.getSteps();
            } else if (staticsType == 1) {
            	value = (float)record.getDistanceKm();
                if (AppSettings.getStepsUnit(getActivity()).compareTo("ft") == 0) {
                	// value is in metres here; dividing by 1000 gives km, and toMiles of km times
                	// 5280 gives feet.
                	value = (float)AppUtils.toMiles(new Double(value / 1000f) * 5280);
                }
            } else if (staticsType == 2) {
            	value = record.getCalories();
            } else if (staticsType == 3) {
            	WeightRecord weightRecord = db.getWeightOnDate(sd);
            	// With no weight recorded on that day, the point is drawn at zero.
            	if (weightRecord != null) {
            		value = weightRecord.getValue();
            	}
            }
        	String chartDay = AppUtils.formatDate(startDateNext, "dd");
            
            Hashtable item = new Hashtable<>();
            item.put("T_TIME", 1000.0f);
            item.put("B_TIME", value);
            item.put("DAY", chartDay);                
            
            // A backward pass visits days newest first, so prepending keeps chartData oldest first
            // and the points run left to right in date order.
            if (dir<0) {
                chartData.add(0, item);
            } else {
                chartData.add(item);
            }
                
            System.out.println("loadSessionsData " + startDateNext + ", " + value);
               
            // Stepping only between iterations leaves startDateNext on the seventh day read, which
            // becomes the new far edge assigned just below.
            if (i < 6) { startDateNext = AppUtils.addDays(startDateNext, dir); }
        }
        
        if (dir < 0) {
            endDate = startDate;
            startDate = startDateNext;
        } else {
            startDate = endDate;
            endDate = startDateNext;
        }
        drawChart(chartData, dir < 0);
            
        updateLabels();
    }

    
}
