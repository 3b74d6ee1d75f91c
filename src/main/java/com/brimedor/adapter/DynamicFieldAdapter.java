/*
 * Shows each dynamic form field as a checkbox labelled with the field's label. Every toggle is
 * written back into that field's DynamicFieldVO, so the caller's list holds the user's choices.
 */
package com.brimedor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.brimedor.BaseActivity;
import com.brimedor.R;
import com.brimedor.vo.DynamicFieldVO;

import java.util.ArrayList;

public class DynamicFieldAdapter  extends RecyclerView.Adapter<DynamicFieldAdapter.MyViewHolder> {

    /**
     * The caller's list; the checked state lives in these items, not in the views.
     */
    private ArrayList<DynamicFieldVO> list;
    BaseActivity activity;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public MyViewHolder(View view) {
            super(view);
            checkBox = (CheckBox)view.findViewById(R.id.chk_field);
        }
    }

    public DynamicFieldAdapter(ArrayList<DynamicFieldVO> list, BaseActivity activity) {
        this.list = list;
        this.activity=activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dynamic_field, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final DynamicFieldVO fieldVO = list.get(position);
        holder.checkBox.setText(fieldVO.getLabel());
        // detach the old listener so recycling does not overwrite another item's state
        holder.checkBox.setOnCheckedChangeListener(null);
        // The box is set from the model while no listener is attached, so a recycled box shows
        // this item's state without changing any item.
        holder.checkBox.setChecked(fieldVO.isChecked());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener writes into the fieldVO captured for this bind, which is the item
                // the box currently shows.
                fieldVO.setChecked(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


}
