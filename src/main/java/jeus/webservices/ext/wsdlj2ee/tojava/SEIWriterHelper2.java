package jeus.webservices.ext.wsdlj2ee.tojava;

import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.symbolTable.Parameter;

import java.util.Vector;

import javax.xml.rpc.holders.StringHolder;

/**
 * 사용자 wrapper 클래스를 생성할 때 사용자 SEI 인터페이스 관련 method signaure를 생성한다.
 * 
 */
public class SEIWriterHelper2 {
	public static final String ASYNC_RESULT_INTF_NAME = "jeus.webservices.client.async.IAsyncResult";
	public static final String ASYNC_CALLBACK_INTF_NAME = "jeus.webservices.client.async.IAsyncCallback";

	/*
	 * Makes the name of the async result interface jeus.webservices.client.async.IAsyncResult
	 */
	public static String getAsyncResultInterfaceName() {
		return ASYNC_RESULT_INTF_NAME;
	}

	/*
	 * Makes the name of the async callback interface
	 * jeus.webservices.client.async.IAsyncCallback
	 */
	public static String getAsyncCallbackInterfaceName() {
		return ASYNC_CALLBACK_INTF_NAME;
	}

	/**
	 * Makes the signaure for an asynchronous method call operation stub
	 * invocation
	 */
	public static String makeAsyncBeginMethodSignature(Parameters parms,
			StringHolder callBackNameHolder, StringHolder stateNameHolder) {
		String methodName = makeFirstCharToUpper(sigMethodName(parms));
		String params = "";
		if (sigParams(parms) != null && sigParams(parms).length() > 0) {
			params += sigParams(parms) + ", ";
		}

		// The callback and state names are passed through getUniqueParamName with the operation's
		// parameters. The chosen names are handed back through the holders, which may be null, so
		// the caller can refer to them in the generated body.
		String callBackName = "_asyncCallback";
		callBackName = getUniqueParamName(parms, callBackName);
		if (callBackNameHolder != null) {
			callBackNameHolder.value = callBackName;
		}
		params += getAsyncCallbackInterfaceName() + " " + callBackName;

		String stateName = "_state";
		stateName = getUniqueParamName(parms, stateName);
		if (stateNameHolder != null) {
			stateNameHolder.value = stateName;
		}
		params += ", java.lang.Object " + stateName;

		// For example, "doIt" with "int a" gives "public
		// jeus.webservices.client.async.IAsyncResult beginDoIt(int a,
		// jeus.webservices.client.async.IAsyncCallback _asyncCallback, java.lang.Object _state)
		// throws java.rmi.RemoteException".
		String signature = "public " + getAsyncResultInterfaceName() + " begin"
				+ methodName + "(" + params + ") throws java.rmi.RemoteException";
		return signature;
	}

	/**
	 * Makes the signaure for an asynchronous method call return method
	 * invocation
	 */
	public static String makeAsyncEndMethodSignature(Parameters parms,
			StringHolder resultNameHolder) {
		String methodName = makeFirstCharToUpper(sigMethodName(parms));
		return makeAsyncEndMethodSignature(sigReturnType(parms), "end"
				+ methodName, parms, resultNameHolder);
	}

	/**
	 * Makes the signaure for an asynchronous method call return
	 * method(explicitly specify methodname).
	 */
	public static String makeAsyncEndMethodSignature(String retType,
			String methodName, Parameters parms, StringHolder resultNameHolder) {

		String holderParams = "";
		if (sigHolderParams(parms) != null && sigHolderParams(parms).length() > 0) {
			holderParams = sigHolderParams(parms) + ", ";
		}

		// following logic generates the jeus.webservices.client.async.IAsyncResult parameter.
		String resultName = "_ar";
		resultName = getUniqueParamName(parms, resultName);
		if (resultNameHolder != null) {
			resultNameHolder.value = resultName;
		}

		// Holder parameters come first and the result object comes last. The operation's fault
		// exceptions are added after the three fixed ones.
		String signature = "public " + retType + " " + methodName + "("
				+ holderParams + getAsyncResultInterfaceName() + " " + resultName + ") "
				+ "throws java.rmi.RemoteException, java.lang.InterruptedException, " +
						"java.lang.reflect.InvocationTargetException";

		if (sigException(parms) != null && sigException(parms).length() > 0) {
			signature += ", " + sigException(parms);
		}

		return signature;
	}

	/**
	 * Makes the signatures for the convenience methods. These are convenience
	 * methods added to the SEI part of the stub, in the case where the
	 * return type and/or a parameter type has a convenience type. If no
	 * convenience method is needed, this function returns null.
	 *
	 * The return value is three signatures: straight call, async call, end
	 * method (whose first return is what previous was)
	 */
	public static String [] makeConvenienceMethodSignatures(Emitter emitter,
			Parameters parms) {
		boolean isConvenient = false;
		boolean isDifferentReturnType = false;

		// First see if the return type needs to be change
		String retType = getConvenienceType(emitter, sigReturnType(parms));
		if (!retType.equals(sigReturnType(parms))) {
			isConvenient = true;
			isDifferentReturnType = true;
		}

		// Now check to see if any of the parameters need to be change
		Vector paramTypes = sigParamTypes(parms);
		boolean overrided = false;

		// The signature for the convenience method we'll make
		String parameters = "";

		// Parameter types that have a convenience type are replaced by it, and the rest are kept.
		// The names always come from sigParamNames at the same index, so that list must be at
		// least as long as sigParamTypes.
		for(int i=0; i<paramTypes.size(); i++) {
			String paramType = (String) paramTypes.get(i);
			String cvType = getConvenienceType(emitter, paramType);

			if (!paramType.equals(cvType)) {
				parameters += cvType;
				overrided = true;
				isConvenient = true;
			}
			else {
				parameters += paramType;
			}

			// The variable name as well...
			parameters += " " + (String)sigParamNames(parms).get(i);

			// A comma goes after every parameter but the last, with no space. For example, "int a"
			// and "String b" give "int a,String b".
			if (i >= 0 && i < paramTypes.size() - 1) {
				parameters += ",";
			}
		}

		// Returns null when neither the return type nor any parameter type changes. The caller
		// then writes nothing.
		if (!isConvenient) {
			return null;
		}

		// Now we need to make the method. If we're overriding, leave the
		// same name
		String methodName = makeFirstCharToUpper(sigMethodName(parms));
		// A changed parameter type makes the signature differ, so the original name can be
		// overloaded. If only the return type differs, a "convenience" prefix is needed, because
		// Java cannot overload on return type alone.
		if (overrided) {
			methodName = sigMethodName(parms);
		}
		else {
			methodName = "convenience"
							+ makeFirstCharToUpper(sigMethodName(parms));
		}

		String exception = "java.rmi.RemoteException";
		if (sigException(parms) != null && sigException(parms).length() > 0) {
			exception += ", " + sigException(parms);
		}
		String cvSig = "public " + retType + " " + methodName +
							"(" + parameters + ")" + " throws " + exception;

		String cvAsyncBeginSig = null;
		String cvAsyncEndSig = null;

		// make the begin signature -- only if overriding
		if (overrided) {
			String asyncBeginParams = parameters;
			if (parameters.length() > 0) {
				asyncBeginParams += ", ";
			}
			asyncBeginParams += getAsyncCallbackInterfaceName() +
					" _asyncCallback" +
					", java.lang.Object _state";

			cvAsyncBeginSig	=
				"public " + getAsyncResultInterfaceName() +
				" begin" + makeFirstCharToUpper(methodName) +
				"(" + asyncBeginParams + ") throws java.rmi.RemoteException";
		}

		// make the end signature -- only if the return type is different
		if (isDifferentReturnType) {
			// Worked names: an overloaded "getX" gives "endConvenienceGetX", while "getX" with
			// only the return type changed gives "endConvenienceConvenienceGetX".
			methodName = "endConvenience" + makeFirstCharToUpper(methodName);
			cvAsyncEndSig = makeAsyncEndMethodSignature(retType,
					methodName, parms, null);
		}

		// Slot 0 is never null here. Slots 1 and 2 are null when their condition above is false.
		String [] ret = new String[3];
		ret[0] = cvSig;
		ret[1] = cvAsyncBeginSig;
		ret[2] = cvAsyncEndSig;
		return ret;
	}

	/*
	 * The parts of the Java method signature that Axis writes into Parameters.signature, for
	 * example "    public int add(int in0, javax.xml.rpc.holders.IntHolder in1) throws
	 * java.rmi.RemoteException, a.Fault".
	 */
	private static String signatureHead(Parameters parms) {
		String sig = parms.signature.trim();
		return sig.substring(0, sig.indexOf('('));
	}

	static String sigMethodName(Parameters parms) {
		String head = signatureHead(parms);
		return head.substring(head.lastIndexOf(' ') + 1);
	}

	static String sigReturnType(Parameters parms) {
		String head = signatureHead(parms);
		head = head.substring(0, head.lastIndexOf(' ')).trim();
		return head.substring(head.lastIndexOf(' ') + 1);
	}

	static String sigParams(Parameters parms) {
		String sig = parms.signature;
		return sig.substring(sig.indexOf('(') + 1, sig.indexOf(')')).trim();
	}

	static Vector sigParamTypes(Parameters parms) {
		Vector types = new Vector();
		String params = sigParams(parms);
		if (params.length() > 0) {
			String[] list = params.split(",");
			for (int i = 0; i < list.length; i++) {
				String param = list[i].trim();
				types.add(param.substring(0, param.lastIndexOf(' ')).trim());
			}
		}
		return types;
	}

	static Vector sigParamNames(Parameters parms) {
		Vector names = new Vector();
		String params = sigParams(parms);
		if (params.length() > 0) {
			String[] list = params.split(",");
			for (int i = 0; i < list.length; i++) {
				String param = list[i].trim();
				names.add(param.substring(param.lastIndexOf(' ') + 1));
			}
		}
		return names;
	}

	/* the OUT and INOUT parameters (holders), in signature form */
	static String sigHolderParams(Parameters parms) {
		Vector types = sigParamTypes(parms);
		Vector names = sigParamNames(parms);
		String holders = "";
		for (int i = 0; i < types.size() && i < parms.list.size(); i++) {
			if (((Parameter) parms.list.get(i)).getMode() != Parameter.IN) {
				holders += (holders.length() > 0 ? ", " : "") + types.get(i) + " " + names.get(i);
			}
		}
		return holders;
	}

	/* the declared exceptions besides java.rmi.RemoteException */
	static String sigException(Parameters parms) {
		int index = parms.signature.indexOf(" throws ");
		if (index < 0) {
			return "";
		}
		String exceptions = parms.signature.substring(index + 8).trim();
		if (exceptions.startsWith("java.rmi.RemoteException")) {
			exceptions = exceptions.substring("java.rmi.RemoteException".length()).trim();
			if (exceptions.startsWith(",")) {
				exceptions = exceptions.substring(1).trim();
			}
		}
		return exceptions;
	}

	static String makeFirstCharToUpper(String name) {
		if (name == null || name.length() == 0) {
			return name;
		}
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/* the name, with underscores appended until no parameter of the operation has it */
	static String getUniqueParamName(Parameters parms, String name) {
		Vector names = sigParamNames(parms);
		while (names.contains(name)) {
			name = name + "_";
		}
		return name;
	}

	/*
	 * The convenience type of a Java type. Axis 1.4 maps every XML type straight to the type the
	 * signature uses, so there is none and the type itself is returned.
	 */
	static String getConvenienceType(Emitter emitter, String type) {
		return type;
	}
}
