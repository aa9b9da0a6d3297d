package unnamed;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Turns the current JDBC row into a record. This one reads every column under its label; a
 * statement given no mapper uses it.
 */
public class RowMapper {
    public DbRecord map(ResultSet resultSet) throws SQLException {
        DataRecord record = new DataRecord();
        ResultSetMetaData meta = resultSet.getMetaData();
        // JDBC columns are 1-based, so the loop runs from 1 to the count inclusive.
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            if (reads(meta, i)) {
                // Keys are column labels, so an alias given with AS names the value rather than
                // the column.
                record.put(meta.getColumnLabel(i), resultSet.getObject(i));
            }
        }
        return record;
    }

    /**
     * Whether the column of this 1-based index is read; here every one is.
     */
    protected boolean reads(ResultSetMetaData meta, int column) throws SQLException {
        return true;
    }
}
