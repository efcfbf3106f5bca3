/*
 * Lists Collage items in a RecyclerView and keeps one selected position. Each row is a
 * CollageListItemView given its collage and the shared listener. A tap on an unlocked row moves
 * the selection to it, and every tap is passed to the row's handleClick. All rows are then
 * rebound, so only the selected one shows as selected.
 */
package com.melnetor.selfie.capture;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beautycamera.selfiecamerapro.R;
import com.melnetor.collage.Collage;
import com.melnetor.collage.CollageListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼图适配器
 */
public class CollageAdapter extends RecyclerView.Adapter {
	
	private List<Collage>	collages = new ArrayList<Collage>();
    private final LayoutInflater inflater;
    private final CollageListItemView.OnCollageListener itemListener;
    private final Context context;
    /**
     * Starts at the position given to the constructor, and changes only when an unlocked row is
     * tapped.
     */
    private int selectedPosition = 0;

	public CollageAdapter(Context context, List<Collage> collages, int position, CollageListItemView.OnCollageListener itemListener) {
		this.collages = collages;
		this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemListener = itemListener;
		this.selectedPosition = position;
	}

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return collages == null ? 0 : collages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder collageViewHolder, final int position) {
        this.bindCollageViewHolder((CollageViewHolder) collageViewHolder, position);
    }
    @Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createCollageViewHolder(viewGroup, viewType);
    }
      
    public CollageViewHolder createCollageViewHolder(ViewGroup viewGroup, int viewType) {
        return new CollageViewHolder(inflater.inflate(R.layout.collage_item, viewGroup, false));
    }

    public void bindCollageViewHolder(CollageViewHolder holder, final int position) {
    	holder.collageItemView.setCollage(collages.get(position), itemListener);
        // The row carries its collage as a tag, for code that is given only the view.
        holder.collageItemView.setTag(collages.get(position));

        // set selected state
        if (position == selectedPosition) {
        	holder.collageItemView.getSelectView().setSelected(true);
        }
        else {
        	holder.collageItemView.getSelectView().setSelected(false);
        }

        holder.collageItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Locked rows still get handleClick but keep the old selection; position is the
				// one captured when the row was bound.
				if(!((CollageListItemView)v).isLocked()){
					selectedPosition = position;
				}
				((CollageListItemView)v).handleClick();
				// Rebinds every row, so the previously selected row is cleared.
				notifyDataSetChanged();
			}
		});
    }
    
    public static class CollageViewHolder extends RecyclerView.ViewHolder {

        CollageListItemView collageItemView;

        CollageViewHolder(View view) {
            super(view);
            collageItemView = (CollageListItemView)view
                    .findViewById(R.id.collage_item_view);
        }
    }
    
}
