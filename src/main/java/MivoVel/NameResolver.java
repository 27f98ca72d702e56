package MivoVel;

import java.util.Arrays;
import java.util.List;

/**
 * The names, plain and prefixed, that one script keyword is written under.
 */
class NameResolver {
    private final List<String> names;

    NameResolver(String... names) {
        this.names = Arrays.asList(names);
    }

    boolean matches(String name) {
        return names.contains(name);
    }

    /**
     * The name the node is written under; a node of another keyword is a parse error.
     */
    String resolve(Node node) throws ParseException {
        if (!matches(node.name)) {
            throw new ParseException(node.name, node.name + " is not " + names.get(0) + ".", node);
        }
        return node.name;
    }

    /**
     * The local name under the prefix of qualifiedName, e.g. "rsb:first" and "call" give "rsb:call".
     */
    static String qualify(String qualifiedName, String local) {
        return qualifiedName.substring(0, qualifiedName.indexOf(':') + 1) + local;
    }
}
