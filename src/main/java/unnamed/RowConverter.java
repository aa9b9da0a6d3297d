package unnamed;

public class RowConverter extends RowMapper {
}
