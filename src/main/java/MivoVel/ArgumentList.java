package MivoVel;

import java.util.ArrayList;

/**
 * List of parse-tree items: select items, function arguments, joins, sort items, bindings.
 */
public class ArgumentList<T> extends ArrayList<T> {
}
