/*
 * Binds a list of Group items to a RecyclerView. Each row is inflated from my_group_list_layout,
 * and the Group at that row's position is passed to the row's MyGroupView through setInfo.
 */
package com.valdano.source;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MyGroupListAdapter extends RecyclerView.Adapter<MyGroupListAdapter.MyViewHolder> {

    /**
     * Held by reference and read on every bind and count, so later changes to the list appear once
     * the RecyclerView is notified of them.
     */
    private List<Group> _elements  = null;

    public MyGroupListAdapter(List<Group> list) {
        this._elements = list;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MyGroupView _myGroupView;

        public MyViewHolder(View view) {
            super(view);
            // The view is looked up once per holder, so rebinding a recycled row only calls
            // setInfo.
            _myGroupView = view.findViewById(R.id.myGroupView);
        }
    }




    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_group_list_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Group element = _elements.get(position);
        holder._myGroupView.setInfo(element);
    }

    @Override
    public int getItemCount() {
        return _elements.size();
    }
}
