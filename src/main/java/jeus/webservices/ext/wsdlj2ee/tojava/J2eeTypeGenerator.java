package jeus.webservices.ext.wsdlj2ee.tojava;

import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.apache.axis.wsdl.toJava.Emitter;
import org.apache.axis.wsdl.toJava.JavaBeanFaultWriter;
import org.apache.axis.wsdl.gen.Generator;
import org.apache.axis.wsdl.toJava.Utils;
import org.apache.axis.wsdl.toJava.JavaTypeWriter;
import org.apache.axis.wsdl.toJava.JavaWriter;

import java.util.Vector;

/**
 * 자바 타입(Bean, EnumType...)에 대한 wrapper 클래스를 생성할 때 필요한 Writer를 반환한다.
 * 
 */
public class J2eeTypeGenerator extends JavaTypeWriter {
	private J2eeEmitter emitter = null;

	public J2eeTypeGenerator(Emitter emitter, TypeEntry type, SymbolTable symbolTable) {
		super(emitter, type, symbolTable);
		// Throws ClassCastException unless the emitter is a J2eeEmitter.
		this.emitter = (J2eeEmitter) emitter;
	}

	/**
	 * No holder writer when the holder class is already in the archive.
	 */
	protected Generator getHolderWriter(Emitter emitter, TypeEntry type) {
		// I need to check if I should generate the Holder.
		// This would be done if the Holder java file does not exist
		// in the same archive file as this class.
		Generator holderWriter = super.getHolderWriter(emitter, type);
		if (holderWriter != null && ((J2eeEmitter) emitter).existsInArchive(Utils.holder(type, emitter))) {
			return null;
		}
		return holderWriter;
	}

	protected JavaWriter getBeanWriter(Emitter emitter, TypeEntry type, TypeEntry base) {
		JavaWriter writer = super.getBeanWriter(emitter, type, base);
		Vector elements = type.getContainedElements();
		Vector attributes = type.getContainedAttributes();

		// Fault beans are passed through unchanged, regardless of isForceSoapelementForPart.
		if (writer instanceof JavaBeanFaultWriter) {
			return writer;
		}

		if (((J2eeEmitter) emitter).isForceSoapelementForPart()) {
			// If isForceSoapelementForPart is true, no writer is created for the Bean type.
			type.setIsReferenced(false);

			return null;
		} else {
			JavaWriter helperWriter = getBeanHelperWriter(emitter, type, elements, base, attributes, false);
			return new J2eeBeanWriter(emitter, type, elements, base, attributes, helperWriter);
		}
	}

	protected JavaWriter getEnumTypeWriter(Emitter emitter, TypeEntry type, Vector v) {
		if (((J2eeEmitter) emitter).isForceSoapelementForPart()) {
			// If isForceSoapelementForPart is true, no writer is created for the EnumType.
			type.setIsReferenced(false);

			return null;
		} else {
			return new J2eeEnumTypeWriter(emitter, type, v);
		}
	}
}
