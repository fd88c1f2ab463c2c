/*
 * Inflates the handshake layout and exposes its password field and tip text as public fields for
 * other code to read or fill. Both fields stay null until onCreateView has run.
 */
package com.mellador.buttonapp.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mellador.buttonapp.R;

public class HandshakeFragment extends Fragment {

	public HandshakeFragment() {
	}

	public EditText in_passwd = null;
	public TextView handshake_doingTip = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.handshake_win, container,
				false);

		in_passwd = (EditText) rootView.findViewById(R.id.in_passwd);
		// The layout id in_doingTip is bound to handshake_doingTip.
		handshake_doingTip = (TextView) rootView.findViewById(R.id.in_doingTip);
		return rootView;
	}
}
