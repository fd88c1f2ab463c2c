/*
 * Builds, on first use, a table from key labels to key-code strings plus a list of the labels in
 * insertion order, for lookups in both directions. Each getter fills both through initComboValue
 * when the table is still null.
 */
package com.mellador.buttonapp.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class KeyConst {
	private static List<String> data_list = null;
	private static Hashtable value_list = null;
	public static List<String> getData_List(){
		if(data_list == null){
			initComboValue();
		}
		return data_list;
	}
	public static Hashtable getValue_List(){
		if(value_list == null){
			initComboValue();
		}
		return value_list;
	}
	
	public static String getValueByKey(String key){
		if(value_list == null){
			initComboValue();
		}
		return (String)value_list.get(key);
	}
	/**
	 * Scans labels in Hashtable order and returns the first whose code string equals value in
	 * decimal, e.g. 13 gives "回车"; an unknown code gives null. Codes are distinct, so at most one
	 * label matches.
	 */
	public static String getKeyByValue(int value){
		if(value_list == null){
			initComboValue();
		}
		
		String selectName = null;
		Object[] names = getKeySet();
		for(int i=0;i<names.length;i++){
			String name = (String)names[i];
			String valueItem = getValueByKey(name);
			if(valueItem.equals(value +""))
			{
				selectName = name;
				break;
			}
		}

		return selectName;
	}
	public static Object[] getKeySet(){
		if(value_list == null){
			initComboValue();
		}
		return value_list.keySet().toArray();
	}
	
	private static void initComboValue(){
		// A list is replaced when it is null or already filled, so a repeat fill starts empty
		// instead of doubling the 50 entries.
		if(data_list == null || data_list.size()>0){
			data_list = new ArrayList<String>();
		}
		if(value_list == null || value_list.size()>0){
			value_list = new Hashtable();
		}
		String key = null;
		
		key = "空格";
		value_list.put(key, "32");
		data_list.add(key);
		
		key = "回车";
		value_list.put(key, "13");
		data_list.add(key);
		
		// Digits 0 to 9 get 48 to 57, and letters A to Z get 65 to 90: the characters' own codes.
		for(int i=0;i<10;i++){
			key = "数字_"+i;
			value_list.put(key, ""+ (i+48));
			data_list.add(key);
		}
		
		for(int i=0;i<26;i++){
			key = "字母_"+((char)('A'+i));
			value_list.put(key, ""+ (i+65));
			data_list.add(key);
		}
		
		// F1 through F12 map to 112 through 123.
		for(int i=1;i<13;i++){
			key = "F"+i;
			value_list.put(key, ""+(i+111));
			data_list.add(key);
		}
	}

}
