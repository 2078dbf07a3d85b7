package com.zoho.instrument.agent;

import java.io.InputStream;
import java.lang.instrument.Instrumentation;
import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The java agent: started with -javaagent:agent.jar=path/to/byte-code-instrument.xml, from a jar
 * whose manifest names this class as Premain-Class. It defines the java.net.MI* bridge classes in
 * java.base, loads the XML if one is given and registers the transformer.
 */
public class Agent
{
	private static Logger logger = Logger.getLogger(Agent.class.getName());

	/**
	 * In dependency order: MIIOAnalytics names MICallInterface.
	 */
	private static final String[] BOOT_CLASSES = {"MICallInterface", "MIIOAnalytics", "MIHttpHandler", "MIHttpsHandler"}; //No I18N

	public static void premain(String args, Instrumentation inst) throws Exception
	{
		defineBootClasses(inst);
		if(args != null && !args.isEmpty())
		{
			new BCIXmlParser().loadFromFile(args);
		}
		inst.addTransformer(new ByteCodeTransfomer());
		logger.info("Instrumentation agent started"); //No I18N
	}

	public static void agentmain(String args, Instrumentation inst) throws Exception
	{
		premain(args, inst);
	}

	/**
	 * The class files sit beside the agent's own classes; java.base is opened to this module only
	 * far enough to define them in java.net.
	 */
	static void defineBootClasses(Instrumentation inst) throws Exception
	{
		Module base = Object.class.getModule();
		inst.redefineModule(base, Set.of(), Map.of(), Map.of("java.net", Set.of(Agent.class.getModule())), Set.of(), Map.of()); //No I18N
		MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(URL.class, MethodHandles.lookup());
		URL location = Agent.class.getProtectionDomain().getCodeSource().getLocation();
		try(URLClassLoader loader = new URLClassLoader(new URL[]{location}, null))
		{
			for(String name : BOOT_CLASSES)
			{
				try
				{
					Class.forName("java.net." + name, false, null); //No I18N
					continue;
				}
				catch(ClassNotFoundException e)
				{
					// not defined yet
				}
				try(InputStream in = loader.getResourceAsStream("java/net/" + name + ".class")) //No I18N
				{
					if(in == null)
					{
						logger.log(Level.SEVERE, "Class file of java.net." + name + " not found in " + location); //No I18N
						continue;
					}
					lookup.defineClass(in.readAllBytes());
				}
			}
		}
	}
}
