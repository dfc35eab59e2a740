package jeus.webservices.ext.wsdlj2ee.symboltable;

import org.apache.axis.wsdl.symbolTable.BaseTypeMapping;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.SymbolTable;

import java.util.Vector;

import javax.wsdl.Operation;

import jeus.webservices.ext.wsdlj2ee.tojava.JaxRpcMapper;

public class J2eeSymbolTable extends SymbolTable {
	private JaxRpcMapper jaxrpcMapper;

	/**
	 * Constructor
	 */
	public J2eeSymbolTable(BaseTypeMapping btm, boolean addImports,
			boolean verbose, boolean quiet, JaxRpcMapper mapper) {
		super(btm, addImports, verbose, quiet);
		jaxrpcMapper = mapper;
	}

	/**
	 * @return jaxrpcMapper
	 */
	public JaxRpcMapper getJaxrpcMapper() {
		return jaxrpcMapper;
	}

	/**
	 * @param jaxrpcMapper
	 *            the jaxrpcMapper to set
	 */
	public void setJaxrpcMapper(JaxRpcMapper jaxrpcMapper) {
		this.jaxrpcMapper = jaxrpcMapper;
	}

	/**
	 * Hook to set inish mode of a parameter: if mode is 'IN' to 1 else, if mode is 'INOUT' to 3,
	 * else return false.
	 * 
	 * @param bEntry
	 *            - The binding entry
	 * @param operation
	 *            - A WSDL operation
	 * @param parameters
	 *            - The parameters Object
	 * @param param
	 *            - An operation parameter
	 * @param outputs
	 *            - A Vector containing output parameter's objects (will be changed if item(s)
	 *            found)
	 * @param outdex
	 *            - The output parameter's number
	 * 
	 * @return false if no mapper is set or mode is neither 'IN' nor 'INOUT', else true
	 */
	protected boolean setParameterInishModeHook(BindingEntry bEntry,
			Operation operation, Parameters parameters, Parameter param,
			Vector outputs, int outdex) {
		// Without a mapper nothing is customized: false is returned and neither param, parameters
		// nor outputs is touched.
		if (jaxrpcMapper == null) {
			return false;
		}

		// The WSDL part name is the key the mapper uses to find the Java parameter mode.
		String partName = param.getName();
		String mode = jaxrpcMapper.getJavaMethodParamMode(bEntry, operation,
				partName);
		// Each accepted mode bumps exactly one counter, keeping inputs and inouts in step with the
		// modes set on parameters.
		if ("IN".equals(mode)) {
			param.setMode((byte) 1);
			parameters.inputs++;
		} else if ("INOUT".equals(mode)) {
			// An INOUT part is counted under inouts, so it is taken out of outputs first; outdex
			// must be a valid index in that vector.
			outputs.remove(outdex);
			param.setMode((byte) 3);
			parameters.inouts++;
		} else {
			// do not affect any customization informaion(default: OUT).
			return false;
		}
		return true;
	}
}
