/*
 * Shows the stored button id and lets the user replace it with a random ten-character id, which is
 * saved to ButtonDB and ConstStr.CURRENT_ID. The test button broadcasts a handshake with the shown
 * id and the current key and port on a new BroadCastUdp thread.
 */
package com.mellador.buttonapp.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellador.buttonapp.R;
import com.mellador.buttonapp.db.ButtonDB;
import com.mellador.buttonapp.socket.BroadCastUdp;
import com.mellador.buttonapp.socket.ConstStr;
import com.mellador.buttonapp.util.ActionEvent;
import com.mellador.buttonapp.util.NetUtil;

public class MatchingFragment extends Fragment {


	private TextView btn_id = null;
	private Button btn_random = null;
	private Button btn_test = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.matching_win, container,
				false);
		btn_test = (Button) rootView.findViewById(R.id.btn_test);
		btn_random = (Button) rootView.findViewById(R.id.btn_random);
		btn_id = (TextView) rootView.findViewById(R.id.btn_id);

		initRandomButton();
		initTestButton();
		initValue();
		return rootView;
	}

	private void initValue() {
		ButtonDB dbMng = new ButtonDB(getActivity());
		btn_id.setText(dbMng.getBUTTON_ID());
	}

	private void initTestButton() {
		btn_test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				try {
					// Sends the id exactly as displayed, whether it is the stored one or a freshly
					// drawn one.
					sendMessage(btn_id.getText().toString(),
							(char) (ConstStr.CURRENT_KEY),
							ConstStr.CURRENT_PORT);
				} catch (Error ex) {
					Toast.makeText(getActivity(), "发送失败：" + ex.getMessage(),
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	/**
	 * The char key widens back to its code in getData, so the default CURRENT_KEY is sent as
	 * key:32. The random number only names the thread, and the null Handler makes BroadCastUdp
	 * report its results by toast on the main thread.
	 */
	private void sendMessage(String id, char key, int service_port) {
		byte[] buffer = ActionEvent.getData(id, key, ActionEvent.HANDSHAKE)
				.getBytes();
		String tip = NetUtil.getRandomNumber() + "";
		BroadCastUdp broadCastUdp = new BroadCastUdp(
				this.getActivity(), tip, buffer, service_port, null);
		broadCastUdp.start();
	}

	private void initRandomButton() {
		btn_random.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String randomStr = "";
				// Each of the ten draws picks an index from 0 to 61. Indices 0 to 9 become digits,
				// 10 to 35 become 'A' to 'Z' and 36 to 61 become 'a' to 'z'; for example, 12 gives
				// 'C' and 40 gives 'e'.
				for (int i = 0; i < 10; i++) {
					int ss = (int) Math.floor(Math.random() * 62);
					if (ss < 10) {
						randomStr += (char) ('0' + ss);
					} else if (ss < 36) {
						randomStr += (char) ('A' + ss - 10);
					} else {
						randomStr += (char) ('a' + ss - 10 - 26);
					}

				}

				btn_id.setText(randomStr);

				try {
					// The new id is stored and made current right after it is shown; drawing one
					// sends nothing.
					ButtonDB dbMng = new ButtonDB(getActivity());
					dbMng.setBUTTON_ID(btn_id.getText().toString());
					ConstStr.CURRENT_ID = btn_id.getText().toString();
				} catch (Error ex) {
					Toast.makeText(getActivity(),
							"保存对码失败：" + ex.getMessage(), Toast.LENGTH_LONG).show();
				}

			}
		});
	}
}
