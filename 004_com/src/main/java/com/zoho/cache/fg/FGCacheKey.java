/*
 * Fine-grained cache key that joins user id, segment name and key into one string. getKey,
 * hashCode and equals all compare that joined string, so two instances built from the same three
 * parts are equal. Instances are created only through getInstance.
 */
package com.zoho.cache.fg;

import com.zoho.cache.cg.CacheKey;

public class FGCacheKey extends CacheKey {
	private String key = null;
	private String segmentName = null;
	private long userID;
	private FGCacheKey() {
		super(0l,"");
	}
	public static FGCacheKey getInstance(long userID,String key, String segmentName){
		FGCacheKey fgKey = new FGCacheKey();
		fgKey.key = key;
		fgKey.segmentName = segmentName;
		fgKey.userID = userID;
		return fgKey;
	}
	public String getKey() {
		// For example, user 42, segment "seg" and key "k" give "42_seg_k".
		return userID+"_"+segmentName+"_"+key;
	}
	public String getSegmentName() {
		return segmentName;
	}
	public int hashCode(){
		return getKey().hashCode();
	}
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		return (getKey().equals(((FGCacheKey) obj).getKey()));
	}
	public String toString(){
		return "User ID is : "+userID+"  Segment name is: "+segmentName+"  key is: "+key;
	}
}
