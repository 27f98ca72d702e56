package MivoVel;

import java.util.ArrayList;
import java.util.List;

/**
 * Continuation tokens kept in a statement's state store ("tokenlist") for pages still to read.
 */
public class TokenList {
  private final List<String> tokens = new ArrayList<String>();

  public void add(String token) {
    tokens.add(token);
  }

  public String[] getTokens() {
    return tokens.toArray(new String[0]);
  }
}
