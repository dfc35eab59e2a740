/*
 * Gathers the EJB engine's log entries as static fields: for each entry a numeric code, a
 * java.util.logging Level and a pattern whose numbered slots take the caller's arguments in order.
 * The entries follow the engine from creation and start, through module deployment step by step,
 * to suspend, resume, undeploy, passivation and shutdown. The only code that runs is the static
 * block at the bottom, which passes the class to ErrorMsgManager.init once every field above is
 * initialized. Reading any static field first triggers class initialization, so outside code sees
 * the codes only after that call has run.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog of the "EJB8" module (EJB engine). Each entry is the triple _N (code, assigned by
 * ErrorMsgManager.init), _N_LEVEL and _N_MSG (a pattern with {n} placeholders for the values the call passes).
 */
public final class JeusMessage_EJB8 extends JeusMessage {
    /**
     * Unlike the int codes below, this field is final and set by its own initializer. Its value is
     * EJB8, the same as the suffix of the class name.
     */
    public static final String moduleName = "EJB8";

    /**
     * Each code field is public and not final, so it starts at 0 and changes only when something
     * assigns it. The only call in this class that can do so is the init call at the end. Every
     * _LEVEL and _MSG, by contrast, is final and fixed by its initializer.
     */
    public static int _5050;
    public static final Level _5050_LEVEL = Level.WARNING;
    /**
     * Three slots, in the order module, bean, type. The arguments m1, b1 and X give module m1:
     * bean b1 has the unknown EJB type X, so callers must pass them in that order.
     */
    public static final String _5050_MSG = "module {0}: bean {1} has the unknown EJB type {2}";

    public static int _5051;
    public static final Level _5051_LEVEL = Level.WARNING;
    public static final String _5051_MSG = "module {0} has already been created";

    public static int _5052;
    /**
     * FINE has the int value 500, below INFO at 800 and WARNING at 900. A logger whose level is
     * INFO drops this entry but keeps _5050 and _5051.
     */
    public static final Level _5052_LEVEL = Level.FINE;
    public static final String _5052_MSG = "the active manager is closed";

    public static int _5054;
    public static final Level _5054_LEVEL = Level.FINE;
    /**
     * _5054 and _5055 pair a FINE success line with a SEVERE failure line for the same start step.
     * _5060 and _5061 do the same for the engine timer.
     */
    public static final String _5054_MSG = "the active manager is started";

    public static int _5055;
    /**
     * SEVERE, value 1000, is the highest level used here. It appears on exactly seven entries:
     * _5055, _5061, _5063, _5066, _5079, _5195 and _5198. A logger filtering at SEVERE shows only
     * these.
     */
    public static final Level _5055_LEVEL = Level.SEVERE;
    public static final String _5055_MSG = "failed to start the active manager";

    public static int _5060;
    public static final Level _5060_LEVEL = Level.FINE;
    public static final String _5060_MSG = "the engine timer is started";

    public static int _5061;
    public static final Level _5061_LEVEL = Level.SEVERE;
    public static final String _5061_MSG = "failed to start the engine timer";

    public static int _5063;
    public static final Level _5063_LEVEL = Level.SEVERE;
    /**
     * The pattern has no slot, so no value that was looked for or found can appear in the logged
     * text. The setting is named literally.
     */
    public static final String _5063_MSG = "jeus.home is not set";

    public static int _5066;
    public static final Level _5066_LEVEL = Level.SEVERE;
    public static final String _5066_MSG = "failed to read the EJB engine configuration";

    public static int _5067;
    public static final Level _5067_LEVEL = Level.FINE;
    public static final String _5067_MSG = "the EJB engine environment is initialized";

    public static int _5077;
    public static final Level _5077_LEVEL = Level.FINE;
    /**
     * This is almost the same text as the WARNING entries _5151, _5154, _5157 and _5174, which add
     * a leading "the". This one is FINE, so at an INFO threshold only those four show.
     */
    public static final String _5077_MSG = "module {0} is not deployed";

    public static int _5079;
    public static final Level _5079_LEVEL = Level.SEVERE;
    public static final String _5079_MSG = "failed to initialize the EJB root class loader";

    public static int _5090;
    public static final Level _5090_LEVEL = Level.WARNING;
    /**
     * {0} is the rejected value. Given ab, the text reads the value ab is not a single character.
     */
    public static final String _5090_MSG = "the value {0} is not a single character";

    public static int _5091;
    public static final Level _5091_LEVEL = Level.WARNING;
    /**
     * _5091 takes the target type in {0}. Given int, it reads a value of type int cannot be made
     * from a string.
     */
    public static final String _5091_MSG = "a value of type {0} cannot be made from a string";

    public static int _5098;
    public static final Level _5098_LEVEL = Level.INFO;
    public static final String _5098_MSG = "compiling the EJB module {0}";

    public static int _5099;
    public static final Level _5099_LEVEL = Level.INFO;
    /**
     * {1} lands inside parentheses after the module name. With m1 and x, it reads deploying the
     * EJB module m1 (x).
     */
    public static final String _5099_MSG = "deploying the EJB module {0} ({1})";

    public static int _5103;
    public static final Level _5103_LEVEL = Level.FINE;
    /**
     * A fixed row of dashes with no slot, which serves as a divider line in the log. At FINE it
     * appears only when the threshold is below INFO.
     */
    public static final String _5103_MSG = "----------------------------------------";

    public static int _5104;
    public static final Level _5104_LEVEL = Level.FINE;
    public static final String _5104_MSG = "reading the deployment descriptors";

    public static int _5107;
    public static final Level _5107_LEVEL = Level.FINE;
    public static final String _5107_MSG = "reading the webservices descriptors";

    public static int _5108;
    public static final Level _5108_LEVEL = Level.FINE;
    public static final String _5108_MSG = "the webservices descriptors are read";

    public static int _5109;
    public static final Level _5109_LEVEL = Level.WARNING;
    public static final String _5109_MSG = "the deployment descriptor is not valid";

    public static int _5110;
    public static final Level _5110_LEVEL = Level.WARNING;
    public static final String _5110_MSG = "failed to read the deployment descriptor";

    public static int _5111;
    public static final Level _5111_LEVEL = Level.WARNING;
    public static final String _5111_MSG = "the deployment descriptor cannot be bound";

    public static int _5112;
    public static final Level _5112_LEVEL = Level.FINE;
    /**
     * _5112 is a FINE "deploying" line with one slot, while _5099 above is an INFO "deploying"
     * line with two slots. The two differ in level and in how many arguments they take.
     */
    public static final String _5112_MSG = "deploying the module {0}";

    public static int _5113;
    public static final Level _5113_LEVEL = Level.WARNING;
    /**
     * One text covers both a module that is already deployed and one that is still deploying, so
     * the log line alone does not tell which case occurred.
     */
    public static final String _5113_MSG = "the module {0} is already deployed or being deployed";

    public static int _5114;
    public static final Level _5114_LEVEL = Level.FINE;
    public static final String _5114_MSG = "generating the web service client stubs";

    public static int _5115;
    public static final Level _5115_LEVEL = Level.FINE;
    public static final String _5115_MSG = "the web service client stubs are generated";

    public static int _5116;
    public static final Level _5116_LEVEL = Level.WARNING;
    public static final String _5116_MSG = "failed to generate the web service client stubs";

    public static int _5117;
    public static final Level _5117_LEVEL = Level.FINE;
    public static final String _5117_MSG = "generating the web service endpoints";

    public static int _5118;
    public static final Level _5118_LEVEL = Level.FINE;
    public static final String _5118_MSG = "the web service endpoints are generated";

    public static int _5120;
    public static final Level _5120_LEVEL = Level.FINE;
    /**
     * _5120 to _5122 repeat the descriptor read of _5107 and _5108, with "again" in the text, and
     * add _5122 as a WARNING failure entry.
     */
    public static final String _5120_MSG = "reading the webservices descriptors again";

    public static int _5121;
    public static final Level _5121_LEVEL = Level.FINE;
    public static final String _5121_MSG = "the webservices descriptors are read again";

    public static int _5122;
    public static final Level _5122_LEVEL = Level.WARNING;
    public static final String _5122_MSG = "failed to read the webservices descriptors again";

    public static int _5123;
    public static final Level _5123_LEVEL = Level.FINE;
    public static final String _5123_MSG = "adding the EJB security policy to the application";

    public static int _5124;
    public static final Level _5124_LEVEL = Level.FINE;
    public static final String _5124_MSG = "the EJB security policy is added";

    public static int _5125;
    public static final Level _5125_LEVEL = Level.WARNING;
    public static final String _5125_MSG = "failed to add the EJB security policy";

    public static int _5126;
    public static final Level _5126_LEVEL = Level.FINE;
    public static final String _5126_MSG = "reading the container transaction attributes";

    public static int _5127;
    public static final Level _5127_LEVEL = Level.FINE;
    /**
     * Slots in order: method, bean, attribute. The arguments foo, B and Required give method foo
     * of bean B has the transaction attribute Required.
     */
    public static final String _5127_MSG = "method {0} of bean {1} has the transaction attribute {2}";

    public static int _5128;
    public static final Level _5128_LEVEL = Level.FINE;
    public static final String _5128_MSG = "the container transaction attributes are read";

    public static int _5129;
    public static final Level _5129_LEVEL = Level.FINE;
    public static final String _5129_MSG = "checking the primary key classes";

    public static int _5130;
    public static final Level _5130_LEVEL = Level.FINE;
    public static final String _5130_MSG = "generating the primary key class of bean {0}";

    public static int _5131;
    public static final Level _5131_LEVEL = Level.WARNING;
    public static final String _5131_MSG = "failed to check the primary key classes of module {0}";

    public static int _5132;
    public static final Level _5132_LEVEL = Level.FINE;
    public static final String _5132_MSG = "the primary key classes are checked";

    public static int _5133;
    public static final Level _5133_LEVEL = Level.FINE;
    public static final String _5133_MSG = "generating the CMP schema";

    public static int _5134;
    public static final Level _5134_LEVEL = Level.WARNING;
    public static final String _5134_MSG = "failed to generate the CMP schema of module {0}";

    public static int _5135;
    public static final Level _5135_LEVEL = Level.FINE;
    public static final String _5135_MSG = "the CMP schema is generated";

    public static int _5136;
    public static final Level _5136_LEVEL = Level.FINE;
    public static final String _5136_MSG = "deploying bean {0}";

    /**
     * _5138 and _5188 have identical text and level: both are WARNING, with the bean in {0} and
     * the module in {1}. Only their codes differ.
     */
    public static int _5138;
    public static final Level _5138_LEVEL = Level.WARNING;
    public static final String _5138_MSG = "failed to deploy bean {0} of module {1}";

    public static int _5139;
    public static final Level _5139_LEVEL = Level.FINE;
    public static final String _5139_MSG = "registering the module";

    public static int _5140;
    public static final Level _5140_LEVEL = Level.FINE;
    public static final String _5140_MSG = "the module is registered";

    public static int _5141;
    public static final Level _5141_LEVEL = Level.WARNING;
    public static final String _5141_MSG = "failed to register the module";

    public static int _5142;
    public static final Level _5142_LEVEL = Level.INFO;
    public static final String _5142_MSG = "the EJB module {0} is deployed";

    public static int _5143;
    public static final Level _5143_LEVEL = Level.WARNING;
    /**
     * {1} follows a colon after the module name. With m1 and a reason r, it reads failed to deploy
     * the EJB module m1: r.
     */
    public static final String _5143_MSG = "failed to deploy the EJB module {0}: {1}";

    public static int _5144;
    public static final Level _5144_LEVEL = Level.FINE;
    public static final String _5144_MSG = "checking the primary key class {0}";

    public static int _5145;
    public static final Level _5145_LEVEL = Level.WARNING;
    /**
     * One text lists every requirement and names only the class in {0}, so the log does not say
     * which requirement the class failed.
     */
    public static final String _5145_MSG = "the primary key class {0} must be public and serializable, with public fields and a public no-argument constructor";

    public static int _5146;
    public static final Level _5146_LEVEL = Level.WARNING;
    public static final String _5146_MSG = "the primary key class {0} cannot be loaded";

    public static int _5147;
    public static final Level _5147_LEVEL = Level.FINE;
    public static final String _5147_MSG = "making the full method name";

    public static int _5148;
    public static final Level _5148_LEVEL = Level.FINE;
    public static final String _5148_MSG = "full method name: {0}";

    public static int _5149;
    public static final Level _5149_LEVEL = Level.WARNING;
    /**
     * {0} is the method and {1} is the reason, which follows a colon.
     */
    public static final String _5149_MSG = "the method {0} is not valid: {1}";

    public static int _5150;
    public static final Level _5150_LEVEL = Level.FINE;
    public static final String _5150_MSG = "suspending the module {0}";

    /**
     * _5151, _5154, _5157 and _5174 share this WARNING text. In file order each follows its own
     * start entry: _5150 suspend, _5153 resume, _5156 undeploy, _5173 list beans. Only the code
     * shows which action found the module not deployed.
     */
    public static int _5151;
    public static final Level _5151_LEVEL = Level.WARNING;
    public static final String _5151_MSG = "the module {0} is not deployed";

    public static int _5152;
    public static final Level _5152_LEVEL = Level.FINE;
    public static final String _5152_MSG = "the module {0} is suspended";

    public static int _5153;
    public static final Level _5153_LEVEL = Level.FINE;
    public static final String _5153_MSG = "resuming the module {0}";

    public static int _5154;
    public static final Level _5154_LEVEL = Level.WARNING;
    public static final String _5154_MSG = "the module {0} is not deployed";

    public static int _5155;
    public static final Level _5155_LEVEL = Level.FINE;
    public static final String _5155_MSG = "the module {0} is resumed";

    public static int _5156;
    public static final Level _5156_LEVEL = Level.FINE;
    public static final String _5156_MSG = "undeploying the module {0}";

    public static int _5157;
    public static final Level _5157_LEVEL = Level.WARNING;
    public static final String _5157_MSG = "the module {0} is not deployed";

    public static int _5158;
    public static final Level _5158_LEVEL = Level.INFO;
    public static final String _5158_MSG = "the EJB module {0} is undeployed";

    public static int _5159;
    public static final Level _5159_LEVEL = Level.FINE;
    public static final String _5159_MSG = "reloading the web container class loaders";

    public static int _5163;
    public static final Level _5163_LEVEL = Level.WARNING;
    public static final String _5163_MSG = "failed to reload the web container class loaders";

    public static int _5164;
    public static final Level _5164_LEVEL = Level.FINE;
    /**
     * _5164 opens and _5171 closes the container undeploy, with the module in {0}. The bean-level
     * failures _5165 and _5166 between them name only the bean.
     */
    public static final String _5164_MSG = "undeploying the containers of module {0}";

    public static int _5165;
    public static final Level _5165_LEVEL = Level.WARNING;
    public static final String _5165_MSG = "failed to undeploy bean {0}";

    public static int _5166;
    public static final Level _5166_LEVEL = Level.WARNING;
    public static final String _5166_MSG = "failed to clean up bean {0}";

    public static int _5167;
    public static final Level _5167_LEVEL = Level.FINE;
    /**
     * _5167 has no slot, so it never names the error it refers to.
     */
    public static final String _5167_MSG = "the error is ignored";

    public static int _5168;
    public static final Level _5168_LEVEL = Level.FINE;
    public static final String _5168_MSG = "removing the module bindings from JNDI";

    public static int _5169;
    public static final Level _5169_LEVEL = Level.FINE;
    public static final String _5169_MSG = "the module bindings are removed from JNDI";

    public static int _5170;
    public static final Level _5170_LEVEL = Level.WARNING;
    public static final String _5170_MSG = "failed to remove the module bindings from JNDI";

    public static int _5171;
    public static final Level _5171_LEVEL = Level.FINE;
    public static final String _5171_MSG = "the containers of module {0} are undeployed";

    public static int _5172;
    public static final Level _5172_LEVEL = Level.FINE;
    public static final String _5172_MSG = "listing the deployed modules";

    public static int _5173;
    public static final Level _5173_LEVEL = Level.FINE;
    public static final String _5173_MSG = "listing the beans of module {0}";

    public static int _5174;
    public static final Level _5174_LEVEL = Level.WARNING;
    public static final String _5174_MSG = "the module {0} is not deployed";

    public static int _5175;
    public static final Level _5175_LEVEL = Level.FINE;
    public static final String _5175_MSG = "collecting the engine information";

    public static int _5176;
    public static final Level _5176_LEVEL = Level.FINE;
    public static final String _5176_MSG = "the engine information is collected";

    public static int _5177;
    public static final Level _5177_LEVEL = Level.INFO;
    /**
     * _5177 and _5183 are INFO, with the engine in {0}, while _5179 between them is FINE. At an
     * INFO threshold, only the "going down" and "down" lines show.
     */
    public static final String _5177_MSG = "the EJB engine {0} is going down";

    public static int _5179;
    public static final Level _5179_LEVEL = Level.FINE;
    public static final String _5179_MSG = "undeploying the applications";

    public static int _5183;
    public static final Level _5183_LEVEL = Level.INFO;
    public static final String _5183_MSG = "the EJB engine {0} is down";

    public static int _5184;
    public static final Level _5184_LEVEL = Level.FINE;
    public static final String _5184_MSG = "deploying bean {0} of module {1}";

    public static int _5185;
    public static final Level _5185_LEVEL = Level.FINE;
    public static final String _5185_MSG = "generating the code of the bean";

    public static int _5186;
    public static final Level _5186_LEVEL = Level.FINE;
    public static final String _5186_MSG = "the code of the bean is generated";

    public static int _5187;
    public static final Level _5187_LEVEL = Level.FINE;
    public static final String _5187_MSG = "bean {0} of module {1} is deployed";

    public static int _5188;
    public static final Level _5188_LEVEL = Level.WARNING;
    public static final String _5188_MSG = "failed to deploy bean {0} of module {1}";

    public static int _5189;
    public static final Level _5189_LEVEL = Level.FINE;
    public static final String _5189_MSG = "undeploying bean {0} of module {1}";

    public static int _5190;
    public static final Level _5190_LEVEL = Level.WARNING;
    public static final String _5190_MSG = "failed to undeploy bean {0} of module {1}";

    public static int _5191;
    public static final Level _5191_LEVEL = Level.FINE;
    public static final String _5191_MSG = "the container {0} is undeployed";

    public static int _5192;
    public static final Level _5192_LEVEL = Level.FINE;
    /**
     * _5192 has no slot, so every timer tick logs the same fixed text, and only at FINE or lower.
     */
    public static final String _5192_MSG = "engine timer tick";

    public static int _5193;
    public static final Level _5193_LEVEL = Level.FINE;
    public static final String _5193_MSG = "passivating the bean instances of the deployed modules";

    public static int _5194;
    public static final Level _5194_LEVEL = Level.WARNING;
    public static final String _5194_MSG = "failed to passivate the bean instances";

    public static int _5195;
    public static final Level _5195_LEVEL = Level.SEVERE;
    /**
     * SEVERE with no slot. The accepted editions are part of the fixed text, so changing them
     * means editing this constant.
     */
    public static final String _5195_MSG = "Invalid License: the EJB engine needs the STANDARD, DEVELOPER or ACADEMIC edition";

    public static int _5196;
    public static final Level _5196_LEVEL = Level.INFO;
    public static final String _5196_MSG = "the EJB engine {0} is created";

    public static int _5197;
    public static final Level _5197_LEVEL = Level.INFO;
    public static final String _5197_MSG = "the EJB engine {0} is started";

    public static int _5198;
    public static final Level _5198_LEVEL = Level.SEVERE;
    public static final String _5198_MSG = "failed to start the EJB engine {0}";

    public static int _5199;
    public static final Level _5199_LEVEL = Level.FINE;
    public static final String _5199_MSG = "initializing the timer container";

    public static int _5200;
    public static final Level _5200_LEVEL = Level.FINE;
    public static final String _5200_MSG = "the timer container is initialized";

    public static int _5201;
    public static final Level _5201_LEVEL = Level.FINE;
    /**
     * _5201 names the bean and the module for each bean, at FINE. _5202 reports the whole module,
     * at INFO.
     */
    public static final String _5201_MSG = "the code of bean {0} of module {1} is generated";

    public static int _5202;
    public static final Level _5202_LEVEL = Level.INFO;
    public static final String _5202_MSG = "the code of the EJB module {0} is generated";

    public static int _5203;
    public static final Level _5203_LEVEL = Level.CONFIG;
    /**
     * The pattern is {0} alone, so the output is just the single argument: given x, the text is x.
     * Its level, CONFIG at value 700, sits between FINE at 500 and INFO at 800, and it is the only
     * CONFIG entry here.
     */
    public static final String _5203_MSG = "{0}";

    public static int _5210;
    public static final Level _5210_LEVEL = Level.WARNING;
    public static final String _5210_MSG = "failed to create the EJB object";

    public static int _5211;
    public static final Level _5211_LEVEL = Level.WARNING;
    public static final String _5211_MSG = "failed to find the EJB object by its instance key";

    static {
        // This block stays after every field because Java runs static field initializers and
        // static blocks in the order written. The Level fields are not compile-time constants, so
        // if this block were higher, some of them would still be null when init receives the
        // class.
        ErrorMsgManager.init(JeusMessage_EJB8.class);
    }
}
