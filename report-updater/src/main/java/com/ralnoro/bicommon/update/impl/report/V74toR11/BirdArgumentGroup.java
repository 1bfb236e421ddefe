/*
 * Collects child arguments under a group label and turns them into an ArgumentGroup. It implements
 * both BirdValueInterface and BirdArgumentInterface, so it can sit as a value inside a
 * BirdListArgument (see createGroupsListArgument) or as an argument in another list. generate
 * walks the children in insertion order and calls each child's own generate.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.query.ArgumentGroup;
import com.ralnoro.bireport.models.data.live.query.ArgumentGroupChildInterface;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A group entry that holds a list of arguments and generates an ArgumentGroup.
 */
public class BirdArgumentGroup
    implements BirdValueInterface, BirdArgumentInterface
{
    private final ReportLogger log = new ReportLogger(this.getClass().getName());
    /**
     * Used here only as the target of error reports about null arguments.
     */
    protected ParentDataDefinition parentDataDef;
    
    protected String group;
    protected List<BirdArgumentInterface> argsList;

    public BirdArgumentGroup(ParentDataDefinition parentDataDef, String group)
    {
        this.parentDataDef = parentDataDef;
        
        this.group = group;
    }
    
    public String getGroup()
    {
        return group;
    }
    
    public void setGroup(String group)
    {
        this.group = group;
    }

    /**
     * A null argument is never stored: it is logged at debug level and reported as an error
     * against parentDataDef, so this method only ever adds non-null entries.
     */
    public void addArgument(BirdArgumentInterface arg)
    {
        // Lazy instantiation
        if (argsList == null)
        {
            argsList = new ArrayList<BirdArgumentInterface>();
        }
        
        if (arg == null)
        {
            String msg = "Attempted to add null to the BirdArgumentGroup BirdArguments list";
            log.debug(MessageHolder.getLogPrefix() + msg);
            MessageHolder.error(parentDataDef, msg);
        }
        else
        {
            argsList.add(arg);
        }
    }

    /**
     * Never returns null, because an empty list is created and kept on first access, so callers
     * may add to the returned list directly.
     */
    public List<BirdArgumentInterface> getArgumentList()
    {
        // Lazy instantiation
        if (argsList == null)
        {
            argsList = new ArrayList<BirdArgumentInterface>();
        }
        return argsList;
    }
    
    /**
     * Null entries in a list given here are not filtered out; generate skips and reports them
     * instead.
     */
    public void setArgumentList(List<BirdArgumentInterface> argsList)
    {
        this.argsList = argsList;
    }

    @Override
    public ArgumentGroup generate()
    {
        ArgumentGroup retval = new ArgumentGroup();
        retval.setGroup(group);
        
        for (BirdArgumentInterface arg : getArgumentList())
        {
            if (arg == null)
            {
                String msg = "Detected null BirdArgument in BirdArgumentGroup arguments list";
                log.debug(MessageHolder.getLogPrefix() + msg);
                MessageHolder.error(parentDataDef, msg);
            }
            else
            {
                // Each child's result is cast to ArgumentGroupChildInterface through Object, so a
                // child whose generate result does not implement that interface fails here with a
                // ClassCastException.
                ArgumentGroupChildInterface groupChild = (ArgumentGroupChildInterface)((Object)arg.generate());
                retval.add(groupChild);
            }
        }
        return retval;
    }
    
}
