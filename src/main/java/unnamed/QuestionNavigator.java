/*
 * Steps back and forth through the question list parsed from the plist asset, and stores answers
 * and the last position through PreferenceStore. position is -1 before the first question, -2 past
 * the last, otherwise an index; next, previous and setPosition change it, and currentQuestion maps
 * it to a question or to null.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class QuestionNavigator implements Serializable {
	
	private boolean enabled = true;
	private int position = -1;
	private int count = 0;
	private GroupInfo current = null; 
	private ArrayList questions = new ArrayList();
	private int lastSaved;			
	
	public QuestionNavigator(Context context){
		this.lastSaved = loadLastPosition(context);		
		this.position = -1;
		this.questions = loadQuestions(context);
	}
	
	public static int loadLastPosition(Context context){
		PreferenceStore store = new PreferenceStore(context);
		// Same key saveLastPosition writes; -1 when nothing was saved.
		return store.getInt("last_question", -1);
	}
	
	public ArrayList loadQuestions(Context context){
		QuestionsPlistParser parser =  new QuestionsPlistParser();
		try {
			ArrayList value = parser.parseQuestions(new AssetCache(context).openQuestions());
			// count is the bound currentQuestion checks; when parsing fails it is 0 and questions
			// is null, so next goes to -2 without reading the list.
			this.count = value.size();
			return value;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.count = 0;
		return null;			
	}
	
	public GroupInfo next(){
		this.position++;	
		return currentQuestion();
	}
	
	public void setPosition(int position){
		this.position = position;
	}
	
	public void saveLastPosition(Context context, int position){
		PreferenceStore store = new PreferenceStore(context);
		store.putInt("last_question", position);
	}
	
	public void saveAnswer(Context context, boolean answer){
		PreferenceStore store = new PreferenceStore(context);
		GroupInfo question = currentQuestion();
		if (question != null) {
			// Spaces are removed from the title for the key, e.g. "Feel calm" gives
			// Answer_Feelcalm.
			store.putBoolean("Answer_" + question.getTitle().replaceAll(" ", ""), answer);
		}
	}
	
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	/**
	 * From -2 (past the last) this moves back to the last question.
	 */
	public GroupInfo previous(){
		if (isAfterEnd()) {
			this.position = this.count;
		}
		this.position--;
		return currentQuestion();
	}
	
	public int getPosition(){
		return this.position;
	}
	
	public GroupInfo currentQuestion(){
		// Any index at or past count, e.g. 5 with five questions, becomes -2.
		if (this.position >= this.count){
			this.position = -2;
			this.current = null;
		}else if (this.position != -1 && this.position != -2){
			this.current = (GroupInfo) this.questions.get(this.position);
		}else {
			this.current = null;
		}					
		return this.current;
	}
	
	public boolean isBeforeStart(){
		return this.position == -1;
	}
	
	public boolean isAfterEnd(){
		return this.position == -2;
	}
	
	public boolean isEnabled(){
		return this.enabled;		
	}
	
}
