/*
 * Persists a stateful session bean context as a distributable session, adding a per-session
 * passivation timeout and an exceptional-remove flag. Passivation requires the context's consent,
 * then uses the per-session timeout when nonzero. Content is the timeout long followed by the
 * serialized context, read back in that order with the current container's class loader.
 */
package jeus.ejb.session;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import jeus.ejb.BeanState;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.ejb.io.IOUtils;
import jeus.sessionmanager.session.DistributableObjectSession;
import jeus.sessionmanager.util.SessionByteArrayInputStream;
import jeus.util.ExecutionContext;

public class EJBSession extends DistributableObjectSession {

  private boolean exceptionalRemove = false;
  /**
   * Zero means no per-session timeout, so checkPassivation uses the caller's value.
   */
  private long passivateTO = 0;

  public EJBSession(EJBSessionConfig config) {
    super(config);
  }

  @Override
  public
  boolean checkPassivation(long currentTime, long passivationTO) {
    // The context's refusal wins before any timeout is considered.
    if (! ((SessionContextImpl) object).canBePassivated())
      return false;

    // a per-session timeout, if set, takes precedence over the given one
    if (passivateTO != 0)
      return super.checkPassivation(currentTime, passivateTO);

    return super.checkPassivation(currentTime, passivationTO);
  }

  public void setPassivateTO(long passivateTO) {
    this.passivateTO = passivateTO;
  }

  public boolean isExceptionalRemove() {
    return exceptionalRemove;
  }

  public void setExceptionalRemove(boolean exceptionalRemove) {
    this.exceptionalRemove = exceptionalRemove;
  }

  @Override
  protected int internalReadContent(SessionByteArrayInputStream sbais) throws Exception {
    int length = sbais.available();
    if (length < 0)
      throw new Exception("There is no session content to read.");

    // Constructing this consumes the stream header that internalWriteContent's ObjectOutputStream
    // wrote.
    final ObjectInputStream ois = new ObjectInputStream(sbais);

    passivateTO = ois.readLong();

    // Whatever remains after the timeout is taken as the serialized context.
    length = sbais.available();
    byte[] serializedObj = new byte[length];
    final int contextLength = sbais.read(serializedObj, 0, length);
    if (contextLength != length)
      throw new Exception("An exception occurred while reading an uncompleted session.");

    // The container must be in the current execution context under this key, so bean classes
    // resolve with its class loader.
    final StatefulSessionContainer container = (StatefulSessionContainer) ExecutionContext.getExecutionContext().get("jeus.ejb.container");
    object = IOUtils.deserialize(container.getClassLoader(), serializedObj);

    // reset to ready
    if (object != null && object instanceof SessionContextImpl)
      ((SessionContextImpl) object).setStatus(BeanState.READY);

    return contextLength;
  }

  @Override
  protected void internalWriteContent(OutputStream outputStream) throws IOException {
    // With no context, nothing is written, not even the timeout.
    if (object == null)
      return;

    final ObjectOutputStream oos = new ObjectOutputStream(outputStream);
    oos.writeLong(passivateTO);
    // Flushing pushes the buffered header and timeout out before the raw context bytes are written
    // directly to the stream.
    oos.flush();

    byte[] serializedObj = IOUtils.serialize(object);
    outputStream.write(serializedObj);
  }
}
