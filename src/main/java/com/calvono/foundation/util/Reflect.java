package com.calvono.foundation.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * A class that makes finding and invoking any class method quick
 * and easy.
 */
public final class Reflect {

	/**
	 * Uses reflection to execute the method of a class.
	 * @param   String mtd - A string containing the method to call.
	 * @param   Object o - The object to call the method on.
	 * @returns Object - The return value of the method executed or
	 * null if it has no return value.
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static Object run(String mtd, Object obj) 
		throws 
			NoSuchMethodException, 
			IllegalAccessException, 
			IllegalArgumentException, 
			InvocationTargetException {

		// Declare an array to hold the method parms.
		Class []mtdParms = new Class[0];

		// Declare an array to hold the parms.
		Object []parameters = new Object[0];

		// Execute the method.
		return _execute(mtd, obj, mtdParms, parameters);
	}

	/**
	 * Uses reflection to execute the method of a class.
	 * @param   String mtd - A string containing the method to call.
	 * @param   Object o - The object to call the method on.
	 * @param   Object parm - An object containing the method parm.
	 * @returns Object - The return value of the method executed or
	 * null if it has no return value.
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException 
	 */
	public static Object run(String mtd, Object obj, Object parm)
		throws 
			NoSuchMethodException, 
			IllegalAccessException, 
			IllegalArgumentException, 
			InvocationTargetException {

		// Declare an array to hold the method parms.
		Class []mtdParms = new Class[1];
		// A null parm throws NullPointerException here. The runtime class is the fallback type, so
		// if the loop below finds no match, getMethod looks for a method declared with exactly
		// that class.
		mtdParms[0] = parm.getClass();

		// Take the declared type of the public method that accepts the parm.
		Method []mtds = obj.getClass().getMethods();
		// getMethod needs the declared parameter type, so an ArrayList passed to a public
		// setItems(List) must be looked up under List. If several one-argument overloads accept
		// the parm, the last one in getMethods order wins, and that order is not fixed. Primitive
		// parameters never match, because int.class is not assignable from Integer.
		for (int i = 0; i < mtds.length; i++)
			if (mtds[i].getName().equals(mtd) && mtds[i].getParameterTypes().length == 1 &&
				mtds[i].getParameterTypes()[0].isAssignableFrom(parm.getClass()))
				mtdParms[0] = mtds[i].getParameterTypes()[0];

		// Declare an array to hold the parms.
		Object []parameters = new Object[1];
		parameters[0] = parm;

		// Execute the method.
		return _execute(mtd, obj, mtdParms, parameters);
	}

	/**
	 * Uses reflection to execute the method of a class.
	 * @param   String mtd - A string containing the method to call.
	 * @param   Object o - The object to call the method on.
	 * @param   Class []mtdParms - An array of the class types containing
	 * the method parms.
	 * @param   Object []parms - The parms to pass to the method.
	 * @returns Object - The return value of the method executed.
	 */
	public static Object run(
		String mtd, 
		Object obj, 
		Class []mtdParms, 
		Object []parms)
		throws 
			NoSuchMethodException, 
			IllegalAccessException, 
			IllegalArgumentException, 
			InvocationTargetException {

		// mtdParms must list the declared parameter types exactly and in order, with no subtype or
		// boxing matching, and parms must have the same length.
		return _execute(mtd, obj, mtdParms, parms);
	}

	/**
	 * Returns the public constructors and methods of the given class
	 * as strings.
	 * @param   Class classType - The class of to display constructors.
	 */
	public static Vector reflect(Class classType) { 

		// Accumulate the list of public constructors.
		Vector mtds = new Vector();

		// Get all the public constructors.
		Constructor []cstors = classType.getConstructors();

		// Cycle through each of the constructors.
		for (int i = 0; i < cstors.length; i++) { 

			// Get a handle for the current constructor.
			Constructor c = cstors[i];

			// Get the modifiers as a string.
			String modifiers = Modifier.toString(c.getModifiers()); 

			// Add to vector.
			mtds.addElement(modifiers + " " + _toFn(c));				
		}

		// Now output the methods.
		Method []mtd = classType.getMethods();

		// Cycle through each of the methods.
		for (int i = 0; i < mtd.length; i++) { 

			// Get a handle for the current meth.
			Method m = mtd[i];

			// return value.
			String ret = m.getReturnType().getName();

			// Get the modifiers as a string.
			String modifiers = Modifier.toString(m.getModifiers()); 
			// Each entry reads like a signature, e.g. public java.lang.String toString().
			mtds.addElement(modifiers + " " + ret + " " + _toFn(m));
		}

		// Constructors come first, then all public methods, including inherited ones such as those
		// of Object.
		return mtds;
	}

	/**
	 * Returns the public constructors and methods of the given object's
	 * class as strings.
	 * @param   Object o - The object containing the meths.
	 */
	public static Vector reflect(Object o) { 

		return reflect(o.getClass());
	}

	/**
	 * Returns the getter names of the given class.
	 * Uses reflection so the meth must exist publicly.
	 * @param   Class cls - The class to reflect.
	 */
	public static String []reflectGetter(Class cls) { 

		// Accumulate the list of public meths.
		Vector mtds = new Vector();

		// Output the methods.
		Method []mtd = cls.getMethods();

		// Cycle through each of the meths.
		for (int i = 0; i < mtd.length; i++) { 

			// Get a handle for the current meth.
			Method m = mtd[i];

			// Get the name of this method.
			try { 
			
				// Reflect and add getter name.
				String name = (String) run("getName", m);

				// Make sure it's not getClass or getValue.
				if (!name.equals("getClass") && 
					!name.equals("getValue") && 
					name.startsWith("get")) {
					// Only the name prefix is tested, so getters with parameters, or a method
					// named just get, are kept too. Overloaded getters add the same name more than
					// once.
					mtds.addElement(name);
				}
			}
			catch (Exception e) {
				// If we got an error, then give up.
				return null;
			}
		}


		// An empty result is null rather than an empty array, the same as a failure, so callers
		// must check for null.
		if (mtds.size() < 1)
			return null;

		// Allocate the result array.
		String []s = new String[mtds.size()];

		// Copy methods to buffer.
		mtds.copyInto(s);

		return s;
	}

	/**
	 * Returns the getter names of the given object.
	 * @param   Object o - The object containing the meths.
	 */
	public static String []reflectGetter(Object o) { 

		return reflectGetter(o.getClass());
	}

	

	/**
	 * Returns the getter methods of the gven class.
	 * @param   class cls - The class to reflect.
	 */
	public static Method []reflectGetterMethods(Class cls) { 

		// Accumulate the list of public meths.
		Vector mtds = new Vector();

		// Output the methods.
		Method []mtd = cls.getMethods();

		// Cycle through each of the meths.
		for (int i = 0; i < mtd.length; i++) { 

			// Get a handle for the current meth.
			Method m = mtd[i];

			// Get the name of this method.
			try { 

				// Reflect and add getter.
				String name = (String) run("getName", m);

				// Make sure it's not getClass or getValue.
				if (!name.equals("getClass") && 
					!name.equals("getValue") && 
					name.startsWith("get")) {
					// Same selection as reflectGetter, but the Method itself is kept so callers
					// can invoke it.
					mtds.addElement(m);
				}
			}
			catch (Exception e) {
				// If we got an error, then give up.
				return null;
			}
		}

		if (mtds.size() < 1)
			return null;

		// Allocate the result array.
		Method []s = new Method[mtds.size()];

		// Copy methods to buffer.
		mtds.copyInto(s);

		return s;
	}

	/**
	 * Returns the getter methods of the gven object.
	 * @param   Object o - The object to reflect.
	 */
	public static Method []reflectGetterMethods(Object o) { 

		return reflectGetterMethods(o.getClass());
	}

	/**
	 * Returns the setter methods of the gven class.
	 * @param   class cls - The class to reflect.
	 */
	public static Method []reflectSetterMethods(Class cls) { 

		// Accumulate the list of public meths.
		Vector mtds = new Vector();

		// Output the methods.
		Method []mtd = cls.getMethods();

		// Cycle through each of the meths.
		for (int i = 0; i < mtd.length; i++) { 

			// Get a handle for the current meth.
			Method m = mtd[i];

			// Get the name of this method.
			try { 

				// Reflect and add setter.
				String name = (String) run("getName", m);

				// Keep only setters.
				if (name.startsWith("set")) {
					// Any public method whose name starts with set is kept, whatever its parameter
					// count or return type.
					mtds.addElement(m);
				}
			}
			catch (Exception e) {
				// If we got an error, then give up.
				return null;
			}
		}

		if (mtds.size() < 1)
			return null;

		// Allocate the result array.
		Method []s = new Method[mtds.size()];

		// Copy methods to buffer.
		mtds.copyInto(s);

		return s;
	}

	/**
	 * Returns the setter methods of the gven object.
	 * @param   Object o - The object to reflect.
	 */
	public static Method []reflectSetterMethods(Object o) { 

		return reflectSetterMethods(o.getClass());
	}

	

	/**
	 * Returns the setter names of the given class.
	 * @param   Class cls - The class to reflect.
	 */
	public static String []reflectSetter(Class cls) { 

		// Accumulate the list of public meths.
		Vector mtds = new Vector();

		// Output the methods.
		Method []mtd = cls.getMethods();

		// Cycle through each of the meths.
		for (int i = 0; i < mtd.length; i++) { 

			// Get a handle for the current meth.
			Method m = mtd[i];

			// Get the name of this method.
			try { 
			
				// Reflect and add setter name.
				String name = (String) run("getName", m);

				// Keep only setters.
				if (name.startsWith("set")) {
					mtds.addElement(name);
				}
			}
			catch (Exception e) {
				// If we got an error, then give up.
				return null;
			}
		}


		if (mtds.size() < 1)
			return null;

		// Allocate the result array.
		String []s = new String[mtds.size()];

		// Copy methods to buffer.
		mtds.copyInto(s);

		return s;
	}

	/**
	 * Returns the setter names of the given object.
	 * @param   Object o - The object containing the meths.
	 */
	public static String []reflectSetter(Object o) { 

		return reflectSetter(o.getClass());
	}

	

	/**
	 * Returns the getter and setter methods of the given class.
	 * @param   Class cls - The class to reflect.
	 */
	public static Method []reflectMethods(Class cls) { 

		// Accumulate the list of public meths.
		Vector mtds = new Vector();

		// Output the methods.
		Method []mtd = cls.getMethods();

		// Cycle through each of the meths.
		for (int i = 0; i < mtd.length; i++) { 

			// Get a handle for the current meth.
			Method m = mtd[i];

			// Get the name of this method.
			try { 

				// Reflect and add getter or setter.
				String name = (String) run("getName", m);

				// Keep only getters and setters.
				if (name.startsWith("set") || 
					name.startsWith("get") ) {
					// Unlike reflectGetterMethods, getClass and getValue are kept here.
					mtds.addElement(m);
				}
			}
			catch (Exception e) {
				// If we got an error, then give up.
				return null;
			}
		}

		if (mtds.size() < 1)
			return null;

		// Allocate the result array.
		Method []s = new Method[mtds.size()];

		// Copy methods to buffer.
		mtds.copyInto(s);

		return s;
	}

	/**
	 * Returns the getter and setter methods of the given object.
	 * @param   Object o - The object containing the meths.
	 */
	public static Method []reflectMethods(Object o) { 

		return reflectMethods(o.getClass());
	}

	

	/**
	 * Returns the getter and setter names of the given class.
	 * @param   Class cls - The class to reflect.
	 */
	public static String []reflectAllMethodNames(Class cls) { 

		// Accumulate the list of public meths.
		Vector mtds = new Vector();

		// Output the methods.
		Method []mtd = cls.getMethods();

		// Cycle through each of the meths.
		for (int i = 0; i < mtd.length; i++) { 

			// Get a handle for the current meth.
			Method m = mtd[i];

			// Get the name of this method.
			try { 

				// Reflect and add getter or setter name.
				String name = (String) run("getName", m);

				// Keep only getters and setters.
				if (name.startsWith("set") || 
					name.startsWith("get") ) {
					// getClass and getValue are kept here too, so this list is not simply
					// reflectGetter plus reflectSetter.
					mtds.addElement(name);
				}
			}
			catch (Exception e) {
				// If we got an error, then give up.
				return null;
			}
		}

		if (mtds.size() < 1)
			return null;

		// Allocate the result array.
		String []s = new String[mtds.size()];

		// Copy methods to buffer.
		mtds.copyInto(s);

		return s;
	}

	/**
	 * Returns the getter and setter names of the given object.
	 * @param   Object o - The object containing the meths.
	 */
	public static String []reflectAllMethodNames(Object o) { 

		return reflectAllMethodNames(o.getClass());
	}

	/**
	 * Gets the method parms of the given method object.
	 * @param   Object obj - The method object to get the parms
	 * of.
	 */
	public static Class []getMethodParams(Method obj) {

		Class []p = null;

		// Any failure, including an Error, gives null instead of an exception.
		try {
			Object o = run("getParameterTypes", obj);
			p = (Class []) o;
		}
		catch (Throwable t) {
			return null;
		}

		return p;
	}	

	/**
	 * Looks up the public method by name and parameter types and
	 * invokes it on the given object.
	 * @param   String mtd - The method name.
	 * @param   Object obj - The object to call the method on.
	 * @param   Class []classes - The parameter types.
	 * @param   Object []parms - The parms to pass to the method.
	 */
	private static Object _execute(
		String mtd, 
		Object obj,
		Class []classes,
		Object []parms)
		throws 
			NoSuchMethodException, 
			IllegalAccessException, 
			IllegalArgumentException, 
			InvocationTargetException {

		// Get the class type.
		Class objClass = obj.getClass();

		// Now execute the method.
		Method mtdObj = objClass.getMethod(mtd, classes);
		// A void method returns null and a primitive result comes back boxed. An exception thrown
		// by the method itself arrives wrapped in InvocationTargetException. obj may not be null
		// even for a static method, since its class drives the lookup.
		return mtdObj.invoke(obj, parms);
	}

	/**
	 * Converts the constructor or method to a string.
	 * Uses reflection so the meth must exist publicly.
	 * @param   Object obj - The constructor or method to convert.
	 */
	private static String _toFn(Object obj) {


		// Make a new string buffer for the function.
		StringBuffer fn = new StringBuffer();

		// If any step fails, the text built up to that point is returned, so a broken entry may
		// lack its closing parenthesis.
		try {
			
			// Build the meth name.
			String name = (String) run("getName", obj);
			fn.append(name + "(");

			// Now do the parms.
			Class []parmClasses = (Class []) run("getParameterTypes", obj);
			if (parmClasses.length != 0)
				fn.append(_classList(parmClasses));

			// Close the paren.
			fn.append(")");

			// Now get any throws statement.
			Class []exClasses = (Class []) run("getExceptionTypes", obj);
			// The throws list follows the parenthesis with no space, e.g. foo()throws
			// java.io.IOException.
			if (exClasses.length != 0) {

				// Add the throws class list.
				fn.append("throws ");
				fn.append(_classList(exClasses));
			}
		}
		catch (Exception e) {
			// Bah, silently kill the exception.
		}

		return fn.toString();
	}

	/**
	 * Given an array of classes, then this will return a comma
	 * delimited list of those class names.
	 * @param   Class []classes - The array of classes to get.
	 */
	private static String _classList(Class []classes) {

		StringBuffer cl = new StringBuffer();

		for (int i = 0; i < classes.length; i++) {

			// getName gives binary names, e.g. [Ljava.lang.String; for a String array and
			// java.util.Map$Entry for a nested class.
			cl.append(classes[i].getName());
			// The separator goes only between names, so a single class gives no trailing comma.
			if (i < classes.length - 1)
				cl.append(", ");
		}

		return cl.toString();
	}
}
