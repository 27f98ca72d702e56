/*
 * Reads one lexer token as the value, then takes the token after an "@" as the escape; until parse
 * runs, getText returns null.
 */
package MivoVel;

/**
 * Parses a value token followed by an optional escape token.
 */
final class ValueParser
{
  //-----------------------------------------------------------------------------------------
  // Fields
  //-----------------------------------------------------------------------------------------

  private final Lexer lexer;

  private String text;
  /**
   * Stays "%" unless parse finds an "@" after the value.
   */
  private String escape = "%";

  //-----------------------------------------------------------------------------------------
  // Methods
  //-----------------------------------------------------------------------------------------

  public ValueParser(Lexer lexer)
  {
    this.lexer = lexer;
  }

  public String getText()
  {
    return text;
  }

  public String getEscape()
  {
    return escape;
  }

  public void parse() throws Exception
  {
    Token token = lexer.next();
    this.text = token.value;

    // Look ahead for escape.
    if (lexer.peek().is("@"))
    {
      // Consumes the "@" so the next token read is the escape itself.
      lexer.next();
      token = lexer.next();
      this.escape = token.value;
    }
  }
}
