/*
 * Collects the time spent in components during one request and the set of failed components, keyed
 * as callType$key. It then reports them as global time-series values tagged with the URL.
 * sendMetrics also derives the time left to application code as the request duration minus all
 * component time.
 */
package com.zoho.instrument;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CummulativeMap {
      
 private Map<String, TimeTaken> compMap =  new HashMap<String, TimeTaken>();
 private Set<String> failureSet = new HashSet<String>();

 public void addInCummulativeMap(String key,String callType, long val){
     // Prefixing the call type keeps same-named components of different call types apart.
     key = callType + "$" + key;//component
     TimeTaken value = compMap.get(key);
     if(value == null){
         value = new TimeTaken();
         compMap.put(key,value);
     }
     value.inc(val);
 } 

 public void addInFailureSet(String key,String callType){
     key = callType + "$" + key;//component
     failureSet.add(key);
 } 
 
 public void sendMetrics(String url,long startTime,long duration){
	 
     Set<String> components = compMap.keySet();
     long callDuration = 0;
     // Sums every component's time. For example, components of 120 and 80 ms in a 500 ms request
     // leave 300 ms reported under APPCall's code, and the full 500 ms goes under Request's code.
     // All points are stamped at startTime+duration.
     for(String key: components){ 
    	 TimeTaken value = compMap.get(key);
    	 callDuration += value.getTimeTaken();
    	 String param = "$"+key+"$"+url;
         TimeSeriesDispatcher.add(param,startTime+duration,value.getTimeTaken(),StatsVO.AggregationPolicy.SUM, Stats.Scope.GLOBAL,StatsVO.Space.SLOWNESS);
     }
     String appCallType = ObjectMapper.getCodeForClass(APPCall.class);
     String codeParam = "$"+appCallType+"$"+url;
     TimeSeriesDispatcher.add(codeParam,startTime+duration,duration-callDuration,StatsVO.AggregationPolicy.SUM, Stats.Scope.GLOBAL,StatsVO.Space.SLOWNESS);
     String reqParam = "$"+ObjectMapper.getCodeForClass(Request.class)+"$"+url;
	 TimeSeriesDispatcher.add(reqParam,startTime+duration,duration,StatsVO.AggregationPolicy.SUM, Stats.Scope.GLOBAL,StatsVO.Space.SLOWNESS);
 }


 /**
  * The set holds no duplicates, so each failed component is reported once per call however often
  * it failed. The request itself gets one count, suffixed f when failed and t otherwise.
  */
 public void sendFailureMetrics(String req,long endTime,boolean failed){
	 String param = null;
     for(String str: failureSet){
    	 param  = str+"$"+"f";
         TimeSeriesDispatcher.add(param,endTime,1.0,StatsVO.AggregationPolicy.SUM, Stats.Scope.GLOBAL,StatsVO.Space.NEW_COMP_FAILURE);
	 }
     String addOn = failed ?"f":"t";
     TimeSeriesDispatcher.add(req+"$"+addOn,endTime,1.0,StatsVO.AggregationPolicy.SUM, Stats.Scope.GLOBAL ,StatsVO.Space.NEW_COMP_FAILURE);
 }

}
