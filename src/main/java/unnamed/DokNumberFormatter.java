package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DokNumberFormatter {
    /**
     * Captures the text up to the first closing brace, so a date pattern cannot itself contain
     * "}".
     */
    private static final Pattern DATE = Pattern.compile("\\{date:([^}]*)\\}");

    public static NumberFormatArgs create() {
        return new NumberFormatArgs();
    }

    /**
     * Fills a number format: {counter}, {countermag}, {number} (the register), {place} (its
     * stanowisko, empty when none), {seq} and {date:pattern} (the date in a SimpleDateFormat
     * pattern) are replaced, the rest is kept. Example: "PA/{countermag}/{number}/{date:yyyy}"
     * gives "PA/7/3/2024".
     */
    public static String format(String format, NumberFormatArgs args) {
        Matcher dates = DATE.matcher(format);
        StringBuffer text = new StringBuffer();
        while (dates.find()) {
            // quoteReplacement keeps a $ or backslash in the formatted date from being read as a
            // group reference.
            dates.appendReplacement(text, Matcher.quoteReplacement(args.date.format(dates.group(1))));
        }
        dates.appendTail(text);
        // These run after the dates are filled in, so date text that happens to spell a token
        // would be replaced too.
        return text.toString().replace("{counter}", String.valueOf(args.counter)).replace("{countermag}", String.valueOf(args.counterMag))
            .replace("{number}", String.valueOf(args.number)).replace("{place}", args.place == null ? "" : args.place)
            .replace("{seq}", String.valueOf(args.seq));
    }
}
