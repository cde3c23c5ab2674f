/*
 * Holds a symptom definition, and optionally one recorded occurrence of it, and converts it
 * between database rows, ContentValues and display summaries. Readers build it from a definition
 * row, from a record row plus a definition lookup, or from a joined trace row whose symptom
 * columns start 15 columns in; the record and trace readers then copy stored answers into the
 * hints of parameter slots 1 to 4. Each of the five parameter slots is a FormField parsed from
 * JSON, with per-type templates used when none are stored. The summary builders rank the first
 * list, number and text fields and turn their hints into answer text, an amount and a unit.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.Serializable;

import org.json.JSONObject;

public class Symptom implements Serializable {

	/**
	 * Stays -1 until a record or trace reader sets it from the occurrence row.
	 */
	private long rowId = -1;

	private long symptomId;
	private boolean active;
	private String name;
	private String description;
	/**
	 * Zero means not linked; setDefinerId keeps the linked flag in step with this value.
	 */
	private long definerId = 0;
	private boolean linked;
	private long date;
	private String notes;

	private boolean uploaded = false;
	private long uploadTime;
	private int uploadAction = 0;
	private long revision = 0;

	private int type;
	/**
	 * Five slots each, matching the symp_label0-4 and symp_unit0-4 columns; parameters stays null
	 * until setParameters, which never stores null.
	 */
	private String[] labels = new String[5];
	private String[] units = new String[5];
	private FormField[] parameters;

	/**
	 * Templates for default parameter fields: type 0 is a pick list whose answer is a 1-based item
	 * index, type 1 a number and type 2 free text, the same codes describeAnswer and the summaries
	 * switch on.
	 */
	private static String yesNoTemplate = "{\"type\":0,\"items\":[\"YES\",\"NO\"],\"label\":\"Select from list\"}";
	private static String numberTemplate = "{\"type\":1,\"label\":\"Enter number\"}";
	private static String textTemplate = "{\"type\":2,\"label\":\"Enter text\"}";

	private static String hoursTemplate = "{\"type\":0,\"items\":[\"Not at all\",\"For a few hours\",\"About half the day\",\"Most of the day\",\"All day\"],\"label\":\"Select from list\"}";
	private static String amountTemplate = "{\"type\":0,\"items\":[\"Not at all\",\"Some\",\"A lot\"],\"label\":\"Select from list\"}";
	private static String levelTemplate = "{\"type\":0,\"items\":[\"Low\",\"Average\",\"High\"],\"label\":\"Select from list\"}";
	private static String severityTemplate = "{\"type\":0,\"items\":[\"Mild\",\"Moderate\",\"Severe\"],\"label\":\"Select from list\"}";
	private static String intensityTemplate = "{\"type\":0,\"items\":[\"Low\",\"Moderate\",\"High\"],\"label\":\"Select from list\"}";
	private static String alcoholTemplate = "{\"type\":0,\"items\":[\"Beer\",\"Wine\",\"Liquor\"],\"label\":\"Select from list\"}";
	private static String moodTemplate = "{\"type\":0,\"items\":[\"Anxious\",\"Calm\",\"Irritable\",\"Depressed\",\"Happy\",\"Good\",\"Bad\",\"High\",\"Angry\"],\"label\":\"Select from list\"}";

	/**
	 * Builds the symptoms_table row. The activity column is inverted: an active symptom writes 0
	 * and fromCursor reads 0 back as active. Missing parameters are filled from the type's
	 * templates on s itself before writing, so this call changes its argument.
	 */
	public static ContentValues toContentValues(Symptom s) {
		ContentValues cv = new ContentValues();

		cv.put("symp_activity", s.isActive() ? 0 : 1);
		cv.put("symp_id", s.getSymptomId());
		cv.put("symp_name", s.getName());
		cv.put("symp_description", s.getDescription());
		cv.put("symp_definer_id", s.getDefinerId());
		cv.put("symp_was_uploaded", s.isUploaded() ? 1 : 0);
		cv.put("symp_update_time", s.getUploadTime());
		cv.put("symp_revision", s.getRevision());
		cv.put("symp_datatype", s.getType());
		cv.put("symp_upload_action", s.getUploadAction());

		if (s.getParameters() == null) {
			s.setParameters(createDefaultParameters(s.getType()));
		}

		// Exactly five columns per group are written, so labels, units and parameters must each
		// hold at least five entries when not null; empty slots and fields whose toJson gives null
		// are written as null.
		for (int i = 0; i < 5; ++i) {
			cv.put("symp_label" + i, s.getLabels() == null ? null : s.getLabels()[i]);
			cv.put("symp_unit" + i, s.getUnits() == null ? null : s.getUnits()[i]);

			String parameter = null;
			if (s.getParameters() != null && s.getParameters()[i] != null) {
				JSONObject json = s.getParameters()[i].toJson();
				if (json != null) {
					parameter = json.toString();
				}
			}
			cv.put("symp_parameter" + i, parameter);
		}

		return cv;
	}

	/**
	 * Renders a field's stored answer. For a list field the hint is a 1-based index, so hint "2"
	 * on items YES, NO gives NO; an unparsable or out-of-range hint is swallowed and yields null.
	 * Number and text fields return the hint unchanged, any other type returns null, and callers
	 * skip null answers.
	 */
	private static String describeAnswer(FormField f) {
		String answer = null;
		switch (f.getType()) {
			case 0:
				try {
					int sel = Integer.parseInt(f.getHint());
					answer = f.getItems()[sel - 1];
				}
				catch (Exception e) {
				}
				break;
			case 1:
				answer = f.getHint();
				break;
			case 2:
				answer = f.getHint();
				break;
		}
		return answer;
	}

	/**
	 * Reads a definition row. With isTrace the same layout is read 15 columns further right, after
	 * the trace's own columns. Columns: 0 id, 1 name, 2 inverted activity, 3 description, 4
	 * definer, 5-9 labels, 10-14 units, 15-19 parameter JSON, 20 uploaded flag, 21 upload action,
	 * 22 update time, 23 type, 25 revision.
	 */
	public static Symptom fromCursor(Cursor cursor, boolean isTrace) {
		int offset = 0;
		if (isTrace) {
			offset = 15;
		}

		Symptom symptom = new Symptom();
		symptom.setActive(cursor.getInt(offset + 2) == 0);
		symptom.setSymptomId(cursor.getLong(offset + 0));
		symptom.setName(cursor.getString(offset + 1));
		symptom.setDescription(cursor.getString(offset + 3));
		// Must run before the loop: setDefinerId sets the linked flag, which decides whether
		// stored parameter JSON is read at all.
		symptom.setDefinerId(cursor.getInt(offset + 4));
		symptom.setUploaded(cursor.getInt(offset + 20) == 1);
		symptom.setUploadTime(cursor.getLong(offset + 22));
		symptom.setType(cursor.getInt(offset + 23));
		symptom.setUploadAction(cursor.getInt(offset + 21));
		symptom.setRevision(cursor.getLong(offset + 25));

		String[] labels = new String[5];
		String[] units = new String[5];
		FormField[] parameters = new FormField[5];
		boolean hasParameters = false;
		for (int i = 0; i < 5; ++i) {
			final int labelColumnNumber = i + 5 + offset;
			labels[i] = cursor.getString(labelColumnNumber);

			final int unitColumnNumber = i + 10 + offset;
			units[i] = cursor.getString(unitColumnNumber);
			// Linked symptoms ignore their stored parameter columns, so hasParameters stays false
			// and the type's defaults are used.
			if (!symptom.isLinked()) {
				final int paramColumnNumber = i + 15 + offset;
				parameters[i] = FormField.parse(cursor.getString(paramColumnNumber));
				if (parameters[i] != null) {
					hasParameters = true;
				}
			}
		}

		// Defaults replace the array only when all five slots parsed as null; a single parsed slot
		// keeps the stored array, null slots included.
		if (!hasParameters) {
			parameters = createDefaultParameters(symptom.getType());
		}
		symptom.setLabels(labels);
		symptom.setUnits(units);
		symptom.setParameters(parameters);

		return symptom;
	}

	/**
	 * Rebuilds one recorded occurrence: column 2 of the record row names the symptom, whose
	 * definition is loaded from symptoms_table, then the record's row id, date, notes and answers
	 * are laid over it. Returns null for a negative id or when no definition row is found.
	 */
	public static Symptom fromRecordCursor(Database database, Cursor cursor) {
		Symptom symptom = null;

		long symptomId = cursor.getLong(2);
		if (symptomId < 0) {
			return null;
		}

		Cursor c = database.queryWhere(
				"symptoms_table", "symp_id == " + symptomId);
		// Only the first matching definition row is used; the lookup cursor is closed both on the
		// miss path and after the answers are copied.
		if (c != null && c.moveToFirst()) {
			symptom = Symptom.fromCursor(c, false);
		}
		else {
			if (c != null) {
				c.close();
			}
			return null;
		}

		symptom.setRowId(cursor.getLong(0));
		// The stored time passes through UiHelper.startOfDay before it is kept as the date.
		symptom.setDate(UiHelper.startOfDay(cursor.getLong(3)));

		if (!cursor.isNull(9)) {
			symptom.setNotes(cursor.getString(9));
		}

		// Record columns 4-7 hold the answers for parameter slots 1-4 as hint strings; slot 0
		// never receives one, and a null column leaves the template's hint in place.
		if ((symptom.getParameters()[1]) != null && !cursor.isNull(4))
			(symptom.getParameters()[1]).setHint(cursor.getString(4));

		if ((symptom.getParameters()[2]) != null && !cursor.isNull(5))
			(symptom.getParameters()[2]).setHint(cursor.getString(5));

		if ((symptom.getParameters()[3]) != null && !cursor.isNull(6))
			(symptom.getParameters()[3]).setHint(cursor.getString(6));

		if ((symptom.getParameters()[4]) != null && !cursor.isNull(7))
			(symptom.getParameters()[4]).setHint(cursor.getString(7));

		if (c != null) {
			c.close();
		}

		return symptom;
	}

	/**
	 * Gives the same result as fromRecordCursor from one joined row: trace columns are found by
	 * name, while the definition is read by position through fromCursor with the 15-column offset,
	 * so the join must keep the symptom columns exactly there.
	 */
	public static Symptom fromTraceCursor(Database database, Cursor cursor) {

		Symptom symptom = null;

		long symptomId = cursor.getLong(cursor.getColumnIndex("tr_symp_id"));
		// A negative tr_symp_id yields null before any definition column is read.
		if (symptomId < 0) {
			return null;
		}

		symptom = fromCursor(cursor, true);

		symptom.setRowId(cursor.getLong(cursor.getColumnIndex("tr_id")));
		symptom.setDate(UiHelper.startOfDay(cursor.getLong(cursor.getColumnIndex("tr_symp_date"))));

		if (!cursor.isNull(cursor.getColumnIndex("tr_notes"))) {
			symptom.setNotes(cursor.getString(cursor.getColumnIndex("tr_notes")));
		}

		// tr_symp_p1 to tr_symp_p4 fill parameter slots 1-4; slot 0 keeps its template hint.
		if ((symptom.getParameters()[1]) != null && !cursor.isNull(cursor.getColumnIndex("tr_symp_p1")))
			(symptom.getParameters()[1]).setHint(cursor.getString(cursor.getColumnIndex("tr_symp_p1")));

		if ((symptom.getParameters()[2]) != null && !cursor.isNull(cursor.getColumnIndex("tr_symp_p2")))
			(symptom.getParameters()[2]).setHint(cursor.getString(cursor.getColumnIndex("tr_symp_p2")));

		if ((symptom.getParameters()[3]) != null && !cursor.isNull(cursor.getColumnIndex("tr_symp_p3")))
			(symptom.getParameters()[3]).setHint(cursor.getString(cursor.getColumnIndex("tr_symp_p3")));

		if ((symptom.getParameters()[4]) != null && !cursor.isNull(cursor.getColumnIndex("tr_symp_p4")))
			(symptom.getParameters()[4]).setHint(cursor.getString(cursor.getColumnIndex("tr_symp_p4")));

		return symptom;

	}

	/**
	 * Builds a one-line summary that joins each field's answer and then the notes with ", " and
	 * colors the number answer. Example: answers Beer and 3 with notes late give "Beer, 3, late"
	 * with a span over 6..7. Returns null only when the symptom has no parameters.
	 */
	public static SymptomSummary buildSpannableSummary(Symptom symptom) {

		int spanStart = -1;
		int spanEnd = -1;

		SymptomSummary summary = null;

		String text = "";

		FormField[] parameters = symptom.getParameters();

		if (parameters == null) {
			return null;
		}

		summary = new SymptomSummary();
		summary.rowId = symptom.getRowId();
		summary.symptomId = symptom.getSymptomId();

		summary.unit = "";

		for (int i = 0; i < parameters.length; ++i) {
			FormField f = parameters[i];
			if (f == null) {
				continue;
			}
			String answer = describeAnswer(f);
			if (answer != null) {
				if (text.length() != 0) {
					text += ", ";
				}

				// the numeric answer gets highlighted
				if (parameters[i].getType() == 1) {
					// Each number field overwrites the span, so with several number answers only
					// the last one is highlighted.
					spanStart = text.length();
					spanEnd = spanStart + answer.length();
				}
				text += answer;
			}
		}
		if (symptom.getNotes() != null && symptom.getNotes().length() > 0) {
			if (text.length() == 0) {
				text += symptom.getNotes();
			}
			else {
				text += ", " + symptom.getNotes();
			}
		}

		summary.spannedText = new SpannableString(text);
		// Without a number answer spanStart stays -1 and the text is left unstyled.
		if (spanStart >= 0) {
			summary.spannedText.setSpan(
					new ForegroundColorSpan(Color.parseColor("#B6C622")),
					spanStart, spanEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return summary;
	}

	/**
	 * Condenses the answers into answer text, an amount and a unit. Fields are ranked by type: the
	 * first list field wins, then the first number field, then the first text field; a branch that
	 * throws falls through to the next and keeps whatever summary fields it had already set. No
	 * fields at all give an empty answer counted in "time(s)".
	 */
	public static SymptomSummary buildSummary(Symptom symptom) {

		SymptomSummary summary = null;

		FormField[] parameters = symptom.getParameters();

		if (parameters == null) {
			return null;
		}

		int firstListSelection = -1;
		int firstNumber = -1;
		int firstText = -1;

		// Only the first index of each field type is kept; later fields of the same type play no
		// part.
		for (int i = 0; i < parameters.length; ++i) {
			FormField f = parameters[i];
			if (f == null) {
				continue;
			}
			switch (f.getType()) {
				case 0:
					if (firstListSelection < 0) {
						firstListSelection = i;
					}
					break;
				case 1:
					if (firstNumber < 0) {
						firstNumber = i;
					}
					break;
				case 2:
					if (firstText < 0) {
						firstText = i;
					}
					break;
			}
		}

		summary = new SymptomSummary();
		summary.rowId = symptom.getRowId();
		summary.symptomId = symptom.getSymptomId();

		//
		// If there are no parameter fields, return:
		//
		if (firstListSelection < 0 && firstText < 0 && firstNumber < 0) {
			summary.answerText = "";
			summary.unit = "time(s)";
			return summary;
		}

		if (firstListSelection >= 0) {
			try {
				// An unparsable hint keeps sel at 1, so the first item is shown; a hint of 0 or
				// past the end throws and drops to the number branch.
				int sel = 1;
				try {
					sel = Integer.parseInt(parameters[firstListSelection].getHint());
				}
				catch (Exception e) {
				}
				summary.answerText = parameters[firstListSelection].getItems()[sel - 1];
				// A non-empty text answer replaces the list item instead of joining it.
				if (firstText >= 0) {
					String txt = parameters[firstText].getHint();
					if (txt != null && txt.length() > 0) {
						summary.answerText = txt;
					}
				}
				if (firstNumber >= 0) {
					if (parameters[firstNumber] != null
							&& parameters[firstNumber].getHint() != null
							&& parameters[firstNumber].getHint().length() != 0) {
						// A non-numeric hint throws here and sends control to the number branch,
						// which parses the same hint again.
						summary.amount = Double.parseDouble(parameters[firstNumber]
								.getHint());
					}
					else {
						summary.amount = 0;
					}
					summary.valueKind = 1;
					// When the number field has no unit of its own, the first non-empty unit of
					// any slot is used. Example: units null, "", "mg" give mg.
					if (symptom.getUnits()[firstNumber] == null
							|| symptom.getUnits()[firstNumber].length() == 0) {
						for (String label : symptom.getUnits()) {
							if (label != null && label.length() > 0) {
								summary.unit = label;
								break;
							}
						}
					}
					else {
						summary.unit = symptom.getUnits()[firstNumber];
					}
				}
				else {
					// Without a number field a list answer counts as one occurrence.
					summary.amount = 1;
					summary.unit = "time(s)";
				}
				// The string "null" is treated the same as a missing unit.
				if (summary.unit == null || summary.unit.equalsIgnoreCase("null")) {
					summary.unit = "time(s)";
				}
				if (summary.answerText == null) {
					summary.answerText = "";
				}
				return summary;
			}
			catch (Exception e) {
			} // fall-through to other field types
		}

		if (firstNumber >= 0) {
			try {
				// The answer comes from the first text field, or "0" when its hint is null; with
				// no text field answerText keeps any value left by a failed list branch.
				if (firstText >= 0) {
					if (parameters[firstText].getHint() != null) {
						summary.answerText = parameters[firstText].getHint();
					}
					else {
						summary.answerText = "0";
					}
				}
				if (parameters[firstNumber].getHint() != null) {
					// A non-numeric hint leaves amount unchanged and, when the answer is still
					// empty, shows the raw hint as the answer instead.
					try {
						summary.amount = Double.parseDouble(parameters[firstNumber]
								.getHint());
					}
					catch (Exception e) {
						if (summary.answerText.length() <= 0) {
							summary.answerText = parameters[firstNumber].getHint();
						}
					}
				}
				summary.valueKind = 1;
				if (symptom.getUnits()[firstNumber] == null
						|| symptom.getUnits()[firstNumber].length() <= 0) {
					for (String label : symptom.getUnits()) {
						if (label != null && label.length() > 0) {
							summary.unit = label;
							break;
						}
					}
				}
				else {
					summary.unit = symptom.getUnits()[firstNumber];
				}
				if (summary.unit == null || summary.unit.equalsIgnoreCase("null")) {
					summary.unit = "time(s)";
				}

				// Also clears a text answer that reads "null".
				if (summary.answerText == null || summary.answerText.equalsIgnoreCase("null")) {
					summary.answerText = "";
				}
				return summary;
			}
			catch (Exception e) {
			} // fall-through to other field types
		}

		// Last resort: the text answer counts once.
		if (firstText >= 0) {
			try {
				summary.answerText = (parameters[firstText].getHint() == null) ? "" : parameters[firstText]
						.getHint();
				summary.amount = 1;

				if (symptom.getUnits()[firstText] == null
						|| symptom.getUnits()[firstText].length() <= 0) {
					for (String label : symptom.getUnits()) {
						if (label != null && label.length() > 0) {
							summary.unit = label;
							break;
						}
					}
				}
				else {
					// With firstNumber at -1 this index throws ArrayIndexOutOfBoundsException, and
					// the catch falls back to the text field's own unit.
					try {
						summary.unit = symptom.getUnits()[firstNumber];
					}
					catch (Exception e) {
						summary.unit = symptom.getUnits()[firstText];
					}
				}
				if (summary.unit == null ||
						summary.unit.equalsIgnoreCase("null") ||
						summary.unit.length() == 0) {
					summary.unit = "time(s)";
				}

				if (summary.answerText == null) {
					summary.answerText = "";
				}
			}
			catch (Exception e) {
				// Unlike the earlier branches, a failure here returns null rather than falling
				// through.
				return null;
			}
			return summary;
		}

		// Reached only when the list or number branches failed and there is no text field.
		return null;
	}

	private void setLinked(boolean linked) {
		this.linked = linked;
	}

	/**
	 * Builds the five default slots for a type. Slot 0 is never filled, the main field goes in
	 * slot 1 and extra fields in 2-4; a type with no case gets five nulls, which the summaries
	 * turn into an empty answer counted in "time(s)".
	 */
	private static FormField[] createDefaultParameters(int type) {

		FormField[] parameters = new FormField[5];

		switch (type) {
			case 1:
				parameters[1] = FormField.parse(numberTemplate);
				break;

			case 2:
				parameters[1] = FormField.parse(textTemplate);
				break;

			case 3:
				parameters[1] = FormField.parse(hoursTemplate);
				break;

			case 4:
				parameters[1] = FormField.parse(amountTemplate);
				break;

			case 6:
				parameters[1] = FormField.parse(levelTemplate);
				break;

			case 7:
				parameters[1] = FormField.parse(severityTemplate);
				break;

			case 8:
				parameters[1] = FormField.parse(intensityTemplate);
				break;

			case 11:
				parameters[1] = FormField.parse(alcoholTemplate);
				parameters[2] = FormField.parse(numberTemplate);
				break;
			case 14:
				parameters[1] = FormField.parse(intensityTemplate);
				parameters[2] = FormField.parse(numberTemplate);
				break;
			case 15:
				parameters[1] = FormField.parse(textTemplate);
				parameters[2] = FormField.parse(numberTemplate);
				break;
			case 16:
				parameters[1] = FormField.parse(yesNoTemplate);
				break;
			case 17:
				parameters[1] = FormField.parse(moodTemplate);
				break;
			// Type 20 is the only case that fills all four slots 1-4.
			case 20:
				parameters[1] = FormField.parse(textTemplate);
				parameters[2] = FormField.parse(numberTemplate);
				parameters[3] = FormField.parse(yesNoTemplate);
				parameters[4] = FormField.parse(textTemplate);
				break;

		}

		return parameters;
	}

	/**
	 * Same ranking and fallbacks as buildSummary, but keeps more of the answers: in the list
	 * branch the first text answer is put before the item and the second text answer appended.
	 * Example: items Mild, Moderate, Severe with hint 2, first text left knee and second text at
	 * night give "left knee, Moderate, at night".
	 */
	public static SymptomSummary buildDetailSummary(Symptom symptom) {

		SymptomSummary summary = null;

		FormField[] parameters = symptom.getParameters();

		if (parameters == null) {
			return null;
		}

		int firstListSelection = -1;
		int firstNumber = -1;
		int firstText = -1;
		int secondText = -1;

		for (int i = 0; i < parameters.length; ++i) {
			FormField f = parameters[i];
			if (f == null) {
				continue;
			}
			switch (f.getType()) {
				case 0:
					if (firstListSelection < 0) {
						firstListSelection = i;
					}
					break;
				case 1:
					if (firstNumber < 0) {
						firstNumber = i;
					}
					break;
				case 2:
					if (firstText < 0) {
						firstText = i;
					}
					else if (secondText < 0) {
						// Text fields after the second one are ignored.
						secondText = i;
					}
					break;
			}
		}

		summary = new SymptomSummary();
		summary.rowId = symptom.getRowId();
		summary.symptomId = symptom.getSymptomId();

		//
		// If there are no parameter fields, return:
		//
		if (firstListSelection < 0 && firstText < 0 && firstNumber < 0) {
			summary.answerText = "";
			summary.unit = "time(s)";

			return summary;
		}

		if (firstListSelection >= 0) {
			try {
				int sel = 1;
				try {
					sel = Integer.parseInt(parameters[firstListSelection].getHint());
				}
				catch (Exception e) {
				}
				summary.answerText = parameters[firstListSelection].getItems()[sel - 1];
				if (firstText >= 0) {
					String txt = parameters[firstText].getHint();
					if (txt != null && txt.length() > 0) {
						summary.answerText = summary.answerText.length() > 0
								? txt + ", " + summary.answerText
								: txt;
					}
				}
				if (firstNumber >= 0) {
					if (parameters[firstNumber] != null
							&& parameters[firstNumber].getHint() != null
							&& parameters[firstNumber].getHint().length() != 0) {
						summary.amount = Double.parseDouble(parameters[firstNumber]
								.getHint());
					}
					else {
						summary.amount = 0;
					}
					summary.valueKind = 1;
					if (symptom.getUnits()[firstNumber] == null
							|| symptom.getUnits()[firstNumber].length() == 0) {
						for (String label : symptom.getUnits()) {
							if (label != null && label.length() > 0) {
								summary.unit = label;
								break;
							}
						}
					}
					else {
						summary.unit = symptom.getUnits()[firstNumber];
					}
				}
				else {
					summary.amount = 1;
					summary.unit = "time(s)";
				}
				// The second text answer is added only in the list branch; the number and text
				// branches use the first text field alone.
				if (secondText >= 0) {
					String txt = parameters[secondText].getHint();
					if (txt != null && txt.length() > 0) {
						summary.answerText += ", " + txt;
					}
				}
				if (summary.unit == null || summary.unit.equalsIgnoreCase("null")) {
					summary.unit = "time(s)";
				}
				if (summary.answerText == null) {
					summary.answerText = "";
				}
				return summary;
			}
			catch (Exception e) {
			} // fall-through to other field types
		}

		if (firstNumber >= 0) {
			try {
				if (firstText >= 0) {
					if (parameters[firstText].getHint() != null) {
						summary.answerText = parameters[firstText].getHint();
					}
					else {
						summary.answerText = "0";
					}
				}
				if (parameters[firstNumber].getHint() != null) {
					try {
						summary.amount = Double.parseDouble(parameters[firstNumber]
								.getHint());
					}
					catch (Exception e) {
						if (summary.answerText.length() <= 0) {
							summary.answerText = parameters[firstNumber].getHint();
						}
					}
				}
				summary.valueKind = 1;
				if (symptom.getUnits()[firstNumber] == null
						|| symptom.getUnits()[firstNumber].length() <= 0) {
					for (String label : symptom.getUnits()) {
						if (label != null && label.length() > 0) {
							summary.unit = label;
							break;
						}
					}
				}
				else {
					summary.unit = symptom.getUnits()[firstNumber];
				}
				if (summary.unit == null || summary.unit.equalsIgnoreCase("null")) {
					summary.unit = "time(s)";
				}

				if (summary.answerText == null || summary.answerText.equalsIgnoreCase("null")) {
					summary.answerText = "";
				}
				return summary;
			}
			catch (Exception e) {
			} // fall-through to other field types
		}

		if (firstText >= 0) {
			try {
				summary.answerText = (parameters[firstText].getHint() == null) ? "" : parameters[firstText]
						.getHint();
				summary.amount = 1;

				if (symptom.getUnits()[firstText] == null
						|| symptom.getUnits()[firstText].length() <= 0) {
					for (String label : symptom.getUnits()) {
						if (label != null && label.length() > 0) {
							summary.unit = label;
							break;
						}
					}
				}
				else {
					try {
						summary.unit = symptom.getUnits()[firstNumber];
					}
					catch (Exception e) {
						summary.unit = symptom.getUnits()[firstText];
					}
				}
				if (summary.unit == null ||
						summary.unit.equalsIgnoreCase("null") ||
						summary.unit.length() == 0) {
					summary.unit = "time(s)";
				}

				if (summary.answerText == null) {
					summary.answerText = "";
				}
			}
			catch (Exception e) {
				return null;
			}
			return summary;
		}

		return null;
	}

	public int getUploadAction() {
		return uploadAction;
	}

	public void setUploadAction(int uploadAction) {
		this.uploadAction = uploadAction;
	}

	/**
	 * Any non-zero definer marks the symptom linked, which makes fromCursor skip its stored
	 * parameter JSON.
	 */
	public void setDefinerId(long definerId) {
		this.definerId = definerId;
		setLinked(definerId != 0);
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	/**
	 * A null array is replaced by the defaults for the current type, so setType must run first to
	 * get the right templates.
	 */
	public void setParameters(FormField[] parameters) {
		if (parameters == null) {
			this.parameters = createDefaultParameters(type);
		}
		else {
			this.parameters = parameters;
		}
	}

	public long getDefinerId() {
		return definerId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSymptomId(long symptomId) {
		this.symptomId = symptomId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setUnits(String[] units) {
		this.units = units;
	}

	public long getSymptomId() {
		return symptomId;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRevision(long revision) {
		this.revision = revision;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public long getUploadTime() {
		return uploadTime;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getRevision() {
		return revision;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public long getDate() {
		return date;
	}

	public String getNotes() {
		return notes;
	}

	public boolean isActive() {
		return active;
	}

	public long getRowId() {
		return rowId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getType() {
		return type;
	}

	public boolean isLinked() {
		return linked;
	}

	public String[] getLabels() {
		return labels;
	}

	public String[] getUnits() {
		return units;
	}

	public FormField[] getParameters() {
		return parameters;
	}

	/**
	 * String conversion shows only the name.
	 */
	@Override
	public String toString() {
		return getName();
	}
}
