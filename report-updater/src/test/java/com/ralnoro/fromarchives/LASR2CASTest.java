/*
 * Tests LASR2CAS, which replaces a data source's InMemoryResource with a CasResource chosen by its
 * resource name. The lookup map gives either a comma-separated table,library,server,locale string
 * or a CasResourceInfo per name, plus a default entry. Each test reads a four-source report from
 * XML and runs with a fresh MessageHolder, whose status and messages record the warnings and
 * errors of the conversion.
 */
package com.ralnoro.fromarchives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.CasResource;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.data.live.InMemoryResource;
import com.ralnoro.bireport.models.version.util.MessageHolder;
import com.ralnoro.bireport.models.xml.XML;
import com.ralnoro.fromarchives.LASR2CAS.CasResourceInfo;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LASR2CASTest {

   private List<DataSource> sources;

   @BeforeEach
   void readReport() {
      // This is paired with remove in clear, so a status set in one test is not seen by the next.
      MessageHolder.init();
      SASReport report = (SASReport) XML.readReportFromString("""
         <SASReport xmlns="http://www.ralnoro.com/sasreportmodel/bird-4.1.0"><DataSources>
            <DataSource name="ds1"><InMemoryResource resourceName="SBIP://Shared/CARS(Table)"/></DataSource>
            <DataSource name="ds2"><InMemoryResource resourceName="SBIP://Shared/SHOES(Table)"/></DataSource>
            <DataSource name="ds3"><InMemoryResource resourceName="SBIP://Shared/OTHER(Table)"/></DataSource>
            <DataSource name="ds4"><InMemoryResource/></DataSource>
         </DataSources></SASReport>""");
      // ds4 has an InMemoryResource without a resourceName; the second test uses it.
      sources = report.getDataSources().getDataSourceList();
   }

   @AfterEach
   void clear() {
      MessageHolder.remove();
   }

   /**
    * This checks that the in-memory resource is gone and that the four CAS fields, joined by
    * commas, match; a null field shows as null in the string.
    */
   private static void assertCas(String expected, DataSource source) {
      CasResource cas = source.getCasResource();
      assertNull(source.getInMemoryResource());
      assertEquals(expected, cas.getTable() + "," + cas.getLibrary() + "," + cas.getServer() + "," + cas.getLocale());
   }

   @Test
   void mappedSourcesGetTheirCasResourceOthersTheDefault() {
      // CARS is mapped by a string whose blanks around Public are expected to be trimmed. SHOES is
      // mapped by a CasResourceInfo with a null server and locale, and OTHER has no entry, so it
      // falls to the default key.
      LASR2CAS converter = new LASR2CAS(Map.of(
            "SBIP://Shared/CARS(Table)", "cars, Public ,cas1,de_DE",
            "SBIP://Shared/SHOES(Table)", new CasResourceInfo("shoes", "Sales", null, null),
            LASR2CAS.SBIP_DEFAULT_MAPPING_SOURCEPATH, "dflt,DefLib,casDefault,en_US"));
      for (int i = 0; i < 3; i++) {
         // fr_FR is passed for every source, yet no result expects it: CARS keeps its own de_DE,
         // and the other two take en_US from the default entry.
         converter.convertInMemoryResoureToCasResource(sources.get(i), "fr_FR");
      }
      assertCas("cars,Public,cas1,de_DE", sources.get(0));
      // The null server and locale of SHOES are filled from the default entry as casDefault and
      // en_US, while its own table and library stay.
      assertCas("shoes,Sales,casDefault,en_US", sources.get(1));
      assertCas("dflt,DefLib,casDefault,en_US", sources.get(2));
      // The test expects a warning status overall but does not check which source raised it.
      assertEquals(MessageHolder.WARNING, MessageHolder.getStatus());
   }

   @Test
   void missingResourceNameLeavesTheSourceAndRecordsAnError() {
      InMemoryResource resource = sources.get(3).getInMemoryResource();
      // The map has only a default key with a three-part value. Because ds4 has no resource name,
      // the test expects its resource to stay the same object, no CAS resource to be set, and an
      // error message naming ds4 in quotes.
      new LASR2CAS(Map.of("default", "t,l,s")).convertInMemoryResoureToCasResource(sources.get(3), "en_US");
      assertSame(resource, sources.get(3).getInMemoryResource());
      assertNull(sources.get(3).getCasResource());
      assertEquals(MessageHolder.ERROR, MessageHolder.getStatus());
      assertTrue(MessageHolder.getAllInternalMessages().get(0).contains("\"ds4\""));
   }
}
