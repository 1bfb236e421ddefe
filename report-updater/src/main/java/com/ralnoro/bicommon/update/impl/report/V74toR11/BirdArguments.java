/*
 * Root holder for the top-level converter arguments of one data definition. generate turns each
 * stored BirdArgumentInterface into its query counterpart and adds it, in order, to a single
 * Arguments object. The list is created on the first addArgument call, so before that
 * getArgumentList returns null and generate returns an empty Arguments.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.definition.ParentDataDefinition;
import com.ralnoro.bireport.models.data.live.query.Arguments;
import com.ralnoro.bireport.models.util.ReportLogger;
import com.ralnoro.bireport.models.version.util.MessageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A root level object that allows us ultimately to create a 
 * com.ralnoro.bireport.models.data.live.query.Arguments 
 * object for the report roles structure.
 */
public class BirdArguments
{
    private final ReportLogger log = new ReportLogger(this.getClass().getName());
    private List<BirdArgumentInterface> birdArgumentList;
    private ParentDataDefinition parentDataDef;

    public BirdArguments(ParentDataDefinition parentDataDef)
    {
        this.parentDataDef = parentDataDef;
    }
    
    /**
     * A null argument is never stored: it is logged and reported through MessageHolder.error with
     * parentDataDef.
     */
    public void addArgument(BirdArgumentInterface arg)
    {
        // Lazy instantiation
        if (birdArgumentList == null)
        {
            birdArgumentList = new ArrayList<BirdArgumentInterface>();
        }
        
        if (arg == null)
        {
            String msg = "Attempted to add null to the BirdArguments list";
            log.debug(MessageHolder.getLogPrefix() + msg);
            MessageHolder.error(parentDataDef, msg, parentDataDef);
        }
        else
        {
            this.birdArgumentList.add(arg);
        }
    }
    
    public List<BirdArgumentInterface> getArgumentList()
    {
        return this.birdArgumentList;
    }
    
    /**
     * Takes over the other holder's list reference, so both holders then share one list and later
     * additions through either show up in both. If the other holder has no list yet, this holder's
     * list becomes null.
     */
    public void setArguments(BirdArguments arguments)
    {
        this.birdArgumentList = arguments.getArgumentList();
    }
    
    public void setArgumentList(List<BirdArgumentInterface> birdArgumentList)
    {
        this.birdArgumentList = birdArgumentList;
    }
    
    public Arguments generate()
    {
        Arguments retval = new Arguments();

        if (this.birdArgumentList == null)
        {
            return retval;
        }

        for (BirdArgumentInterface argument : this.birdArgumentList)
        {
            if (argument == null)
            {
                String msg = "Detected null BirdArgument in BirdArguments list";
                log.debug(MessageHolder.getLogPrefix() + msg);
                MessageHolder.error(parentDataDef, msg);
            }
            else
            {
                retval.add(argument.generate());
            }
        }

        return retval;
    }
}
