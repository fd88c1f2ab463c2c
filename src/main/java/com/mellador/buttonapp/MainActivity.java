/*
 * Hosts the app's single fragment container. On start it syncs the stored registration identity
 * with this device, then copies the button id, port and key from the preferences database into
 * ConstStr's static fields. It picks the first fragment by whether a button id is set. The options
 * menu then swaps fragments in the container or ends the process.
 */
package com.mellador.buttonapp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import com.mellador.buttonapp.db.ButtonDB;
import com.mellador.buttonapp.db.Identity;
import com.mellador.buttonapp.socket.ConstStr;
import com.mellador.buttonapp.view.ModifyPasswdFragment;
import com.mellador.buttonapp.view.PlaceHolderFragment;
import com.mellador.buttonapp.view.RegistFragment;
import com.mellador.buttonapp.view.RegistSuccessFragment;
import com.mellador.buttonapp.view.SettingFragment;

public class MainActivity extends ActionBarActivity {

	private Button btn_send = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// checkIsCopy runs before initValues and before any registration check, because it
		// rewrites the UID and SEQCODE rows when they are empty or do not match this device.
		Identity id = new Identity(this);
		new ButtonDB(this);
		id.checkIsCopy();
		
		initValues();

		// After recreation the fragment manager restores its own fragments, so adding one here
		// again would put a duplicate in the container.
		if (savedInstanceState == null) {

			// A fresh database seeds BUTTON_ID as an empty string, so the first launch opens
			// ModifyPasswdFragment; once an id is stored, PlaceHolderFragment opens instead.
			if ((ConstStr.CURRENT_ID == null)
					|| (ConstStr.CURRENT_ID.length() == 0)) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.container, new ModifyPasswdFragment())
						.commit();
			} else {
				getSupportFragmentManager().beginTransaction()
				.add(R.id.container, new PlaceHolderFragment()).commit();
			}
		}
	}

	/**
	 * Fields are assigned in order, so if PORT fails to parse, CURRENT_ID is already set while the
	 * port and key keep their old values. The seeded "7076" and "32" parse to 7076 and 32. A
	 * missing row makes ButtonDB.get return null, and parseInt rejects that with a
	 * NumberFormatException that is only printed.
	 */
	private void initValues() {
		try {
			ButtonDB dbMng = new ButtonDB(MainActivity.this);
			ConstStr.CURRENT_ID = dbMng.getBUTTON_ID();
			ConstStr.CURRENT_PORT = Integer.parseInt(dbMng.getPORT());
			ConstStr.CURRENT_KEY= Integer.parseInt(dbMng.getSEND_KEY());
		} catch (Error | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// 如果选择了setting菜单，切换到设置页面
		if (id == R.id.action_settings) {
			// addToBackStack(null) lets the Back key bring back the fragment that was replaced.
			getSupportFragmentManager().beginTransaction().addToBackStack(null)
					.replace(R.id.container, new SettingFragment()).commit();
			return true;
		}
		// 如果选择了修改，则切换到修改页面
		else if (id == R.id.action_modifyPasswd) {
			getSupportFragmentManager().beginTransaction().addToBackStack(null)
					.replace(R.id.container, new ModifyPasswdFragment())
					.commit();
			return true;
		}
		// 如果选择了抽奖，切换到抽奖页面
		else if (id == R.id.action_lottery) {
			getSupportFragmentManager().beginTransaction().addToBackStack(null)
					.replace(R.id.container, new PlaceHolderFragment())
					.commit();
			return true;
		} else if (id == R.id.action_regist) {
			// validate returns true only when the stored registration code matches the stored
			// sequence code, so an unregistered install is shown the registration form.
			Identity idins = new Identity(this);
			if (!idins.validate()) {
				getSupportFragmentManager().beginTransaction().addToBackStack(null)
						.replace(R.id.container, new RegistFragment())
						.commit();		
			} else {
				getSupportFragmentManager().beginTransaction().addToBackStack(null)
				.replace(R.id.container, new RegistSuccessFragment())
				.commit();		
			}
			return true;
		} else if (id == R.id.action_quit) {
			
			getSupportFragmentManager().removeOnBackStackChangedListener(null);
			finish();
			this.onDestroy();
			Runtime.getRuntime().exit(0);
			System.exit(0);
		}

		return super.onOptionsItemSelected(item);
	}

}
