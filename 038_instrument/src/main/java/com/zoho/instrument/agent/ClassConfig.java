/*
 * Holds the instrumentation settings for one configured class: the call class name, optional
 * comma-separated imports and an ordered list of Method entries. The parser fills it through the
 * constructor and addMethodToBeInstrumented, and the transformer reads it back through the
 * getters. Absent attributes stay null rather than becoming empty arrays, so readers must treat
 * null as "none".
 */
package com.zoho.instrument.agent;

import java.util.ArrayList;
import java.util.List;

class ClassConfig
{
	private String instrumentedClassName;

	private String callClassName;
	
	private String[] importlist;

	/**
	 * Keeps XML order, and getMethodList hands out this same list, so callers see later additions.
	 */
	List<Method> methods=new ArrayList<>();

	/**
	 * Non-static inner class, so every Method belongs to an enclosing ClassConfig instance.
	 */
	class Method
	{
		private String methodName;
		private String operation;
		private String[] params;
		private String[] settersAtMethodExit;
		private String[] settersAtMethodEntry;
		private String[] settersAtMethodException;
		private String code;
		
		Method(String methodName,String operation ,String params,String settersAtMethodEntry,String setterAtMethodExit,String setterAtMethodException,String code)
		{	
			this.methodName=methodName;
			this.operation=operation;
			this.code=code;
			// No trimming: "int, long" gives "int" and " long", and the space stays part of the
			// type name. Setters split on ";": "setA(1);setB('x');" gives two entries, because
			// split drops trailing empty strings.
			this.params=params==null ? null : params.split(",");
			this.settersAtMethodExit= setterAtMethodExit ==null ? null : setterAtMethodExit.split(";");
			this.settersAtMethodEntry= settersAtMethodEntry ==null ? null : settersAtMethodEntry.split(";");
			this.settersAtMethodException=setterAtMethodException==null ? null : setterAtMethodException.split(";");
		}

		public String getOperation() 
		{
			return operation;
		}

		public String[] getParams()
		{
			return params;
		}

		public String getMethodName()
		{
			return methodName;
		}

		public String[] getSettersAtMethodExit()
		{
			return settersAtMethodExit;
		}

		public String[] getSettersAtMethodEntry()
		{
			return settersAtMethodEntry;
		}

		public String[] getSettersAtMethodException()
		{
			return settersAtMethodException;
		}

		public String getCode()
		{
			return code;
		}
	}
	
	public ClassConfig(String className,String callClass,String imports)
	{
		this.instrumentedClassName=className;
		this.callClassName=callClass;
		if(imports!=null)
		{
			setImport(imports);
		}
	}

	private void setImport(String imports) 
	{
		// Same comma split without trimming; left null when the attribute is absent.
		importlist=imports.split(",");
	}

	public void addMethodToBeInstrumented(String methodName,String operation,String params,String setterAtMethodEntry,String setterAtMethodExit,String setterAtMethodException,String code)
	{
		methods.add(new Method(methodName,operation,params,setterAtMethodEntry,setterAtMethodExit,setterAtMethodException,code));
	}

	public  List<Method> getMethodList()
	{
		return methods;
	}

	public String getCallClassName()
	{
		return callClassName;
	}

	public String[] getImportList() 
	{
		return importlist;
	}
}
