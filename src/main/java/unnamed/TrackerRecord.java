/*
 * A serializable record of one symptom entry: ids, a date in epoch milliseconds, five symptom
 * values, notes, and upload and revision state. fromCursor loads it from a database row by fixed
 * column positions. toContentValues writes it back under named columns. Cursor positions and
 * column names must stay in step with the table layout.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrackerRecord implements Serializable
{
	private long recordId;
	private long accountId;
	private long symptomId;
	/**
	 * Milliseconds since the epoch. 0 stands until a date is set.
	 */
	private long symptomDate = 0;
	private String[] symptoms;
	private String text;
	private String notes;
	private int uploadAction = 0;
	private long modified;
	private long revision;
	private int uploaded = 0;
	
	/**
	 * The cursor must already be on a row. Columns 1 and 13 are not read, so accountId and text
	 * keep their defaults.
	 */
	public static TrackerRecord fromCursor(Cursor cursor)
	{
		TrackerRecord result = new TrackerRecord();
		result.setRecordId(cursor.getLong(0));
		result.setSymptomDate(cursor.getLong(3));
		result.setSymptomId(cursor.getLong(2));
		// Columns 4 to 8 fill the five symptom slots in order, and toContentValues writes them
		// back as tr_symp_p1 to tr_symp_p5.
		result.setSymptoms(new String[]{cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8)});
		result.setNotes(cursor.getString(9));
		result.setUploadAction(cursor.getInt(12));
		result.setModified(cursor.getLong(10));
		result.setRevision(cursor.getLong(14));
		result.setUploaded(cursor.getInt(11));
		return result;
	}
	
	public long getRecordId()
	{
		return this.recordId;
	}
	
	public void setUploadAction(int action)
	{
		this.uploadAction = action;
	}
	
	public void setRecordId(long recordId)
	{
		this.recordId = recordId;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	/**
	 * Joins date and time with a space and parses the result as "yyyy-MM-dd HH:mm:ss" in the
	 * default time zone. SaveClickListener passes "00:00:00" to get midnight.
	 */
	public void setSymptomDateTime(String date, String time)
	{
		Date symptomDate = new Date();
		try 
		{
			// On a parse failure the stack trace is printed and the current time, set above, is
			// kept.
			symptomDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date + " " + time);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		this.symptomDate = symptomDate.getTime();
	}
	
	public void setSymptoms(String[] symptoms)
	{
		this.symptoms = symptoms;
	}
	
	public long getAccountId()
	{
		return this.accountId;
	}
	
	/**
	 * Formats the stored milliseconds using the given pattern and the default locale and time
	 * zone.
	 */
	public String formatSymptomDate(String format)
	{
		return new SimpleDateFormat(format).format(new Date(this.getSymptomDate()));
	}
	
	public void setUploaded(int uploaded)
	{
		this.uploaded = uploaded;
	}
	
	public void setSymptomId(long symptomId)
	{
		this.symptomId = symptomId;
	}
	
	public long getSymptomId()
	{
		return this.symptomId;
	}
	
	public void setSymptomDate(long date)
	{
		this.symptomDate = date;
	}
	
	public void setNotes(String notes)
	{
		this.notes = notes;
	}
	
	public String getText()
	{
		// Never returns null: a null text gives "" and other text is returned trimmed.
		return text == null ? "" : text.trim();
	}
	
	public void setModified(long modified)
	{
		this.modified = modified;
	}
	
	public long getSymptomDate()
	{
		return symptomDate;
	}
	
	public void setRevision(long revision)
	{
		this.revision = revision;
	}
	
	public String[] getSymptoms()
	{
		return this.symptoms;
	}
	
	public String getNotes()
	{
		return notes;
	}
	
	public long getModified()
	{
		return modified;
	}
	
	public long getRevision()
	{
		return revision;
	}
	
	public int getUploadAction()
	{
		return this.uploadAction;
	}
	
	public int getUploaded()
	{
		return this.uploaded;
	}
	
	/**
	 * Produces the values for every table column that fromCursor reads, plus tr_account_id.
	 */
	public ContentValues toContentValues()
	{
		ContentValues content = new ContentValues();
		content.put("tr_id", getRecordId());
		content.put("tr_account_id", getAccountId());
		content.put("tr_symp_id", getSymptomId());
		content.put("tr_symp_date", getSymptomDate());
		// The symptoms array must be set and hold at least five entries, otherwise these lines
		// throw.
		content.put("tr_symp_p1", getSymptoms()[0]);
		content.put("tr_symp_p2", getSymptoms()[1]);
		content.put("tr_symp_p3", getSymptoms()[2]);
		content.put("tr_symp_p4", getSymptoms()[3]);
		content.put("tr_symp_p5", getSymptoms()[4]);
		content.put("tr_notes", getNotes());
		content.put("tr_record_uploaded", getUploaded());
		content.put("tr_modified", getModified());
		content.put("tr_record_revision", getRevision());
		content.put("tr_record_upload_action", getUploadAction());
		return content;
	}
}
