/*
 * Sets option length bounds to 144–224, then runs the inherited init and ignores any exception it
 * throws.
 */
package MivoVel;

public class SearchOptions extends OptionsBase
{
public SearchOptions() {
    this.maxLength = 224;
    this.minLength = 144;
    try {
      this.init();
    } catch (Exception e) {

    }
}

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // Clones by copying state into a newly initialized instance.
    SearchOptions item = new SearchOptions();

    copyTo(item);
    return item;
  }
}
