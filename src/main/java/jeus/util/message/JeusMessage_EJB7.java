/*
 * Declares the log entries for session-bean calls, for the EJB timer container, for an active
 * manager, and for starting and stopping modules. The timer entries cover startup settings,
 * creating, finding and cancelling timers, delivering and redelivering timeouts, and restoring
 * durable timers. As in the EJB6 catalog, each entry is a code field without an initializer plus a
 * constant level and text. The static block at the end passes the class to ErrorMsgManager.init
 * during class initialization. The class has no methods and no state beyond these fields.
 */
package jeus.util.message;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;

/**
 * Log message catalog of the "EJB7" module (EJB engine). Each entry is the triple _N (code, assigned by
 * ErrorMsgManager.init), _N_LEVEL and _N_MSG (a pattern with {n} placeholders for the values the call passes).
 */
public final class JeusMessage_EJB7 extends JeusMessage {
    /**
     * This is a compile-time constant, like every _MSG text here, so classes that read it compile
     * the value in. An edited text reaches those classes only after they are recompiled.
     */
    public static final String moduleName = "EJB7";

    /**
     * The field has no initializer and is not final, so it stays 0 until the static block at the
     * bottom has run.
     */
    public static int _4537;
    public static final Level _4537_LEVEL = Level.FINE;
    /**
     * _4537 and _4538 both take module, bean and session in {0}, {1} and {2}. Their texts read as
     * the start and the end of one session invocation.
     */
    public static final String _4537_MSG = "module {0}, bean {1}: invoking the session {2}";

    public static int _4538;
    public static final Level _4538_LEVEL = Level.FINE;
    public static final String _4538_MSG = "module {0}, bean {1}: the session {2} is invoked";

    public static int _4751;
    public static final Level _4751_LEVEL = Level.FINE;
    public static final String _4751_MSG = "initializing the timer container";

    public static int _4752;
    /**
     * CONFIG (700) lies between INFO (800) and FINE (500). The three settings in _4752 to _4754
     * therefore show at a CONFIG logger level, while the FINE timer traces do not.
     */
    public static final Level _4752_LEVEL = Level.CONFIG;
    /**
     * {0} is a number of milliseconds, inserted as passed. For example, 500 gives "minimum timer
     * delivery interval: 500 ms"; _4754 works the same way.
     */
    public static final String _4752_MSG = "minimum timer delivery interval: {0} ms";

    public static int _4753;
    public static final Level _4753_LEVEL = Level.CONFIG;
    public static final String _4753_MSG = "maximum timer redelivery count: {0}";

    public static int _4754;
    public static final Level _4754_LEVEL = Level.CONFIG;
    public static final String _4754_MSG = "timer redelivery interval: {0} ms";

    public static int _4755;
    public static final Level _4755_LEVEL = Level.FINE;
    public static final String _4755_MSG = "the timer bean is deployed";

    public static int _4757;
    public static final Level _4757_LEVEL = Level.FINE;
    public static final String _4757_MSG = "the timer container is initialized";

    public static int _4758;
    /**
     * This is the only SEVERE (1000) entry in the catalog. It still appears when the logger is set
     * to SEVERE and every other entry here is dropped.
     */
    public static final Level _4758_LEVEL = Level.SEVERE;
    public static final String _4758_MSG = "failed to initialize the timer container";

    public static int _4760;
    public static final Level _4760_LEVEL = Level.FINE;
    public static final String _4760_MSG = "deploying the timer bean";

    public static int _4762;
    public static final Level _4762_LEVEL = Level.FINE;
    public static final String _4762_MSG = "setting the timer bean descriptor file";

    public static int _4763;
    public static final Level _4763_LEVEL = Level.FINE;
    /**
     * Here the bean comes first and the module second, the reverse of _4537. The same
     * bean-then-module order holds in _4795, _4802, _4803, _4843, _4846 and _4951. A caller must
     * therefore pass values in the order of the pattern it uses, not in one fixed order.
     */
    public static final String _4763_MSG = "destroying the timers of bean {0} in module {1}";

    public static int _4764;
    public static final Level _4764_LEVEL = Level.FINE;
    public static final String _4764_MSG = "destroying the timer {0}";

    public static int _4765;
    public static final Level _4765_LEVEL = Level.FINE;
    public static final String _4765_MSG = "the timers are destroyed";

    public static int _4766;
    public static final Level _4766_LEVEL = Level.WARNING;
    public static final String _4766_MSG = "failed to destroy the timers";

    public static int _4767;
    public static final Level _4767_LEVEL = Level.FINE;
    public static final String _4767_MSG = "removing the persistent timer {0}";

    public static int _4768;
    public static final Level _4768_LEVEL = Level.FINE;
    public static final String _4768_MSG = "the persistent timers are removed";

    public static int _4769;
    public static final Level _4769_LEVEL = Level.WARNING;
    public static final String _4769_MSG = "failed to remove the persistent timers";

    public static int _4770;
    public static final Level _4770_LEVEL = Level.FINE;
    public static final String _4770_MSG = "timer {0} scheduled at {1}";

    public static int _4771;
    public static final Level _4771_LEVEL = Level.FINE;
    public static final String _4771_MSG = "timer {0} scheduled";

    public static int _4772;
    public static final Level _4772_LEVEL = Level.FINE;
    public static final String _4772_MSG = "cancelling timer {0}";

    public static int _4773;
    public static final Level _4773_LEVEL = Level.WARNING;
    /**
     * _4773, _4787, _4812 and _4815 share this text and level, and _4778 and _4783 likewise share
     * theirs. In a log, only the code tells these entries apart.
     */
    public static final String _4773_MSG = "the timer does not exist";

    public static int _4774;
    public static final Level _4774_LEVEL = Level.WARNING;
    public static final String _4774_MSG = "timer {0} does not exist";

    public static int _4775;
    public static final Level _4775_LEVEL = Level.FINE;
    public static final String _4775_MSG = "the timer is cancelled within the transaction";

    public static int _4776;
    public static final Level _4776_LEVEL = Level.WARNING;
    public static final String _4776_MSG = "the timer was already cancelled";

    public static int _4777;
    public static final Level _4777_LEVEL = Level.FINE;
    public static final String _4777_MSG = "the persistent timer is removed";

    public static int _4778;
    public static final Level _4778_LEVEL = Level.FINE;
    public static final String _4778_MSG = "the timer task is cancelled";

    public static int _4780;
    public static final Level _4780_LEVEL = Level.FINE;
    public static final String _4780_MSG = "the timer cancellation is registered with the transaction";

    public static int _4781;
    public static final Level _4781_LEVEL = Level.FINE;
    public static final String _4781_MSG = "the timer is cancelled";

    public static int _4782;
    public static final Level _4782_LEVEL = Level.FINE;
    public static final String _4782_MSG = "cancelling the task of the timer {0}";

    public static int _4783;
    public static final Level _4783_LEVEL = Level.FINE;
    public static final String _4783_MSG = "the timer task is cancelled";

    public static int _4784;
    public static final Level _4784_LEVEL = Level.FINE;
    public static final String _4784_MSG = "computing the time remaining";

    public static int _4785;
    public static final Level _4785_LEVEL = Level.FINE;
    /**
     * {0} is the remaining time in milliseconds. For example, 1500 gives "time remaining: 1500
     * ms".
     */
    public static final String _4785_MSG = "time remaining: {0} ms";

    public static int _4786;
    public static final Level _4786_LEVEL = Level.FINE;
    public static final String _4786_MSG = "getting the information of timer {0}";

    public static int _4787;
    public static final Level _4787_LEVEL = Level.WARNING;
    public static final String _4787_MSG = "the timer does not exist";

    public static int _4788;
    public static final Level _4788_LEVEL = Level.WARNING;
    public static final String _4788_MSG = "the timer has no information";

    public static int _4789;
    public static final Level _4789_LEVEL = Level.FINE;
    /**
     * The values come in the order information, then timer. For example, ("daily", "t1") gives
     * "the information daily of timer t1 is read".
     */
    public static final String _4789_MSG = "the information {0} of timer {1} is read";

    public static int _4790;
    public static final Level _4790_LEVEL = Level.FINE;
    public static final String _4790_MSG = "timer {0} expunged";

    public static int _4791;
    public static final Level _4791_LEVEL = Level.FINE;
    public static final String _4791_MSG = "computing the next fixed-rate expiration of timer {0}";

    public static int _4792;
    public static final Level _4792_LEVEL = Level.FINE;
    public static final String _4792_MSG = "timer {0} missed expirations";

    public static int _4793;
    public static final Level _4793_LEVEL = Level.FINE;
    public static final String _4793_MSG = "next expiration: {0}";

    public static int _4794;
    public static final Level _4794_LEVEL = Level.FINE;
    /**
     * There are four values: bean, module, then the expiration in {2} and the interval in {3}. The
     * last two appear in whatever form the caller passes them.
     */
    public static final String _4794_MSG = "timer of bean {0} in module {1}: expiration {2}, interval {3}";

    public static int _4795;
    public static final Level _4795_LEVEL = Level.WARNING;
    public static final String _4795_MSG = "bean {0} in module {1} is not a timed object";

    public static int _4796;
    public static final Level _4796_LEVEL = Level.WARNING;
    public static final String _4796_MSG = "the timer service is not available";

    public static int _4797;
    public static final Level _4797_LEVEL = Level.FINE;
    public static final String _4797_MSG = "timer {0} created";

    public static int _4798;
    public static final Level _4798_LEVEL = Level.FINE;
    public static final String _4798_MSG = "creating the timer";

    public static int _4799;
    public static final Level _4799_LEVEL = Level.FINE;
    public static final String _4799_MSG = "the timer is created within the transaction {0}";

    public static int _4800;
    public static final Level _4800_LEVEL = Level.FINE;
    public static final String _4800_MSG = "the timer is created without a transaction";

    public static int _4801;
    public static final Level _4801_LEVEL = Level.FINE;
    public static final String _4801_MSG = "the persistent timer is stored";

    public static int _4802;
    public static final Level _4802_LEVEL = Level.WARNING;
    /**
     * _4802 and _4803 take the same three values: bean, module and a reason in {2}. Only the text
     * of _4803 adds that the transaction is rolled back.
     */
    public static final String _4802_MSG = "bean {0} in module {1} failed to create the timer: {2}";

    public static int _4803;
    public static final Level _4803_LEVEL = Level.WARNING;
    public static final String _4803_MSG = "bean {0} in module {1} failed to create the timer, the transaction is rolled back: {2}";

    public static int _4804;
    public static final Level _4804_LEVEL = Level.FINE;
    public static final String _4804_MSG = "timer {0} stored";

    public static int _4805;
    public static final Level _4805_LEVEL = Level.FINE;
    /**
     * The primary key sits in the middle and the module comes last. For example, ("Order", 42,
     * "shop") gives "getting the timers of bean Order (primary key 42) in module shop".
     */
    public static final String _4805_MSG = "getting the timers of bean {0} (primary key {1}) in module {2}";

    public static int _4806;
    public static final Level _4806_LEVEL = Level.FINE;
    public static final String _4806_MSG = "looking up the timers";

    public static int _4807;
    public static final Level _4807_LEVEL = Level.FINE;
    public static final String _4807_MSG = "the timers are found";

    public static int _4808;
    public static final Level _4808_LEVEL = Level.WARNING;
    public static final String _4808_MSG = "failed to get the timers";

    public static int _4809;
    public static final Level _4809_LEVEL = Level.FINE;
    public static final String _4809_MSG = "timer {0} found";

    public static int _4810;
    public static final Level _4810_LEVEL = Level.FINE;
    /**
     * The count in {0} begins the text. For example, 3 gives "3 timers found".
     */
    public static final String _4810_MSG = "{0} timers found";

    public static int _4811;
    public static final Level _4811_LEVEL = Level.FINE;
    public static final String _4811_MSG = "getting the next timeout of timer {0}";

    public static int _4812;
    public static final Level _4812_LEVEL = Level.WARNING;
    public static final String _4812_MSG = "the timer does not exist";

    public static int _4813;
    public static final Level _4813_LEVEL = Level.FINE;
    public static final String _4813_MSG = "computing the next timeout";

    public static int _4814;
    public static final Level _4814_LEVEL = Level.FINE;
    public static final String _4814_MSG = "the timer has no next timeout";

    public static int _4815;
    public static final Level _4815_LEVEL = Level.WARNING;
    public static final String _4815_MSG = "the timer does not exist";

    public static int _4816;
    public static final Level _4816_LEVEL = Level.WARNING;
    public static final String _4816_MSG = "failed to get the next timeout";

    public static int _4817;
    public static final Level _4817_LEVEL = Level.FINE;
    public static final String _4817_MSG = "next timeout: {0}";

    public static int _4818;
    public static final Level _4818_LEVEL = Level.FINE;
    public static final String _4818_MSG = "delivering the timeout of timer {0}";

    public static int _4819;
    public static final Level _4819_LEVEL = Level.FINE;
    public static final String _4819_MSG = "the timer was cancelled before its timeout";

    public static int _4820;
    public static final Level _4820_LEVEL = Level.FINE;
    public static final String _4820_MSG = "the container of the timer is not available";

    public static int _4821;
    public static final Level _4821_LEVEL = Level.FINE;
    public static final String _4821_MSG = "calling ejbTimeout";

    public static int _4822;
    public static final Level _4822_LEVEL = Level.WARNING;
    /**
     * {0} is the bean. ejbTimeout is the callback of the EJB TimedObject interface.
     */
    public static final String _4822_MSG = "ejbTimeout of bean {0} failed";

    public static int _4823;
    public static final Level _4823_LEVEL = Level.FINE;
    public static final String _4823_MSG = "timeout of timer {0} delivered";

    public static int _4824;
    public static final Level _4824_LEVEL = Level.FINE;
    public static final String _4824_MSG = "timeout of timer {0} was not delivered";

    public static int _4825;
    public static final Level _4825_LEVEL = Level.FINE;
    public static final String _4825_MSG = "the timeout is delivered";

    public static int _4826;
    public static final Level _4826_LEVEL = Level.WARNING;
    public static final String _4826_MSG = "failed to deliver the timeout";

    public static int _4827;
    public static final Level _4827_LEVEL = Level.FINE;
    public static final String _4827_MSG = "trying to redeliver the timeout of timer {0}";

    public static int _4828;
    public static final Level _4828_LEVEL = Level.FINE;
    /**
     * The two counts come in the order failures, then limit. For example, (2, 5) gives "failed
     * deliveries: 2, maximum redeliveries: 5". _4753 names a limit of the same kind.
     */
    public static final String _4828_MSG = "failed deliveries: {0}, maximum redeliveries: {1}";

    public static int _4829;
    public static final Level _4829_LEVEL = Level.FINE;
    public static final String _4829_MSG = "the timeout is redelivered";

    public static int _4830;
    public static final Level _4830_LEVEL = Level.FINE;
    public static final String _4830_MSG = "the maximum redelivery count is reached";

    public static int _4831;
    /**
     * Among _4829 to _4832, only this entry is at WARNING. A logger at INFO therefore records a
     * failed redelivery but not the other three outcomes.
     */
    public static final Level _4831_LEVEL = Level.WARNING;
    public static final String _4831_MSG = "failed to redeliver the timeout";

    public static int _4832;
    public static final Level _4832_LEVEL = Level.FINE;
    public static final String _4832_MSG = "the timeout is not redelivered";

    public static int _4833;
    public static final Level _4833_LEVEL = Level.FINE;
    public static final String _4833_MSG = "preparing the next periodic timeout of timer {0}";

    public static int _4834;
    public static final Level _4834_LEVEL = Level.FINE;
    public static final String _4834_MSG = "the next periodic timeout is scheduled";

    public static int _4835;
    public static final Level _4835_LEVEL = Level.FINE;
    public static final String _4835_MSG = "checking whether the timer exists";

    public static int _4836;
    public static final Level _4836_LEVEL = Level.FINE;
    public static final String _4836_MSG = "the timer is in the cache";

    public static int _4837;
    public static final Level _4837_LEVEL = Level.FINE;
    public static final String _4837_MSG = "the timer is not in the cache";

    public static int _4838;
    public static final Level _4838_LEVEL = Level.FINE;
    public static final String _4838_MSG = "looking up the persistent timer";

    public static int _4839;
    public static final Level _4839_LEVEL = Level.FINE;
    /**
     * {0} sits directly before "visible" with no space, so the value must carry any space it
     * needs. For example, "not " gives "the timer is not visible".
     */
    public static final String _4839_MSG = "the timer is {0}visible";

    public static int _4840;
    public static final Level _4840_LEVEL = Level.WARNING;
    public static final String _4840_MSG = "failed to check whether the timer exists";

    public static int _4841;
    public static final Level _4841_LEVEL = Level.FINE;
    public static final String _4841_MSG = "setting the last expiration of timer {0}";

    public static int _4842;
    public static final Level _4842_LEVEL = Level.WARNING;
    public static final String _4842_MSG = "failed to set the last expiration";

    public static int _4843;
    public static final Level _4843_LEVEL = Level.FINE;
    public static final String _4843_MSG = "restoring the durable timers of bean {0} in module {1}";

    public static int _4844;
    public static final Level _4844_LEVEL = Level.FINE;
    public static final String _4844_MSG = "the durable timers are restored";

    public static int _4845;
    public static final Level _4845_LEVEL = Level.WARNING;
    public static final String _4845_MSG = "module {0}, bean {1}: failed to restore the timer of method {2}";

    public static int _4846;
    public static final Level _4846_LEVEL = Level.WARNING;
    public static final String _4846_MSG = "failed to restore the durable timers of bean {0} in module {1}";

    public static int _4847;
    public static final Level _4847_LEVEL = Level.WARNING;
    /**
     * _4847 and _4848 both take the timer in {0}. _4847 adds the failure in {1} and is at WARNING
     * instead of FINE.
     */
    public static final String _4847_MSG = "timer {0} expired but failed: {1}";

    public static int _4848;
    public static final Level _4848_LEVEL = Level.FINE;
    public static final String _4848_MSG = "timer {0} expired";

    public static int _4849;
    public static final Level _4849_LEVEL = Level.WARNING;
    public static final String _4849_MSG = "the timer thread failed";

    public static int _4856;
    public static final Level _4856_LEVEL = Level.FINE;
    /**
     * As in _4859, {3} appears before {2} in the text. The values go in the order module, bean,
     * method, timer, so ("m", "b", "f", "t1") gives "module m, bean b: timer t1 of method f
     * scheduled".
     */
    public static final String _4856_MSG = "module {0}, bean {1}: timer {3} of method {2} scheduled";

    public static int _4857;
    public static final Level _4857_LEVEL = Level.FINE;
    public static final String _4857_MSG = "the timer executor has started";

    public static int _4859;
    public static final Level _4859_LEVEL = Level.FINE;
    public static final String _4859_MSG = "module {0}, bean {1}: timer {3} of method {2} cancelled";

    public static int _4901;
    public static final Level _4901_LEVEL = Level.WARNING;
    public static final String _4901_MSG = "the active manager failed";

    public static int _4902;
    /**
     * This is the only INFO (800) entry in the catalog. It is kept at the default INFO setting of
     * java.util.logging, while the FINE entries are not.
     */
    public static final Level _4902_LEVEL = Level.INFO;
    public static final String _4902_MSG = "the active manager restarts the EJB engine {0}";

    public static int _4903;
    public static final Level _4903_LEVEL = Level.WARNING;
    public static final String _4903_MSG = "failed to send the notification of the active manager";

    public static int _4951;
    public static final Level _4951_LEVEL = Level.WARNING;
    public static final String _4951_MSG = "failed to passivate bean {0} of module {1}";

    public static int _4952;
    public static final Level _4952_LEVEL = Level.FINE;
    public static final String _4952_MSG = "starting module {0}";

    public static int _4953;
    public static final Level _4953_LEVEL = Level.FINE;
    public static final String _4953_MSG = "stopping module {0}";

    public static int _4954;
    public static final Level _4954_LEVEL = Level.WARNING;
    /**
     * The module comes first and the bean second, unlike _4951, which puts the bean first.
     */
    public static final String _4954_MSG = "module {0}: the container of bean {1} failed";

    static {
        // By the textual order of static initializers, this call runs after every field
        // initializer above. The _LEVEL fields are not constants, so moving this block above them
        // would leave them null while init runs.
        ErrorMsgManager.init(JeusMessage_EJB7.class);
    }
}
