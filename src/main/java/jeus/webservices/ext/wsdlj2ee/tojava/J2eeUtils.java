/*
 * Static string helpers for generating Java source. They rewrite an array type name into an
 * escaped-bracket form, trim a QName's local part, map a Java type name to the name of its JAX-RPC
 * or Axis holder class, and test whether a type name is a primitive or one of a fixed set of
 * equivalent classes. Every helper works on type names as text.
 */
package jeus.webservices.ext.wsdlj2ee.tojava;

import org.apache.axis.wsdl.symbolTable.Utils;

import javax.xml.namespace.QName;

public class J2eeUtils {
	/**
	 * Keeps the text before the first '[' and appends one backslash-escaped bracket pair per '['
	 * found after it; other characters after the first bracket are dropped. So int[][] becomes
	 * int\[\]\[\], and a name with no bracket comes back unchanged.
	 */
	public static String convertArrayExpression(String arrayParameterType) {
		int bracketOpen = arrayParameterType.indexOf('[');

		if (bracketOpen < 0) {
			return arrayParameterType;
		} else {
			String beforeBracket = arrayParameterType.substring(0, bracketOpen);
			String afterBracket = arrayParameterType.substring(bracketOpen);

			int countBracket = 0;
			for (int i = 0; i < afterBracket.length(); i++) {
				if (afterBracket.charAt(i) == '['){
					countBracket++;
				}
			}
			
			String convertedBrackets = "";
			for (int i = 0; i < countBracket; i++) {
				convertedBrackets += "\\[\\]";
			}
	
			return new StringBuffer().append(beforeBracket).append(convertedBrackets).toString();
		}
	}

	/**
	 * QName에서 class명까지의 정보만 가져와서 새로운 QName에 set한다. 이때 namesapce는 원본 QName과 동일하다.
	 */
	public static QName createQNameWithLastLocalPart(QName qName) {
		// The namespace is carried over unchanged; only the local part passes through
		// getLastLocalPart.
		return new QName(qName.getNamespaceURI(), Utils.getLastLocalPart(qName.getLocalPart()));
	}

	/**
	 * 입력받은 java type에 해당하는 Holder를 반환한다.
	 */
	public static String getHolder(String typeValue) {

		// byte[]의 경우
		if (typeValue.equals("byte[]")) {
			return javax.xml.rpc.holders.ByteArrayHolder.class.getName();
		}
		// String, Object의 경우

		if (typeValue.equals("String")) {
			// The checks run in order and the first match wins, so String and Object are caught
			// here before the java.lang. rule below could turn them into wrapper holders.
			return javax.xml.rpc.holders.StringHolder.class.getName();
		}
		if (typeValue.equals("java.lang.String")) {
			return javax.xml.rpc.holders.StringHolder.class.getName();
		}
		if (typeValue.equals("Object")) {
			return javax.xml.rpc.holders.ObjectHolder.class.getName();
		}
		if (typeValue.equals("java.lang.Object")) {
			return javax.xml.rpc.holders.ObjectHolder.class.getName();
		}

		// primitive types
		if (typeValue.equals("int") || typeValue.equals("long") || typeValue.equals("short")
				|| typeValue.equals("float") || typeValue.equals("double") || typeValue.equals("boolean")
				|| typeValue.equals("byte")) {
			// Primitives map by capitalizing the name, so int gives
			// javax.xml.rpc.holders.IntHolder.
			return new StringBuffer().append("javax.xml.rpc.holders").append(".")
					.append(org.apache.axis.wsdl.toJava.Utils.capitalizeFirstChar(typeValue)).append("Holder").toString();
		}

		// primitive type wrapers
		if (typeValue.startsWith("java.lang.")) {
			// The substring starts at the last dot, so the dot itself is the separator:
			// java.lang.Integer gives javax.xml.rpc.holders.IntegerWrapperHolder.
			return new StringBuffer().append("javax.xml.rpc.holders")
					.append(typeValue.substring(typeValue.lastIndexOf("."))).append("WrapperHolder").toString();
		}

		// Any other name without a dot is taken as a short wrapper name, so Integer gives
		// javax.xml.rpc.holders.IntegerWrapperHolder; the qualified library types checked below
		// all contain dots and never reach this branch.
		if (typeValue.indexOf(".") < 0) {
			return new StringBuffer().append("javax.xml.rpc.holders.").append(typeValue).append("WrapperHolder")
					.toString();
		}

		// 정의된 holder type이 있는 클래스(BigDecimal, BigInteger, Date,
		// Calendar, QName...)의 경우
		if (typeValue.equals("java.math.BigDecimal")) {
			return javax.xml.rpc.holders.BigDecimalHolder.class.getName();
		}
		if (typeValue.equals("java.math.BigInteger")) {
			return javax.xml.rpc.holders.BigIntegerHolder.class.getName();
		}
		if (typeValue.equals("java.util.Date")) {
			return org.apache.axis.holders.DateHolder.class.getName();
		}
		if (typeValue.equals("java.util.Calendar")) {
			return javax.xml.rpc.holders.CalendarHolder.class.getName();
		}
		if (typeValue.equals("javax.xml.namespace.QName")) {
			return javax.xml.rpc.holders.QNameHolder.class.getName();
		}
		if (typeValue.equals("javax.activation.DataHandler")) {
			return org.apache.axis.holders.DataHandlerHolder.class.getName();
		}
		// For example, "org.apache.axis.types.Time" gives "org.apache.axis.holders.TimeHolder".
		if (typeValue.startsWith("org.apache.axis.types.")) {
			int i = typeValue.lastIndexOf('.');
			String t = typeValue.substring(i + 1);

			return new StringBuffer().append("org.apache.axis.holders.").append(t).append("Holder").toString();
		}

		// primitive types, primitive-wrappers, 위의 정의된 holder type이 있는 클래스를
		// 제외한 user class의 경우
		return new StringBuffer().append(org.apache.axis.wsdl.toJava.Utils.addPackageName(typeValue, "holders"))
				.append("Holder").toString();
	}

	/**
	 * Matches exact names only: the eight primitives, their java.lang wrappers, java.lang.String,
	 * java.math.BigInteger and java.math.BigDecimal; a short name such as Integer or String
	 * returns false.
	 */
	public static boolean isPrimitiveOrEquivalent(String javaName) {
		if (javaName.equals("boolean")) {
			return true;
		}

		if (javaName.equals("byte")) {
			return true;
		}

		if (javaName.equals("char")) {
			return true;
		}

		if (javaName.equals("short")) {
			return true;
		}

		if (javaName.equals("int")) {
			return true;
		}

		if (javaName.equals("long")) {
			return true;
		}

		if (javaName.equals("float")) {
			return true;
		}

		if (javaName.equals("double")) {
			return true;
		}

		if (javaName.equals("java.lang.Boolean")) {
			return true;
		}

		if (javaName.equals("java.lang.Byte")) {
			return true;
		}

		if (javaName.equals("java.lang.Character")) {
			return true;
		}

		if (javaName.equals("java.lang.Short")) {
			return true;
		}

		if (javaName.equals("java.lang.Integer")) {
			return true;
		}

		if (javaName.equals("java.lang.Long")) {
			return true;
		}

		if (javaName.equals("java.lang.Float")) {
			return true;
		}

		if (javaName.equals("java.lang.Double")) {
			return true;
		}

		if (javaName.equals("java.lang.String")) {
			return true;
		}

		if (javaName.equals("java.math.BigInteger")) {
			return true;
		}

		if (javaName.equals("java.math.BigDecimal")) {
			return true;
		}

		return false;
	}
}
