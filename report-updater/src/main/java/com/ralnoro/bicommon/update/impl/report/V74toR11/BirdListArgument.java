/*
 * Builds a ListArgument that carries a purpose string and a list of converter values. Values are
 * added with addItem or set all at once with setValueList, and generate converts each non-null
 * value with its own generate, keeping their order. The two static factories fill the list either
 * with string references, each wrapped as a BirdReferenceValue, or with BirdArgumentGroup
 * instances.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.query.ListArgument;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A List based argument data object used to aid in conversion from the original
 * report roles structure to the new one. This wrapper class eventually generates
 * a ListArgument object from the com.ralnoro.bireport.models.data.live.query package.
 */
public class BirdListArgument implements BirdArgumentInterface
{
    private static final ReportLogger log = new ReportLogger(BirdListArgument.class.getName());

    /**
     * Stays null until addItem is first called or a list is set, and getValueList returns null
     * until then as well.
     */
    private List<BirdValueInterface> argList;
    private String purpose;
    private ParentDataDefinition parentDataDef;
    
    public BirdListArgument(ParentDataDefinition parentDataDef, String purpose)
    {
        this.parentDataDef = parentDataDef;
        this.purpose = purpose;
    }
    
    public List<BirdValueInterface> getValueList()
    {
        return this.argList;
    }

    public void setValueList(List<BirdValueInterface> valueList)
    {
        this.argList = valueList;
    }
    
    /**
     * A null value is never stored: it is logged and reported as an error against parentDataDef.
     */
    public void addItem(BirdValueInterface value)
    {
        // Lazy instantiation
        if (argList == null)
        {
            argList = new ArrayList<BirdValueInterface>();
        }
        
        if (value == null)
        {
            String msg = "Attempted to add null to the BirdListArgument list";
            log.debug(MessageHolder.getLogPrefix() + msg);
            MessageHolder.error(this.parentDataDef, msg);
        }
        else
        {
            argList.add(value);
        }
    }

    public String getPurpose()
    {
        return purpose;
    }

    public void setPurpose(String purpose)
    {
        this.purpose = purpose;
    }

    @Override
    public ListArgument generate()
    {
        ListArgument retval = new ListArgument();
        retval.setPurpose(this.purpose);
        
        // When there is no list, the result carries only the purpose and holds no values.
        if (this.argList == null)
        {
            return retval;
        }

        for (BirdValueInterface value : this.argList)
        {
            if (value == null)
            {
                String msg = "Detected null value in BirdListArgument list";
                log.debug(MessageHolder.getLogPrefix() + msg);
                MessageHolder.error(parentDataDef, msg);
            }
            else
            {
                retval.add(value.generate());
            }
        }
        return retval;
    }
    
    /**
     * Returns null when refs is null. An empty refs list gives an argument whose value list is
     * still null, so it generates a ListArgument that holds only the purpose. For example, refs
     * ["a","b"] yields two BirdReferenceValue items in that order.
     */
    public static BirdListArgument createRefsListArgument(List<String> refs,
        String purpose, ParentDataDefinition parentDataDef)
    {
        BirdListArgument retval = null;
        
        if (refs != null)
        {
            retval = new BirdListArgument(parentDataDef, purpose);
            BirdReferenceValue refsVal;
            for (String ref : refs)
            {
                refsVal = new BirdReferenceValue(ref);
                retval.addItem(refsVal);
            }
        }
        return retval;
    }
    
    /**
     * Null and empty input is handled the same way as in createRefsListArgument. A null entry in
     * groups is dropped and reported by addItem, so a list of [g, null] produces a single item.
     */
    public static BirdListArgument createGroupsListArgument(List<BirdArgumentGroup> groups, 
        String purpose, ParentDataDefinition parentDataDef)
    {
        BirdListArgument retval = null;
        
        if (groups != null)
        {
            retval = new BirdListArgument(parentDataDef, purpose);
            for (BirdArgumentGroup group : groups)            {
                retval.addItem(group);
            }
        }
        return retval;
    }
}
