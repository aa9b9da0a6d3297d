package unnamed;

/**
 * Reads the prices of a position that findPositionsByDokIdAndTypDok selects, under their labels.
 */
public class PozDokPriceRowMapper extends RowMapper {
}
