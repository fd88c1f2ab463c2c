/*
 * Runs the main send screen, where touching the image button sends press and release events for
 * the saved button ID. onCreateView binds the views, attaches the touch listeners, copies the ID,
 * port and key from ButtonDB into the static ConstStr fields and builds the Handler. Every send
 * follows the same path: ActionEvent.getData(id, key, label) builds the payload, the single shared
 * broadServer receives it through initValues, and a new Thread runs it. A worker reports back
 * through the Handler, which shows a toast. After an accepted release, showRegist checks
 * registration and caches the result in isRegist.
 */
package com.mellador.buttonapp.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellador.buttonapp.R;
import com.mellador.buttonapp.db.ButtonDB;
import com.mellador.buttonapp.db.Identity;
import com.mellador.buttonapp.socket.BroadCastUdpRunable;
import com.mellador.buttonapp.socket.ConstStr;
import com.mellador.buttonapp.util.ActionEvent;
import com.mellador.buttonapp.util.NetUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceHolderFragment extends Fragment {

	private Button btn_send = null;
	private ImageButton imagebtn_send = null;
	/**
	 * Passed to every send thread; message type 1 with a "MSG" string becomes a toast. It is
	 * assigned in onCreateView, so it exists before any touch can reach the listener.
	 */
	private Handler handler = null;
	private LinearLayout in_layout = null;
	private TextView in_titleTip = null;

	/**
	 * Drives OneTask through initTimer: the first run comes after 3000 ms, then one run every 1000
	 * ms.
	 */
	private Timer timer = new Timer();
	/**
	 * Set once Identity.validate succeeds, so later releases skip the check and the dialog.
	 */
	private boolean isRegist = false;

	/**
	 * Time in ms of the last accepted ACTION_DOWN, used for the 200 ms repeat filter.
	 */
	private long lastTouchTime = 0;
	/**
	 * Last accepted action; an ACTION_UP is sent only when this is ACTION_DOWN, so a filtered
	 * press also suppresses its release.
	 */
	private int lastAction = 0;

	/**
	 * One runnable instance shared by all sends; initValues overwrites its fields just before each
	 * new thread starts it.
	 */
	private BroadCastUdpRunable broadServer = new BroadCastUdpRunable();

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only type 1 is handled, and a null or empty text shows nothing.
				if (msg.what == 1) {
					String msgstr = msg.getData().getString("MSG");
					if (msgstr != null && msgstr.length() > 0) {
						Toast.makeText(getActivity(), msgstr, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		};
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, container,
				false);
		btn_send = (Button) rootView.findViewById(R.id.btn_send);
		imagebtn_send = (ImageButton) rootView.findViewById(R.id.imagebtn_send);
		in_layout = (LinearLayout) rootView.findViewById(R.id.in_layout);
		in_titleTip = (TextView) rootView.findViewById(R.id.in_titleTip);
		initSendBtn();
		// Values must be in ConstStr before the first touch, because the listener reads them
		// directly.
		initValues();
		initHandler();
		ConstStr.getBroadcastAddress();

		return rootView;
	}

	private void clearViewStack() {
		getActivity().getSupportFragmentManager().popBackStackImmediate(
				PlaceHolderFragment.class.getName(), 0);
	}

	private void initTimer() {
		OneTask secondTask = new OneTask();
		timer.schedule(secondTask, 3000, 1000);
	}

	private void initValues() {
		try {
			ButtonDB dbMng = new ButtonDB(getActivity());
			ConstStr.CURRENT_ID = dbMng.getBUTTON_ID();
			// If parsing fails, CURRENT_ID is already updated, but the port and key keep whatever
			// ConstStr held before.
			ConstStr.CURRENT_PORT = Integer.parseInt(dbMng.getPORT());
			ConstStr.CURRENT_KEY = Integer.parseInt(dbMng.getSEND_KEY());
		} catch (Error | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private void initSendBtn() {
		// Touching the surrounding layout shows the hint again; returning true consumes the event.
		in_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				in_titleTip.setVisibility(View.VISIBLE);
				return true;
			}
		});
		imagebtn_send.setOnTouchListener(onTouch);
	}

	private void startFlick(View view) {

		if (null == view) {

			return;
		}

		// Fades from full opacity to 0.1 in 100 ms, then reverses, repeating without end, so the
		// button blinks while held.
		Animation alphaAnimation = new AlphaAnimation(1, 0.1f);
		alphaAnimation.setDuration(100);// 设置动画持续时间

		alphaAnimation.setInterpolator(new LinearInterpolator());// 不断变化的动画

		alphaAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数

		alphaAnimation.setRepeatMode(Animation.REVERSE);

		view.startAnimation(alphaAnimation);

	}

	private void stopFlick(View view) {

		if (null == view) {

			return;
		}

		// Clears the endless blink, then plays a short one: 50 ms with 5 reverse repeats gives 6
		// passes, about 300 ms.
		view.clearAnimation();
		Animation alphaAnimation = new AlphaAnimation(1, 0.1f);
		alphaAnimation.setDuration(50);// 设置动画持续时间

		alphaAnimation.setInterpolator(new LinearInterpolator());// 不断变化的动画

		alphaAnimation.setRepeatCount(5);// 设置重复次数

		alphaAnimation.setRepeatMode(Animation.REVERSE);

		view.startAnimation(alphaAnimation);

	}

	// 发送按钮事件监听
	View.OnTouchListener onTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Without an ID, the listener is removed, so this fragment instance stops sending
			// until a new one is created.
			if (!checkButtonId()) {
				imagebtn_send.setOnTouchListener(null);
				return true;
			}
			in_titleTip.setVisibility(View.INVISIBLE);
			// A fresh random number is passed with each send as its name.
			String name = ""+NetUtil.getRandomNumber();
			Date dt = new Date();
			// Recorded for every event, including presses that the 200 ms filter then drops.
			ConstStr.lastEventTime = dt.getTime();
			ConstStr.lastEvent = event.getAction();
			// Button press and release events are sent with their own labels, with no blink and no
			// filtering.
			if (event.getAction() == MotionEvent.ACTION_BUTTON_PRESS) {
				byte[] data = ActionEvent.getData(ConstStr.CURRENT_ID,
						ConstStr.CURRENT_KEY,"BUTTON_PRESS").getBytes();
				broadServer.initValues(getActivity(), name, data,
						ConstStr.CURRENT_PORT, handler);
				Thread t = new Thread(broadServer);
				t.start();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE) {
				byte[] data = ActionEvent.getData(ConstStr.CURRENT_ID,
						ConstStr.CURRENT_KEY,"BUTTON_RELEASE").getBytes();
				broadServer.initValues(getActivity(), name, data,
						ConstStr.CURRENT_PORT, handler);
				Thread t = new Thread(broadServer);
				t.start();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				// 忽略200毫秒内的重复按下
				Date now = new Date();				
				// Example: a press at 1000 ms is sent, and a press at 1150 ms is dropped because
				// 150 < 200.
				if((now.getTime() - lastTouchTime) < 200){
					return true;
				}
				lastTouchTime = now.getTime();
				
				byte[] data = ActionEvent.getData(ConstStr.CURRENT_ID,
						ConstStr.CURRENT_KEY,"ACTION_DOWN").getBytes();
				startFlick(imagebtn_send);
				broadServer.initValues(getActivity(), name, data,
						ConstStr.CURRENT_PORT, handler);
				Thread t = new Thread(broadServer);
				t.start();
				lastAction = event.getAction();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				
				// Continuing the example: the release after the dropped press finds lastAction
				// still ACTION_UP and is not sent.
				if(lastAction != MotionEvent.ACTION_DOWN){
					return true;
				}
				
				stopFlick(imagebtn_send);
				
				byte[] data = ActionEvent.getData(ConstStr.CURRENT_ID,
						ConstStr.CURRENT_KEY,"ACTION_UP").getBytes();
				broadServer.initValues(getActivity(), name, data,
						ConstStr.CURRENT_PORT, handler);
				Thread t = new Thread(broadServer);
				t.start();
				
				lastAction = event.getAction();
				
				// Registration is checked after each accepted release, not on press.
				showRegist();

				return true;
			}
			// Other actions, such as move or cancel, are left unconsumed.
			return false;
		}
	};

	// 定时器
	class OneTask extends TimerTask {
		/**
		 * Counts runs: odd runs send ACTION_DOWN and even runs send ACTION_UP, so run 1 presses,
		 * run 2 releases, and so on, one step per second.
		 */
		private int id = 0;

		@Override
		public void run() {
			id++;
			System.out.println("timer" + id + ":  正在 执行。。");
			String name = ""+NetUtil.getRandomNumber();
			if (id % 2 == 1) {
				byte[] data = ActionEvent.getData(ConstStr.CURRENT_ID,
						ConstStr.CURRENT_KEY,"ACTION_DOWN").getBytes();
				broadServer.initValues(getActivity(), name, data,
						ConstStr.CURRENT_PORT, handler);
				Thread t = new Thread(broadServer);
				t.start();
				t.interrupt();
				return;
			} else {
				byte[] data = ActionEvent.getData(ConstStr.CURRENT_ID,
						ConstStr.CURRENT_KEY,"ACTION_UP").getBytes();
				broadServer.initValues(getActivity(), name, data,
						ConstStr.CURRENT_PORT, handler);
				Thread t = new Thread(broadServer);
				t.start();
				t.interrupt();
			}
		}
	}

	// 检查是否已填写接入码
	private boolean checkButtonId() {

		// A null or empty ID opens a dialog whose confirm button replaces the container with
		// ModifyPasswdFragment on the back stack, and the check returns false.
		if ((ConstStr.CURRENT_ID == null || ConstStr.CURRENT_ID.length() == 0)) {
			Dialog alertDialog = new AlertDialog.Builder(getActivity())
					.setTitle("提示")
					.setMessage("您还未填写接入码，请先填写接入码。")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									getActivity()
											.getSupportFragmentManager()
											.beginTransaction()
											.addToBackStack(null)
											.replace(R.id.container,
													new ModifyPasswdFragment())
											.commit();
								}
							}).create();
			alertDialog.show();
			return false;
		} else {
			return true;
		}
	}

	private void showRegist() {
		if (isRegist) {
			return;
		}
		Identity id = new Identity(getActivity());
		// On failure, isRegist stays false, so the next accepted release asks again.
		if (id.validate()) {
			isRegist = true;
		} else {
			Dialog alertDialog = new AlertDialog.Builder(getActivity())
					.setTitle("请注册")
					.setMessage("您还未注册，请先注册再使用。")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									getActivity()
											.getSupportFragmentManager()
											.beginTransaction()
											.addToBackStack(null)
											.replace(R.id.container,
													new RegistFragment())
											.commit();
								}
							}).create();
			alertDialog.show();
		}
	}
	
	/**
	 * Adds a full-screen Button as a phone-type window through the application WindowManager. The
	 * window takes no key focus and is not touch-modal; clicking it opens a new
	 * PlaceHolderFragment on the back stack.
	 */
	public void displayWindow(Context cxt){
		Button regBtn = new Button(cxt.getApplicationContext());
		regBtn.setText("请注册");
		// 获取 WindowManager
		WindowManager wm = (WindowManager)cxt.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wmParams =new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
        wmParams.format=PixelFormat.RGBA_8888;
 
        wmParams.flags =    
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  
          | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
 
       wmParams.width = WindowManager.LayoutParams.FILL_PARENT;
       wmParams.height = WindowManager.LayoutParams.FILL_PARENT;
       wm.addView(regBtn, wmParams);
       regBtn.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View view) {
    	    	getActivity().getSupportFragmentManager()
				.beginTransaction()
				.addToBackStack(null)
				.replace(R.id.container,
						new PlaceHolderFragment())
				.commit();
    	  
    	    }
    	});
       
	}

}
