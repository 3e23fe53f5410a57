/*
 * Feeds a RecyclerView with join-group requests. Each holder inflates one row layout and looks up
 * its JoinGroupRequestView once, and binding passes the request at that position to the view's
 * setInfo.
 */
package com.valdano.source;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class JoinGroupRequestListAdapter extends RecyclerView.Adapter<JoinGroupRequestListAdapter.MyViewHolder> {
    private List<GroupRequest> _elements;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public JoinGroupRequestView _joinGroupRequestView;

        public MyViewHolder(View view) {
            super(view);
            _joinGroupRequestView = (JoinGroupRequestView)view.findViewById(R.id.joinGroupRequestView);
        }
    }


    public JoinGroupRequestListAdapter(List<GroupRequest> elements) {
        // Keeps the caller's list by reference, so rows the screen adds or removes show up once it
        // calls a notify method.
        _elements = elements;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.join_group_request_list_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
    	holder._joinGroupRequestView.setInfo(_elements.get(position));
    }

    @Override
    public int getItemCount() {
        return _elements.size();
    }
}
