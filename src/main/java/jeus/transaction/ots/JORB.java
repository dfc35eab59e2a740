/*
 * Wraps a second ORB and forwards every CORBA call to it, so this class can sit in
 * org.omg.CORBA.ORBClass while another ORB does the work. ORB.init calls set_parameters when it
 * builds this class. That method rewrites the properties to name the delegate class, starts the
 * delegate through ORB.init, and only then registers this wrapper with Configuration. Every other
 * method forwards to the delegate field, so none of them can be called before set_parameters has
 * run. The CORBA 2.3 methods first cast the delegate, so the delegate class must extend
 * org.omg.CORBA_2_3.ORB for them to work.
 */
package jeus.transaction.ots;

import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * The ORB class the server installs as org.omg.CORBA.ORBClass. It starts the ORB named by
 * jeus.CORBA.ORBClass (by default the GlassFish ORB, com.sun.corba.ee.impl.orb.ORBImpl, which
 * must be on the class path), hands every call on to it, and makes itself the ORB of the OTS
 * support, so the transaction log can turn recovery coordinators into strings and back.
 */
public final class JORB extends org.omg.CORBA_2_3.ORB {
    /**
     * Name of the property that picks the delegate class. delegateProperties looks it up first in
     * the properties given to init and then in the system properties.
     */
    public static final String DELEGATE_CLASS_PROPERTY = "jeus.CORBA.ORBClass";
    /**
     * Used when neither place sets the delegate property, or when it names this wrapper class
     * itself.
     */
    public static final String DEFAULT_DELEGATE_CLASS = "com.sun.corba.ee.impl.orb.ORBImpl";

    /**
     * The real ORB. It is null until set_parameters assigns it, and every forwarding method
     * dereferences it.
     */
    private ORB delegate;

    /**
     * The delegate is started with the rewritten properties, so its own init sees its own class
     * name. The wrapper, not the delegate, is then handed to Configuration, so OTS code that asks
     * Configuration for the ORB goes through these forwarders.
     */
    protected void set_parameters(String[] args, Properties props) {
        // If the caller's properties were passed on unchanged, an org.omg.CORBA.ORBClass that
        // names this class would make ORB.init build another JORB, which would call set_parameters
        // again.
        delegate = ORB.init(args, delegateProperties(props));
        // Runs after the delegate is set, so whoever reads Configuration's ORB gets one that can
        // already forward calls.
        Configuration.setORB(this);
    }

    /**
     * Same steps as the String[] variant, for ORB.init with an applet.
     */
    protected void set_parameters(java.applet.Applet app, Properties props) {
        delegate = ORB.init(app, delegateProperties(props));
        Configuration.setORB(this);
    }

    /**
     * The given properties with org.omg.CORBA.ORBClass pointing at the delegate ORB class.
     */
    private static Properties delegateProperties(Properties props) {
        // Works on a copy, so setProperty at the end never changes the caller's Properties object.
        Properties p = new Properties();
        // A null props yields an empty copy, and the lookups then fall back to system properties
        // and the default.
        if (props != null)
            p.putAll(props);
        // Lookup order is the given properties, then the system property of the same name, then
        // null. For example, with neither set, orbClass is null and becomes DEFAULT_DELEGATE_CLASS
        // on the next line.
        String orbClass = p.getProperty(DELEGATE_CLASS_PROPERTY, System.getProperty(DELEGATE_CLASS_PROPERTY));
        // Also replaces a value that names this class, which would otherwise make the delegate
        // another wrapper.
        if (orbClass == null || orbClass.equals(JORB.class.getName()))
            orbClass = DEFAULT_DELEGATE_CLASS;
        // Overwrites any org.omg.CORBA.ORBClass the caller passed, which is usually this wrapper's
        // own name, since that is how the wrapper itself was chosen.
        p.setProperty("org.omg.CORBA.ORBClass", orbClass);
        return p;
    }

    /**
     * Throws ClassCastException when the delegate does not extend the CORBA 2.3 ORB. Only
     * set_delegate, the three value factory methods and get_value_def call it.
     */
    private org.omg.CORBA_2_3.ORB delegate23() {
        return (org.omg.CORBA_2_3.ORB) delegate;
    }

    /**
     * Called by a servant's _this(orb) to attach its delegate, which only the real ORB has.
     */
    public void set_delegate(java.lang.Object wrapper) {
        // Forwarding lets the servant pick up the delegate ORB's own servant delegate, which this
        // wrapper cannot supply.
        delegate23().set_delegate(wrapper);
    }

    public void connect(org.omg.CORBA.Object obj) {
        // Connects the object to the delegate ORB, so it is served by the delegate's machinery,
        // not by this wrapper.
        delegate.connect(obj);
    }

    public void destroy() {
        // Destroys the delegate only. Nothing here clears the delegate field or the ORB registered
        // in Configuration.
        delegate.destroy();
    }

    public void disconnect(org.omg.CORBA.Object obj) {
        delegate.disconnect(obj);
    }

    public String[] list_initial_services() {
        // The list comes wholly from the delegate. The wrapper adds no initial services of its
        // own.
        return delegate.list_initial_services();
    }

    public org.omg.CORBA.Object resolve_initial_references(String objectName) throws org.omg.CORBA.ORBPackage.InvalidName {
        // Initial references such as the root POA are the delegate's, so POAs found through this
        // wrapper belong to the real ORB.
        return delegate.resolve_initial_references(objectName);
    }

    public String object_to_string(org.omg.CORBA.Object obj) {
        // Stringified references are produced entirely by the delegate. Switching the delegate
        // class therefore changes which ORB writes and reads them.
        return delegate.object_to_string(obj);
    }

    public org.omg.CORBA.Object string_to_object(String str) {
        // The inverse of object_to_string, and also done entirely by the delegate.
        return delegate.string_to_object(str);
    }

    public org.omg.CORBA.NVList create_list(int count) {
        // The DII and TypeCode factories below all return objects made by the delegate. Values
        // built here therefore travel through the delegate's marshalling.
        return delegate.create_list(count);
    }

    public org.omg.CORBA.NVList create_operation_list(org.omg.CORBA.Object oper) {
        return delegate.create_operation_list(oper);
    }

    public org.omg.CORBA.NamedValue create_named_value(String s, org.omg.CORBA.Any any, int flags) {
        return delegate.create_named_value(s, any, flags);
    }

    public org.omg.CORBA.ExceptionList create_exception_list() {
        return delegate.create_exception_list();
    }

    public org.omg.CORBA.ContextList create_context_list() {
        return delegate.create_context_list();
    }

    public org.omg.CORBA.Context get_default_context() {
        return delegate.get_default_context();
    }

    public org.omg.CORBA.Environment create_environment() {
        return delegate.create_environment();
    }

    public org.omg.CORBA.portable.OutputStream create_output_stream() {
        // Streams made here are the delegate's own stream type.
        return delegate.create_output_stream();
    }

    public void send_multiple_requests_oneway(org.omg.CORBA.Request[] req) {
        delegate.send_multiple_requests_oneway(req);
    }

    public void send_multiple_requests_deferred(org.omg.CORBA.Request[] req) {
        delegate.send_multiple_requests_deferred(req);
    }

    public boolean poll_next_response() {
        return delegate.poll_next_response();
    }

    public org.omg.CORBA.Request get_next_response() throws org.omg.CORBA.WrongTransaction {
        return delegate.get_next_response();
    }

    public org.omg.CORBA.TypeCode get_primitive_tc(org.omg.CORBA.TCKind tcKind) {
        return delegate.get_primitive_tc(tcKind);
    }

    public org.omg.CORBA.TypeCode create_struct_tc(String id, String name, org.omg.CORBA.StructMember[] members) {
        return delegate.create_struct_tc(id, name, members);
    }

    public org.omg.CORBA.TypeCode create_union_tc(String id, String name, org.omg.CORBA.TypeCode discriminatorType, org.omg.CORBA.UnionMember[] members) {
        return delegate.create_union_tc(id, name, discriminatorType, members);
    }

    public org.omg.CORBA.TypeCode create_enum_tc(String id, String name, String[] members) {
        return delegate.create_enum_tc(id, name, members);
    }

    public org.omg.CORBA.TypeCode create_alias_tc(String id, String name, org.omg.CORBA.TypeCode originalType) {
        return delegate.create_alias_tc(id, name, originalType);
    }

    public org.omg.CORBA.TypeCode create_exception_tc(String id, String name, org.omg.CORBA.StructMember[] members) {
        return delegate.create_exception_tc(id, name, members);
    }

    public org.omg.CORBA.TypeCode create_interface_tc(String id, String name) {
        return delegate.create_interface_tc(id, name);
    }

    public org.omg.CORBA.TypeCode create_string_tc(int bound) {
        return delegate.create_string_tc(bound);
    }

    public org.omg.CORBA.TypeCode create_wstring_tc(int bound) {
        return delegate.create_wstring_tc(bound);
    }

    public org.omg.CORBA.TypeCode create_sequence_tc(int bound, org.omg.CORBA.TypeCode elementType) {
        return delegate.create_sequence_tc(bound, elementType);
    }

    public org.omg.CORBA.TypeCode create_recursive_sequence_tc(int bound, int offset) {
        return delegate.create_recursive_sequence_tc(bound, offset);
    }

    public org.omg.CORBA.TypeCode create_array_tc(int length, org.omg.CORBA.TypeCode elementType) {
        return delegate.create_array_tc(length, elementType);
    }

    public org.omg.CORBA.TypeCode create_native_tc(String id, String name) {
        return delegate.create_native_tc(id, name);
    }

    public org.omg.CORBA.TypeCode create_abstract_interface_tc(String id, String name) {
        return delegate.create_abstract_interface_tc(id, name);
    }

    public org.omg.CORBA.TypeCode create_fixed_tc(short digits, short scale) {
        return delegate.create_fixed_tc(digits, scale);
    }

    public org.omg.CORBA.TypeCode create_value_tc(String id, String name, short typeModifier, org.omg.CORBA.TypeCode concreteBase, org.omg.CORBA.ValueMember[] members) {
        return delegate.create_value_tc(id, name, typeModifier, concreteBase, members);
    }

    public org.omg.CORBA.TypeCode create_recursive_tc(String id) {
        return delegate.create_recursive_tc(id);
    }

    public org.omg.CORBA.TypeCode create_value_box_tc(String id, String name, org.omg.CORBA.TypeCode boxedType) {
        return delegate.create_value_box_tc(id, name, boxedType);
    }

    public org.omg.CORBA.Any create_any() {
        return delegate.create_any();
    }

    public org.omg.CORBA.Current get_current() {
        // Returns the delegate's Current, so this wrapper adds no transaction context of its own.
        return delegate.get_current();
    }

    public void run() {
        // Blocks the calling thread inside the delegate until that ORB is shut down.
        delegate.run();
    }

    public void shutdown(boolean waitForCompletion) {
        // Shuts down the delegate. This wrapper keeps no state of its own to stop.
        delegate.shutdown(waitForCompletion);
    }

    public boolean work_pending() {
        return delegate.work_pending();
    }

    public void perform_work() {
        // work_pending and perform_work let a caller drive the delegate's event loop itself
        // instead of calling run.
        delegate.perform_work();
    }

    public boolean get_service_information(short serviceType, org.omg.CORBA.ServiceInformationHolder serviceInfo) {
        return delegate.get_service_information(serviceType, serviceInfo);
    }

    public org.omg.CORBA.DynAny create_dyn_any(org.omg.CORBA.Any value) {
        return delegate.create_dyn_any(value);
    }

    public org.omg.CORBA.DynAny create_basic_dyn_any(org.omg.CORBA.TypeCode type) throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return delegate.create_basic_dyn_any(type);
    }

    public org.omg.CORBA.DynStruct create_dyn_struct(org.omg.CORBA.TypeCode type) throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return delegate.create_dyn_struct(type);
    }

    public org.omg.CORBA.DynSequence create_dyn_sequence(org.omg.CORBA.TypeCode type) throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return delegate.create_dyn_sequence(type);
    }

    public org.omg.CORBA.DynArray create_dyn_array(org.omg.CORBA.TypeCode type) throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return delegate.create_dyn_array(type);
    }

    public org.omg.CORBA.DynUnion create_dyn_union(org.omg.CORBA.TypeCode type) throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return delegate.create_dyn_union(type);
    }

    public org.omg.CORBA.DynEnum create_dyn_enum(org.omg.CORBA.TypeCode type) throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return delegate.create_dyn_enum(type);
    }

    public org.omg.CORBA.Policy create_policy(int type, org.omg.CORBA.Any val) throws org.omg.CORBA.PolicyError {
        // Policies are created by the delegate, so the set of policy types it accepts is the
        // delegate's set.
        return delegate.create_policy(type, val);
    }

    public org.omg.CORBA.portable.ValueFactory register_value_factory(String id, org.omg.CORBA.portable.ValueFactory factory) {
        // The value factory registry lives in the delegate. Registering through the wrapper and
        // looking up through the delegate see the same entries.
        return delegate23().register_value_factory(id, factory);
    }

    public void unregister_value_factory(String id) {
        delegate23().unregister_value_factory(id);
    }

    public org.omg.CORBA.portable.ValueFactory lookup_value_factory(String id) {
        return delegate23().lookup_value_factory(id);
    }

    public org.omg.CORBA.Object get_value_def(String repid) throws org.omg.CORBA.BAD_PARAM {
        // Forwarded through the CORBA 2.3 cast, like the value factory methods.
        return delegate23().get_value_def(repid);
    }
}
