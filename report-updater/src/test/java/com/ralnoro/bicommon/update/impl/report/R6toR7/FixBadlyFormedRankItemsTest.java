/*
 * Checks that fixBadlyFormedRankItems, moving from 6.4 to 7.1, rewrites a multidimensional rank
 * item only when the report was last modified by the Explorer application. When it does rewrite,
 * it must add exactly one version-history transform. The fix helper builds the same bird-3.0.0
 * report around RANK_ITEM for a given application name and runs the fix on it.
 */
package com.ralnoro.bicommon.update.impl.report.R6toR7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.xml.XML;
import com.ralnoro.util.UsageVersion;

import org.junit.jupiter.api.Test;

class FixBadlyFormedRankItemsTest {

   /**
    * The rank item groups by bi1, which is a relational item based on hierarchy geo. Its rank
    * level names a level of that hierarchy. bi2 is the multidimensional item based on geo.
    */
   private static final String RANK_ITEM = "<MultidimensionalRankItem subset=\"top\" n=\"10\" type=\"percent\" other=\"true\""
         + " includeTies=\"true\"><GroupByReference groupByName=\"bi1\"/><RankLevel uniqueLevelName=\"[geo].[country]\"/>"
         + "</MultidimensionalRankItem>";

   /**
    * The application name fills lastModifiedApplicationName, the attribute the fix is expected to
    * check.
    */
   private static SASReport fix(String application) {
      SASReport report = (SASReport) XML.readReportFromString("""
         <SASReport xmlns="http://www.ralnoro.com/sasreportmodel/bird-3.0.0" lastModifiedApplicationName="%s">
         <DataSources><DataSource name="ds1"><BusinessItemFolder>
            <Hierarchy name="geo"><Level reference="[geo].[region]"/><Level reference="[geo].[country]"/></Hierarchy>
         </BusinessItemFolder></DataSource></DataSources>
         <DataDefinitions><DataDefinition name="dd1" dataSourceReference="ds1">
            <BusinessItems><RelationalDataItem name="bi1" base="geo"/><MultidimensionalDataItem name="bi2" base="geo"/></BusinessItems>
            <MultidimensionalQuery><MultidimensionalRankItems>%s</MultidimensionalRankItems></MultidimensionalQuery>
         </DataDefinition></DataDefinitions></SASReport>""".formatted(application, RANK_ITEM));
      FixBadlyFormedRankItems.fixBadlyFormedRankItems(report, new UsageVersion(6, 4), new UsageVersion(7, 1));
      return report;
   }

   private static String rankItemXml(SASReport report) {
      String xml = XML.getXMLAsString(report);
      // 27 is the length of "</MultidimensionalRankItem>". The substring therefore runs from the
      // first opening tag through the end of its closing tag, which relies on the report holding a
      // single rank item.
      return xml.substring(xml.indexOf("<MultidimensionalRankItem "), xml.indexOf("</MultidimensionalRankItem>") + 27);
   }

   @Test
   void explorerRankItemIsRepairedOtherApplicationsAreLeftAlone() {
      SASReport report = fix("Visual Analytics Explorer 6.4");
      // For Explorer, the subset becomes all, and n, type, other and includeTies are gone. The
      // group-by changes from bi1 to bi2, and the rank level is kept.
      assertEquals("<MultidimensionalRankItem subset=\"all\"><GroupByReference groupByName=\"bi2\"/>"
            + "<RankLevel uniqueLevelName=\"[geo].[country]\"/></MultidimensionalRankItem>",
            rankItemXml(report).replaceAll(">\\s+<", "><"));
      // One transform is recorded for the single repaired item.
      assertEquals(1, report.getVersionHistory().getTransformList().size());

      SASReport other = fix("Visual Analytics Designer 6.4");
      // The Designer report's rank item must come back unchanged, down to its attributes.
      assertEquals(RANK_ITEM, rankItemXml(other).replaceAll(">\\s+<", "><"));
      // With nothing changed, not even an empty version history is created.
      assertNull(other.getVersionHistory());
   }
}
