/*
 * Checks performParentDataDefinitionTransformations on bird-3.2.6 reports. Plain data definitions
 * are wrapped in new ParentDataDefinitions, visuals are pointed at result definitions, and title
 * styles and stylesheets are rewritten. Each test reads a report, asserts that the transformation
 * returns an empty list, and compares parts of the report with expected XML. The expected XML is
 * parsed from text, and both sides go through the same xml normalizer, so indentation does not
 * matter.
 */
package com.ralnoro.bicommon.update.impl.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.xml.XML;

import java.util.List;

import org.junit.jupiter.api.Test;

class R10_ParentDataDefinition_TransformationsTest {

   /**
    * Collapses each whitespace run to one space, then drops a single space on either side of an
    * angle bracket. For example, "<a>\n   <b>" becomes "<a><b>".
    */
   private static String xml(ReportElement element) {
      return XML.getXMLAsString(element).replaceAll("\\s+", " ").replaceAll(" ?([<>]) ?", "$1");
   }

   @Test
   void definitionsMoveUnderParentsAndVisualsUseResultDefinitions() {
      // nextUniqueNameIndex="10" fixes the generated names asserted below: dd10, dd11 and dd12.
      SASReport report = (SASReport) XML.readReportFromString("""
         <SASReport xmlns="http://www.ralnoro.com/sasreportmodel/bird-3.2.6" nextUniqueNameIndex="10">
         <DataSources><DataSource name="ds1"/></DataSources>
         <DataDefinitions>
            <DataDefinition name="dd1" dataSourceReference="ds1"><BusinessItems><RelationalDataItem name="bi1"/></BusinessItems>
               <RelationalQuery><RankItem rankBy="bi1" subset="top" n="5" other="true"><GroupByReference groupByName="bi1"/>
               </RankItem></RelationalQuery></DataDefinition>
            <ParentDataDefinition name="pdd">
               <DataDefinition name="dd2"><ResultDefinitions><ResultDefinition name="r2" purpose="primary"/></ResultDefinitions>
               </DataDefinition><DataDefinition name="dd3"/></ParentDataDefinition>
         </DataDefinitions>
         <VisualElements>
            <Table name="ve1" data="dd1"><Title styleClass="titleStyle"><Span>Sales</Span></Title></Table>
            <Table name="ve2" data="pdd"><Columns><Column><Cell><CellVisuals><SparkLine data="dd3">
               <DataMappings><DataMapping sourceData="x" targetData="y"/></DataMappings></SparkLine></CellVisuals></Cell></Column></Columns></Table>
            <Image name="im1"/>
         </VisualElements>
         <PromptDefinitions/>
         <MediaSchemes>
            <MediaScheme name="ms1"><Stylesheet>#ve1 .titleStyle {font-size: 12pt; text-align: center; color: red}</Stylesheet></MediaScheme>
            <MediaScheme name="ms2"><Stylesheet>.s2 {color: blue}</Stylesheet></MediaScheme>
         </MediaSchemes></SASReport>""");

      // For this input the returned list must be empty.
      assertEquals(List.of(), R10_ParentDataDefinition_Transformations.performParentDataDefinitionTransformations(report));

      // dd1 becomes the parent dd10, which takes over dd1's data source, business items and rank
      // item (now a ParentRankItem). Its query moves into the child dd11, whose result definition
      // keeps the old name dd1. Inside pdd, dd2 already had a result definition and is unchanged.
      // dd3 had none, so it is replaced by dd12, which carries a result definition named dd3.
      assertEquals(xml(XML.readReportFromString("""
         <DataDefinitions>
            <ParentDataDefinition name="dd10" dataSourceReference="ds1" childQueryRelationshipType="independent">
               <BusinessItems><RelationalDataItem name="bi1"/></BusinessItems>
               <DataDefinition name="dd11"><RelationalQuery/>
                  <ResultDefinitions><ResultDefinition name="dd1" purpose="primary"/></ResultDefinitions></DataDefinition>
               <ParentRankItems><ParentRankItem subset="top" n="5" other="true" rankBy="bi1"><GroupByReference groupByName="bi1"/>
               </ParentRankItem></ParentRankItems></ParentDataDefinition>
            <ParentDataDefinition name="pdd">
               <DataDefinition name="dd2"><ResultDefinitions><ResultDefinition name="r2" purpose="primary"/></ResultDefinitions>
               </DataDefinition>
               <DataDefinition name="dd12"><ResultDefinitions><ResultDefinition name="dd3" purpose="primary"/></ResultDefinitions>
               </DataDefinition></ParentDataDefinition>
         </DataDefinitions>""")), xml(report.getDataDefinitions()));
      // ve1 now uses dd10 through result definition dd1. Its title gets auto="false" and a
      // Paragraph, and the span gets class span1. ve2 stays on pdd and lists r2 and dd3. The
      // sparkline drops data="dd3" for resultDefinitionList="dd3", and its mapping x to y becomes
      // r2 to dd3. The image gains scaleType="scaleToFit".
      assertEquals(xml(XML.readReportFromString("""
         <VisualElements>
            <Table name="ve1" data="dd10" resultDefinitionList="dd1">
               <Title auto="false"><Paragraph styleClass="titleStyle"><Span styleClass="span1">Sales</Span></Paragraph></Title></Table>
            <Table name="ve2" data="pdd" resultDefinitionList="r2 dd3"><Columns><Column><Cell><CellVisuals>
               <SparkLine resultDefinitionList="dd3"><DataMappings><DataMapping sourceData="r2" targetData="dd3"/></DataMappings>
               </SparkLine></CellVisuals></Cell></Column></Columns></Table>
            <Image name="im1" scaleType="scaleToFit"/>
         </VisualElements>""")), xml(report.getVisualElements()));
      // The two schemes merge into ms1, and the .s2 rule from ms2 is appended. The title rule
      // keeps only text-align. font-size and color move to a new #ve1 .span1 rule that matches the
      // span class set above.
      assertEquals("<MediaSchemes><MediaScheme name=\"ms1\"><Stylesheet>#ve1 .titleStyle {text-align: center} .s2 {color: blue}"
            + " #ve1 .span1 {font-size: 12pt; color: red}</Stylesheet></MediaScheme></MediaSchemes>", xml(report.getMediaSchemes()));
   }

   @Test
   void visualsSharingADefinitionUseOneParent() {
      // Both tables use the same data definition, dd1.
      SASReport report = (SASReport) XML.readReportFromString("""
         <SASReport xmlns="http://www.ralnoro.com/sasreportmodel/bird-3.2.6" nextUniqueNameIndex="10">
         <DataSources><DataSource name="ds1"/></DataSources>
         <DataDefinitions><DataDefinition name="dd1" dataSourceReference="ds1"><BusinessItems><RelationalDataItem name="bi1"/>
            </BusinessItems><RelationalQuery/></DataDefinition></DataDefinitions>
         <VisualElements><Table name="ve1" data="dd1"/><Table name="ve2" data="dd1"/></VisualElements>
         <PromptDefinitions/><MediaSchemes/></SASReport>""");

      // Again, the transformation must return an empty list.
      assertEquals(List.of(), R10_ParentDataDefinition_Transformations.performParentDataDefinitionTransformations(report));

      // Only dd10 remains, so the second table did not get a parent of its own.
      assertEquals(List.of("dd10"), report.getDataDefinitions().getDataDefinitionList().stream().map(ReportElement::getName).toList());
      // Both tables point at dd10 and the same result definition, dd1.
      assertEquals(xml(XML.readReportFromString("""
         <VisualElements><Table name="ve1" data="dd10" resultDefinitionList="dd1"/>
            <Table name="ve2" data="dd10" resultDefinitionList="dd1"/></VisualElements>""")), xml(report.getVisualElements()));
   }
}
