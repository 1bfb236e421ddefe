package com.ralnoro.example.migration;

import com.ralnoro.bicommon.update.ReportBIConverter;
import com.ralnoro.bireport.models.util.ReportXmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The migration (or promotion) host's part for ReportBIConverter: for each folder given, the report
 * XML ({@code report.xml}) with its caches as subfolders (e.g.
 * {@code vae-context/ddQuery1}), converts it and writes the result next to the input
 * ({@code report.converted.xml}).
 *
 * <pre>ReportMigrationHost [--promotion] folder...</pre>
 */
public class ReportMigrationHost {

   public static void main(String[] args) throws Exception {
      List<String> folders = new ArrayList<>(Arrays.asList(args));
      boolean promotion = !folders.isEmpty() && folders.get(0).equals("--promotion");
      if (promotion) {
         folders.remove(0);
      }
      if (folders.isEmpty()) {
         System.err.println("usage: ReportMigrationHost [--promotion] folder...");
         System.exit(2);
      }
      boolean all = true;
      for (String folder : folders) {
         all &= convert(new File(folder), promotion);
      }
      if (!all) {
         System.exit(1);
      }
   }

   /** Converts the report of one folder; prints and returns the result. */
   static boolean convert(File folder, boolean promotion) throws Exception {
      File input = new File(folder, "report.xml");
      if (!input.isFile()) {
         System.out.println(folder + ": no report.xml found");
         return false;
      }
      File output = new File(folder, "report.converted.xml");
      FileEntry entry = new FileEntry(folder, output);
      PrintLog log = new PrintLog(System.out);
      ReportXmlUtil.CopyInputStream copy;
      try (InputStream in = new FileInputStream(input)) {
         copy = new ReportXmlUtil.CopyInputStream(in);
      }
      System.out.println((promotion ? "promoting " : "migrating ") + input);
      boolean result = promotion
            ? ReportBIConverter.doPromotion(entry, copy, null, null, log, new ArrayList<>(), null)
            : ReportBIConverter.doMigration(entry, copy, null, null, log, null);
      System.out.println(result + " " + (output.isFile() ? output.getPath() : "(nothing written)"));
      return result;
   }
}
