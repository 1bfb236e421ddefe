/*
 * Holds one text argument value tagged TYPE_STRING and turns it into the query model's StringValue
 * through generate.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.query.ArgumentValueInterface;
import com.ralnoro.bireport.models.data.live.query.StringValue;

/**
 * An argument type designed to hold a text value.
 */
public class BirdStringValue extends BirdValue
{
    private String value;

    public BirdStringValue(String value)
    {
        // Both constructors set the type, so getType gives TYPE_STRING whichever one is used.
        this.type = EnumArgumentType.TYPE_STRING;
        this.value = value;
    }

    /**
     * Leaves the value null until setValue is called; generate then passes that null on.
     */
    public BirdStringValue()
    {
        this.type = EnumArgumentType.TYPE_STRING;
    }

    @Override
    public Object getValue()
    {
        return this.value;
    }

    @Override
    public void setValue(Object value)
    {
        // The value must be a String; anything else throws ClassCastException.
        this.value = (String)value;
    }

    @Override
    public EnumArgumentType getType()
    {
        return this.type;
    }

    @Override
    public ArgumentValueInterface generate()
    {
        // Each call builds a new StringValue, so changing the result never changes this object.
        StringValue retval = new StringValue();
        retval.setValue(this.value);
        return retval;
    }
}
