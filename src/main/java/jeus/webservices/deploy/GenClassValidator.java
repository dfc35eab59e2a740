/*
 * Checks generated classes against the WSDL symbol table before a fast deployment. For _Tie and
 * _Stub classes, it finds the binding entry by simple class name and gets the generated
 * OperationDesc array. A Tie is built reflectively with null arguments for this; a Stub supplies
 * the array from a static method. Every binding operation must then match some desc by name,
 * return type and parameters. For _Helper classes in the target namespace, the static TypeDesc's
 * element and attribute fields must match the schema type's contained elements and attributes by
 * position. Any mismatch throws WebservicesDeploymentException, and Class objects used for
 * reflection are cached lazily in static fields.
 */
package jeus.webservices.deploy;

import org.apache.axis.description.AttributeDesc;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.FieldDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.ContainedAttribute;
import org.apache.axis.wsdl.symbolTable.ElementDecl;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.Type;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.wsdl.BindingOperation;
import javax.xml.namespace.QName;

import jeus.util.logging.JeusLogger;
import jeus.webservices.server.EndpointTie;

public class GenClassValidator {

  /**
   * Each rejected candidate logs a warning naming the two values that differed.
   */
  private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger(
      "jeus.webservices");

  /**
   * Only static entry points; no instances.
   */
  private GenClassValidator() {
  }

  /**
   * Expects fully qualified class names as Strings; names with other suffixes are skipped. A null
   * loader falls back to ClassUtils' default lookup, while a given loader also initializes the
   * class.
   */
  public static void validate(List generatedClasses, SymbolTable symbolTable, ClassLoader loader) throws Exception {
    Iterator iter = generatedClasses.iterator();
    while (iter.hasNext()) {
      String cls = (String) iter.next();
      if (cls.endsWith("_Tie") || cls.endsWith("_Stub")) {
        Class clazz;
        if (loader != null) {
          clazz = ClassUtils.forName(cls, true, loader);
        } else {
          clazz = ClassUtils.forName(cls);
        }
        BindingEntry bindingEntry = null;
        OperationDesc[] operationDescs;
        if (cls.endsWith("_Tie")) {
          // The binding local name is the simple class name up to the trailing "_Tie". For example,
          // "a.b.FooBinding_Tie" gives "FooBinding".
          String localName = cls.substring(cls.lastIndexOf(".") + 1, cls.lastIndexOf("_Tie"));
          // The target namespace is tried first.
          QName bindingQName = new QName(symbolTable.getDefinition().getTargetNamespace(), localName);
          bindingEntry = symbolTable.getBindingEntry(bindingQName);
          if (bindingEntry == null) {
            // Fallback: each namespace declared in the definition is tried in the map's iteration
            // order, and the first binding found wins.
            Iterator namespaces = symbolTable.getDefinition().getNamespaces().values().iterator();
            while (bindingEntry == null && namespaces.hasNext()) {
              String namespace = (String) namespaces.next();
              QName _bindingQName = new QName(namespace, localName);
              bindingEntry = symbolTable.getBindingEntry(_bindingQName);
            }
          }

          // The message shows the target-namespace QName even when the fallback namespaces were
          // also tried.
          if (bindingEntry == null) {
            throw new WebservicesDeploymentException(
                "Fast deployment failed: No bindingEntry : " + bindingQName);
          }

          /*
           * webservice인지 ejb3인지에 따라 구성이 다르다.
           * webservice인 경우에는 (ServletContext, String)을
           * ejb3인 경우에는 (BeanPair, StatelessSessionContainer, String)
           * argument로 가지는 생성자가 필요하다.
           */
          EndpointTie endpointTie = null;
          // Loads and caches the Tie base class on first use; web Ties are checked before EJB
          // Ties.
          if ((webEndpointTieClass == null
              ? (webEndpointTieClass = classForName("jeus.webservices.server.WebEndpointTie"))
              : webEndpointTieClass).isAssignableFrom(clazz)) {
            Constructor constructor = clazz.getConstructor(
                new Class[]{
                    servletContextClass == null
                        ? (servletContextClass = classForName("javax.servlet.ServletContext"))
                        : servletContextClass,
                    stringClass == null
                        ? (stringClass = classForName("java.lang.String"))
                        : stringClass});
            // Nulls suffice because the instance is used here only to read its operation descs.
            endpointTie = (EndpointTie) constructor.newInstance(new Object[]{null, null});
          } else if ((ejbEndpointTieClass == null
              ? (ejbEndpointTieClass = classForName("jeus.webservices.server.EjbEndpointTie"))
              : ejbEndpointTieClass).isAssignableFrom(clazz)) {
            Constructor constructor = clazz.getConstructor(
                new Class[]{
                    beanPairClass == null
                        ? (beanPairClass = classForName("jeus.xml.binding.ejbHelper.BeanPair"))
                        : beanPairClass,
                    statelessSessionContainerClass == null
                        ? (statelessSessionContainerClass = classForName("jeus.ejb.container.StatelessSessionContainer"))
                        : statelessSessionContainerClass,
                    stringClass == null
                        ? (stringClass = classForName("java.lang.String"))
                        : stringClass});
            endpointTie = (EndpointTie) constructor.newInstance(new Object[]{null, null, null});
          } else {
            // A Tie of neither kind has no known constructor, so deployment fails.
            throw new WebservicesDeploymentException("Fast deployment failed: No EndpointTie : " + clazz);
          }
          
          operationDescs = endpointTie.getOperations();
        } else {
          // Same derivation as for Ties, e.g. "a.b.FooBinding_Stub" gives "FooBinding".
          String localName = cls.substring(cls.lastIndexOf(".") + 1, cls.lastIndexOf("_Stub"));
          QName bindingQName = new QName(symbolTable.getDefinition().getTargetNamespace(), localName);
          bindingEntry = symbolTable.getBindingEntry(bindingQName);
          if (bindingEntry == null) {
            Iterator namespaces = symbolTable.getDefinition().getNamespaces().values().iterator();
            while (bindingEntry == null && namespaces.hasNext()) {
              String namespace = (String) namespaces.next();
              QName _bindingQName = new QName(namespace, localName);
              bindingEntry = symbolTable.getBindingEntry(_bindingQName);
            }
          }

          if (bindingEntry == null) {
            // Unlike the Tie branch, only the local name is reported.
            throw new WebservicesDeploymentException(
                "Fast deployment failed: No bindingEntry : " + localName);
          }

          Method method = clazz.getMethod("getOperations", new Class[]{});
          // Invoked with a null target, so getOperations must be static or reflection fails.
          operationDescs = (OperationDesc[]) method.invoke(null, null);
        }

        // Every binding operation needs at least one matching desc; descs with no binding
        // operation are not checked.
        List bindingOperations = bindingEntry.getBinding().getBindingOperations();
        for (int i = 0; i < bindingOperations.size(); i++) {
          BindingOperation bindingOperation = (BindingOperation) bindingOperations.get(i);
          boolean found = false;
          for (int j = 0; j < operationDescs.length; j++) {
            OperationDesc operationDesc = operationDescs[j];
            // The element QName wins when present, e.g. a desc named "doFoo" with element QName
            // {ns}foo is matched against binding operation "foo".
            String operationName = operationDesc.getElementQName() == null ? operationDesc.getName() : operationDesc.getElementQName().getLocalPart();
            if (bindingOperation.getName().equals(operationName)) {
              // The WSDL parameters of this operation, used for the return and parameter checks.
              Parameters parameters = bindingEntry.getParameters(bindingOperation.getOperation());
              if (isMatchedReturnType(parameters, operationDesc) == false) {
                // A return-type mismatch moves on to the next desc with the same name.
                continue;
              }
              Vector params = parameters.list;
              // A count mismatch also moves on, so several descs sharing one name can be tried in
              // turn.
              if (params.size() != operationDesc.getNumParams()) {
                continue;
              }
              boolean matched = true;
              // Positional: the k-th WSDL parameter must match the k-th desc parameter.
              for (int k = 0; k < params.size(); k++) {
                Parameter parameter = (Parameter) params.get(k);
                if (isMatchedParameter(parameter, operationDesc.getParameter(k)) == false) {
                  matched = false;
                  break;
                }
              }
              if (matched == false) {
                continue;
              }
              found = true;
              break;
            }
          }
          // Fails on the first binding operation for which no desc passed every check.
          if (!found) {
            throw new WebservicesDeploymentException(
                "Fast deployment failed: No operation : " + bindingOperation.getName());
          }
        }
      } else if (cls.endsWith("_Helper")) {
        Class clazz;
        if (loader != null) {
          clazz = ClassUtils.forName(cls, true, loader);
        } else {
          clazz = ClassUtils.forName(cls);
        }
        // getTypeDesc is also invoked with a null target, so it must be static.
        Method method = clazz.getMethod("getTypeDesc", new Class[]{});
        TypeDesc typeDesc = (TypeDesc) method.invoke(null, null);
        // only types of the target namespace are validated
        if (typeDesc.getXmlType().getNamespaceURI().equals(symbolTable
                                                               .getDefinition().getTargetNamespace()) == false) {
          continue;
        }
        // A Helper whose XML type is absent from the symbol table is rejected.
        Type type = symbolTable.getType(typeDesc.getXmlType());
        if (type == null) {
          throw new WebservicesDeploymentException(
              "Fast deployment failed: No type definition : " + typeDesc.getXmlType() + " (" + cls + ")");
        }
        List elementDescs = new Vector();
        List attributeDescs = new Vector();
        // A null field array counts as no fields; FieldDesc kinds other than element and attribute
        // are ignored.
        FieldDesc[] fieldDescs = typeDesc.getFields();
        if (fieldDescs != null) {
          for (int i = 0; i < fieldDescs.length; i++) {
            FieldDesc fieldDesc = fieldDescs[i];
            if (fieldDesc instanceof ElementDesc) {
              elementDescs.add(fieldDesc);
            } else if (fieldDesc instanceof AttributeDesc) {
              attributeDescs.add(fieldDesc);
            }
          }
        }
        List containedElements = type.getContainedElements();
        // Counts must agree; a null contained list is allowed only when there are no element
        // descs. For example, 3 contained elements against 2 descs throws, while null against 0
        // skips the loop below.
        if ((containedElements == null && elementDescs.size() > 0) || (containedElements != null && containedElements.size() != elementDescs.size())) {
          throw new WebservicesDeploymentException(
              "Fast deployment failed: Mismatched elements");
        }
        // Pairing is by position, so the TypeDesc must list elements in schema order.
        for (int i = 0; i < elementDescs.size(); i++) {
          ElementDecl elementDecl = (ElementDecl) containedElements.get(i);
          ElementDesc elementDesc = (ElementDesc) elementDescs.get(i);
          if (isMatchedElement(elementDecl, elementDesc) == false) {
            throw new WebservicesDeploymentException(
                "Fast deployment failed: name=" + elementDecl.getName() + ", type=" + elementDecl.getType().getQName());
          }
        }
        List containedAttributes = type.getContainedAttributes();
        // Same count rule as for elements, applied to attributes.
        if ((containedAttributes == null && attributeDescs.size() > 0) || (containedAttributes != null && containedAttributes.size() != attributeDescs.size())) {
          throw new WebservicesDeploymentException(
              "Fast deployment failed: Mismatched attributes");
        }
        // Attributes are also paired by position.
        for (int i = 0; i < attributeDescs.size(); i++) {
          ContainedAttribute attributeDecl = (ContainedAttribute) containedAttributes.get(i);
          AttributeDesc attributeDesc = (AttributeDesc) attributeDescs.get(i);
          if (isMatchedAttribute(attributeDecl, attributeDesc) == false) {
            throw new WebservicesDeploymentException(
                "Fast deployment failed: name=" + attributeDecl.getName() + ", type=" + attributeDecl.getType().getQName());
          }
        }
      }
    }
  }

  /**
   * With no WSDL return, the desc must have no return QName. Otherwise an equal type QName passes
   * at once. Failing that, the return parameter's QName, with its local part cut after the last
   * '>', must equal the desc's return QName. For example, ">op>result" becomes "result"; a local
   * part without '>' is kept whole, since lastIndexOf gives -1 and substring(0) returns the whole
   * string.
   */
  private static boolean isMatchedReturnType(Parameters parameters, OperationDesc operationDesc) {
    if (parameters.returnParam == null) {
      if (operationDesc.getReturnQName() != null) {
        logger.warning("parameters.returnParam=null, operationDesc.getReturnQName()=" + operationDesc.getReturnQName());
        return false;
      }
    } else {
      if (!parameters.returnParam.getType().getQName().equals(operationDesc.getReturnType())) {
        QName _qname = parameters.returnParam.getQName();
        String _localPart = _qname.getLocalPart();
        _localPart = _localPart.substring(_localPart.lastIndexOf(">") + 1);
        QName returnParamQName = new QName(_qname.getNamespaceURI(), _localPart);
        if (!returnParamQName.equals(operationDesc.getReturnQName())) {
          logger.warning("parameters.returnParam.returnParamQName=" + returnParamQName + ", operationDesc.getReturnQName()=" + operationDesc.getReturnQName());
          return false;
        }
      }
    }
    return true;
  }

  /**
   * The type must equal the desc type directly or through the WSDL type's ref type. The name must
   * match too, after the same '>' stripping: unlike the return check, both conditions are
   * required.
   */
  private static boolean isMatchedParameter(Parameter parameter, ParameterDesc parameterDesc) {
    if (!parameter.getType().getQName().equals(parameterDesc.getTypeQName())) {
      if (parameter.getType().getRefType() == null) {
        logger.warning("parameter.getType().getQName()=" + parameter.getType().getQName() + ", parameterDesc.getTypeQName()=" + parameterDesc.getTypeQName());
        return false;
      }
      if (!parameter.getType().getRefType().getQName().equals(parameterDesc.getTypeQName())) {
        logger.warning("parameter.getType().getRefType().getQName()=" + parameter.getType().getRefType().getQName() + ", parameterDesc.getTypeQName()=" + parameterDesc.getTypeQName());
        return false;
      }
    }
    QName _qname = parameter.getQName();
    String _localPart = _qname.getLocalPart();
    _localPart = _localPart.substring(_localPart.lastIndexOf(">") + 1);
    QName paramQName = new QName(_qname.getNamespaceURI(), _localPart);
    if (!paramQName.equals(parameterDesc.getQName())) {
      logger.warning("parameter.paramQName=" + paramQName + ", parameterDesc.getQName()=" + parameterDesc.getQName());
      return false;
    }
    return true;
  }

  /**
   * Requires the Java field name to equal the schema name, the stripped QName to equal the XML
   * name, and the type to match directly or through its ref type.
   */
  private static boolean isMatchedElement(ElementDecl elementDecl, ElementDesc elementDesc) {
    if (elementDecl.getName().equals(elementDesc.getFieldName()) == false) {
      logger.warning("elementDecl.getName()=" + elementDecl.getName() + ", elementDesc.getFieldName()=" + elementDesc.getFieldName());
      return false;
    }
    QName _qname = elementDecl.getQName();
    String _localPart = _qname.getLocalPart();
    _localPart = _localPart.substring(_localPart.lastIndexOf(">") + 1);
    QName elementQName = new QName(_qname.getNamespaceURI(), _localPart);
    if (elementQName.equals(elementDesc.getXmlName()) == false) {
      logger.warning("elementDecl.elementQName=" + elementQName + ", elementDesc.getXmlName()=" + elementDesc.getXmlName());
      return false;
    }
    if (!elementDecl.getType().getQName().equals(elementDesc.getXmlType())) {
      if (elementDecl.getType().getRefType() == null) {
        logger.warning("elementDecl.getType().getQName()=" + elementDecl.getType().getQName() + ", elementDesc.getXmlType()=" + elementDesc.getXmlType());
        return false;
      }
      if (!elementDecl.getType().getRefType().getQName().equals(elementDesc.getXmlType())) {
        logger.warning("elementDecl.getType().getRefType().getQName()=" + elementDecl.getType().getRefType().getQName() + ", elementDesc.getXmlType()=" + elementDesc.getXmlType());
        return false;
      }
    }
    return true;
  }

  /**
   * Same name and QName checks as for elements, but the type must match directly; there is no
   * ref-type fallback.
   */
  private static boolean isMatchedAttribute(ContainedAttribute attributeDecl, AttributeDesc attributeDesc) {
    if (attributeDecl.getName().equals(attributeDesc.getFieldName()) == false) {
      logger.warning("attributeDecl.getName()=" + attributeDecl.getName() + ", attributeDesc.getFieldName()=" + attributeDesc.getFieldName());
      return false;
    }
    QName _qname = attributeDecl.getQName();
    String _localPart = _qname.getLocalPart();
    _localPart = _localPart.substring(_localPart.lastIndexOf(">") + 1);
    QName attributeQName = new QName(_qname.getNamespaceURI(), _localPart);
    if (attributeQName.equals(attributeDesc.getXmlName()) == false) {
      logger.warning("attributeDecl.elementQName=" + attributeQName + ", attributeDesc.getXmlName()=" + attributeDesc.getXmlName());
      return false;
    }
    if (!attributeDecl.getType().getQName().equals(attributeDesc.getXmlType())) {
      logger.warning("attributeDecl.getType().getQName()=" + attributeDecl.getType().getQName() + ", attributeDesc.getXmlType()=" + attributeDesc.getXmlType());
      return false;
    }
    return true;
  }

  /* ********************************
  * declarations for reflection
  * ******************************** */
  static Class webEndpointTieClass = null;
  /**
   * Like the field above and the four below, starts null and is filled by validate's conditionals
   * the first time it is needed, after which the loaded Class is reused.
   */
  static Class servletContextClass = null;
  static Class stringClass = null;
  static Class ejbEndpointTieClass = null;
  static Class beanPairClass = null;
  static Class statelessSessionContainerClass = null;

  /**
   * Turns a missing class into an unchecked NoClassDefFoundError that keeps the
   * ClassNotFoundException as its cause.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
