package unnamed;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Reads a Dok row. With allColumns every selected column is read; without it only the columns of
 * table Dok, so the columns of a joined table (DokKasa) stay out of the document.
 */
public class DokRowMapper extends RowMapper {
    private final boolean allColumns;

    public DokRowMapper(boolean allColumns) {
        this.allColumns = allColumns;
    }

    @Override
    public DbRecord map(ResultSet resultSet) throws SQLException {
        DataRecord record = new DataRecord();
        ResultSetMetaData meta = resultSet.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            if (allColumns || "Dok".equalsIgnoreCase(meta.getTableName(i))) {
                record.put(meta.getColumnLabel(i), resultSet.getObject(i));
            }
        }
        return record;
    }
}
