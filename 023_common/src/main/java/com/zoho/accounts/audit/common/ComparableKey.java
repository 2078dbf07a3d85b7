/*
 * Base class for keys whose equality comes from hashVal: equals holds only for the same runtime
 * class and an equal hashVal. The hash is cached after first use, so subclasses call resetHashCode
 * after changing the fields behind it.
 */
package com.zoho.accounts.audit.common;

public abstract class ComparableKey {

	private Integer hashCode = null ;
	
	@Override
	public final int hashCode(){
		if(hashCode != null){
			return hashCode ;
		}
		hashCode = hashVal() ;
		return hashCode ;
	}
	
	@Override
	public boolean equals(Object obj){
		if( obj == null || this.getClass() != obj.getClass() ){
			return false ;
		}
		return hashCode() == obj.hashCode() ;
	}
	
	protected void resetHashCode(){
		hashCode = null ;
	}
	
	public abstract int hashVal() ;

}
