package MivoVel;

/**
 * Something described by "name=value" options, e.g. "other:searchname=CustomerSearchAdvanced".
 */
public interface EndpointInterface {
    /** The value of the named option (name ignoring case), or null. */
    String findOption(String optionId);

    String[] getOptions();
}
