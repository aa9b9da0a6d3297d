/*
 * The kinds of date bound a DateRange can give a document search.
 */
package pl.com.insoft.pos72db;

public enum DateRangeKind {
    Today,
    Beetwen,
    LastDay,
    FromDate
}
