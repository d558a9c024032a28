package com.drabevan.say.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIIncentivesInterface;
import com.drabevan.say.ui.viewholders.IncentivesItemViewHolder;

import org.json.JSONArray;

/**
 * The incentive transactions, one row each.
 */
public class SayUIIncentivesAdapter extends RecyclerView.Adapter<IncentivesItemViewHolder> {

    private final SayUIIncentivesInterface model;
    private final JSONArray items;

    public SayUIIncentivesAdapter(SayUIIncentivesInterface model, JSONArray items) {
        this.model = model;
        this.items = items;
    }

    @NonNull
    @Override
    public IncentivesItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.say_ui_incentives_item, parent, false);
        return new IncentivesItemViewHolder(view, model);
    }

    @Override
    public void onBindViewHolder(@NonNull IncentivesItemViewHolder holder, int position) {
        holder.bind(items.optJSONObject(position));
    }

    @Override
    public int getItemCount() {
        return items.length();
    }
}
