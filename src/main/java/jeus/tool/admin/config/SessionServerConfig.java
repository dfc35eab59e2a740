/*
 * Collects session-server settings: a Vector of session manager descriptors plus numeric tuning
 * values for resolution, a worker pool, the port, the backlog and the buffer size. The numeric
 * fields start at built-in defaults. Each String setter parses its input and falls back to that
 * same default when the text is null, blank or not a valid number, so a bad entry quietly resets
 * the value instead of failing. validate() walks the descriptor list and calls each descriptor's
 * own validate, and the first JeusException stops the loop and propagates to the caller.
 */
package jeus.tool.admin.config;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import jeus.descriptor.jeusserver.SessionManagerDescriptor;
import jeus.util.JeusException;
import jeus.util.JeusPort;

public class SessionServerConfig implements Serializable {
    /**
     * Every element must be a SessionManagerDescriptor, because validate casts each one and any
     * other object makes it throw ClassCastException.
     */
    private Vector sessionManagerDescs = new Vector();
    private int resolution = 60000;
    private long poolresolution=60000;
    private int threadPoolMinSize=5;
    private int threadPoolMaxSize=15;
    private int threadPoolStep=5;
    private long threadPoolResizePeriod=60000;
    /**
     * Defaults to the JeusPort.SessionServer constant, which setPort also restores on bad input.
     */
    private int port=JeusPort.SessionServer;
    private int backLogSize=50;
    private int bufferSize=20480;


  public SessionServerConfig() {}


  /**
   * Checks the descriptors in list order, and an empty list passes without doing anything.
   */
  public void validate() throws JeusException {
    Enumeration e = this.sessionManagerDescs.elements();
    while(e.hasMoreElements())
    {
        SessionManagerDescriptor desc = (SessionManagerDescriptor)(e.nextElement());
        desc.validate();
    }
  }

  public Vector getSessionManagerDescs() {
    return sessionManagerDescs;
  }

  /**
   * Stores the given Vector itself, so the caller's later changes to it show up here; a null
   * argument makes the next validate throw NullPointerException when it asks for elements().
   */
  public void setSessionManagerDescs(Vector sessionManagerDescs) {
    this.sessionManagerDescs = sessionManagerDescs;
  }

  public int getResolution()
  {
      return resolution;
  }
  /**
   * Takes the int as given with no range check, unlike the String overload, which can fall back to
   * the default.
   */
  public void setResolution(int value)
  {
      this.resolution=value;
  }
  public void setResolution(String val)
  {
      // The blank test trims the text but parseInt below gets it untrimmed, so " 500" passes this
      // test, then throws NumberFormatException and leaves 60000.
      if(val != null && !val.trim().equals(""))
      {
          try
          {
              // Any text parseInt accepts is kept, negatives included, so "-1" gives -1. A value
              // beyond int range such as "3000000000" fails and falls back to 60000.
              this.resolution = Integer.parseInt(val);
          }
          catch(NumberFormatException ex)
          {
              this.resolution=60000;
          }
      }
      else
      {
          this.resolution=60000;
      }
  }

    public int getBufferSize()
    {
        return this.bufferSize;
    }

    public int getBackLogSize()
    {
        return this.backLogSize;
    }

    public int getPort()
    {
        return this.port;
    }

    public long getPoolResolution()
    {
        return this.poolresolution;
    }

    public int getPoolMin()
    {
        return this.threadPoolMinSize;
    }

    public int getPoolMax()
    {
        return this.threadPoolMaxSize;
    }

    public int getPoolStep()
    {
        return this.threadPoolStep;
    }

    public long getPoolResizePeriod()
    {
        return this.threadPoolResizePeriod;
    }

    public void setPoolResolution(String val)
    {
        if (val != null && !val.trim().equals(""))
        {
            try
            {
                // Parsed as a long, so "3000000000" is accepted here, unlike in the int setters.
                this.poolresolution = Long.parseLong(val);
            }
            catch (NumberFormatException ex)
            {
                this.poolresolution = 60000;
            }
        }
        else
        {
            this.poolresolution = 60000;
        }
    }

    /**
     * Uses the same parse-or-default rule as setResolution, but falls back to the port constant
     * rather than a literal.
     */
    public void setPort(String val)
    {
        if (val != null && !val.trim().equals(""))
        {
            try
            {
                this.port = Integer.parseInt(val);
            }
            catch (NumberFormatException ex)
            {
                this.port = JeusPort.SessionServer;
            }
        }
        else
        {
            this.port = JeusPort.SessionServer;
        }
    }

    public void setBackLogSize(String val)
    {
        if (val != null && !val.trim().equals(""))
        {
            try
            {
                this.backLogSize = Integer.parseInt(val);
            }
            catch (NumberFormatException ex)
            {
                this.backLogSize = 50;
            }
        }
        else
        {
            this.backLogSize = 50;
        }
    }

    public void setBufferSize(String val)
    {
        if (val != null && !val.trim().equals(""))
        {
            try
            {
                this.bufferSize = Integer.parseInt(val);
            }
            catch (NumberFormatException ex)
            {
                this.bufferSize = 20480;
            }
        }
        else
        {
            this.bufferSize = 20480;
        }
    }

    public void setPoolResizePeriod(String val)
    {
        if (val != null && !val.trim().equals(""))
        {
            try
            {
                this.threadPoolResizePeriod = Long.parseLong(val);
            }
            catch (NumberFormatException ex)
            {
                this.threadPoolResizePeriod = 60000;
            }
        }
        else
        {
            this.threadPoolResizePeriod = 60000;
        }
    }

    /**
     * Min, step and max are parsed independently and nothing here relates one to another, so each
     * keeps whatever its own string yields.
     */
    public void setPoolMin(String val)
    {
        if (val != null && !val.trim().equals(""))
        {
            try
            {
                this.threadPoolMinSize = Integer.parseInt(val);
            }
            catch (NumberFormatException ex)
            {
                this.threadPoolMinSize = 5;
            }
        }
        else
        {
            this.threadPoolMinSize = 5;
        }
    }

    public void setPoolStep(String val)
    {
        if (val != null && !val.trim().equals(""))
        {
            try
            {
                this.threadPoolStep = Integer.parseInt(val);
            }
            catch (NumberFormatException ex)
            {
                this.threadPoolStep = 5;
            }
        }
        else
        {
            this.threadPoolStep = 5;
        }
    }

    public void setPoolMax(String val)
    {
        if (val != null && !val.trim().equals(""))
        {
            try
            {
                this.threadPoolMaxSize = Integer.parseInt(val);
            }
            catch (NumberFormatException ex)
            {
                this.threadPoolMaxSize = 15;
            }
        }
        else
        {
            this.threadPoolMaxSize = 15;
        }
    }
}
