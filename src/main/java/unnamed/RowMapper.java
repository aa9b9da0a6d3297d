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
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            record.put(meta.getColumnLabel(i), resultSet.getObject(i));
        }
        return record;
    }
}
