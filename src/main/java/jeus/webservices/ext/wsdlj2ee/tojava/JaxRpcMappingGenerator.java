/*
 * Walks every entry of an Axis symbol table and branches on its kind: type, message, port type,
 * binding, service or anything else. The constructor only stores the table and a map passed by the
 * caller. generate reads the table, changing neither it nor the map.
 */
package jeus.webservices.ext.wsdlj2ee.tojava;

import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.MessageEntry;
import org.apache.axis.wsdl.symbolTable.PortTypeEntry;
import org.apache.axis.wsdl.symbolTable.ServiceEntry;
import org.apache.axis.wsdl.symbolTable.SymTabEntry;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class JaxRpcMappingGenerator {
	private SymbolTable symbolTable;
	private HashMap qname2ClassMap;

	public JaxRpcMappingGenerator(SymbolTable symbolTable, HashMap qname2ClassMap) {
		this.symbolTable = symbolTable;
		this.qname2ClassMap = qname2ClassMap;
	}

	public void generate() {
		// Each map value is a Vector of entries, cast here, since one QName can name more than one
		// kind of entry.
		Iterator it = symbolTable.getHashMap().values().iterator();
		Vector v;
		SymTabEntry entry;

		while (it.hasNext()) {
			v = (Vector) it.next();
			for (int i = 0; i < v.size(); i++) {
				entry = (SymTabEntry) v.get(i);

				if (entry instanceof TypeEntry) {

				} else if (entry instanceof MessageEntry) {

				} else if (entry instanceof PortTypeEntry) {

				} else if (entry instanceof BindingEntry) {

				} else if (entry instanceof ServiceEntry) {

				} else {

				}
			}
		}
	}
}
