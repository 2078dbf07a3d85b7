package com.zoho.instrument.agent;

import java.io.ByteArrayInputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;

/**
 * Rewrites only the classes listed in the XML. Any failure hands back the unchanged bytes.
 */
public class ByteCodeTransfomer implements ClassFileTransformer
{

	public static Logger logger = Logger.getLogger(ByteCodeTransfomer.class.getName());

	/**
	 * Maps the XML "operation" attribute to a code. An unknown name gives null, and the switch
	 * then throws while unboxing it, so that class is left as loaded.
	 */
	private static Map<String,Integer> map=new HashMap<>();
	private static final int COMPLETE_CALL=0;
	private static final int START_CALL=1;
	private static final int SET_THREADLOCAL=2;
	private static final int INSTRUMENT_METHOD=3;
	private static final int INJECT_CODE=4;
	private static Comparator<CtClass> comparator;

	static
	{
		// have a map of operation and their respective codes
		map.put("start",START_CALL);
		map.put("complete",COMPLETE_CALL);
		map.put("continue",SET_THREADLOCAL);
		map.put("instrument_method", INSTRUMENT_METHOD);
		map.put("inject_code", INJECT_CODE);
		// Puts subclasses before their superclasses. Unrelated types compare equal and keep their
		// relative order.
		comparator=new Comparator<CtClass>() 
		{
			@Override
			public int compare(CtClass o1, CtClass o2) 
			{
				if(o1.subclassOf(o2))
				{
					return -1;
				}
				else if(o2.subclassOf(o1))
				{
					return 1;
				}
				else
				{
					return 0;
				}
			}
		};
	}

	/*
	 * This method is the one which does the byte code instrumentation of the given className.
	 * It uses the xmlParser to identify details of the class like "call" class name,the methods which need to be instrumented and
	 * the fields that need to be set at the time of method entry, exit,exception.
	 */
	@Override
	public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,ProtectionDomain protectionDomain, byte[] classfileBuffer)
			throws IllegalClassFormatException
			{
		if(!BCIXmlParser.isClassToBeInstrumented(className))
		{
			// Classes not in the XML are passed through as loaded.
			return classfileBuffer;
		}
		byte byteCode[] = classfileBuffer;
		try
		{
			ClassPool classPool=ClassPool.getDefault();

			/*
			 * Add the class paths of the loading classloader and all of its ancestors to the javassist classpool,
			 * so that the classes visible to them can be resolved.
			 * loader refers to classloader which is trying to load the given "className" class.
			 */ 
			ClassLoader currentLoader=loader;
			// Walks up to the bootstrap loader (null), so types seen by any ancestor loader
			// resolve in generated code.
			while(currentLoader!=null)
			{
				classPool.appendClassPath(new LoaderClassPath(currentLoader));
				currentLoader=currentLoader.getParent();
			}
			// Lets generated source name agent classes without a package.
			classPool.importPackage("com.zoho.instrument.agent");

			/*
			 * Creating ctclass for the class being loaded by the classloader
			 */
			CtClass ctClass = classPool.makeClass(new ByteArrayInputStream(classfileBuffer));

			classPool.importPackage("com.zoho.instrument");
			ClassConfig cf=BCIXmlParser.getClassConfiguration(className);
			importClassPackages(classPool, cf.getImportList());
			List<ClassConfig.Method> list=cf.getMethodList();
			boolean callFieldAdded = false;
			for(ClassConfig.Method meth:list)
			{
				Integer operation=map.get(meth.getOperation());
				String[] params=meth.getParams();
				CtMethod ctMethod ;
				//getting declared method and not inherited and all default methods.
				if(params==null)
				{
					// With no "params", the method is matched by name alone. Otherwise each entry
					// must be a fully qualified type name.
					ctMethod=ctClass.getDeclaredMethod(meth.getMethodName(),null);
				}
				else
				{
					ctMethod=ctClass.getDeclaredMethod(meth.getMethodName(),classPool.get(params));
				}

				// The original body is kept under name$mi_impl. The copy keeps the original name
				// and gets a wrapper body that calls it with $$ (all arguments).
				String newMethodName=ctMethod.getName() + "$mi_impl";
				CtClass[] exceptions=ctMethod.getExceptionTypes();
				CtMethod newCtMethod=CtNewMethod.copy(ctMethod, meth.getMethodName(),ctClass,null);
				ctMethod.setName(newMethodName);
				String returnType=ctMethod.getReturnType().getName();
				// For example, int gives "{int returnObj;" and String gives "{java.lang.String
				// returnObj=null;".
				String txt=returnType.equals("void") ? "{": "{" + returnType+ " returnObj"+ (ctMethod.getReturnType().isPrimitive() ? "" : "=null") + ";";
				String catchStatement=getCatchStatement(exceptions,getSetterStatement(meth.getSettersAtMethodException()));
				String settersAtMethodExit=getSetterStatement(meth.getSettersAtMethodExit());
				String settersAtMethodEntry=getSetterStatement(meth.getSettersAtMethodEntry());
				switch(operation)
				{
				// Adds the `call` field once per class and stores a new call in it.
				// Complete/continue methods read that field, so a start method must be listed
				// before them.
				case START_CALL:
					// declare a field call of the type specified in the Call tag
					if(!callFieldAdded)
					{
						CtField f = CtField.make("private " + cf.getCallClassName() + " call;",ctClass);
						ctClass.addField(f);
						callFieldAdded = true;
					}
					txt=txt + "this.call=" + "new " + cf.getCallClassName() + "();"
							+ "call.setMethodEntryType(com.zoho.instrument.Call.METHOD_ENTRY.MULTI);"
							+ settersAtMethodEntry
							+ "call.start();"
							+ "call.setMethodEntry();"
							+ "try{";
					txt= returnType.equals("void") ? txt : txt+ "returnObj=";
					txt=txt+ newMethodName+ "($$);"+settersAtMethodExit+"call.setMethodExit();"
							+ "}" + catchStatement;
					break;
				// The catch rethrows, so exit setters and call.complete() run only on a normal
				// return.
				case COMPLETE_CALL:
					txt=txt + "try{";
					txt=txt+settersAtMethodEntry;
					txt=txt+ "call.setMethodEntry();";
					txt= returnType.equals("void") ? txt : txt+ "returnObj=";
					txt=txt+newMethodName+ "($$);"
							+ "}"+catchStatement
							+ settersAtMethodExit
							+ "call.setMethodExit();"
							+ "call.complete();";

					break;
				case SET_THREADLOCAL:
					txt=txt + "try{";
					txt=txt + settersAtMethodEntry;
					txt=txt + "call.setMethodEntry();";
					txt= returnType.equals("void") ? txt : txt+ "returnObj=";
					txt=txt + newMethodName+ "($$);"
							+ settersAtMethodExit
							+ "call.setMethodExit();"
							+ "}"+catchStatement;
					break;
				// Uses a local `call` that is started and completed within this one method.
				case INSTRUMENT_METHOD:
					txt=txt + cf.getCallClassName() + " call=" + "new " + cf.getCallClassName() + "();"
							+ "call.setMethodEntryType(com.zoho.instrument.Call.METHOD_ENTRY.SINGLE);"
							+ settersAtMethodEntry
							+ "call.start();"
							+ "try{";
					txt= returnType.equals("void") ? txt : txt+ "returnObj=";
					txt=txt+ newMethodName+ "($$);"+settersAtMethodExit+"}"
							+catchStatement
							+ "call.complete();";
					break;
				// The XML code replaces the whole body, with single quotes turned into double
				// quotes. Since returnType is forced to void, non-void methods must return inside
				// that code.
				case INJECT_CODE:
					if(meth.getCode()==null)
					{
						throw new Exception("Inject Code is missing in xml");
					}
					txt="{"+meth.getCode().replace("'","\"");
					returnType="void";
					break;
				default:
					break;
				}
				txt= returnType.equals("void") ? txt+"}" : txt+"return returnObj;}";
				logger.info("Modified code for class "+className+" and method "+ctMethod.getName()+" is "+txt + ". Call Field Added:"+callFieldAdded);
				newCtMethod.setBody(txt);
				ctClass.addMethod(newCtMethod);
			}
			// Any exception in the loop means none of the class's methods are changed.
			byteCode = ctClass.toBytecode();
		}
		catch (Exception e) 
		{
			logger.log(Level.SEVERE,"Exception while instrumenting class:"+className+" hence returning the original byte code",e);
		}
		return byteCode;
			}

	private void importClassPackages(ClassPool pool,String[] importList)
	{
		if(importList!=null)
		{
			for(String importpackage:importList)
			{
				pool.importPackage(importpackage);
			}
		}
	}

	/**
	 * For example, ["setQuery($1)","setUserId(5)"] gives "call.setQuery($1);call.setUserId(5);".
	 * Null gives "".
	 */
	private String getSetterStatement(String[] setters)
	{
		if(setters==null)
		{
			return "";
		}
		StringBuilder builder=new StringBuilder();
		for(String set:setters)
		{
			builder.append("call."+set.replace("'","\"")+";");
		}
		return builder.toString();
	}

	/*
	 * Creates catch blocks from the exceptions list. We add RuntimeException to the list of exceptions in the @exceptions
	 * and sort it so that subclass catch blocks exist before the catch clauses of their superclasses.
	 */
	private static String getCatchStatement(CtClass[] exceptions,String setterStatement) throws NotFoundException
	{ 
		// Every catch runs the exception setters, calls call.complete(e) and rethrows.
		// RuntimeException is always caught, and only once.
		if(exceptions.length==0)
		{
			return "catch(java.lang.RuntimeException e){"+setterStatement+"call.complete(e);throw e;}";
		}
		else
		{
			String catchStatement="";
			List<CtClass> list=new ArrayList<>();
			for(int i=0;i<exceptions.length;i++)
			{
				if(!exceptions[i].getName().equals("java.lang.RuntimeException"))
					{
					list.add(exceptions[i]);
				}		
			}
			list.add(ClassPool.getDefault().get("java.lang.RuntimeException"));
			// Sorted so that a declared subclass gets its catch before any broader type's catch.
			Collections.sort(list, comparator);
			exceptions=list.toArray(exceptions);
			for(int i=0;i<exceptions.length;i++)
			{
				catchStatement= catchStatement + "catch(" +exceptions[i].getName() + " e){"+setterStatement+"call.complete(e);throw e;}";
			}
			return catchStatement;
		}
	}
}
