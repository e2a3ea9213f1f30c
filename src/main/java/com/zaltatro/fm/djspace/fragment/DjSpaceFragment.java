/*
 * Inflates fragment_dj_space and titles it from the DJ_NAME argument; the back arrow pops the
 * fragment manager's back stack. The create-live button shows only when DJ_ID equals the signed-in
 * user's id. A tap on it opens CreateDJLivingActivity with "from" set to 0.
 */
package com.zaltatro.fm.djspace.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.djspace.activity.CreateDJLivingActivity;
import com.zaltatro.framework.component.user.UserSession;

/**
 * A DJ's space (arguments DJ_ID, DJ_NAME): the DJ's name, and for the signed-in DJ's own space the
 * button that opens or schedules a live room.
 */
public class DjSpaceFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dj_space, container, false);
		// Missing arguments are treated as an empty bundle, so the getString defaults below apply.
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		// The "" default keeps the equals call below from running on null.
		String djId = args.getString("DJ_ID", "");
		((TextView) view.findViewById(R.id.common_title_txt)).setText(args.getString("DJ_NAME", ""));
		view.findViewById(R.id.common_title_back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This returns to the previous screen only if this fragment was added with a
				// back-stack entry.
				getFragmentManager().popBackStack();
			}
		});
		View createLive = view.findViewById(R.id.btn_createdjliving_start);
		// A null user id makes equals false, so the button stays hidden.
		createLive.setVisibility(djId.equals(UserSession.getCurrentUser().getUserId()) ? View.VISIBLE : View.GONE);
		createLive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), CreateDJLivingActivity.class).putExtra("from", 0));
			}
		});
		return view;
	}
}
