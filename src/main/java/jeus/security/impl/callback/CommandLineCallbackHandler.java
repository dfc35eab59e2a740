/*
 * A console-driven JAAS callback handler that first passes the callbacks to its parent handler. It
 * then fills whatever is still unanswered by prompting on standard output and reading lines from
 * standard input. Names and passwords are prompted only while still null, so values set by the
 * parent are kept. Text input and choices are always prompted, and text output is printed with a
 * severity tag. Callbacks are answered in array order, and the first unsupported type ends
 * processing with an exception.
 */
package jeus.security.impl.callback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import jeus.security.util.SecurePasswordReader;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

public class CommandLineCallbackHandler extends SystemPropertyCallbackHandler {
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		super.handle(callbacks);
		// One buffered reader serves every callback in this call, so input typed ahead for one
		// prompt is still read by the next.
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback) {
				NameCallback nc = (NameCallback) callbacks[i];
				if (nc.getName() == null) {
					System.out.print(nc.getPrompt());
					System.out.flush();
					nc.setName(in.readLine());
				}

			} else if (callbacks[i] instanceof PasswordCallback) {
				PasswordCallback pc = (PasswordCallback) callbacks[i];
				// A null password means nothing earlier supplied one; an empty array counts as
				// supplied and is not prompted again.
				if (pc.getPassword() == null) {
					System.out.print(pc.getPrompt());
					System.out.flush();
					// With echo on, or without a console, the password is read as a plain line of
					// the same reader; otherwise the no-echo reader is used.
					if (pc.isEchoOn() || System.console() == null) {
						String line = in.readLine();
						// At end of input readLine returns null, which leaves the password null
						// rather than an empty array.
						pc.setPassword(line == null ? null : line.toCharArray());
					} else
						pc.setPassword(readPassword());
				}
			} else if (callbacks[i] instanceof TextInputCallback) {
				TextInputCallback tic = (TextInputCallback) callbacks[i];
				System.out.print(tic.getPrompt());
				System.out.flush();
				tic.setText(in.readLine());

			} else if (callbacks[i] instanceof TextOutputCallback) {
				TextOutputCallback toc = (TextOutputCallback) callbacks[i];
				switch (toc.getMessageType()) {
					case TextOutputCallback.INFORMATION:
						System.out.print("[INFORMATION] ");
						break;
					case TextOutputCallback.WARNING:
						System.out.print("[WARNING] ");
						break;
					case TextOutputCallback.ERROR:
						System.out.print("[ERROR] ");
						break;
					default:
						break;
				}

				System.out.println(toc.getMessage());
				System.out.flush();

			} else if (callbacks[i] instanceof ChoiceCallback) {
				ChoiceCallback cc = (ChoiceCallback) callbacks[i];
				int j;
				for (j = 0; j < cc.getChoices().length; j++) {
					String choice = cc.getChoices()[j];
					System.out.println((j + 1) + ". " + choice);
				}
				System.out.println(cc.getPrompt());
				System.out.flush();
				String answer = in.readLine();
				// Answers are space-separated 1-based numbers: typing "2 3" yields tokens 2 and 3,
				// stored as indexes 1 and 2.
				StringTokenizer st = new StringTokenizer(answer, " ");
				int[] indexes = new int[st.countTokens()];
				j = 0;
				while (st.hasMoreTokens()) {
					String num = st.nextToken();
					int index = Integer.parseInt(num) - 1;
					if (!cc.allowMultipleSelections()) {
						// single selection: take the first answer and stop reading answers
						cc.setSelectedIndex(index);
						break;
					}
					indexes[j] = index;
					j++;
				}
				// When multiple selections are allowed, every token was stored, so the array sized
				// by countTokens is completely filled.
				if (cc.allowMultipleSelections())
					cc.setSelectedIndexes(indexes);
			} else { 
				// Throwing here skips any callbacks later in the array.
				throw new UnsupportedCallbackException(callbacks[i], ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._69));
			}
		}
	}

	/**
	 * Reads a password from the console without echoing.
	 * 
	 * @return the password read
	 * @throws IOException if any error occured during the read.
	 */
	private char[] readPassword() throws IOException {

		return SecurePasswordReader.readPasswordSecurely();
	}
}
