/*
 * Checks that fixTypeOnInMemoryResourceSBIP rewrites an SBIP resource name's "(View)" suffix to
 * "(Table)" and leaves another resource name untouched. Running it twice must still leave exactly
 * one history transform, whose from-version is 7.1.
 */
package com.ralnoro.bicommon.update.impl.report.R7toR8;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.data.live.DataSource;
import com.ralnoro.bireport.models.xml.XML;
import com.ralnoro.util.UsageVersion;

import java.util.List;

import org.junit.jupiter.api.Test;

class FixTypeOnInMemoryResourceSBIPTest {

   @Test
   void sbipResourceGetsTableFormOnceAndOneHistoryTransform() {
      SASReport report = (SASReport) XML.readReportFromString("""
         <SASReport xmlns="http://www.ralnoro.com/sasreportmodel/bird-3.1.0"><DataSources>
            <DataSource name="ds1"><InMemoryResource resourceName="SBIPsales(View)"/></DataSource>
            <DataSource name="ds2"><InMemoryResource resourceName="lasr.sales(View)"/></DataSource>
         </DataSources></SASReport>""");
      assertNotNull(report);
      UsageVersion from = new UsageVersion(7, 1);
      UsageVersion to = new UsageVersion(7, 2);

      // The first call changes ds1 and records a transform.
      FixTypeOnInMemoryResourceSBIP.fixTypeOnInMemoryResourceSBIP(report, from, to);
      // The second call finds ds1 already ending in "(Table)", so it must neither change the name
      // again nor add a second transform.
      FixTypeOnInMemoryResourceSBIP.fixTypeOnInMemoryResourceSBIP(report, from, to);

      List<DataSource> sources = report.getDataSources().getDataSourceList();
      assertEquals("SBIPsales(Table)", sources.get(0).getInMemoryResource().getResourceName());
      // ds2's name lacks the SBIP prefix and keeps "(View)".
      assertEquals("lasr.sales(View)", sources.get(1).getInMemoryResource().getResourceName());
      assertEquals(1, report.getVersionHistory().getTransformList().size());
      // The from-version is recorded as "7.1", taken from UsageVersion(7, 1).
      assertEquals("7.1", report.getVersionHistory().getTransformList().get(0).getFromVersion());
   }
}
