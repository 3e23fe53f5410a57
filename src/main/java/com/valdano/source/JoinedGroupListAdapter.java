/*
 * Binds a list of Group objects to RecyclerView rows, each inflated from joined_group_list_layout
 * and shown through its JoinGroupView. The list is held by reference, not copied, so callers
 * change it in place and then notify the adapter.
 */
package com.valdano.source;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class JoinedGroupListAdapter extends RecyclerView.Adapter<JoinedGroupListAdapter.MyViewHolder> {

    private List<Group> _elements;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public JoinGroupView _joinGroupView;

        public MyViewHolder(View view) {
            super(view);
            _joinGroupView = (JoinGroupView) view.findViewById(R.id.joinGroupView);
        }
    }

    public JoinedGroupListAdapter(List<Group> elements) {
        this._elements = elements;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.joined_group_list_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Rows are recycled, so setInfo runs again with this position's group each time a row is
        // reused.
        holder._joinGroupView.setInfo(_elements.get(position));
    }

    @Override
    public int getItemCount() {
        return _elements.size();
    }
}
