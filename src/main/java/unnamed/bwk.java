package unnamed;

/**
 * RowMapper under the name LoyaltyRules uses.
 */
public class bwk extends RowMapper {
}
