// Stand-in for the maker's class of this name (see README: stubs).
package com.ralnoro.bireport.models;

import com.ralnoro.bireport.models.conditions.Conditions;
import com.ralnoro.bireport.models.data.grouping.Groupings;
import com.ralnoro.bireport.models.data.live.DataDefinitions;
import com.ralnoro.bireport.models.data.live.DataSources;
import com.ralnoro.bireport.models.files.ReportParts;
import com.ralnoro.bireport.models.media.MediaScheme;
import com.ralnoro.bireport.models.media.MediaSchemes;
import com.ralnoro.bireport.models.media.MediaTargets;
import com.ralnoro.bireport.models.prompts.PromptDefinitions;
import com.ralnoro.bireport.models.version.VersionHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of a report: its sections of definitions (data sources, data definitions, visual
 * elements, …), the view, media, the version history, and the counter for unique names.
 */
public class SASReport extends ReportElement {

   private String label;
   private String createdApplicationName;
   private String lastModifiedApplicationName;
   /** next index for generated unique names (see names.UniqueNameFactory) */
   private long nextUniqueNameIndex;

   private Properties properties;
   private DataSources dataSources;
   private Groupings groupings;
   private DataDefinitions dataDefinitions;
   private PromptDefinitions promptDefinitions;
   private VisualElements visualElements;
   private Conditions conditions;
   private View view;
   private MediaSchemes mediaSchemes;
   private MediaTargets mediaTargets;
   private ReportParts reportParts;
   /** result data stored with the report */
   private final List<ReportElement> results = children();
   private VersionHistory versionHistory;

   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public String getCreatedApplicationName() {
      return createdApplicationName;
   }

   public void setCreatedApplicationName(String createdApplicationName) {
      this.createdApplicationName = createdApplicationName;
   }

   public String getLastModifiedApplicationName() {
      return lastModifiedApplicationName;
   }

   public void setLastModifiedApplicationName(String lastModifiedApplicationName) {
      this.lastModifiedApplicationName = lastModifiedApplicationName;
   }

   public long getNextUniqueNameIndex() {
      return nextUniqueNameIndex;
   }

   public void setNextUniqueNameIndex(long nextUniqueNameIndex) {
      this.nextUniqueNameIndex = nextUniqueNameIndex;
   }

   public Properties getProperties() {
      return properties;
   }

   public void setProperties(Properties properties) {
      this.properties = adopt(properties);
   }

   public DataSources getDataSources() {
      return dataSources;
   }

   public void setDataSources(DataSources dataSources) {
      this.dataSources = adopt(dataSources);
   }

   public Groupings getGroupings() {
      return groupings;
   }

   public void setGroupings(Groupings groupings) {
      this.groupings = adopt(groupings);
   }

   public DataDefinitions getDataDefinitions() {
      return dataDefinitions;
   }

   public void setDataDefinitions(DataDefinitions dataDefinitions) {
      this.dataDefinitions = adopt(dataDefinitions);
   }

   public PromptDefinitions getPromptDefinitions() {
      return promptDefinitions;
   }

   public void setPromptDefinitions(PromptDefinitions promptDefinitions) {
      this.promptDefinitions = adopt(promptDefinitions);
   }

   public VisualElements getVisualElements() {
      return visualElements;
   }

   public void setVisualElements(VisualElements visualElements) {
      this.visualElements = adopt(visualElements);
   }

   public Conditions getConditions() {
      return conditions;
   }

   public void setConditions(Conditions conditions) {
      this.conditions = adopt(conditions);
   }

   public View getView() {
      return view;
   }

   public void setView(View view) {
      this.view = adopt(view);
   }

   /** The view's sections (empty without a view). */
   public List<Section> getSections() {
      return view == null ? new ArrayList<>() : view.getSections();
   }

   public MediaSchemes getMediaSchemes() {
      return mediaSchemes;
   }

   public void setMediaSchemes(MediaSchemes mediaSchemes) {
      this.mediaSchemes = adopt(mediaSchemes);
   }

   /** The media scheme at an index, or null when there is none. */
   public MediaScheme getMediaScheme(int index) {
      if (mediaSchemes == null || index < 0 || index >= mediaSchemes.getMediaSchemeList().size()) {
         return null;
      }
      return mediaSchemes.getMediaSchemeList().get(index);
   }

   public MediaTargets getMediaTargets() {
      return mediaTargets;
   }

   public void setMediaTargets(MediaTargets mediaTargets) {
      this.mediaTargets = adopt(mediaTargets);
   }

   public ReportParts getReportParts() {
      return reportParts;
   }

   public void setReportParts(ReportParts reportParts) {
      this.reportParts = adopt(reportParts);
   }

   public List<ReportElement> getResults() {
      return results;
   }

   public VersionHistory getVersionHistory() {
      return versionHistory;
   }

   public void setVersionHistory(VersionHistory versionHistory) {
      this.versionHistory = adopt(versionHistory);
   }
}
