/*
 * Implements TIMEFROMPARTS: evaluate parses five string arguments as integers and checks their
 * ranges. It then builds a time string from hour, minute and seconds, with an optional fraction
 * sized to the precision. getHelpXml returns a fixed description of the inputs and the output.
 */
package MivoVel;

public class TimeFromPartsFunction extends FunctionBase implements ScalarFunction {

	@Override
	public String getHelpXml() {
		return "<rsb:info title='TIMEFROMPARTS(integer_hour, integer_minute, integer_seconds, integer_fractions, integer_precision)' desc='Returns the time value for the specified time and with "
				+ "the specified precision.'><ns prefix=SqlDate         name=http://www.vendor.example/formatters/string /><input name='hour' desc='The integer expression "
				+ "specifying the hour.' req='true'/><input name='minute' desc='The integer expression specifying the minute.' req='true'/><input name='seconds' desc='The "
				+ "integer expression specifying the seconds.' req='true'/><input name='fractions' desc='The integer expression specifying the fractions of the second.' "
				+ "req='true'/><input name='precision ' desc='The integer expression specifying the precision of the fraction.' req='true'/><output desc='The "
				+ "datetime value for the specified time and with the specified precision.' xs:type='datetime'/></rsb:info>";
	}

	@Override
	public String evaluate(String[] args) throws ConnectorException {
		int hour,minute,seconds,fraction,precision;

		// The count is checked before any parsing; too few and too many arguments fail the same
		// way.
		if (args.length != 5){
			throw ErrorFactory.create(StringUtils.nameOf(this), "You must set five parameters.");
		}

		try {
			// Each argument is parsed on its own, so the error names the first one that is not an
			// integer, such as "1.5" or " 3" with a leading space.
			hour = Integer.parseInt(args[0]);
		}
		catch (Exception e){
			throw ErrorFactory.create(StringUtils.nameOf(this), "Hour is not a valid value.");
		}

		try {
			minute = Integer.parseInt(args[1]);
		}
		catch (Exception e){
			throw ErrorFactory.create(StringUtils.nameOf(this), "Minutes is not a valid value.");
		}

		try {
			seconds = Integer.parseInt(args[2]);
		}
		catch (Exception e){
			throw ErrorFactory.create(StringUtils.nameOf(this), "Seconds is not a valid value.");
		}

		try {
			fraction = Integer.parseInt(args[3]);
		}
		catch (Exception e){
			throw ErrorFactory.create(StringUtils.nameOf(this), "Fraction is not valid.");
		}

		try {
			precision = Integer.parseInt(args[4]);
		}
		catch (Exception e){
			throw ErrorFactory.create(StringUtils.nameOf(this), "Precision parameter is not valid.");
		}

		// Range checks run only after all five values have parsed. Fraction is only checked for a negative value.
		if (hour < 0 || hour > 23){
			// Range failures build a ConnectorException directly, while parse failures go through
			// ErrorFactory.create.
			throw new ConnectorException(StringUtils.nameOf(this), "Value of hour does not fall into the valid range.");
		}

		if (minute < 0 || minute > 59){
			throw new ConnectorException(StringUtils.nameOf(this), "Value of minute does not fall into the valid range.");
		}

		if (seconds < 0 || seconds > 59){
			throw new ConnectorException(StringUtils.nameOf(this), "Value of seconds does not fall into the valid range.");
		}

		if (precision < 0 || precision > 7){
			throw new ConnectorException(StringUtils.nameOf(this), "Value of precision does not fall into the valid range.");
		}

		if (fraction < 0){
			throw new ConnectorException(StringUtils.nameOf(this), "Value of fraction does not fall into the valid range.");
		}
// The parts are joined without zero padding, so 9, 5 and 3 give "9:5:3".
String res = hour + ":" + minute + ":" + seconds;
String str = "" + fraction;

// Fraction digits are left-padded with zeros or cut to precision digits. Fraction 5 with
// precision 3 gives "005", and fraction 12345 with precision 2 gives "12".
if (precision > str.length()) {
  for (int a = precision - str.length();a > 0;a--) {
    str = "0" + str;
  }
}
else {
  // A precision of 0 always drops the fraction. With fraction 0, str is "0", its length 1 is not
  // below 0, and this branch empties it. When the precision equals the digit count, substring
  // keeps every digit, as with 123 at precision 3.
  if (precision <= 0) {
    str = "";
  }
  else
    str = str.substring(0,precision);
    
}

// After the checks above, the dot is added exactly when the precision is at least 1.
if (str.length() > 0)
  res = res + "." + str;

		return res;
	}
}
