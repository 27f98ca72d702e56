package MivoVel;

import java.util.Enumeration;

/**
 * The first element. It must be placed within a call or enum element
 * and takes no attributes; its sub-elements are processed in turn.
 */
public class FirstElement implements Renderable
{

  //--------------------------------------------------------------------------
  // Fields
  //--------------------------------------------------------------------------

  static final NameResolver NAMES =
    new NameResolver("first", "rsb:first", "api:first", "arc:first");

  private Node element;

  private String name = null;

  //--------------------------------------------------------------------------
  // Methods
  //--------------------------------------------------------------------------

  /**
   * Constructor.
   */
  public FirstElement(Node element) throws ParseException
  {
    this.element = element;

    // The name is resolved before validation because every error message below is built from
    // getName().
    name = NAMES.resolve(element);

    // Validate.
    Validator.validate(this.element.parent());

    // The parent must already carry a CallElement or EnumElement renderable. Anything else is a
    // parse error.
    if (!((element.parent().renderable instanceof CallElement) ||
          (element.parent().renderable instanceof EnumElement)))
    {
      // Validate parent is <call> or <enum>.
      throw new ParseException(getName(),
        getName() + " can only be within " +
        NameResolver.qualify(getName(), "call") + " or " +
        NameResolver.qualify(getName(), "enum") + ".",
        this.element);
    }

    // Both a null attribute map and an empty one are accepted.
    if (!(element.attributes == null || element.attributes.size() == 0))
      throw new ParseException(getName(),
        getName() + " should not have any attributes.",
           this.element);
  }

  // Element.

  /**
   * Called at the beginning of a processing event to process any
   * initialization that will fail and cause the processing to fail.
   */
  @Override
  public void write(Writer writer) 
              throws ConnectorException 
  {
    // Save the renderable to the cursor then call the children to compile.
    writer.setPosition(element.position);
    Node a = element;
    writer.push(this);

    try
    {
      // Compile the children.
      Enumeration e = (a.children()).elements();
      while( e.hasMoreElements() ) 
      {
        // Child nodes without a renderable are skipped.
        Renderable r = (Renderable) ((Node) e.nextElement()).renderable;
        if (r != null) r.write(writer);
      }
    }

    catch(ConnectorException e)
    {
      // The failure is reported to the writer before it is rethrown, so callers still see the
      // original exception.
      writer.fail(this, e);
      throw e;
    }

    finally
    {
      // Runs on success and on any exception, which keeps push and pop paired.
      writer.pop(this);
    }
  }

  /**
   * Returns the name of this element.
   *
   * @return the tagName of this element
   */
  @Override
  public String getName() 
  {
    return name;
  }

  /**
   * Process this element.
   */
  @Override
  public void render(Renderer renderer) 
                throws ConnectorException 
  {
    // Only a TagWriter receives the tag and the children. Any other renderer receives just the
    // element name.
    if (renderer instanceof TagWriter)
      renderTag((TagWriter)renderer);
    else
    {
      renderer.writeName(getName());
    }
  }

  //-----------------------------------------------------
  // Tag Writer.
  //-----------------------------------------------------

  private void renderTag(TagWriter renderer) throws ConnectorException
  {
    renderer.startTag(getName()).end();

    // Process children.
    Enumeration e = element.children().elements();
    while (e.hasMoreElements())
    {
      Renderable r = (Renderable)((Node)e.nextElement()).renderable;
      if (r != null) r.render(renderer);
    }
  }
}
