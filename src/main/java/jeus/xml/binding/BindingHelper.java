package jeus.xml.binding;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.ValidationEventHandler;

import jeus.service.descriptor.DescriptorFile;

/**
 * Helpers for the bound descriptor trees: picking the elements of one kind out of a mixed element
 * list, and reading a descriptor from a stream.
 */
public class BindingHelper {
	/**
	 * Returns the first element of the list that is an instance of the given class, or null.
	 */
	public static Object getSubFirstElement(List list, Class clazz) {
		if (list == null)
			return null;
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			if (clazz.isInstance(o))
				return o;
		}
		return null;
	}

	/**
	 * Returns the elements of the list that are instances of the given class, in list order.
	 */
	public static List getSubList(List list, Class clazz) {
		List result = new ArrayList();
		if (list == null)
			return result;
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			if (clazz.isInstance(o))
				result.add(o);
		}
		return result;
	}

	/**
	 * Reads the descriptor in the stream with the given descriptor file's binding. The handler
	 * sees each problem the parser reports; with a null handler any error fails the read.
	 */
	public static Object getDescriptor(InputStream is, DescriptorFile descriptorFile, ValidationEventHandler handler)
			throws JAXBException, IOException {
		return descriptorFile.getDeploymentDescriptor(is, handler);
	}
}
