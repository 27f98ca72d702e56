package MivoVel;

import java.util.Arrays;

/**
 * The enum keyword: runs its children once for each comma-separated value of its list attribute.
 */
class EnumElement extends CallElement {
    static final NameResolver NAMES = new NameResolver("enum", "rsb:enum", "api:enum", "arc:enum");

    EnumElement(Node element) throws ParseException {
        super(element, NAMES);
    }

    @Override
    public void write(Writer writer) throws ConnectorException {
        writer.setPosition(element.position);
        String list = element.attributes.get("list");
        writer.each(this, element, list == null || list.isEmpty() ? Arrays.asList() : Arrays.asList(list.split(",")));
    }
}
