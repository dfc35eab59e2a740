/*
 * Holds the container-level set of web options. The constructor marks the scope as container and
 * loads defaults through initDefaultValue. It then uses reflection to record, for each public
 * PropertyEntry-typed field, the field name and its option key in nameKeyMap. init looks up every
 * recorded key among the JVM system properties, converts any value it finds to the entry's type,
 * and then applies user properties if some are given. main builds a '|||'-separated table of all
 * options, prints it and writes it to options.txt.
 */
package jeus.servlet.property;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Iterator;

import jeus.xml.binding.jeusDD.PropertiesType;

public class ContainerProperties extends WebProperties
{
	public ContainerProperties ()
	{
		currentScope = PropertyScope.SCOPE_CONTAINER;

		// Runs before the reflection loop, because that loop reads the key from each entry object
		// held in a field.
		initDefaultValue();

		Class clazz = this.getClass();

		// getFields returns only public fields, inherited ones included. isAssignableFrom also
		// matches the typed subclasses such as PropertyEntryInteger.
		Field[] fields = clazz.getFields();
		
		// map each public PropertyEntry field name to its option key
		for(int i=0; i<fields.length; i++)
		if (PropertyEntry.class.isAssignableFrom(fields[i].getType()))
		{
			try
			{
				String key = ((PropertyEntry)fields[i].get(this)).key;
				
				// nameKeyMap is static, since main reads it without an instance, so every
				// construction writes the same name-to-key pairs again and each later pair
				// replaces the earlier one.
				nameKeyMap.put(fields[i].getName(), key);
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch(IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void init(PropertiesType userProperties)
	{
		Iterator iter = nameKeyMap.values().iterator();

		while(iter.hasNext())
		{
			String key = (String)iter.next();
		
			// The system property must use exactly the option key as its name. A null result means
			// it is not set, and the default value stays.
			String value = System.getProperty(key);

			if( value != null)
			{
				// An entry that is none of the four typed subclasses is left untouched.
				PropertyEntry entry = properties.get(key);
			
				try
				{
				
					// Integer.valueOf and Long.valueOf throw NumberFormatException on text such as
					// "abc". Boolean.valueOf never throws: "TRUE" gives true and any other text
					// gives false.
					if (entry instanceof PropertyEntryInteger)
					{
						((PropertyEntryInteger) entry).value = Integer.valueOf(value);
					}
					else if (entry instanceof PropertyEntryLong)
					{
						((PropertyEntryLong) entry).value = Long.valueOf(value);
					}
					else if (entry instanceof PropertyEntryBoolean)
					{
						((PropertyEntryBoolean) entry).value = Boolean.valueOf(value);
					}
					else if (entry instanceof PropertyEntryString)
					{
						((PropertyEntryString) entry).value = value;
					}
				}
				catch(RuntimeException e)
				{
					// Any conversion failure stops initialisation, with the offending key and
					// value in the message.
					throw new InvalidOptionException(key, value, e);
				}
			}
		}

		// User properties are applied after the system properties. With null, which PropertyUtil
		// passes, only defaults and system properties apply.
		if( userProperties != null )
			super.init(userProperties);
	}

	//This main is only for generating options.txt file
	public static void main(String args[])
	{
		String delim = "|||";
		String name = null;
		String key = null;
		
		// Header row for the table. Each data row below writes name, type, key, value, scope,
		// deprecated and the description in double quotes.
		String fields = "name"+delim+"type"+delim+"key"+delim+
						"value"+delim+"scope"+delim+"deprecated"+delim+
						"description"+delim+"insert_query"+"\n";

		StringBuffer buff = new StringBuffer();
		
		buff.append(fields);

		// Construction fills nameKeyMap and this instance's properties, so it must happen before
		// the iteration below.
		WebProperties props = new ContainerProperties();
		
		Iterator iter = nameKeyMap.keySet().iterator();
		
		while(iter.hasNext())
		{
			name = (String)iter.next();
			key = nameKeyMap.get(name);

			PropertyEntry entry = props.properties.get(key);
			
			buff.append(name).append(delim);

			if (entry instanceof PropertyEntryInteger)
			{
				buff.append("int").append(delim).
					append(key).append(delim).
					append(((PropertyEntryInteger) entry).value).append(delim);
			}
			else if (entry instanceof PropertyEntryLong)
			{
				buff.append("long").append(delim).
					append(key).append(delim).
					append(((PropertyEntryLong) entry).value).append(delim);
			}
			else if (entry instanceof PropertyEntryBoolean)
			{
				buff.append("boolean").append(delim).
					append(key).append(delim).
					append(((PropertyEntryBoolean) entry).value).append(delim);
			}
			else if (entry instanceof PropertyEntryString)
			{
				buff.append("String").append(delim).
					append(key).append(delim).
					append(((PropertyEntryString) entry).value).append(delim);
			}
			else
			{
				// Any entry of another type stops generation before anything is printed or
				// written.
				throw new RuntimeException("Invlalid PropertyEntry : "+entry);
			}

			// The scope prints through PropertyScope.toString, for example "Container". An int row
			// thus reads name|||int|||key|||value|||Container|||false|||"text".
			buff.append(entry.scope).append(delim).
				append(entry.deprecated).append(delim).
				append('"').append(entry.description).append('"').append('\n');
		}

		System.out.println(buff.toString());
		
		FileWriter writer = null;
		try
		{
			// The path is relative to the working directory, and any existing file is overwritten.
			writer = new FileWriter(new File("options.txt"));
			writer.write(buff.toString());
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The writer is closed even when writing fails, and any error during close is ignored.
			if( writer != null)
			{
				try
				{
					writer.close();
				}
				catch(IOException e)
				{
				}
			}
		}		
	}
}
