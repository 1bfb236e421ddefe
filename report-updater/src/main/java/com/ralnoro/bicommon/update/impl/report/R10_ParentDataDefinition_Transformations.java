package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bireport.models.Image;
import com.ralnoro.bireport.models.PrimaryDataConsumerInterface;
import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.Style;
import com.ralnoro.bireport.models.VisualElement;
import com.ralnoro.bireport.models.VisualElementWithResultDefinitions;
import com.ralnoro.bireport.models.conditions.ConditionParameter;
import com.ralnoro.bireport.models.data.BusinessItemReferentInterface;
import com.ralnoro.bireport.models.data.DataDefinitionOrResultInterface;
import com.ralnoro.bireport.models.data.live.AppliedFilters;
import com.ralnoro.bireport.models.data.live.BaseAbstractQuery;
import com.ralnoro.bireport.models.data.live.BusinessItem;
import com.ralnoro.bireport.models.data.live.DataDefinition;
import com.ralnoro.bireport.models.data.live.DataDefinitions;
import com.ralnoro.bireport.models.data.live.MultidimensionalQuery;
import com.ralnoro.bireport.models.data.live.definition.BusinessItems;
import com.ralnoro.bireport.models.data.live.definition.DetailRankItem;
import com.ralnoro.bireport.models.data.live.definition.MultidimensionalRankItem;
import com.ralnoro.bireport.models.data.live.definition.MultidimensionalRankItems;
import com.ralnoro.bireport.models.data.live.definition.MultidimensionalRankItemsChildInterface;
import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.definition.ParentRankItem;
import com.ralnoro.bireport.models.data.live.definition.ParentRankItems;
import com.ralnoro.bireport.models.data.live.definition.RankItem;
import com.ralnoro.bireport.models.data.live.definition.RankItems;
import com.ralnoro.bireport.models.data.live.definition.RankItemsChildInterface;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinition;
import com.ralnoro.bireport.models.data.live.definition.ResultDefinitions;
import com.ralnoro.bireport.models.data.live.navigation.NavigationSteps;
import com.ralnoro.bireport.models.delegates.resultDefinitionDelegates.ResultDefinitionDelegateInterface;
import com.ralnoro.bireport.models.graph.KPI;
import com.ralnoro.bireport.models.interaction.InteractionElementReference;
import com.ralnoro.bireport.models.media.MediaScheme;
import com.ralnoro.bireport.models.media.MediaSchemes;
import com.ralnoro.bireport.models.media.Stylesheet;
import com.ralnoro.bireport.models.prompts.PromptDefinition;
import com.ralnoro.bireport.models.table.Table;
import com.ralnoro.bireport.models.table.cellvisual.AbstractDataCellVisual;
import com.ralnoro.bireport.models.table.cellvisual.DataMapping;
import com.ralnoro.bireport.models.table.cellvisual.DataMappings;
import com.ralnoro.bireport.models.table.cellvisual.SparkKPI;
import com.ralnoro.bireport.models.table.cellvisual.SparkLine;
import com.ralnoro.bireport.models.text.Paragraph;
import com.ralnoro.bireport.models.text.RichTextChildInterface;
import com.ralnoro.bireport.models.text.Span;
import com.ralnoro.bireport.models.text.Title;
import com.ralnoro.bireport.models.util.DeepCopyArtifacts;
import com.ralnoro.bireport.models.util.ReportDeepCopyException;
import com.ralnoro.bireport.models.util.ReportElementVisitorUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
  Report update that places DataDefinitions under ParentDataDefinitions and migrates
  related references, SparkLines, Images, stylesheets and Titles.
*/

public class R10_ParentDataDefinition_Transformations {

    //convenience names to make code easier to read
    private static final String primaryType = "primary";
    private static final String pluggable = "pluggable";
    private static final String independent = "independent";

    //list of error messages to be returned to the editor for information to be written to the log
    private static List <String> errorMessages = new ArrayList<String>(); //list of error messages to be returned to the editor for information to be written to the log

    //error messages
    private static final String CANNOT_CONVERT = "Unable to convert a pre-R9 report to R9";
    private static final String CONDITION_PARAMETER = "Unable to find the visual element enclosing a ConditionParameter";
    private static final String SPARKLINE_RESULT_DEFINITIONS = "A table cannot update its SparkLine's";
    private static final String PROMPT_DEFINITION = "A PromptDefinition refers to something other than a DataDefinition";

    /**
     * Utility method for writing messages to the list that is returned to the editor.
     * @param message message to write
     * @param elementName if non-null, name of the context of the message
     */
    private static void noteError (String message, String elementName) {
        // The context is appended as ": name", so a table "t1" yields "A table cannot update its
        // SparkLine's: t1".
        if (elementName != null)
            message = message + ": " + elementName;
        errorMessages.add(message);
    }

    /**
     * Drive the changes to update a SASReport to R10
     * @param report report object to be updated
     * @return List of error or information messages that arose during processing
     */
    public static List <String> performParentDataDefinitionTransformations(SASReport report) {

        //reset message list
        boolean updated = false;
        // The list is static and replaced on every call, so messages from an earlier report never
        // carry over. noteError appends to the same list that is returned.
        errorMessages = new ArrayList<String>();

        // Reports that already hold results are not touched, and the returned list is empty.
        if (reportContainsResults(report)) {
            return errorMessages;
        }
        
        // some InteractionElementReferences may have an (illegal) value specified in the data attribute
        List<ReportElement> iers = ReportElementVisitorUtils.getElementsByType(report, InteractionElementReference.class);
        for (ReportElement element : iers) {
            // The value from the data attribute is kept as the result definition reference, and
            // both forms of the data reference are cleared.
            InteractionElementReference ier = (InteractionElementReference) element;
            String dataValue = ier.getData();
            if (dataValue != null) {
                ier.setData(null);
                ier.setDataObject(null);
                ier.setResultDefinition(dataValue);
            }
        }

        //process all visuals that impart DataDefinitions
        List<VisualElement> visualElements = report.getVisualElements().getVisualElementList();
        for (VisualElement visualElement : visualElements) {
            if (visualElement instanceof ResultDefinitionDelegateInterface) {
                if (performParentDataDefinitionTransformations(report, (ResultDefinitionDelegateInterface) visualElement)) {
                    updated = true;
                }
            }
        }

        //prompt definitions can also impart a DataDefinition
        List<PromptDefinition> promptDefinitions = report.getPromptDefinitions().getPromptDefinitionList();
        for (PromptDefinition promptDefinition : promptDefinitions) {
            if (performParentDataDefinitionTransformations(report, promptDefinition)) {
                updated = true;
            }
        }

        //Search for and process all ConditionParameters that impart a DataDefinition
        List<ReportElement> elements = ReportElementVisitorUtils.getElementsByType(report, ConditionParameter.class);
        for (ReportElement element : elements) {
          ConditionParameter conditionParameter = (ConditionParameter) element;
          if (conditionParameter.getData() == null)
            continue;
          VisualElementWithResultDefinitions ve = getContainingVisualElement(conditionParameter);
          if (ve == null) {
            noteError (CONDITION_PARAMETER, null);
            continue;
          }
          // The parameter takes the whole result definition list of its enclosing visual.
          conditionParameter.setResultDefinitionList(ve.getResultDefinitionList());
          conditionParameter.setData(null);
          conditionParameter.setDataObject(null);
        }

        //Search for and process all SparkKPIs that impart a DataDefinition
        elements = ReportElementVisitorUtils.getElementsByType(report, SparkKPI.class);
        for (ReportElement element : elements) {
          SparkKPI sparkKPI = (SparkKPI) element;
          if (sparkKPI.getData() == null)
            continue;
          VisualElementWithResultDefinitions ve = getContainingVisualElement(sparkKPI);
          // A SparkKPI with no enclosing visual keeps its data reference. Otherwise only the data
          // reference is cleared.
          if (ve == null) {
            noteError (CONDITION_PARAMETER, null);
            continue;
          }
          sparkKPI.setData(null);
          sparkKPI.setDataObject(null);
        }

        //find SparkLines in tables and set their values properly
        List<ReportElement> tables = ReportElementVisitorUtils.getElementsByType(report, Table.class);
        for (ReportElement tableElement : tables) {
          Table table = (Table) tableElement;
          List<ReportElement> sparks = ReportElementVisitorUtils.getElementsByType(table, SparkLine.class);
          int numSparks = sparks.size();
          if (numSparks == 0)
            continue;
          List <String> resultDefinitions = table.getResultDefinitionList();
          int numResultDefinitions = table.getResultDefinitionList().size();
          // The table needs one result definition for itself plus one per SparkLine. Entry 0 is
          // the table's own, and SparkLine k (counting from 1) is paired with entry k in the order
          // the visitor returns them. Example: 2 SparkLines need at least 3 entries.
          if (numResultDefinitions < (numSparks + 1)) {
            noteError (SPARKLINE_RESULT_DEFINITIONS, table.getName());
            continue;
          }
          int index = 1;
          String first = resultDefinitions.get(0);
          for (ReportElement el : sparks) {
            SparkLine spark = (SparkLine) el;
            String second = resultDefinitions.get(index);
            postProcessSparkLine(spark, first, second);
            index += 1;
            updated = true;
          }
        }

        //find Images and set proper scale type
        List<ReportElement> images = ReportElementVisitorUtils.getElementsByType(report, Image.class);
        for (ReportElement el : images) {
            Image image = (Image) el;
            if (postProcessImage(image))
                updated = true;
        }

        //List All Stylesheets
        List<MediaScheme> mediaSchemeList = report.getMediaSchemes().getMediaSchemeList();
        int numMediaSchemes = mediaSchemeList.size();
        //merge all stylesheets into the first one in the report
        if (numMediaSchemes > 1) {
            Stylesheet firstStyleSheet = mediaSchemeList.get(0).getStylesheet();
            if (firstStyleSheet == null) {
                firstStyleSheet = new Stylesheet();
                mediaSchemeList.get(0).setStylesheet(firstStyleSheet);
            }
            // Walks from the last scheme down to index 1 so that removing by index never shifts an
            // entry not yet visited. Scheme 0 is kept and receives every style.
            for (int n = numMediaSchemes - 1; n >= 1; n--) {
                Stylesheet stylesheet = mediaSchemeList.get(n).getStylesheet();
                List<String> styleNames = stylesheet.getStyleNames();
                for (String styleName : styleNames) {
                    Style style = stylesheet.getStyle(styleName);
                    if (style != null) {
                        firstStyleSheet.addStyle(style);
                    }
                }
                mediaSchemeList.remove(n);
            }
        }

        //List All Titles and chain to method to create Paragraph wrapper if necessary
        List<ReportElement> titles = ReportElementVisitorUtils.getElementsByType(report, Title.class);
        if (titles.size() > 0) {
            //Find a stylesheet to use for migrating the title styles
            MediaSchemes mediaSchemes = report.getMediaSchemes();
            // Runs after the merge above, so when schemes exist the first stylesheet found holds
            // the merged styles.
            List<ReportElement> stylesheets = ReportElementVisitorUtils.getElementsByType(mediaSchemes, Stylesheet.class);
            if (stylesheets.size() > 0) {
                //try and find a style
                migrateTitleStyles(titles, (Stylesheet) stylesheets.get(0));
            } else {
                //no style so just create the Paragraph
                migrateTitlesNoStyles(titles);
            }
        }

        return errorMessages;
    }

    /**
     * Identify whether report contains results status
     * @param report report object
     * @return whether the report contains results
     */
    public static boolean reportContainsResults (SASReport report) {
        // A null results list counts as no results.
        return ((report.getResults() != null) && (report.getResults().size() > 0));
    }

    /**
     * Migrates Title styles
     * @param titles collection of Title objects in the report
     * @param stylesheet stylesheet to attempt to migrate styles from
     */
    private static void migrateTitleStyles(List<ReportElement> titles, Stylesheet stylesheet) {
        for (ReportElement el : titles) {
            Title title = (Title) el;
            ReportElement parent = title.getParent();
            boolean isParentKPI = parent == null ? false : parent instanceof KPI;
            List<RichTextChildInterface> contents = title.getRichTextElements();
            // Only titles whose content is exactly one Span are migrated. All others are left
            // unchanged.
            if ((contents.size() == 1) && (contents.get(0) instanceof Span)) {
                Span span = (Span) contents.get(0);
                VisualElement ve = (VisualElement) title.getParent();
                if (ve != null) {
                    //check for "TitleStyle"
                    String capStyleClass = "TitleStyle";
                    String capTitleKey = "#" + ve.getName() + " ." + capStyleClass;
                    //check for "titleStyle" and set up as default
                    String smallStyleClass = "titleStyle";
                    String smallTitleKey = "#" + ve.getName() + " ." + smallStyleClass;
                    Map<String, Style> styles = stylesheet.getStyles();
                    // The capitalised "TitleStyle" key wins over "titleStyle". Example: a visual
                    // named "ve3" is looked up as "#ve3 .TitleStyle", then "#ve3 .titleStyle".
                    Style style = styles.get(capTitleKey);
                    String styleClass = capStyleClass;
                    if (style == null) {
                      style = styles.get(smallTitleKey);
                      styleClass = smallStyleClass;
                    }
                    if (style != null) {
                        Style newStyle;
                        try {
                            // The copy is taken before the original is stripped further down, so
                            // the new span style keeps every property except text-align.
                            newStyle = (Style) style.deepCopy(new DeepCopyArtifacts(null));
                        } catch (ReportDeepCopyException ex) {
                            // If the copy fails, this title is left as it was, with no Paragraph
                            // wrapper and no style changes.
                            continue;
                        }
                        //we need to wrap the Span in a Paragraph and also set the span's style class
                        Paragraph p = wrapSpanWithParagraph(title, span);
                        //remove styleClass from title
                        title.setStyleClass(null);
                        if (!isParentKPI) {
                            // The paragraph gets the class under which the style was found.
                            p.setStyleClass(styleClass);
                            span.setStyleClass("span1");
                        }
                        else {
                            span.setStyleClass(null);
                            // Runs after wrapSpanWithParagraph, which set auto to false. For KPI
                            // titles auto ends up null instead.
                            title.setAuto(null);
                        }
                        //create new style based on the title style
                        String spanKey = "#" + ve.getName() + " .span1";
                        // Example: for visual "ve3" the copy is stored as "#ve3 .span1", matching
                        // the class given to the span above.
                        newStyle.setStyleName(spanKey);
                        //remove existing text-align property from newStyle
                        newStyle.removeProperty("text-align");
                        //push style onto stylesheet
                        stylesheet.addStyle(newStyle);
                        //attempt to remove all properties from original title style except for text-align
                        String[] propertyNames = style.listKeys();
                        // After this loop the original title style holds only text-align, while
                        // the span style holds everything else.
                        for (String propertyName : propertyNames) {
                            if (!"text-align".equals(propertyName))
                                style.removeProperty(propertyName);
                        }
                    }
                    //no style to convert. Just wrap the Span and continue
                    else {
                        wrapSpanWithParagraph(title, span);
                    }
                }
            }
        }
    }

    /**
     * Wraps a Span in a Paragraph
     * @param title Title object the span belongs to
     * @param span the current Span object
     * @return handle of the Paragraph that wraps the Span
     */
    private static Paragraph wrapSpanWithParagraph(Title title, Span span) {
        List<RichTextChildInterface> newContents = new ArrayList<RichTextChildInterface>();
        newContents.add(span);
        Paragraph p = new Paragraph();
        p.setRichTextElementList(newContents);
        List<Paragraph> pList = new ArrayList<Paragraph>();
        pList.add(p);
        // The rich text list is cleared so that the title's content lives only in the new
        // Paragraph.
        title.setRichTextElementList(null);
        title.setParagraphList(pList);
        title.setAuto(false);
        return p;
    }

    /**
     * Wraps single-Span titles in a Paragraph without touching any styles. Used when the report
     * has no stylesheet.
     */
    private static void migrateTitlesNoStyles(List<ReportElement> titles) {
        for (ReportElement el : titles) {
            Title title = (Title) el;
            List<RichTextChildInterface> contents = title.getRichTextElements();
            if ((contents.size() == 1) && (contents.get(0) instanceof Span)) {
                Span span = (Span) contents.get(0);
                VisualElement ve = (VisualElement) title.getParent();
                if (ve != null) {
                    //no style so just create the Paragraph
                    title.setAuto(false);
                    wrapSpanWithParagraph(title, span);
                }
            }
        }
    }

    /**
     * Only fills in a missing scale type, and returns true only when it did so.
     */
    private static boolean postProcessImage(Image image) {
      String scaleType = image.getScaleType();
      if (scaleType == null) {
          image.setScaleType("scaleToFit");
          return true;
      }
      return false;
    }

    /**
     * The SparkLine's own list is replaced by the single entry second, and every data mapping maps
     * from the table's first entry to second.
     */
    private static void postProcessSparkLine (SparkLine spark, String first, String second) {
        List <String> secondList = new ArrayList<String>();
        secondList.add(second);
        // Any earlier result definitions of the SparkLine are discarded here.
        spark.setResultDefinitionList(secondList);
        DataMappings dataMappings = spark.getDataMappings();
        if (dataMappings != null) {
            List<DataMapping> dataMappingList = dataMappings.getDataMappingList();
            for (DataMapping dataMapping : dataMappingList) {
                dataMapping.setSourceData(first);
                dataMapping.setTargetData(second);
            }
        }
        spark.setData(null);
        spark.setDataObject(null);
    }

    /**
     * Finds the VisualElementWithResultDefinitions container of a ReportElement
     * @param element element of which we need to find the container
     * @return containing element, or null if none is found
     */
    private static VisualElementWithResultDefinitions getContainingVisualElement(ReportElement element) {
        //find the VisualElementWithResultDefinitions containing the element
        while (!(element instanceof VisualElementWithResultDefinitions)) {
            // The element itself is tested first, so a visual with result definitions returns
            // itself. Reaching the root yields null.
            element = element == null ? null : element.getParent();
            if (element == null)
                return null;
        }
        return (VisualElementWithResultDefinitions) element;
    }

    private static ReportElement getParent(ReportElement el) {
        if (el == null)
            return null;
        return el.getParent();
    }

    /**
     * Changes a visual (or prompt) as needed so its data refers to a ParentDataDefinition.
     *      If the visual's reportObject is a DataDefinition,
     *          if that dataDefinition has no ResultDefinition of purpose="primary"
     *              add such to the dataDefinition
     *          set the visual's result definition
     *          if that dataDefinition is not a ParentDataDefinition,
     *              create a new ParentDataDefinition, making it parent of the current dataDefinition
     *              change the visual's data attribute (or dataObject) to point to the ParentDataDefinition
     *              move the dataSourceReference of the dataDefinition to the ParentDataDefinition
     *              move businessItems, appliedFilters and rank items of the dataDefinition to the ParentDataDefinition
     *          move navigation steps of the queries to the ParentDataDefinition
     *      If the visual implements PrimaryDataConsumerInterface, remove the primaryData property
     * @param report report object
     * @param visual wrapper for resultDefintions object
     * @return true/false change was required
     */
    private static boolean performParentDataDefinitionTransformations(SASReport report, ResultDefinitionDelegateInterface visual) {
        //a prompt can have a dataDefinition reference
        DataDefinition dataDefinition = getDataDefinition(visual);
        // Visuals without a DataDefinition, including prompts that point at a result, are left
        // alone.
        if (dataDefinition == null)
          return false;
        //already placed under a ParentDataDefinition by an earlier visual sharing it
        if (!(dataDefinition instanceof ParentDataDefinition) && dataDefinition.getParent() instanceof ParentDataDefinition) {
            assignResultDefinitionsToVisual (visual, assurePrimaryResultDefinition(dataDefinition, report));
            setDataDefinition(visual, (ParentDataDefinition) dataDefinition.getParent());
            return true;
        }
        //is the reportObject a ParentDataDefinition?
        if (dataDefinition instanceof ParentDataDefinition) {
            ParentDataDefinition pdd = (ParentDataDefinition) dataDefinition;
            // A ParentDataDefinition with any pluggable child is left entirely unchanged, and the
            // visual counts as not updated.
            if (hasPluggableDataDefinition(pdd))
                return false;
            List<DataDefinition> dds = pdd.getDataDefinitionList();
            List<ResultDefinitions> resultDefinitionsList = new ArrayList<ResultDefinitions>();
            for (DataDefinition dd : dds) {
                ResultDefinitions resultDefinitions = assurePrimaryResultDefinition(dd, report); //add primary result definition if it's missing
                resultDefinitionsList.add(resultDefinitions);
                moveNavigationSteps(dd);
            }
            // The visual's list becomes the names of all result definitions of all children, in
            // child order, not only the primary ones.
            assignResultDefinitionsToVisual (visual, resultDefinitionsList);
            removePrimaryDataAttribute(visual);
        }
        else {
            ParentDataDefinition parent = new ParentDataDefinition();
            // Named before assurePrimaryResultDefinition may rename the child, so the parent
            // always takes the lower counter value.
            parent.setName(newName("dd", report));
            // New parents always treat their child queries as independent.
            parent.setChildQueryRelationshipType(independent);
            //move the dataSourceReference of the DataDefinition to the ParentDataDefinition,
            //then put the DataDefinition into the ParentDataDefinition
            ResultDefinitions resultDefinitions = assurePrimaryResultDefinition(dataDefinition, report); //add primary result definition if it's missing
            assignResultDefinitionsToVisual (visual, resultDefinitions);
            String dataSourceName = dataDefinition.getDataSourceReference();
            parent.setDataSourceReference(dataSourceName);
            dataDefinition.setDataSourceReference(null);
            dataDefinition.setDataSourceObject(null);
            parent.add(dataDefinition);
            DataDefinitions reportDataDefinitions = report.getDataDefinitions();
            List<DataDefinition> dataDefinitionList = reportDataDefinitions.getDataDefinitionList();
            // indexOf is taken before the parent is inserted. Adding at that index shifts the
            // original one place down, and the remove below then takes it out, so the parent lands
            // exactly where the original was. A definition missing from the report list gets its
            // parent appended instead.
            int index = dataDefinitionList.indexOf(dataDefinition);
            if (index >= 0)
                dataDefinitionList.add(index, parent);  //put it back in report where the original was
            else
                dataDefinitionList.add(parent);
            dataDefinitionList.remove(dataDefinition);
            moveThingsFromChildToParent(dataDefinition, parent, report); //move businessItems and possibly query stuff from the child to the parent
            setDataDefinition(visual, parent); //set dataDefinition to refer to new parent dataDefinition
            // Must come after parent.add, because moveNavigationSteps casts the definition's
            // parent to ParentDataDefinition.
            moveNavigationSteps(dataDefinition);
        }

        // Returns true in both branches, even when the existing ParentDataDefinition needed no new
        // result definition.
        return true;
    }

    /**
     * Extracts the underlying dataDefinition from a ResultDefinitionDelegate
     * @param visual wrapper for a DataDefinitionObject
     * @return the dataDefinition object
     */
    private static DataDefinition getDataDefinition(ResultDefinitionDelegateInterface visual) {
      if (visual instanceof VisualElementWithResultDefinitions)
        return ((VisualElementWithResultDefinitions) visual).getDataDefinition();
      if (visual instanceof ConditionParameter)
        return ((ConditionParameter) visual).getDataObject();
      if (visual instanceof PromptDefinition) {
          DataDefinitionOrResultInterface proto = ((PromptDefinition) visual).getDataObject();
          if (proto == null)
              return null;
          if (proto instanceof DataDefinition)
              return (DataDefinition) proto;
          // Any other kind of data object is reported by name and treated as having no
          // DataDefinition.
          noteError (PROMPT_DEFINITION, ((PromptDefinition) visual).getName());
      }
      return null;
    }

    /**
     * Sets the dataDefinition of a visual to the supplied object
     * @param visual wrapper for a dataDefinition object
     * @param dataDefinition dataDefinitionObject to set for visual
     */
    private static void setDataDefinition(ResultDefinitionDelegateInterface visual, DataDefinition dataDefinition) {

        if (visual instanceof VisualElementWithResultDefinitions)
            ((VisualElementWithResultDefinitions) visual).setDataObject(dataDefinition);
        else if (visual instanceof AbstractDataCellVisual)
            ((AbstractDataCellVisual) visual).setDataObject(dataDefinition);
        else if (visual instanceof ConditionParameter)
            ((ConditionParameter) visual).setDataObject(dataDefinition);
        else if (visual instanceof PromptDefinition)
            ((PromptDefinition) visual).setDataObject(dataDefinition);
    }

    /**
     * Sets a ResultDefinition into a visual or conditionParameter
     * @param visual visual or KPI on which the resultDefinition is to be set
     * @param resultDefintions the object to set onto the visual
     */
    private static void assignResultDefinitionsToVisual (ResultDefinitionDelegateInterface visual, ResultDefinitions resultDefinitions) {
      List<ResultDefinitions> resultDefinitionsList = new ArrayList<ResultDefinitions>();
      resultDefinitionsList.add(resultDefinitions);
      assignResultDefinitionsToVisual(visual, resultDefinitionsList);
      // The single-definition overload also clears primaryData, whereas the list overload leaves
      // that to its caller.
      removePrimaryDataAttribute(visual);
    }

    /**
     * Sets the list of ResultDefinitions into a visual or conditionParameter
     * @param visual visual or KPI on which the resultDefinition is to be set
     * @param resultDefintions the object to set onto the visual
     */
    private static void assignResultDefinitionsToVisual (ResultDefinitionDelegateInterface visual, List<ResultDefinitions> resultDefinitionsList) {
        List<String> refs = new ArrayList<String>();
        for (ResultDefinitions resultDefinitions : resultDefinitionsList) {
          List<ResultDefinition> rds = resultDefinitions.getResultDefinitionList();
          for (ResultDefinition rd : rds) {
            String ref = rd.getName();
            refs.add(ref);
          }
        }
        visual.setResultDefinitionList(refs);
    }

    /**
     * Sets attribute primaryData to null if present
     * @param visual visual to be examined for having a primaryData attribute
     */
     private static void removePrimaryDataAttribute(ResultDefinitionDelegateInterface visual) {
        // Only consumers of primary data carry this attribute. Both the reference name and the
        // resolved object are cleared.
        if (visual instanceof PrimaryDataConsumerInterface) {
            PrimaryDataConsumerInterface consumer = (PrimaryDataConsumerInterface) visual;
            consumer.setPrimaryData(null);
            consumer.setPrimaryDataObject(null);
        }
    }

    /**
     * Finds, or manufactures, the primary ResultDefinition for a DataDefinition
     * @param dataDefinition data holder  with a resultSet
     * @param report report object
     * @return the ResultDefinitions holding the primary result definition
     */
    private static ResultDefinitions assurePrimaryResultDefinition(DataDefinition dataDefinition, SASReport report) {

      ResultDefinition primary = null;
      ResultDefinitions resultDefinitions = dataDefinition.getResultDefinitions();
      if (resultDefinitions != null) {
        List<ResultDefinition> rds = resultDefinitions.getResultDefinitionList();
        for (ResultDefinition rd : rds) {
          // The first result definition whose purpose is "primary" wins. Any later ones are left
          // as they are.
          if (primaryType.equals(rd.getPurpose())) {
            primary = rd;
            break;
          }
        }
      }
      else {
        // A definition with no ResultDefinitions gets an empty holder, which then receives the new
        // primary entry below.
        resultDefinitions = new ResultDefinitions();
        dataDefinition.setResultDefinitions(resultDefinitions);
      }

      if (primary == null) {
          //no correct result definition exists
          ResultDefinition newResultDefinition = new ResultDefinition();
          // Example: a definition "dd2" with no primary result definition gets a result definition
          // "dd2" of purpose "primary", and the definition itself becomes "dd" plus the next
          // counter value.
          newResultDefinition.setName(dataDefinition.getName());
          newResultDefinition.setPurpose(primaryType);
          resultDefinitions.add(newResultDefinition);
          dataDefinition.setName(newName("dd", report));
      }

      return resultDefinitions;
    }

    /**
     * Moves the various businessItems and query objects from a child dataDefinition to the new parent
     * @param child the dataDefinition that is being subsumed by the parent
     * @param parent the parent dataDefinition to which the businessItems and query objects are being moved
     */
    private static void moveThingsFromChildToParent(DataDefinition child, ParentDataDefinition parent, SASReport report) {
      BusinessItems businessItems = child.getBusinessItems();
      // Requires the child to have BusinessItems, since setParent is called on the moved object.
      parent.setBusinessItems(businessItems);
      child.setBusinessItems(null);
      businessItems.setParent(parent);
      BaseAbstractQuery query = child.getQuery();
      if (query != null) {
        AppliedFilters filters = query.getAppliedFilters();
        // Applied filters are moved even when null, which leaves the parent with none.
        parent.setAppliedFilters(filters);
        query.setAppliedFilters(null);

        RankItem rankItem = query.getRankItem();
        if (rankItem != null) {
          moveBasicRankItemFromChildToParent(rankItem, parent);
          query.setRankItem(null);
        }
        RankItems rankItems = query.getRankItems();
        if (rankItems != null) {
          List<RankItemsChildInterface> rankItemList = rankItems.getRankItemList();
          for (RankItemsChildInterface item : rankItemList) {
            // DetailRankItem is tested before RankItem. Items of any other type are not moved and
            // are lost when the list is cleared below.
            if (item instanceof DetailRankItem)
              moveDetailRankItemFromChildToParent( (DetailRankItem) item, parent);
            else if (item instanceof RankItem)
              moveBasicRankItemFromChildToParent( (RankItem) item, parent);
          }
          query.setRankItems(null);
        }
        if (query instanceof MultidimensionalQuery) {
          MultidimensionalQuery multi = (MultidimensionalQuery) query;
          MultidimensionalRankItems multis = multi.getMultidimensionalRankItems();
          if (multis != null) {
            List <MultidimensionalRankItemsChildInterface> items = multis.getRankItemList();
            moveMultidimensionalRankItemsFromChildToParent(items, parent);
            multi.setMultidimensionalRankItems(null);
          }
        }
      }
    }

    /*
     * Copies a RankItem from the child into a new ParentRankItem of the parent dataDefinition.
     * @param item rankItem of the child dataDefinition
     * @param parent parent ParentDataDefinition to which the rankItem is to be moved
     */
    private static void moveBasicRankItemFromChildToParent(RankItem item, ParentDataDefinition parent) {
        // The parent's rank item holder is created lazily, on the first item moved.
        if (parent.getRankItems() == null)
            parent.setRankItems(new ParentRankItems());
        ParentRankItem parentRankItem = new ParentRankItem();
        parentRankItem.setRankBy(item.getRankBy());
        parentRankItem.setRankByObject(item.getRankByObject());
        parentRankItem.setSubset(item.getSubset());
        parentRankItem.setN(item.getN());
        parentRankItem.setType(item.getType());
        // The flags are only set when true, so the new item otherwise keeps ParentRankItem's own
        // default.
        if (item.isOther())
            parentRankItem.setOther(true);
        if (item.isIncludeTies())
            parentRankItem.setIncludeTies(true);
        if (item.isIncludeMissing())
            parentRankItem.setIncludeMissing(true);
        parentRankItem.setGroupByReferenceList(item.getGroupByReferenceList());
        parent.getRankItems().add(parentRankItem);
  }

  /*
   * Moves a DetailRankItem from the child to the parent dataDefinition.
   * @param detail detailRankItem to add to parent
   * @param parent parent ParentDataDefinition to which the detail item is to be added
   */
  private static void moveDetailRankItemFromChildToParent(DetailRankItem detail, ParentDataDefinition parent) {
      if (parent.getRankItems() == null)
          parent.setRankItems(new ParentRankItems());
      // Detail items are moved as they are, not converted into ParentRankItems.
      parent.getRankItems().add(detail);
  }

  private static void moveMultidimensionalRankItemsFromChildToParent(List<MultidimensionalRankItemsChildInterface> multis, ParentDataDefinition parent) {
      if (parent.getRankItems() == null) {
          parent.setRankItems(new ParentRankItems());
      }
      for (MultidimensionalRankItemsChildInterface multi : multis) {
          if (multi instanceof DetailRankItem) {
              parent.getRankItems().add((DetailRankItem) multi);
          }
          else if (multi instanceof MultidimensionalRankItem) {
              MultidimensionalRankItem item = (MultidimensionalRankItem) multi;
              ParentRankItem parentRankItem = new ParentRankItem();
              // Rank levels are carried over, and the rank-by measure becomes the ParentRankItem's
              // rank-by.
              parentRankItem.setRankLevelList(item.getRankLevelList());
              if (item.getRankBy() != null) {
                  String measure = item.getRankBy().getMeasure();
                  BusinessItemReferentInterface measureObject = item.getRankBy().getMeasureObject();
                  parentRankItem.setRankBy(measure);
                  parentRankItem.setRankByObject((BusinessItem) measureObject);
              }
              parentRankItem.setSubset(item.getSubset());
              parentRankItem.setN(item.getN());
              parentRankItem.setType(item.getType());
              if (item.isOther()) {
                  parentRankItem.setOther(true);
              }
              if (item.isIncludeTies()) {
                  parentRankItem.setIncludeTies(true);
              }
              if (item.isIncludeMissing()) {
                  parentRankItem.setIncludeMissing(true);
              }
              parentRankItem.setGroupByReferenceList(item.getGroupByReferenceList());
              parent.getRankItems().add(parentRankItem);
          }
      }
  }

  private static void moveNavigationSteps(DataDefinition dd) {
    BaseAbstractQuery query = dd.getQuery();
    if (query != null) {
      NavigationSteps navigationSteps = query.getNavigationSteps();
      if (navigationSteps != null) {
        // Precondition: dd must already sit inside a ParentDataDefinition, otherwise this cast
        // throws ClassCastException.
        ParentDataDefinition parent = (ParentDataDefinition) dd.getParent();
        query.setNavigationSteps(null);
        parent.setNavigationSteps(navigationSteps);
      }
    }
  }

  /**
   * True as soon as any child's type is "pluggable". An empty child list gives false.
   */
  private static boolean hasPluggableDataDefinition(ParentDataDefinition parent) {
    List<DataDefinition> dds = parent.getDataDefinitionList();
    for (DataDefinition dd : dds) {
      if (pluggable.equals(dd.getType()))
        return true;
    }
    return false;
  }

  private static String newName (String prefix, SASReport report) {
    // Each call consumes one counter value. Example: at 12 this returns "dd12" and leaves the
    // counter at 13.
    long index = report.getNextUniqueNameIndex();
    String newName = prefix + index;
    report.setNextUniqueNameIndex(index + 1);
    return newName;
  }
}
