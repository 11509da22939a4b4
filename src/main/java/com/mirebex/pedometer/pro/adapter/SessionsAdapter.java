/*
 * Lists StepRecord sessions as cards and lets the user delete one. bindSession refreshes the
 * record's distance and formats its start time, relative to now for today's sessions or as a clock
 * time otherwise. It also wires the delete button to a confirm dialog. Confirming deletes the
 * record through DatabaseHelper and calls updateStats on the owning HomeFragment.
 */
package com.mirebex.pedometer.pro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirebex.pedometer.pro.R;
import com.mirebex.pedometer.pro.activity.HomeFragment;
import com.mirebex.pedometer.pro.database.DatabaseHelper;
import com.mirebex.pedometer.pro.model.StepRecord;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SessionsAdapter extends RecyclerView.Adapter {
    private Context context; 
    private List<StepRecord> sessions;
    /**
     * Kept so a confirmed delete can ask the fragment to refresh through updateStats.
     */
    private HomeFragment fragment;
    
    public class SessionViewHolder extends RecyclerView.ViewHolder {
        public TextView label, timeText;
        public FloatingActionButton deleteButton;
        
        public SessionViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.session_label);
            timeText = (TextView) view.findViewById(R.id.session_time);
            deleteButton = (FloatingActionButton) view.findViewById(R.id.sessionDeleteIcon);
        }
    }

    public SessionsAdapter(Context context, List<StepRecord> sessions, HomeFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.sessions = sessions;
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }
    
    public SessionViewHolder createSessionViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.session_card, parent, false);

        return new SessionViewHolder(itemView);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSession((SessionViewHolder)holder, position);
    } 
    
    public void bindSession(SessionViewHolder holder, int position) {
        final StepRecord item = sessions.get(position);
        // Runs before the description is built, because formatDistance reads the same record
        // afterwards.
        item.updateDistance(context);
        
        CharSequence timeString = null;
        
        // The branch is chosen by the record's date, while both branches format its start time.
        // Today's sessions get text relative to now from DateUtils.getRelativeTimeSpanString;
        // older ones get a 24-hour clock time with no date.
        if (DateUtils.isToday(item.getDate())) {
            timeString = DateUtils.getRelativeTimeSpanString(item.getStartTime());
        } else {
            Calendar cal = Calendar.getInstance();                    
            cal.setTime(new Date(item.getStartTime()));

            int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);

            // Minutes and seconds are zero-padded, so 9:05:03 appears as "9:05:03".
            timeString = Integer.toString(hourOfDay) + ":" 
                    + String.format("%02d", minute) + ":" 
                    + String.format("%02d", second);        
        }
                
        String desc = item.getStepsText() + " " + context.getResources().getString(R.string.session_steps)
                + " - " + item.formatDistance(context) + " - " + item.getTimeText();
        
        holder.label.setText(desc);
        holder.timeText.setText(timeString);
        
        // A new listener is set on every bind and captures the final item, so a recycled card
        // always deletes the record it currently shows.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {            		            		            		
           		final Dialog dialog = new Dialog(context);
            	// Removes the dialog window's default background so only what popup_message draws
            	// is visible.
            	dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            	dialog.setContentView(R.layout.popup_message);
            	// The dialog is not cancelable, so back or an outside tap does not close it; only
            	// the two buttons dismiss it.
            	dialog.setCancelable(false);
            	TextView title = (TextView)dialog.findViewById(R.id.tvTitle); 
            	title.setText(context.getString(R.string.dialog_session_confirm_title));  
            	
            	TextView body = (TextView)dialog.findViewById(R.id.tvBody); 
            	body.setText(context.getString(R.string.dialog_session_confirm_message));  

            	// The layout's btnManually and btnSensor are reused here as Cancel and OK by
            	// relabelling them.
            	Button btnManually = (Button)dialog.findViewById(R.id.btnManually); 
            	btnManually.setText(context.getString(R.string.button_cancel_title));  
            	btnManually.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { 
                        dialog.dismiss();
                    }
                });        	

            	Button btnSensor = (Button)dialog.findViewById(R.id.btnSensor); 
            	btnSensor.setText(context.getString(R.string.button_ok_title));  
            	btnSensor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { 
                    	
                        DatabaseHelper db = DatabaseHelper.getInstance(context);           
                        // The adapter's own sessions list is not edited here. After the record is
                        // deleted by id, updateStats on the fragment is the only refresh call, and
                        // the dialog closes last.
                        db.deleteStepRecord(item.getId());
                        fragment.updateStats();                        
                        dialog.dismiss();
                    }
                });        	
            	dialog.show();
            }
        });
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createSessionViewHolder(parent, viewType);
	}

}
