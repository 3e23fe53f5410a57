package com.valdano.source;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public  class OpenGroupListAdapter extends RecyclerView.Adapter<OpenGroupListAdapter.MyViewHolder> {
    private List<Group> _elements;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public OpenGroupView _openGroupView;

        public MyViewHolder(View view) {
            super(view);
            _openGroupView = (OpenGroupView) view.findViewById(R.id.openGroupView);
        }
    }


    public OpenGroupListAdapter(List<Group> elements) {
        _elements = elements;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.open_group_list_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder._openGroupView.setInfo(_elements.get(position));
    }

    @Override
    public int getItemCount() {
        return _elements.size();
    }


}
