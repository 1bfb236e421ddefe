/*
 * Helpers for an update step that moves report layouts onto responsive layouts keyed by media
 * targets. Media targets are looked up in the report by definition string, and device numbers 0, 1
 * and 2 map to "large", "medium" and "small". setOverflow swaps a container's layout for a
 * ResponsiveLayout and fills one set of percent column weights per device through
 * getDefaultColumnWeight and setColumnWeightWork, then settles orientation and overflow. The
 * width, height and weight entries find their media target by object identity, so callers must
 * pass the MediaTarget instance held in the report. Reflection reads getLayout and getOrientation
 * from arbitrary objects, and any failure other than a missing method is rethrown as
 * UpdateException.
 */
package com.ralnoro.bicommon.update.impl.report;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.impl.report.V74toR11.BirdIdGenerator;
import com.ralnoro.bireport.models.Body;
import com.ralnoro.bireport.models.CompositeContainer;
import com.ralnoro.bireport.models.Header;
import com.ralnoro.bireport.models.ReportElement;
import com.ralnoro.bireport.models.SASProcessContainer;
import com.ralnoro.bireport.models.SASReport;
import com.ralnoro.bireport.models.VisualContainer;
import com.ralnoro.bireport.models.VisualElement;
import com.ralnoro.bireport.models.VisualElements;
import com.ralnoro.bireport.models.VisualPromptContainer;
import com.ralnoro.bireport.models.layout.AbstractLayoutElement;
import com.ralnoro.bireport.models.layout.ContainedElement;
import com.ralnoro.bireport.models.layout.Container;
import com.ralnoro.bireport.models.layout.Length;
import com.ralnoro.bireport.models.layout.LengthOrInteger;
import com.ralnoro.bireport.models.layout.MediaContainer;
import com.ralnoro.bireport.models.layout.SlideLayout;
import com.ralnoro.bireport.models.layout.StackLayout;
import com.ralnoro.bireport.models.layout.TiledLayout;
import com.ralnoro.bireport.models.layout.responsive.Height;
import com.ralnoro.bireport.models.layout.responsive.HeightConstraint;
import com.ralnoro.bireport.models.layout.responsive.ResponsiveConstraint;
import com.ralnoro.bireport.models.layout.responsive.ResponsiveLayout;
import com.ralnoro.bireport.models.layout.responsive.Weight;
import com.ralnoro.bireport.models.layout.responsive.Weights;
import com.ralnoro.bireport.models.layout.responsive.Width;
import com.ralnoro.bireport.models.layout.responsive.WidthConstraint;
import com.ralnoro.bireport.models.media.MediaScheme;
import com.ralnoro.bireport.models.media.MediaSchemes;
import com.ralnoro.bireport.models.media.MediaTarget;
import com.ralnoro.bireport.models.media.MediaTargets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Only static members and one constant; all mutable state lives in the SASReport passed to each
 * call.
 */
public class LayoutBll {
	
	/**
	 * Unit string written both on each new Weights entry and on every Length built for a weight.
	 */
	public static final String PERCENT = "percent";

	/**
	 * Returns the newly created target only. When a target with that definition already exists,
	 * nothing is added and null is returned. Unlike getMediaTarget, an empty definition is also
	 * turned into "default" here.
	 */
	public static MediaTarget setMediaTarget(SASReport report, String definition) {
		MediaTarget retval = null;
		// Created up front so the scheme name and the target name both draw indices from the same
		// generator, scheme first.
		BirdIdGenerator birdIdGenerator = new BirdIdGenerator(report);
		if(definition == null || definition.isEmpty()){
			definition = "default";
		}
		MediaTarget mediaTarget = getMediaTarget(report, definition);
		if(mediaTarget == null){
			MediaTargets mediaTargets = report.getMediaTargets();
			if(mediaTargets == null){
				mediaTargets = new MediaTargets();
				report.setMediaTargets(mediaTargets);
			}
			MediaSchemes mediaSchemes = report.getMediaSchemes();
			if(mediaSchemes == null){
				mediaSchemes = new MediaSchemes();
				report.setMediaSchemes(mediaSchemes);
			}
			MediaScheme mediaScheme = null;
			// The first existing scheme is shared by every new target; a scheme is only created
			// when the list is empty.
			if(mediaSchemes.size()==0){
				mediaScheme = new MediaScheme();
				mediaScheme.setName("ms"+birdIdGenerator.getNextUniqueNameIndex());
				mediaSchemes.add(mediaScheme);
			}
			else{
				mediaScheme = mediaSchemes.get(0);
			}
			retval = new MediaTarget();
			retval.setDefinition(definition);
			// The definition doubles as the window size, e.g. "small" gives windowSize "small".
			retval.setWindowSize(definition);
			retval.setScheme(mediaScheme.getName());
			retval.setSchemeObject(mediaScheme);
			retval.setName("mt"+birdIdGenerator.getNextUniqueNameIndex());
			mediaTargets.add(retval);
		}
		return retval;
	}
	
	/**
	 * A report without MediaTargets gives null. Only null becomes "default", not an empty
	 * string. The match is exact, and the first match wins.
	 */
	public static MediaTarget getMediaTarget(SASReport report, String definition) {
		MediaTarget retval = null;
		if(definition == null){
			definition = "default";
		}
		MediaTargets mediaTargets = report.getMediaTargets();
		if(mediaTargets == null){
			return null;
		}
		List<MediaTarget> mediaTargetList = mediaTargets.getList();
		for(MediaTarget mediaTarget: mediaTargetList){
			String curDefinition = mediaTarget.getDefinition();
			if(curDefinition != null && curDefinition.equals(definition)){
				retval = mediaTarget;
				break;
			}
		}
		return retval;
	}
	
	public static MediaTarget getMediaTargetByDevice(SASReport report, Integer device) {
		MediaTarget retval = null;
		// A null device resolves through getCurrentDevice to 2, hence "small".
		if(device == null){
			device = getCurrentDevice();
		}
		String definition = null;
		switch(device){
			case 0:
				definition = "large";
				break;
			case 1:
				definition = "medium";
				break;
			case 2:
				definition = "small";
				break;
			// Any other number leaves definition null, which getMediaTarget turns into "default".
			default:
				break;
		}
		retval = getMediaTarget(report, definition);
		return retval;
	}
	
	
	/*
	 * Method: setOverflow
	 * 
	 * If the layout is already "responsive", then do nothing
	 * Otherwise: 
	 * 		-- remove old layout, set new layout
	 * 		-- set application defaults for columns
	 * 
	 */
	@SuppressWarnings("unused")
	public static void setOverflow(SASReport report, Object container, OverflowTypeEnum overflow, String orientation, Integer columns, int[] columnsArray){
		// A null container, or a layout that is already responsive, leaves the report unchanged.
		if(container != null){
			// Null when the object has no public getLayout method or its layout is unset.
			AbstractLayoutElement layout = getLayoutFromObject(container);
			// Orientation precedence: the argument, then the current layout's getOrientation, then
			// the overflow default (horizontal for STACK, vertical otherwise).
			if(orientation == null){
				orientation = getOrientationFromLayout(layout);
				if(orientation == null){
					orientation = getDefaultOrientationForOverflow(overflow);
				}
			}
			if (!(layout instanceof ResponsiveLayout)) {
				ResponsiveLayout responsiveLayout = new ResponsiveLayout();
				// The new layout is attached before any weights are filled; setLayoutForObject
				// only attaches it for MediaContainer or Container, other objects keep their old
				// layout.
				setLayoutForObject(container, responsiveLayout);
				
				//stack overflow is always given horizontal orientation
				if(overflow == OverflowTypeEnum.STACK && orientation != "horizontal"){
					orientation = "horizontal";
				}
				// FIT without a column count becomes one column, which yields the weight list
				// [100] for each device.
				if(overflow == OverflowTypeEnum.FIT && columns == null){
					columns = 1;
				}
				// columnsArray needs at least three entries, index i being the column count for
				// device i. For example {2, 3, 1} gives large [50, 50], medium [33, 33, 33] and
				// small [100].
				if(columnsArray != null){
					setColumnWeightWork(report, responsiveLayout, LayoutBll.getDefaultColumnWeight(container, 0, columnsArray[0]), 0);
					setColumnWeightWork(report, responsiveLayout, LayoutBll.getDefaultColumnWeight(container, 1, columnsArray[1]), 1);
					setColumnWeightWork(report, responsiveLayout, LayoutBll.getDefaultColumnWeight(container, 2, columnsArray[2]), 2);
				}
				else{
					// A null count for non-FIT overflow also falls back to one column inside
					// getDefaultColumnWeight.
					setColumnWeightWork(report, responsiveLayout, LayoutBll.getDefaultColumnWeight(container, 0, columns), 0);
					setColumnWeightWork(report, responsiveLayout, LayoutBll.getDefaultColumnWeight(container, 1, columns), 1);
					setColumnWeightWork(report, responsiveLayout, LayoutBll.getDefaultColumnWeight(container, 2, columns), 2);
				}
				responsiveLayout.setOrientation(orientation);
				// For a container that refers to a plain VisualContainer (not a process, composite
				// or prompt container), a horizontal orientation is turned vertical and the
				// weights just added are dropped, except for STACK overflow or when the old layout
				// was a SlideLayout.
				if(container instanceof Container
						&& containerReferencesVisualContainer(report, (Container)container)
						&& orientation != null){
					if(orientation.equals("horizontal")){
						OverflowTypeEnum ote = OverflowTypeEnum.FIT;
						if(overflow != OverflowTypeEnum.STACK && (Object)layout instanceof SlideLayout == false){
							responsiveLayout.setOrientation("vertical");
							responsiveLayout.setWeightsList(null);
						}
					}
				}
				// Walks up from the new layout's parent, so it yields a value only when that
				// parent leads to a VisualContainer.
				VisualElement ve = getVisualElementFromLayout(responsiveLayout);
				String isPrecisionPropertyName = "isPrecision";
				// PRECISION sets the isPrecision editor property to true when it is not yet set
				// and leaves the overflow attribute unset; every other choice clears isPrecision
				// and writes the overflow name, FIT when none was given.
				if(overflow == OverflowTypeEnum.PRECISION){
					if(ve != null){
						Boolean isPrecisionVal = EditorPropertyBll.getBooleanEditorPropertyValue(ve, isPrecisionPropertyName);
						if(isPrecisionVal == null){
							EditorPropertyBll.setBooleanEditorPropertyValue(ve, isPrecisionPropertyName, true);
						}
					}
				}
				else{
					if(ve != null && EditorPropertyBll.hasEditorProperty(ve, isPrecisionPropertyName)){
						EditorPropertyBll.clearEditorProperty(ve, isPrecisionPropertyName);
					}
					if(overflow != null){
						responsiveLayout.setOverflow(overflow.toString());
					}
					else{
						responsiveLayout.setOverflow(getDefaultOverflow().toString());
					}
				}
			}
		}
	}
	
	/**
	 * True when the container's resolved reference object is a plain VisualContainer; otherwise
	 * its reference string is matched against the names of the report's plain visual containers.
	 * Any name match gives true.
	 */
	private static boolean containerReferencesVisualContainer(SASReport report, Container container){
		boolean retval = false;
		VisualElement refObj = container.getReferenceObject();
		if(refObj != null
				&& refObj instanceof VisualContainer
				&& !((Object)refObj instanceof SASProcessContainer)
				&& !((Object)refObj instanceof CompositeContainer)
				&& !((Object)refObj instanceof VisualPromptContainer)){
			retval = true;
		}
		else{
			String ref = container.getReference();
			if(ref != null){
				VisualElements vizElements = report.getVisualElements();
				if(vizElements != null){
					List<VisualElement> vizElementList = vizElements.getVisualElementList();
					for(VisualElement vizElement: vizElementList){
						if(vizElement instanceof VisualContainer
								&& !((Object)vizElement instanceof SASProcessContainer)
								&& !((Object)vizElement instanceof CompositeContainer)
								&& !((Object)vizElement instanceof VisualPromptContainer)){
							VisualContainer vizContainer = (VisualContainer)vizElement;
							if(ref.equals(vizContainer.getName())){
								retval = true;
							}
						}
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Matches the Width whose media target object is the same instance as the target; a null
	 * target is replaced by the small-device target.
	 */
	public static Width getWidth(SASReport report, ContainedElement visual, MediaTarget mediaTarget) {
		Width retval = null;
		if(mediaTarget == null){
			mediaTarget = LayoutBll.getMediaTargetByDevice(report, null);
		}
		ResponsiveConstraint responsiveConstraint = visual.getResponsiveConstraint();
		if(responsiveConstraint != null){
			WidthConstraint widthConstraint = responsiveConstraint.getWidthConstraint();
			if(widthConstraint != null){
				List<Width> widthList = widthConstraint.getWidthList();
				for(Width width: widthList){
					MediaTarget curMediaTarget = width.getMediaTargetObject();
					if(curMediaTarget == mediaTarget){
						retval = width;
						break;
					}
				}
			}
		}
		return retval;
	}
	
	/**
	 * The target must resolve to a non-null MediaTarget, because its name is read when a new Width
	 * is created. With a null propertyName the entry is only ensured, and its key and value stay
	 * as they were.
	 */
	public static void setWidth(SASReport report, ContainedElement visual, String propertyName, Length value, MediaTarget mediaTarget) {
		if(mediaTarget == null){
			mediaTarget = LayoutBll.getMediaTargetByDevice(report, null);
		}
		// Reuses an existing entry for this target so each target holds at most one Width added
		// here.
		Width width = LayoutBll.getWidth(report, visual, mediaTarget);
		if(width == null){
			ResponsiveConstraint responsiveConstraint = visual.getResponsiveConstraint();
			if(responsiveConstraint == null){
				responsiveConstraint = new ResponsiveConstraint();
				visual.setResponsiveConstraint(responsiveConstraint);
			}
			WidthConstraint widthConstraint = responsiveConstraint.getWidthConstraint();
			if(widthConstraint == null){
				widthConstraint = new WidthConstraint();
				responsiveConstraint.setWidthConstraint(widthConstraint);
			}
			width = new Width();
			width.setMediaTarget(mediaTarget.getName());
			width.setMediaTargetObject(mediaTarget);
			widthConstraint.add(width);
		}
		if(propertyName != null){
			width.setKey(propertyName);
			width.setValue(new LengthOrInteger(value));
		}
	}

	/**
	 * Same lookup as getWidth, over the height constraint list.
	 */
	public static Height getHeight(SASReport report, ContainedElement visual, MediaTarget mediaTarget) {
		Height retval = null;
		if(mediaTarget == null){
			mediaTarget = LayoutBll.getMediaTargetByDevice(report, null);
		}
		ResponsiveConstraint responsiveConstraint = visual.getResponsiveConstraint();
		if(responsiveConstraint != null){
			HeightConstraint heightConstraint = responsiveConstraint.getHeightConstraint();
			if(heightConstraint != null){
				List<Height> heightList = heightConstraint.getHeightList();
				for(Height height: heightList){
					MediaTarget curMediaTarget = height.getMediaTargetObject();
					if(curMediaTarget == mediaTarget){
						retval = height;
						break;
					}
				}
			}
		}
		return retval;
	}
	/**
	 * Mirrors setWidth for heights: the constraint chain is created on demand and one Height per
	 * target is kept.
	 */
	public static void setHeight(SASReport report, ContainedElement visual, String propertyName, Length value, MediaTarget mediaTarget) {
		if(mediaTarget == null){
			mediaTarget = LayoutBll.getMediaTargetByDevice(report, null);
		}
		Height height = LayoutBll.getHeight(report, visual, mediaTarget);
		if(height == null){
			ResponsiveConstraint responsiveConstraint = visual.getResponsiveConstraint();
			if(responsiveConstraint == null){
				responsiveConstraint = new ResponsiveConstraint();
				visual.setResponsiveConstraint(responsiveConstraint);
			}
			HeightConstraint heightConstraint = responsiveConstraint.getHeightConstraint();
			if(heightConstraint == null){
				heightConstraint = new HeightConstraint();
				responsiveConstraint.setHeightConstraint(heightConstraint);
			}
			height = new Height();
			height.setMediaTarget(mediaTarget.getName());
			height.setMediaTargetObject(mediaTarget);
			heightConstraint.add(height);
		}
		if(propertyName != null){
			height.setKey(propertyName);
			height.setValue(new LengthOrInteger(value));
		}
	}
	
	/**
	 * FIT is the fallback used by setOverflow and by the overflow mapping for layouts that name
	 * none.
	 */
	public static OverflowTypeEnum getDefaultOverflow(){
		OverflowTypeEnum overflow = OverflowTypeEnum.FIT;
		return overflow;
	}
	
	
	public static Integer getCurrentDevice(){
		//always the small-screen device
		return 2;
	}
	/**
	 * Only STACK gives "horizontal"; null and all other overflow types give "vertical".
	 */
	public static String getDefaultOrientationForOverflow(OverflowTypeEnum overflow) {
		String retval = null;
		if(overflow != null && overflow == OverflowTypeEnum.STACK){
			retval = "horizontal";
		}
		else{
			retval = "vertical";
		}
		return retval;
	}
	
	
	/**
	 * Splits 100 percent evenly with integer division, so 3 columns give [33, 33, 33] (sum 99) and
	 * 0 or a negative count give an empty list.
	 */
	public static List<Integer> getDefaultColumnWeight(Object container, int device, Integer columns) {
		List<Integer> retval = new ArrayList<>();
		if(columns == null){
			columns = 1;
		}
		for(int i = 0; i < columns.intValue(); i++){
			retval.add(100 / columns.intValue());
		}
		return retval;
	}
	/**
	 * True only when the referenced visual container exists and has no label attribute; false when
	 * no element matches.
	 */
	public static boolean isLayoutContainer(Container container){
		boolean retval = false;
		String ref = container.getReference();
		VisualContainer vizContainer = getVisualContainer(container.getSASReport(), ref);
		if(vizContainer != null){
			String label = vizContainer.getLabelAttribute();
			retval = (label == null);
		}
		return retval;
	}
	/**
	 * Returns the first visual element whose name equals the reference; the reference must be
	 * non-null and the matching element must be a VisualContainer, since it is cast.
	 */
	public static VisualContainer getVisualContainer(SASReport report, String vizContainerRef){
		VisualContainer retval = null;
		VisualElements vizElements = report.getVisualElements();
		if(vizElements != null){
			List<VisualElement> vizElementList = vizElements.getVisualElementList();
			for(VisualElement vizElement: vizElementList){
				if(vizContainerRef.equals(vizElement.getName())){
					retval = (VisualContainer)vizElement;
					break;
				}
			}
		}
		return retval;
	}
	/**
	 * Does nothing when the device has no media target in the report. Values are appended to the
	 * target's Weights entry rather than replacing it, so calling twice for one device doubles the
	 * entries.
	 */
	public static void setColumnWeightWork(SASReport report, ResponsiveLayout layout, List<Integer> values, Integer device) {
		if(layout != null){
			MediaTarget mediaTarget = getMediaTargetByDevice(report, device);
			if(mediaTarget != null){
				List<Weights> weightsList = layout.getWeightsList();
				Weights weights = null;
				for(Weights curWeights: weightsList){
					// Identity comparison, so the entry must carry the same MediaTarget instance
					// the report holds.
					if(curWeights.getMediaTargetObject() == mediaTarget){
						weights = curWeights;
						break;
					}
				}
				if(weights == null){
					weights = new Weights();
					weights.setMediaTarget(mediaTarget.getName());
					weights.setMediaTargetObject(mediaTarget);
					weights.setUnit(PERCENT);
					layout.add(weights);
				}
				for(Integer value: values){
					Weight weight = new Weight();
					Length valueObject = new Length(value.intValue(), PERCENT);
					LengthOrInteger loi = new LengthOrInteger(valueObject);
					weight.setValue(loi);
					weights.add(weight);
				}
			}
		}
	}
	
	/**
	 * Expects the report to already have a MediaSchemes list, since none is created here. Only the
	 * scheme name is set; the target's scheme object is not touched.
	 */
	public static void updateMediaTarget(SASReport report, MediaTarget mediaTarget){
		BirdIdGenerator birdIdGenerator = new BirdIdGenerator(report);
		MediaScheme mediaScheme = null;
		MediaSchemes mediaSchemes = report.getMediaSchemes();
		if(mediaSchemes.size()==0){
			mediaScheme = new MediaScheme();
			mediaScheme.setName("ms"+birdIdGenerator.getNextUniqueNameIndex());
			mediaSchemes.add(mediaScheme);
		}
		else{
			mediaScheme = mediaSchemes.get(0);
		}
		mediaTarget.setScheme(mediaScheme.getName());
	}
	/**
	 * Reads orientation from the three layout types that carry one; null for any other type or a
	 * null layout.
	 */
	public static String getOrientationFromAbstractLayoutElement(AbstractLayoutElement layout){
		String retval = null;
		if(layout instanceof TiledLayout){
			retval = ((TiledLayout)layout).getOrientation();
		}
		else if((Object)layout instanceof SlideLayout){
			retval = ((SlideLayout)(Object)layout).getOrientation();
		}
		else if(layout instanceof ResponsiveLayout){
			retval = ((ResponsiveLayout)layout).getOrientation();
		}
		return retval;
	}
	
	
	private static VisualElement getVisualElementFromLayout(ResponsiveLayout layout){
		Object layoutOwner = getLayoutOwner(layout);
		// Also false for a null owner, so a missing parent chain yields null.
		if(layoutOwner instanceof VisualContainer == false){
			return null;
		}
		return (VisualElement)layoutOwner;
	}
	
	/**
	 * For a Container, the owner is its reference object. For a
	 * MediaContainer, the owner is its parent, but only when that is a Header or Body. Otherwise
	 * it is null.
	 */
	private static Object getLayoutOwner(ResponsiveLayout layout) {
		Object retval = null;
		if(layout != null){
			ReportElement parent = layout.getParent();
			if(parent != null){
				if(parent instanceof Container){
					retval = ((Container)parent).getReferenceObject();
				}
				else if(parent instanceof MediaContainer){
					parent = parent.getParent();
					if(parent != null && ((parent instanceof Header) || ((Object)parent instanceof Body))){
						retval = parent;
					}
				}
			}
		}
		return retval;
	}

	/**
	 * Calls a public no-argument getLayout on any object that has one. An invocation failure or a
	 * result that is not an AbstractLayoutElement is wrapped in UpdateException.
	 */
	private static AbstractLayoutElement getLayoutFromObject(Object container){
		AbstractLayoutElement retval = null;
		if(container != null){
			try{
				Class<?> clazz = container.getClass();
				Method m = clazz.getMethod("getLayout", (Class<?>[])null);
				if(m != null){
					retval = (AbstractLayoutElement)m.invoke(container);
				}	
			} 
			catch(NoSuchMethodException e){
				//objects without a layout are left unchanged
			}
			catch(Exception e){
				throw new UpdateException(e);
			}
		}
		return retval;
	}
	
	
	/**
	 * Maps layout types to overflow: TiledLayout is FIT, StackLayout is STACK, SlideLayout is
	 * SCROLL, and a ResponsiveLayout uses its stored overflow name. Everything else, null
	 * included, falls back to FIT.
	 */
	private static OverflowTypeEnum getOverflowFromAbstractLayoutElement(AbstractLayoutElement layout){
		OverflowTypeEnum retval = null;
		if(layout instanceof TiledLayout){
			retval = OverflowTypeEnum.FIT;
		}
		else if((Object)layout instanceof StackLayout){
			retval = OverflowTypeEnum.STACK;
		}
		else if((Object)layout instanceof SlideLayout){
			retval = OverflowTypeEnum.SCROLL;
		}
		else if(layout instanceof ResponsiveLayout){
			String overFlow = ((ResponsiveLayout)layout).getOverflow();
			if(overFlow != null){
				retval = OverflowTypeEnum.getOverflowTypeEnum(overFlow);
			}
			else{
				retval = LayoutBll.getDefaultOverflow();
			}
		}
		else{
			retval = LayoutBll.getDefaultOverflow();
		}
		return retval;
	}
	
	/**
	 * MediaContainer is tested before Container; an object of neither type is left as it is.
	 */
	private static void setLayoutForObject(Object container, AbstractLayoutElement layout){
		if(container instanceof MediaContainer){
			((MediaContainer)container).setLayout(layout);
		}
		else if(container instanceof Container){
			((Container)container).setLayout(layout);
		}
	}
	
	/**
	 * Works for any layout class with a public no-argument getOrientation, whose result is cast to
	 * String; other reflection failures become UpdateException.
	 */
	private static String getOrientationFromLayout(AbstractLayoutElement layout){
		String retval = null;
		if(layout != null){
			try{
				Class<?> clazz = layout.getClass();
				Method m = clazz.getMethod("getOrientation", (Class<?>[])null);
				if(m != null){
					retval = (String)m.invoke(layout);
				}	
			} 
			catch(NoSuchMethodException e){
				//layouts without an orientation yield null
			}
			catch(Exception e){
				throw new UpdateException(e);
			}
		}
		return retval;
	}
}
