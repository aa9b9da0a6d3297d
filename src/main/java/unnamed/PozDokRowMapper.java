package unnamed;

/**
 * Reads a PozDok position as PozDokDao's select lists give it, every column under its label.
 */
public class PozDokRowMapper extends RowMapper {
}
