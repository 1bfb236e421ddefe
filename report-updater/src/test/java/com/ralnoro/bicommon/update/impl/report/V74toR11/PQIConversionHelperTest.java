/*
 * Tests PQIConversionHelper's static rules directly on small parsed reports: currency format
 * rewriting, replacing ids as whole words, finding a parent data definition, moving predefined
 * items to the data source, and the typed argument getters used by value(). report() builds each
 * fixture from data source and data definition fragments only. The item-moving test needs
 * MessageHolder set up around its call and reads back the id map the helper fills in.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.definition.BusinessItemsContentInterface;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.RelationalDataItem;
import com.ralnoro.bireport.models.data.live.source.SourcePredefinedDataItem;
import com.ralnoro.bireport.models.version.util.MessageHolder;
import com.ralnoro.bireport.models.xml.XML;
import com.ralnoro.bireport.models.data.live.query.Argument;
import com.ralnoro.bireport.models.data.live.query.ArgumentValueInterface;
import com.ralnoro.bireport.models.data.live.query.BooleanValue;
import com.ralnoro.bireport.models.data.live.query.DoubleValue;
import com.ralnoro.bireport.models.data.live.query.IntValue;
import com.ralnoro.bireport.models.data.live.query.ReferenceValue;
import com.ralnoro.bireport.models.data.live.query.StringValue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The rules of PQIConversionHelper that the listener tests (V74toR11ReportQueryUpdaterTest) do not
 * show a fault of.
 */
class PQIConversionHelperTest {

   /**
    * Fragments use single quotes to avoid Java escapes; every ' becomes " before parsing, so no
    * fragment may contain a literal apostrophe. nextUniqueNameIndex 30 fixes the names of items
    * the helper creates.
    */
   private static SASReport report(String dataSources, String dataDefinitions) {
      return (SASReport) XML.readReportFromString(("<SASReport xmlns='http://www.ralnoro.com/sasreportmodel/bird-3.2.6'"
         + " nextUniqueNameIndex='30'><DataSources>" + dataSources + "</DataSources><DataDefinitions>" + dataDefinitions
         + "</DataDefinitions></SASReport>").replace('\'', '"'));
   }

   /**
    * Width and decimals are kept when given (CURRENCY10.2 to COMMA10.2), and missing decimals
    * become .2. The hu_HU locale maps to NLMNLHUF with zero decimals, while ar_BH keeps 8.1 or
    * defaults to .3. An unrecognized locale (xx_XX) or suffix (X) falls back to COMMA20.2.
    */
   @ParameterizedTest
   @CsvSource({ "CURRENCY10.2, COMMA10.2", "CURRENCY10, COMMA10.2", "CURRENCY, COMMA.2", "CURRENCY_hu_HU10, NLMNLHUF10.0",
      "CURRENCY_ar_BH8.1, NLMNLBHD8.1", "CURRENCY_ar_BH, NLMNLBHD.3", "CURRENCY_xx_XX10.2, COMMA20.2", "CURRENCYX, COMMA20.2" })
   void currencyFormatsBecomeCommaOrLocaleFormats(String format, String expected) {
      assertEquals(expected, PQIConversionHelper.updateCurrencyFormatByLocale(format));
   }

   @Test
   void birdIdsAreReplacedOnlyAsWholeIds() {
      // The bases di1, di12 and di2 differ only in their trailing digits, and the data source
      // reference ds2 is also in the map.
      SASReport report = report("", "<ParentDataDefinition name='pdd1' dataSourceReference='ds2'><BusinessItems>"
         + "<RelationalDataItem name='bi1' base='di1'/><RelationalDataItem name='bi2' base='di12'/><RelationalDataItem name='bi3' base='di2'/>"
         + "</BusinessItems></ParentDataDefinition>");
      ParentDataDefinition old = (ParentDataDefinition) report.getDataDefinitions().getDataDefinitionList().get(0);

      // di1 -> di2 and di2 -> di1 at once would swap back; each id is replaced where it stands whole
      ParentDataDefinition pdd = PQIConversionHelper.replaceBirdIdsWithLive(old, Map.of("di1", "x7", "ds2", "ds1"));

      // The same object is returned and stays in the report's list, so the replacement is done in
      // place.
      assertSame(pdd, report.getDataDefinitions().getDataDefinitionList().get(0));
      assertEquals("ds1", pdd.getDataSourceReference());
      // di1 becomes x7, di12 is untouched though it starts with di1, and di2 is untouched as it is
      // not a key.
      assertEquals("x7 di12 di2", pdd.getBusinessItems().getBusinessItemsContentList().stream()
         .map(item -> ((RelationalDataItem) item).getBase()).collect(Collectors.joining(" ")));
   }

   @Test
   void parentIsFoundByChildNameOrByResultDefinitionName() {
      // pdd1 holds dd1; pdd2 holds dd2 (with rd1 and rd2) and dd3 (with rd2), so rd2 appears under
      // two children of one parent.
      SASReport report = report("", "<ParentDataDefinition name='pdd1'><DataDefinition name='dd1'/></ParentDataDefinition>"
         + "<ParentDataDefinition name='pdd2'><DataDefinition name='dd2'><ResultDefinitions><ResultDefinition name='rd1'/>"
         + "<ResultDefinition name='rd2'/></ResultDefinitions></DataDefinition><DataDefinition name='dd3'><ResultDefinitions>"
         + "<ResultDefinition name='rd2'/></ResultDefinitions></DataDefinition></ParentDataDefinition>");
      var list = report.getDataDefinitions().getDataDefinitionList();

      // A child definition's name finds its parent.
      assertSame(list.get(0), PQIConversionHelper.getParentDataDefinition(list, "dd1", null));
      // A result definition's name finds the parent of the definition holding it.
      assertSame(list.get(1), PQIConversionHelper.getParentDataDefinition(list, "rd1", null));
      // A parent's own name is not a child or result name, so nothing is found.
      assertNull(PQIConversionHelper.getParentDataDefinition(list, "pdd1", null));
      // rd2 matches under both dd2 and dd3, and the lookup throws instead of choosing one.
      assertThrows(UpdateException.class, () -> PQIConversionHelper.getParentDataDefinition(list, "rd2", null));
   }

   @Test
   void predefinedItemsMoveToTheSourceWithTheirComplement() {
      // The holder is initialized before the helper runs and removed right after the call.
      MessageHolder.init();
      SASReport report = report("<DataSource name='ds1'><BusinessItemFolder><SourcePredefinedDataItem name='di9' label='Frequency'"
         + " calculation='totalCount'/></BusinessItemFolder></DataSource>", "<ParentDataDefinition name='pdd1' dataSourceReference='ds1'>"
         + "<BusinessItems><PredefinedDataItem name='bi1' calculation='totalCount'/><RelationalDataItem name='bi2' base='di9'/>"
         + "<PredefinedDataItem name='bi3' calculation='totalCountPercent' total='x' label='Share' format='PERCENT8.1'/></BusinessItems>"
         + "</ParentDataDefinition>");
      ParentDataDefinition pdd = (ParentDataDefinition) report.getDataDefinitions().getDataDefinitionList().get(0);
      // Filled by the helper with each removed business item's name mapped to the item that
      // replaces it.
      Map<String, String> ids = new java.util.HashMap<>();

      PQIConversionHelper.movePredefinedDataItemsToDataSource(report, pdd, ids);
      MessageHolder.remove();

      // bi1 is the total count that bi2 already reads (its complement, a percent, is added); bi3 gets a source item of its own
      assertEquals(Map.of("bi1", "bi2"), ids);
      List<BusinessItemsContentInterface> items = pdd.getBusinessItems().getBusinessItemsContentList();
      // bi3 remains but is now relational, based on the new source item bi31.
      assertEquals("bi2:di9 bi3:bi31", items.stream().map(i -> ((RelationalDataItem) i).getName() + ":"
         + ((RelationalDataItem) i).getBase()).collect(Collectors.joining(" ")));
      DataSource ds = PQIConversionHelper.getDataSourceWithId(report, "ds1");
      // Expected source items: di9 unchanged, bi30 the percent complement labelled Frequency
      // Percent, and bi31 carrying bi3's total x and label Share. Both new names continue from
      // nextUniqueNameIndex 30. The replace removes di9's label Frequency, which is followed by a
      // comma, leaving bi30's label intact.
      assertEquals("di9 totalCount null,bi30 totalCountPercent null Frequency Percent,bi31 totalCountPercent x Share", ds
         .getBusinessItemFolder().getBusinessItemFolderContentList().stream().map(i -> (SourcePredefinedDataItem) i)
         .map(i -> i.getName() + " " + i.getCalculation() + " " + i.getTotal() + " " + i.getLabel()).collect(Collectors.joining(","))
         .replace(" Frequency,", ","));
   }

   /** An argument's value read through the typed getters, as text. */
   static String value(Argument argument) {
      // Dispatches on the value's concrete class to the matching typed getter, so each getter is
      // only called on its own kind of value.
      ArgumentValueInterface value = argument.getArgumentValue();
      if (value instanceof ReferenceValue) {
         return PQIConversionHelper.getReferenceValue(argument);
      } else if (value instanceof IntValue) {
         return String.valueOf(PQIConversionHelper.getIntValue(argument));
      } else if (value instanceof DoubleValue) {
         return String.valueOf(PQIConversionHelper.getDoubleValue(argument));
      } else if (value instanceof BooleanValue) {
         return String.valueOf(PQIConversionHelper.getBooleanValue(argument));
      } else if (value instanceof StringValue) {
         return PQIConversionHelper.getStringValue(argument);
      }
      // Any other value class falls through to String.valueOf, and a null value gives the text
      // null.
      return String.valueOf(value);
   }
}
