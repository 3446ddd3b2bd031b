/*
 * Records bundle names with their versions as string entries in the private "SSBundles"
 * preferences file, one entry per name. Storing a name again overwrites its version. Static
 * helpers list all entries, log them, remove one name, or clear the whole file, each opening the
 * same file through Utils.getContext.
 */
package com.honeywell.tools.ssclient;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class BundleName {
	
	private static String TAG= "BundleName"; 
	
	private String name;
	private String ver;
	
	public BundleName(String sName, String sVer){
		this.name= sName;
		this.ver= sVer;
	}

	@Override
	public String toString() {
		return "Bundle [name=" + name + ", ver=" + ver +"}"; 
	}
	
	public void store(){
		// Store bundle name and version
	    SharedPreferences settings = Utils.getContext().getSharedPreferences("SSBundles", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
        editor.putString(name, ver);
        // commit writes synchronously before returning.
        editor.commit();
	}
	
	public static Map<String, ?> getList(){
	    SharedPreferences settings = Utils.getContext().getSharedPreferences("SSBundles", Context.MODE_PRIVATE);
	    // Returns every stored entry keyed by bundle name, or an empty map when nothing is stored.
	    return settings.getAll();
	}
	
	public static void dump(){
		Logger.i(TAG, "SSBundle List");
		Set<? extends Entry<String, ?>> set= BundleName.getList().entrySet();
		Iterator itr= set.iterator();
		while(itr.hasNext()){
			// The cast assumes every value is a String, which holds as long as entries are written
			// only by store.
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Entry<String, String> elem = (Map.Entry<String,String>)itr.next();
			Logger.i(TAG, elem.getKey() + ", " + elem.getValue());
		}
	}
	
	public static void clear(String sName){
	    SharedPreferences settings = Utils.getContext().getSharedPreferences("SSBundles", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
        // Removing a name that is not stored leaves the file unchanged.
        editor.remove(sName);
        editor.commit();
	}
	
	public static void ClearAll(){
	    SharedPreferences settings = Utils.getContext().getSharedPreferences("SSBundles", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
	}
}
