/*
 * Wraps one private BeanUtilsBean's property and conversion utilities so that every public method
 * runs synchronized on the instance and all of them share the same registered converters. The
 * constructor registers a nested Date converter that writes dates as milliseconds since the epoch,
 * so dates convert to and from a number string. Descriptor lookups keep a per-class record of
 * names that resolved to no descriptor, and later lookups of those names return null without
 * asking the property utilities again.
 */
package com.ralnoro.bicommon.update.common;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.commons.beanutils.converters.AbstractConverter;

public class ConversionHelper
{
    private final PropertyUtilsBean propertyUtils;
    private final ConvertUtilsBean convertUtils;
    
    /**
     * Negative cache for getPropertyDescriptor, mapping a bean class to the property names that
     * had no descriptor. Entries are added on a miss and never removed in this class.
     */
    private final Map<Class<?>, Set<String>> missingProperties = new HashMap<Class<?>, Set<String>>();
    
    public ConversionHelper()
    {
        final BeanUtilsBean beanUtils = new BeanUtilsBean();
        propertyUtils = beanUtils.getPropertyUtils();
        convertUtils = beanUtils.getConvertUtils();
        
        // Replaces the converter used for Date, so both convert methods below go through
        // EntityDateConverter for dates.
        convertUtils.register(new EntityDateConverter(), Date.class);
    }
    
    @SuppressWarnings("unchecked")
    public synchronized String convertToString(Object value)
    {
        // The converter is chosen by the value's class, so a Date yields its millisecond count;
        // new Date(0) gives "0".
        return convertUtils.convert(value);
    }
    
    @SuppressWarnings("unchecked")
    public synchronized Object convert(String value, Class<?> clazz)
    {
        // With clazz Date.class, "1000" becomes a Date one second after the epoch, while a
        // non-numeric string fails in Long.parseLong inside the converter.
        return convertUtils.convert(value, clazz);
    }


    public synchronized Object getPropertyValue(Object bean, String name)
        throws IllegalAccessException, InvocationTargetException,
        NoSuchMethodException
    {
        return propertyUtils.getProperty(bean, name);
    }
    
    public synchronized PropertyDescriptor getPropertyDescriptor
        (Object bean, String propertyName)
        throws IllegalAccessException, InvocationTargetException,
               NoSuchMethodException
    {
        // Keyed by the runtime class, so a null bean throws NullPointerException here before any
        // lookup.
        final Set<String> missing = missingProperties.get(bean.getClass());
        
        PropertyDescriptor descriptor = null;
        
        // A name already recorded as missing for this class skips the lookup and returns null
        // directly.
        if (missing == null || !missing.contains(propertyName))
        {
            descriptor =
                propertyUtils.getPropertyDescriptor(bean, propertyName);
            
            if (descriptor == null)
            {
                // The set is created and stored on the first miss for a class, then reused for
                // later misses.
                Set<String> missingOnThatObject = missing;
                
                if (missingOnThatObject == null)
                {
                    missingOnThatObject = new HashSet<String>();
                    missingProperties.put(bean.getClass(),
                        missingOnThatObject);
                }
                
                missingOnThatObject.add(propertyName);
            }
        }
        
        return descriptor;
    }
    
    public synchronized PropertyDescriptor[] getPropertyDescriptors
        (Class<?> beanClass) {
        return propertyUtils.getPropertyDescriptors(beanClass);
    }

    public synchronized void setPropertyValue
        (Object bean, String name, Object value)
        throws IllegalAccessException, InvocationTargetException,
        NoSuchMethodException
    {
        propertyUtils.setProperty(bean, name, value);
    }
    
    
    public synchronized Object getNestedProperty
        (Object bean, String name)
        throws IllegalAccessException, InvocationTargetException,
        NoSuchMethodException
    {
        return propertyUtils.getNestedProperty(bean, name);
    }
    
    public synchronized void setNestedProperty
        (Object bean, String name, Object value)
        throws IllegalAccessException, InvocationTargetException,
        NoSuchMethodException
    {
        propertyUtils.setNestedProperty(bean, name, value);
    }

    /**
     * Reads a numeric String as milliseconds since the epoch to make a Date, and turns a Date back
     * into that number as a string.
     */
    private static class EntityDateConverter extends AbstractConverter
    {

        @Override
        protected Object convertToType(final Class type, final Object value)
            throws Throwable
        {
            Object result = null;

            if (value == null)
            {
                // null -> null
            }
            else if (type.equals(Date.class) && value instanceof String)
            {
                // convert to java Date
                final long ms = Long.parseLong((String) value);
                result = new Date(ms);
            }
            else
            {
                // Any non-null value that is not a String, or a target type other than Date, is
                // rejected here.
                throw new ConversionException("Unable to convert from " +
                    value.getClass() + " to " + type);
            }
            return result;
        }
        
        @Override
        protected String convertToString(Object value)
              throws Throwable
        {
            // Null stays null; values that are not a Date fall back to the base class string
            // conversion.
            String stringValue = null;
            
            if (value == null)
            {
                // null -> null
            }
            else if (value instanceof Date)
            {
                // use ms since the epoch
                stringValue = String.valueOf(((Date) value).getTime());
            }
            else
            {
                // let the default handler deal with it
                stringValue = super.convertToString(value);
            }
            
            return stringValue;
        }

        @Override
        protected Class<?> getDefaultType()
        {
            // Target type used when the converter is called without one.
            return Date.class;
        }

    }
}
