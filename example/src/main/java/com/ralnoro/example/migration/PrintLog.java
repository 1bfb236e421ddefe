package com.ralnoro.example.migration;

import com.ralnoro.metadata.promotion.Log;

import java.io.PrintStream;

/** The user log of a run: prints each message, with its cause, to a stream. */
public class PrintLog implements Log {

   private final PrintStream out;

   public PrintLog(PrintStream out) {
      this.out = out;
   }

   @Override
   public void error(String message) {
      out.println("ERROR: " + message);
   }

   @Override
   public void error(String message, Throwable cause) {
      out.println("ERROR: " + message + (cause == null ? "" : " (" + cause + ")"));
   }
}
