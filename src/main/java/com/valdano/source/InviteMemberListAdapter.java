/*
 * RecyclerView adapter that shows each User of a list as a row inflated from
 * invite_member_list_layout and hands that User to the row's InviteMemberView. It keeps the list
 * it was given, so the owner's later changes appear after a notify call.
 */
package com.valdano.source;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class InviteMemberListAdapter extends RecyclerView.Adapter<InviteMemberListAdapter.MyViewHolder> {

	private List<User> _elements = null;
	public InviteMemberListAdapter(List<User> elements){
		this._elements = elements;		
	}
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public InviteMemberView _inviteMemberView;
		
	    public MyViewHolder(View view) {
	        super(view);
			_inviteMemberView = (InviteMemberView) view.findViewById(R.id.inviteMemberView);
	    }
	}
	
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    View itemView = LayoutInflater.from(parent.getContext())
	            .inflate(R.layout.invite_member_list_layout, parent, false);
	    return new MyViewHolder(itemView);
	}
	
	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		 // Each bind calls setInfo, so a recycled row fully takes on the new user.
		 holder._inviteMemberView.setInfo(_elements.get(position));
	}
	@Override
	public int getItemCount() {
	    return _elements.size();
	}
}
