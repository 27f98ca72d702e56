package MivoVel;

/**
 * A property table: 15 strings per property (name, label, type, default, allowed values,
 * description, required, category, public, secret kind, order, tier, condition, OAuth output,
 * UI hints). The tables implement one name or the other; each name answers with the same table.
 */
interface ConnectionPropertyProvider {
  default String[] getConnectionProperties() {
    return getProperties();
  }

  default String[] getProperties() {
    return getConnectionProperties();
  }
}
