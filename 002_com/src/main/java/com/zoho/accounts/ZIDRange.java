/*
 * Holds a named set of inclusive numeric ranges parsed from a "start:end,start:end" string and
 * answers whether a value falls in any of them. It is filled through initialize from a map with
 * RANGE_NAME and RANGES, which the two-argument constructor builds.
 */
package com.zoho.accounts;

import com.adventnet.iam.VO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZIDRange extends VO {
    private static final Logger LOGGER = Logger.getLogger(ZIDRange.class.getName());
    private String rangeName;
    private List<Range> rangeList = null;
    
    public ZIDRange(){
    }
    public static final String ZID = "ZID";
    public static final String CLIENTZID = "CLIENTZID";
    
    public ZIDRange(String rangeName,String ranges){
        Map<String,Object> map = new HashMap<String,Object>(2);
        map.put("RANGE_NAME", rangeName);
        map.put("RANGES", ranges);
        initialize(map);
    }
    
    @Override
    public void initialize(Map<String,Object> map){
        // The name is set before parsing so warnings logged by setRanges can report it.
        this.rangeName = (String)map.get("RANGE_NAME");
        setRanges((String)map.get("RANGES"));
        super.initialize(map);
    }
    
    /**
     * Each comma-separated entry must split into exactly two parts on ":", e.g. "100:200"; an
     * entry like "5" or "1:2:3" is logged and skipped. A null value leaves the list null.
     */
    private void setRanges(String val){
        if(val == null){
            return;
        }
        rangeList = new ArrayList<ZIDRange.Range>();
        String []ranges = val.split(",");
        for(String range:ranges){
            String []data = range.split(":");
            if(data.length == 2){
                rangeList.add(new Range(getLongValue(data[0]),getLongValue(data[1])));
            }
            else{
                LOGGER.log(Level.WARNING,"InValid UniqueId RangeName {0} , range {1}",new Object[]{this.rangeName,range});
            }
        }
    }
    
    /**
     * Negative values are rejected; when no ranges were parsed, every non-negative value is
     * accepted.
     */
    public boolean isInRange(long val){
        if(val < 0){
            return false;
        }
        if(rangeList == null || rangeList.isEmpty()){
            LOGGER.log(Level.WARNING,"UniqueId Ranges not inited for the range {0}",this.rangeName);
            return true;
        }
        for(Range range:rangeList){
            if(range.isInRange(val))
            {
                return true;
            }
        }
        return false;
    }
    
    public String getRangeName(){
        return this.rangeName;
    }
    
    
    private class Range{
        private long start;
        private long end;
        
        public Range(long start,long end){
            this.start = start;
            this.end = end;
        }
        
        /**
         * Both ends are inclusive: for range 100:200, 100 and 200 match, while 99 and 201 do not.
         */
        public boolean isInRange(long val){
            if(val < this.start || val > this.end)
            {
                return false;
            }
            return true;
        }
    }
}
