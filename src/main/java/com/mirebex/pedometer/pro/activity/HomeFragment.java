/*
 * Shows today's walking totals and sessions, and starts or pauses the pedometer in step with
 * SensorService. The button and PedometerReceiver both reach togglePedometer. The button goes
 * through togglePlayPause, and the receiver does too when this fragment is resumed.
 * togglePedometer flips the saved running flag, starts or files the shared running StepRecord, and
 * sends SensorService a play or pause start. updateStats reloads today's sessions from
 * DatabaseHelper and calls updateSummary, which adds the running record to the saved total. The
 * service is bound from onStart to onStop, and while it is bound each step reaches onStep.
 */
package com.mirebex.pedometer.pro.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirebex.pedometer.pro.R;
import com.mirebex.pedometer.pro.adapter.SessionsAdapter;
import com.mirebex.pedometer.pro.database.DatabaseHelper;
import com.mirebex.pedometer.pro.model.AppSettings;
import com.mirebex.pedometer.pro.model.StepRecord;
import com.mirebex.pedometer.pro.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Home section: today's steps of the goal, distance, calories and walking time, the play/pause
 * button and today's sessions. While shown it is bound to SensorService, so each step refreshes
 * the summary.
 */
public class HomeFragment extends Fragment implements SensorService.StepListener {

    /**
     * Set through setInstance and read by PedometerReceiver. It is used only while that fragment
     * is resumed, so a stopped instance falls back to togglePedometer alone.
     */
    private static HomeFragment instance;

    private TextView stepsText;
    private TextView distanceText;
    private TextView caloriesText;
    private TextView timeText;
    private Button playPauseButton;
    /**
     * Final and changed in place by updateStats, because the adapter is built over this very list
     * and notifyDataSetChanged only redraws what that list holds.
     */
    private final List<StepRecord> sessions = new ArrayList<>();
    private SessionsAdapter sessionsAdapter;
    /**
     * Non-null only between onServiceConnected and onStop or a disconnect.
     */
    private SensorService sensorService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only a LocalBinder yields the service object; any other binder leaves no step
            // listener set.
            if (binder instanceof SensorService.LocalBinder) {
                sensorService = ((SensorService.LocalBinder) binder).getService();
                // From here on each step calls onStep, which refreshes the summary.
                sensorService.setStepListener(HomeFragment.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sensorService = null;
        }
    };

    /**
     * Toggles the pedometer from the notification's button: through the Home section when it is
     * shown, otherwise the pedometer alone.
     */
    public static class PedometerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isResumed keeps UI work off a hidden fragment. Toggles made meanwhile show up later
            // through onResume, which calls updateStats.
            if (instance != null && instance.isResumed()) {
                instance.togglePlayPause();
            } else {
                togglePedometer(context);
            }
        }
    }

    public static void setInstance(HomeFragment homeFragment) {
        instance = homeFragment;
    }

    /**
     * Starts or pauses the pedometer. A session runs from play to pause: play starts the running
     * record afresh, pause writes it as one of today's sessions and clears it.
     */
    static void togglePedometer(Context context) {
        // The new state, the reverse of the saved one: a stopped pedometer gives true and starts.
        boolean running = !AppUtils.isPedometerRunning(context);
        StepRecord record = StepRecord.getInstance(context);
        if (running) {
            record.reset(context);
            AppUtils.saveStartTime(context, System.currentTimeMillis());
        } else {
            record.updateDistanceAndCalories(context);
            // Filed under the start of the record's own day, not today's, so a session begun
            // before midnight lands on the day it started.
            DatabaseHelper.getInstance(context).insertStepRecord(AppUtils.getDayStartMillis(new Date(record.date)), record);
            // Cleared after the insert because updateSummary adds the running record to the saved
            // sessions; if it were kept, its steps would count twice.
            record.clear(context);
        }
        AppUtils.savePedometerState(context, running);
        context.startService(new Intent(context, SensorService.class).putExtra("action", running ? "play" : "pause"));
    }

    /**
     * Needs a fragment attached to AppMainActivity, since it uses getActivity() and casts it.
     */
    public void togglePlayPause() {
        togglePedometer(getActivity());
        updateStats();
        // Rewards are checked only after a pause, once the session is in the database.
        if (!AppUtils.isPedometerRunning(getActivity())) {
            ((AppMainActivity) getActivity()).checkRewards(new Date());
        }
    }

    /**
     * Today's total is today's sessions plus the running record.
     */
    public void updateSummary() {
        // A step can arrive before onCreateView or after the view is gone, when the text fields
        // are not usable.
        if (getView() == null) {
            return;
        }
        Context context = getActivity();
        // Sum of today's saved sessions. With 300 saved and 200 in the running record, the text
        // reads 500 steps of the goal.
        StepRecord today = DatabaseHelper.getInstance(context).getStepsOnDate(AppUtils.getTodayStartMillis());
        today.accumulate(StepRecord.getInstance(context));
        stepsText.setText(today.getSteps() + " " + getString(R.string.steps_of) + " " + AppSettings.getGoal(context));
        distanceText.setText(today.formatDistance(context));
        caloriesText.setText(today.getCaloriesText());
        timeText.setText(today.getTimeText());
        // The label follows the saved running flag, not the click, so toggles made from the
        // notification show here too.
        playPauseButton.setText(AppUtils.isPedometerRunning(context) ? R.string.button_pause_title : R.string.button_play_title);
    }

    public void updateStats() {
        sessions.clear();
        sessions.addAll(DatabaseHelper.getInstance(getActivity()).getStepRecordsOnDate(AppUtils.getTodayStartMillis()));
        sessionsAdapter.notifyDataSetChanged();
        updateSummary();
        // Asks SensorService to redraw its notification, so the notification shows the same totals
        // as this screen.
        getActivity().startService(new Intent(getActivity(), SensorService.class).putExtra("updateNotificationState", true));
    }

    @Override
    public void onStep(StepRecord stepRecord) {
        updateSummary();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        stepsText = (TextView) rootView.findViewById(R.id.tvSteps);
        distanceText = (TextView) rootView.findViewById(R.id.tvDistance);
        caloriesText = (TextView) rootView.findViewById(R.id.tvCalories);
        timeText = (TextView) rootView.findViewById(R.id.tvTime);
        playPauseButton = (Button) rootView.findViewById(R.id.btnPlayPause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        RecyclerView sessionsList = (RecyclerView) rootView.findViewById(R.id.sessionsList);
        sessionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        sessionsAdapter = new SessionsAdapter(getActivity(), sessions, this);
        sessionsList.setAdapter(sessionsAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up sessions and toggles made while the section was
        // hidden.
        updateStats();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bound here and unbound in onStop, so each start is paired with one stop.
        getActivity().bindService(new Intent(getActivity(), SensorService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        // The listener is dropped before unbinding, so the service stops calling onStep on a
        // stopped fragment.
        if (sensorService != null) {
            sensorService.setStepListener(null);
            sensorService = null;
        }
        getActivity().unbindService(connection);
        super.onStop();
    }
}
