package MivoVel;

/**
 * Checks that a keyword has the enclosing element it is checked against.
 */
class Validator {
    static void validate(Node parent) throws ParseException {
        if (parent == null) {
            throw new ParseException("validate", "The element has no enclosing element.", null);
        }
    }
}
