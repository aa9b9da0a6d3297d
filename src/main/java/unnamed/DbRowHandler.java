package unnamed;

/**
 * RowMapper under the name DokRepository gives it: every column under its label.
 */
public class DbRowHandler extends RowMapper {
}
