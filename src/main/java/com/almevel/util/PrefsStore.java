/*
 * Saves and loads string lists in the private ALMEVEL_AGENT shared preferences, storing each list
 * as one JSON array string under its key.
 */
package com.almevel.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class PrefsStore {
  SharedPreferences prefs ;
  SharedPreferences.Editor editor ;
  Context context ;


  public PrefsStore(Context ctxt) {
        context = ctxt;
        prefs = context.getSharedPreferences("ALMEVEL_AGENT",
            Context.MODE_PRIVATE);
        editor = prefs.edit();
    }


  public final void putStringList(String key, ArrayList<String> stringList) {
    JSONArray jsArray = new JSONArray(stringList);
    editor.remove(key) ;
    // commit writes synchronously, so the list is saved when this method returns; a list of a and
    // b is stored as ["a","b"].
    editor.putString(key, jsArray.toString());
    editor.commit();
  }

  public final ArrayList<String> getStringList(String key) {
    ArrayList<String> arrayList = new ArrayList<String>();
    String savedList = "NOPREFSAVED" ;
    savedList = prefs.getString(key, "NOPREFSAVED") ;
    // A missing key returns the sentinel default; both that case and an unparsable value yield an
    // empty list, never null.
    if(savedList.matches("NOPREFSAVED")){
    	arrayList=new ArrayList<String>() ;
    } else {
    	try {
			JSONArray jsArray = new JSONArray(savedList);
            for (int i = 0; i < jsArray.length(); i++) {
		      arrayList.add(jsArray.getString(i));
		    }

		} catch (JSONException e) {
            arrayList=new ArrayList<String>() ;
		}
    }

    return arrayList;
  }
}
