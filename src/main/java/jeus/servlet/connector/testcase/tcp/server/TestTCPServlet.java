/*
 * Echoes each TCP request back. The header and then the body are copied into one 284-byte buffer,
 * and after a 200 ms pause the whole buffer is written and the stream is closed.
 */
package jeus.servlet.connector.testcase.tcp.server;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

import jeus.servlet.tcp.TCPServlet;
import jeus.servlet.tcp.TCPServletRequest;
import jeus.servlet.tcp.TCPServletResponse;

public class TestTCPServlet extends TCPServlet{

	public TestTCPServlet(){}
	
	public void init() throws ServletException {		
	}

	public void service(TCPServletRequest req, TCPServletResponse res)
			throws ServletException, IOException {
		// The reply is always 284 bytes and unused tail bytes stay zero. With a 134-byte header
		// the body may hold at most 150 bytes before the copy throws.
		byte[] returnMsg = new byte[284]; 
		try{
			byte[] header = req.getHeader();
			if(header == null)
				throw new IOException("tcp header is null");
			
			System.arraycopy(header, 0, returnMsg, 0, header.length);
			
			byte[] body = req.getBody();
			if(body != null)
				System.arraycopy(body, 0, returnMsg, header.length, body.length);	
			
			Thread.currentThread().sleep(200);
			ServletOutputStream out = res.getOutputStream();
			out.write(returnMsg);
			out.flush();
			out.close();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	public void destroy() {
	}	
}
