/*
 * Extends the Axis stub writer so generated stubs also get asynchronous begin/end methods, built
 * on the JEUS AsyncCall and AsyncResult classes, plus convenience methods. SEIWriterHelper2
 * supplies the signatures by parsing the Java signature Axis stored in Parameters. A begin method
 * sets up a Call as the synchronous methods do (writeCallSetting), wraps it in an AsyncCall and
 * returns the IAsyncResult. The matching end method waits on that result, takes the Call back out
 * of it and hands off to the inherited response handling.
 */
package jeus.webservices.ext.wsdlj2ee.tojava;

import org.apache.axis.constants.Use;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaStubWriter;
import org.apache.axis.wsdl.toJava.Utils;

import java.io.PrintWriter;

import javax.wsdl.BindingOperation;
import javax.xml.rpc.holders.StringHolder;

public class J2eeStubWriter extends JavaStubWriter {

	private final BindingEntry bindingEntry;

	protected J2eeStubWriter(Emitter emitter, BindingEntry bEntry, SymbolTable symbolTable) {
		super(emitter, bEntry, symbolTable);
		this.bindingEntry = bEntry;
	}

	/**
	 * Reports SOAP 1.2 when any extensibility element of the WSDL binding has an element type in
	 * the SOAP 1.2 WSDL namespace; a binding with no such element, or no elements at all, counts
	 * as SOAP 1.1.
	 */
	private boolean isSoap12Binding() {
		java.util.Iterator it = bindingEntry.getBinding().getExtensibilityElements().iterator();
		while (it.hasNext()) {
			Object element = it.next();
			if (element instanceof javax.wsdl.extensions.ExtensibilityElement
					&& ((javax.wsdl.extensions.ExtensibilityElement) element).getElementType() != null
					&& org.apache.axis.Constants.URI_WSDL12_SOAP.equals(((javax.wsdl.extensions.ExtensibilityElement) element).getElementType().getNamespaceURI())) {
				return true;
			}
		}
		return false;
	}

	 /**
	 * Emit an async operation (begin and end methods).
	 */
	protected void writeAsyncOperation(PrintWriter pw, BindingOperation operation, Parameters parms,
			String soapAction, String opStyle, boolean oneway, int opIndex) {
		// write the begin method
		StringHolder cbNameHolder = new StringHolder(); 
		StringHolder stNameHolder = new StringHolder();
		// The holders return the parameter names actually used, because the helper appends
		// underscores when an operation parameter already has the name; for an operation with a
		// parameter called _state the state argument becomes _state_, and the generated body must
		// use that same name.
		String asyncBeginSig = SEIWriterHelper2.makeAsyncBeginMethodSignature(parms,
				cbNameHolder, stNameHolder);
		String callbackName = cbNameHolder.value;
		String stateName = stNameHolder.value;

		pw.println("    " + asyncBeginSig + "{");
		pw.println("        if (super.cachedEndpoint == null) {");
		pw.println("            throw new org.apache.axis.NoEndPointException();");
		pw.println("        }");
		writeCallSetting(pw, operation, soapAction, opStyle, opIndex);
		pw.println("        jeus.webservices.client.async.impl.AsyncCall _ac = new jeus.webservices.client.async.impl.AsyncCall(_call, " + callbackName + "," +stateName+ ");");
		// We now have a call so invoke it
		pw.print("        jeus.webservices.client.async.IAsyncResult _ar = _ac.invoke(");
		pw.print("new java.lang.Object[] {");
		writeParameters(pw, parms);
		pw.println("});");
		pw.println();
		pw.println("        return _ar;");
		pw.println("    }");
		pw.println();

		// write the end method
		String asyncEndSig = SEIWriterHelper2.makeAsyncEndMethodSignature(parms, cbNameHolder);
		String resultName= cbNameHolder.value;
		pw.println("    " + asyncEndSig + " {");
		pw.println("        java.lang.Object _resp = null;");
		pw.println("        try {");
		pw.println("            _resp = _ar.getResponse();");
		pw.println("        }");
		// In the generated end method an interruption propagates as is, while an
		// InvocationTargetException whose target is a RemoteException is stored in _resp so the
		// response handling written below receives it as the response; any other target is
		// rethrown.
		pw.println("        catch (java.lang.InterruptedException e) { throw e; }");
		pw.println("        catch (java.lang.reflect.InvocationTargetException e) { ");
		pw.println("            java.lang.Throwable target = e.getTargetException();");
		pw.println("            if (target instanceof java.rmi.RemoteException) { _resp = target; }");
		pw.println("            else { throw e; }");
		pw.println("         }");
		pw.println();
		
		   
		// The end method creates no Call of its own, so _call is taken back out of the
		// AsyncResult; the response handling emitted next refers to a variable of this name.
		pw.println("        org.apache.axis.client.Call _call = " +
					"((jeus.webservices.client.async.impl.AsyncResult)_ar).getAsyncCall().getCall();");
				
				// Handle the response and output parameters if there are any
		if (!oneway) {
			writeResponseHandling(pw, parms);
		}

		pw.println("    }");
		pw.println();
	}

	/**
      * Emit a convenience operation -- both sync and async, if necessary.
      */
     protected void writeConvenienceOperation(PrintWriter pw,
                     BindingOperation operation, Parameters parms,
                     String soapAction, String opStyle, boolean oneway, int opIndex) {
             // Null means no return or parameter type changed; otherwise slot 0 holds the sync
             // signature, slot 1 the async begin and slot 2 the async end, each null when not
             // wanted.
             String [] sig =
                     SEIWriterHelper2.makeConvenienceMethodSignatures(emitter, parms);
             if (sig == null) {
                     return ;
             }

             // If there's a sync convenience method, write it first
             if (sig[0] != null) {
                     writeConvenienceSyncOperation(
                                     sig[0] /* sync */, pw, parms);
             }

             // If there's an async begin or end method, it's desired, so write
             // an async call, too
             if (sig[1] != null || sig[2] != null) {
                     writeConvenienceAsyncOperation(
                                     sig[1] /* asyncBegin */,
                                     sig[2] /* asyncEnd */, pw, parms);
             }
     }

	/**
	 * Emits the creation and setup of the Call of an operation, as the synchronous methods of the
	 * stub set it up.
	 */
	protected void writeCallSetting(PrintWriter pw, BindingOperation operation, String soapAction,
			String opStyle, int opIndex) {
		pw.println("        org.apache.axis.client.Call _call = createCall();");
		pw.println("        _call.setOperation(_operations[" + opIndex + "]);");
		if (soapAction != null) {
			pw.println("        _call.setUseSOAPAction(true);");
			pw.println("        _call.setSOAPActionURI(\"" + soapAction + "\");");
		}
		// The operation's style and use come with _operations[opIndex], as in the synchronous methods.
		Use use = bindingEntry.getInputBodyType(operation.getOperation());
		// For literal use the call sends no encoding style and no xsi:type attributes; literal use
		// or MIME parts also switch off multi-ref serialization.
		if (use == Use.LITERAL) {
			pw.println("        _call.setEncodingStyle(null);");
			pw.println("        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);");
		}
		if (use == Use.LITERAL || Utils.hasMIME(bindingEntry, operation)) {
			pw.println("        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);");
		}
		pw.println("        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants."
				+ (isSoap12Binding() ? "SOAP12_CONSTANTS" : "SOAP11_CONSTANTS") + ");");
		pw.println("        _call.setOperationName(_operations[" + opIndex + "].getElementQName());");
		pw.println();
		pw.println("        setRequestHeaders(_call);");
		pw.println("        setAttachments(_call);");
	}

	/**
	 * Emits a convenience method that passes its arguments on to the operation's method.
	 */
	protected void writeConvenienceSyncOperation(String signature, PrintWriter pw, Parameters parms) {
		String methodName = SEIWriterHelper2.sigMethodName(parms);
		boolean isVoid = "void".equals(SEIWriterHelper2.sigReturnType(parms));
		pw.println("    " + signature + " {");
		// The body forwards to the operation's own method: for public int add(int a, int b) it
		// writes return add(a, b); and it drops return when the original returns void.
		pw.println("        " + (isVoid ? "" : "return ") + methodName + "(" + argumentList(parms) + ");");
		pw.println("    }");
		pw.println();
	}

	/**
	 * Emits the convenience begin and end methods, which pass on to the operation's async methods.
	 */
	protected void writeConvenienceAsyncOperation(String beginSignature, String endSignature,
			PrintWriter pw, Parameters parms) {
		// The capitalized original name forms the begin and end names: for add(a, b) the begin
		// body is return beginAdd(a, b, _asyncCallback, _state); and with no arguments
		// beginAdd(_asyncCallback, _state).
		String methodName = SEIWriterHelper2.makeFirstCharToUpper(SEIWriterHelper2.sigMethodName(parms));
		if (beginSignature != null) {
			String args = argumentList(parms);
			pw.println("    " + beginSignature + " {");
			pw.println("        return begin" + methodName + "(" + (args.length() > 0 ? args + ", " : "")
					+ "_asyncCallback, _state);");
			pw.println("    }");
			pw.println();
		}
		if (endSignature != null) {
			pw.println("    " + endSignature + " {");
			// holderArgumentList ends each name with a comma and space, so _ar follows directly:
			// endAdd(h, _ar) with one holder, endAdd(_ar) with none.
			pw.println("        return end" + methodName + "(" + holderArgumentList(parms) + "_ar);");
			pw.println("    }");
			pw.println();
		}
	}

	/**
	 * Joins the parameter names with comma and space; an operation without parameters yields an
	 * empty string.
	 */
	private static String argumentList(Parameters parms) {
		java.util.Vector names = SEIWriterHelper2.sigParamNames(parms);
		String args = "";
		for (int i = 0; i < names.size(); i++) {
			args += (i > 0 ? ", " : "") + names.get(i);
		}
		return args;
	}

	/**
	 * Reduces the OUT and INOUT parameters to their names, each followed by a comma and space;
	 * javax.xml.rpc.holders.IntHolder in1 gives in1 followed by a comma and space, and no holders
	 * give an empty string.
	 */
	private static String holderArgumentList(Parameters parms) {
		String holders = SEIWriterHelper2.sigHolderParams(parms);
		if (holders.length() == 0) {
			return "";
		}
		String args = "";
		String[] list = holders.split(",");
		for (int i = 0; i < list.length; i++) {
			String param = list[i].trim();
			args += param.substring(param.lastIndexOf(' ') + 1) + ", ";
		}
		return args;
	}
}
