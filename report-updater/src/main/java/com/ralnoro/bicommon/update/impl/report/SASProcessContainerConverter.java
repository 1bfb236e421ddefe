package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bireport.models.SASProcessContainer;
import com.ralnoro.bireport.models.prompts.values.AbstractPromptValueInterface;
import com.ralnoro.bireport.models.prompts.values.Collection;
import com.ralnoro.bireport.models.prompts.values.CollectionMemberInterface;
import com.ralnoro.bireport.models.prompts.values.DateRange;
import com.ralnoro.bireport.models.prompts.values.DateValue;
import com.ralnoro.bireport.models.prompts.values.NumberValue;
import com.ralnoro.bireport.models.prompts.values.NumericRange;
import com.ralnoro.bireport.models.prompts.values.StringRange;
import com.ralnoro.bireport.models.prompts.values.StringValue;
import com.ralnoro.bireport.models.storedprocess.AbstractParameterValue;
import com.ralnoro.bireport.models.storedprocess.CurrentValue;
import com.ralnoro.bireport.models.storedprocess.ParameterValues;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.web.WebContent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Builds a stored-process WebContent whose URL carries the process path and its current prompt
 * values as query parameters.
 */
public class SASProcessContainerConverter {

    protected static final ReportLogger logger = new ReportLogger(SASProcessContainerConverter.class.getName());

    /**
     * Return WebContent generated from the SASProcessContainer
     *
     * @param sasProcessContainer stored process definition to convert
     * @param storedProcessUrl URL for the stored process reflected in the WebContent that will run the stored process
     * @return stored process web content coded as a WebContent object, or null if it cannot be converted
     */

    public static WebContent convertStoredProcess(SASProcessContainer sasProcessContainer, String storedProcessUrl)
    {

        // A null URL or an unconvertible container yields null instead of a WebContent.
        if (storedProcessUrl == null)
        {
            return null;
        }

        if (!isConvertibleStoredProcess(sasProcessContainer))
        {
            return null;
        }

        WebContent webContent = new WebContent();

        webContent.setName(sasProcessContainer.getName());
        webContent.setLabel(sasProcessContainer.getLabelAttribute());
        if (sasProcessContainer.getTitle() != null)
        {
            webContent.setTitle(sasProcessContainer.getTitle());
        }

        if (sasProcessContainer.getDescription() != null)
        {
            webContent.setDescription(sasProcessContainer.getDescription());
        }

        webContent.setWebContentType(WebContent.WebContentType.STORED_PROCESS.getTag());

        List<Pair<String,String>> parameterList = new ArrayList<>();
        // _action=EXECUTE is always the first parameter.
        Pair<String,String> execute = createParameter("_action", "EXECUTE");
        parameterList.add(execute);

        String storedProcessName = sasProcessContainer.getFile().replace("SBIP://METASERVER", "");
        // Names ending in "(Report)" are passed as _report, and all others as _program.
        String sourceKey = isReport(storedProcessName) ? "_report" : "_program";
        Pair<String,String> source = createParameter(sourceKey, storedProcessName);
        parameterList.add(source);

        if (storedProcessHasParameters(sasProcessContainer)) {
            List<Pair<String,String>> convertedParameters = convertParameterValues(sasProcessContainer.getParameterValues().getList());
            if (convertedParameters.size() > 0) {
                parameterList.addAll(convertedParameters);
            }
        }

        // args for a stored process are passed as a query string on the URL
        // <storedProcessUrl>?<keyName> = <value>&<keyName> = <value>...
        StringBuilder fullUrl = new StringBuilder(storedProcessUrl);

        // The first pair is preceded by "?" and the rest by "&". Keys are appended as given, and
        // only values are encoded. Example: "?_action=EXECUTE&_program=%2FShared%2FProc".
        String separator = "?";
        for (Pair<String,String> pair : parameterList)
        {
            fullUrl.append(separator).append(pair.getLeft()).append("=").append(pair.getRight());
            separator = "&";
        }

        webContent.setUrl(fullUrl.toString());

        return webContent;
    }

    /**
     *
     * @param sasProcessContainer Content definition of a StoredProcess object within the various container types
     * @return true if we can convert this SASProcessContainer, otherwise false
     */
    private static boolean isConvertibleStoredProcess(SASProcessContainer sasProcessContainer) {
        // A null container or an empty file path cannot be converted.
        if ((sasProcessContainer != null) && !"".equals(sasProcessContainer.getFile())) {
            return true;
        }
        return false;
    }

    /**
     * Indicates whether the stored process parameterValues container has any stored process parameters
     * or whether it is 'empty'.
     *
     * @param sasProcessContainer Stored Process definition
     * @return true if there are parameter entries, false otherwise
     */
    private static boolean storedProcessHasParameters(SASProcessContainer sasProcessContainer)
    {
        ParameterValues parameterValues = sasProcessContainer.getParameterValues();
        // A null container of values, a null list and an empty list all mean no parameters.
        return  parameterValues != null && parameterValues.getList() != null && (parameterValues.getList().size() > 0);

    }

    /**
     * Returns TRUE if the argument is *.(Report)
     */
    private static boolean isReport(String storedProcessName) {
        return storedProcessName.endsWith("(Report)");
    }

    /**
     * Convert the parameter values into URL query string parameters.
     * A collection with 'n' members results in 'n' parameters with the same name,
     * and a range results in two parameters (min and max) with the same name.
     */
    private static List<Pair<String,String>> convertParameterValues(List<AbstractParameterValue> storedProcessParameters) {
        List<Pair<String,String>> convertedParameters = new ArrayList<>();

        for (AbstractParameterValue abstractParameterValue : storedProcessParameters) {
            // Only CurrentValue entries produce parameters. Other entries are skipped without a
            // message.
            if (abstractParameterValue instanceof CurrentValue) {
                CurrentValue currentValue = (CurrentValue) abstractParameterValue;
                final String promptName = currentValue.getParameterName();

                AbstractPromptValueInterface promptValue = currentValue.getParameterValue();

                // each collection member is passed as a separate parameter with the prompt's name
                if (promptValue instanceof  Collection) {
                    Collection unionMembers = (Collection)promptValue;
                    List<CollectionMemberInterface> membersList = unionMembers.getMemberList();

                    // Only the first value of each member is used, so a range member contributes
                    // only its minimum. Members of an unknown type are dropped.
                    membersList.forEach(m -> {
                        String[] arrayValue  = readPromptValue((AbstractPromptValueInterface) m);
                        if (arrayValue != null && arrayValue.length > 0) {
                            Pair<String,String> parameter = createParameter(promptName, arrayValue[0]);
                            convertedParameters.add(parameter);
                        }
                    });

                } else {
                    // all other types
                    String[] parameterValue = readPromptValue(promptValue);
                    // Unknown value types are skipped. readPromptValue has already logged a
                    // warning.
                    if (parameterValue == null) {
                        continue;
                    }

                    // a range passes its min and max values, both under the prompt's name
                    if (parameterValue.length > 1) {
                        for (String parameterPartialValue : parameterValue) {
                            Pair<String,String> parameter = createParameter(promptName, parameterPartialValue);
                            convertedParameters.add(parameter);
                        }
                    } else {
                        Pair<String,String> parameter = createParameter(promptName, parameterValue[0]);
                        convertedParameters.add(parameter);
                    }
                }
            }
        }

        return convertedParameters;
    }

    /**
     * Convert the prompt value to its string representation; null if the value type is unknown
     *
     */
    private static String[] readPromptValue(AbstractPromptValueInterface promptValue)
    {
        String[] parameterValue = null;

        if (promptValue instanceof StringValue ) {
            parameterValue = new String[1];
            parameterValue[0] = ((StringValue)promptValue).getValue();

        } else if (promptValue instanceof  NumberValue) {
            parameterValue = new String[1];
            NumberValue numberPromptValue = (NumberValue)promptValue;
            // Fixed numbers print as integers. Others use Double.toString, so 3 becomes "3.0" and
            // 2.5 becomes "2.5".
            if (numberPromptValue.getType().equals(NumberValue.NumberValueType.fixed.getTag())) {
                parameterValue[0] = Long.toString(numberPromptValue.getFixedValue());
            } else {
                parameterValue[0] = Double.toString(numberPromptValue.getDoubleValue());
            }

        } else if (promptValue instanceof DateValue) {
            parameterValue = new String[1];
            DateValue datePromptValue = (DateValue)promptValue;
            // The bin unit, when set, takes precedence over the type in choosing the date format.
            String type = (datePromptValue.getBinUnit() != null) ? datePromptValue.getBinUnit() : datePromptValue.getType();
            parameterValue[0] = createDate(datePromptValue.getValue(), type);

        } else if (promptValue instanceof StringRange) {
            parameterValue = new String[2];
            parameterValue[0] = ((StringRange)promptValue).getMin();
            parameterValue[1] = ((StringRange)promptValue).getMax();

        } else if (promptValue instanceof NumericRange) {
            parameterValue = new String[2];
            NumericRange numericRangePromptValue = (NumericRange)promptValue;
            if (numericRangePromptValue.getType().equals(NumberValue.NumberValueType.fixed.getTag())) {
                parameterValue[0] = Long.toString(numericRangePromptValue.getFixedMinValue() );
                parameterValue[1] = Long.toString(numericRangePromptValue.getFixedMaxValue() );

            } else {
                parameterValue[0] = Double.toString(numericRangePromptValue.getDoubleMinValue());
                parameterValue[1] = Double.toString(numericRangePromptValue.getDoubleMaxValue());
            }

        } else if (promptValue instanceof DateRange) {
            parameterValue = new String[2];
            DateRange dateRangePromptValue = (DateRange)promptValue;
            String type = (dateRangePromptValue.getBinUnit() != null) ? dateRangePromptValue.getBinUnit() : dateRangePromptValue.getSasDateType();
            parameterValue[0] = createDate(dateRangePromptValue.getMin(), type);
            parameterValue[1] = createDate(dateRangePromptValue.getMax(), type);

        } else {
            // Unknown types return null, so the caller skips them.
            logger.warn("Unknown parameter value class of " + promptValue.getClass().getName());
        }

        return parameterValue;
    }

    /**
     * Converts an ISO 8601 date-time to a formatted date string.
     *
     * Dates are formatted as ddMMMyyyy, times as hh:mm:ss a and
     * timestamps as MMMM d, yyyy hh:mm:ss a.
     *
     * Relative dates are treated as-is.
     *
     * @param dateValue ISO 8601 date-time format like 2011-03-17T00:00:00.000Z
     * @param dateType The SAS format type or bin unit (date, timestamp, time, ...)
     * @return the formatted value, or an empty string for an unknown type
     */
    private static String createDate(String dateValue, String dateType)  {
        String promptValueString = "";

        if (isRelativeDate(dateValue)) {
            return dateValue;
        }

        // The value must be an ISO-8601 instant such as 2011-03-17T00:00:00.000Z. Anything else
        // throws a DateTimeParseException out of the conversion.
        Date date = Date.from( Instant.parse( dateValue ) );
        SimpleDateFormat dateFormat = null;

        if (dateType != null) {
            switch(dateType) {
                case "day":
                case "dayOfYear":
                case "dayOfMonth":
                case "dayOfWeek":
                case "date":
                    // Uses the default locale. In English, 2011-03-17T00:00:00.000Z becomes
                    // "17Mar2011".
                    dateFormat = new SimpleDateFormat("ddMMMyyyy");
                    break;
                case "hour":
                case "minute":
                case "timeOfDay":
                case "time": {
                    // hh runs from 1 to 12, so midnight prints as "12:00:00 AM".
                    dateFormat = new SimpleDateFormat("hh:mm:ss a");
                    break;
                }
                case "second":
                case "timestamp": {
                    // 2011-03-17T00:00:00.000Z becomes "March 17, 2011 12:00:00 AM".
                    dateFormat = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a");
                    break;
                }

                // Week, month, quarter and year bins fall through to the date format, which prints
                // the day itself.
                case "weekOfYear":
                case "week":
                case "weekOfMonth":

                case "month":
                case "quarter":
                case "year":
                dateFormat = new SimpleDateFormat("ddMMMyyyy");
                break;

                // An unknown or null type leaves the format unset, so the result is an empty
                // string.
                default: {
                }
            }
        }

        if (dateFormat != null) {
            // need to adjust the target date time to Greenwich Mean Time  since the source is time stamped as GMT.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            promptValueString = dateFormat.format(date);
        }

        return promptValueString;
    }

    // a value starting with one of the relative date markers is kept as a string

    private static boolean isRelativeDate(String val) {
        // Only the first character is tested, and the test is case-sensitive. An ISO date starts
        // with a digit and so never matches. An empty value is not relative and goes on to
        // parsing.
        final String RELATIVE_DATE_MARKERS = "YQMWDwHmTt";

        boolean flag = false;
        if (val.length() > 0) {
            flag = RELATIVE_DATE_MARKERS.contains(val.substring(0, 1));
        }
        return flag;
    }

    private static Pair<String,String> createParameter(String parameterKey, String parameterValue)
    {
        try {
            // URLEncoder writes a space as "+", which is rewritten to %20. A literal "+" is
            // already "%2B", so "a b+c" becomes "a%20b%2Bc".
            parameterValue = URLEncoder.encode(parameterValue, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is always supported in Java, so this branch is not expected to run.
            parameterValue = "";
        }

        return Pair.of(parameterKey, parameterValue );
    }

}
