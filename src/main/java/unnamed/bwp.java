package unnamed;

public enum bwp {
    STRUCT
}
