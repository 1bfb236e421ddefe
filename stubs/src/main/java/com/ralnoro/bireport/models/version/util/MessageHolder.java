// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models.version.util;

import com.ralnoro.bireport.models.ReportElementInterface;
import com.ralnoro.bireport.models.SASReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Per-thread state of one report conversion ({@link #init()} … {@link #remove()}): locale, report
 * label, status and messages. The status is one of the literals "ok" &lt; "warning" &lt; "error" &lt;
 * "failure" and only rises. Internal messages (warn, error, errors, fail) are for logs; user
 * messages (userWarn, userError, userFail) are meant for the report's owner; the two are kept apart.
 */
public class MessageHolder {

   public static final String OK = "ok";
   public static final String WARNING = "warning";
   public static final String ERROR = "error";
   public static final String FAILURE = "failure";

   private static final List<String> ORDER = List.of(OK, WARNING, ERROR, FAILURE);

   private static final ThreadLocal<State> STATE = ThreadLocal.withInitial(State::new);

   private static final class State {
      private String status = OK;
      private Locale locale;
      private String reportLabel;
      private final List<String> internalMessages = new ArrayList<>();
      private final List<String> userMessages = new ArrayList<>();
   }

   private MessageHolder() {
   }

   /** Starts a conversion on this thread with fresh state. */
   public static void init() {
      STATE.set(new State());
   }

   /** Drops this thread's state. */
   public static void remove() {
      STATE.remove();
   }

   public static void setLocale(Locale locale) {
      STATE.get().locale = locale;
   }

   public static Locale getLocale() {
      return STATE.get().locale;
   }

   public static void setReportLabel(String reportLabel) {
      STATE.get().reportLabel = reportLabel;
   }

   /** "label: " for log lines of this conversion, or "" without a label. */
   public static String getLogPrefix() {
      String label = STATE.get().reportLabel;
      return label == null ? "" : label + ": ";
   }

   /** The status literal: "ok", "warning", "error" or "failure". */
   public static String getStatus() {
      return STATE.get().status;
   }

   public static void warn(ReportElementInterface source, String message) {
      internal(WARNING, source, message, null);
   }

   public static void warn(ReportElementInterface source, String message, ReportElementInterface element) {
      internal(WARNING, source, message, element);
   }

   public static void error(ReportElementInterface source, String message) {
      internal(ERROR, source, message, null);
   }

   public static void error(ReportElementInterface source, String message, ReportElementInterface element) {
      internal(ERROR, source, message, element);
   }

   /** Each message as an error; the status rises to "error" only when there is at least one. */
   public static void errors(ReportElementInterface source, List<String> messages) {
      if (messages != null) {
         for (String message : messages) {
            internal(ERROR, source, message, null);
         }
      }
   }

   public static void fail(ReportElementInterface source, String message) {
      internal(FAILURE, source, message, null);
   }

   public static void userWarn(ReportElementInterface source, String message) {
      user(WARNING, message);
   }

   public static void userError(ReportElementInterface source, String message) {
      user(ERROR, message);
   }

   public static void userFail(ReportElementInterface source, String message) {
      user(FAILURE, message);
   }

   /** The internal messages so far, each as "status: message [element]". */
   public static List<String> getAllInternalMessages() {
      return new ArrayList<>(STATE.get().internalMessages);
   }

   /** The user messages so far about the given report (the one being converted), as given. */
   public static List<String> getUserMessages(SASReport report) {
      return new ArrayList<>(STATE.get().userMessages);
   }

   private static void internal(String level, ReportElementInterface source, String message, ReportElementInterface element) {
      State state = STATE.get();
      raise(state, level);
      StringBuilder text = new StringBuilder(level).append(": ").append(message);
      ReportElementInterface about = element != null ? element : source;
      if (about != null) {
         text.append(" [").append(about.getClass().getSimpleName());
         if (about.getName() != null) {
            text.append(' ').append(about.getName());
         }
         text.append(']');
      }
      state.internalMessages.add(text.toString());
   }

   private static void user(String level, String message) {
      State state = STATE.get();
      raise(state, level);
      state.userMessages.add(message);
   }

   private static void raise(State state, String level) {
      if (ORDER.indexOf(level) > ORDER.indexOf(state.status)) {
         state.status = level;
      }
   }
}
