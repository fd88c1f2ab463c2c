/*
 * Edits the button id, shown in the password field and loaded from ButtonDB. The test button saves
 * the typed text to ButtonDB and ConstStr.CURRENT_ID, broadcasts a handshake with it and the
 * current key and port, then shows a timestamped tip and reveals the lottery button. The lottery
 * button saves the text the same way and swaps the container for a PlaceHolderFragment.
 */
package com.mellador.buttonapp.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mellador.buttonapp.R;
import com.mellador.buttonapp.db.ButtonDB;
import com.mellador.buttonapp.socket.BroadCastUdp;
import com.mellador.buttonapp.socket.ConstStr;
import com.mellador.buttonapp.util.ActionEvent;
import com.mellador.buttonapp.util.KeyConst;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ModifyPasswdFragment extends Fragment {

	public ModifyPasswdFragment() {
	}

	public Button btn_test = null;
	public EditText in_passwd = null;
	public TextView modify_passwd_Tip = null;

	/**
	 * Made visible by sendMessage once a test broadcast has been started.
	 */
	public Button btn_lottery = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.modify_passwd_win, container,
				false);
		btn_test = (Button) rootView.findViewById(R.id.btn_test);
		btn_lottery = (Button) rootView.findViewById(R.id.btn_lottery);
		modify_passwd_Tip = (TextView) rootView.findViewById(R.id.in_tip);
		in_passwd = (EditText) rootView.findViewById(R.id.in_passwd);

		initTestButton();
		initLotteryBtn();
		initValue();
		return rootView;
	}

	private void initValue() {
		ButtonDB dbMng = new ButtonDB(getActivity());
		in_passwd.setText(dbMng.getBUTTON_ID());
	}

	private void initTestButton() {
		btn_test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				try {
					ButtonDB dbMng = new ButtonDB(getActivity());
					// The id is saved before sending, so the broadcast carries the text as typed.
					dbMng.setBUTTON_ID(in_passwd.getText().toString());
					ConstStr.CURRENT_ID = in_passwd.getText().toString();
					sendMessage(ConstStr.CURRENT_ID, ConstStr.CURRENT_KEY,
							ConstStr.CURRENT_PORT);
				} catch (Error ex) {
					ex.printStackTrace();
				}

			}
		});

	}

	private void initLotteryBtn() {
		btn_lottery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ButtonDB dbMng = new ButtonDB(getActivity());
				dbMng.setBUTTON_ID(in_passwd.getText().toString());
				ConstStr.CURRENT_ID = in_passwd.getText().toString();
				// Adding to the back stack lets Back return from PlaceHolderFragment to this
				// screen.
				getActivity().getSupportFragmentManager().beginTransaction()
						.addToBackStack(null)
						.replace(R.id.container, new PlaceHolderFragment())
						.commit();
			}
		});
	}

	private void sendMessage(String id, int key, int service_port) {
		byte[] buffer = ActionEvent.getData(id, key, ActionEvent.HANDSHAKE)
				.getBytes();
		// Here the id itself becomes the sending thread's name.
		BroadCastUdp broadCastUdp = new BroadCastUdp(this.getActivity(), id,
				buffer, service_port, null);
		broadCastUdp.start();

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = new Date();
		// getKeyByValue turns the key code back into its label, e.g. 32 into "空格"; a code missing
		// from the table gives null, which prints as "null".
		String tipText = df.format(dt) + "发送:" + KeyConst.getKeyByValue(key)
				+ "\n" + "请确认在电脑的“安卓按钮”页面收到测试连接";
		modify_passwd_Tip.setText(tipText);
		// The tip and button are updated right after start, so they appear whether or not the
		// broadcast later succeeds.
		btn_lottery.setVisibility(View.VISIBLE);
	}
}
