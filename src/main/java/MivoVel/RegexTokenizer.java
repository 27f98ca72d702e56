/*
 * Wraps a regex Matcher over a source string and records the start and end of the latest match,
 * plus the end of the one before. The constructor calls reset, so the first match is already found
 * and isMatched reports it. Each later find advances, and a failed find leaves the positions
 * unchanged.
 */
package MivoVel;

import java.util.regex.Matcher;

class RegexTokenizer
{
    private Matcher matcher = null;
    private int start = 0;
    private int end = 0;
    private int previousEnd = 0;
    private boolean matched = false;
    private String input = "";

    public RegexTokenizer(String source, Matcher regexMatcher)
    {
        input = source;
        matcher = regexMatcher;
        reset();
    }

    public boolean isMatched()
    {
        return matched;
    }

    public boolean find()
    {
        boolean retval = false;

        if (matcher != null)
        {
            retval = matcher.find();

            if (retval)
            {
                // Saved before end changes, so the text between two matches runs from previousEnd
                // to start.
                previousEnd = end;
                start = matcher.start();
                end = matcher.end();
            }
        }
        return retval;
    }

    public String group(int idx)
    {
        return matcher.group(idx);
    }

    public void reset()
    {
        if (matcher != null)
        {
            matcher.reset();
        }
        start = 0;
        end = 0;
        previousEnd = 0;
        matched = find();
    }
}
