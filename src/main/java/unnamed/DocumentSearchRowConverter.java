package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row of the document search: DokId, Data (a DateTime), Razem, NrDok, Opcja1, KontrahentNazwa
 * and KontrId, under these names.
 */
public class DocumentSearchRowConverter extends RowMapper {
    @Override
    public DbRecord map(ResultSet resultSet) throws SQLException {
        Struct row = new Struct();
        // getObject keeps a SQL NULL as null for the id and option columns, where getInt would
        // give 0.
        row.put("DokId", resultSet.getObject("DokId"));
        // Data goes through DateTimes; the other columns are kept as JDBC returns them.
        row.put("Data", DateTimes.of(resultSet.getTimestamp("Data")));
        row.put("Razem", resultSet.getBigDecimal("Razem"));
        row.put("NrDok", resultSet.getString("NrDok"));
        row.put("Opcja1", resultSet.getObject("Opcja1"));
        row.put("KontrahentNazwa", resultSet.getString("KontrahentNazwa"));
        row.put("KontrId", resultSet.getObject("KontrId"));
        return row;
    }
}
