/*
 * Shows the stored UID, sequence code and registration code from ButtonDB in three text fields.
 * The back button puts a new PlaceHolderFragment into the container and adds the step to the back
 * stack.
 */
package com.mellador.buttonapp.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mellador.buttonapp.R;
import com.mellador.buttonapp.db.ButtonDB;

public class RegistSuccessFragment extends Fragment {

	EditText in_s_uid = null;
	EditText in_s_seqCode = null;
	EditText in_s_regCode = null;
	Button btn_reg_success_back = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.regist_success_win, container, false);
		

        in_s_uid = (EditText) rootView.findViewById(R.id.in_s_uid1);
        in_s_seqCode = (EditText) rootView.findViewById(R.id.in_s_seqCode);
        in_s_regCode = (EditText) rootView.findViewById(R.id.in_s_regCode1);
		btn_reg_success_back = (Button) rootView.findViewById(R.id.btn_reg_success_back);
		initValue();
		initBtn();
		return rootView;
	}
	
	/**
	 * Fills the fields from a new ButtonDB helper each time the view is created.
	 */
	private void initValue(){
		ButtonDB db = new ButtonDB(getActivity());
		in_s_uid.setText(db.getUID());
		in_s_seqCode.setText(db.getSeqCode());
		in_s_regCode.setText(db.getRegistCode());
	}
	
	private void initBtn(){
		btn_reg_success_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only Error is caught here; any exception from the transaction still propagates.
				try{
					getFragmentManager()
					.beginTransaction()
					.addToBackStack(null)
					.replace(R.id.container, new PlaceHolderFragment())
					.commit();
				}catch(Error e){
					e.printStackTrace();
				}				
			}
				});
    }

}
