package MivoVel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds blocks in text with a pattern, one after another; getField gives a group of the current
 * block. Without a pattern it finds nothing. parse makes a reader of other text with the same
 * pattern.
 */
public class PemReader
{
    private final Pattern pattern;
    private Matcher matcher;
    private boolean found;

    public PemReader(String text, Pattern pattern)
    {
        this.pattern = pattern;
        if (pattern != null && text != null)
        {
            matcher = pattern.matcher(text);
            found = matcher.find();
        }
    }

    public PemReader parse(String text)
    {
        return new PemReader(text, pattern);
    }

    public boolean hasBlock()
    {
        return found;
    }

    public boolean nextBlock()
    {
        return found = matcher != null && matcher.find();
    }

    public String getField(int group)
    {
        return matcher.group(group);
    }
}
