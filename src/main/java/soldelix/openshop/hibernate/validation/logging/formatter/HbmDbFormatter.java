/*
 * Formats java.util.logging records as a header line with the timestamp, the localized level name
 * and the source class in brackets, followed by the formatted message on its own line. One Date
 * field is reset to each record's milliseconds and then passed to the SimpleDateFormat chosen at
 * construction.
 */
package soldelix.openshop.hibernate.validation.logging.formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class HbmDbFormatter extends Formatter {
    /**
     * Default timestamp pattern, with milliseconds after a comma, used when no pattern is
     * supplied.
     */
    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss,SSS";
    private static final String LINE_SEPARATOR =
        System.getProperty("line.separator");
    private SimpleDateFormat dateFormat;
    private Date date = new Date();

    public HbmDbFormatter() {
        dateFormat = new SimpleDateFormat(PATTERN);
    }

    public HbmDbFormatter(String pattern) {
        dateFormat = new SimpleDateFormat(pattern);
    }

    public String format(LogRecord record) {
        // The shared Date is updated in place before formatting, so no new Date object is created
        // per record.
        date.setTime(record.getMillis());
        String timestamp = dateFormat.format(date);
        //log event format: timestamp level [source-class] message

        StringBuffer recMsg = new StringBuffer();
        recMsg.append(timestamp);

        recMsg.append(" ").append(record.getLevel().getLocalizedName());
        recMsg.append(" ").append("[").append(record.getSourceClassName())
        .append("]");

        String message = formatMessage(record);

        // The message starts on a new line, and the trailing separator keeps the next record's
        // header on its own line.
        recMsg.append(LINE_SEPARATOR).append(message);

        recMsg.append(LINE_SEPARATOR);

        return recMsg.toString();
    }
}
