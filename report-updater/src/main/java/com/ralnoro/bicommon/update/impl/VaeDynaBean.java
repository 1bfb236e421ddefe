/*
 * Base DynaBean for the update model. Subclasses supply the storage through getTypeName, remove
 * and getPropertyNames. accept walks the property graph depth-first: it calls the visitor's enter
 * hook, descends into nested beans, maps, collections and map entries, then calls the leave hook.
 */
package com.ralnoro.bicommon.update.impl;

import com.ralnoro.bicommon.update.common.ConversionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.LazyDynaClass;

/**
 * The base class for beans in the model managed by the update framework.
 */
public abstract class VaeDynaBean implements DynaBean {
	public static final String FINAL_TYPE_NAME_PROPERTY_NAME = "FINAL_TYPENAME_PROPERTY_NAME_DO_NOT_USE";
	
	/**
	 * Each instance has its own LazyDynaClass; instances do not share one.
	 */
	private final DynaClass dynaClass = new LazyDynaClass();
	
	protected final ConversionHelper conversionHelper;
	
	public DynaClass getDynaClass() {
		return dynaClass;
	}
	
	public abstract String getTypeName();
	
	public abstract void remove(String name);

	public abstract Set<String> getPropertyNames();

	public VaeDynaBean(ConversionHelper conversionHelper) {
		this.conversionHelper = conversionHelper;
	}
	
	public ConversionHelper getConversionHelper() {
		return conversionHelper;
	}

	/**
	 * Visits this bean and every DynaBean below it.
	 * @param visitor the visitor.
	 */
	public void accept(IVaeDynaBeanVisitor visitor) {
		visitor.visitDynaBeanEnter(this);

		Set<String> propertyNames = getPropertyNames();

		// The names are copied first, so a visitor that adds or removes properties during the walk
		// does not disturb this loop over the live set.
		List<String> propertyNameList = new ArrayList<String>();

		propertyNameList.addAll(propertyNames);

		for (String name : propertyNameList) {
			Object value = get(name);
			visitValue(value, visitor);
		}

		visitor.visitDynaBeanLeave(this);
	}

    @SuppressWarnings("unchecked")
	private void visitValue(Object object, IVaeDynaBeanVisitor visitor) {
        if (object instanceof VaeDynaBean) {
			((VaeDynaBean)object).accept(visitor);
		} else if (object instanceof Map) {			
			Map<String, Object> map = (Map<String, Object>)object;
			// Each entry goes through the Map.Entry branch, which descends into the value only, so
			// map keys are never visited.
			for (Object entry : map.entrySet()) {
				visitValue(entry, visitor);
			}
		} else if (object instanceof Collection) {
			Collection<Object> collection = (Collection<Object>)object;
			for (Object element : collection) {
				visitValue(element, visitor);
			}
		} else if (object instanceof Map.Entry) {
			// Values that are not beans, maps, collections or entries, such as strings and
			// numbers, fall through all branches and are skipped.
			visitValue(((Map.Entry<?, ?>)object).getValue(), visitor);
		}
	}
	
}
