/*
 * Reads and writes settings, the account and saved question data in one private SharedPreferences
 * file, committing each write at once. With a null context prefs stays null; setAccount then does
 * nothing, while the other methods need a non-null context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	
	SharedPreferences prefs;
	private String prefName = "con.example.antianxietty";
	
	public PreferenceStore(Context context){
		if (context != null){
			this.prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		}
	}
	
	public long getLong(String key){
		return this.prefs.getLong(key, 0);
	}
	
	public void setAge(int age){
		// commit writes before returning; its success result is not checked.
		prefs.edit().putInt("user_age", age).commit();
	}
	
	public void putInt(String key, int value){
		this.prefs.edit().putInt(key, value).commit();
	}
	
	public void putLong(String key, long value){
		this.prefs.edit().putLong(key, value).commit();
	}
	
	public void setAccount(String user, String pass){
		if (prefs != null){
			this.prefs.edit().putString("account_user", user).putString("account_pass", pass).commit();
		}
	}
	
	public void putBoolean(String key, boolean value){
		this.prefs.edit().putBoolean(key, value).commit();
	}
	
	public void setSex(boolean value){
		this.prefs.edit().putBoolean("user_sex", value).commit();
	}

	public String[] getAccount(){
		return new String[]{
				this.prefs.getString("account_user", null),
				this.prefs.getString("account_pass", null)
		};
	}
	
	public int getInt(String key, int defValue){
		return this.prefs.getInt(key, defValue);
	}
	
	public boolean getSex(){
		// With no stored value the sex flag is true.
		return this.prefs.getBoolean("user_sex", true);
	}
	
	public boolean getBoolean(String key, boolean defValue){
		return this.prefs.getBoolean(key, defValue);
	}
	
	public int getAge(){
		// With no stored value the age is 30.
		return this.prefs.getInt("user_age", 30);
	}
}
