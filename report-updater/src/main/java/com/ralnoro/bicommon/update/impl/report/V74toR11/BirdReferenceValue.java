package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.query.ArgumentValueInterface;
import com.ralnoro.bireport.models.data.live.query.ReferenceValue;

/**
 * An argument type designed to hold a reference to another element by its name, for example a data item's bird id.
 */
public class BirdReferenceValue extends BirdValue
{
    private String value;

    public BirdReferenceValue(String value)
    {
        this.type = EnumArgumentType.TYPE_REF;
        this.value = value;
    }

    public BirdReferenceValue()
    {
        this.type = EnumArgumentType.TYPE_REF;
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
        ReferenceValue retval = new ReferenceValue();
        retval.setValue(this.value);
        return retval;
    }
}
