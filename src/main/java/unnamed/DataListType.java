/*
 * Element types a list can be made with; STRUCT is the only one.
 */
package unnamed;

public enum DataListType {
    STRUCT
}
