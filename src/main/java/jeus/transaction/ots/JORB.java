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
    public static final String DELEGATE_CLASS_PROPERTY = "jeus.CORBA.ORBClass";
    public static final String DEFAULT_DELEGATE_CLASS = "com.sun.corba.ee.impl.orb.ORBImpl";

    private ORB delegate;

    protected void set_parameters(String[] args, Properties props) {
        delegate = ORB.init(args, delegateProperties(props));
        Configuration.setORB(this);
    }

    protected void set_parameters(java.applet.Applet app, Properties props) {
        delegate = ORB.init(app, delegateProperties(props));
        Configuration.setORB(this);
    }

    /**
     * The given properties with org.omg.CORBA.ORBClass pointing at the delegate ORB class.
     */
    private static Properties delegateProperties(Properties props) {
        Properties p = new Properties();
        if (props != null)
            p.putAll(props);
        String orbClass = p.getProperty(DELEGATE_CLASS_PROPERTY, System.getProperty(DELEGATE_CLASS_PROPERTY));
        if (orbClass == null || orbClass.equals(JORB.class.getName()))
            orbClass = DEFAULT_DELEGATE_CLASS;
        p.setProperty("org.omg.CORBA.ORBClass", orbClass);
        return p;
    }

    private org.omg.CORBA_2_3.ORB delegate23() {
        return (org.omg.CORBA_2_3.ORB) delegate;
    }

    /**
     * Called by a servant's _this(orb) to attach its delegate, which only the real ORB has.
     */
    public void set_delegate(java.lang.Object wrapper) {
        delegate23().set_delegate(wrapper);
    }

    public void connect(org.omg.CORBA.Object a0) {
        delegate.connect(a0);
    }

    public void destroy() {
        delegate.destroy();
    }

    public void disconnect(org.omg.CORBA.Object a0) {
        delegate.disconnect(a0);
    }

    public String[] list_initial_services() {
        return delegate.list_initial_services();
    }

    public org.omg.CORBA.Object resolve_initial_references(String a0) throws org.omg.CORBA.ORBPackage.InvalidName {
        return delegate.resolve_initial_references(a0);
    }

    public String object_to_string(org.omg.CORBA.Object a0) {
        return delegate.object_to_string(a0);
    }

    public org.omg.CORBA.Object string_to_object(String a0) {
        return delegate.string_to_object(a0);
    }

    public org.omg.CORBA.NVList create_list(int a0) {
        return delegate.create_list(a0);
    }

    public org.omg.CORBA.NVList create_operation_list(org.omg.CORBA.Object a0) {
        return delegate.create_operation_list(a0);
    }

    public org.omg.CORBA.NamedValue create_named_value(String a0, org.omg.CORBA.Any a1, int a2) {
        return delegate.create_named_value(a0, a1, a2);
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
        return delegate.create_output_stream();
    }

    public void send_multiple_requests_oneway(org.omg.CORBA.Request[] a0) {
        delegate.send_multiple_requests_oneway(a0);
    }

    public void send_multiple_requests_deferred(org.omg.CORBA.Request[] a0) {
        delegate.send_multiple_requests_deferred(a0);
    }

    public boolean poll_next_response() {
        return delegate.poll_next_response();
    }

    public org.omg.CORBA.Request get_next_response() throws org.omg.CORBA.WrongTransaction {
        return delegate.get_next_response();
    }

    public org.omg.CORBA.TypeCode get_primitive_tc(org.omg.CORBA.TCKind a0) {
        return delegate.get_primitive_tc(a0);
    }

    public org.omg.CORBA.TypeCode create_struct_tc(String a0, String a1, org.omg.CORBA.StructMember[] a2) {
        return delegate.create_struct_tc(a0, a1, a2);
    }

    public org.omg.CORBA.TypeCode create_union_tc(String a0, String a1, org.omg.CORBA.TypeCode a2, org.omg.CORBA.UnionMember[] a3) {
        return delegate.create_union_tc(a0, a1, a2, a3);
    }

    public org.omg.CORBA.TypeCode create_enum_tc(String a0, String a1, String[] a2) {
        return delegate.create_enum_tc(a0, a1, a2);
    }

    public org.omg.CORBA.TypeCode create_alias_tc(String a0, String a1, org.omg.CORBA.TypeCode a2) {
        return delegate.create_alias_tc(a0, a1, a2);
    }

    public org.omg.CORBA.TypeCode create_exception_tc(String a0, String a1, org.omg.CORBA.StructMember[] a2) {
        return delegate.create_exception_tc(a0, a1, a2);
    }

    public org.omg.CORBA.TypeCode create_interface_tc(String a0, String a1) {
        return delegate.create_interface_tc(a0, a1);
    }

    public org.omg.CORBA.TypeCode create_string_tc(int a0) {
        return delegate.create_string_tc(a0);
    }

    public org.omg.CORBA.TypeCode create_wstring_tc(int a0) {
        return delegate.create_wstring_tc(a0);
    }

    public org.omg.CORBA.TypeCode create_sequence_tc(int a0, org.omg.CORBA.TypeCode a1) {
        return delegate.create_sequence_tc(a0, a1);
    }

    public org.omg.CORBA.TypeCode create_recursive_sequence_tc(int a0, int a1) {
        return delegate.create_recursive_sequence_tc(a0, a1);
    }

    public org.omg.CORBA.TypeCode create_array_tc(int a0, org.omg.CORBA.TypeCode a1) {
        return delegate.create_array_tc(a0, a1);
    }

    public org.omg.CORBA.TypeCode create_native_tc(String a0, String a1) {
        return delegate.create_native_tc(a0, a1);
    }

    public org.omg.CORBA.TypeCode create_abstract_interface_tc(String a0, String a1) {
        return delegate.create_abstract_interface_tc(a0, a1);
    }

    public org.omg.CORBA.TypeCode create_fixed_tc(short a0, short a1) {
        return delegate.create_fixed_tc(a0, a1);
    }

    public org.omg.CORBA.TypeCode create_value_tc(String a0, String a1, short a2, org.omg.CORBA.TypeCode a3, org.omg.CORBA.ValueMember[] a4) {
        return delegate.create_value_tc(a0, a1, a2, a3, a4);
    }

    public org.omg.CORBA.TypeCode create_recursive_tc(String a0) {
        return delegate.create_recursive_tc(a0);
    }

    public org.omg.CORBA.TypeCode create_value_box_tc(String a0, String a1, org.omg.CORBA.TypeCode a2) {
        return delegate.create_value_box_tc(a0, a1, a2);
    }

    public org.omg.CORBA.Any create_any() {
        return delegate.create_any();
    }

    public org.omg.CORBA.Current get_current() {
        return delegate.get_current();
    }

    public void run() {
        delegate.run();
    }

    public void shutdown(boolean a0) {
        delegate.shutdown(a0);
    }

    public boolean work_pending() {
        return delegate.work_pending();
    }

    public void perform_work() {
        delegate.perform_work();
    }

    public boolean get_service_information(short a0, org.omg.CORBA.ServiceInformationHolder a1) {
        return delegate.get_service_information(a0, a1);
    }

    public org.omg.CORBA.DynAny create_dyn_any(org.omg.CORBA.Any a0) {
        return delegate.create_dyn_any(a0);
    }

    public org.omg.CORBA.DynAny create_basic_dyn_any(org.omg.CORBA.TypeCode a0) throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return delegate.create_basic_dyn_any(a0);
    }

    public org.omg.CORBA.DynStruct create_dyn_struct(org.omg.CORBA.TypeCode a0) throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return delegate.create_dyn_struct(a0);
    }

    public org.omg.CORBA.DynSequence create_dyn_sequence(org.omg.CORBA.TypeCode a0) throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return delegate.create_dyn_sequence(a0);
    }

    public org.omg.CORBA.DynArray create_dyn_array(org.omg.CORBA.TypeCode a0) throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return delegate.create_dyn_array(a0);
    }

    public org.omg.CORBA.DynUnion create_dyn_union(org.omg.CORBA.TypeCode a0) throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return delegate.create_dyn_union(a0);
    }

    public org.omg.CORBA.DynEnum create_dyn_enum(org.omg.CORBA.TypeCode a0) throws org.omg.CORBA.ORBPackage.InconsistentTypeCode {
        return delegate.create_dyn_enum(a0);
    }

    public org.omg.CORBA.Policy create_policy(int a0, org.omg.CORBA.Any a1) throws org.omg.CORBA.PolicyError {
        return delegate.create_policy(a0, a1);
    }

    public org.omg.CORBA.portable.ValueFactory register_value_factory(String a0, org.omg.CORBA.portable.ValueFactory a1) {
        return delegate23().register_value_factory(a0, a1);
    }

    public void unregister_value_factory(String a0) {
        delegate23().unregister_value_factory(a0);
    }

    public org.omg.CORBA.portable.ValueFactory lookup_value_factory(String a0) {
        return delegate23().lookup_value_factory(a0);
    }

    public org.omg.CORBA.Object get_value_def(String a0) throws org.omg.CORBA.BAD_PARAM {
        return delegate23().get_value_def(a0);
    }
}
