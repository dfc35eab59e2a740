/*
 * Recognises jsp:useBean tags during page parsing and queues code generators for them. For each
 * tag, a BeanGenerator validates the attributes and records the bean in the page's BeanCache
 * during the class declaration phase. In the service method phase it emits Java that finds or
 * creates the bean. That emitted code ends by opening a block that runs only when the bean was
 * just created, and a BeanEndGenerator queued after any body content closes it, so code generated
 * from the tag's body lands inside that block.
 */
package jeus.servlet.jspclassic.compiler;

import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

final class BeanParser implements Parser {
  
  private static final String OPEN_BEAN = "<jsp:useBean";

  private static final String CLOSE_BEAN = "/>";

  private static final String CLOSE_BEAN_2 = "</jsp:useBean>";

  private static final String CLOSE_BEAN_3 = ">";


  /**
   * Attribute names permitted on useBean, passed to JspParser.checkAttributes.
   */
  private static final String[] validAttributes = {
      "id",
      "scope",
      "class",
      "type",
      "beanName"
  };

  
  /**
   * Returns false without consuming input when the reader is not at <jsp:useBean. Otherwise the
   * tag must end with "/>", or with ">" followed by a body and "</jsp:useBean>"; any other ending
   * throws error 2519.
   */
  public boolean accept(CodeGenerator codeGen,
                     JspReader reader,
                     JspParser parser,
		     JspXmlViewer xmlViewer) 
      throws JspEngineException 
  {

    // A null viewer marks a page in XML document syntax, which also governs how an expression in
    // beanName is recognised.
    boolean isJspDocument = (xmlViewer == null);

    if(reader.matches(OPEN_BEAN)) {
      Mark start = reader.mark();
      reader.advance(OPEN_BEAN.length());
      Hashtable attrs = reader.parseTagAttributesBean();
      
     
      JspParser.checkAttributes("useBean", attrs.keys(), validAttributes);

      reader.skipSpaces();
      // Self-closing form: the end generator is queued straight after the bean generator, so the
      // emitted created-only block is empty.
      if(reader.matches(CLOSE_BEAN)) {
        reader.advance(CLOSE_BEAN.length());
        Mark stop = reader.mark();

		BeanCache beanInfo = codeGen.getBeanCache();
		boolean genSessionVariable = codeGen.getGenSessionVariable();

        parser.flushCharData();
				
        Generator gen = new BeanGenerator(attrs, beanInfo, genSessionVariable, start, stop, isJspDocument);
        codeGen.addGenerator(gen, "ClassDeclarationPhase");
        codeGen.addGenerator(gen, "ServiceMethodPhase");
        // checkBeanImport may return a different class name for the import; a null result keeps
        // the original, since setClassName ignores null.
        String comp = codeGen.checkBeanImport(((BeanGenerator)gen).getClassName());
        ((BeanGenerator)gen).setClassName(comp);

        parser.flushCharData();
        if(!isJspDocument) {
          xmlViewer.addBean(reader, start, stop);
        }
        
        Generator gen2 = new BeanEndGenerator(start, stop);
        codeGen.addGenerator(gen2, "ServiceMethodPhase");

        return true;
      } 
      
      else if (reader.matches(CLOSE_BEAN_3)) {
	reader.advance(CLOSE_BEAN_3.length());
	Mark stop = reader.mark();

		BeanCache beanInfo = codeGen.getBeanCache();
		boolean genSessionVariable = codeGen.getGenSessionVariable();

	parser.flushCharData();
	  
        Generator gen = new BeanGenerator(attrs, beanInfo, genSessionVariable, start, stop, isJspDocument);
        codeGen.addGenerator(gen, "ClassDeclarationPhase");
        codeGen.addGenerator(gen, "ServiceMethodPhase");
        String comp = codeGen.checkBeanImport(((BeanGenerator)gen).getClassName());
        ((BeanGenerator)gen).setClassName(comp);

        // the body must be fully consumed by the parser
        int oldSize = reader.size;
	// Parses the body up to </jsp:useBean>, and generators added meanwhile are queued between gen
	// and gen2, so their code sits inside the bean's created-only block. A change in reader.size
	// across this call throws error 2520.
	parser.parse(CLOSE_BEAN_2, true);
        if (oldSize != reader.size) {
          throw new JspParseException(ErrorMsgManager.getLocalizedString(2520));
        }
        if (reader.matches(CLOSE_BEAN_2)) {
          reader.advance(CLOSE_BEAN_2.length());
          parser.flushCharData();
	  Mark stop2 = reader.mark();
          if(!isJspDocument) {
            xmlViewer.addBean(reader, start, stop2);
          }

          // The end generator spans only the opening tag, from start to stop, while the viewer
          // above receives the range through the closing tag.
          Generator gen2 = new BeanEndGenerator(start, stop);
          codeGen.addGenerator(gen2, "ServiceMethodPhase");
          return true;
        }
        else {
          throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(2519));
        }
      }

      else {
	throw new JspParseException(reader.mark(), ErrorMsgManager.getLocalizedString(2519));
      }
    }
    return false;
  }

  /**
   * Generates one bean's code in two phases from the tag's attribute table, whose class entry
   * setClassName may rewrite.
   */
  class BeanGenerator extends Generator {
    Hashtable attrs;
    BeanCache beanInfo;
    boolean genSession;
    boolean isJspDocument;

    public BeanGenerator(Hashtable attrs, BeanCache beanInfo, boolean genSession, Mark start, Mark stop, boolean isJspDocument) {
      this.start = start;
      this.stop = stop;
      this.attrs = attrs;
      this.beanInfo = beanInfo;
      this.genSession = genSession;
      this.isJspDocument = isJspDocument;
    }

    public void generate(ServletWriter writer, String phaseName)
	throws JspEngineException {
      
      if("ClassDeclarationPhase".equals(phaseName)) {
        checkSyntax(writer);
      }
      else if ("ServiceMethodPhase".equals(phaseName)) {
        generateMethod(writer);
      }
	  
    }

    public void setClassName(String name) {
      if(name != null) {
        attrs.put("class", name);
      }
    }

    public String getClassName() {
      return (String)attrs.get("class");
    }

    /**
     * Rejects a missing id (2521), neither class nor type (2522), an id already in the cache
     * (2523), session scope when no session variable is generated (2524), class together with
     * beanName (2525), and any other scope name (2526). The 2524 test ignores case but the later
     * match does not, so "Session" either fails at 2524 or reaches 2526.
     */
    public void checkSyntax(ServletWriter writer) throws JspEngineException { 

      String name = getAttribute("id");
      String scope = getAttribute("scope");
      String clsname = getAttribute("class");
      String type = getAttribute("type");
      String beanName = getAttribute("beanName");

      if(name == null) {
        throw new JspEngineException(ErrorMsgManager.getLocalizedString(2521));
      }

      if(clsname == null && type == null) {
        throw new JspEngineException(ErrorMsgManager.getLocalizedString(2522,new String[] { name }));
      }

      if(beanInfo.checkVariable(name)){
	throw new JspEngineException(ErrorMsgManager.getLocalizedString(2523, new String[] { name }));
      }

      if(scope != null && scope.equalsIgnoreCase("session") && !genSession){
        throw new JspEngineException(ErrorMsgManager.getLocalizedString(2524,new String[] { name }));
      }     

      if(clsname != null && beanName != null) {
        throw new JspEngineException(ErrorMsgManager.getLocalizedString(2525, new String[] { name }));
      }

      if(clsname == null) {
        clsname = type; // fall back to the declared type
      }
      
      if(scope != null && !scope.equals("page")) {
        if(scope.equals("request")) {
          beanInfo.addBean(name, clsname, "request");
        } else if(scope.equals("session")) {
          beanInfo.addBean(name, clsname, "session");
        } else if(scope.equals("application")) {
          beanInfo.addBean(name, clsname, "application");
        } else {
          throw new JspEngineException(ErrorMsgManager.getLocalizedString(2526, new String[] { name, scope }));
        }
      } else {
        // A missing scope registers the bean as page scope, matching what generateMethod emits.
        beanInfo.addBean(name, clsname, "page");
      }
    }

    /**
     * Emits the bean code. For example, with id "cart", class "shop.Cart" and scope "session", it
     * declares cart and _cart_bean_just_created and synchronizes on session. Inside that block it
     * reads the attribute from SESSION_SCOPE and, if it is null, instantiates the bean and stores
     * it. After the lock closes, it opens if(_cart_bean_just_created) { for BeanEndGenerator to
     * close.
     */
    public void generateMethod(ServletWriter writer) throws JspEngineException {
      String id = getAttribute("id");
      String name = id;
      String scope = getAttribute("scope");
      String clsname = getAttribute("class");
      String type = getAttribute("type");
      String beanName = getAttribute("beanName");

      // The declared variable type defaults to the class when no type attribute is given.
      if(type == null) {
        type = clsname;
      }
      
    	String objectName = null;
    	String scopeName = null;

      // Each scope chooses the implicit object to lock while locating or creating the bean, and
      // the PageContext constant used to read and store it.
      if(scope != null && !scope.equals("page")) {
        if(scope.equals("request")) {
          objectName = "request";
		  scopeName = "PageContext.REQUEST_SCOPE";
        } else if(scope.equals("session")) {
          objectName = "session";
		  scopeName = "PageContext.SESSION_SCOPE";
        } else if(scope.equals("application")) {
          objectName = "application";
		  scopeName = "PageContext.APPLICATION_SCOPE";
        } 
      } else {
        objectName = "pageContext";
		  scopeName = "PageContext.PAGE_SCOPE";
      }
      declareBean(writer, type, name);
      lock(writer, objectName);
      locateBean(writer, type, name, id, scopeName);
      createBean(writer, name, clsname, beanName, id, type, scopeName);
      unlock(writer);
      generateInit(writer,name);
    }
    
    private void declareBean(ServletWriter writer, String type, String name) {
      // The flag name is built from the bean name; createBean sets the same flag through id
      // because name and id are equal here.
      writer.println( type + " " + name + " = null;");
      writer.println("boolean _" + name + "_bean_just_created = false;");
    }
    

    private void lock(ServletWriter writer, String scope) {
      writer.println("synchronized (" + scope + ") {");
      writer.pushIndent();
    }
    
    private void locateBean(ServletWriter writer, String type, String name, String id, String scope) {
      // The emitted cast throws ClassCastException at run time if the stored attribute is not of
      // the declared type.
      writer.println(name + "= (" + type +")");
      writer.println("pageContext.getAttribute(" + writer.quoteString(id) + "," + scope + ");");
    }

    private void createBean(ServletWriter writer,
			    String name,
			    String clsname,
			    String beanName,
			    String id,
			    String type,
			    String scope) {

	// With only type given, the bean must already exist in the scope, and the emitted code throws
	// InstantiationException otherwise.
	if(clsname == null && beanName == null){
	    writer.println("if (" + name + "  == null) ");
	    writer.println(" throw new java.lang.InstantiationException (\"bean " + name + "  not found within scope \"); ");
	}
	else {
	    writer.println ("if ( " + name + " == null ) {");
	    writer.pushIndent();
	    writer.println ("_" + id + "_bean_just_created = true;");
	    generateBeanCreate(writer, name, clsname, beanName, type);
	    // The new bean is stored while the lock is still held, so a request waiting on the same
	    // scope object then finds it instead of creating another.
	    writer.println("pageContext.setAttribute("+ writer.quoteString(id) +", " + name + ", " + scope + ");");
	    writer.popIndent();
	    writer.println("}");	    
	}
    }

  /**
   * A beanName written as a request-time expression is emitted as raw Java for Beans.instantiate,
   * otherwise as a quoted literal; when present it replaces the class as the name to instantiate.
   * The cast uses class if given, else type.
   */
  protected void generateBeanCreate(ServletWriter writer, 
				    String name, 
				    String clsname, 
				    String beanName, 
				    String type){

      boolean beanNameIsExpr = false;
      String convert = null;
      
      if(beanName != null	&& JspUtil.isExpression(beanName, isJspDocument)){
      	    beanNameIsExpr = true;
	    beanName = JspUtil.getExpr(beanName, isJspDocument);
      }

	    if(clsname == null){
	      	convert = type;
	    }else{
	 	convert = clsname;
	    }

	    if(beanName != null){
		clsname=beanName;
	    }

	    writer.println("try {");
		writer.pushIndent();

	    if(beanNameIsExpr){
		writer.println(name + " = (" + convert + ") java.beans.Beans.instantiate(this.getClass().getClassLoader(), " + clsname + ");");
	    }else{
		writer.println(name + " = (" + convert + ") java.beans.Beans.instantiate(this.getClass().getClassLoader(), " + writer.quoteString(clsname) + ");");
	    }
		writer.popIndent();
	    // ClassNotFoundException becomes InstantiationException; any other failure becomes a
	    // ServletException naming the class or the expression's value.
	    writer.println("} catch (ClassNotFoundException _ex) {");
		writer.pushIndent();
	    if(beanNameIsExpr){
	    	writer.println(" throw new java.lang.InstantiationException (_ex.getMessage());");
	    }else{
	    	writer.println(" throw new java.lang.InstantiationException (_ex.getMessage());");
	    }
		writer.popIndent();
	    writer.println("} catch (Exception _ex) {");
		writer.pushIndent();
	    if(beanNameIsExpr){
	    	writer.println(" throw new ServletException (\"Cannot create bean of class \" + " + clsname + ", _ex);");
	    }else{
	    	writer.println(" throw new ServletException (\"Cannot create bean of class \" + \"" + clsname +"\", _ex);");
	    }
		writer.popIndent();
	    writer.println("}");
   }

   /**
    * Closes the synchronized block opened by lock and restores the indentation.
    */
   private void unlock(ServletWriter writer) {
     writer.popIndent();
     writer.println("} ");
   }

   /**
    * Opens a block that stays unclosed here; the "}" from BeanEndGenerator ends it later.
    */
   private void generateInit(ServletWriter writer, String name) {
       writer.println("if(_"+name+
		      "_bean_just_created) {");
   }

   /**
    * Returns null for every attribute when attrs is null.
    */
   public String getAttribute(String name) {
     return (attrs != null)?(String)attrs.get(name):null;
   }
 }
  /**
   * Registered only for the service method phase, where it emits the brace closing the
   * created-only block; the phase argument is not checked.
   */
  class BeanEndGenerator extends Generator {
    public BeanEndGenerator(Mark start, Mark stop) {
      this.start = start;
      this.stop = stop;
    }

    public void generate(ServletWriter writer, String phase) {
      writer.println("}");
    }
  }

}
