/*
 * Static helpers that find, create and edit the layout containers of a report model.
 * getMediaContainer makes sure a header's or section's band holds at least one MediaContainer with
 * a layout, creating the body, container, media targets and overflow as needed, so even lookups
 * here can change the report. getVisualsInContainer and getContainerForVisualContainerElement turn
 * a section, header, visual container, container or media container into its list of contained
 * elements, searching each section's body and header media containers depth-first by reference
 * name. The add and remove helpers edit those lists in place, the constraint methods copy a
 * container's width or height through LayoutBll, and addPrecisionLayoutContainer wraps a media
 * container's content in a new vertically tiled container.
 */
package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.impl.report.V74toR11.BirdIdGenerator;
import com.ralnoro.bireport.models.Band;
import com.ralnoro.bireport.models.Body;
import com.ralnoro.bireport.models.Header;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.Section;
import com.ralnoro.bireport.models.ViewElement;
import com.ralnoro.bireport.models.VisualContainer;
import com.ralnoro.bireport.models.editor.EditorProperties;
import com.ralnoro.bireport.models.editor.EditorProperty;
import com.ralnoro.bireport.models.layout.ContainedElement;
import com.ralnoro.bireport.models.layout.Container;
import com.ralnoro.bireport.models.layout.Length;
import com.ralnoro.bireport.models.layout.MediaContainer;
import com.ralnoro.bireport.models.layout.TiledLayout;
import com.ralnoro.bireport.models.layout.responsive.ResponsiveConstraint;
import com.ralnoro.bireport.models.media.MediaTarget;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static methods that perform model upgrade operations on the CommonModel.
 */
public class ReportBll
{
    private static final ReportLogger log = new ReportLogger(ReportBll.class.getName());


    /**
     * WIDTH and HEIGHT are the only constraintType values the apply methods accept; they are
     * compared with equals, so case must match exactly.
     */
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";


    ///////////////////////////////////////////////////////////////////////////
    // Media Container Methods
    
    /**
     * This method returns the MediaContainer contained within the passed-in ViewElement.
     * If the MediaContainer or the Band within which it is contained is null, this method instantiates the required
     * objects, sets the object references and hooks them up properly.   
     */
    public static MediaContainer getMediaContainer(SASReport report
                                                  ,ViewElement  viewElement)
    {
        // Stays null when viewElement is null, and nothing in the report is touched in that case.
        MediaContainer retval = null;
        if (viewElement != null)
        {
            // Only a Header or Section yields a band; for any other ViewElement type
            // getNonNullBand returns null, so callers must pass one of those two.
            Band band = getNonNullBand(viewElement);

            List<MediaContainer> mediaContainerList = band.getMediaContainerList();
            // A null list is treated as empty; this substitute list is only used for the size
            // check, and the new container is attached through band.addMediaContainer.
            if (mediaContainerList == null)
            {
                mediaContainerList = new ArrayList<MediaContainer>();
            }

            if (mediaContainerList.size() == 0)
            {
                // No Media Containers, so we'll create one
                MediaTarget mediaTarget = LayoutBll.getMediaTarget(report, null);
                // A target is looked up with a null media type first and created through
                // setMediaTarget only when none exists yet.
                if (mediaTarget == null)
                {
                    mediaTarget = LayoutBll.setMediaTarget(report, null);
                }
                retval = new MediaContainer();
                retval.setTargetObject(mediaTarget);
                band.addMediaContainer(retval);
            }
            else
            {
                // There is already at least one MediaContainer, so we'll use the first one
                retval = band.getMediaContainer(0);
            }


            // If a MediaContainer already exists but does not have a layout set, sets it to the
            // default layout.
            
            if ((retval != null) &&
                (retval.getLayout() == null))
            {
                // if the the MediaContainer's target media is different than the others it won't recieve the
                // same layout added to the others.  Calling each mediaType here should correct this problem.
                LayoutBll.setMediaTarget(report, "small");
                LayoutBll.setMediaTarget(report, "medium");
                LayoutBll.setMediaTarget(report, "large");

                // Headers get horizontal scroll overflow (with argument 1), while sections and
                // other bands get the default overflow returned by LayoutBll.
                if (viewElement instanceof Header)
                {
                    LayoutBll.setOverflow(report,
                                          retval,
                                          OverflowTypeEnum.SCROLL,
                                          "horizontal",
                                          1,
                                          null);
                }
                else
                {
                    LayoutBll.setOverflow(report, retval, LayoutBll.getDefaultOverflow(), null, null, null);
                }
            }
        }

        return retval;
    }


    /**
     * Returns a new empty list for null or unrecognised types, and also when the resolved
     * container has no getContainedElementList method; Section and Header arguments go through
     * getMediaContainer, which may create missing model objects.
     */
    public static List<ContainedElement> getVisualsInContainer(SASReport report, 
                                                               Object containerOrVisualContainer)
    {
        List<ContainedElement> retval = new ArrayList<ContainedElement>();
        if (containerOrVisualContainer instanceof Section)
        {
            MediaContainer mediaContainer = getMediaContainer(report, (Section)containerOrVisualContainer);
            retval = mediaContainer.getContainedElementList();
        }
        else if (containerOrVisualContainer instanceof Header)
        {
            MediaContainer mediaContainer = getMediaContainer(report, (Header)containerOrVisualContainer);
            retval = mediaContainer.getContainedElementList();
        }
        else if (containerOrVisualContainer instanceof VisualContainer)
        {
            // When no container matches, container is null, and the exception from
            // container.getClass() falls into the generic catch below and surfaces as an
            // UpdateException.
            Object container = getContainerForVisualContainerElement(report, containerOrVisualContainer);
            try
            {
                // Get the List from the containedElementList dataMember, or access a List using a getter.
                Class<?> clazz   = container.getClass();
                // getMethod throws NoSuchMethodException rather than returning null when the
                // method is absent, which leaves retval as the empty list.
                Method   m = clazz.getMethod("getContainedElementList", (Class[])null);
                if (m!=null) {
                    retval = (List<ContainedElement>)m.invoke(container);
                }
            }
            catch (NoSuchMethodException e)
            {
                // Ok to ignore.
            }
            catch( Exception e )
            {
                // Reflective access or invocation failures are rethrown wrapped, so callers see
                // only UpdateException.
                throw new UpdateException( e );
            }
        } 
        else if (containerOrVisualContainer instanceof Container)
        {
            retval = ((Container)containerOrVisualContainer).getContainedElementList();
        }
        else if (containerOrVisualContainer instanceof MediaContainer)
        {
            retval = ((MediaContainer)containerOrVisualContainer).getContainedElementList();
        }

        return retval;
    }

    /**
     * Sections are walked in report order and compared by identity, not equality; each visited
     * section has getMediaContainer called for its body and header, so missing media containers
     * are created during the search, and a section without a header gives a null
     * headerMediaContainer.
     */
    public static Object getContainerForVisualContainerElement(SASReport report, Object visualContainerElement)
    {
        Object retval = null;

        List<Section> sections = report.getSections();
        for (Section section : sections)
        {
            MediaContainer mediaContainer = getMediaContainer(report, section);
            MediaContainer headerMediaContainer = getMediaContainer(report, section.getHeader());

            // Passing either the section itself or its body media container resolves to that media
            // container.
            if (    (visualContainerElement == section)
                 || (visualContainerElement == mediaContainer))
            {
                retval = mediaContainer;
            }
            else if (   (visualContainerElement == section.getHeader())
                     || (visualContainerElement == headerMediaContainer))
            {
                retval = headerMediaContainer;
            }
            else if (visualContainerElement instanceof VisualContainer)
            {
                // A VisualContainer is searched for within the section's media containers.
                retval = findMatchingContainerByVisualContainerElement(mediaContainer, 
                                                                       (VisualContainer)visualContainerElement);
                if (retval == null)
                {
                    retval = findMatchingContainerByVisualContainerElement(headerMediaContainer, 
                                                                           (VisualContainer)visualContainerElement);
                }
            }

            // The first section that yields a match wins and later sections are not visited or
            // modified.
            if (retval != null)
            {
                break;
            }
        }

        // Fallback when no section matches: an unmatched MediaContainer resolves to itself, and
        // the view's own header resolves to its media container; anything else returns null.
        if (retval == null)
        {
            if (visualContainerElement instanceof MediaContainer)
            {
                retval = visualContainerElement;
            }
            else
            {
                Header header = report.getView().getHeader();
                if (visualContainerElement == header)
                {
                    retval = getMediaContainer(report, header);
                }
            }
        }

        return retval;
    }

    /**
     * Depth-first search below pm for the Container whose reference object's name equals the
     * visual container's name; pm must be non-null. Example: media container holding container A
     * (ref ve3) which holds container B (ref ve5); searching for ve5 checks the media container,
     * then A, then recurses into A and returns B.
     */
    public static Container findMatchingContainerByVisualContainerElement(Object              pm
                                                                         ,VisualContainer     visualContainerElement)
    {
        Container retval = null;

        if (pm instanceof Container)
        {
            Container container = (Container) pm;
            if (visualContainerElement != null)
            {
                // Matching is by name, so when two containers reference the same name the first
                // found in depth-first order is returned.
                if (container.getReferenceObject().getName().equals(visualContainerElement.getName()))
                {
                    retval = container;
                }
            }
        }

        if (retval == null)
        {
            // Leaf elements without getContainedElementList end the recursion through the ignored
            // NoSuchMethodException.
            try
            {
                List<ContainedElement> containedElements = null;

                // Get the List from the containedElementList dataMember, or access a List using a getter.
                Class<?> clazz   = pm.getClass();
                Method   m = clazz.getMethod("getContainedElementList", (Class[])null);
                if (m!=null)
                {
                    containedElements = (List<ContainedElement>) m.invoke(pm);
                }

                if (    (containedElements != null)
                     && (!(containedElements.isEmpty())))
                {
                    for (ContainedElement childPositionedModel : containedElements)
                    {
                        // Children are searched in list order and the loop stops at the first
                        // non-null result.
                        retval = findMatchingContainerByVisualContainerElement((Object)childPositionedModel, visualContainerElement);
                        if (retval != null)
                        {
                            break;
                        }
                    }
                }
            }
            catch (NoSuchMethodException e)
            {
                // Ok to ignore.
            }
            catch( Exception e )
            {
                throw new UpdateException( e );
            }
        }

        return retval;
    }


    
    /**
     * A Section is resolved to the first media container of its body without creating one, unlike
     * getMediaContainer; other container types, and a null visual, leave everything unchanged.
     */
    @SuppressWarnings("unchecked")
    public static void removeVisualFromContainer(ContainedElement visual, Object container)
    {
        if(visual != null){
        	if(container instanceof Container){
        		deleteContainedElement((Container)container, visual);
        	} else if(container instanceof MediaContainer){
        		deleteContainedElement((MediaContainer)container,visual);
        	} else if (container instanceof Section){
        		Section section=(Section)container;
        		Body body=section.getBody();
        		if(body!=null){
        			List<MediaContainer> mediaContainerList=body.getMediaContainerList();
        			if(mediaContainerList!=null && !mediaContainerList.isEmpty()){
        				MediaContainer mediaContainer=mediaContainerList.get(0);
        				deleteContainedElement(mediaContainer, visual);
        			}
        		}
        	}
        }

    }
    
    /**
     * Removes the first element equal to the given one and returns it, or returns null and leaves
     * the list untouched when it is absent; only one copy of a duplicated element goes per call.
     */
    private static ContainedElement deleteContainedElement(Container container, ContainedElement element){

    	ContainedElement retval=null;
    	List<ContainedElement> containedElementList=container.getContainedElementList();
    	
		int changeIndex=containedElementList.indexOf(element);
		if(changeIndex>=0){
			containedElementList.remove(element);
			retval=element;
		}    		
    	
    	return retval;    	
    }
    
    /**
     * Same removal rule as the Container overload, applied to a media container's element list.
     */
    private static ContainedElement deleteContainedElement(MediaContainer container, ContainedElement element){
    	
    	ContainedElement retval=null;
    	List<ContainedElement> containedElementList=container.getContainedElementList();
    	
    	int changeIndex=containedElementList.indexOf(element);
    	if(changeIndex>=0){
    		containedElementList.remove(element);
    		retval=element;
    	}    	
    	
    	return retval;    	
    }

    /**
     * Adds the visual to the container at the given index.
     * @param visual
     * @param container
     * @param index
     */
    public static void addVisualToContainerAt(ContainedElement visual, Object container, int index)
    {
        if(visual != null){
        	if(container instanceof Container){
        		addContainedElement((Container)container, visual, index, false);
        	} else if(container instanceof MediaContainer){
        		addContainedElement((MediaContainer)container, visual, index, false);
        	} 
    	}
    }
    
    /**
     * If the details of the ViewElement (header, section, etc) that contains the 'bands'
     * are not set for some reason, the instantiates new ones.
     */
    public static Band getNonNullBand(ViewElement viewElement)
    {
        Object o = null;

        if (viewElement instanceof Header)
        {
            o = (Header)viewElement;
        }
        else if (viewElement instanceof Section)
        {
            Section section = (Section) viewElement;
            Body    body    = section.getBody();
            if (body == null)
            {
                body = new Body();
                section.setBody(body);
            }
            o = (body);
        }

        return (Band)o;
    }

    
    
    ///////////////////////////////////////////////////////////////////////////
    // Applying container width/Height attribute to viz element in container
    

    public static void applyContainerConstraintToChildren(Container container, 
                                                          String    constraintType)
    {
        SASReport report = container.getSASReport();

        Length containerConstraint = null;
        if (constraintType.equals(WIDTH))
        {
            containerConstraint = container.getWidth();
        }
        else if (constraintType.equals(HEIGHT))
        {
            containerConstraint = container.getHeight();
        }
        else
        {
            // An unknown constraint type is logged and reported through MessageHolder, then the
            // method returns without changing anything.
            String msg = "unknown container constraint type: " + constraintType;
            log.debug(MessageHolder.getLogPrefix() + msg);
            MessageHolder.error(null, msg, container);
            return;
        }

        // A container with no value for the chosen constraint leaves its children untouched.
        if (containerConstraint != null)
        {
            List<ContainedElement> visualsInContainer = ReportBll.getVisualsInContainer(container.getSASReport(), container);
    
            for (ContainedElement visual : visualsInContainer)
            {
                // Layout containers are passed over because LayoutBll.isLayoutContainer marks them
                // as structure rather than visuals.
                if ( (visual instanceof Container) && (LayoutBll.isLayoutContainer((Container)visual)))
                {
                    // Skip layout containers
                    continue;
                }
                
                ResponsiveConstraint responsiveConstraint = visual.getResponsiveConstraint();
                if (responsiveConstraint == null)
                {
                    responsiveConstraint = new ResponsiveConstraint();
                    visual.setResponsiveConstraint(responsiveConstraint);
                }
    
                // Each child receives its own Length built from the magnitude and unit, so no two
                // children share one instance.
                Length newConstraint = new Length(containerConstraint.getMagnitude(), containerConstraint.getUnitName());
                if (constraintType.equals(WIDTH))
                {
                    if (visual.getWidth() == null)
                    {
                        LayoutBll.setWidth(report, visual, "valueObject", newConstraint, null);
                    }
                }
                else
                {
                    if (visual.getHeight() == null)
                    {
                        LayoutBll.setHeight(report, visual, "valueObject", newConstraint, null);
                    }
                }
            }
        }
    }

    /**
     * Rewrites the container's own width or height with a fresh copy of its current value through
     * LayoutBll; unlike the children method, it runs even when the value is already set.
     */
    public static void applyContainerConstraintToContainer(Container container, 
                                                           String    constraintType)
    {
        SASReport report = container.getSASReport();

        Length containerConstraint = null;
        if (constraintType.equals(WIDTH))
        {
            containerConstraint = container.getWidth();
        }
        else if (constraintType.equals(HEIGHT))
        {
            containerConstraint = container.getHeight();
        }
        else
        {
            String msg = "unknown container constraint type: " + constraintType;
            log.debug(MessageHolder.getLogPrefix() + msg);
            MessageHolder.error(null, msg, container);
            return;
        }

        if (containerConstraint != null)
        {
            Length newConstraint = new Length(containerConstraint.getMagnitude(), containerConstraint.getUnitName());
            if (constraintType.equals(WIDTH))
            {
                LayoutBll.setWidth(report, container, "valueObject", newConstraint, null);
            }
            else
            {
                LayoutBll.setHeight(report, container, "valueObject", newConstraint, null);
            }
        }
    }
    

    
    
    ///////////////////////////////////////////////////////////////////////////
    // Creation of a Precision Layout.

    public static String addPrecisionLayoutContainer(MediaContainer mediaContainer)
    {
        String retval = null;

        SASReport      report          = mediaContainer.getSASReport();
        // Two successive calls to the generator give the visual container and the layout container
        // distinct names, prefixed ve and vi.
        BirdIdGenerator birdIdGenerator = new BirdIdGenerator(report);

        // Create the precision layout container for the visual element

        VisualContainer vizContainer = new VisualContainer();
        String          vizContainerName   = "ve" + birdIdGenerator.getNextUniqueNameIndex();
        vizContainer.setName(vizContainerName);
        
        EditorProperties editorProps = new EditorProperties();
        vizContainer.setEditorProperties(editorProps);
        EditorProperty editorProp = new EditorProperty();
        editorProps.add(editorProp);
        editorProp.setPropertyKey("isPrecision");
        editorProp.setValue("true");

        // The visual container must be registered in the report before the layout container points
        // at it by name.
        report.getVisualElements().add(vizContainer);

        Container layoutContainer = new Container();
        retval        = "vi" + birdIdGenerator.getNextUniqueNameIndex();
        layoutContainer.setName(retval);
        // This reference name is what findMatchingContainerByVisualContainerElement compares when
        // it later resolves the visual container to this layout container.
        layoutContainer.setReference(vizContainerName);
        TiledLayout tiledLayout = new TiledLayout();
        tiledLayout.setOrientation("vertical");
        layoutContainer.setLayout(tiledLayout);
        LayoutBll.setOverflow(report, layoutContainer, OverflowTypeEnum.FIT, "vertical", 1, null);


        // Move the contained elements into the layout container.
        
        List<ContainedElement> visualsInContainer = ReportBll.getVisualsInContainer(report, mediaContainer);
        for (Iterator<ContainedElement> iter = visualsInContainer.iterator();
             iter.hasNext(); )
        {
            ContainedElement visual = iter.next();
            // Each element is removed through the iterator before being added to the new
            // container, so it never sits in both lists and the original order is kept.
            iter.remove();
            layoutContainer.add(visual);
        }

        // Added only after the loop, so the layout container is not itself moved into itself.
        mediaContainer.add(layoutContainer);

        return retval;
    }
    
    /**
     * Inserts at index when index is less than the size, appends when it equals the size, and
     * returns null with no change when it is larger. Example with three elements: index 1 inserts
     * in second place, 3 appends, 4 is ignored. A negative index reaches List.add and throws
     * IndexOutOfBoundsException.
     */
    private static ContainedElement addContainedElement(Container container, ContainedElement element, int index, boolean noDuplicates){
    	
    	ContainedElement retval=null;
    	List<ContainedElement> containedElementList=container.getContainedElementList();
    	
		// With noDuplicates true, an element already present by equals is skipped and null is
		// returned.
		if(!noDuplicates || !containedElementList.contains(element)){
			
			if(index<containedElementList.size()){
				containedElementList.add(index, element);
				// The parent is set only when the element is actually inserted, keeping the parent
				// link in step with list membership.
				element.setParent(container);
				retval=element;
			}  else if (index==containedElementList.size()){
				containedElementList.add(element);
				element.setParent(container);
				retval=element;
			}
		}    		
    	
    	return retval;    	
    }
    
    /**
     * Same insertion, duplicate and parent rules as the Container overload, applied to a media
     * container's element list.
     */
    private static ContainedElement addContainedElement(MediaContainer container, ContainedElement element, int index, boolean noDuplicates){

    	ContainedElement retval=null;
    	List<ContainedElement> containedElementList=container.getContainedElementList();
    	
    	if(!noDuplicates || !containedElementList.contains(element)){
    		
    		if(index<containedElementList.size()){
    			containedElementList.add(index, element);
    			element.setParent(container);
    			retval=element;
    		} else if (index==containedElementList.size()){
				containedElementList.add(element);
				element.setParent(container);
				retval=element;
    		}
    	}    		
    	
    	return retval;    	
    }

}
