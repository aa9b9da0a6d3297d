package unnamed;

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
    protected boolean reads(ResultSetMetaData meta, int column) throws SQLException {
        // getTableName gives an empty name for computed columns, so those are dropped unless
        // allColumns is set.
        return allColumns || "Dok".equalsIgnoreCase(meta.getTableName(column));
    }
}
