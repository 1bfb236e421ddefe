/*
 * Base for updaters. It wraps a ConversionHelper's nested-property access in typed getters and
 * setters that turn reflection failures into UpdateException. It also keeps listeners per entity
 * type and tracks the most severe UpdateStatus reported. The typed getters cast the stored value
 * directly, so a stored value of another type fails with ClassCastException. getDoubleProperty
 * instead accepts any Number. copyBean and renameField reuse the same get/set pair to clone or
 * rekey the properties of a QueryDynaBean.
 */
package com.ralnoro.bicommon.update.impl;

import com.ralnoro.bicommon.update.UpdateException;
import com.ralnoro.bicommon.update.UpdateStatus;
import com.ralnoro.bicommon.update.common.ConversionHelper;
import com.ralnoro.bicommon.update.impl.report.dynabean.QueryDynaBean;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.map.MultiValueMap;

public abstract class Updater implements IUpdater {
	/**
	 * Unchecked cast only: the same list instance is returned, not a copy.
	 */
	private static <T> List<T> genericList(List list) {
		return (List<T>) list;
	}

	private final ConversionHelper conversionHelper;
	/**
	 * MultiValueMap keeps a collection per key, so a second listener for the same entity type is
	 * added beside the first rather than replacing it.
	 */
	private final MultiMap listeners = new MultiValueMap();
	/**
	 * Starts at success, and updateStatus can only raise it to a more severe status.
	 */
	private UpdateStatus status = UpdateStatus.UPDATED_SUCCESS;

	public Updater(ConversionHelper conversionHelper) {
		this.conversionHelper = conversionHelper;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bicommon.update.impl.IUpdater#getStatus()
	 */
	public UpdateStatus getStatus() {
		return status;
	}

	public String getStringProperty(VaeDynaBean bean, String name) {
		return (String)getObjectProperty(bean, name);
	}

	public void setStringProperty(VaeDynaBean bean, String name, String value) {
		setObjectProperty(bean, name, value);
	}

	public Boolean getBooleanProperty(VaeDynaBean bean, String name) {
		return (Boolean)getObjectProperty(bean, name);
	}

	public boolean getBooleanProperty(VaeDynaBean bean, String name, boolean defaultValue) {
		Boolean value = getBooleanProperty(bean, name);
		// An absent or unset property yields null, which falls back to defaultValue before
		// auto-unboxing.
		if (value == null) value = defaultValue;

		return value;
	}

	public void setBooleanProperty(VaeDynaBean bean, String name, Boolean value) {
		setObjectProperty(bean, name, value);
	}

	public Integer getIntegerProperty(VaeDynaBean bean, String name) {
		return (Integer)getObjectProperty(bean, name);
	}

	public void setIntegerProperty(VaeDynaBean bean, String name, Integer value) {
		setObjectProperty(bean, name, value);
	}

	public Long getLongProperty(VaeDynaBean bean, String name) {
		return (Long)getObjectProperty(bean, name);
	}

	public void setLongProperty(VaeDynaBean bean, String name, Long value) {
		setObjectProperty(bean, name, value);
	}

	public Double getDoubleProperty(VaeDynaBean bean, String name) {
		Object value = getObjectProperty(bean, name);
		if (value == null) return null;
		// Any Number is widened, for example a stored Integer 3 becomes 3.0, where the other
		// getters would throw on a type mismatch.
		return ((Number)value).doubleValue();
	}

	public void setDoubleProperty(VaeDynaBean bean, String name, Double value) {
		setObjectProperty(bean, name, value);
	}

	public List<String> getStringListProperty(VaeDynaBean bean, String name) {
		return genericList((List<String>)getObjectProperty(bean, name));
	}

	public void setStringListProperty(VaeDynaBean bean, String name, List<String> value) {
		setObjectProperty(bean, name, value);
	}

	public <T extends VaeDynaBean> T getBeanProperty(VaeDynaBean bean, String name) {
		// Unchecked cast: a bean of the wrong subtype only fails where the caller assigns the
		// result to its T.
		T property = (T)getObjectProperty(bean, name);
		return property;
	}

	public void setBeanProperty(VaeDynaBean bean, String name, VaeDynaBean value) {
		setObjectProperty(bean, name, value);
	}

	public <T extends VaeDynaBean> List<T> getBeanListProperty(VaeDynaBean bean, String name) {
		return genericList((java.util.List<T>)getObjectProperty(bean, name));
	}

	public void setBeanListProperty(VaeDynaBean bean, String name, List<VaeDynaBean> value) {
		setObjectProperty(bean, name, value);
	}

	public Object getObjectProperty(VaeDynaBean bean, String name) {
		try {
			// The three reflective exceptions are wrapped with the property name, so callers deal
			// only with the unchecked UpdateException; setObjectProperty does the same.
			return getConversionHelper().getNestedProperty(bean, name);
		} catch (IllegalAccessException e) {
			throw new UpdateException("Error getting property " + name, e);
		} catch (InvocationTargetException e) {
			throw new UpdateException("Error getting property " + name, e);
		} catch (NoSuchMethodException e) {
			throw new UpdateException("Error getting property " + name, e);
		}
	}

	public void setObjectProperty(VaeDynaBean bean, String name, Object value) {
		try {
			getConversionHelper().setNestedProperty(bean, name, value);
		} catch (IllegalAccessException e) {
			throw new UpdateException("Error setting property " + name, e);
		} catch (InvocationTargetException e) {
			throw new UpdateException("Error setting property " + name, e);
		} catch (NoSuchMethodException e) {
			throw new UpdateException("Error setting property " + name, e);
		}
	}

	public ConversionHelper getConversionHelper() {
		return conversionHelper;
	}

	/**
	 * Register a listener for the given entity type.
	 * @param entityType
	 * @param listener
	 */
	protected void addListener(String entityType, IUpdateListener listener) {
		listeners.put(entityType, listener);
	}
	
	protected void removeListener(String entityType, IUpdateListener listener) {
		// Removes only this listener from the type's collection, leaving other listeners for the
		// type in place.
		listeners.remove(entityType, listener);
	}
	
	protected <T extends IUpdateListener> Collection <T> getListeners(String type) {
		// Returns null when no listener was ever registered for the type.
		return (Collection<T>)listeners.get(type);
	}

	public void updateStatus(UpdateStatus newStatus) {
		// Only a strictly higher severity replaces the current status, so a later milder status
		// cannot hide an earlier failure, and an equal severity keeps the first status reported.
		if (newStatus.getSeverity() > status.getSeverity()) status = newStatus;
	}

	public <T extends VaeDynaBean> T getParent(List<T> containerStack) {
		// The parent is read from index 0, so callers must keep the innermost container at the
		// head of the stack; an empty stack throws IndexOutOfBoundsException.
		return containerStack.get(0);
	}

	public QueryDynaBean copyBean(QueryDynaBean orgBean) {
		// The copy shares the original's helper and type name.
		ConversionHelper conversionHelper = orgBean.getConversionHelper();
		String typeName = orgBean.getTypeName();
		
		Set<String> orgPropertyNames = orgBean.getPropertyNames();
		// A LinkedHashMap keeps the copied properties in the order getPropertyNames iterates them.
		Map<String, Object> newPropertyMap = new LinkedHashMap<String, Object>();
		
		QueryDynaBean retval = new QueryDynaBean(conversionHelper, typeName, newPropertyMap);
		
		// shallow copy
		for (String propName : orgPropertyNames) {
			// Shallow copy: nested beans and lists are shared by the original and the copy, so
			// changing one nested value shows in both.
			Object prop = getObjectProperty(orgBean, propName);
			setObjectProperty(retval, propName, prop);
		}
		
		return retval;
	}
	
	public void renameField(QueryDynaBean bean, String oldName, String newName) {
		// The value is read before removal because remove would discard it; the cast requires the
		// field to hold a QueryDynaBean or null.
		QueryDynaBean orgFieldValue = (QueryDynaBean)getBeanProperty(bean, oldName);
		bean.remove(oldName);
		// Setting after the removal means that when oldName equals newName the value is put back
		// unchanged.
		setBeanProperty(bean, newName, orgFieldValue);
	}
	
}
