/*
 * Three constant modes with no fields, told apart only by name and declaration order.
 */
package unnamed;

public enum ConfigDateMode {
    Nie,
    TakZDataKonfiguracji,
    TakZDataBiezaca
}
