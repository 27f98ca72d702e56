/*
 * Passes the value named attributes to the AttributeHolder constructor and adds nothing else.
 */
package MivoVel;

class DefaultAttributes extends AttributeHolder {
	public DefaultAttributes() {
		super(attributes);
	}
}
