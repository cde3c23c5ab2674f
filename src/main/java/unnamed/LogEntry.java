/*
 * Builds a serializable log entry from a database cursor row and carries its values. fromCursor
 * reads fixed column positions (0 id, 1 kind, 2 title, 3 timestamp, 4 position, 5 note, 6 detail
 * text) and returns null instead of an entry when the title column is null.
 */
package unnamed;

import android.database.Cursor;

import java.io.Serializable;

public class LogEntry implements Serializable {

    private long entryId;
    private String title;
    private long timestamp;
    private int kind;
    private int position;
    private String note;
    private String detailText;

    /**
     * Column 2 decides whether an entry exists at all, so callers must handle a null result rather
     * than an empty entry.
     */
    public static LogEntry fromCursor(Cursor cursor) {
        LogEntry entry = new LogEntry();
        if (!cursor.isNull(2)) {
            entry.setEntryId(cursor.getLong(0));
            entry.setPosition(cursor.getInt(4));
            entry.setTitle(cursor.getString(2));
            entry.setTimestamp(cursor.getLong(3));
            entry.setKind(cursor.getInt(1));
            entry.setNote(cursor.getString(5));
            entry.setDetailText(cursor.getString(6));
        } else {
            entry = null;
        }
        return entry;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Note and detail text read back as an empty string when never set or stored as null, so
     * display code needs no null check.
     */
    public String getNote() {
        return (note == null) ? "" : note;
    }

    public String getDetailText() {
        return (detailText == null) ? "" : detailText;
    }

    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }
}
