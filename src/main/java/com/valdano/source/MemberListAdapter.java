/*
 * Shows each User in a list as a MemberView row inflated from member_list_layout. The adapter
 * keeps a reference to the list rather than a copy, so the caller must notify it after changing
 * the list.
 */
package com.valdano.source;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.MyViewHolder>
{
    private List<User> _elements;

    public MemberListAdapter(List<User> elements)
    {
        _elements = elements;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public MemberView _memberView;

        public MyViewHolder(View view)
        {
            super(view);
            // The MemberView is found once per holder and reused each time the row is bound.
            _memberView = (MemberView)view.findViewById(R.id.memberView);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_list_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        // Position indexes straight into the list, so it stays valid only while the list matches
        // the adapter's last notified size.
        holder._memberView.setInfo(_elements.get(position));
    }

    @Override
    public int getItemCount()
    {
        return _elements.size();
    }
}
