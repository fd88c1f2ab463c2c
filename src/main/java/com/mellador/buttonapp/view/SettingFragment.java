/*
 * Runs a settings screen where the user types a port and picks a key name from a spinner filled
 * with KeyConst's list, both prefilled from the values ButtonDB has stored. Pressing save stores
 * the port at once. If Identity validates, it then stores the chosen key, copies port and key into
 * ConstStr's static fields, and broadcasts a handshake over UDP. If Identity does not validate, a
 * dialog leads to RegistFragment instead. After a send, the tip text is set and the lottery button
 * is made visible; that button swaps PlaceHolderFragment into the container.
 */
package com.mellador.buttonapp.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellador.buttonapp.R;
import com.mellador.buttonapp.db.ButtonDB;
import com.mellador.buttonapp.db.Identity;
import com.mellador.buttonapp.socket.BroadCastUdp;
import com.mellador.buttonapp.socket.ConstStr;
import com.mellador.buttonapp.util.ActionEvent;
import com.mellador.buttonapp.util.KeyConst;
import com.mellador.buttonapp.util.NetUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SettingFragment extends Fragment {

	private ArrayAdapter<String> arr_adapter;
	private Button btn_save = null;
	private TextView send_port = null;
	private TextView setting_tip = null;
	private Button setting_btn_lottery = null;
	private TextView btn_key = null;
	private Spinner spinner1 = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting, container,
				false);

		btn_save = (Button) rootView.findViewById(R.id.btn_save);
		send_port = (TextView) rootView.findViewById(R.id.in_port);
		spinner1 = (Spinner) rootView.findViewById(R.id.spinner1);

		setting_tip = (TextView) rootView.findViewById(R.id.in_setting_tip);
		setting_btn_lottery = (Button) rootView
				.findViewById(R.id.setting_btn_lottery);
		// 将可选内容与ArrayAdapter连接起来
		arr_adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, KeyConst.getData_List());

		// 将adapter 添加到spinner中
		arr_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(arr_adapter);
		// The adapter must be attached first, because initKeyValue selects by index in the same
		// list the adapter shows.
		initValue();
		initSaveButton();

		initLotteryBtn();
		return rootView;
	}

	private boolean initKeyValue() {
		ButtonDB db_mng = new ButtonDB(getActivity());
		// The stored key is a numeric string mapped back to its display name. Integer.parseInt
		// throws NumberFormatException if it is not a whole number, and nothing here catches that.
		String select_name = KeyConst.getKeyByValue(Integer.parseInt(db_mng
				.getSEND_KEY()));
		List<String> data_list = KeyConst.getData_List();
		// Linear search for the name's position. If the name is the third entry, selection becomes
		// 2. With no match, the spinner keeps its default selection.
		for (int i = 0; i < data_list.size(); i++) {
			String current_value = data_list.get(i);
			if (current_value.equals(select_name)) {
				spinner1.setSelection(i);
				break;
			}
		}
		return true;
	}

	private boolean initValue() {
		ButtonDB db_mng = new ButtonDB(getActivity());
		send_port.setText(db_mng.getPORT());
		initKeyValue();
		return true;
	}

	private void sendMessage(String id, char send_key, int port) {
		byte[] data = ActionEvent.getData(id, send_key, "HANDSHAKE")
				.getBytes();
		// A random number serves as the name passed to the broadcast thread.
		String name = "" + NetUtil.getRandomNumber();
		new BroadCastUdp(getActivity(), name, data, port, null).start();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 设置日期格式
		Date dt = new Date();
		// The tip shows the send time and the key's display name, and asks the user to confirm the
		// test on the computer side.
		String str = df.format(dt) + "发送:"
				+ KeyConst.getKeyByValue(send_key) + "\n"
				+ "请确认在电脑的“安卓按钮”页面收到测试连接";
		setting_tip.setText(str);
		setting_btn_lottery.setVisibility(View.VISIBLE);

	}

	private void initLotteryBtn() {
		setting_btn_lottery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// 添加到返回栈，以便按返回键返回
				fm.beginTransaction().addToBackStack(null)
						.replace(R.id.container, new PlaceHolderFragment())
						.commit();
				
			}
		});

	}

	private void initSaveButton() {
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ButtonDB db_mng = new ButtonDB(getActivity());
					// The port is written before the registration check, so it is kept even when
					// the user is not registered.
					db_mng.setPORT(send_port.getText().toString());
					Identity id = new Identity(getActivity());
					if (!id.validate()) {
						Dialog alertDialog = new AlertDialog.Builder(
								getActivity())
								.setTitle("请注册")
								.setMessage("您还未注册，注册后才可以修改按键。")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												FragmentManager fm = getActivity()
														.getSupportFragmentManager();
												// 添加到返回栈，以便按返回键返回
												fm.beginTransaction()
														.addToBackStack(null)
														.replace(
																R.id.container,
																new RegistFragment())
														.commit();
											}
										}).create();
						alertDialog.show();
					} else {

						// The key is stored as the string form of the value KeyConst gives for the
						// selected name.
						db_mng.setSEND_KEY(KeyConst.getValueByKey(
								(String) spinner1.getSelectedItem())
								.toString());
						// A non-numeric port throws NumberFormatException here, which the catch
						// below takes. The key is already stored by then, but nothing is sent.
						ConstStr.CURRENT_PORT = Integer.parseInt(send_port
								.getText().toString());
						ConstStr.CURRENT_KEY = Integer.parseInt(KeyConst
								.getValueByKey(
										(String) spinner1.getSelectedItem())
								.toString());
						// The key value is narrowed to a char for the payload. For example, a
						// value of 65 becomes 'A'.
						sendMessage(ConstStr.CURRENT_ID,
								(char) ConstStr.CURRENT_KEY,
								ConstStr.CURRENT_PORT);
					}
				} catch (Error | NumberFormatException e) {
					// Failures are only printed, so the screen shows no message and the tip stays
					// unchanged.
					e.printStackTrace();
				}
			}
		});
	}
}
