/*
 * Binds a list of StringHolder titles into navigation drawer rows that all share one layout.
 * onCreateViewHolder inflates nav_drawer_row into a NavViewHolder, and onBindViewHolder casts back
 * to that type and fills the title, icon, font and divider.
 */
package com.mirebex.pedometer.pro.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirebex.pedometer.pro.R;
import com.mirebex.pedometer.pro.model.StringHolder;
import com.mirebex.pedometer.pro.util.AppUtils;

import java.util.Collections;
import java.util.List;

public class NavDrawerAdapter extends RecyclerView.Adapter {
    List<StringHolder> items = Collections.emptyList();
    private Context context; 
    private LayoutInflater inflater;    
    

    class NavViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View divider;
        
        public NavViewHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.tvName);
            divider = row.findViewById(R.id.hLine);
        }
    }
        
    public NavDrawerAdapter(Context context, List<StringHolder> items) {        
        this.context = context;
        inflater = LayoutInflater.from(context); 
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public NavViewHolder createNavViewHolder(ViewGroup parent, int viewType) {
        View row = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        NavViewHolder holder = new NavViewHolder(row);
        return holder;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNavRow((NavViewHolder)holder, position);
    } 
    
    public void bindNavRow(NavViewHolder holder, int position) {
        StringHolder item = items.get(position);
                
        holder.title.setText(item.getValue());
        
        // Only the first eight positions look up an icon at the same index of nav_drawer_icons,
        // and an index past that array's end is caught and leaves the row without an icon. Icons
        // are cleared explicitly in the other paths because RecyclerView reuses rows, and a reused
        // row would otherwise keep an earlier position's icon.
        if (position < 8) {
	        try{
                Resources resources = context.getResources();
                TypedArray icons = resources.obtainTypedArray(R.array.nav_drawer_icons);
                holder.title.setCompoundDrawablesWithIntrinsicBounds( icons.getDrawable(position), null, null, null);	        	
                icons.recycle();
	        } catch (ArrayIndexOutOfBoundsException e) {
	    		holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	        }
        } else {
    		holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        }

        // Applied on every bind, so reused rows get the font too.
        AppUtils.applyFont(context, holder.title, "Roboto_Bold.ttf");
        
        // Only the row at position 6 shows its divider. INVISIBLE rather than GONE keeps the
        // divider's space in every row.
        if (position == 6) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.INVISIBLE);            
        }
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createNavViewHolder(parent, viewType);
	}

}
