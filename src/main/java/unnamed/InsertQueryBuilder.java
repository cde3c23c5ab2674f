package unnamed;

//utility class for building and executing multi-row insert queries
public class InsertQueryBuilder {
	
	private StringBuilder sql = new StringBuilder();
	private int rowCount = 0;
	
	/**
	 * Gives the value as an SQL literal: NULL for null, else '...' with doubled single quotes, e.g.
	 * O'Neil becomes 'O''Neil'.
	 */
	private Object escapeValue(Object value){		
		if (value == null){
			return "NULL";
		}
		if (value != null && value instanceof String){
			String stringValue = (String)value;
			if (stringValue.contains("'")){
				stringValue = stringValue.replace("'", "''");
			}
			value = stringValue.replaceAll("\"", "\\\"");
		}
		return "'" + value + "'";
	}
	
	/**
	 * Only the first row names columns; later UNION SELECT rows must give values in the same order
	 * and count. UNION also drops duplicate rows.
	 */
	public void appendRow(String table, Object[] values, String[] columns){
		if (rowCount == 0){
			// first row
			sql.append("INSERT INTO '").append(table).append("'");
			for (int i=0; i<values.length; i++){
				if (i==0){
					sql.append(" SELECT ");
				}
				sql.append(escapeValue(values[i])).append(" AS '").append(columns[i]);
				if (i==values.length - 1){
					sql.append("'");
				}else {
					sql.append("', ");
				}									
			}
		}else{
			// successive rows			
			for (int i=0; i<values.length; i++){
				if (i==0){
					sql.append(" UNION SELECT ");
				}
				sql.append(escapeValue(values[i]));
				if (i!=values.length - 1){
					sql.append(", ");
				}								
			}			
		}
		rowCount++;
	}
	
	public void executeAndReset(Database db){
		// Without appended rows nothing is executed.
		if (rowCount != 0){
			db.execSQL(sql.toString());			
			sql = new StringBuilder();
			rowCount = 0;
		}
	}

}
