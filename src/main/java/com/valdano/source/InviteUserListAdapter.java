/*
 * RecyclerView adapter that shows each User as a row inflated from invite_user_list_layout and
 * passes it to the row's InviteUserView. It keeps the caller's list object, so InviteFriendScreen
 * edits _listStore in place and then calls notifyDataSetChanged.
 */
package com.valdano.source;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class InviteUserListAdapter extends RecyclerView.Adapter<InviteUserListAdapter.MyViewHolder> {
	
	private List<User> _elements = null;
	public InviteUserListAdapter(List<User> elements){
		this._elements = elements;		
	}
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public InviteUserView _inviteUserView;
		
	    public MyViewHolder(View view) {
	        super(view);
			_inviteUserView = (InviteUserView) view.findViewById(R.id.inviteUserView);
	    }
	}
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    View itemView = LayoutInflater.from(parent.getContext())
	            .inflate(R.layout.invite_user_list_layout, parent, false);
	    return new MyViewHolder(itemView);
	}
	
	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		 // Rebinding at each position lets recycled rows show the current list entry.
		 holder._inviteUserView.setInfo(_elements.get(position));
	}
	@Override
	public int getItemCount() {
	    return _elements.size();
	}
}
