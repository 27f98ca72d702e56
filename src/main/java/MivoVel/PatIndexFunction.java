package MivoVel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Returns the 1-based position of the first match of a LIKE-style pattern in the second argument.
 * It returns 0 for no match, and null for a null or empty pattern or a null text.
 */
public class PatIndexFunction extends FunctionBase {
      public PatIndexFunction() {
         super("PATINDEX", 4, 2, 2);
      }

      @Override
      public Object evaluate(EvaluationContext ctx, Object[] args) throws Exception {
         this.validateArgs(args);
         if (!this.isNull(args[0]) && !this.isNull(args[1]) && ValueConverter.asString(args[0], (String)null).length() > 0) {
            String pattern = ValueConverter.asString(args[0], (String)null);
            boolean leadingWildcard = false;
            boolean trailingWildcard = false;
            // Only a leading or trailing % acts as a wildcard. %x% finds x anywhere, %x must end
            // the text, and x% must start it. A pattern with no % at either end returns 0.
            if (pattern.startsWith("%")) {
               leadingWildcard = true;
            }

            if (pattern.endsWith("%")) {
               trailingWildcard = true;
            }

            String regex = null;
            if (leadingWildcard && trailingWildcard) {
               regex = pattern.substring(1, Math.max(1, pattern.length() - 1));
            } else if (leadingWildcard && !trailingWildcard) {
               regex = pattern.substring(1);
            } else {
               if (leadingWildcard || !trailingWildcard) {
                  return 0;
               }

               regex = pattern.substring(0, pattern.length() - 1);
            }

            StringBuffer convertedRegex = new StringBuffer();

            for(int j = 0; j < regex.length(); ++j) {
               char t = regex.charAt(j);
               // '_' becomes ".", exactly one character, as in LIKE, and every other character is
               // quoted. For example, pattern "%b_d%" on "abcd" becomes regex b.d, found at offset
               // 1, so the result is 2.
               if (t == '_') {
                  convertedRegex.append(".");
               } else {
                  convertedRegex.append(Pattern.quote(String.valueOf(t)));
               }
            }

            Pattern THE_PATTERN = Pattern.compile((leadingWildcard ? "" : "^") + convertedRegex + (trailingWildcard ? "" : "$"));
            Matcher match = THE_PATTERN.matcher(ValueConverter.asString(args[1], (String)null));
            if (match.find()) {
               // Matcher offsets are 0-based, hence the +1.
               return match.start() + 1;
            } else {
               return 0;
            }
         } else {
            return null;
         }
      }
   }
