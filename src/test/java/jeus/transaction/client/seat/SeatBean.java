package jeus.transaction.client.seat;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/** A stateless bean that sells a seat: a row of the table sold, in the transaction of its caller. */
public class SeatBean implements SessionBean {
	public void ejbCreate() {
	}

	public void sell(String seat) {
		try {
			Connection con = ((DataSource) new InitialContext().lookup("jdbc/seats")).getConnection();
			try {
				PreparedStatement s = con.prepareStatement("insert into sold values (?)");
				s.setString(1, seat);
				s.executeUpdate();
			} finally {
				con.close();
			}
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	public void setSessionContext(SessionContext ctx) {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}
}
