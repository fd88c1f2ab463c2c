/*
 * Runs the registration screen. onCreateView reads the sequence code from ButtonDB and shows it.
 * The submit button checks the order number and Identity.uid, disables itself, and starts
 * downloadRun on a new thread. That thread asks RegistWebservice for a code using the order number
 * and sequence code, accepts only replies prefixed "ok:", verifies the rest with
 * Identity.checkSeqAndCode and stores it through ButtonDB. A dialog then re-enables the button or
 * moves to PlaceHolderFragment.
 */
package com.mellador.buttonapp.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mellador.buttonapp.R;
import com.mellador.buttonapp.db.ButtonDB;
import com.mellador.buttonapp.db.Identity;
import com.mellador.buttonapp.webservice.RegistWebservice;

public class RegistFragment extends Fragment {

	/**
	 * Read once in onCreateView; it is both displayed and sent with the request by downloadRun.
	 */
	private String seqCode = null;

	public EditText in_taobaoOrder = null;

	public Button btn_submit = null;

	public EditText in_s_seqCode = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.regist_win, container, false);
		in_taobaoOrder = (EditText) rootView.findViewById(R.id.in_taobaoOrder);
		btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
		in_s_seqCode = (EditText) rootView.findViewById(R.id.in_s_seqCode1);

		ButtonDB db = new ButtonDB(getActivity());
		seqCode = db.getSeqCode();

		in_s_seqCode.setText(seqCode);

		initSubmitListen();
		return rootView;
	}

	private void initSubmitListen() {
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String taobaoOrder = in_taobaoOrder.getText().toString();
				// Checks run in order: empty, then shorter than 10 characters (for example,
				// "12345" gets the too-short toast), then a missing Identity.uid; only if all pass
				// is a request made.
				if (taobaoOrder == null || taobaoOrder.length() == 0) {
					// 在淘宝购买的订单号为空时，提示用户
					Toast.makeText(getActivity(), "请填写淘宝订单号。",
							Toast.LENGTH_LONG).show();
				} else if (taobaoOrder.length() < 10) {
					// 在淘宝购买的订单号过短
					Toast.makeText(getActivity(),
							"位数过短。\n请填写您在淘宝上购买的订单号。", Toast.LENGTH_LONG)
							.show();
				} else if (Identity.uid == null || Identity.uid.length() == 0) {
					Toast.makeText(getActivity(), "无法获取唯一标识。\n请更换设备使用。",
							Toast.LENGTH_LONG).show();
				} else {
					// Stays unclickable while the request runs, so a second tap cannot start a
					// parallel request.
					btn_submit.setClickable(false);
					new Thread(downloadRun).start();
				}
			}
		});
	}

	Runnable downloadRun = new Runnable() {
		@Override
		public void run() {

			// Prepares a Looper on this worker thread so the dialogs below can be built and shown
			// here; Looper.loop at the end then blocks the thread handling its queue.
			Looper.prepare();
			RegistWebservice rs = new RegistWebservice();
			String result = rs.getRegCode(getActivity(), in_taobaoOrder
					.getText().toString(), seqCode);
			// A null reply, one of 3 characters or fewer, or one not starting with "ok:" is a
			// failure, and the raw reply is shown. For example, "ok:" alone fails, while "ok:ABC"
			// gives the code "ABC".
			if (result == null || result.length() <= 3
					|| !result.substring(0, 3).equals("ok:")) {
				// 未获取到注册码，显示返回信息
				Dialog alertDialog = new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage(result)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// Both confirm and cancel re-enable submit, so the user
										// can try again.
										btn_submit.setClickable(true);
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(
											DialogInterface dialogInterface) {
										btn_submit.setClickable(true);
									}
								}).setCancelable(true).create();
				alertDialog.show();
			} else {
				String regCode = result.substring(3, result.length());
				// The code is saved only if it matches the sequence code.
				if (Identity.checkSeqAndCode(seqCode, regCode)) {
					ButtonDB db = new ButtonDB(getActivity());
					db.setRegistCode(regCode);
					Dialog alertDialog = new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage("注册成功。")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {

											// Confirming success opens a fresh
											// PlaceHolderFragment; cancelling instead leaves
											// submit disabled.
											getFragmentManager()
													.beginTransaction()
													.addToBackStack(null)
													.replace(R.id.container,
															new PlaceHolderFragment())
													.commit();
										}
									})
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialogInterface) {
											btn_submit.setClickable(false);
										}
									}).setCancelable(true).create();
					alertDialog.show();
				} else {
					// 校验失败
					Dialog alertDialog = new AlertDialog.Builder(
							getActivity())
							.setTitle("提示")
							.setMessage("校验失败。")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											// After a failed check, both confirm and cancel allow
											// a retry.
											btn_submit.setClickable(true);
										}
									})
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialogInterface) {
											btn_submit.setClickable(true);
										}
									}).setCancelable(true).create();
					alertDialog.show();
				}
			}

			Looper.loop();
		}
	};

}
