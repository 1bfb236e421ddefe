package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bireport.models.Header;
import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.Section;
import com.ralnoro.bireport.models.View;
import com.ralnoro.bireport.models.VisualElement;
import com.ralnoro.bireport.models.VisualElements;
import com.ralnoro.bireport.models.layout.AbstractLayoutElement;
import com.ralnoro.bireport.models.layout.ContainedElement;
import com.ralnoro.bireport.models.layout.Container;
import com.ralnoro.bireport.models.layout.HeightConstraint;
import com.ralnoro.bireport.models.layout.HorizontalConstraint;
import com.ralnoro.bireport.models.layout.Length;
import com.ralnoro.bireport.models.layout.LengthOrInteger;
import com.ralnoro.bireport.models.layout.MediaContainer;
import com.ralnoro.bireport.models.layout.RelativeConstraint;
import com.ralnoro.bireport.models.layout.RelativeLayout;
import com.ralnoro.bireport.models.layout.SlideLayout;
import com.ralnoro.bireport.models.layout.StackLayout;
import com.ralnoro.bireport.models.layout.TiledLayout;
import com.ralnoro.bireport.models.layout.VerticalConstraint;
import com.ralnoro.bireport.models.layout.Visual;
import com.ralnoro.bireport.models.layout.WidthConstraint;
import com.ralnoro.bireport.models.layout.responsive.ResponsiveConstraint;
import com.ralnoro.bireport.models.layout.responsive.ResponsiveLayout;
import com.ralnoro.bireport.models.media.MediaTarget;

import java.util.List;

public class R10LayoutConverter {

  private static final String TARGET_WEB = "web";

  public static void migrateLayout(SASReport report) {
    // migrate media targets
    for (MediaTarget mediaTarget : report.getMediaTargets().getMediaTargetList()) {
      // Only media targets without a scheme are updated; the others are left as they are.
      if (mediaTarget.getScheme() == null) {
        LayoutBll.updateMediaTarget(report, mediaTarget);
      }
    }
    // All three sizes are set whatever targets the loop above found.
    LayoutBll.setMediaTarget(report, "small");
    LayoutBll.setMediaTarget(report, "medium");
    LayoutBll.setMediaTarget(report, "large");
    
		View view = report.getView();
		// The view header is migrated first; each section then has its body converted before its
		// header.
		migrateHeaderLayout(report, view);

		for (Section section : view.getSections()) {
			MediaContainer mediaContainer = ReportBll.getMediaContainer(report, section);
			convertMediaContainerLayout(mediaContainer, report);
			migrateHeaderLayout(report, section);
		}
	}

	/**
	 * Converts the layout of the header of a section or view
	 * and makes sure the header overflow is set to horizontal scrolling.
	 **/
	private static void migrateHeaderLayout(SASReport report, ReportElement headerParent) {
		// Null, or a parent that is neither Section nor View, leaves everything unchanged.
		if (headerParent == null) {
			return;
		}
		Header header = null;
		if (headerParent instanceof Section) {
			header = ((Section) headerParent).getHeader();
		} else if (headerParent instanceof View) {
			header = ((View) headerParent).getHeader();
		} else {
			return;
		}
		if (header != null) {
			MediaContainer mediaContainer = ReportBll.getMediaContainer(report, header);
			convertMediaContainerLayout(mediaContainer, report);
			// Runs after the conversion so that horizontal scrolling with one column replaces the
			// overflow that convertToResponsiveLayout derived for the header (setOverflow leaves a
			// responsive layout alone, so the derived one is dropped first).
			mediaContainer.setLayout(null);
			LayoutBll.setOverflow(report, mediaContainer, OverflowTypeEnum.SCROLL, "horizontal", 1, null);
		}
	}

	private static void convertMediaContainerLayout(MediaContainer mediaContainer, SASReport report) {
		// The size fix-up runs before the layout conversion, which clears widths and heights in
		// tiled, slide and stack layouts, so the fix-up sees the original sizes.
		List<ContainedElement> list = mediaContainer.getList();
		if (list != null) {
			for (ContainedElement ce : list) {
				if (ce instanceof Container) {
					// Each top-level container starts from a parent of 100% by 100%.
					fixupContainerConstraints((Container) ce, 100, 100);
				}
			}
		}

		AbstractLayoutElement abstractLayout = mediaContainer.getLayout();
		// A media container that is already responsive is not converted again.
		if (!(abstractLayout instanceof ResponsiveLayout)) {
                    //Note: passing null in below for the overflow value and container id
                    //as we want convertToResponsiveLayout() to create the ID for us in
                    //case we come across a "relative" layout.
                    convertToResponsiveLayout(report, mediaContainer, null, null);
		}
	}

    /**
     * Converts the passed-in container's layout model to a Responsive layout
     * object.  The passed-in OverflowTypeEnum value will be the value used
     * when setting the overflow value.  If null, then the overflow is derived
     * from the container's current layout object, falling back to the default
     * overflow.
     *
     * @param report SASReport object that is the root of the R10 model
     * @param container Object that is the container element (either a
     *                  media container or a layout container) that is being
     *                  processed.
     * @param overflow overflow value to set, or null to derive it from the layout
     * @param createdContainerId id used as the anchor for converted offsets
     */
    public static void convertToResponsiveLayout(SASReport report, Object container, OverflowTypeEnum overflow, String createdContainerId) {
        //The containerOrientation variable being non-null indicates that we have
        //to set the width/height of visuals
        //in the container to "fill" the container.  This is based on the
        //thinking that if the orientation is "vertical" for instance, then
        //the height of visuals need not be set unless needed otherwise.
        //If the orientation is "horizontal", then the width of the visuals
        //need not be set unless needed otherwise.
        String containerOrientation = null;
        AbstractLayoutElement abstractLayout = null;

        //Object passed into the function will be a MediaContainer
        //or a layout type container (which will be a Container object)
        if (container instanceof MediaContainer) {
            // For a relative layout, a precision container is added. Its id becomes the anchor for
            // every offset converted below, including those in nested containers, because the id
            // is passed down.
            abstractLayout = ((MediaContainer)container).getLayout();
            //If the layout is a "relative" layout, then we need to create
            //another Container object.
            if (abstractLayout instanceof RelativeLayout) {
                //if it has an absolute layout then create another layout container
                //within this one and return the Container ID.
                createdContainerId = ReportBll.addPrecisionLayoutContainer((MediaContainer) container);
            }
        } else if (container instanceof Container) {
            abstractLayout = ((Container) container).getLayout();
        } else {
            // Any other object gets no conversion and no overflow.
            return;
        }

        List<ContainedElement> visualsInContainer = ReportBll.getVisualsInContainer(report, container);

        for (ContainedElement visual : visualsInContainer) {
            //NOTE:  we need to have the children layout converted
            //to Responsive-layout before we process the child-visuals.
            AbstractLayoutElement containerAbstractLayout = null;
            // Child containers are converted depth-first with the same overflow and anchor. Their
            // orientation is read from the layout before conversion.
            if (visual instanceof Container) {
                containerAbstractLayout = ((Container) visual).getLayout();
                containerOrientation = LayoutBll.getOrientationFromAbstractLayoutElement(containerAbstractLayout);
                convertToResponsiveLayout(report, visual, overflow, createdContainerId);
            }
            //TODO: Refactor all of the fit/reflow/overflow related handling into a 
            //separate routine.

            //No ResponsiveConstraint for Tiled, Slide or Stack
            //layout containers, so just set the width and height
            // of the visual element to the default layout values
            if ((abstractLayout instanceof TiledLayout)
                    || (abstractLayout instanceof SlideLayout)
                    || (abstractLayout instanceof StackLayout)) {
                //set the visual's width and height as percentages
                //when the child-visual is not a container.
                //for containers, apply the container constraint
                //to the container or to its children.
                if (!(visual instanceof Container)) {
                    // The magnitude is kept as it is and only the unit becomes percent, so 40
                    // stays 40.
                    Length width = visual.getWidth();
                    if (width != null) {
                        double widthVal = width.getMagnitude();
                        Length newWidth = new Length(widthVal, "percent");
                        LayoutBll.setWidth(report, visual, "valueObject", newWidth, null);
                        //for visual that is not a container, we want to set the width and height Length objects
                        //to null so that we can force the handling to take on the default value of "fill"
                        visual.setWidth(null);
                    }
                } else {
                    //Visual is a container
                    if (LayoutBll.isLayoutContainer((Container) visual) && "vertical".equals(containerOrientation)) {
                        // if this is a layout container with orientation=vertical, then set the width to the children elements.
                        ReportBll.applyContainerConstraintToChildren((Container) visual, "width");
                        visual.setWidth(null);
                    } else {
                        // A container that is not a layout container, or whose orientation is not
                        // vertical, keeps the width constraint itself. In every case its own width
                        // is cleared.
                        ReportBll.applyContainerConstraintToContainer((Container) visual, "width");
                        visual.setWidth(null);
                    }
                }
                if (!(visual instanceof Container)) {
                    Length height = visual.getHeight();
                    if (height != null) {
                        double heightVal = height.getMagnitude();
                        Length newHeight = new Length(heightVal, "percent");
                        LayoutBll.setHeight(report, visual, "valueObject", newHeight, null);
                        //for visual that is not a container, we want to set the width and height Length objects
                        //to null so that we can force the handling to take on the default value of "fill"
                        visual.setHeight(null);
                    }
                } else {
                    //Visual is a container
                    if (LayoutBll.isLayoutContainer((Container) visual) && ("horizontal".equals(containerOrientation))) {
                        // if this is a layout container with orientation=horizontal, then set the height to the children elements.
                        ReportBll.applyContainerConstraintToChildren((Container) visual, "height");
                        visual.setHeight(null);
                    } else {
                        // A container that is not a layout container, or whose orientation is not
                        // horizontal, keeps the height constraint itself.
                        ReportBll.applyContainerConstraintToContainer((Container) visual, "height");
                        visual.setHeight(null);
                    }
                }
            } else {
                // Relative and all other layouts read the relative constraint; a visual without
                // one only has it cleared below.
                RelativeConstraint relativeConstraint = visual.getRelativeConstraint();
                if (relativeConstraint != null) {
                    //percentage width of element
                    WidthConstraint widthConstraint = relativeConstraint.getWidthConstraint();
                    // Width, height, horizontal and vertical constraints must all be present
                    // whenever the relative constraint is.
                    Length width = widthConstraint.getWidth();
                    if (width != null) {
                        // convert width to percentage
                        double widthVal = width.getMagnitude();
                        Length newWidth = new Length(widthVal, "percent");
                        LayoutBll.setWidth(report, visual, "valueObject", newWidth, null);
                    }

                    //percentage height of element
                    HeightConstraint heightConstraint = relativeConstraint.getHeightConstraint();
                    Length height = heightConstraint.getHeight();
                    if (height != null) {
                        // convert height to percentage
                        double heightVal = height.getMagnitude();
                        Length newHeight = new Length(heightVal, "percent");
                        LayoutBll.setHeight(report, visual, "valueObject", newHeight, null);
                    }

                    //horizontal-offset of element
                    HorizontalConstraint horizontalConstraint = relativeConstraint.getHorizontalConstraint();
                    Length horizOffset = horizontalConstraint.getOffset();
                    if (horizOffset != null) {
                        // convert horizontal offset to percentage
                        double horizontalOffsetVal = horizOffset.getMagnitude();
                        Length newOffset = new Length(horizontalOffsetVal, "percent");
                        LengthOrInteger newLoI = new LengthOrInteger(newOffset);
                        
                        com.ralnoro.bireport.models.layout.responsive.HorizontalConstraint newHorizontalConstraint 
                            = new com.ralnoro.bireport.models.layout.responsive.HorizontalConstraint();
                        newHorizontalConstraint.setOffset(newLoI);
                        // The anchor is the precision container's id for relative layouts,
                        // otherwise the id passed in, which is null from the top-level call.
                        newHorizontalConstraint.setAnchor(createdContainerId);
                        // getResponsiveConstraint must return an object here; its horizontal
                        // constraint is replaced outright.
                        ResponsiveConstraint responsiveConstraint = visual.getResponsiveConstraint();
                        responsiveConstraint.setHorizontalConstraint(newHorizontalConstraint);
                    }

                    //vertical-offset of element
                    VerticalConstraint verticalConstraint = relativeConstraint.getVerticalConstraint();
                    Length vertOffset = verticalConstraint.getOffset();
                    if (vertOffset != null) {
                        // convert vertical offset to percentage
                        double verticalOffsetVal = vertOffset.getMagnitude();
                        Length newOffset = new Length(verticalOffsetVal, "percent");
                        LengthOrInteger newLoI = new LengthOrInteger(newOffset);
                        
                        com.ralnoro.bireport.models.layout.responsive.VerticalConstraint newVerticalConstraint 
                            = new com.ralnoro.bireport.models.layout.responsive.VerticalConstraint();
                        newVerticalConstraint.setOffset(newLoI);
                        newVerticalConstraint.setAnchor(createdContainerId);
                        
                        ResponsiveConstraint responsiveConstraint = visual.getResponsiveConstraint();
                        responsiveConstraint.setVerticalConstraint(newVerticalConstraint);
                    }

                    //z-index value of element
                    int zIndex = relativeConstraint.getzIndex();
                    // A z-index of 0 is not copied; others are stored one higher, so 1 becomes 2.
                    if (zIndex != 0) {
                        // store the z-index of the element.
                        visual.getResponsiveConstraint().setZIndex(zIndex + 1);
                    }
                }
            }
            //the Relative Constraint is no longer used once converted
            visual.setRelativeConstraint(null);
        }

        // Stays null except for slide layouts, which get one column.
        Integer columns = null;

        // An overflow supplied by the caller applies to this container and, through the recursion
        // above, to every nested container.
        if (overflow == null) {
            // derive the overflow value from the current layout type,
            // falling back to the default overflow for other layouts.
            if (abstractLayout instanceof TiledLayout) {
                //container elements with tiled-layouts are set to grow
                if (container instanceof Container && LayoutBll.isLayoutContainer((Container) container)) {
                    // Tiled layout containers grow, while a tiled media container fits.
                    overflow = OverflowTypeEnum.GROW;
                } else {
                    overflow = OverflowTypeEnum.FIT;
                }
            } else if (abstractLayout instanceof StackLayout) {
                overflow = OverflowTypeEnum.STACK;
            } else if (abstractLayout instanceof SlideLayout) {
                overflow = OverflowTypeEnum.SCROLL;
                columns = 1;
            } else {
                overflow = LayoutBll.getDefaultOverflow();
                //Note:  the visual elements are left as they are here.
            }
        }

        LayoutBll.setOverflow(report, container, overflow, null, columns, null);
    }

    /**
     * Removes the passed-in container object's referenced
     * VisualElement object from the R10 visualElements
     * list and returns it.
     *
     * @param report SASReport object that is the root of the R10 model
     * @param container Container object that has a reference to a
     *                  VisualElement object to be removed from the
     *                  visualElements list.
     * @return VisualElement object that was removed from the visualElements
     *         list or null if no element was removed.
     */
    private static VisualElement deleteVisualElement(SASReport report, Container container) {
        VisualElement retval = null;

        VisualElements visualElements = report.getVisualElements();
        List<VisualElement> visualElementList = visualElements.getVisualElementList();
        VisualElement visualElement = container.getReferenceObject();
        // Membership is checked on VisualElements, but the removal is done on its list. Returns
        // null when the container references nothing or an element not in the list.
        if ( (visualElement != null) && (visualElements.contains(visualElement))) {
            visualElementList.remove(visualElement);
            retval = visualElement;
        }

        return retval;
    }

    private static class SizeConstraints {
        /**
         * 100 means full size of the parent.
         */
        public double widthPercent  = 100;
        public double heightPercent = 100;
    }

    /**
     * Fixes up constraints on container elements in order for ResponsiveLayout to work correctly.
     * Translates percent sizes to the equivalent of their parent, and sets the child constraint if not
     * explicitly set to the parent's size.
     */
    private static void fixupContainerConstraints(Container container, double parentWidthPercent, double parentHeightPercent) {
        // Percentages compound down the tree: a 50% container inside a parent at 80% becomes 40%.
        SizeConstraints constraints = calcSizeConstraints(container.getWidth(), container.getHeight(), parentWidthPercent, parentHeightPercent);
        double newWidthPercent  = constraints.widthPercent;
        double newHeightPercent = constraints.heightPercent;
        // A result of exactly 100 is not written, so a container at full parent size keeps its
        // existing Length, even if that is null.
        if (newWidthPercent != 100) {
            container.setWidth(new Length(newWidthPercent, "%"));
        }
        if (newHeightPercent != 100) {
            container.setHeight(new Length(newHeightPercent, "%"));
        }

        List<ContainedElement> containedList = container.getContainedElementList();
        if (containedList != null) {
            for (ContainedElement element : containedList) {
                if (element instanceof Container) {
                    fixupContainerConstraints((Container)element, newWidthPercent, newHeightPercent);
                } else if (element instanceof Visual) {
                    Visual visual = (Visual)element;
                    constraints = calcSizeConstraints(visual.getWidth(), visual.getHeight(), newWidthPercent, newHeightPercent);
                    // A visual gets a computed size only when it has none. A null size counts as
                    // 100, so the result equals the parent's percent, e.g. 40 under a 40%
                    // container.
                    if ((constraints.widthPercent != 100) && (visual.getWidth() == null)) {
                        visual.setWidth(new Length(constraints.widthPercent, "%"));
                    }
                    if ((constraints.heightPercent != 100) && (visual.getHeight() == null)) {
                        visual.setHeight(new Length(constraints.heightPercent, "%"));
                    }
                }
            }
        }
    }

    private static SizeConstraints calcSizeConstraints(Length widthLength, Length heightLength, double parentWidthPercent, double parentHeightPercent) {
        SizeConstraints retval = new SizeConstraints();
        double widthPercent  = 100;
        double heightPercent = 100;
        if (widthLength != null) {
            widthPercent  = widthLength.getMagnitude();
        }
        if (heightLength != null) {
            heightPercent  = heightLength.getMagnitude();
        }
        // Each magnitude is taken as a percent whatever its unit. For example, width 50 in a
        // parent at 60 gives 0.5 * 0.6 * 100, about 30.
        retval.widthPercent  = (widthPercent  / 100) * (parentWidthPercent  / 100) * 100;
        retval.heightPercent = (heightPercent / 100) * (parentHeightPercent / 100) * 100;
        return retval;
    }
}
