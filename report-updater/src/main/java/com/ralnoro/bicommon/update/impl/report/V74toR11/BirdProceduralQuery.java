/*
 * Holds the type, arguments, filters and rank items of a procedural query and turns them into a
 * ProceduralQuery in generate.
 */
package com.ralnoro.bicommon.update.impl.report.V74toR11;

import com.ralnoro.bireport.models.data.live.AppliedFilters;
import com.ralnoro.bireport.models.data.live.definition.RankItems;
import com.ralnoro.bireport.models.data.live.query.ProceduralQuery;

public class BirdProceduralQuery {
    
    private String type;
        
    private BirdArguments arguments;
    private AppliedFilters filters = null;
    private RankItems rankItems = null;
    
    /**
     * The type is fixed at construction and copied into every generated query.
     */
    public BirdProceduralQuery(String type) {
        this.type = type;
    }

    public void setArguments(BirdArguments arguments) {
        this.arguments = arguments;
    }

    public AppliedFilters getAppliedFilters() {
        return filters;
    }

    public void setAppliedFilters(AppliedFilters filters) {
        this.filters = filters;
    }

    public RankItems getRankItems() {
        return rankItems;
    }

    public void setRankItems(RankItems rankItems) {
        this.rankItems = rankItems;
    }

    public ProceduralQuery generate() {
        ProceduralQuery retval = new ProceduralQuery();
        retval.setType(type);
        retval.setAppliedFilters(filters);
        retval.setRankItems(rankItems);
        // arguments is used without a null check, so setArguments must be called before generate;
        // filters and rank items may stay null and are passed on as they are.
        retval.setArguments(arguments.generate());
        
        return retval;
    }

}
