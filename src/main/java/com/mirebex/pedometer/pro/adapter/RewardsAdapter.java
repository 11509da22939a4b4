/*
 * Shows RewardItem cards in a RecyclerView. Each holder is inflated from reward_card with its
 * fonts set once, and bindReward fills the title, image and status text for the item at that
 * position.
 */
package com.mirebex.pedometer.pro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirebex.pedometer.pro.R;
import com.mirebex.pedometer.pro.model.RewardItem;
import com.mirebex.pedometer.pro.util.AppUtils;

import java.util.List;

public class RewardsAdapter extends RecyclerView.Adapter {
    private Context context; 
    private List<RewardItem> rewards;

    
    /**
     * Non-static, so its constructor can use the adapter's context for fonts. Fonts are set here
     * once per holder rather than on every bind.
     */
    public class RewardViewHolder extends RecyclerView.ViewHolder {
        public TextView title, daysText;
        public ImageView thumbnail;
        
        public RewardViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tvTitle);
            daysText = (TextView) view.findViewById(R.id.tvDays);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            
            AppUtils.applyFont(context, title, "Roboto_Regular.ttf");
            AppUtils.applyFont(context, daysText, "Roboto_Light.ttf");
        }
    }

    public RewardsAdapter(Context context, List<RewardItem> rewards) {
        this.context = context;
        this.rewards = rewards;
    }

    @Override
    public int getItemCount() {
        return rewards.size();
    }
    
    public RewardViewHolder createRewardViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reward_card, parent, false);

        return new RewardViewHolder(itemView);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReward((RewardViewHolder)holder, position);
    } 
    
    public void bindReward(RewardViewHolder holder, int position) {
        RewardItem item = rewards.get(position);
        
        holder.title.setText(item.getTitle());
        
        String daysText = context.getResources().getString(R.string.reward_days_left);

        // An unwon reward shows the shared round icon and its remaining days, e.g. 3 becomes "3 "
        // followed by the days-left string. A won reward shows its own icon and the belongs text.
        // Both branches set the image and the text, so a recycled card never keeps the other
        // state.
        if (!item.isWon()) {
            holder.thumbnail.setImageResource(R.drawable.rewards_round_icon);
            holder.daysText.setText(item.getDaysLeft() + " " + daysText);
        } else {
            daysText = context.getResources().getString(R.string.reward_belongs_text);
            holder.thumbnail.setImageResource(item.getIconResId());
            holder.daysText.setText(daysText);            
        }
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createRewardViewHolder(parent, viewType);
	}

}
